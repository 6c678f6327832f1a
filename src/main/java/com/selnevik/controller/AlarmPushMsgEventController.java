/*
 * Turns one alarm push event into either a notification or a doorbell call screen, and returns
 * which it did. dealAlarmPushMsgEvent picks a branch by device id. W120 and W600 devices use
 * showW120Build and P70 uses showBuild. DB20 and DB30 open their call activities for item event
 * "35", and other device ids fall back to showBuild. The result stays ALARM_COMMON unless a call
 * activity was started.
 */
package com.selnevik.controller;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.base.event.OnAlarmPushMsgEvent;
import com.base.mqttServer.PushMsgService;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.db20.activity.DB20CallActivity;
import com.selnevik.utils.Log;
import com.belrazo.activity.CallActivity;

public class AlarmPushMsgEventController {
    private Context mContext;

    private OnAlarmPushMsgEvent mEvent;

    protected MainApplication mApp = null;

    public enum AlarmType {
        ALARM_DB20_CALL_DOOR_BELL,
        ALARM_DB30_CALL_DOOR_BELL,
        ALARM_COMMON
    }

    /**
     * Set to a call type only when a call screen is started and never reset, so the instance keeps
     * returning that type afterwards.
     */
    AlarmType alarmType;

    public AlarmPushMsgEventController(Context context, OnAlarmPushMsgEvent onAlarmPushMsgEvent,
                                       MainApplication application) {
        this.mContext = context;
        this.mEvent = onAlarmPushMsgEvent;
        this.mApp = application;

        alarmType = AlarmType.ALARM_COMMON;
    }

    public AlarmType dealAlarmPushMsgEvent() {
        // A null item event stops here with nothing shown, even for W120, W600 and P70 devices
        // whose branches never read it.
        if (mEvent.getItemEvent() == null) {
            return alarmType;
        }

        String instanceId;
        String time = mEvent.getTime();
        instanceId = mEvent.getName();
        String deviceId = mEvent.getDeviceId();

        String timeZone = mEvent.getTimeZone();
        String dst = mEvent.getDst();

        // The checks run in order and the first match wins, so an id accepted by several checks
        // takes the earliest branch.
        if (SystemUtility.isW120Device(deviceId)) {
            PushMsgService.showW120Build(deviceId, time, instanceId, mContext);
        } else if (SystemUtility.isW600Device(deviceId)) {
            PushMsgService.showW120Build(deviceId, time, instanceId, mContext);
        } else if (SystemUtility.isP70Device(deviceId)) {
            PushMsgService.showBuild(deviceId, time, instanceId, mContext);
        } else if (SystemUtility.isDB20Device(deviceId)) {
            String itemEvent = mEvent.getItemEvent();
            long timeStamp = mEvent.getDb20TimeStamp();
            Log.e("itemEvent =======4444====", itemEvent + "deviceId = " + deviceId);
            // Only item event "35" opens the DB20 call screen; any other value, including empty,
            // shows a notification instead.
            if (!TextUtils.isEmpty(itemEvent) && "35".equals(itemEvent)) {
                Intent intent = new Intent(mContext, DB20CallActivity.class);
                intent.putExtra("gid", deviceId);
                intent.putExtra("timeStamp", timeStamp);
                alarmType = AlarmType.ALARM_DB20_CALL_DOOR_BELL;
                mContext.startActivity(intent);
            } else {
                PushMsgService.showBuild(deviceId, time, instanceId, mContext);
            }
        } else if (SystemUtility.isDB30Device(deviceId)) {
            String itemEvent = mEvent.getItemEvent();
            // Seconds since the epoch; phoneTime is compared in the same unit. For example, with
            // now = 1000 and phoneTime = 962 the gap is 38 < 39, so the phone rings. With
            // phoneTime = 961 the gap is 39, which falls through to a notification. A phoneTime of
            // 0 always rings, and so does a phoneTime later than now, since the gap is negative.
            long now = System.currentTimeMillis() / 1000;
            // The DB20 timestamp getter is reused for DB30 and sent as the same "timeStamp" extra.
            long timeStamp = mEvent.getDb20TimeStamp();
            long phoneTime = mEvent.getPhoneTime();
            // only ring if the call is still recent (or no phone time was given)
            if (!TextUtils.isEmpty(itemEvent) && "35".equals(itemEvent) && (phoneTime == 0 || now - phoneTime < 39)) {
                // The app cache is set before CallActivity starts, so it already holds this
                // device's gid when the activity opens.
                mApp.getCache().setDB30Gid(deviceId);
                Intent intent = new Intent(mContext, CallActivity.class);
                intent.putExtra("gid", deviceId);
                intent.putExtra("timeStamp", timeStamp);
                intent.putExtra("phoneTime", phoneTime);
                intent.putExtra("timeZone", timeZone);
                intent.putExtra("dst", dst);
                alarmType = AlarmType.ALARM_DB30_CALL_DOOR_BELL;
                mContext.startActivity(intent);
            } else {
                PushMsgService.showBuild(deviceId, time, instanceId, mContext);
            }
        } else {
            PushMsgService.showBuild(deviceId, time, instanceId, mContext);
        }
        return alarmType;
    }
}
