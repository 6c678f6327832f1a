/*
 * Turns one alarm push message into text a user can read, then delivers it. AnalyzeMsg parses the
 * JSON, unwrapping message.response when both words appear. It gathers the device, item, event,
 * time zone and DST fields, formats the alarm time, and builds the text from the event code and
 * the device family. Some events are dropped for the current user or for accounts with auth level
 * 2. The result is posted on the event bus while the app is in the foreground, and otherwise goes
 * to showNotification.
 */
package com.base.mqttServer;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.base.data.CM;
import com.base.database.Account;
import com.base.database.DateUtils;
import com.base.database.K1RecordsInfo;
import com.base.event.OnAlarmPushMsgEvent;
import com.base.event.itemEventEvent;
import com.base.utils.EventBusFactory;
import com.module.base.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class alarmAnalyzeMsg {

	private PushMsgService ctx;
	/**
	 * Localized names indexed by the itemNameCode and itemEvent numbers in the message.
	 */
	private String[] NamecodeList;
	private String[] EventList;

	private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
	/**
	 * Custom alarm sounds, selected with a ringtone id from 1 to 5 (index id - 1).
	 */
	private static Integer[] sound = {
		R.raw.classic, R.raw.bleep, R.raw.flow, R.raw.warningalarm, R.raw.woof
	};

	//db20 all sound array.
	private static Integer[] sound_db20 = {
			R.raw.ringtone1, R.raw.doorbell1,R.raw.doorbell2,
			R.raw.doorbell3, R.raw.doorbell4,R.raw.doorbell5
	};

	public alarmAnalyzeMsg(PushMsgService ctx) {
		this.ctx = ctx;
		NamecodeList = this.ctx.getResources().getStringArray(R.array.itemnamecode_list);
		EventList = this.ctx.getResources().getStringArray(R.array.itemevent_list);
	}

	public void AnalyzeMsg(Account account, String topic, String msg) {

		// Reloaded on every call, so each message uses the string resources current at that time.
		NamecodeList = this.ctx.getResources().getStringArray(R.array.itemnamecode_list);
		EventList = this.ctx.getResources().getStringArray(R.array.itemevent_list);
		Log.e("AnalyzeMsg alram-------", "-----" + msg.toString());
		try {
			JSONObject obj;
			// Tests the raw text for both words; when it matches, the real payload is the string
			// under message.response, which is parsed again.
			if (msg.contains("message") && msg.contains("response")){
				JSONObject msgObj = new JSONObject(msg);
				JSONObject jrsp = msgObj.getJSONObject("message");
				msg = jrsp.getString("response");
				obj = new JSONObject(msg);
			}else {
				obj = new JSONObject(msg);
			}
			Iterator its = obj.keys();

			int itemNameCode = -1;
			int itemEvent = 0;
			String itemEventText = null;
			String itemNamecodeText = "";
			String alarmLocationText = null;
			String deviceID = null;
			String item = "";
			String timeZone = "";
			String dst = null;
			String itemEventStr = "";
			String alarmText = "";
			boolean isActivity = false;
			long timestamp = 0;
			String usr = null;

			while (its.hasNext()) {
				String key = its.next().toString();
				String value = obj.getString(key);
				
				if (key.equals("deviceID")){
					deviceID = value;
				} else if (key.equals("itemDef")) {
					JSONObject itemObj = new JSONObject(value);

					if (value.contains("itemNameCode")) {
						itemNameCode = Integer.valueOf(itemObj.getString("itemNameCode"));

						// Codes past the end of the list, and code 11, leave the name text empty.
						if (itemNameCode < NamecodeList.length
								&& itemNameCode != 11) {
							itemNamecodeText = NamecodeList[itemNameCode];
						}
					}

					if (value.contains("num")) {
						String number = itemObj.getString("num");
						
						// Appends the number unless it is "-1": a name of "Door" with num "3"
						// becomes "Door 3".
						if (!"-1".equals(number) ){
								if(itemNameCode != 11){
									itemNamecodeText = itemNamecodeText + " "
											+ itemObj.getString("num");
								}								
						}
					}

				} else if (key.equals("itemName")) {
					alarmLocationText = value;
					
				} else if (key.equals("alarmType")) {
					if (!TextUtils.isEmpty(value)) {
						int alarmType = Integer.valueOf(value);
						switch (alarmType){
							case K1RecordsInfo.RECD_DEV_ALARM:
							case K1RecordsInfo.RECD_HOST_ALARM:
							case K1RecordsInfo.RECD_DEV_DELAY_ALARM:
								isActivity = true;
								break;
							default:
								break;
						}
					}

				} else if (key.equals("itemEvent")) {		
					itemEventStr = obj.getString(key);
					// Numeric events index EventList, and codes 51 to 53 have their own strings;
					// any other code leaves the text null. Non-numeric codes leave itemEvent at 0,
					// and only "A0" and "A1" get text.
					if(SystemUy.isNumeric(itemEventStr)){
						itemEvent = obj.getInt(key);
						if (itemEvent < EventList.length) {
							itemEventText = EventList[itemEvent];
						} else if (itemEvent == 51){
							itemEventText = ctx.getResources().getString(R.string.itemevent_fail);
						} else if (itemEvent == 52){
							itemEventText = ctx.getResources().getString(R.string.itemevent_user_add);
						} else if (itemEvent == 53){
							itemEventText = ctx.getResources().getString(R.string.itemevent_inter_sig_dete);
						}

						switch (itemEvent){
							case 10:
							case 11:
							case 15:
							case 26:
								isActivity = true;
								break;
							default:
								break;
						}
					} else {
						if(itemEventStr.equals("A0") || itemEventStr.equals("A1")){
							itemEventText = ctx.getString(R.string.ip116_activity_detected);
							isActivity = true;
						}
					}
					// Posted for every itemEvent key, so the event bus sees 0 for letter codes.
					EventBusFactory.postEvent(new itemEventEvent(itemEvent));

				} else if (key.equals("usr") || key.equals("itemMail")){
					usr = value;
				} else if (key.equals("timeZone")) {
					timeZone = value;
					// An offset such as "+08:00" becomes "GMT+08:00"; a bare "GMT" is kept as it
					// is.
					if(!timeZone.contentEquals("GMT")){
						timeZone = "GMT" +value;
					}
				} else if (key.equals("timeStamp")) {
					timestamp = obj.getLong(key);
				} else if (key.equals("dst")) {
					dst = value;
				}

			}

			TimeZone tz = TimeZone.getTimeZone(timeZone);
			sdf.setTimeZone(tz);
			// timeStamp is in seconds. DST "1" adds 3600, and the sum is multiplied by 1000 for
			// Date, so 1000 with DST becomes 4,600,000 ms.
			if (dst != null) {
				if(dst.equals("1")){
					timestamp = (timestamp + 3600L);
				}
			}
			Date tmp = new Date(timestamp * 1000);
			String alarmTime = sdf.format(tmp);
			alarmTime = alarmTime + " " + timeZone;

			if (dst != null) {
				if(dst.equals("1")){
					alarmTime = alarmTime + " " + "DST";
				}
			}

			// The account nickname is preferred, with the item name text as fallback.
			item = account.getNickName();
			if (item == null || item.isEmpty()) {
				item = itemNamecodeText;
			}

			if(itemEventText==null) {
				itemEventText = "";
			}
			
			// Events below 15, apart from 10, put the event first: "Open" and "Kitchen" give "Open
			// Kitchen". Other events put the location first, and event 17 with a location shows
			// only the event text.
			if ((itemEvent!=10) && itemEvent < 15) {
				if (alarmLocationText != null) {
					alarmText = itemEventText + " "+ alarmLocationText;
				} else {
					alarmText = itemEventText + " " + itemNamecodeText;
				}

			} else {
				if (alarmLocationText != null) {
					if(itemEvent == 17) {
						alarmText = itemEventText;
					}else {
						alarmText = alarmLocationText + " " + itemEventText;
					}
				} else {
					alarmText = itemNamecodeText + " " + itemEventText;
				}
			}

			// Device families adjust the text. DB20 and DB30 only fill in a default name here.
			// W120 and W600 prefix the name, as in "Hall: Open Kitchen", and P70 writes event,
			// name and the "alarm at" string.
			if(SystemUy.isDB20Device(deviceID)){
				if(TextUtils.isEmpty(item)){
					item = ctx.getString(R.string.db20_name);
				}
			}else if(SystemUy.isDB30Device(deviceID)){
				if(TextUtils.isEmpty(item)){
					item = ctx.getString(R.string.db30_name);
				}
			}else if(SystemUy.isW120Device(deviceID)){
				alarmText = item + ": " + alarmText;
			}else if(SystemUy.isP70Device(deviceID)){
				alarmText = itemEventText + " " + item + " " + ctx.getString(R.string.selnevik_alarm_at);
			}else if(SystemUy.isW600Device(deviceID)){
				alarmText = item + ": " + alarmText;
			}else if (SystemUy.isDB20Device(deviceID)){
				alarmText = itemEventText + " " + item + " " + ctx.getString(R.string.selnevik_alarm_at);
			}

			// Events 12 to 14 are dropped when the message's usr or itemMail equals the cached
			// username.
			if(itemEvent >= 12 && itemEvent < 15){
				String username = CM.Companion.getMCache().getUsername();
				if(username != null && username.equals(usr))
					return;
			}

			if (account != null) {
				int auth = account.getAuth();
				// Accounts with auth level 2 get no alarm for events 0 to 2.
				if (auth == 2) {
					if (itemEvent <= 2) {
						return;
					}
				}
			}

			if(SystemUy.isDB20Device(deviceID) || SystemUy.isDB30Device(deviceID)){
				if (account != null) {
					int auth = account.getAuth();
					if (auth == 2) {
						// DB20 and DB30 accounts with auth 2 are dropped when
						// DateUtils.myChecAuthDate returns false for the account.
						if (!DateUtils.myChecAuthDate(account))
							return;
					}
				}
				int flag=0;
				if(TextUtils.isEmpty(itemEventStr)){
					itemEventStr = "0";
				}
				// Letter codes such as "A0" to "A3" are not numbers and leave flag at 0.
				try {
					flag = Integer.parseInt(itemEventStr);
				} catch (NumberFormatException e) {
					flag = 0;
				}

				// The doorbell codes replace the text: "A0" or 36, then 35, then 11 to 14, which
				// take their name straight from EventList.
				if("A0".equals(itemEventStr) || flag == 36){
					alarmText = item + " : " + ctx.getString(R.string.db20_itemevent_front_doorbell);
				}else if(flag == 35){
					alarmText = item + " : " + ctx.getString(R.string.db20_itemevent_press_doorbell);
				}else if(flag > 10 && flag < 15){
					alarmText = EventList[flag] + " " + item;
				}

				// "A2" and "A3" set their own text last, after the numeric cases.
				if (itemEventStr.equals("A2")){
					alarmText = item + ": " + ctx.getString(R.string.selnevik_alarm_alexa);
				}else if (itemEventStr.equals("A3")){
					alarmText = item + ": " + ctx.getString(R.string.selnevik_alarm_google);
				}
			}

			if ((alarmTime != null) && (alarmText != null)) {

				// In the foreground, the event carries the device time data and the phone time in
				// seconds. Otherwise a notification opens MainActivity when pushActivity names it,
				// and LoginActivity in every other case.
				if (SystemUy.isAppOnForeground(ctx)) {
					long phoneTime = System.currentTimeMillis() / 1000;

					OnAlarmPushMsgEvent event = new OnAlarmPushMsgEvent(deviceID, alarmTime, alarmText);
					event.setItemEvent(itemEventStr);
					event.setDb20TimeStamp(timestamp);
					event.setTimeZone(timeZone);
					event.setDst(dst);
					event.setPhoneTime(phoneTime);
					EventBusFactory.postEvent(event);
				} else {

					String activityname = "com.selnevik.activity.MainActivity";
					if(SystemUy.pushActivity != null && SystemUy.pushActivity.equals("com.selnevik.activity.MainActivity")) {
						activityname = "com.selnevik.activity.MainActivity";
					}else
						activityname = "com.selnevik.activity.LoginActivity";
					showNotification(ctx, alarmTime, alarmText, activityname,
							deviceID, isActivity, itemEventStr, timestamp, timeZone, dst);
				}
			}

		} catch (JSONException e) {

			e.printStackTrace();

		}

	}

	/**
	 * Builds and shows the alarm notification. The Intent carries the device, event and time
	 * extras, and the phone time in seconds. PendingIntent request code 100 with
	 * FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras. From Android O a
	 * channel id is required. The fixed notify id R.string.app_name makes each alarm replace the
	 * previous notification. The title is the alarm text and the body is the time string.
	 */
	@SuppressLint("NewApi")
	protected void showNotification(Context context, String ticker, String text, String activityName,
									String deviceID, boolean isIntrusionAlarm, String itemEventStr,
									long db20timeStamp, String timeZone, String dst) {

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClassName(ctx.getPackageName(), activityName);
		intent.putExtra("notificationDeviceID", deviceID);
		intent.putExtra("itemEvent", itemEventStr);
		intent.putExtra("timeStamp", db20timeStamp);
		intent.putExtra("timeZone", timeZone);
		intent.putExtra("dst", dst);

		long phoneTime = System.currentTimeMillis() / 1000;
		intent.putExtra("phoneTime", phoneTime);

		PendingIntent pIntent = PendingIntent.getActivity(context, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification;
		Notification.Builder notiBuilder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notiBuilder = new Notification.Builder(context, PushMsgService.CHANNEL_ID);
		} else {
			notiBuilder = new Notification.Builder(context);
		}

		notiBuilder.setContentIntent(pIntent);
		notiBuilder.setSmallIcon(R.drawable.icon);
		notiBuilder.setWhen(System.currentTimeMillis());
		notiBuilder.setAutoCancel(true);
		notiBuilder.setOngoing(false);
		notiBuilder.setContentTitle(text);
		notiBuilder.setContentText(ticker);

		// A custom sound URI is this prefix plus the raw resource id.
		String sound_uri = "android.resource://" + ctx.getPackageName() + "/";
		String aw1Ringtone = CM.Companion.getMCache().getPusMsgAW1RingtoneByID(deviceID);

		if (SystemUy.isDB20Device(deviceID) || SystemUy.isDB30Device(deviceID)) {

			// For DB20 and DB30, an empty ringtone counts as 0. Only event "35" with an id below 6
			// plays a custom sound: ringtone "2" selects sound_db20[2]. Everything else uses the
			// default sound.
			int id = TextUtils.isEmpty(aw1Ringtone) ? 0 : Integer.valueOf(aw1Ringtone);
			if ("35".equals(itemEventStr) && id < 6) {
				notiBuilder.setSound(Uri.parse(sound_uri + sound_db20[id]));
				notification = notiBuilder.build();
			} else {
				notification = notiBuilder.build();
				notification.defaults |= Notification.DEFAULT_SOUND;
			}

		} else {
			// Other devices use a custom sound only for alarms flagged as activity and ids 1 to 5:
			// "3" selects sound[2]. Any other id falls back to the default sound.
			if (aw1Ringtone != null && !aw1Ringtone.isEmpty() && isIntrusionAlarm) {

				int id = Integer.valueOf(aw1Ringtone);
				if (id > 0 && id < 6) {
					notiBuilder.setSound(Uri.parse(sound_uri + sound[id - 1]));
					notification = notiBuilder.build();
				} else {
					notification = notiBuilder.build();
					notification.defaults |= Notification.DEFAULT_SOUND;
				}

			} else {
				notification = notiBuilder.build();
				notification.defaults |= Notification.DEFAULT_SOUND;
			}
		}
		notificationManager.notify(R.string.app_name, notification);
	}
}
