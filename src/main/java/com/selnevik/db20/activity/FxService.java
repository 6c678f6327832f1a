/*
 * Runs as a foreground service that lays a full-width overlay window across the top of the screen;
 * tapping the text view inside it opens DB20MainActivity. onCreate first moves the service to the
 * foreground, on API 26+ through a notification channel and on older versions with an empty
 * notification, and only then builds and adds the overlay. The overlay view and its window
 * parameters are kept in fields so onDestroy can remove the same view from the window manager. The
 * service cannot be bound, so it lives only while started.
 */
package com.selnevik.db20.activity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnevik.activity.DB20MainActivity;
import com.selnevik.w120plus.R;

public class FxService extends Service {

    private static final String TAG = "FxService";
    TextView mFloatView;
    /**
     * Root view of the overlay; it is non-null once inflated, and onDestroy checks it before
     * removing the window.
     */
    LinearLayout mFloatLayout;
    /**
     * Window parameters built once in createFloatView and passed to addView together with
     * mFloatLayout.
     */
    WindowManager.LayoutParams wmParams;
    WindowManager mWindowManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // API 26+ needs a notification channel before a foreground notification can be posted, so
        // the channel setup is split into its own method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startMyOwnForeground();
        } else {
            startForeground(1, new Notification());
        }
        // The overlay is added only after the service is in the foreground.
        createFloatView();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startMyOwnForeground(){
        // This id must match the one given to the NotificationCompat.Builder below, or the
        // notification is not tied to the channel just created.
        String NOTIFICATION_CHANNEL_ID = "id";
        String channelName = "name";
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        Notification notification = notificationBuilder.setOngoing(true)
                .setContentTitle("App is running in background")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        // Foreground ids must be non-zero; this branch uses 2, while the pre-API-26 path uses 1.
        startForeground(2, notification);
    }

    private void createFloatView() {
        wmParams = new LayoutParams();
        // Uses the application's window manager, so the overlay is not tied to any activity
        // window.
        mWindowManager = (WindowManager) getApplication().getSystemService(WINDOW_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // On API 26+ the older system-alert window types cannot be used for overlays, so the
            // overlay application window type is used.
            wmParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
        }else {
            // Used only below API 26.
            wmParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // RGBA_8888 gives the window an alpha channel, so transparent parts of the layout show
        // what is underneath.
        wmParams.format = PixelFormat.RGBA_8888;
        // With TOP|LEFT gravity, x and y are offsets from the top-left corner; 0 and 0 pin the
        // window to that corner.
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        wmParams.x = 0;
        wmParams.y = 0;

        // The window spans the screen width and is only as tall as its content.
        wmParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        wmParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        // FLAG_NOT_FOCUSABLE keeps key input going to the app below the overlay;
        // FLAG_LAYOUT_IN_SCREEN places the window relative to the whole screen.
        wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        // Inflated with no parent because the window manager becomes its parent. The layout's root
        // must be a LinearLayout or this cast throws.
        mFloatLayout = (LinearLayout) LayoutInflater.from(getApplication()).inflate(R.layout.db20_doorbell_float_window, null);
        mWindowManager.addView(mFloatLayout, wmParams);
        mFloatView = (TextView)mFloatLayout.findViewById(R.id.db20_doorbell_float_bt);

        mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        //打开Activity
        mFloatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A service has no activity task, so FLAG_ACTIVITY_NEW_TASK is required when
                // starting an activity from here.
                Intent intent = new Intent(FxService.this.getBaseContext(), DB20MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mFloatLayout != null) {
            // Removes the overlay so its window does not outlive the service.
            mWindowManager.removeView(mFloatLayout);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }

}
