/*
 * Shows the success page at the end of the network setup and leaves the setup flow when its button
 * is pressed. onCreateView inflates the layout, hides the host's title bar, close image and title
 * text, and binds the button. The button's click brings up MainActivity with
 * FLAG_ACTIVITY_CLEAR_TOP, finishes the setup activity and may mark the add as successful in the
 * shared memory cache.
 */
package com.selnevik.w600.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.data.CM;
import com.base.database.AccountManager;
import com.selnevik.MainApplication;
import com.selnevik.activity.H4NetConfActivity;
import com.selnevik.activity.MainActivity;
import com.selnevik.w120plus.R;

public class H4APSuccFragment extends Fragment {
	public AccountManager acMger;
	
	private H4NetConfActivity main;
	private MainApplication mApp;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.aw1_frag_ap_succ,null);
		
		main = (H4NetConfActivity)getActivity();
		
		// mApp is filled only while still null, so repeated view creation keeps the first
		// application object.
		if(mApp == null){
			mApp = (MainApplication)getActivity().getApplication();
		}

		acMger = MainApplication.AccountManager;
		
		
		ImageView imgbtn  = (ImageView)getActivity().findViewById(R.id.image_aw1_delete_close);
		TextView imgTitle = (TextView)getActivity().findViewById(R.id.text_aw1_netconf_title);
		RelativeLayout rlTitle  = (RelativeLayout) getActivity().findViewById(R.id.rl_title);
		rlTitle.setVisibility(View.GONE);
		imgTitle.setVisibility(View.GONE);
		imgbtn.setVisibility(View.GONE);
		
		Button btn = (Button)view.findViewById(R.id.btn_aw1_succ_go);
		
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing MainActivity,
				// and the finish() below closes this setup activity too.
				Intent intent = new Intent(getActivity(), MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//关闭以前的
				startActivity(intent);
				getActivity().finish();
				
				// The add-success marker in the shared memory cache is set only when the Wi-Fi
				// setup was not started from settings.
				if(!MainApplication.isSetWifiFromSetting){
					CM.Companion.getMMemoryCache().isAddSuccess = true;
				}
			}
		});

		return view;
	}
}
