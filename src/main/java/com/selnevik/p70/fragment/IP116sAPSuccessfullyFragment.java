/*
 * Handles the success screen's start button. It flags the memory cache, queues a device-list
 * refresh with the cached credentials 200 ms later, and marks the app as coming from AP setup. It
 * then asks the native agent to connect to the cached device id, finishes the host activity and
 * opens the main activity.
 */
package com.selnevik.p70.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.base.data.CM;
import com.base.event.GetDeviceList;
import com.base.jninative.NativeAgent;
import com.base.utils.EventBusFactory;
import com.selnevik.MainApplication;
import com.selnevik.p70.IP116sMainActivity;
import com.selnevik.utils.Log;
import com.selnevik.w120plus.R;

public class IP116sAPSuccessfullyFragment extends Fragment implements View.OnClickListener {

	private static final Log LOG = Log.getLog();

	private View view;
	private String mGid;
	private Button start;
	private FragmentManager ftm;
	private Button retry;
	private Button cancel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.ip116s_frag_ap_successfully, null);
		ftm = getActivity().getSupportFragmentManager();
		start = (Button) view.findViewById(R.id.star_tbtn);
		start.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.star_tbtn:
			//重新获取设备列表
			if (CM.Companion.getMMemoryCache().isAddP70) {
				CM.Companion.getMMemoryCache().isAddSuccess = true;
			}
			String username = MainApplication.mApp.getCache().getUsername();
			String password = MainApplication.mApp.getCache().getPassword();
			EventBusFactory.getInstance().postDelayed(new GetDeviceList(getActivity(), username, password),200);
			MainApplication.mApp.is_from_Ap_set = true;
			String ip116DeviceId = MainApplication.mApp.getCache().getIP116DeviceId();
			NativeAgent.getInstance().onConnect(ip116DeviceId,0);
			getActivity().finish();
			startActivity(new Intent(getActivity(), IP116sMainActivity.class)); 
			break;
		}
	}

}
