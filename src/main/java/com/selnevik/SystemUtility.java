package com.selnevik;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.widget.EditText;

import com.base.data.APIURL;
import com.base.data.CGI;
import com.base.event.LoginUserEvent;
import com.base.mqttServer.SystemUy;
import com.base.mvpbase.model.UibReturn;
import com.base.utils.EventBusFactory;
import com.base.utils.FGI;
import com.base.utils.Log;
import com.base.utils.ToastUtil;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.MySSLSocketFactory;

import org.apache.http.Header;

import java.io.File;
import java.security.KeyStore;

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
	public static String AMuacIP;
	public static String AMpsbIP;
	public static String AMReachNewIP;
	public static boolean isLogout;

	public static final String AM_AUTH_ADMIN = SystemUy.AM_AUTH_ADMIN;
	public static final String AM_AUTH_ADVANCE = SystemUy.AM_AUTH_ADVANCE;

	public static final String PIC_FILE_NAME = "saved picture_";
	public static final String VIDEO_FILE_NAME = "saved video_";
	public static final String DB20_PIC_FILE_NAME = "DB20_saved picture_";
	public static final String DB20_VIDEO_FILE_NAME = "DB20_saved video_";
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

	/** 密码规则：6 到 32 位，不含特殊字符 */
	public static boolean getIsPass(String pwd) {
		return pwd != null && pwd.length() >= 6 && pwd.length() <= 32 && !FGI.INSTANCE.getIsSpecialPass(pwd);
	}

	/** 请求头 dcsn 的值：密码中的 "/" 转义 */
	public static String getCheckType(String pwd) {
		return FGI.INSTANCE.getCheckType(pwd);
	}

	/** 地址中的用户名：转义 URL 特殊字符 */
	public static String getCheckTypeUserName(String userName) {
		return FGI.INSTANCE.setHttpUrlValue(userName == null ? "" : userName);
	}

	/** 服务器状态码对应的提示文字 */
	public static String getFailType(String status) {
		return MainApplication.mApp.getString(ToastUtil.INSTANCE.getFailType(status == null ? "" : status));
	}

	/** 比较版本号（以 "." 分段的数字）：cur 较旧返回 -1，相同 0，较新 1 */
	public static int compareVersion(String cur, String other) {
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
		String digits = part.replaceAll("[^0-9]", "");
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}

	public static void limitEditTextSize(EditText editText) {
		FGI.INSTANCE.limitEditTextSize(editText);
	}

	/** 报警类型 0x22、0x40、0x41 为报警，其余为普通事件 */
	public static boolean isAlarm(String alarmType) {
		if (alarmType == null || alarmType.isEmpty() || !isNumeric(alarmType)) {
			return false;
		}
		int type = Integer.parseInt(alarmType);
		return type == 0x22 || type == 0x40 || type == 0x41;
	}

	/** 事件码对应的文字，"%@" 换成 itemName */
	public static String getAlarmTypeString(Context ctx, int itemEvent, String itemName) {
		String[] events = ctx.getResources().getStringArray(com.module.base.R.array.itemevent_list);
		String text = "";
		if (itemEvent >= 0 && itemEvent < events.length) {
			text = events[itemEvent];
		} else if (itemEvent == 0x33) {
			text = ctx.getString(com.module.base.R.string.itemevent_fail);
		} else if (itemEvent == 0x34) {
			text = ctx.getString(com.module.base.R.string.itemevent_user_add);
		} else if (itemEvent == 0x35) {
			text = ctx.getString(com.module.base.R.string.itemevent_inter_sig_dete);
		}
		return text.replace("%@", itemName == null ? "" : itemName);
	}

	/** 信任所有证书的 SSL 工厂（设备与服务器多为自签证书） */
	public static MySSLSocketFactory getMySSLSocketFactory() {
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			trustStore.load(null, null);
			MySSLSocketFactory factory = new MySSLSocketFactory(trustStore);
			factory.setHostnameVerifier(MySSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
			return factory;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** 删除文件或整个目录 */
	public static boolean deleteFile(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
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
		client.get(userReg2(AMReachNewIP), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				try {
					UibReturn data = new Gson().fromJson(new String(body), UibReturn.class);
					CGI.INSTANCE.initAmData(data);
					AMuacIP = CGI.INSTANCE.getUAC_IP();
					AMpsbIP = CGI.INSTANCE.getPSB_IP();
					AMReachNewIP = CGI.INSTANCE.getREACH_IP();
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
}
