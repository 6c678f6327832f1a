/*
 * Drives the main screen for a W120 device. It shows the device's current mode in a centre panel,
 * offers four mode buttons (sos, disarm, home, arm) that send commands, and opens a popup menu
 * that leads to the records and settings screens. onUpdateView turns cached device values into
 * alarmType and alarmStatus, and onUpdateStatus paints them onto the first page of the sensor
 * pager and the button highlights. Event-bus callbacks and onResume trigger these repaints;
 * onResume also runs a firmware check whose reply may open a forced or optional update dialog.
 * initView must run (through onCreateView) before any repaint, because painting reads sensorCtl
 * and the button views it creates.
 */
package com.selnevik.w120fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.database.Account;
import com.base.event.DeviceListEvent;
import com.base.event.PlayerEvent;
import com.base.event.ResponseMessageEvent;
import com.base.event.ResponseMessageIP116Event;
import com.base.event.VideoSizeEvent;
import com.base.event.itemEventEvent;
import com.base.utils.EventBusFactory;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.BcpMessage;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.utils.DateUtils;
import com.selnevik.utils.Log;
import com.selnevik.utils.SelnevikDialog;
import com.selnevik.utils.ToastUtil;
import com.selnevik.w120plus.R;
import com.view.ripple.RippleBackground;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.HashSet;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves the title bar icons, the four mode buttons and the two icons in the popup
 * menu, and dispatches on the clicked view's id.
 */
public class W120MainFragment extends SelnevikBaseFragment implements OnClickListener {
	private final static Log LOG = Log.getLog();
	private ImageView setting_iv, history_iv, backImage, moreImage;
	private FrameLayout shadow;
	private RelativeLayout titleRl, mTitlt_rl;
	private ImageButton actionRightEdit, actionBack;
	private View contxtView;

	private int displayWidth;
	private int displayHeight;

	/**
	 * Created in initView or updateViewHsensor. onStop, VideoSizeEvent, the back click and the
	 * repaint path dereference it without a null check, so they rely on the view having been
	 * created first.
	 */
	private W120HomeSensors sensorCtl;
	private TextView titleText;
	private String aw1Status = "offline";
	// 报警按钮
	private RelativeLayout sos_rl;
	private ImageView sos_ic;
	private RelativeLayout disarm_rl;
	private ImageView disarm_ic;
	private RelativeLayout home_rl;
	private ImageView home_ic;
	private RelativeLayout arm_rl;
	private ImageView arm_ic;

	private FragmentManager ftm;
	private FragmentTransaction ft;

	private ViewGroup viewPoints;
	/**
	 * The first entry is the selected device id, or "" when there is none or it is not a W120. It
	 * is followed by related device ids, and the list and its size are handed to W120HomeSensors.
	 */
	private ArrayList<String> P70DevicesList = new ArrayList<String>();
	private PopupWindow popupWindow;
	/**
	 * Set through statPlay and cleared in onStop. While it is true, DeviceListEvent does not
	 * rebuild the sensor pager.
	 */
	private boolean isPlay = false;
	/**
	 * True while the painted state is offline (-1), so the mode-button clicks in onClick return
	 * without sending anything; every onUpdateStatus call starts by resetting it to false.
	 */
	private boolean isCheck = false;
	/**
	 * Raised when a response reports offline or the account's online flag is 0. The next response
	 * containing "1001" then triggers a full repaint and clears it.
	 */
	private boolean isOfflineBefore = false;
	/**
	 * -1 means offline or no account, 11 sos, 12 disarm, 13 arm, 14 home, as assigned in
	 * onUpdateView; onUpdateStatus switches on it.
	 */
	private int alarmType = -1;
	private AnimationSet as1 = null, as2 = null, as3 = null;
	private View view;
	/**
	 * build is shared by showBuild, upDateFw, connectedPword and ShowUpdateDevice, and each
	 * dismisses the previous dialog before replacing it. MsgBuild holds only the door-list dialog.
	 */
	private Dialog build, MsgBuild;

	/**
	 * Built lazily on the first repaint and reused, so every flashing icon shares one animation
	 * instance.
	 */
	private AlphaAnimation alphaFlash = null;
	/**
	 * Records whether the ripple is running, so repeated repaints do not restart it. It is reset
	 * in onResume and in the offline case so the ripple starts again on the next online repaint.
	 */
	private boolean isAlph = false;
	private String deviceId;
	/**
	 * Current keeps the last usable firmware version across resumes, because it is overwritten
	 * only by a non-empty value other than "FAIL". latestFw, latest_url and forceUpdate are filled
	 * from the firmware server reply, and alarmStatus "1" makes the repaint overlay the alarm
	 * icon.
	 */
	private String current_Fw = null, Current = null, latestFw = null,
			latest_url = null, alarmStatus = "0", forceUpdate = null, deviceIDNotif=null;
	/**
	 * Highlight slot passed to setButtonBack: 0 none, 1 disarm, 2 home, 3 arm, 4 sos.
	 */
	private int index;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister in onDestroy; the onEventMainThread handlers receive events
		// only between the two calls.
		EventBusFactory.getInstance().register(this);
		ftm = getFragmentManager();
		if (getArguments() != null) {
			deviceIDNotif= this.getArguments().getString("notificationDeviceID");
		}
		// When opened from a notification carrying a device id, this jumps straight to the records
		// screen with that id. The transaction goes on the back stack so that back returns here.
		if (deviceIDNotif != null) {
			Bundle bundle = new Bundle();
			bundle.putString("notificationDeviceID",
					deviceIDNotif);
			W120RecordsFragment pf = new W120RecordsFragment();
			pf.setArguments(bundle);
			ft = ftm.beginTransaction();
			ft.replace(R.id.content_frame, pf);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack(null);
			ft.commit();
			// Cleared so the jump happens only once for this instance.
			deviceIDNotif= null;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Both screen-on helpers touch the hosting activity's window, so they must be called while the
	 * fragment is attached.
	 */
	public void keepScreenOn() {
		getActivity().getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public void cancelScreenOn() {
		getActivity().getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated here, but the view lookups and the first repaint happen in
		// initView, which must follow.
		view = inflater.inflate(R.layout.w120_main_fragment, null);
		hideActionTitle();
		hideMainBottom();
		initView();

		DisplayMetrics metrics = new DisplayMetrics();
		main.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		displayWidth = metrics.widthPixels;
		displayHeight = metrics.heightPixels;
		return view;
	}

	/**
	 * Finds and wires the views, builds P70DevicesList, creates the sensor pager controller and
	 * paints the initial state.
	 */
	private void initView() {
		shadow = (FrameLayout) view.findViewById(R.id.w120_main_shadow);
		shadow.setVisibility(View.GONE);
		titleRl = (RelativeLayout) view.findViewById(R.id.maintitle_rl);
		backImage = (ImageView) view.findViewById(R.id.image_back);
		backImage.setOnClickListener(this);
		titleText = (TextView) view.findViewById(R.id.text_title);

		Account account = mApp.getAccount();
		if (account != null && account.getNickName() != null) {
			String name = account.getNickName();
			titleText.setText(name);
		}
		moreImage = (ImageView) view.findViewById(R.id.image_more);
		moreImage.setOnClickListener(this);
		// The menu layout is inflated separately and is only later hosted by popupWindow in
		// onClick; its history and setting icons route back to this fragment's onClick.
		contxtView = LayoutInflater.from(getActivity()).inflate(
				R.layout.selnevik_frag_right_menu, null);
		history_iv = (ImageView) contxtView.findViewById(R.id.history_iv);
		history_iv.setOnClickListener(this);
		setting_iv = (ImageView) contxtView.findViewById(R.id.setting_iv);
		setting_iv.setOnClickListener(this);

		// sos、disarm 按键
		sos_rl = (RelativeLayout) view.findViewById(R.id.aw1_h_sos);
		sos_ic = (ImageView) view.findViewById(R.id.aw1_h_sos_icon);
		disarm_rl = (RelativeLayout) view.findViewById(R.id.aw1_h_disarm);
		disarm_ic = (ImageView) view.findViewById(R.id.aw1_h_disarm_icon);
		home_rl = (RelativeLayout) view.findViewById(R.id.aw1_h_home);
		home_ic = (ImageView) view.findViewById(R.id.aw1_h_home_icon);
		arm_rl = (RelativeLayout) view.findViewById(R.id.aw1_h_arm);
		arm_ic = (ImageView) view.findViewById(R.id.aw1_h_arm_icon);

		sos_rl.setOnClickListener(this);
		disarm_rl.setOnClickListener(this);
		home_rl.setOnClickListener(this);
		arm_rl.setOnClickListener(this);

		viewPoints = (ViewGroup) view.findViewById(R.id.viewPoints);
		P70DevicesList.clear();
		String gid = mApp.getCache().getGid();
		// Without a W120 gid, a placeholder "" keeps the pager's first slot and the mode buttons
		// are made unclickable. The next onUpdateStatus makes them clickable again before its
		// offline case disables them once more.
		if (gid != null) {
			if (SystemUtility.isW120Device(gid)) {
				P70DevicesList.add(gid);
			} else {
				P70DevicesList.add("");
				sos_rl.setClickable(false);
				disarm_rl.setClickable(false);
				home_rl.setClickable(false);
				arm_rl.setClickable(false);
			}
		} else {
			P70DevicesList.add("");
			sos_rl.setClickable(false);
			disarm_rl.setClickable(false);
			home_rl.setClickable(false);
			arm_rl.setClickable(false);
		}
		accountsList = MainApplication.AccountManager.getAccountList();
		int size = map.size();
		// Device ids that map links to this gid are appended only if some account in accountsList
		// has that gid; the break stops the scan at the first match. Example: a set {A, B} with
		// accounts for A and C gives ["gid", "A"].
		if (map.containsKey(gid)) {
			HashSet<String> id_device = map.get(gid);
			for (String deviceId : id_device) {
				for (int i = 0; i < accountsList.size(); i++) {
					if (deviceId.equals(accountsList.get(i).getGid())) {
						P70DevicesList.add(deviceId);
						break;
					}
				}
			}
		}

		// Must come before onUpdateView, because updateHomeIndex reads sensorCtl.mJazzy to find
		// the page to paint.
		sensorCtl = new W120HomeSensors(mApp, getActivity(), this, view,
				viewPoints, P70DevicesList, P70DevicesList.size());
		onUpdateView();

	}

	/**
	 * The raw text must be valid JSON or the constructor throws. Branches are chosen by substring
	 * tests on the whole text in order, so a message containing both "1003" and "3000" takes only
	 * the first branch. The inner "msg" field is itself a JSON string and is parsed a second time.
	 */
	public void onEventMainThread(ResponseMessageEvent e) throws JSONException {
		String gid = mApp.getCache().getGid();
		Account account = acMger.getAccount(gid);
		JSONObject msgobject = new JSONObject(e.getMsg());
		if (e.getMsg().contains("1003")) {
			JSONObject msgJson = new JSONObject(msgobject.getString("msg"));
			// Only the presence of the "offline" key matters, not its value; the repaint uses -1,
			// the offline state.
			if (msgJson.has("offline")) {
				int offline = msgJson.getInt("offline");
				isOfflineBefore = true;
				onUpdateStatus(null, -1, alarmStatus);
			}
		} else if (e.getMsg().contains("3000")) {
			JSONObject msgJson;
			msgJson = new JSONObject(msgobject.getString("msg"));
			// Collects trimmed, non-empty door names. The dialog opens only when at least one name
			// survives, so a list of blank names shows nothing.
			if (msgJson.has("door_list")) {
				JSONArray jsonArray = msgJson.getJSONArray("door_list");
				int size = jsonArray.length();
				List<String> strings = new ArrayList<>();
				String name = null;
				if (size != 0) {
					for (int i = 0; i < size; i++) {
						JSONObject array = new JSONObject(
								jsonArray.getString(i));
						name = array.getString("name").trim();
						if (name != null && name.length() != 0) {
							strings.add(name);
						}
					}
				}
				if (strings.size() > 0) {
					showExistenceMsgBuild(strings);
				}
			}
		} else if (e.getMsg().contains("3001")) {
			// A state of 0 closes any open door-list dialog.
			if (msgobject.getInt("state") == 0) {
				if (MsgBuild != null) {
					MsgBuild.dismiss();
				}
			}
		}
		// Runs after every branch. Once the flag is raised, the first later message containing
		// "1001" recomputes the state with onUpdateView.
		if (account != null && account.getOnline() == 0) {
			isOfflineBefore = true;
		}
		if (isOfflineBefore) {
			if (e.getMsg().contains("1001")) {
				isOfflineBefore = false;
				onUpdateView();
			}
		}
	}

	/**
	 * Shows a full-screen, non-cancelable list of door names, replacing any earlier one.
	 */
	private void showExistenceMsgBuild(List<String> strings) {
		if (MsgBuild != null) {
			MsgBuild.dismiss();
		}
		MsgBuild = new Dialog(getActivity(), R.style.dialog);
		MsgBuild.show();
		Window window = MsgBuild.getWindow();
		window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.h4_device_existence_dialog);
		MsgBuild.setCanceledOnTouchOutside(false);

		TextView device = (TextView) MsgBuild.findViewById(R.id.pushmsg_device);
		String string = "";
		int size = strings.size();
		// Joins the names one per line in brackets; for example ["Front", "Back"] becomes
		// "[Front]\n[Back]".
		for (int i = 0; i < size; i++) {
			if (i == 0) {
				string ="["+strings.get(i)+"]";
			} else {
				string += "\n["+strings.get(i) +"]";
			}
		}

		device.setText(string);
		LinearLayout background = (LinearLayout) MsgBuild.findViewById(com.module.base.R.id.wifi_background);
		// The empty listener makes the background clickable, so taps on it are consumed and do
		// nothing.
		background.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		Button build_CANCEL_1 = (Button) MsgBuild.findViewById(R.id.dialog_now);
		build_CANCEL_1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MsgBuild.dismiss();
			}
		});
	}

	@SuppressWarnings("null")
	public void showBuild(String names) {
		if (build != null) {
			build.dismiss();
		}
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		WindowManager m = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		int widthPixels;
		Display d = m.getDefaultDisplay();
		widthPixels = d.getWidth();

		// In landscape the dialog takes half the display width, for example 960 of 1920 pixels; in
		// portrait it takes the full width.
		if (MainApplication.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			window.setLayout(widthPixels / 2,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			window.setLayout(widthPixels,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		window.setContentView(com.module.cloud.R.layout.selnevik_pushmsg_dialog);
		build.setCanceledOnTouchOutside(false);

		TextView user_login_name = (TextView) build
				.findViewById(com.module.cloud.R.id.user_login_name);
		TextView pushmsg_name = (TextView) build.findViewById(com.module.cloud.R.id.pushmsg_name);
		TextView pushmsg_time = (TextView) build.findViewById(com.module.cloud.R.id.pushmsg_time);
		user_login_name.setText(R.string.selnevik_device_existence_top);
		user_login_name.setVisibility(View.VISIBLE);
		pushmsg_name.setText(names);
		pushmsg_time.setText(R.string.selnevik_device_existence_bottom);
		pushmsg_time.setTextColor(getResources().getColor(R.color.w120_text_logo));
		Button build_CANCEL_1 = (Button) build
				.findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
		build_CANCEL_1.setText(R.string.OK);
		build_CANCEL_1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (build != null) {
					build.dismiss();
				}
			}
		});
	}

	/**
	 * Builds the pager only when nothing is playing and no controller exists yet; once sensorCtl
	 * is set, later device-list events change nothing here.
	 */
	public void onEventMainThread(DeviceListEvent event) {
		if (!isPlay) {
			if (sensorCtl == null) {
				updateViewHsensor();
			}
		}
	}

	public void onEventMainThread(itemEventEvent event) {
		onUpdateView();
	}

	/**
	 * Reads the cached "mode", "sos_status" and "alarm_status" values, each keyed by the gid
	 * followed by the suffix. An sos_status of "1" takes precedence over mode: sos "1" with mode
	 * "arm" gives 11. An unrecognised mode leaves alarmType at its previous value, and alarmStatus
	 * changes only while the device is online.
	 */
	public void onUpdateView() {
		String gid = mApp.getCache().getGid();
		Account account = acMger.getAccount(gid);
		if (account != null) {
			if (account.getOnline() == 1) {
				String sos_status, mode, alarm_status;
				mode = mApp.getMemoryCache().get(gid + "mode");
				sos_status = mApp.getMemoryCache().get(gid + "sos_status");
				alarm_status = mApp.getMemoryCache().get(gid + "alarm_status");
				if (sos_status != null && sos_status.equals("1")) {
					alarmType = 11;
				} else {
					if (mode != null && mode.equals("disarm")) {
						alarmType = 12;
					} else if (mode != null && mode.equals("home")) {
						alarmType = 14;
					} else if (mode != null && mode.equals("arm")) {
						alarmType = 13;
					}
				}
				if (alarm_status != null && alarm_status.equals("1")) {
					alarmStatus = "1";
				}else{
					alarmStatus = "0";
				}
			} else {
				alarmType = -1;
			}
		} else {
			alarmType = -1;
		}

		updateHomeIndex(null);
	}

	/**
	 * With no view given, paints the pager's first page. Nothing is painted if that page does not
	 * exist yet.
	 */
	public void updateHomeIndex(View contentView) {
		View view = contentView;
		if (view == null) {
			view = sensorCtl.mJazzy.findViewFromObject(0);
		}
		if (view == null) {
			return;
		}
		onUpdateStatus(view, alarmType, alarmStatus);
	}

	/**
	 * Paints one status onto a pager page. All buttons are enabled first and only the offline case
	 * disables them, so every call leaves them in a state that matches ti.
	 */
	private void onUpdateStatus(View contentView, int ti, String msg) {
		sos_rl.setClickable(true);
		disarm_rl.setClickable(true);
		home_rl.setClickable(true);
		arm_rl.setClickable(true);
		isCheck = false;
		View view = contentView;
		if (view == null) {
			view = sensorCtl.mJazzy.findViewFromObject(0);
		}
		if (view == null) {
			return;
		}
		ImageView middleImg = (ImageView) view.findViewById(R.id.center_icon);
		TextView offText = (TextView) view.findViewById(R.id.dev_offline);
		RippleBackground apl = (RippleBackground) view.findViewById(R.id.w120_rb);
		TextView adminFlashText = (TextView) view.findViewById(R.id.text_status);
		adminFlashText.setAlpha(1);
		if (alphaFlash == null) {
			// Fades between full and half opacity in 100 ms steps, reversing forever: a 200 ms
			// cycle, or five blinks per second.
			alphaFlash = new AlphaAnimation(1.0f, 0.5f);
			alphaFlash.setRepeatCount(Animation.INFINITE);
			alphaFlash.setDuration(100);
			alphaFlash.setRepeatMode(Animation.REVERSE);
		}
		if(isAlph == false){
			apl.startRippleAnimation();
			isAlph = true;
		}
		// Maps the status to a highlighted button: 11 to slot 4, 12 to 1, 14 to 2, 13 to 3, and -1
		// to 0, which dims all of them.
		switch (ti) {
		case -1:
			sos_rl.setClickable(false);
			disarm_rl.setClickable(false);
			home_rl.setClickable(false);
			arm_rl.setClickable(false);
			isCheck = true;
			index = 0;
			setButtonBack(index);
			offText.setVisibility(View.VISIBLE);
			middleImg.setVisibility(View.GONE);
			adminFlashText.setVisibility(View.GONE);
			isAlph =false;
			apl.stopRippleAnimation();
			break;
		case 11:
			index = 4;
			setButtonBack(index);
			offText.setVisibility(View.GONE);
			middleImg.setVisibility(View.VISIBLE);
			middleImg.setImageResource(R.drawable.w020_h_sos);
			adminFlashText.setText(R.string.aw1s_timed_group_sos);
			adminFlashText.setVisibility(View.VISIBLE);
			middleImg.startAnimation(alphaFlash);
			break;
		case 12:
			index = 1;
			setButtonBack(index);
			offText.setVisibility(View.GONE);
			middleImg.setVisibility(View.VISIBLE);
			middleImg.setImageResource(R.drawable.w020_h_disarm03);
			adminFlashText.setText(R.string.aw1s_timed_group_disarm);
			adminFlashText.setVisibility(View.VISIBLE);
			// Stops any flashing left over from an earlier sos or alarm paint.
			middleImg.clearAnimation();
			break;
		case 13:
			index = 3;
			setButtonBack(index);
			offText.setVisibility(View.GONE);
			middleImg.setVisibility(View.VISIBLE);
			middleImg.setImageResource(R.drawable.w020_h_arm03);
			adminFlashText.setText(R.string.aw1s_timed_group_arm);
			adminFlashText.setVisibility(View.VISIBLE);
			middleImg.clearAnimation();
			break;
		case 14:
			index = 2;
			setButtonBack(index);
			offText.setVisibility(View.GONE);
			middleImg.setVisibility(View.VISIBLE);
			middleImg.setImageResource(R.drawable.w020_h_home03);
			adminFlashText.setText(R.string.aw1s_timed_group_home_arm);
			adminFlashText.setVisibility(View.VISIBLE);
			middleImg.clearAnimation();
			break;
		// alarm states share the flashing alarm icon
		case 10:
		case 15:
		case 17:
			// These cases leave index and the button highlight as they were, and only swap the
			// centre icon and dim the status text.
			offText.setVisibility(View.GONE);
			middleImg.setVisibility(View.VISIBLE);
			middleImg.setImageResource(R.drawable.w020_h_alarm);
			adminFlashText.setAlpha(0.5f);
			middleImg.startAnimation(alphaFlash);
			break;
		default:
			break;
		}
		// Applied after the switch, so the alarm icon overrides the mode icon. For example, 12
		// with "1" keeps the disarm text and highlight but flashes the alarm icon.
		if (msg != null && msg.equals("1")) {
			offText.setVisibility(View.GONE);
			middleImg.setVisibility(View.VISIBLE);
			middleImg.setImageResource(R.drawable.w020_h_alarm);
			middleImg.startAnimation(alphaFlash);
		}
	}

	/**
	 * Grows from 0.6 to 1.6 of the view's size around its centre while fading from opaque to
	 * transparent, repeating every 3 seconds. Its start is delayed by i milliseconds so several
	 * sets can be staggered.
	 */
	private AnimationSet setDeviceAnimationSets(int i) {
		ScaleAnimation scale = new ScaleAnimation(0.6f, 1.6f, 0.6f, 1.6f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		scale.setDuration(3 * 1000);
		scale.setRepeatCount(Animation.INFINITE);
		AlphaAnimation alpha = new AlphaAnimation(1f, 0f);
		alpha.setDuration(3 * 1000);
		alpha.setRepeatCount(Animation.INFINITE);
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(scale);
		animationSet.addAnimation(alpha);
		animationSet.setStartTime(AnimationUtils.currentAnimationTimeMillis()
				+ i);
		return animationSet;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The "-1" sentinel makes the next IP116 response apply its privacy mode even when it
		// equals the value seen before the pause.
		last_priv_mode = "-1";
		// Lets the repaint that follows restart the ripple.
		isAlph = false;
		setTouchModeAboveNone();
		onUpdateView();
		deviceId = mApp.getCache().getGid();
		current_Fw = mApp.getMemoryCache().get(deviceId + "fw_ver");
		if (current_Fw != null) {
			if (!current_Fw.equalsIgnoreCase("FAIL")
					&& current_Fw.length() != 0) {
				Current = current_Fw;
			}
		}
		// The firmware check runs only for a stored version longer than one character and for an
		// account whose auth value is not 2.
		if (Current != null && Current.length() > 1) {
			Account account = MainApplication.AccountManager.getAccount(deviceId);
			if (account != null) {
				if (account.getAuth() != 2) {
					getLatestfw(deviceId, Current);
				}
			}
		}
		if(sensorCtl != null){
			sensorCtl.initLastPrivMode();
		}
	}

	@Override
	public boolean onBack() {
		// Closes the menu and its dimming shadow before leaving the screen.
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		shadow.setVisibility(View.GONE);
		getFragmentManager().popBackStack();
		return super.onBack();
	}

	/**
	 * Undoes what opening the menu did: hides the shadow and restores full window opacity.
	 */
	class poponDismissListener implements OnDismissListener {

		@Override
		public void onDismiss() {
			shadow.setVisibility(View.GONE);
			backgroundAlpha(1f);
		}
	}

	/**
	 * 设置添加屏幕的背景透明度
	 * 
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Changes the alpha of the whole activity window, not just this fragment's view.
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getActivity().getWindow().setAttributes(lp);
	}

	@Override
	public void onStop() {
		super.onStop();
		isPlay = false;
		if (build != null) {
			build.dismiss();
		}
		// Returns the pager to its first page and stops playback, so the screen restarts from that
		// page after the fragment is stopped.
		sensorCtl.setCurrentItem(0);
		sensorCtl.stopPlay();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBusFactory.getInstance().unregister(this);
	}

	public void statPlay(boolean flag) {
		isPlay = flag;
	}

	public void onEventMainThread(ResponseMessageIP116Event event) {
		updateViewDevice();
	}

	/**
	 * Last privacy mode passed to the pager, used to skip repeated identical values.
	 */
	private String last_priv_mode = "-1";

	/**
	 * Reads the cached "priv_mode" of the IP116 device and forwards it only when it changed.
	 * Example: with the last value "-1", "0" is applied and stored, and a second "0" returns
	 * early. The value is stored only when sensorCtl exists, so a value that arrives earlier is
	 * applied on a later event.
	 */
	private void updateViewDevice() {
		String ip116DeviceId = MainApplication.mApp.getCache().getIP116DeviceId();
		String priv_mode = mMemoryCache.get(ip116DeviceId + "priv_mode");
		// A null value never equals the stored string, so it is logged and then ignored.
		if (last_priv_mode.equals(priv_mode)) {
			return;
		}
		LOG.i("priv_mode==" + priv_mode);
		if (priv_mode != null) {
			if (sensorCtl != null) {
				last_priv_mode = priv_mode;
				sensorCtl.setPrivMode(priv_mode);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	/**
	 * Rebuilds the device list from all accounts. The first slot is the IP116 device id when the
	 * selected gid is a W120, otherwise ""; every account whose gid passes isP70Device follows.
	 * The existing controller is updated in place, or a new one is created.
	 */
	public void updateViewHsensor() {
		accountsList = MainApplication.AccountManager.getAccountList();
		P70DevicesList.clear();
		String gid = mApp.getCache().getGid();
		if (gid != null && SystemUtility.isW120Device(gid)) {
			P70DevicesList.add(mApp.getCache().getIP116DeviceId());
		} else {
			P70DevicesList.add("");
		}
		for (int i = 0; i < accountsList.size(); i++) {
			String deviceID = accountsList.get(i).getGid();
			if (SystemUtility.isP70Device(deviceID)) {
				P70DevicesList.add(deviceID);
			}

		}
		if (sensorCtl == null) {
			sensorCtl = new W120HomeSensors(mApp, getActivity(), this, view,
					viewPoints, P70DevicesList, P70DevicesList.size());
		} else {
			sensorCtl.updateHomeSensors(P70DevicesList, P70DevicesList.size());
		}
		onUpdateView();
	}

	/**
	 * what codes for the buffering handler below.
	 */
	private final static int SHOW_BUFFERING = 0;
	private final static int HIDE_BUFFERING = 1;

	/**
	 * Created without a Looper, so its messages run on the thread that constructs the fragment.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW_BUFFERING:
				if (sensorCtl == null)
					return;
				sensorCtl.showBuffing();
				break;
			case HIDE_BUFFERING:
				if (sensorCtl == null)
					return;
				sensorCtl.hideBuffing();
				break;
			}
		}
	};

	/**
	 * Buffering start schedules the spinner after 5000 ms, and buffering end cancels every pending
	 * show and hides it. Example: buffering from 0 s to 3 s never shows the spinner.
	 */
	public void onEventMainThread(PlayerEvent event) {
		int buffering = event.getBuffering();
		if (buffering == 0) {
			handler.removeMessages(SHOW_BUFFERING);
			handler.sendEmptyMessage(HIDE_BUFFERING);
		} else if (buffering == 1) {
			handler.sendEmptyMessageDelayed(SHOW_BUFFERING, 5000);
		}
	}

	public void onEventMainThread(VideoSizeEvent event) {
		int videoHeight = event.getH();
		int videoWidth = event.getW();
		int tranW = event.getTranW();
		int tranH = event.getTranH();
		// Only the transformed size is handed to the pager controller.
		sensorCtl.setAViewRecord(tranW, tranH);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.module.cloud.R.id.action_menuAndback:
		case R.id.image_back:
			// Resets the pager to its first page before leaving.
			sensorCtl.setCurrentItem(0);
			onBack();
			break;
		case com.module.cloud.R.id.action_right_right_image:
		case R.id.image_more: {
			// The popup is built once and reused; being focusable and outside-touchable lets a tap
			// outside it close it.
			if (popupWindow == null) {
				popupWindow = new PopupWindow(contxtView,
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
						true);
				popupWindow.setTouchable(true);
				popupWindow.setOutsideTouchable(true);
				popupWindow.setBackgroundDrawable(getResources().getDrawable(
						com.module.cloud.R.color.alpha));

			}
			popupWindow.setTouchInterceptor(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning false lets every touch reach the popup's own handling.
					return false;
				}
			});
			shadow.setVisibility(View.VISIBLE);

			// Drops the menu 20 pixels below the more icon; the listener set after it hides the
			// shadow again on dismissal.
			popupWindow.showAsDropDown(moreImage, 0, 20);
			popupWindow.setOnDismissListener(new poponDismissListener());
			break;
		}
		// sos、disarm 按钮
		case R.id.aw1_h_sos:
			if (isCheck) {
				return;
			}
			sendSetSos(1);
			break;
		case R.id.aw1_h_disarm:
			if (isCheck) {
				return;
			}
			// The current time goes out in epoch seconds.
			sendSetDevice("disarm", (int) (System.currentTimeMillis() / 1000),
					DateUtils.getCurrentTimeZone());
			break;
		case R.id.aw1_h_home:
			if (isCheck) {
				return;
			}
			sendSetDevice("home", (int) (System.currentTimeMillis() / 1000),
					DateUtils.getCurrentTimeZone());
			break;
		case R.id.aw1_h_arm:
			if (isCheck) {
				return;
			}
			sendSetDevice("arm", (int) (System.currentTimeMillis() / 1000),
					DateUtils.getCurrentTimeZone());
			break;
		// end sos、disarm 按钮
		case R.id.history_iv:
			// While offline the records screen is refused with a toast. popupWindow is non-null
			// here because these icons live only inside the popup.
			if (alarmType == -1) {
				ToastUtil.showToast(R.string.selnevik_main_device_list_offline);
				popupWindow.dismiss();
				return;
			}
			W120RecordsFragment pf = new W120RecordsFragment();
			ft = ftm.beginTransaction();
			ft.replace(R.id.content_frame, pf);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack(null);
			ft.commit();
			popupWindow.dismiss();
			shadow.setVisibility(View.GONE);
			break;
		case R.id.setting_iv: {
			setTouchModeAboveNone();
			// If no account is found the click returns and leaves the menu open.
			Account an = MainApplication.AccountManager.getAccount(mApp
					.getCache().getGid());
			if (an == null) {
				return;
			}
			// The full settings screen opens only for an auth value other than 2 and an online
			// device; every other case opens the shared settings screen.
			if (an.getAuth() != 2 && alarmType != -1) {
				W120SettingFragment pf3 = new W120SettingFragment();
				ft = ftm.beginTransaction();
				ft.replace(R.id.content_frame, pf3);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.addToBackStack(null);
				ft.commit();
			} else {
				W120SettingSharedFragment pf3 = new W120SettingSharedFragment();
				ft = ftm.beginTransaction();
				ft.replace(R.id.content_frame, pf3);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.addToBackStack(null);
				ft.commit();
			}
			shadow.setVisibility(View.GONE);
			popupWindow.dismiss();
			break;
		}
		default:
			break;
		}
	}

	public void onCapture() {
		Capture();
	}

	/**
	 * Builds a "priv_mode" action carrying the state value, addressed from the account's client id
	 * to the device, and sends it through doSendChat. The account for the gid must exist, because
	 * its client id is read without a check.
	 */
	public void sendSetPrivMode(String gid, int value) {
		if (gid == null) {
			return;
		}
		Account account = MainApplication.AccountManager.getAccount(gid);
		String owner = account.getClientId();
		Bundle bundle = new Bundle();
		bundle.putString("action", "priv_mode");
		bundle.putInt("state", value);
		String message = BcpMessage.buildActionMessage_H(owner, gid, bundle);
		doSendChat(gid, message);
	}

	/**
	 * Requests the latest firmware description over HTTPS with the app's SSL socket factory and
	 * decides on the reply whether to prompt for an update.
	 */
	public void getLatestfw(final String deviceId, final String currentViersion) {
		String url = SystemUtility.getfwInfo(deviceId, currentViersion);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] response) {
				String str = new String(response);
				LOG.e("response==" + str);
				try {
					JSONObject json = new JSONObject(str);
					// "mcuFW" holds JSON as a string, so it is parsed a second time. Its fwVer,
					// forceUpdate and url values go into fields; summary is read but not kept.
					String mcuFW = json.getString("mcuFW");
					JSONObject fw = new JSONObject(mcuFW);
					Iterator it = fw.keys(); // 获得JSONObjec对象的所有键值
					while (it.hasNext()) {
						String strKey = it.next().toString();
						if (strKey.equals("fwVer")) {
							latestFw = fw.getString(strKey);
						} else if (strKey.equals("summary")) {
							String summary = fw.getString(strKey);
						} else if (strKey.equals("forceUpdate")) {
							forceUpdate = fw.getString(strKey);
						} else if (strKey.equals("url")) {
							latest_url = fw.getString(strKey);
						}
					}

					String currentFw = null;
					// Trims a version to the text between the first "-" and the first "t"; for
					// example "A-v1.2.0t1" becomes "v1.2.0". A version without both characters is
					// used whole.
					if (currentViersion != null
							&& currentViersion.contains("-")
							&& currentViersion.contains("t")) {
						currentFw = currentViersion.substring(currentViersion
								.indexOf("-") + 1, currentViersion.indexOf("t"));
					} else {
						currentFw = currentViersion;
					}
					// Any missing piece ends the check without a prompt.
					if (latestFw == null || latest_url == null
							|| currentFw == null || forceUpdate == null) {
						return;
					}
					boolean compareVer = compareVer(currentFw, latestFw);
					if (currentFw != null && compareVer) {
						// A forced update opens the forced dialog every time. An optional one is
						// offered once per device, because the id is recorded in the
						// application-wide list after the first prompt.
						if (forceUpdate.equals("1")) {

							upDateFw(latest_url);
						} else {
							if (!MainApplication.mAuthDeviceUpdateList.contains(deviceId)) {
								ShowUpdateDevice();
								MainApplication.mAuthDeviceUpdateList.add(deviceId);
							}
						}
					}
				} catch (JSONException e) {
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				// The upload dialog is closed only when the failure carried a response body.
				if (arg2 != null) {
					SelnevikDialog.showUploading.close();
				}
			}
		});
	}

	/**
	 * Returns true when the device should update, i.e. a is older than b once every "v" is
	 * removed, comparing the dot-separated parts as numbers. For example "v1.9" and "v1.10"
	 * compare as 1.9 and 1.10, giving a negative result and true. An empty b is treated as "0".
	 */
	public boolean compareVer(String a, String b) {
		boolean needToUpDate = false;
		if ("".equals(b)) {
			b = "0";
		}
		a = a.replace("v", "");
		b = b.replace("v", "");
		// Each dot-separated part is compared as a number, so "1.10" is newer than "1.9".
		int ai = SystemUtility.compareVersion(a, b);
		needToUpDate = ai < 0 ? true : false;
		return needToUpDate;
	}

	// 自动升级的弹框
	private void upDateFw(final String latest_url) {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		if (build != null) {
			build.dismiss();
		}
		// The HTTP callback can arrive after the fragment has detached, when no activity is left
		// to host a dialog.
		if (getActivity() == null) {
			return;
		}
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.ip116s_formatsd_dialog);
		Button bt_cancel = (Button) build
				.findViewById(R.id.custom_dialog_cancel_1);
		Button bt_ok = (Button) build.findViewById(R.id.custom_dialog_ok_1);
		TextView tv = (TextView) build.findViewById(R.id.prv_warning);
		TextView message = (TextView) build.findViewById(R.id.dialog_tv);
		bt_ok.setText(R.string.YES);
		bt_cancel.setText(R.string.NO);
		tv.setText(R.string.aw1s_others_firmware_update);
		message.setText(R.string.selnevik_device_update_force);
		bt_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				build.dismiss();
				ftm.popBackStack();

			}
		});
		bt_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String power_type = mApp.getMemoryCache().get(
						deviceId + "power_type");
				// A missing or empty power type is taken as "ac", so the update starts straight
				// away.
				if (power_type == null || power_type.length() == 0) {
					power_type = "ac";
				}
				if (power_type != null && power_type.equals("ac")) {
					W120UpdateProgressFragment pf = new W120UpdateProgressFragment();
					ft = ftm.beginTransaction();
					ft.replace(R.id.content_frame, pf);
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					ft.addToBackStack(null);
					ft.commit();
					// The progress screen is committed first, and then the update command goes out
					// with the firmware URL.
					sendGetAW1fw_up(1, latest_url);
					build.dismiss();
				} else {
					connectedPword();
				}
			}
		});
	}

	/**
	 * Asks the user to connect power before updating. Confirming re-reads the power type, and if
	 * it is still not "ac" this method runs again, so the prompt repeats until power is reported.
	 */
	private void connectedPword() {
		if (build != null) {
			build.dismiss();
		}
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.selnevik_formatsd_dialog);
		build.setCanceledOnTouchOutside(false);
		Button bt_cancel = (Button) build
				.findViewById(R.id.custom_dialog_cancel_1);
		Button bt_ok = (Button) build.findViewById(R.id.custom_dialog_ok_1);
		TextView tv = (TextView) build.findViewById(R.id.prv_warning);
		TextView message = (TextView) build.findViewById(R.id.dialog_tv);
		bt_ok.setText(getString(R.string.selnevik_connected));
		bt_cancel.setText(getString(com.module.view.R.string.selnevik_cancle));
		tv.setText(getString(R.string.Reminder));
		message.setText(getString(R.string.selnevik_main_update_power));
		bt_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// For a forced update, cancelling also leaves this screen; otherwise it only
				// closes the prompt. forceUpdate is expected to be set, as it is on every path
				// that reaches here.
				if (forceUpdate.equals("1")) {
					build.dismiss();
					ftm.popBackStack();
				} else {
					build.dismiss();
				}

			}
		});
		bt_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String power_type = mApp.getMemoryCache().get(
						deviceId + "power_type");
				if (power_type == null || power_type.length() == 0) {
					power_type = "ac";
				}
				if (power_type != null && power_type.equals("ac")) {
					W120UpdateProgressFragment pf = new W120UpdateProgressFragment();
					ft = ftm.beginTransaction();
					ft.replace(R.id.content_frame, pf);
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					ft.addToBackStack(null);
					ft.commit();
					sendGetAW1fw_up(1, latest_url);
					build.dismiss();
				} else {
					connectedPword();
				}

			}
		});
	}

	// 手动升级弹框
	private void ShowUpdateDevice() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		if (build != null) {
			build.dismiss();
		}
		if (getActivity() == null) {
			return;
		}
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.selnevik_formatsd_device_update_dialog);
		Button bt_cancel = (Button) build
				.findViewById(R.id.custom_dialog_cancel_1);
		Button bt_ok = (Button) build.findViewById(R.id.custom_dialog_ok_1);
		bt_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});
		bt_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String power_type = mApp.getMemoryCache().get(
						deviceId + "power_type");
				// Unlike the forced path, a missing power type is not treated as "ac" here, so it
				// leads to the power prompt.
				if (power_type != null && power_type.equals("ac")) {
					W120UpdateProgressFragment pf = new W120UpdateProgressFragment();
					ft = ftm.beginTransaction();
					ft.replace(R.id.content_frame, pf);
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					ft.addToBackStack(null);
					ft.commit();
					sendGetAW1fw_up(1, latest_url);
					build.dismiss();
				} else {
					connectedPword();
				}
			}
		});

	}

	// 设置按钮颜色
	private void setButtonBack(int index) {
		if (index == 4) {
			sos_ic.setBackground(getResources().getDrawable(R.drawable.sos02));
			sos_ic.setAlpha(1f);
		} else {
			sos_ic.setBackground(getResources().getDrawable(
					R.drawable.w020_h_sos01));
			sos_ic.setAlpha(0.5f);
		}

		if (index == 1) {
			disarm_ic.setBackground(getResources().getDrawable(
					R.drawable.w020_h_disarm02));
			disarm_ic.setAlpha(1f);
		} else {
			disarm_ic.setBackground(getResources().getDrawable(
					R.drawable.w020_h_disarm01));
			disarm_ic.setAlpha(0.5f);
		}

		if (index == 2) {
			home_ic.setBackground(getResources().getDrawable(
					R.drawable.w020_h_home02));
			home_ic.setAlpha(1f);
		} else {
			home_ic.setBackground(getResources().getDrawable(
					R.drawable.w020_h_home01));
			home_ic.setAlpha(0.5f);
		}

		if (index == 3) {
			arm_ic.setBackground(getResources()
					.getDrawable(R.drawable.w020_h_arm02));
			arm_ic.setAlpha(1f);
		} else {
			arm_ic.setBackground(getResources().getDrawable(
					R.drawable.w020_h_arm01));
			arm_ic.setAlpha(0.5f);
		}
	}
}
