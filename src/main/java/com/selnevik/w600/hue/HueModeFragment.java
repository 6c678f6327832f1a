/*
 * Shows and edits one hub mode's Hue linkage and scene; the mode comes from the "mode" argument
 * and the bridge from mApp.K1HueBean. The scene rows are built from mApp.k1HueSceneList and
 * rebuilt when the reply to sendGetSceneInfo arrives. The mode's settings arrive in a "settings"
 * reply and are mirrored in mApp.k1HueSettingBean, which showSetting draws. A switch flip or a
 * scene tap goes through update, which sends the whole settings object and writes the bean back so
 * later redraws agree.
 */
package com.selnevik.w600.hue;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.base.event.ResponseMessageEvent;
import com.base.utils.EventBusFactory;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.w120plus.R;
import com.selnevik.w600.bean.HueModeSettingBean;
import com.selnevik.w600.bean.HueSceneBean;
import com.selnevik.w600.fragment.H4BaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the Hue bridge does when the hub changes to one mode (argument "mode": the hub's event code,
 * 12 disarm, 13 arm, 14 home, 10 alarm): whether the lights follow it and which bridge scene they
 * take. The hub's settings for the mode (asked for by the settings page) are kept in
 * k1HueSettingBean; a change sends them back with the new values.
 */
public class HueModeFragment extends H4BaseFragment implements View.OnClickListener {
	private FragmentManager fm;
	private SwitchButton linkageSwitch;
	private ListView sceneList;
	private final List<HueSceneBean> scenes = new ArrayList<HueSceneBean>();
	private int event;
	private int bridgeId;
	/** The settings object as the hub gave it, sent back with the changed keys. */
	private JSONObject settings = new JSONObject();
	/**
	 * True while showSetting sets the switch and the checked row, so the switch listener does not
	 * send the hub's values back.
	 */
	private boolean updating;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBusFactory.getInstance().register(this);
		// The mode argument must be present and a decimal string, for example "13" for arm, or
		// parseInt throws.
		event = Integer.parseInt(getArguments().getString("mode"));
		bridgeId = mApp.K1HueBean.getHueID();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fm = getActivity().getSupportFragmentManager();
		View view = inflater.inflate(R.layout.h4_fragment_hue_mode, null);
		linkageSwitch = (SwitchButton) view.findViewById(R.id.switch_hue_linkage);
		sceneList = (ListView) view.findViewById(R.id.hue_scene_lv);
		linkageSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!updating) {
					update("islinkage", isChecked ? 1 : 0);
				}
			}
		});
		sceneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Example: tapping a scene whose id is 4 puts seq_id 4 and sends it with the
				// current islinkage.
				update("seq_id", scenes.get(position).getSceneSepID());
			}
		});
		initSettingTitle(R.string.h4_hue_mode);
		showScenes();
		sendGetSceneInfo(bridgeId);
		return view;
	}

	private void showScenes() {
		scenes.clear();
		// The list is copied so that positions here index the same scenes as the adapter rows
		// built below.
		scenes.addAll(mApp.k1HueSceneList);
		List<String> names = new ArrayList<String>();
		for (HueSceneBean scene : scenes) {
			names.add(scene.getSceneName());
		}
		sceneList.setAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_single_choice, names));
		showSetting();
	}

	/** Shows the mode's settings, once the hub has given them. */
	private void showSetting() {
		HueModeSettingBean bean = mApp.k1HueSettingBean;
		if (bean == null) {
			return;
		}
		updating = true;
		// Linkage shows on only for the value 1.
		linkageSwitch.setChecked(bean.getHueIslinkage() == 1);
		for (int i = 0; i < scenes.size(); i++) {
			// A stored -1, meaning no seq_id, checks no row unless a scene carries that id.
			if (scenes.get(i).getSceneSepID() == bean.getHueSceneSepID()) {
				sceneList.setItemChecked(i, true);
			}
		}
		updating = false;
	}

	private void update(String key, int value) {
		try {
			HueModeSettingBean known = mApp.k1HueSettingBean;
			// Until the hub's settings arrive, settings is empty, so it is seeded from the known
			// bean and a single change does not drop the other key; a -1 scene id is left out.
			// Example: with islinkage 1 and seq_id 3 known, turning linkage off sends
			// {islinkage:0, seq_id:3}.
			if (settings.length() == 0 && known != null) {
				settings.put("islinkage", known.getHueIslinkage());
				if (known.getHueSceneSepID() != -1) {
					settings.put("seq_id", known.getHueSceneSepID());
				}
			}
			settings.put(key, value);
			// The submit part names the bridge and the mode's event code that the settings apply
			// to.
			JSONObject submit = new JSONObject();
			submit.put("bridgeid", bridgeId);
			submit.put("event", event);
			sendHueSystemSetting(submit, settings);
			// Writes the sent values into the shared bean at once, without waiting for the hub to
			// confirm.
			readSettings(settings);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void readSettings(JSONObject object) {
		HueModeSettingBean bean = new HueModeSettingBean();
		bean.setHueIslinkage(object.optInt("islinkage"));
		// A missing seq_id becomes -1, while a missing islinkage becomes 0.
		bean.setHueSceneSepID(object.optInt("seq_id", -1));
		mApp.k1HueSettingBean = bean;
	}

	public void onEventMainThread(ResponseMessageEvent eventResponse) {
		String msg = eventResponse.getMsg();
		try {
			if (msg.contains("respond_scenes_info")) {
				// The shared list is emptied before the reply's scenes are read into it, so scenes
				// from an earlier reply do not remain.
				mApp.k1HueSceneList.clear();
				JSONObject response = new JSONObject(msg).getJSONObject("message").getJSONObject("response");
				updateBridgeScenes(response.getString("scenes"));
				showScenes();
			} else if (msg.contains("\"settings\"")) {
				JSONObject response = new JSONObject(msg).getJSONObject("message").getJSONObject("response");
				Object value = response.get("settings");
				// The value may be a JSON object or a string holding one; either way it ends up as
				// the JSONObject that the next update sends back.
				settings = value instanceof JSONObject ? (JSONObject) value : new JSONObject(value.toString());
				readSettings(settings);
				showSetting();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == com.module.cloud.R.id.action_menuAndback) {
			onBack();
		}
	}

	@Override
	public boolean onBack() {
		// Pops this screen before the base class handles the back press.
		fm.popBackStack();
		return super.onBack();
	}

	@Override
	public void onDestroy() {
		EventBusFactory.getInstance().unregister(this);
		super.onDestroy();
	}
}
