/*
 * Runs as a foreground Android service that opens MQTT clients through NativeAgent, publishes
 * device commands, and routes incoming messages into the account store, a memory cache and
 * EventBus events. Login events and the static connect helpers build a subscription topic of
 * prefix, device id and "/set/#" and pass it to onConnectMqttDIB, while outgoing commands go to
 * the matching "/post/111" topic. Native and LAN messages arrive as events and meet in
 * OnMessageCallback, which sends user-topic messages to parseResponseUserMsg, type "101" to the
 * alarm analyzer and the rest to parseResponseMsg. Static fields such as acMger and
 * mDevicesAnalyzeMsg are assigned in onCreate, so static helpers that use them depend on the
 * service having been created. The remaining static methods show full-screen dialogs, and two
 * static maps track the reused ones.
 */
package com.base.mqttServer;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.base.data.CGI;
import com.base.data.CM;
import com.base.data.PubReq;
import com.base.database.Account;
import com.base.database.AccountManager;
import com.base.database.SelnevikManager;
import com.base.event.GetDeviceList;
import com.base.event.LoginMessage;
import com.base.event.OnDeleteUserMsgEvent;
import com.base.event.OnLANMsg;
import com.base.event.OnMessageCallbackDIB;
import com.base.event.OnlineEvent;
import com.base.event.PhoneNumberEvent;
import com.base.event.ResponseMessageEvent;
import com.base.event.ResponseMessageIP116Event;
import com.base.event.SendMessage;
import com.base.event.TimeSynchronizeEvent;
import com.base.event.UpdateTimeEvent;
import com.base.event.ViewUpdatePageEvent;
import com.base.interfaces.OnDeleteUserCallBack;
import com.base.jninative.NativeAgent;
import com.base.mvpbase.contract.onGetDevicesCallBack;
import com.base.utils.EventBusFactory;
import com.base.utils.Log;
import com.module.base.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMsgService extends Service {
    private static final Log LOG = Log.Companion.getLog();
    /**
     * Account store taken from SelnevikManager in onCreate; static so the static dialog and logout
     * paths can read and clear it without a service instance.
     */
    public static AccountManager acMger;
    public static String K1_TOPIC = "00S/01/K/001/";
    /**
     * Prefix for PT180 device topics; every other device id uses NEW_TOPIC, which is also the
     * prefix for all publish topics.
     */
    public static String PT180_TOPIC = "00S/01/P/180/";
    public static String NEW_TOPIC = "00s/01/x/300/";
    /**
     * A user's own topic is USER_TOPIC plus the username, and any incoming topic containing this
     * string is treated as a user message rather than a device message.
     */
    public static String USER_TOPIC = "/t0/s2c/";
    /**
     * Keyed by pubTopic so showBuild reuses one dialog per topic for as long as it belongs to the
     * same context.
     */
    public static HashMap<String, Dialog> DialogHashMap = new HashMap<>();
    /**
     * Maps the OK button of each showBuild dialog back to its dialog, so a click dismisses that
     * dialog even after pushMsgBuild has moved on.
     */
    public static HashMap<Button, Dialog> ButtonHashMap = new HashMap<>();
    private static Dialog pushMsgBuild;
    private static Dialog k1Build;
    private static Dialog addDeviceBuild;
    /**
     * Static so the callback in the static getDeviceList can reach the analyzer; it is assigned
     * only in onCreate.
     */
    private static devicesAnalyzeMsg mDevicesAnalyzeMsg;

    private static Dialog DialogBuild;
    public static String pushActivity;
    /**
     * Shared "HH:mm:ss" formatter for dialog and notification timestamps; Locale.US keeps the
     * digits ASCII whatever the device language.
     */
    private static SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
    private alarmAnalyzeMsg mAlarmAnalyzeMsg;
    private k1AnalyzeMsg mK1AnalyzeMsg;
    private static Dialog w120;
    /**
     * Same id on both startForeground paths, so the foreground notification is always posted under
     * this id.
     */
    private int SERVICE_ID = 0x1;
    //Notification channel ID
    public static final String CHANNEL_ID = "channel_1";
    //Notification channel name
    public static final String name = "channel_name_1";
    private static Dialog showBuild;
    private static Dialog MsgBuild;

    /**
     * ACTION_TIME_TICK is sent by the system once a minute and can only be received by a receiver
     * registered at runtime, so it is registered in onCreate and unregistered in onDestroy; each
     * tick becomes an UpdateTimeEvent for the UI.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                EventBusFactory.postEvent(new UpdateTimeEvent());
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new MyBinder whose getServiceInstance hands bound clients this
        // running service.
        return new MyBinder();
    }

    public class MyBinder extends Binder {
        public PushMsgService getServiceInstance() {
            return PushMsgService.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_REDELIVER_INTENT makes the system restart the service after killing it and deliver
        // the last start intent again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // From Android O a foreground notification needs a channel, which startMyOwnForeground
        // creates; older versions accept an empty Notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startMyOwnForeground();
        } else {
            startForeground(SERVICE_ID, new Notification());
        }
        // Registration lets the onEvent and onEventMainThread methods receive posted events;
        // onDestroy undoes it.
        EventBusFactory.getInstance().register(this);
        acMger = SelnevikManager.getAccountManager();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        registerReceiver(receiver, filter);
        // The three analyzers get this service as their context; the devices analyzer also gets
        // the account store it updates.
        mK1AnalyzeMsg = new k1AnalyzeMsg(this);
        mAlarmAnalyzeMsg = new alarmAnalyzeMsg(this);
        mDevicesAnalyzeMsg = new devicesAnalyzeMsg(this,acMger);


    }

    @RequiresApi(Build.VERSION_CODES.O)
    private void startMyOwnForeground() {

        String NOTIFICATION_CHANNEL_ID = "id";
        String channelName = "name";
        // IMPORTANCE_LOW keeps the permanent "running" notification silent while still showing it.
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_LOW);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        Notification notification = notificationBuilder.setOngoing(true).setContentTitle("App is running in background").setPriority(NotificationCompat.PRIORITY_MAX).setCategory(Notification.CATEGORY_SERVICE).build();
        // Posting the ongoing notification with startForeground keeps the service in the
        // foreground state for its lifetime.
        startForeground(SERVICE_ID, notification);
    }

    /**
     * Connects the MQTT client for the device of the login message.
     *
     * @param message login message with device id and ip
     */
    public void onEventMainThread(LoginMessage message) {
        String deviceId = message.getDeviceId();
        message.getMode();
        String ip = message.getIP();
        // The topic defaults to NEW_TOPIC, and only PT180 device ids switch to PT180_TOPIC; for
        // device "abc" the default gives "00s/01/x/300/abc/set/#". The trailing "#" is the MQTT
        // multi-level wildcard, so every subtopic under set/ is received.
        if (deviceId != null) {
            String topic = NEW_TOPIC + deviceId + "/set/#";
            if (SystemUy.isPT180Device(deviceId)) {
                topic = PT180_TOPIC + deviceId + "/set/#";
            } else if (SystemUy.isPT180HDevice(deviceId)) {
                topic = NEW_TOPIC + deviceId + "/set/#";
            } else if (SystemUy.isK1Device(deviceId) || SystemUy.isK2Device(deviceId)) {
                topic = NEW_TOPIC + deviceId + "/set/#";
            } else if (SystemUy.isDB70Device(deviceId)) {
                topic = NEW_TOPIC + deviceId + "/set/#";
            } else if (SystemUy.isDB30Device(deviceId)) {
                topic = NEW_TOPIC + deviceId + "/set/#";
            }
            onConnectMqttDIB(deviceId, topic, ip);
        }
    }

    /**
     * Same topic choice as the LoginMessage handler, but taken from a stored account, with its gid
     * as device id and its command IP as host; a null account or gid does nothing.
     */
    public static void startConnectMqtt(Account account) {
        if(account == null)return;
        String deviceId = account.getGid();
        String ip = account.getCmdIP();
        if (deviceId != null) {
            String topic = NEW_TOPIC + deviceId + "/set/#";
            if (SystemUy.isPT180Device(deviceId)) {
                topic = PT180_TOPIC + deviceId + "/set/#";
            } else if (SystemUy.isPT180HDevice(deviceId)) {
                topic = NEW_TOPIC + deviceId + "/set/#";
            } else if (SystemUy.isK1Device(deviceId) || SystemUy.isK2Device(deviceId)) {
                topic = NEW_TOPIC + deviceId + "/set/#";
            } else if (SystemUy.isDB70Device(deviceId)) {
                topic = NEW_TOPIC + deviceId + "/set/#";
            } else if (SystemUy.isDB30Device(deviceId)) {
                topic = NEW_TOPIC + deviceId + "/set/#";
            }
            onConnectMqttDIB(deviceId, topic, ip);
        }

    }

    /**
     * Shorter form that only tells PT180 devices from the rest when choosing the prefix.
     */
    public static void onConnectMqtt(String deviceId, String ip) {
        if (deviceId != null) {
            String topic = SystemUy.isPT180Device(deviceId) ? (PT180_TOPIC + deviceId + "/set/#") : (NEW_TOPIC + deviceId + "/set/#");
            onConnectMqttDIB(deviceId, topic, ip);
        }
    }

    /**
     * Connects only when device id, topic and ip are all non-null and a non-empty UAC token is
     * cached; the token is used as the password, and without it the call logs and returns without
     * connecting.
     */
    public static void onConnectMqttDIB(String deviceId, String topic, String ip) {
        if ((deviceId != null) && (topic != null && ip != null)) {
            // Math.random() is below 1, so the message id is a decimal string from "0" to
            // "99999999".
            int random = (int) (Math.random() * 100000000);
            String pwd = CGI.INSTANCE.getUAC_TOKEN();
            if (pwd == null || pwd.length() == 0) {
                LOG.e("----onConnectMqttDIB--pwd-");
                return;
            }
            String msgId = "" + random;
            // The client id is "and_" plus the device id, and the native client is registered
            // under the device id, which later publishes use to pick it.
            String clientID = "and_" + deviceId;
            LOG.e("deviceID :" + deviceId + "/" + topic);
            // 8883 is the standard port for MQTT over TLS.
            NativeAgent.getInstance().NativeAddMqttClientDIB(deviceId, ip, 8883, clientID, pwd, msgId, topic);

        }
    }

    /**
     * Opens the account-level client, registered under the cached username and subscribed to
     * USER_TOPIC plus that name; for user "user1" the topic is "/t0/s2c/user1".
     */
    public static void onConnectUserMqtt() {
        int random = (int) (Math.random() * 100000000);
        String pwd = CM.Companion.getMCache().getPassword();
        String msgId = "" + random;
        String username = CM.Companion.getMCache().getUsername();
        String topic = USER_TOPIC + username;
        NativeAgent.getInstance().NativeAddMqttClientDIB(username,
                "broker.example", 8883, username, pwd, msgId, topic);
    }

    /**
     * Same as the cached-credential version, for callers that pass the username and password
     * directly.
     */
    public static void onConnectUserMqtt(String username, String pwd) {
        int random = (int) (Math.random() * 100000000);
        String msgId = "" + random;
        String topic = USER_TOPIC + username;
        NativeAgent.getInstance().NativeAddMqttClientDIB(username,
                "broker.example", 8883, username, pwd, msgId, topic);
    }

    /**
     * 发送消息到服务器
     *
     * @param message 发送的消息
     */
    public void onEvent(SendMessage message) {
        String msg = message.getBody();
        String deviceId = message.getDeviceId();
        if (deviceId == null) {
            return;
        }
        String pubTO = NEW_TOPIC + deviceId + "/post/111";
        NativeAgent.getInstance().NativePublishMessage(deviceId, pubTO, msg);
    }

    /**
     * Static form of the SendMessage event handler, for callers without an EventBus post.
     */
    public static void SendMessage(String deviceId, String msg) {
        if (deviceId == null) {
            return;
        }
        String pubTO = NEW_TOPIC + deviceId + "/post/111";
        NativeAgent.getInstance().NativePublishMessage(deviceId, pubTO, msg);
    }

    /**
     * 获取发送消息之后的 回调
     *
     * @throws JSONException
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onEvent(OnMessageCallbackDIB dib) throws JSONException {
        OnMessageCallback(dib.getTopic(), dib.getMsg());
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onEvent(OnLANMsg msg) throws JSONException {
        OnMessageCallback(msg.getTopic(), msg.getMsg());
    }

    /**
     * 发送消息回调
     *
     * @param sTopic 回调的消息
     * @param msg    回调消息
     * @throws JSONException
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void OnMessageCallback(String sTopic, String msg) throws JSONException {
        // Both stay empty for user-topic messages, so after parseResponseUserMsg the account
        // lookup runs with an empty device id.
        String deviceId = "";
        String type = "";
        if (sTopic.contains(USER_TOPIC)) {
            parseResponseUserMsg(msg);
        } else if (sTopic.contains("/")) {
            // getTopicUID with 4 and 6 supplies the device id and message type; a topic with no
            // "/" is taken as the device id itself, with an empty type.
            deviceId = SystemUy.getTopicUID(sTopic, 4);
            type = SystemUy.getTopicUID(sTopic, 6);
        } else {
            deviceId = sTopic;
        }
        Account nAccout = acMger.getAccount(deviceId);
        // Messages for device ids with no stored account are ignored.
        if (nAccout != null) {
            // Type "101" goes to the alarm analyzer, but only while a password is cached, so
            // alarms arriving without one are dropped; every other type goes to parseResponseMsg.
            if (type.equals("101")) {
                if (CM.Companion.getMCache().getPassword() == null || CM.Companion.getMCache().getPassword().length() == 0)
                    return;
                mAlarmAnalyzeMsg.AnalyzeMsg(nAccout, deviceId, msg);
            } else {
                parseResponseMsg(nAccout, deviceId, msg);
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void parseResponseUserMsg(String strResponse) {
        JSONObject jsonResposne = null;
        JSONObject jsonParam = null;
        String strNew = null;
        String strDeleteUdid = null;
        String msg = null;
        try {
            jsonResposne = new JSONObject(strResponse);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            strNew = jsonResposne.getString("param");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            msg = jsonResposne.getString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (strNew == null || strNew.length() <= 1 || msg.equals("logout_acc")) {
            String sGid = null;
            try {
                sGid = jsonResposne.getString("deviceID");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                jsonParam = new JSONObject(strNew);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Iterator iterator = jsonParam.keys();
            while (iterator.hasNext()) {
                String key = iterator.next().toString();
                if (key.equals("udid")) {
                    try {
                        strDeleteUdid = jsonParam.getString(key);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (key.equals("userEmail")) {
                    String sGid = null;
                    try {
                        sGid = jsonParam.getString(key);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (key.equals("deviceID")) {
                    String sGid = null;
                    try {
                        sGid = jsonParam.getString(key);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (msg.equals("acc_login")) {
            if (strDeleteUdid != null && !strDeleteUdid.equals(CGI.INSTANCE.getUUID())) {
                if (SystemUy.isAppOnForeground(this)) {
                    if (jsonResposne.toString().contains("udid")) {
                        JSONObject param1 = null;
                        try {
                            param1 = jsonResposne.getJSONObject("param");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            String deviceUuid = param1.getString("udid");
                            if (deviceUuid.equals("simcard")) {
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else if (msg.equals("logout_acc")) {
            // In the foreground the logout is left to the UI through OnDeleteUserMsgEvent; in the
            // background the service itself drops remember-me, stops every MQTT client, clears the
            // accounts and empties the cached credentials.
            if (SystemUy.isAppOnForeground(this)) {
                EventBusFactory.postEvent(new OnDeleteUserMsgEvent(msg));
            } else {
                CM.Companion.getMCache().setRemember(false);
                SystemUy.isLogout = true;
                NativeAgent.destroyAllMqtt();
                acMger.clear();
                acMger.clear();
                CM.Companion.getMCache().setUsername("");
                CM.Companion.getMCache().setPassword("");
                CM.Companion.getMCache().setIP116DeviceId("");
            }
        } else if (msg.equals("devad") || msg.equals("devmv") || msg.equals("devsvr")) {
            String userName = CM.Companion.getMCache().getUsername();
            String password = CM.Companion.getMCache().getPassword();
            // GetDeviceList is delivered after 200 ms to onEventMainThread(GetDeviceList), which
            // refetches the list for the cached username.
            EventBusFactory.getInstance().postDelayed(new GetDeviceList (this,userName,password),200);
        }
    }

    /**
     * Resolves the activity class, then reports true only when it is the base activity of one of
     * up to 10 running tasks; since Android 5 getRunningTasks returns only the caller's own tasks.
     */
    private boolean isExistMainActivity(Class<?> activity) {
        Intent intent = new Intent(this, activity);
        ComponentName cmpName = intent.resolveActivity(getPackageManager());
        boolean flag = false;
        if (cmpName != null) { // 说明系统中存在这个activity
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            @SuppressLint("WrongConstant") List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10);
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                if (taskInfo.baseActivity.equals(cmpName)) { // 说明它已经启动了
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

    /**
     * Handles one device response in stages: W600 list replies go to the K1 analyzer and return
     * early; online messages update the stored account; any message or msg payload is flattened
     * into the memory cache; then the raw response is forwarded to whichever screens watch this
     * device id.
     */
    public void parseResponseMsg(Account nAccout, String deviceId, String response) {
        try {
            // These are plain substring tests on the raw text, so a match anywhere in the
            // response, even inside a value, selects the branch.
            if ((response.contains("DevicesList") ||
                    response.contains("Del_Device") ||
                    response.contains("UpdateSmartAssocs") ||
                    response.contains("RecordsList")) && SystemUy.isW600Device(deviceId)) {
                mK1AnalyzeMsg.AnalyzeMsg(deviceId, response);
                return;
            } else if (response.contains("msg") && response.contains("online")) {
                JSONObject jsonParam = new JSONObject(response);
                // A "param" of "1" sets online to 1; any other value, or no param at all (read as
                // "0"), sets it to 0.
                if ("1".equals(jsonParam.optString("param", "0"))) {
                    nAccout.setOnline(1);
                } else {
                    nAccout.setOnline(0);
                }
                acMger.setAccount(deviceId, nAccout);
                EventBusFactory.postEvent(new OnlineEvent(nAccout));
                EventBusFactory.postEvent(new ViewUpdatePageEvent(nAccout));

            }
            // The payload is the "response" field inside "message" when the text contains
            // "message", otherwise the "msg" string; a JSONException anywhere here, for example
            // when msg is not a JSON object, stops the caching but not the forwarding below.
            if (response.contains("message") || response.contains("msg")) {
                JSONObject jsonParse = new JSONObject(response);
                String msg = "";
                if (response.contains("message")) {
                    JSONObject jsonMsg = jsonParse.getJSONObject("message");
                    msg = jsonMsg.getString("response");
                } else if (response.contains("msg")) {
                    msg = jsonParse.getString("msg");
                }
                JSONObject json = new JSONObject(msg);
                Iterator iterator = json.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next().toString();
                    String value = json.getString(key);
                    // Values that look like objects, containing "{" but no "[", are also flattened
                    // one level: for device "D" and {"a":{"b":1}} the cache gets "Db" = "1" and
                    // "Da" = "{\"b\":1}".
                    if (value.contains("{") && !value.contains("[")) {
                        JSONObject valueJson = new JSONObject(value);
                        Iterator iterators = valueJson.keys();
                        while (iterators.hasNext()) {
                            String keys = iterators.next().toString();
                            String values = valueJson.getString(keys);
                            LOG.i("key: " + keys + "  value:" + values);
                            CM.Companion.getMMemoryCache().set(deviceId + keys, values);
                        }
                    }
                    LOG.i("key: " + key + "  value:" + value);
                    CM.Companion.getMMemoryCache().set(deviceId + key, value);
                }
                // My hub's phone page reads the numbers the hub holds from this event.
                if (json.has("GsmPhoneNumberList")) {
                    // Only the payload string is sent, not the parsed object; the subscriber
                    // parses it again.
                    EventBusFactory.postEvent(new PhoneNumberEvent(msg));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Each cached id is checked on its own, so a device id matching more than one of them gets
        // the response posted more than once.
        String sGid = CM.Companion.getMCache().getGid();
        if (sGid != null && sGid.equals(deviceId)) {
            EventBusFactory.postEvent(new ResponseMessageEvent(deviceId, response));
        }

        String sW600Gid = CM.Companion.getMCache().getW600Gid();
        if (sW600Gid != null && sW600Gid.equals(deviceId)) {
            EventBusFactory.postEvent(new ResponseMessageEvent(deviceId, response));
        }

        String sDB30Gid = CM.Companion.getMCache().getDB30Gid();
        if (sDB30Gid != null && sDB30Gid.equals(deviceId)) {
            EventBusFactory.postEvent(new ResponseMessageEvent(deviceId, response));
        }

        String sIP116Gid = CM.Companion.getMCache().getIP116DeviceId();
        if (sIP116Gid != null && sIP116Gid.equals(deviceId)) {
            // IP116 devices get their own event type so their screens do not react to the generic
            // ResponseMessageEvent.
            EventBusFactory.postEvent(new ResponseMessageIP116Event(deviceId, response));
        }

        String sDB20Gid = CM.Companion.getMCache().getDB20DeviceId();
        if (sDB20Gid != null && sDB20Gid.equals(deviceId)) {
            EventBusFactory.postEvent(new ResponseMessageEvent(deviceId, response));
        }

        // Posted for any response that contains "timezone_set", whichever device sent it.
        if (response.contains("timezone_set")) {
            EventBusFactory.postEvent(new TimeSynchronizeEvent(response));
        }
    }

    /**
     * Ignores the event's own fields and fetches the list for the cached username; the "list"
     * value of a non-empty reply goes to the devices analyzer, and failures are dropped.
     */
    public void onEventMainThread(GetDeviceList message) {
        String username = CM.Companion.getMCache().getUsername();
        PubReq.INSTANCE.getDevices(username, new onGetDevicesCallBack() {
            @Override
            public void onSuccess(@NotNull String response) {
                String strNew = null;
                try {
                    if(response.length() == 0){
                        return;
                    }
                    JSONObject jsonResposne = new JSONObject(response);
                    strNew = jsonResposne.getString("list");
                    mDevicesAnalyzeMsg.AnalyzeMsg(strNew);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(@NotNull String error) {
            }
        });
    }

    /**
     * Static fetch for a given username, for callers outside the service; it uses the analyzer
     * that onCreate stored in the static field.
     */
    public static void getDeviceList(String userName) {

        PubReq.INSTANCE.getDevices(userName, new onGetDevicesCallBack() {
            @Override
            public void onSuccess(@NotNull String response) {
                LOG.e("---------getDeviceList------onSuccess-->"+response);
                String strNew = null;
                try {
                    JSONObject jsonResposne = new JSONObject(response);
                    strNew = jsonResposne.getString("list");
                    if(response == null || response.length() == 0){
                        return;
                    }
                    mDevicesAnalyzeMsg.AnalyzeMsg(strNew);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFail(@NotNull String error) {
            }
        });

    }




    /**
     * Shows one dialog per pubTopic with Msg as the time line and body as the name line. The
     * current dialog is dismissed first; the one stored for the topic is reused only if it was
     * built on the same context. Two calls for the same topic from one activity share a dialog,
     * while a call from another activity builds a new one and replaces the map entry.
     */
    public static void showBuild(final String pubTopic, String Msg, String body, Context context) {
        if (pushMsgBuild != null) {
            pushMsgBuild.dismiss();
        }
        pushMsgBuild = DialogHashMap.get(pubTopic);
        // A Dialog created with a theme wraps the given context in a ContextThemeWrapper, so the
        // base context is what must equal the caller's context.
        if (pushMsgBuild != null && ((ContextWrapper) pushMsgBuild.getContext()).getBaseContext() != context) {
            ButtonHashMap.values().remove(pushMsgBuild);
            pushMsgBuild = null;
        }
        if (pushMsgBuild == null) {
            pushMsgBuild = new Dialog(context, R.style.dialog);
            DialogHashMap.put(pubTopic, pushMsgBuild);
        }
        // The content view is set on every call, so a reused dialog gets the new text and a fresh
        // button.
        pushMsgBuild.show();
        Window window = pushMsgBuild.getWindow();
        window.getDecorView().setBackgroundColor(context.getColor(R.color.color_a0000000));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.selnevik_pushmsg_dialog);
        pushMsgBuild.setCanceledOnTouchOutside(false);
        TextView name = (TextView) pushMsgBuild.findViewById(R.id.pushmsg_name);
        TextView time = (TextView) pushMsgBuild.findViewById(R.id.pushmsg_time);
        name.setText(body);
        time.setText(Msg);
        time.setVisibility(View.VISIBLE);
        final Button button = (Button) pushMsgBuild.findViewById(R.id.wifi_other_dialog_CANCEL_1);
        // Each button is mapped to its own dialog so that a click dismisses the right dialog even
        // after pushMsgBuild points to another one. Each dialog keeps only its latest button entry.
        ButtonHashMap.values().remove(pushMsgBuild);
        // Together with the removal above, each dialog keeps a single entry, under the button
        // created by this call.
        ButtonHashMap.put(button, pushMsgBuild);
        button.setText(R.string.selnevik_ok);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog = ButtonHashMap.get(button);
                if (dialog != null) {
                    dialog.dismiss();
                } else {
                    // Reached only when the button has no entry, and then dismisses whichever
                    // dialog pushMsgBuild holds at click time.
                    pushMsgBuild.dismiss();
                }

            }
        });
    }

    /**
     * Dismisses the push and user dialogs but keeps both objects, so showBuild can still reuse a
     * push dialog through DialogHashMap.
     */
    public static void closePushBuild() {

        if (pushMsgBuild != null) {
            pushMsgBuild.dismiss();

        }
        if (DialogBuild != null) {
            DialogBuild.dismiss();
        }
    }

    /**
     * Always builds a new reminder dialog, dismissing the previous one. The time and time-zone
     * text is written to loginName, which stays hidden, while the visible lines show the reminder
     * and the user-login strings.
     */
    public static void showUserBuild(Context context) {
        if (DialogBuild != null) {
            DialogBuild.dismiss();
        }
        DialogBuild = new Dialog(context, R.style.dialog);
        DialogBuild.show();
        Window window = DialogBuild.getWindow();
        window.getDecorView().setBackgroundColor(context.getResources().getColor(R.color.color_a0000000));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.selnevik_pushmsg_dialog);
        DialogBuild.setCanceledOnTouchOutside(false);
        TextView loginName = (TextView) DialogBuild.findViewById(R.id.user_login_name);
        TextView name = (TextView) DialogBuild.findViewById(R.id.pushmsg_name);
        TextView time = (TextView) DialogBuild.findViewById(R.id.pushmsg_time);
        name.setText(R.string.selnevik_reminder);
        name.setVisibility(View.VISIBLE);
        time.setVisibility(View.VISIBLE);
        String strTime = sDateFormat.format(new Date());
        time.setText(R.string.selnevik_user_login);
        loginName.setVisibility(View.GONE);
        loginName.setText(strTime + " " + SystemUy.getCurrentTimeZone());
        final Button button = (Button) DialogBuild.findViewById(R.id.wifi_other_dialog_CANCEL_1);
        button.setText(R.string.selnevik_ok);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogBuild.dismiss();
            }
        });

    }
    /**
     * The dialog is local and tracked in no map, so only its own OK button closes it.
     */
    public static void showDeleteUserBuild(Context context, OnDeleteUserCallBack callBack) {
        Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.show();
        Window window = dialog.getWindow();
        window.getDecorView().setBackgroundColor(context.getResources().getColor(R.color.color_a0000000));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.selnevik_pushmsg_dialog);
        dialog.setCanceledOnTouchOutside(false);
        TextView loginName = (TextView) dialog.findViewById(R.id.user_login_name);
        TextView name = (TextView) dialog.findViewById(R.id.pushmsg_name);
        TextView time = (TextView) dialog.findViewById(R.id.pushmsg_time);
        name.setText(R.string.selnevik_reminder);
        name.setVisibility(View.VISIBLE);
        time.setVisibility(View.GONE);
        loginName.setText(R.string.user_delete_account);
        loginName.setVisibility(View.VISIBLE);
        final Button button = (Button) dialog.findViewById(R.id.wifi_other_dialog_CANCEL_1);
        button.setText(R.string.selnevik_ok);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemUy.isLogout = true;
                NativeAgent.destroyAllMqtt();
                acMger.clear();
                CM.Companion.getMCache().setUsername("");
                CM.Companion.getMCache().setRemember(false);
                CM.Companion.getMCache().setPassword("");
                CM.Companion.getMCache().setIP116DeviceId("");
                SystemUy.deleteSuccess = true;
                callBack.onDeleteUserOkCallBack();
                dialog.dismiss();
            }
        });
    }

    /**
     * Posts a sound notification titled with title and the current time and time zone, e.g.
     * "14:05:09 " plus the zone. Tapping it opens MainActivity when SystemUy.pushActivity names
     * it, otherwise LoginActivity.
     */
    protected void showNotification(String title) {
        String currentTimeZone = SystemUy.getCurrentTimeZone();
        String classPath = "com.selnevik.activity.LoginActivity";
        if (SystemUy.pushActivity != null && SystemUy.pushActivity.equals("com.selnevik.activity.MainActivity")) {
            classPath = "com.selnevik.activity.MainActivity";
        }
        NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent intent = new Intent();
        intent.setClassName(this.getPackageName(), classPath);
        // A fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates it
        // instead of creating another each time.
        PendingIntent pending = PendingIntent.getActivity(this, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder nb = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nb = new Notification.Builder(this, CHANNEL_ID);
        } else {
            nb = new Notification.Builder(this);
        }
        nb.setContentIntent(pending);
        nb.setSmallIcon(R.drawable.icon);
        nb.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon));
        nb.setWhen(System.currentTimeMillis());
        nb.setAutoCancel(true);
        nb.setOngoing(false);
        nb.setContentTitle(title);
        String temp = sDateFormat.format(new Date());
        nb.setContentText(temp + " " + currentTimeZone);

        Notification pushNotification = nb.build();
        pushNotification.defaults |= Notification.DEFAULT_SOUND;
        // Using R.string.app_name as the notification id makes each new notification replace the
        // previous one.
        mNM.notify(R.string.app_name, pushNotification);
    }

    /**
     * Shows a dialog sized to the screen instead of full-screen, replacing any earlier one: in
     * landscape it takes half the width, so a 1920-pixel wide display gives a 960-pixel dialog,
     * and in portrait the full width.
     */
    public static void showW120Build(final String pubTopic, String Msg, String body, Context context) {
        if (w120 != null) {
            w120.dismiss();
        }
        w120 = new Dialog(context, R.style.dialog);
        w120.show();
        Window window = w120.getWindow();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        Configuration mConfiguration = context.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            window.setLayout(width / 2, WindowManager.LayoutParams.WRAP_CONTENT);
        } else {
            window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        window.setContentView(R.layout.selnevik_pushmsg_dialog);
        TextView name = (TextView) w120.findViewById(R.id.pushmsg_name);
        TextView time = (TextView) w120.findViewById(R.id.pushmsg_time);
        name.setText(body);
        time.setText(Msg);
        final Button button = (Button) w120.findViewById(R.id.wifi_other_dialog_CANCEL_1);
        button.setText(R.string.selnevik_ok);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses whatever w120 holds at click time, which is the newest dialog from
                // this method.
                if (w120 != null) {
                    w120.dismiss();
                }

            }
        });
    }

    /**
     * Undoes the EventBus and receiver registrations made in onCreate, so no events or time ticks
     * reach a destroyed service.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusFactory.getInstance().unregister(this);
        unregisterReceiver(receiver);
    }
}
