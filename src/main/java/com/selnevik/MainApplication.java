/*
 * Sets up process-wide state when the app starts and then holds it for every screen: a static
 * self-reference, lazily built caches, device and share maps, the current account, and flags that
 * other classes read. onCreate registers a connectivity receiver and then initialises Firebase,
 * crash reporting to a local log file, the image loader and the native layer. It then copies the
 * server addresses and token kept in Cache into SystemUtility's static fields. A lifecycle
 * callback counts started activities. Going from zero to one restarts the push service, MQTT and
 * the per-account logins, and re-checks the stored credentials over HTTPS; dropping back to zero
 * stops MQTT and the push service unless the language is "cn". The remaining members are getters,
 * setters and a small in-memory key/value map.
 */
package com.selnevik;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.multidex.MultiDexApplication;

import com.base.data.APIURL;
import com.base.data.CM;
import com.base.data.Cache;
import com.base.database.AMShareDevice;
import com.base.database.Account;
import com.base.database.AccountManager;
import com.base.database.DeviceInfo;
import com.base.database.PushBean;
import com.base.database.SelnevikManager;
import com.base.event.GetDeviceList;
import com.base.jninative.MemoryCache;
import com.base.jninative.NativeAgent;
import com.base.mqttServer.PushMsgService;
import com.base.mqttServer.StartLogin;
import com.base.task.StartModuleActivity;
import com.base.utils.EventBusFactory;
import com.base.utils.FGI;
import com.google.firebase.FirebaseApp;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.MySSLSocketFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.selnevik.utils.BroadcastMonitor;
import com.selnevik.utils.Log;
import com.selnevik.w120plus.R;
import com.selnevik.w600.bean.HueBean;
import com.selnevik.w600.bean.HueLightBean;
import com.selnevik.w600.bean.HueModeSettingBean;
import com.selnevik.w600.bean.HueSceneBean;
import com.selnevik.w600.bean.HueWhereBean;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ACRA puts only the listed fields into each crash report and tells the user with a toast; where
 * the report is written is decided by the sender installed in onCreate.
 */
@ReportsCrashes(
        customReportContent = {ReportField.APP_VERSION_CODE, ReportField.APP_VERSION_NAME, ReportField.ANDROID_VERSION,
                ReportField.PHONE_MODEL, ReportField.CUSTOM_DATA, ReportField.STACK_TRACE, ReportField.LOGCAT},
        mode = ReportingInteractionMode.TOAST,
        resToastText = R.string.crash_toast_text,
        mailTo="report@crash.example",
        formKey = "")
public class MainApplication extends MultiDexApplication {
	// Assigned in onCreate, so static callers that run before the Application is created read
	// null.
	public static MainApplication mApp;
	private static final Log LOG = Log.getLog();
	// Pattern for crash log file names: year-month-day-hour-minute-second joined by hyphens, so
	// names sort in time order.
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
	// Created on the first getCache() call and set back to null in onTerminate.
	private Cache mCache;
	private MemoryCache mMemoryCache;
	// Returned directly by getMemoryDevice, so every caller reads and changes this same map.
	private HashMap<String, DeviceInfo> MemoryDevice = new HashMap<String, DeviceInfo>();
	// Backing store for putCache and getCache(String); values are stored as Object and cast back
	// to Serializable when read.
	private Map<String, Object> cache = new HashMap<String, Object>();
	private boolean mqttStart = Boolean.FALSE;
	private int mstatus = 0;
	public boolean LANmode = false;
	public ArrayList<Account> LANAccountList = new ArrayList<Account>();
	public ArrayList<Account> LANAccountList_Current = new ArrayList<Account>();
	private String addDevice;
	private String addDeviceModel;
	private Account mAccount;
	// Filled in onCreate from SelnevikManager and null before that. The field has the same name as
	// its type, so AccountManager.x calls in this class go to this instance.
	public static AccountManager AccountManager;
	public static List<String> mAuthDeviceUpdateList = new ArrayList<>();
	public static String SHARE_USER = "";// 是否分享用户
	public static String SHARE_GID = "";//分享UGDI
	public static boolean isSetWifiFromSetting = false;
	public static HashMap<String, GLSurfaceView> mGLSurfaceView = new HashMap<>();
	public static PushBean pBean = new PushBean();
	private Map<String, List<AMShareDevice>> myShareList = new HashMap<>();
	private List<AMShareDevice> myForShareList = new ArrayList<>();
	private List<String> mGroupIndex = new ArrayList<>();
	public String isSendGCMNotifiaction = null;
	public String GROUP_INDEX = "";
	public boolean is_from_Ap_set = false;//从ap 连接到路由器
	public HueBean K1HueBean = new HueBean();
	public HueModeSettingBean k1HueSettingBean = null;
	public Map<String,HueWhereBean> k1HueWhereMap = new HashMap<>();
	public Map<String,HueLightBean> k1HueLightMap = new HashMap<>();
	public List<HueSceneBean> k1HueSceneList = new ArrayList<>();
	public boolean isAppP2Pstop = false;
	// Activities started minus activities stopped, counted only while FGI's server flag is false;
	// it reads 1 right after an increment when the app comes to the foreground and 0 right after a
	// decrement when it leaves.
	private int mFinalCount = 0;
	public static boolean isAW1Auth;

	@Override
	public void onCreate() {
		super.onCreate();
		// Registered on the application itself, so the receiver gets connectivity-change
		// broadcasts for as long as the process lives.
		BroadcastMonitor monotor = new BroadcastMonitor();
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		this.registerReceiver(monotor, intentfilter);
		FirebaseApp.initializeApp(this);
		StartModuleActivity.INSTANCE.init();

		// Assigned before the initialisers below run, so any of them that reach the app through
		// mApp or getInstance get this instance.
		mApp = this;

		APIURL.INSTANCE.initApiAmUrl(this);

		CM.Companion.initCacheManager(this);

		// Each crash report is written as text to IPCamLogInfo under
		// SystemUtility.SD_SAVE_PIC_PATH, in a file named IPCamCrashInfo-<formatted time>-<epoch
		// millis>.log; the millisecond suffix keeps two crashes in the same second in separate
		// files. If external storage is not mounted, the report is dropped, and write errors are
		// only printed.
		ReportSender customSender = new ReportSender() {

			@Override
			public void send(CrashReportData report) throws ReportSenderException {

				long currentTime = System.currentTimeMillis();
				String crashLogText = "IPCamCrashInfo-" + format.format(new Date()) + "-" + currentTime + ".log";
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					try {
						File dir = new File(SystemUtility.SD_SAVE_PIC_PATH + File.separator + "IPCamLogInfo");
						// mkdirs also creates missing parent folders. Its result is not checked,
						// so if it fails the error shows up as the FileNotFoundException below.
						if (!dir.exists()) {
							dir.mkdirs();
						}
						File mFile = new File(dir, crashLogText);
						FileOutputStream fos = new FileOutputStream(mFile);
						String reportStr = report.toString();
						fos.write(reportStr.getBytes());
						fos.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		};
		// ACRA has to be initialised before its error reporter exists to receive the custom
		// sender.
		ACRA.init(this);
		ACRA.getErrorReporter().setReportSender(customSender);

		// Empty URIs and failed loads show the same placeholder, and loaded images are cached both
		// in memory and on disc.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(com.module.cloud.R.drawable.empty_photo)
				.showImageOnFail(com.module.cloud.R.drawable.empty_photo).cacheInMemory(true)
				.cacheOnDisc(true).build();
		// The disc cache is capped at 50 * 1024 * 1024 = 52,428,800 bytes and at 50 files.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.defaultDisplayImageOptions(defaultOptions).discCacheSize(50 * 1024 * 1024).discCacheFileCount(50)
				.writeDebugLogs().build();
		ImageLoader.getInstance().init(config);

		// The native layer is loaded, initialised and given its callback here, once per process,
		// before the lifecycle callbacks that call NativeAgent.destroyAllMqtt are registered.
		NativeAgent.LoadLibraries();
		NativeAgent.initNative();
		NativeAgent.getInstance().NativeSetCallBack();
		// Server addresses and the token saved in Cache are copied into SystemUtility's static
		// fields before doDownloadUacToken runs.
		SystemUtility.AMuacIP = getCache().getAMuacIP();
		SystemUtility.AMToken = getCache().getAMToken();
		SystemUtility.AMpsbIP = getCache().getAMpsbIP();
		//更新 下载地址
		SystemUtility.doDownloadUacToken(this,false);
		// Has to be set before the lifecycle callbacks are registered, because the first
		// foreground transition reads it.
		AccountManager = SelnevikManager.getAccountManager();
		this.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}
			@Override
			public void onActivityStarted(Activity activity) {
				// While FGI's server flag is true, starts are not counted, so none of the
				// foreground work below runs.
				if(!FGI.INSTANCE.getServerFlag()){
					mFinalCount++;
					Log.e("onActivityStarted ", mFinalCount + " " +activity.getLocalClassName());
					// Example: the first activity starts and the count goes 0→1, so this block
					// runs; a second activity starting while the first is still started takes the
					// count to 2 and skips it.
					if (mFinalCount == 1) {
						//如果mFinalCount ==1，说明是从后台到前台
						mApp.isSendGCMNotifiaction = "1";
						Intent pushintent = new Intent(mApp, PushMsgService.class);
						// From Android O (API 26) a service started while the app may be in the
						// background has to be started with startForegroundService.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							startForegroundService(pushintent);
						} else {
							startService(pushintent);
						}
						PushMsgService.onConnectUserMqtt();
						// Each saved account is logged in again through StartLogin.
						ArrayList<Account> list = AccountManager.getAccountList();
						for (int i = 0; i < list.size(); i++) {
							Account account = list.get(i);
							StartLogin.getInstance().onStartLogin(account);
						}
						final String mEmail = mApp.getCache().getUsername();
						final String password = mApp.getCache().getPassword();
						// The HTTP re-check happens only when both the stored username and the
						// stored password are non-empty.
						if (mEmail != null && mEmail.length() != 0 && password != null && password.length() != 0) {
							final String url = SystemUtility.userLogin2(mEmail, password);
							AsyncHttpClient client = new AsyncHttpClient();
							MySSLSocketFactory sslsf = SystemUtility.getMySSLSocketFactory();
							// The password is URL-encoded as UTF-8 before it goes into the dcsn
							// header. UTF-8 is always supported in Java, so the catch does not run
							// in practice.
							String mPassword = password;

							try {
								mPassword = URLEncoder.encode(mPassword, "UTF-8");
							} catch (UnsupportedEncodingException e1) {

								e1.printStackTrace();
							}
							client.addHeader("dcsn", mPassword);
							client.setURLEncodingEnabled(true);
							client.setSSLSocketFactory(sslsf);
							final String finalMPassword = mPassword;
							// The handler runs asynchronously after the request completes, so this
							// callback returns before the login result is known.
							client.get(url, new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode, Header[] headers, byte[] body) {
									String s = new String(body);
									LOG.e("-----------" + s);

									try {
										// A body that is not valid JSON, or has no status key,
										// throws JSONException, which is ignored, and nothing
										// happens.
										String status = new JSONObject(s).getString("status");
										boolean bool = mApp.getCache().isRemember();
										// A GetDeviceList event is posted 1000 ms later only when
										// status is "200" and the remember flag is set; it carries
										// the encoded password.
										if (status != null && status.equals("200") && bool) {
											EventBusFactory.getInstance().postDelayed(new GetDeviceList(mApp, mEmail, finalMPassword), 1000);
										}
									} catch (JSONException e) {
									}
								}

								@Override
								public void onFailure(int statusCode, Header[] headers, byte[] body,
													  Throwable arg3) {

									// A failure with no body has nothing to parse, so nothing
									// changes.
									if (body == null) return;
									String s = new String(body);
									LOG.e("-----------" + s);
									String status = null;
									try {
										status = new JSONObject(s).getString("status");
											if (status == null) {
												status = new JSONObject(s).getString("status");
											}
											// Only these three status codes wipe the session: the
											// remember flag is turned off, all MQTT is destroyed,
											// accounts are cleared, the stored username, password,
											// gid and device id are emptied, and
											// AppManager.finishLoginAllActivity is called. Any
											// other code leaves the state as it was.
											if ("462".equals(status) || "466".equals(status) || "404".equals(status)) {
												mApp.getCache().setRemember(false);
												NativeAgent.destroyAllMqtt();
												AccountManager.clear();
												AccountManager.clear();
												mApp.getCache().setUsername("");
												mApp.getCache().setPassword("");
												mApp.getCache().setGid("");
												mApp.getCache().setIP116DeviceId("");
												mApp.isSendGCMNotifiaction = null;
												AppManager.getAppManager().finishLoginAllActivity();
											}
									} catch (JSONException e) {
									}
								}
							});
						}
					}
				}
			}
			@Override
			public void onActivityResumed(Activity activity) { }
			@Override
			public void onActivityPaused(Activity activity) { }
			@Override
			public void onActivityStopped(Activity activity) {
				if(!FGI.INSTANCE.getServerFlag()) {
					// The count is decremented before the early return below, so it stays balanced
					// even when one of the listed activities stops.
					mFinalCount--;
					Log.e("onActivityStopped", mFinalCount + " " + activity.getLocalClassName());
					String callActivityName = activity.getLocalClassName();
					// When one of these three activities is the one stopping, the background
					// branch is skipped even if the count reaches 0, so MQTT and the push service
					// keep running.
					if (callActivityName.equals("com.belrazo.activity.CallActivity") || callActivityName.equals("com.selnevik.activity.DB20MainActivity")||callActivityName.equals("com.selnevik.p70.IP116sNetConfActivity")) {
						Log.e("callActivityName", callActivityName);
						return;
					}
					if (mFinalCount == 0) {
						//如果mFinalCount ==0，说明是前台到后台
						Boolean isfirstRun = true;
						// With language "cn" nothing is stopped. Otherwise all MQTT is destroyed,
						// PushMsgService is stopped and isAppP2Pstop is set to true.
						boolean chinaSupport = SystemUtility.getLanguage().equals("cn");
						if (chinaSupport) { //为国内服务器
							isfirstRun = true;
						} else {
							isfirstRun = Boolean.valueOf(true);
							//停止MQTT
							if (isfirstRun) {
								NativeAgent.destroyAllMqtt();
								Intent pushintent = new Intent(mApp, PushMsgService.class);
								stopService(pushintent);
								isAppP2Pstop = true;
							}
						}
						// Cleared on every background transition, so the next foreground
						// transition sets it to "1" again.
						mApp.isSendGCMNotifiaction = null;
					}
				}

			}
			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
			@Override
			public void onActivityDestroyed(Activity activity) { }
		});
	}
	// Returns null if called before onCreate has run.
	public static MainApplication getInstance() {
		return mApp;
	}

	// Synchronized so that two threads calling it at the same time for the first time end up
	// sharing one Cache.
	public final synchronized Cache getCache() {
		if (mCache == null) {
			mCache = new Cache(this);
		}
		return mCache;
	}

	public static boolean isImportance ;
	// Returns true when this package's process is found with any importance other than
	// IMPORTANCE_FOREGROUND, visible and service levels included. It returns false when the
	// process is in the foreground or is not in the list. Each call also stores the result in
	// isImportance.
	public static boolean isBackground(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = am
				.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())) {
				/*
				 * BACKGROUND=400 EMPTY=500 FOREGROUND=100 GONE=1000
				 * PERCEPTIBLE=130 SERVICE=300 VISIBLE=200
				 */
				LOG.e("此appimportace ="
						+ appProcess.importance
						+ ",context.getClass().getName()="
						+ context.getClass().getName());
				if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					LOG.e("处于后台"
							+ appProcess.processName);
					isImportance = true;
					return isImportance;
				} else {
					LOG.e("处于前台"
							+ appProcess.processName);
					isImportance = false;
					return isImportance;
				}
			}
		}
		// No process with this package name was found, so the app is reported as not in the
		// background.
		isImportance = false;
		return isImportance;
	}
	// Sends a logout request with the credentials stored in Cache. Both outcomes are ignored, and
	// no local state is cleared here.
	public void sendLogout() {
		String mUserAccount = MainApplication.mApp.getCache().getUsername();
		String mPassword = MainApplication.mApp.getCache().getPassword();
		String url = SystemUtility.userLogout2(mUserAccount, mPassword);
		AsyncHttpClient client = new AsyncHttpClient();
		MySSLSocketFactory sslsf = SystemUtility.getMySSLSocketFactory();
		client.setSSLSocketFactory(sslsf);
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable arg3) {
			}
		});
	}
	// The result of MemoryCache.getInstance() is kept on the first call and returned on every
	// later call.
	public final synchronized MemoryCache getMemoryCache() {
		if (mMemoryCache == null) {
			mMemoryCache = MemoryCache.getInstance();
		}
		return mMemoryCache;
	}
	public HashMap<String, DeviceInfo> getMemoryDevice() {
		return MemoryDevice;
	}
	// Returns the live map, not a copy, so any change a caller makes is seen everywhere in the
	// app.
	public Map<String, List<AMShareDevice>> getSareList() {
		return myShareList;
	}
	public Map<String, List<AMShareDevice>> getSareUserList() {
		return myShareList;
	}
	public List<AMShareDevice> getForSareUserList() {
		return myForShareList;
	}

	// Sets the cache to null, so a later getCache() call builds a new Cache.
	@Override
	public final void onTerminate() {
		mCache = null;
		super.onTerminate();
	}

	public final void setMqttStart(boolean start) {
		mqttStart = start;
	}

	public final boolean isMqttStart() {
		return mqttStart;
	}

	public final synchronized void setAccount(Account account) {
		mAccount = account;
	}

	public final synchronized Account getAccount() {
		return mAccount;
	}

	public final void setAddDev(final String addString) {
		addDevice = addString;
	}

	public final String getAddDev() {
		return addDevice;
	}

	public void setAddDevModel(String model) {
		addDeviceModel = model;
	}

	public final String getAddDevModel() {
		return addDeviceModel;
	}


	public List<String> getGroupList() {
		return mGroupIndex;
	}

	// Replaces the reference, so getGroupList then returns the caller's own list object.
	public void setGroupList(List<String> mGroupIndex) {
		this.mGroupIndex = mGroupIndex;
	}

	public String W600Hub_password = "1234";

	// Values are kept in memory only and are lost when the process ends; putting an existing key
	// replaces its earlier value.
	public void putCache(String key, Serializable value) {
		cache.put(key, value);
	}

	// Returns null for a key that was never put.
	public Serializable getCache(String key) {
		return (Serializable) cache.get(key);
	}

}
