/*
 * Static helpers shared across the app. Most methods forward to SystemUy, FGI, APIURL or CGI,
 * either returning an address or a check result, or sending a request themselves. The public
 * static fields hold shared state such as the foreground activity and the account-server
 * addresses. doDownloadUacToken fills AMuacIP, AMpsbIP and AMReachNewIP from the uib registration
 * and also stores the first two in the cache. Requests use a new client from client() and send
 * JSON bodies through postJson. Each reply is either dropped by IGNORED, which logs failures, or
 * handed to the caller's callback.
 */
package com.selnevik;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.EditText;

import com.base.data.APIURL;
import com.base.data.CGI;
import com.base.data.PubReq;
import com.base.database.Account;
import com.base.database.K1RecordsInfo;
import com.base.database.PushBean;
import com.base.event.LoginUserEvent;
import com.base.event.ViewUpdateHeadIconEvent;
import com.base.mqttServer.SystemUy;
import com.base.mvpbase.model.UibReturn;
import com.base.mvpbase.model.UserInfoResp;
import com.base.utils.EventBusFactory;
import com.base.utils.FGI;
import com.base.utils.Log;
import com.base.utils.ToastUtil;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.MySSLSocketFactory;
import com.selnevik.db20.inter.OnCallbackListener;
import com.selnevik.p70.PushMessCallback;
import com.selnevik.w120plus.R;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.TimeZone;

/**
 * 全局工具：当前界面、登录令牌与服务器地址、设备类型判断、文件路径、服务器接口地址及其请求。
 * 地址由 com.base.data.APIURL / CGI 拼接，设备判断同 SystemUy。
 */
public class SystemUtility {
	private static final Log LOG = Log.Companion.getLog();

	/** 当前前台界面，对话框以它为上下文 */
	public static Activity activity;
	public static Context context;

	public static String AMToken;
	/**
	 * doDownloadUacToken writes these three from CGI after each successful uib registration.
	 * AMReachNewIP is also the base that the next registration address is built on.
	 */
	public static String AMuacIP;
	public static String AMpsbIP;
	public static String AMReachNewIP;
	public static boolean isLogout;

	public static final String AM_AUTH_ADMIN = SystemUy.AM_AUTH_ADMIN;
	public static final String AM_AUTH_ADVANCE = SystemUy.AM_AUTH_ADVANCE;

	/**
	 * These are prefixes of saved file names, and DB20 has its own pair.
	 */
	public static final String PIC_FILE_NAME = "saved picture_";
	public static final String VIDEO_FILE_NAME = "saved video_";
	public static final String DB20_PIC_FILE_NAME = "DB20_saved picture_";
	public static final String DB20_VIDEO_FILE_NAME = "DB20_saved video_";
	/**
	 * This is read once when the class loads. userFolder uses it only while external storage is
	 * mounted.
	 */
	public static final String SD_SAVE_PIC_PATH = FGI.INSTANCE.getSD_SAVE_PATH();

	// ---- 设备类型 ----

	public static boolean isW120Device(String id) {
		return SystemUy.isW120Device(id);
	}

	public static boolean isW600Device(String id) {
		return SystemUy.isW600Device(id);
	}

	public static boolean isP70Device(String id) {
		return SystemUy.isP70Device(id);
	}

	public static boolean isDB20Device(String id) {
		return SystemUy.isDB20Device(id);
	}

	public static boolean isDB30Device(String id) {
		return SystemUy.isDB30Device(id);
	}

	// ---- 通用 ----

	public static int dip2px(Context context, float dpValue) {
		return FGI.INSTANCE.dip2px(context, dpValue);
	}

	public static String getTopicUID(String topic, int index) {
		return SystemUy.getTopicUID(topic, index);
	}

	public static boolean isNumeric(String str) {
		return SystemUy.isNumeric(str);
	}

	public static String timeZoneStr(String timeZone) {
		return SystemUy.timeZoneStr(timeZone);
	}

	public static String getLanguage() {
		return FGI.INSTANCE.getLanguage();
	}

	public static boolean isCheckEmail(String email) {
		return FGI.INSTANCE.isCheckEmail(email);
	}

	/** 密码规则：6 到 32 位，不能只由一类字符（大写、小写、数字或符号）组成 */
	public static boolean getIsPass(String pwd) {
		// A null password, or one under 6 or over 32 characters, fails here before FGI checks the
		// character classes; for example "abc12" fails on length alone.
		return pwd != null && pwd.length() >= 6 && pwd.length() <= 32 && FGI.INSTANCE.getIsSpecialPass(pwd);
	}

	/** 请求头 dcsn 的值：密码中的 "/" 转义 */
	public static String getCheckType(String pwd) {
		return FGI.INSTANCE.getCheckType(pwd);
	}

	/** 地址中的用户名：转义 URL 特殊字符 */
	public static String getCheckTypeUserName(String userName) {
		// A null name becomes the empty string before escaping.
		return FGI.INSTANCE.setHttpUrlValue(userName == null ? "" : userName);
	}

	/** 服务器状态码对应的提示文字 */
	public static String getFailType(String status) {
		// A null status is looked up as the empty string. ToastUtil maps the status to a string
		// resource id, which is then resolved through the application.
		return MainApplication.mApp.getString(ToastUtil.INSTANCE.getFailType(status == null ? "" : status));
	}

	/** 比较版本号（以 "." 分段的数字）：cur 较旧返回 -1，相同 0，较新 1 */
	public static int compareVersion(String cur, String other) {
		// Segments are compared as numbers, not text, and a missing segment counts as 0. "1.10"
		// against "1.9" compares 10 with 9 and returns 1, while "2.0" against "2" returns 0.
		// Neither argument may be null, since trim is called on both.
		String[] a = cur.trim().split("\\.");
		String[] b = other.trim().split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? parseVersionPart(a[i]) : 0;
			int y = i < b.length ? parseVersionPart(b[i]) : 0;
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}

	private static int parseVersionPart(String part) {
		// Non-digits are dropped within a segment, so "3b" counts as 3 and "rc" as 0. A segment
		// with more digits than an int holds makes parseInt throw NumberFormatException.
		String digits = part.replaceAll("[^0-9]", "");
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}

	public static void limitEditTextSize(EditText editText) {
		FGI.INSTANCE.limitEditTextSize(editText);
	}

	/** 报警类型 0x22、0x40、0x41 为报警，其余为普通事件 */
	public static boolean isAlarm(String alarmType) {
		// Null, empty and non-numeric types count as ordinary events, so parseInt below only sees
		// what isNumeric accepted.
		if (alarmType == null || alarmType.isEmpty() || !isNumeric(alarmType)) {
			return false;
		}
		int type = Integer.parseInt(alarmType);
		return type == K1RecordsInfo.RECD_DEV_DELAY_ALARM || type == K1RecordsInfo.RECD_DEV_ALARM || type == K1RecordsInfo.RECD_HOST_ALARM;
	}

	/** 事件码对应的文字，itemName 在前（如 "Back window event 1"） */
	public static String getAlarmTypeString(Context ctx, int itemEvent, String itemName) {
		String[] events = ctx.getResources().getStringArray(com.module.base.R.array.itemevent_list);
		String text = "";
		// A code inside the array's range indexes the base module's itemevent_list directly. Only
		// codes at or past its length are matched against the three fixed codes. Any other code
		// leaves the text empty, which gives "" without a name or the name followed by a space.
		if (itemEvent >= 0 && itemEvent < events.length) {
			text = events[itemEvent];
		} else if (itemEvent == 0x33) {
			text = ctx.getString(com.module.base.R.string.itemevent_fail);
		} else if (itemEvent == 0x34) {
			text = ctx.getString(com.module.base.R.string.itemevent_user_add);
		} else if (itemEvent == 0x35) {
			text = ctx.getString(com.module.base.R.string.itemevent_inter_sig_dete);
		}
		return itemName == null || itemName.isEmpty() ? text : itemName + " " + text;
	}

	/** SSL 工厂：套接字取自系统默认工厂，证书按系统信任库校验，主机名按默认方式校验 */
	public static MySSLSocketFactory getMySSLSocketFactory() {
		try {
			// Creates an empty key store of the platform's default type. load(null, null)
			// initialises it without a file, as KeyStore requires before use.
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			trustStore.load(null, null);
			final javax.net.ssl.SSLSocketFactory system = (javax.net.ssl.SSLSocketFactory) javax.net.ssl.SSLSocketFactory.getDefault();
			return new MySSLSocketFactory(trustStore) {
				@Override
				public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
					return system.createSocket(socket, host, port, autoClose);
				}

				@Override
				public Socket createSocket() throws IOException {
					return system.createSocket();
				}
			};
		} catch (Exception e) {
			// Any key store failure surfaces as an unchecked exception, so callers such as
			// client() need no try block.
			throw new IllegalStateException(e);
		}
	}

	/** 删除文件或整个目录 */
	public static boolean deleteFile(File file) {
		// Children are deleted first because File.delete fails on a non-empty directory. The
		// return value reports only whether file itself was deleted; for example it is false when
		// a child could not be removed and the directory stayed non-empty.
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			// listFiles returns null when the directory cannot be read, and that case is skipped.
			if (children != null) {
				for (File child : children) {
					deleteFile(child);
				}
			}
		}
		return file.delete();
	}

	// ---- 文件路径 ----

	public static String getExternalStoragePath() {
		return FGI.INSTANCE.getExternalStoragePath();
	}

	private static String userFolder(String kind, String id) {
		// Falls back to the fixed /mnt/sdcard root when storage is not mounted. The tree is
		// root/secureOne/user/kind/id, so kind "Record" and id "G1" end in
		// /secureOne/<user>/Record/G1.
		String saveDir = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
				? SD_SAVE_PIC_PATH : "/mnt/sdcard";
		return saveDir + "/secureOne/" + MainApplication.mApp.getCache().getUsername() + "/" + kind + "/" + id;
	}

	public static String getSnapshotPath(String id) {
		return userFolder("Snapshot", id);
	}

	public static String getSnapshotPath(String id, String name) {
		return getSnapshotPath(id) + "/" + name;
	}

	public static String getRecordPath(String id) {
		return userFolder("Record", id);
	}

	public static String getRecordPath(String id, String name) {
		return getRecordPath(id) + "/" + name;
	}

	/**
	 * The DB20 kinds get their own folders, DB20Snapshot and DB20Record, beside Snapshot and
	 * Record.
	 */
	public static String getDB20HSnapshotPath(String id) {
		return userFolder("DB20Snapshot", id);
	}

	public static String getDB20SnapshotPath(String id, String name) {
		return getDB20HSnapshotPath(id) + "/" + name;
	}

	public static String getDB20HRecordPath(String id) {
		return userFolder("DB20Record", id);
	}

	public static String getDB20RecordPath(String id, String name) {
		return getDB20HRecordPath(id) + "/" + name;
	}

	// ---- 登录令牌与服务器地址 ----

	/** 手动登录前：有令牌可直接登录；没有时先向 uib 注册取令牌，取到后再登录 */
	public static boolean checkLoginToke() {
		APIURL.INSTANCE.checkMuacIP_AMToKen();
		if (CGI.INSTANCE.getUAC_IP() != null && CGI.INSTANCE.getLOGIN_TOKEN() != null) {
			return true;
		}
		// Without both values the registration runs with relogin true, so the login follows
		// through LoginUserEvent once it succeeds. Returning false tells the caller not to log in
		// now.
		doDownloadUacToken(MainApplication.mApp, true);
		return false;
	}

	/**
	 * 向 uib 注册，更新 uac/psb 地址与登录令牌（CGI.initAmData）并缓存；relogin 为 true 时随后重新登录
	 * （LoginUserEvent）。
	 */
	public static void doDownloadUacToken(final Context ctx, final boolean relogin) {
		APIURL.INSTANCE.initApiAmUrl(ctx);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setSSLSocketFactory(getMySSLSocketFactory());
		// AMReachNewIP may still be null here; userReg2 then uses APIURL's registration address
		// unchanged.
		client.get(userReg2(AMReachNewIP), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				try {
					// If Gson cannot parse the body, it throws a RuntimeException. That exception
					// is logged, the earlier addresses stay, and no relogin is posted.
					UibReturn data = new Gson().fromJson(new String(body), UibReturn.class);
					CGI.INSTANCE.initAmData(data);
					AMuacIP = CGI.INSTANCE.getUAC_IP();
					AMpsbIP = CGI.INSTANCE.getPSB_IP();
					AMReachNewIP = CGI.INSTANCE.getREACH_IP();
					// Only the uac and psb addresses are cached; the reach address lives only in
					// the static field.
					MainApplication.mApp.getCache().setAMuacIP(AMuacIP);
					MainApplication.mApp.getCache().setAMpsbIP(AMpsbIP);
					if (relogin) {
						EventBusFactory.postEvent(new LoginUserEvent());
					}
				} catch (RuntimeException e) {
					LOG.e("userReg: " + e);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
				LOG.e("userReg failed: " + statusCode + " " + error);
			}
		});
	}

	// ---- 接口地址 ----

	/** uib 注册地址；reachIP 为空时用 APIURL 按缓存或默认的 reach 地址拼好的地址 */
	public static String userReg2(String reachIP) {
		String url = APIURL.INSTANCE.getAM_userReg_URL();
		// Keeps the registration path and swaps only its base. With url "A/uib/x" and reachIP "B"
		// the result is "B/uib/x", and a url that already starts with reachIP is returned as it
		// is. APIURL's address must contain "/uib/", which is where the cut is made.
		if (reachIP == null || reachIP.isEmpty() || url.startsWith(reachIP)) {
			return url;
		}
		return reachIP + url.substring(url.indexOf("/uib/"));
	}

	public static String userLogin2(String email, String pwd) {
		return APIURL.INSTANCE.AM_userLogin_URL(email);
	}

	public static String userLogin3(String email, String pwd) {
		return APIURL.INSTANCE.AM_userLogin_URL(email);
	}

	public static String userLogout2(String email, String pwd) {
		return APIURL.INSTANCE.AM_userLogOut_URL(email, pwd, MainApplication.mApp);
	}

	public static String uResendAct2(String email) {
		return APIURL.INSTANCE.AM_sendResendAct_URL(email);
	}

	public static String resetPw2(String email) {
		return APIURL.INSTANCE.AM_sendResetPw_URL(email);
	}

	public static String setPw2(String email, String pwd) {
		// Both the email and the password are percent-encoded before they go into the path.
		return APIURL.INSTANCE.AM_sendSetPassword_URL(pathValue(email), pathValue(pwd));
	}

	/** 地址中的一段：按 URL 编码（空格为 %20），用户输入的 # & ? % + / 不截断地址 */
	private static String pathValue(String value) {
		try {
			// URLEncoder turns a space into "+", which a path would read as a literal plus, hence
			// the replace. For example "a b/c" becomes "a%20b%2Fc".
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported on Java, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
	}

	public static String userStatusInfo2(String email, String pwd, String userName) {
		// Only the user name is encoded here; the email and password go to APIURL as given.
		return APIURL.INSTANCE.AM_sendUserStatusInfo_URL(email, pwd, pathValue(userName));
	}

	public static String setPrivacy(String email) {
		return APIURL.INSTANCE.AM_setPrivacy_URL(email);
	}

	public static String delAcc2(String email, String pwd) {
		return APIURL.INSTANCE.AM_deleteAccount_URL(email, pwd);
	}

	public static String getShareList2(String email) {
		return APIURL.INSTANCE.AM_Share_GetShareAlias_URL(email);
	}

	public static String setShareAlias2(String email, String gid, String alias) {
		return APIURL.INSTANCE.AM_Share_SetShareUserName_URL(email, gid, pathValue(alias));
	}

	public static String addDevice2(String email, String gid, String timeZoneId, String auth, String date,
			String time, String week) {
		return APIURL.INSTANCE.AM_addDevice_URL(email, gid, timeZoneId, auth, date, time, week);
	}

	/** 分享设备给另一账户（其中时区与 ip 不入地址） */
	public static String addDevice2(String email, String gid, String timeZoneId, String auth, String date,
			String time, String week, String ip) {
		return APIURL.INSTANCE.AM_Share_SetShareAddDevice_URL(email, gid, auth, date, time, week);
	}

	public static String delteDevice2(String email, String gid) {
		return APIURL.INSTANCE.AM_delDevice(email, gid);
	}

	public static String getPsbInfo2(String email, String pwd, String gid) {
		return APIURL.INSTANCE.AM_sendPsbInfo_URL(email, gid);
	}

	/**
	 * sendGetPsbInfo passes an empty ids here.
	 */
	public static String getPsbInfo2(String email, String ids) {
		return APIURL.INSTANCE.AM_sendPsbInfo_URL(email, ids);
	}

	public static String SetPsbInfo2() {
		return APIURL.INSTANCE.AM_SetPsbInfo();
	}

	public static String SetEmailSelect() {
		return APIURL.INSTANCE.AM_SetEmailSelect();
	}

	public static String pushEmailDel(String userEmail, String pushEmail, String deviceId) {
		return APIURL.INSTANCE.AM_delPushEmail(userEmail, deviceId, pushEmail);
	}

	public static String sendEmailCode(String userEmail, String pushEmail, String deviceId) {
		return APIURL.INSTANCE.AM_SendPushEmailCode(userEmail, pushEmail, deviceId);
	}

	public static String sendAddPushEmail(String userEmail, String pushEmail, String deviceId, String code) {
		return APIURL.INSTANCE.AM_SendAddPushEmail(userEmail, pushEmail, deviceId, code);
	}

	public static String getEmailVerifyCode(String deviceId, String pushEmail) {
		// Uses the cached user name as the account e-mail.
		return sendEmailCode(MainApplication.mApp.getCache().getUsername(), pushEmail, deviceId);
	}

	public static String addPushEmail(String deviceId, String pushEmail, String code) {
		return sendAddPushEmail(MainApplication.mApp.getCache().getUsername(), pushEmail, deviceId, code);
	}

	public static String getNewfwInfo(String gid, String version) {
		return APIURL.INSTANCE.AM_getNewfwInfo(gid, version);
	}

	public static String getfwInfo(String deviceId, String version) {
		return getNewfwInfo(deviceId, version);
	}

	/** 时区文件地址：设备按此地址下载时区规则 */
	public static String getTimeZoneUrl(String timeZone) {
		APIURL.INSTANCE.checkMuacIP_AMToKen();
		// The zone name follows /zoneinfo/ directly, so "Europe/Paris" ends the path in
		// /zoneinfo/Europe/Paris.
		return CGI.INSTANCE.getUAC_IP() + "/zoneinfo/" + timeZone;
	}

	/** 按设备 UID 添加设备（POST JSON：deviceID、userEmail、token） */
	public static String UIDaddDevice() {
		APIURL.INSTANCE.checkMuacIP_AMToKen();
		return CGI.INSTANCE.getUAC_IP() + "/uac/uidAddDevice/";
	}

	/** 手机丢失页面 */
	public static String getWebUrl() {
		return CGI.INSTANCE.getLOST_URL();
	}

	public static String getSelnevikCloudLoginURL() {
		return APIURL.INSTANCE.getCloud_login_URL();
	}

	public static String getSelnevikCloudEventListURL() {
		return APIURL.INSTANCE.getCloud_alermEventList_URL();
	}

	/** 云端告警事件标为已读 */
	public static String getSelnevikCloudEventReadURL() {
		return APIURL.INSTANCE.getCloud_alermSetInfo_URL();
	}

	public static String delSelnevikCloudAlarmListURL() {
		return APIURL.INSTANCE.getCloud_alermDel_URL();
	}

	public static String getCloudSetAlarmInfoUrl() {
		return APIURL.INSTANCE.getCloud_alermSetInfo_URL();
	}

	public static String getHistroySetAlarmInfoUrl() {
		// This one is built from CLOUD_IP here rather than taken from APIURL.
		return CGI.INSTANCE.getCLOUD_IP() + "/alerm/history/set";
	}

	// ---- 自带请求的操作 ----

	private static AsyncHttpClient client() {
		AsyncHttpClient client = new AsyncHttpClient() {
			@Override
			protected URI getURI(String url) {
				// The path as built: normalize() would drop the empty segment of ".../<email>//<name>/...".
				return URI.create(url);
			}
		};
		// Each call builds a new client, so a header added for one request, such as dcsn, does not
		// carry over to another.
		client.setSSLSocketFactory(getMySSLSocketFactory());
		return client;
	}

	private static void postJson(String url, JSONObject body, AsyncHttpResponseHandler handler) {
		// The body is sent as UTF-8 bytes with an explicit JSON content type, so non-ASCII aliases
		// are encoded the same way on every device.
		ByteArrayEntity entity = new ByteArrayEntity(body.toString().getBytes(StandardCharsets.UTF_8));
		entity.setContentType(new BasicHeader("Content-Type", "application/json"));
		client().post(MainApplication.mApp, url, entity, "application/json", handler);
	}

	/**
	 * Shared by the requests whose reply the app does not use: success is dropped and only
	 * failures are logged.
	 */
	private static final AsyncHttpResponseHandler IGNORED = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] body) {
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
			LOG.e("request failed: " + statusCode + " " + error);
		}
	};

	/** 下载用户头像，存为本地文件并通知头像刷新 */
	public static void sendGetUserPhoto(String email) {
		PubReq.INSTANCE.sendGetUserPhoto(email);
	}

	/** 取当前用户信息，昵称存入缓存并通知界面刷新 */
	public static void sendGetUserInfo() {
		client().get(APIURL.INSTANCE.AM_getUserInfo_URL(MainApplication.mApp.getCache().getUsername()),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] body) {
						// Posts the refresh only when the reply names a user alias. A missing user
						// or alias leaves the cached nickname as it was.
						UserInfoResp resp = new Gson().fromJson(new String(body), UserInfoResp.class);
						if (resp != null && resp.getUser() != null && resp.getUser().getUserAlias() != null) {
							MainApplication.mApp.getCache().setUserNickname(resp.getUser().getUserAlias());
							EventBusFactory.postEvent(new ViewUpdateHeadIconEvent());
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
					}
				});
	}

	/** 取用户所有设备（设备 id 留空）的推送设置，按设备缓存推送开关与铃声 */
	public static void sendGetPsbInfo(String email) {
		client().get(getPsbInfo2(email, ""), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				try {
					// A reply without a data array, or a device without deviceID, throws
					// JSONException. Devices handled before it stay cached and the rest are
					// skipped.
					JSONArray data = new JSONObject(new String(body)).getJSONArray("data");
					for (int i = 0; i < data.length(); i++) {
						JSONObject device = data.getJSONObject(i);
						String gid = device.getString("deviceID");
						// A device without notifyEn is cached as enabled ("1").
						MainApplication.mApp.getCache().setDeviceNotifyEn(gid, device.optString("notifyEn", "1"));
						// A missing tone defaults to "1". A tone that is neither an index nor a
						// known name leaves the cached ringtone unchanged.
						String tone = toneIndex(device.optString("tone", "1"));
						if (tone != null) {
							MainApplication.mApp.getCache().setPusMsgRingtone(gid, tone);
						}
					}
				} catch (JSONException e) {
					LOG.e("psb info: " + e);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
			}
		});
	}

	/** 铃声序号 0-5（推送页读取的形式）：序号照留，名称按推送页的铃声名匹配；都不是则 null */
	private static String toneIndex(String tone) {
		int[] names = { R.string.aw1_set_Default, R.string.aw1_set_classic, R.string.aw1_set_bleep,
				R.string.aw1_set_flow, R.string.aw1_set_warning, R.string.aw1_set_woof };
		String given = tone.trim();
		for (int i = 0; i < names.length; i++) {
			// Accepts either form: " 2 " trims to "2" and stays "2", and the text of aw1_set_bleep
			// in the app's language also gives "2". "7" matches nothing and yields null.
			if (given.equals(String.valueOf(i)) || given.equals(MainApplication.mApp.getString(names[i]))) {
				return String.valueOf(i);
			}
		}
		return null;
	}

	/**
	 * 向推送服务登记本机与设备（FCM token）；列表为空时登记空设备表，即退订（退出登录）。accounts 为 Account 列表或空列表。
	 */
	public static void psbUserListSub(List<?> accounts, Context ctx) throws JSONException {
		JSONObject body = new JSONObject();
		body.put("userEmail", MainApplication.mApp.getCache().getUsername());
		body.put("udid", FGI.INSTANCE.getMyUUID(ctx));
		// A missing FCM token is sent as an empty string, because JSONObject.put with null would
		// drop the key.
		String token = MainApplication.mApp.getCache().getFCMToken();
		body.put("token", token == null ? "" : token);
		body.put("os", "android");
		body.put("lang", CGI.INSTANCE.getLanguage());
		body.put("appID", CGI.INSTANCE.getAPP_PACKAGE_NAME());
		body.put("appVer", FGI.INSTANCE.getAppVersion(ctx));
		body.put("timeZone", TimeZone.getDefault().getID());
		JSONArray devices = new JSONArray();
		// Items that are not Account are skipped. Each device is sent with a fixed push interval
		// of "30" and type "suapp".
		for (Object item : accounts) {
			if (item instanceof Account) {
				Account account = (Account) item;
				devices.put(new JSONObject().put("deviceID", account.getGid()).put("deviceAlias", account.getNickName())
						.put("pushInterval", "30").put("type", "suapp"));
			}
		}
		body.put("devices", devices);
		APIURL.INSTANCE.checkMuacIP_AMToKen();
		postJson(APIURL.INSTANCE.PSB_setDcInfo_URL(), body, IGNORED);
	}

	/** 设备删除后退订其推送 */
	public static void sendPsbUserRemoveSub(String gid) {
		client().get(APIURL.INSTANCE.AM_psbRemoveSub(gid), IGNORED);
	}

	public static void delPushEmail(String gid, String pushEmail) {
		client().get(pushEmailDel(MainApplication.mApp.getCache().getUsername(), pushEmail, gid), IGNORED);
	}

	/** 修改设备别名（POST JSON：userEmail、devices[{deviceID, deviceAlias}]） */
	public static void deviceNikeName(String name, String gid) throws JSONException {
		postJson(APIURL.INSTANCE.AM_SetDevInfo(), devInfo(name, gid), IGNORED);
	}

	/**
	 * The reply is reported to listener, which is called without a null check, so it must be
	 * given.
	 */
	public static void deviceNikeName(String name, String gid, final OnCallbackListener listener) throws JSONException {
		postJson(APIURL.INSTANCE.AM_SetDevInfo(), devInfo(name, gid), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				listener.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response) {
				listener.onFail(statusCode, headers, error, response);
			}
		});
	}

	private static JSONObject devInfo(String name, String gid) throws JSONException {
		JSONArray devices = new JSONArray().put(new JSONObject().put("deviceID", gid).put("deviceAlias", name));
		return new JSONObject().put("userEmail", MainApplication.mApp.getCache().getUsername()).put("devices", devices);
	}

	/** 上传缓存中的昵称（同注册时填写昵称：请求头 dcsn 为密码） */
	public static void setUserAlias() {
		String email = MainApplication.mApp.getCache().getUsername();
		String pwd = MainApplication.mApp.getCache().getPassword();
		String nickname = MainApplication.mApp.getCache().getUserNickname();
		AsyncHttpClient client = client();
		client.setURLEncodingEnabled(false); // userStatusInfo2 has encoded the nickname
		client.addHeader("dcsn", getCheckType(pwd));
		client.get(userStatusInfo2(email, pwd, nickname), IGNORED);
	}

	/** 上传头像（JPEG，Base64） */
	public static void setHeadIcon(Uri uri) throws FileNotFoundException, IOException {
		Bitmap bitmap = MediaStore.Images.Media.getBitmap(MainApplication.mApp.getContentResolver(), uri);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// JPEG quality 20 of 100 keeps the Base64 body small. Base64.DEFAULT inserts line breaks,
		// which JSONObject escapes as \n in the body.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 20, stream);
		JSONObject body = new JSONObject();
		try {
			body.put("userPhoto", Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		String email = MainApplication.mApp.getCache().getUsername();
		// Here the password is encoded with URLEncoder rather than getCheckType, and the same
		// value goes both into the dcsn header and into the address.
		String dcsn = URLEncoder.encode(MainApplication.mApp.getCache().getPassword(), "UTF-8");
		AsyncHttpClient client = client();
		client.addHeader("dcsn", dcsn);
		ByteArrayEntity entity = new ByteArrayEntity(body.toString().getBytes(StandardCharsets.UTF_8));
		client.post(MainApplication.mApp, APIURL.INSTANCE.AM_setUserPhoto_URL(email, dcsn,
				getCheckTypeUserName(MainApplication.mApp.getCache().getUserNickname())), entity, "application/json", IGNORED);
	}

	/** 设置推送邮箱的开关（POST JSON：userEmail、deviceID、amToken、appID、emails[{email, enable}]） */
	public static void setPushSelect(List<PushBean.PushEmail> emails, String gid, PushMessCallback callback) {
		try {
			JSONArray list = new JSONArray();
			for (PushBean.PushEmail email : emails) {
				// An email without an enable flag is sent as enabled ("1").
				list.put(new JSONObject().put("email", email.getEmail())
						.put("enable", email.getEnable() == null ? "1" : email.getEnable()));
			}
			JSONObject body = new JSONObject().put("userEmail", MainApplication.mApp.getCache().getUsername())
					.put("deviceID", gid).put("amToken", CGI.INSTANCE.getUAC_TOKEN())
					.put("appID", CGI.INSTANCE.getAM_PACKAGE_NAME()).put("emails", list);
			// This is the p70 callback form: pushHandler gets callback and no db20 callback.
			postJson(SetEmailSelect(), body, pushHandler(callback, null));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 设置设备的推送铃声与邮件推送开关 */
	public static void psbListSort(String tone, String gid, String emailEn, PushMessCallback callback) {
		setPsbInfo(gid, tone, emailEn, null, pushHandler(callback, null));
	}

	/** 同上，另设推送开关 notifyEn */
	public static void psbListSort2(String tone, String gid, String emailEn, String notifyEn, PushMessCallback callback) {
		setPsbInfo(gid, tone, emailEn, notifyEn, pushHandler(callback, null));
	}

	/** 只设推送开关 notifyEn */
	public static void psbnotifyEn(String gid, String notifyEn, com.selnevik.db20.inter.PushMessCallback callback) {
		setPsbInfo(gid, null, null, notifyEn, pushHandler(null, callback));
	}

	/** POST JSON：userEmail、amToken、appID、devices[{deviceID, tone, emailEn, notifyEn}]，未给的项不发 */
	private static void setPsbInfo(String gid, String tone, String emailEn, String notifyEn, AsyncHttpResponseHandler handler) {
		try {
			// putOpt skips null values. That is how psbListSort leaves notifyEn out and
			// psbnotifyEn sends only notifyEn.
			JSONObject device = new JSONObject().put("deviceID", gid).putOpt("tone", tone).putOpt("emailEn", emailEn)
					.putOpt("notifyEn", notifyEn);
			JSONObject body = new JSONObject().put("userEmail", MainApplication.mApp.getCache().getUsername())
					.put("amToken", CGI.INSTANCE.getUAC_TOKEN()).put("appID", CGI.INSTANCE.getAM_PACKAGE_NAME())
					.put("devices", new JSONArray().put(device));
			postJson(SetPsbInfo2(), body, handler);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JsonHttpResponseHandler pushHandler(final PushMessCallback p70,
			final com.selnevik.db20.inter.PushMessCallback db20) {
		return new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// The p70 callback is used when given, otherwise the db20 one, so one of the two
				// must be non-null.
				if (p70 != null) {
					p70.pushMessSuccess(statusCode, headers, response);
				} else {
					db20.pushMessSuccess(statusCode, headers, response);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response) {
				if (p70 != null) {
					p70.pushMessFail(statusCode, headers, error, response);
				} else {
					db20.pushMessFail(statusCode, headers, error, response);
				}
			}
		};
	}
}
