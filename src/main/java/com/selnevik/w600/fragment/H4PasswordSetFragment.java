/*
 * Shows the hub's keypad password entries and the switch that asks for a code when disarming from
 * home mode. On creation it shows the cached switch state and asks the hub for its user accounts
 * and for the switch. The account reply fills in the admin and duress user IDs and the duress
 * code, which open hands to the D11 change screens as arguments. Switch changes are sent at once,
 * except while showHomeMode is drawing the hub's value.
 */
package com.selnevik.w600.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.base.event.ResponseMessageEvent;
import com.base.utils.EventBusFactory;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.w120plus.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The hub's keypad passwords: the admin and duress codes (changed on the D11 screens, which check
 * the current admin code first) and whether disarming from home mode asks for the code.
 */
public class H4PasswordSetFragment extends H4BaseFragment implements View.OnClickListener {
	/** UserType of the admin and of the duress account in the hub's PasswdUserList. */
	private static final String ADMIN_TYPE = "0";
	private static final String DURESS_TYPE = "17";
	private FragmentManager fm;
	private SwitchButton homeModeSwitch;
	/**
	 * Stay null until the hub's account list has arrived; open passes them on exactly as they are.
	 */
	private String adminUserID;
	private String duressUserID;
	private String duressPassWord;
	/**
	 * True while showHomeMode sets the switch, so the switch listener does not send the hub's
	 * value back.
	 */
	private boolean updating;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBusFactory.getInstance().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fm = getActivity().getSupportFragmentManager();
		View view = inflater.inflate(R.layout.h4_fragment_password_set, null);
		view.findViewById(R.id.admin_password_rl).setOnClickListener(this);
		view.findViewById(R.id.duress_password_rl).setOnClickListener(this);
		homeModeSwitch = (SwitchButton) view.findViewById(R.id.switch_homemode_password);
		homeModeSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!updating) {
					// Only user changes reach the hub, as "1" for on or "0" for off.
					sendSetHomeModePasswd(isChecked ? "1" : "0");
				}
			}
		});
		initSettingTitle(R.string.h4_set_password);
		// A missing cached value (null) shows the switch off.
		showHomeMode(cachedValue("home_mode_passwd_en", null));
		sendGetUserAccountInfo();
		sendGetHomeModePasswd();
		return view;
	}


	private void showHomeMode(String enabled) {
		updating = true;
		homeModeSwitch.setChecked("1".equals(enabled));
		updating = false;
	}

	public void onEventMainThread(ResponseMessageEvent event) {
		String msg = event.getMsg();
		try {
			if (msg.contains("PasswdUserList")) {
				JSONObject response = new JSONObject(msg).getJSONObject("message").getJSONObject("response");
				Object list = response.get("PasswdUserList");
				// The list may arrive as a JSON array or as a string that holds one; the string is
				// parsed again, so both forms end up as a JSONArray.
				JSONArray users = list instanceof JSONArray ? (JSONArray) list : new JSONArray(list.toString());
				for (int i = 0; i < users.length(); i++) {
					JSONObject user = users.getJSONObject(i);
					// Entries of any other type are ignored; if two entries share a type, the
					// later one wins.
					String type = user.optString("UserType");
					if (ADMIN_TYPE.equals(type)) {
						// When Passwd is present, the admin's code also replaces the app-wide code
						// below; when it is absent, the previous code stays.
						adminUserID = user.optString("UserID");
						// The D11 screens check the code typed against this one.
						mApp.W600Hub_password = user.optString("Passwd", mApp.W600Hub_password);
					} else if (DURESS_TYPE.equals(type)) {
						duressUserID = user.optString("UserID");
						duressPassWord = user.optString("Passwd");
					}
				}
			} else if (msg.contains("home_mode_passwd_en")) {
				JSONObject response = new JSONObject(msg).getJSONObject("message").getJSONObject("response");
				// Any value other than "1", including a missing key read as "", shows the switch
				// off.
				showHomeMode(response.optString("home_mode_passwd_en"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.module.cloud.R.id.action_menuAndback:
			onBack();
			break;
		case R.id.admin_password_rl:
			// The admin screen gets no tag or title; like the duress screen, it also receives the
			// duress code through open.
			open(new D11SettingChangeAdminPwd(), adminUserID, null, null);
			break;
		case R.id.duress_password_rl:
			open(new D11SettingChangeDuressPwd(), duressUserID, "D11SettingChangeDuressPwd",
					getString(R.string.w600_duress_password));
			break;
		default:
			break;
		}
	}

	private void open(Fragment fragment, String userID, String tag, String titleName) {
		Bundle bundle = new Bundle();
		bundle.putString("UserID", userID);
		// Every screen opened from here gets the duress code, which is null until the hub has
		// answered.
		bundle.putString("duressPassWord", duressPassWord);
		bundle.putString("TitleName", titleName);
		fragment.setArguments(bundle);
		// replace swaps this fragment's view for the change screen, and addToBackStack lets back
		// return here; when it does, onCreateView runs again and asks the hub afresh.
		fm.beginTransaction().replace(R.id.content_frame, fragment, tag).addToBackStack(null).commit();
	}

	@Override
	public boolean onBack() {
		fm.popBackStack();
		return super.onBack();
	}

	@Override
	public void onDestroy() {
		EventBusFactory.getInstance().unregister(this);
		super.onDestroy();
	}
}
