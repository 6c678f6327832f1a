/*
 * Shows the account list held by MainApplication.AccountManager and opens a tapped device's own
 * screen by testing its gid against each device line. The list is copied into devices on each
 * resume and on each DeviceListEvent from the event bus; the fragment joins the bus in onCreate
 * and leaves it in onDestroy. A tap stores the account in the app and records the gid in the cache
 * under that line's key. It then either swaps W120MainFragment into content_frame or starts that
 * line's activity. The four add buttons open each line's set-up activity, and the left title
 * button opens the side menu.
 */
package com.selnevik.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.base.database.Account;
import com.base.event.DeviceListEvent;
import com.base.utils.EventBusFactory;
import com.belrazo.activity.AddDeviceActivity;
import com.belrazo.activity.DB30MainActivity;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.activity.DB20MainActivity;
import com.selnevik.activity.H4NetConfActivity;
import com.selnevik.activity.W600MainActivity;
import com.selnevik.db20.activity.DB20APWifiActivity;
import com.selnevik.p70.IP116sMainActivity;
import com.selnevik.p70.IP116sNetConfActivity;
import com.selnevik.w120fragment.W120MainFragment;
import com.selnevik.w120plus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in account's devices (MainApplication.AccountManager), refreshed on each
 * DeviceListEvent. A tap opens the device's line the way MainActivity routes a notification; the entries
 * below the list open each line's set-up.
 */
public class DevicesListFragment extends SelnevikBaseFragment implements AdapterView.OnItemClickListener {
	private View view;
	private DevicesAdapter adapter;
	/** What the list shows: a copy, as the account list changes while a reload comes in. */
	private final List<Account> devices = new ArrayList<Account>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering in onCreate, before the view exists, means an event can arrive while adapter
		// is still null; onEventMainThread checks for that.
		EventBusFactory.getInstance().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.selnevik_frag_devices_list, null);
		initTitleBar();
		ListView list = (ListView) view.findViewById(R.id.devices_lv);
		// The empty view shows in place of the list whenever devices holds no account.
		list.setEmptyView(view.findViewById(R.id.devices_empty));
		adapter = new DevicesAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		for (int add : new int[]{R.id.devices_add_w600, R.id.devices_add_db20, R.id.devices_add_p70, R.id.devices_add_db30}) {
			view.findViewById(add).setOnClickListener(this);
		}
		return view;
	}

	private void initTitleBar() {
		initTitleBarGone();
		ImageButton menu = (ImageButton) getActivity().findViewById(R.id.title_left_image_back);
		menu.setVisibility(View.VISIBLE);
		// No image is set here, so the left button keeps whatever image the title bar already
		// shows. Its click opens the side menu in onClick.
		menu.setOnClickListener(this);
		TextView title = (TextView) getActivity().findViewById(R.id.title_center_text_tile);
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.app_name);
	}

	@Override
	public void onResume() {
		super.onResume();
		showActionTitle();
		setTouchModeAboveFull();
		// Reloading on every resume means a return from another screen shows the current account
		// list.
		showDevices();
	}

	public void onEventMainThread(DeviceListEvent event) {
		if (adapter != null) {
			showDevices();
		}
	}

	private void showDevices() {
		devices.clear();
		// Because the list is a copy, the adapter only sees changes when this method runs and
		// notifies it.
		devices.addAll(MainApplication.AccountManager.getAccountList());
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_left_image_back) {
			showToggle();
		} else if (v.getId() == R.id.devices_add_w600) {
			startActivity(new Intent(getActivity(), H4NetConfActivity.class));
		} else if (v.getId() == R.id.devices_add_db20) {
			startActivity(new Intent(getActivity(), DB20APWifiActivity.class));
		} else if (v.getId() == R.id.devices_add_p70) {
			startActivity(new Intent(getActivity(), IP116sNetConfActivity.class));
		} else if (v.getId() == R.id.devices_add_db30) {
			startActivity(new Intent(getActivity(), AddDeviceActivity.class));
		}
	}

	/** The list is the first screen: Back leaves it to MainActivity. */
	@Override
	public boolean onBack() {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
		// position indexes the copy the adapter shows, so it matches the tapped row even if the
		// account list has changed since.
		Account account = devices.get(position);
		String gid = account.getGid();
		// The account is set before any line is tested, so a gid that matches no line still
		// becomes the app's account but opens nothing.
		mApp.setAccount(account);
		// The first matching test wins. Only the W120 line stays in this activity, and it is added
		// to the back stack so Back returns to the list. setTouchModeAboveNone runs before it is
		// shown.
		if (SystemUtility.isW120Device(gid)) {
			getCache().setGid(gid);
			setTouchModeAboveNone();
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.content_frame, new W120MainFragment());
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack(null);
			ft.commit();
		} else if (SystemUtility.isW600Device(gid)) {
			getCache().setW600Gid(gid);
			startActivity(new Intent(getActivity(), W600MainActivity.class));
		} else if (SystemUtility.isP70Device(gid)) {
			getCache().setIP116DeviceId(gid);
			startActivity(new Intent(getActivity(), IP116sMainActivity.class));
		} else if (SystemUtility.isDB20Device(gid)) {
			getCache().setDB20DeviceId(gid);
			startActivity(new Intent(getActivity(), DB20MainActivity.class));
		} else if (SystemUtility.isDB30Device(gid)) {
			getCache().setDB30Gid(gid);
			startActivity(new Intent(getActivity(), DB30MainActivity.class));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBusFactory.getInstance().unregister(this);
	}

	class DevicesAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return devices.size();
		}

		@Override
		public Object getItem(int position) {
			return devices.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows reuse convertView; text1 shows deviceName and text2 the raw gid.
				convertView = LayoutInflater.from(getActivity()).inflate(android.R.layout.simple_list_item_2, parent, false);
			}
			Account account = devices.get(position);
			((TextView) convertView.findViewById(android.R.id.text1)).setText(deviceName(account));
			((TextView) convertView.findViewById(android.R.id.text2)).setText(account.getGid());
			return convertView;
		}

		/** The device's nickname, else the name of its line (as MySharesFragment shows it). */
		private String deviceName(Account account) {
			String nickname = account.getNickName();
			// A null or empty nickname falls back to the line's name. A gid that matches no line
			// is shown as itself, so the gid appears on both rows.
			if (nickname != null && nickname.length() != 0) {
				return nickname;
			}
			String gid = account.getGid();
			if (SystemUtility.isW120Device(gid)) {
				return getString(R.string.w120_name);
			} else if (SystemUtility.isW600Device(gid)) {
				return getString(R.string.h4_name);
			} else if (SystemUtility.isP70Device(gid)) {
				return getString(R.string.p70_name);
			} else if (SystemUtility.isDB30Device(gid)) {
				return getString(R.string.db30_name);
			} else if (SystemUtility.isDB20Device(gid)) {
				return getString(R.string.db20_name);
			}
			return gid;
		}
	}
}
