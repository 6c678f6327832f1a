/*
 * Registers on the event bus in onCreate and unregisters in onDestroy. onCreateView asks the hub
 * for its Wi-Fi list through sendGetAW1Wifi. Replies arrive as ResponseMessageEvent, and only
 * those with cmd 1008 update the current SSID text and the network list. Tapping a network opens a
 * password dialog. Its OK button sends that ssid and password with sendSetAW1Wifi and shows the
 * ssid as current.
 */
package com.selnevik.w120fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.base.event.ResponseMessageEvent;
import com.base.utils.EventBusFactory;
import com.selnevik.w120plus.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Wi-Fi the W120 joins: the hub scans (1008) and lists the networks it sees (ap_ssid: ssid,
 * rssi, authmode); the network picked and its password go to the hub (2002 ap_set).
 */
public class W120SettingWifiFragment extends W120SettingPage {
	private TextView currentWifi;
	/**
	 * This list backs the adapter, so it is cleared and refilled in place, then followed by
	 * notifyDataSetChanged.
	 */
	private final List<String> ssids = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	/**
	 * Holds the most recently opened password dialog.
	 */
	private Dialog build;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered in onCreate, before onCreateView sends the request, so the reply can reach
		// onEventMainThread.
		EventBusFactory.getInstance().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.h4plus_fragment_setting_wifi, null);
		currentWifi = (TextView) view.findViewById(R.id.text_curren_wifi);
		ListView list = (ListView) view.findViewById(R.id.list_wifilist);
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, ssids);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// position indexes ssids, the same list the adapter shows, so this is the tapped
				// name.
				showPassword(ssids.get(position));
			}
		});
		initSettingTitle(R.string.w120_set_wifi, false);
		sendGetAW1Wifi();
		return view;
	}

	/**
	 * Parses each reply as JSON. Replies of other commands return early. Malformed JSON or a reply
	 * without "msg" is only logged.
	 */
	public void onEventMainThread(ResponseMessageEvent event) {
		try {
			JSONObject reply = new JSONObject(event.getMsg());
			if (reply.optInt("cmd") != 1008) {
				return;
			}
			JSONObject msg = reply.getJSONObject("msg");
			currentWifi.setText(msg.optString("ssid"));
			JSONArray aps = msg.optJSONArray("ap_ssid");
			ssids.clear();
			// A missing ap_ssid array leaves the list empty after the clear.
			for (int i = 0; aps != null && i < aps.length(); i++) {
				JSONObject ap = aps.getJSONObject(i);
				ssids.add(ap.getString("ssid"));
			}
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void showPassword(final String ssid) {
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		// The password dialog fills the whole screen.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.pt180_wifi_dialog_login);
		((TextView) build.findViewById(R.id.login_wifi_name)).setText(ssid);
		final EditText password = (EditText) build.findViewById(R.id.login_wifi_pass);
		build.findViewById(R.id.wifi_login_dialog_cancel_1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});
		build.findViewById(R.id.wifi_login_dialog_ok_1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendSetAW1Wifi(ssid, password.getText().toString());
				build.dismiss();
				// The current network text changes at once, without waiting for any reply.
				currentWifi.setText(ssid);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_left_image_back) {
			onBack();
		}
	}

	@Override
	public void onDestroy() {
		EventBusFactory.getInstance().unregister(this);
		super.onDestroy();
	}
}
