/*
 * On creation the service enters the foreground and adds a full-width overlay view at the top of
 * the screen. From Android O this goes through a high-importance notification channel. Tapping the
 * overlay's button starts CallActivity, or brings an existing one to the front. onDestroy removes
 * the overlay. Nothing binds to the service, so it runs from startService until it is stopped.
 */
package com.belrazo

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.os.IBinder
import android.support.v4.app.NotificationCompat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.belrazo.activity.CallActivity
import com.module.wdb80.R

/**
 * Runs in the foreground while a live call is left with the Home key: a strip over other apps whose
 * button brings the call screen back (CallActivity stops the service when it resumes).
 */
class FxService : Service() {

    private var mWindowManager: WindowManager? = null
    private var mFloatLayout: View? = null

    override fun onCreate() {
        super.onCreate()
        // From O, a foreground notification must name a channel, so the channel is created first;
        // creating it again with the same id does no harm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(NotificationChannel("id", "name", NotificationManager.IMPORTANCE_HIGH))
            // The notification is ongoing, so the user cannot swipe it away while the service
            // runs.
            startForeground(2, NotificationCompat.Builder(this, "id").setOngoing(true)
                    .setCategory(Notification.CATEGORY_SERVICE).build())
        } else {
            startForeground(1, Notification())
        }
        createFloatView()
    }

    private fun createFloatView() {
        val params = WindowManager.LayoutParams()
        @Suppress("DEPRECATION")
        params.type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
        params.format = PixelFormat.RGBA_8888
        params.gravity = Gravity.LEFT or Gravity.TOP
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // The overlay is not focusable, so key input goes to the window beneath it.
        // LAYOUT_IN_SCREEN places it relative to the whole screen.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
        mWindowManager = application.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // Inflated with a null parent, so the params above, not the layout root's attributes, size
        // the window.
        val layout = LayoutInflater.from(application).inflate(R.layout.db20_doorbell_float_window, null)
        mWindowManager!!.addView(layout, params)
        mFloatLayout = layout
        layout.findViewById<View>(R.id.db20_doorbell_float_bt).setOnClickListener {
            val intent = Intent(baseContext, CallActivity::class.java)
            // A service has no task of its own, so NEW_TASK is required. REORDER_TO_FRONT brings
            // an existing CallActivity forward instead of stacking a second one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            startActivity(intent)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // mFloatLayout is set only after addView succeeds, so removeView only ever gets a view the
        // manager holds.
        if (mFloatLayout != null) {
            mWindowManager?.removeView(mFloatLayout)
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }
}
