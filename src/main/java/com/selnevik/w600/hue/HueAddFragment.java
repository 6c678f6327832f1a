package com.selnevik.w600.hue;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.base.event.ResponseMessageEvent;
import com.base.utils.EventBusFactory;
import com.selnevik.w120plus.R;
import com.selnevik.w600.fragment.H4BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds a Hue bridge to the hub: the hub starts looking for the bridge, the user presses the
 * bridge's link button and confirms, and the hub fetches the bridge's user name. A bridge that
 * gives none can still be added by force. Leaving before that cancels the bind.
 */
public class HueAddFragment extends H4BaseFragment implements View.OnClickListener {
	private FragmentManager fm;
	private TextView tip;
	private View forceAdd;
	private boolean bound;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBusFactory.getInstance().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fm = getActivity().getSupportFragmentManager();
		View view = inflater.inflate(R.layout.h4_fragment_hue_add, null);
		tip = (TextView) view.findViewById(R.id.hue_add_tip);
		forceAdd = view.findViewById(R.id.hue_force_add);
		forceAdd.setOnClickListener(this);
		view.findViewById(R.id.hue_add_next).setOnClickListener(this);
		initSettingTitle(R.string.selnevik_set_hue_add);
		sendSetBindBridhe();
		return view;
	}

	public void onEventMainThread(ResponseMessageEvent event) {
		String msg = event.getMsg();
		if (!msg.contains("username") && !msg.contains("add_bridge")) {
			return;
		}
		try {
			JSONObject response = new JSONObject(msg).getJSONObject("message").getJSONObject("response");
			if (response.optString("username").length() != 0 || "force_add_bridge".equals(response.optString("action"))) {
				bridgeAdded();
			} else if (response.has("username")) {
				// The bridge gave no user name: its button was not pressed.
				tip.setText(R.string.h4_hue_add_fail);
				forceAdd.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** The bridge is the hub's now: the settings page asks for the bridges again. */
	private void bridgeAdded() {
		bound = true;
		sendGetAllBride();
		fm.popBackStack();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.module.cloud.R.id.action_menuAndback:
			onBack();
			break;
		case R.id.hue_add_next:
			sendGetBindBrideName();
			break;
		case R.id.hue_force_add:
			sendForceAddBridge();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onBack() {
		if (!bound) {
			sendSetCanaelBindBride();
		}
		fm.popBackStack();
		return super.onBack();
	}

	@Override
	public void onDestroy() {
		EventBusFactory.getInstance().unregister(this);
		super.onDestroy();
	}
}
