/*
 * Sets the hub up over its own access point. The next button registers this fragment with
 * Aw1NetAccept.RevData, then starts Aw1Net with an AP_CMD request. Replies reach analyze on the
 * socket's thread and are handed to the UI thread. There, AP_CMD replies fill the network list,
 * and a CONFIG_CMD reply shows the done tip and closes the connection. Picking a network opens a
 * password dialog whose OK sends CONFIG_CMD with the network's name, key, auth mode and the
 * username. onDestroy clears the receiver and closes the connection.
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

import com.base.data.CGI;
import com.selnevik.aw1.AnalyzeUtil.Aw1AnalyzeUtilly;
import com.selnevik.aw1.Util.Aw1Constant;
import com.selnevik.aw1.core.Aw1Core;
import com.selnevik.aw1.net.Aw1Net;
import com.selnevik.aw1.net.Aw1NetAccept;
import com.selnevik.w120.object.W120GetdeviceUIDSeri;
import com.selnevik.w120.object.W120SSIDInfoSeri;
import com.selnevik.w120plus.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets the W120 up on a Wi-Fi again through its own access point: with the phone on the hub's
 * network, the hub is asked over the LAN (Aw1Net, CGI.AW1_DEVICE_IP and AW1_DEVICE_PORT) for its
 * id and the networks it sees (1010), and is given the network picked and its key (1011).
 */
public class W120SetupWiFiFragment extends W120SettingPage implements Aw1NetAccept.Analyze {
	private TextView tip;
	/**
	 * networks and names are filled together in showNetworks, so a list position points to the
	 * same network in both. names backs the adapter.
	 */
	private final List<W120SSIDInfoSeri> networks = new ArrayList<W120SSIDInfoSeri>();
	private final List<String> names = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private Dialog build;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.w120_fragment_setup_wifi, null);
		tip = (TextView) view.findViewById(R.id.setup_wifi_tip);
		view.findViewById(R.id.setup_wifi_next).setOnClickListener(this);
		ListView list = (ListView) view.findViewById(R.id.list_wifilist);
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				showPassword(networks.get(position));
			}
		});
		initSettingTitle(R.string.w120_set_wifi, false);
		return view;
	}

	/** A reply of the hub, on the socket's thread. */
	@Override
	public void analyze(String result) {
		try {
			JSONObject json = new JSONObject(result);
			// cmd and seri are final so the Runnable below can read them on the UI thread.
			final int cmd = Aw1AnalyzeUtilly.getreturn_cmd(json);
			final W120GetdeviceUIDSeri seri = new W120GetdeviceUIDSeri();
			if (cmd == Aw1Constant.AP_CMD) {
				// Only AP_CMD replies are parsed; for any other command seri stays as created.
				Aw1AnalyzeUtilly.getAp_return(seri, json);
			}
			// Views may only be touched on the UI thread, so the reply is handled there.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (cmd == Aw1Constant.AP_CMD && seri.getSsid_Info() != null) {
						showNetworks(seri.getSsid_Info());
					} else if (cmd == Aw1Constant.CONFIG_CMD) {
						tip.setText(R.string.w120_setup_wifi_done);
						// After configuration the connection is closed, so a new scan needs the
						// next button again.
						Aw1Net.getClose();
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void showNetworks(List<W120SSIDInfoSeri> list) {
		// Each AP reply replaces the previous list rather than adding to it.
		networks.clear();
		names.clear();
		for (W120SSIDInfoSeri network : list) {
			// The "Others" entry (a network typed in) has no scan data to join with.
			if (network.getAuthMode() != null) {
				networks.add(network);
				names.add(network.getSsidName());
			}
		}
		adapter.notifyDataSetChanged();
	}

	private void showPassword(final W120SSIDInfoSeri network) {
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.pt180_wifi_dialog_login);
		((TextView) build.findViewById(R.id.login_wifi_name)).setText(network.getSsidName());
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
				// The auth mode comes from the scan entry, which showNetworks kept only when it
				// was not null. The SSID, key and username go in the same request.
				Aw1Net.getSend(Aw1Core.getInstance().configureDevice(Aw1Constant.CONFIG_CMD, Aw1Constant.SEQ,
						Aw1Constant.DEV_USER, Aw1Constant.DEV_PW, network.getSsidName(),
						password.getText().toString(), getCache().getUsername(), network.getAuthMode()));
				build.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.setup_wifi_next) {
			// The receiver is set before the connection starts, so replies to the first request
			// reach analyze.
			Aw1NetAccept.RevData(this);
			Aw1Net.getStart(CGI.INSTANCE.getAW1_DEVICE_IP(), CGI.INSTANCE.getAW1_DEVICE_PORT(),
					Aw1Core.getInstance().getUidSsid(Aw1Constant.AP_CMD, Aw1Constant.SEQ));
		} else if (v.getId() == R.id.title_left_image_back) {
			onBack();
		}
	}

	@Override
	public void onDestroy() {
		// With the receiver cleared, later replies no longer come to this fragment; the connection
		// is closed as well.
		Aw1NetAccept.RevData(null);
		Aw1Net.getClose();
		super.onDestroy();
	}
}
