/*
 * Shows the settings screen for a light bridge and routes the user to its mode screens. onCreate
 * clears the shared light, scene and room maps, registers on the event bus and asks for all
 * bridges. Replies arrive in onEvent, which unwraps the JSON and hands rooms, lights, scenes or
 * bridge data to the update helpers. A bridges reply posts message 2 to the handler, which rereads
 * the stored bridge ID and either requests lights and rooms or shows the empty-state text. Mode
 * rows send a bridge setting and open HueModeFragment unless an unreachable-bridge reply has
 * already been seen.
 */
package com.selnevik.w600.hue;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.event.ResponseMessageEvent;
import com.base.utils.EventBusFactory;
import com.selnevik.w120plus.R;
import com.selnevik.w600.fragment.H4BaseFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class H4SettingHueFragment extends H4BaseFragment implements
		View.OnClickListener {

	private View view;
	private FragmentManager fm;
	private FragmentTransaction ft;
	private LinearLayout hue_mode_lit;
	private TextView no_hue_tv;
	private Button delete_hue;
	/**
	 * Bridge ID read from mApp.K1HueBean, where -1 means no bridge is bound. It is reread in
	 * onCreate and on each handled message 2, and is sent as "bridgeid" in every mode setting.
	 */
	private int hueID;
	/**
	 * True from onResume until onStop. The handler ignores message 2 while it is false, so late
	 * bridge replies do not touch views or start requests for a stopped screen. It starts true so
	 * the message posted from onCreateView is handled.
	 */
	private boolean isShow = true;

	private RelativeLayout hue_disarm_rl;
	private RelativeLayout hue_arm_rl;
	private RelativeLayout hue_home_rl;
	private RelativeLayout hue_alarm_rl;
	/**
	 * Notice dialog from showBuild, kept in a field so a repeat tap can dismiss the old one first.
	 * deleteBridge uses its own local dialog of the same name.
	 */
	private Dialog build;
	/**
	 * Set to true by onEvent when a reply reports the bridge unreachable or outside the LAN.
	 * Nothing in this class resets it, so mode rows stay blocked until the fragment is recreated.
	 */
	private boolean isBridgeUnreachable;

	/**
	 * Only message code 2 is acted on. It is posted once the view exists and again after each
	 * bridges reply.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				if (isShow) {
					hueID = mApp.K1HueBean.getHueID();
					// With a bound bridge, light and room info are requested and the mode list is
					// shown. With -1, only the "no hue" text is shown.
					if (hueID != -1) {
						sendGetLightsInfo(hueID);
						sendGetRoomsInfo(hueID);
						hue_mode_lit.setVisibility(View.VISIBLE);
						no_hue_tv.setVisibility(View.GONE);
					} else {
						no_hue_tv.setVisibility(View.VISIBLE);
						hue_mode_lit.setVisibility(View.GONE);
						return;
					}
				}
				break;
			default:
				break;
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The shared caches are emptied before any request is sent, so replies fill them from
		// scratch rather than merging with data from an earlier bridge.
		mApp.k1HueLightMap.clear();
		mApp.k1HueSceneList.clear();
		mApp.k1HueWhereMap.clear();
		// Registration happens before sendGetAllBride so the bridges reply cannot arrive before
		// this fragment is listening.
		EventBusFactory.getInstance().register(this);
		hueID = mApp.K1HueBean.getHueID();
		sendGetAllBride();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fm = this.getActivity().getSupportFragmentManager();
		ft = fm.beginTransaction();
		view = inflater.inflate(R.layout.h4_fragment_setting_hue, null);
		initActionTitle();
		initView();
		// Posting rather than calling directly lets the layout finish first; the stored ID decides
		// the first state before any bridge reply comes in.
		handler.sendEmptyMessage(2);
		return view;
	}

	private void initActionTitle() {
		ImageButton left_imageButton = (ImageButton) getActivity()
				.findViewById(com.module.cloud.R.id.action_menuAndback);
		ImageButton right_imageButton = (ImageButton) getActivity()
				.findViewById(com.module.cloud.R.id.action_right_right_image);
		TextView center_text = (TextView) getActivity().findViewById(
				com.module.cloud.R.id.action_center_title_name);
		center_text.setVisibility(View.VISIBLE);
		center_text.setTextColor(getResources().getColor(
				com.module.base.R.color.white));
		center_text.setText(getString(R.string.selnevik_set_hue_add));
		left_imageButton.setImageResource(R.drawable.w020_h_back);
		left_imageButton.setColorFilter(getResources().getColor(
				com.module.base.R.color.white));

		right_imageButton.setVisibility(View.GONE);
		left_imageButton.setOnClickListener(this);
	}

	private void initView() {
		RelativeLayout add_hue = (RelativeLayout) view
				.findViewById(R.id.add_hue_rl);
		add_hue.setOnClickListener(this);
		hue_mode_lit = (LinearLayout) view.findViewById(R.id.hue_mode_lit);
		no_hue_tv = (TextView) view.findViewById(R.id.no_hue);
		delete_hue = (Button) view.findViewById(R.id.delete_hue);
		hue_disarm_rl = (RelativeLayout) view.findViewById(R.id.hue_disarm_rl);
		hue_arm_rl = (RelativeLayout) view.findViewById(R.id.hue_arm_rl);
		hue_home_rl = (RelativeLayout) view.findViewById(R.id.hue_home_rl);
		hue_alarm_rl = (RelativeLayout) view.findViewById(R.id.hue_alarm_rl);
		hue_disarm_rl.setOnClickListener(this);
		hue_arm_rl.setOnClickListener(this);
		hue_home_rl.setOnClickListener(this);
		hue_alarm_rl.setOnClickListener(this);
		delete_hue.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.module.cloud.R.id.action_menuAndback:
			fm.popBackStack();
			break;
		case R.id.add_hue_rl:
			HueAddFragment fragment = new HueAddFragment();
			ft = fm.beginTransaction();
			ft.replace(R.id.content_frame, fragment);
			ft.addToBackStack(null);
			ft.commit();
			break;
		// The delete button only opens a confirmation dialog; nothing is sent until the user
		// confirms.
		case R.id.delete_hue:
			deleteBridge();
			break;

		case R.id.hue_disarm_rl:
			// Each mode row follows the same steps, differing only in its event code: disarm 12,
			// arm 13, home 14, alarm 10. When the bridge is unreachable, the row only shows the
			// notice. Otherwise it sends {"bridgeid": hueID, "event": code} and opens the mode
			// screen with the same code as a string. A JSONException is only logged, and the mode
			// screen still opens.
			if (isBridgeUnreachable) {
				showBuild();
				return;
			}
			JSONObject j=new JSONObject();
			try {
				j.put("bridgeid", hueID);
				j.put("event", 12);
				sendGstBrideSetting(j);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			stardModeFragment("12");
			break;
		case R.id.hue_arm_rl:
			if (isBridgeUnreachable) {
				showBuild();
				return;
			}
			JSONObject j1=new JSONObject();
			try {
				j1.put("bridgeid", hueID);
				j1.put("event", 13);
				sendGstBrideSetting(j1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			stardModeFragment("13");
			break;
		case R.id.hue_home_rl:
			if (isBridgeUnreachable) {
				showBuild();
				return;
			}
			JSONObject j2=new JSONObject();
			try {
				j2.put("bridgeid", hueID);
				j2.put("event", 14);
				sendGstBrideSetting(j2);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			stardModeFragment("14");
			break;
		case R.id.hue_alarm_rl:
			if (isBridgeUnreachable) {
				showBuild();
				return;
			}
			JSONObject j3=new JSONObject();
			try {
				j3.put("bridgeid", hueID);
				j3.put("event", 10);
				sendGstBrideSetting(j3);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			stardModeFragment("10");
			break;
		}

	}

	/**
	 * btn_left (styled red) only closes the dialog, while btn_right runs the delete.
	 */
	private void deleteBridge() {
		final Dialog build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		// The dialog window is stretched to fill the screen, and the aw1s_dialog_format layout
		// supplies the dimmed background and both buttons.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.aw1s_dialog_format);
		LinearLayout bg = (LinearLayout) build
				.findViewById(R.id.prv_background);
		bg.setVisibility(View.VISIBLE);
		LinearLayout dialog_back = (LinearLayout) build
				.findViewById(R.id.dialog_back);
		dialog_back.setVisibility(View.GONE);
		final Button keepButton = (Button) build.findViewById(R.id.btn_left);
		Button deleteButton = (Button) build.findViewById(R.id.btn_right);
		TextView tipTextView = (TextView) build.findViewById(R.id.text_title);
		TextView messageTextView = (TextView) build
				.findViewById(R.id.text_content);

		deleteButton.setBackgroundResource(R.drawable.w120_bt_gray_selector_right);
		keepButton.setBackgroundResource(R.drawable.w120_bt_red_selector_left);
		keepButton.setTextColor(getResources()
				.getColor(com.module.base.R.color.white));

		deleteButton.setTextColor(getResources().getColor(
				R.color.w120_wifi_guide_line2));
		tipTextView.setText(R.string.Reminder);
		messageTextView.setText(R.string.selnevik_hue_delete_hue);

		keepButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				build.dismiss();
			}
		});
		deleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The delete request is sent only when the stored ID is not -1. In every case the
				// dialog closes, this screen is popped, and bridges are requested again so the
				// shared bean can be refreshed.
				if (mApp.K1HueBean.getHueID() != -1) {
					JSONArray j = new JSONArray();
					j.put(mApp.K1HueBean.getHueID());
					sendDeleteBride(j);
				}
				build.dismiss();
				fm.popBackStack();
				sendGetAllBride();
			}
		});
	}

	private void showBuild() {
		// Dismissing the previous notice first keeps at most one on screen when a blocked row is
		// tapped repeatedly.
		if (build != null) {
			build.dismiss();
		}
		build = new Dialog(getActivity(), R.style.dialog);

		build.show();

		Window window = build.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置当前Window的View
		window.setContentView(R.layout.selnevik_wifi_dialog_connecting);

		// Touches outside are ignored, so only the OK button closes the notice.
		build.setCanceledOnTouchOutside(false);
		TextView wifi_others = (TextView) build
				.findViewById(com.module.wdb80.R.id.login_wifi_others);
		ProgressBar circle = (ProgressBar) build
				.findViewById(R.id.step3_progressBar);
		ProgressBar step4_progressBar_conn = (ProgressBar) build
				.findViewById(R.id.progressBar_conn);
		// Both progress bars in the shared connecting layout are hidden, which turns it into a
		// plain message with one button.
		circle.setVisibility(View.GONE);
		step4_progressBar_conn.setVisibility(View.GONE);
		Button wifi_other_dialog_CANCEL_1 = (Button) build
				.findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
		wifi_others.setVisibility(View.VISIBLE);
		wifi_other_dialog_CANCEL_1.setText(getString(R.string.OK));
		wifi_others.setText(""
				+ getResources().getString(
						R.string.selnevik_hue_bridge_network));
		wifi_other_dialog_CANCEL_1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				build.dismiss();
			}
		});
	}

	private void stardModeFragment(String modePos) {
		// The shared setting bean is cleared before the mode screen opens, so it cannot start with
		// a previous mode's settings.
		mApp.k1HueSettingBean = null;
		HueModeFragment modeFragment = new HueModeFragment();
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		Bundle bundle = new Bundle();
		bundle.putString("mode", modePos);
		modeFragment.setArguments(bundle);
		fragmentTransaction.replace(R.id.content_frame, modeFragment);
		fragmentTransaction
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	public void onEvent(ResponseMessageEvent eventResponse) {
		// Only bus messages whose raw text contains "hue" are handled; everything else is ignored.
		if (eventResponse.getMsg().contains("hue")) {
			try {
				// bridge unreachable: grey out the mode entries
				if (eventResponse.getMsg().contains("bridge network unreachable")
						|| eventResponse.getMsg().contains("bridge not in LAN")) {
					isBridgeUnreachable = true;
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							UpdateHue();
						}
					});
				}
				// The expected shape is {"message":{"response":"..."}}, where "response" is itself
				// a JSON string parsed again for "action". A missing key throws JSONException,
				// which is logged, and the message is dropped.
				JSONObject j = new JSONObject(eventResponse.getMsg());
				JSONObject jsonObject = j.getJSONObject("message");
				String mResponse = jsonObject.getString("response");
				String mAction = new JSONObject(mResponse).getString("action");
				// Rooms are matched on the exact action, while the other cases match a substring
				// of the whole message. A rooms reply whose text also contained
				// "respond_lights_info" would still take this branch because it is tested first.
				if (mAction != null && mAction.equals("respond_rooms_info")) {
					String rooms = new JSONObject(mResponse).getString("rooms");
					if (rooms == null || rooms.length() == 0) {
						return;
					}
					updateBridgeWhere(rooms);
				} else if (eventResponse.getMsg().contains("respond_lights_info")) {
					String lights = new JSONObject(mResponse)
							.getString("lights");
					if (lights == null || lights.length() == 0) {
						return;
					}
					updateBridgeLights(lights);
				} else if (eventResponse.getMsg().contains("respond_scenes_info")) {
					String scenes = new JSONObject(mResponse)
							.getString("scenes");
					if (scenes == null || scenes.length() == 0) {
						return;
					}
					updateBridgeScenes(scenes);
				} else if (eventResponse.getMsg().contains("return_bridges_info")) {
					String bridge = new JSONObject(mResponse)
							.getString("bridge");
					// Message 2 is posted even when the bridge string is empty, so the handler
					// rereads the stored ID and redraws the list or empty text in every case.
					if (bridge != null && bridge.length() != 0) {
						updateBridgeInfo(bridge);
					}
					handler.sendEmptyMessage(2);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * This only changes icons and text colour to the offline look. It does not restore them, and
	 * the click handlers enforce the block through isBridgeUnreachable.
	 */
	private void UpdateHue() {
		if (isBridgeUnreachable) {
			// The icon and label views are looked up in the inflated layout on each call rather
			// than being cached in fields.
			ImageView hue_disarm_iv = (ImageView) view.findViewById(R.id.iv_2);
			TextView disarm_tv = (TextView) view.findViewById(R.id.disarm_tv);
			ImageView hue_arm_iv = (ImageView) view.findViewById(R.id.iv_3);
			TextView arm_tv = (TextView) view.findViewById(R.id.arm_tv);
			ImageView hue_home_iv = (ImageView) view.findViewById(R.id.iv_4);
			TextView home_tv = (TextView) view.findViewById(R.id.home_tv);
			ImageView hue_alarm_iv = (ImageView) view.findViewById(R.id.iv_5);
			TextView alarm_tv = (TextView) view.findViewById(R.id.alarm_tv);
			hue_disarm_iv.setImageDrawable(getResources().getDrawable(
					R.drawable.hue_disarm_offile));
			disarm_tv
					.setTextColor(getResources().getColor(R.color.textwrite_80));
			hue_arm_iv.setImageDrawable(getResources().getDrawable(
					R.drawable.hue_arm_offile));
			arm_tv.setTextColor(getResources().getColor(R.color.textwrite_80));
			hue_home_iv.setImageDrawable(getResources().getDrawable(
					R.drawable.hue_home_offile));
			home_tv.setTextColor(getResources().getColor(R.color.textwrite_80));
			hue_alarm_iv.setImageDrawable(getResources().getDrawable(
					R.drawable.hue_alarm_offile));
			alarm_tv.setTextColor(getResources().getColor(R.color.textwrite_80));
		}
	}

	public void onResume() {
		super.onResume();
		// Re-enables the handler once the screen is visible again.
		isShow = true;
	}

	public void onStop() {
		super.onStop();
		// From here on, message 2 is ignored until onResume runs.
		isShow = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so the bus stops delivering replies to a
		// destroyed fragment.
		EventBusFactory.getInstance().unregister(this);
	}

	@Override
	public boolean onBack() {
		// This screen is popped before the base class handles the back press.
		fm.popBackStack();
		return super.onBack();
	}

}
