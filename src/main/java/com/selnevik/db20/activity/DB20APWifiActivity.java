/*
 * Hosts the access-point Wi-Fi setup screen: onCreate registers with the event bus, sets the
 * layout and places a DB20APGuideFragment in the content container. Back-key presses go to
 * whichever OnBackClickListener was last set, and its return value is used as the result.
 * onDestroy unregisters from the bus.
 */
package com.selnevik.db20.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.base.event.NetworkChangeEvent;
import com.base.utils.EventBusFactory;
import com.selnevik.db20.fragment.DB20APGuideFragment;
import com.selnevik.w120plus.R;

public class DB20APWifiActivity extends FragmentActivity {

	private FragmentManager fragmentManager;
	private OnBackClickListener onBackClickListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBusFactory.getInstance().register(this);
		setContentView(R.layout.p70_ap_wifi_activity);
		fragmentManager = getSupportFragmentManager();
		initView();
	}

	private void initView() {
		FragmentTransaction transaction;
		DB20APGuideFragment ap = new DB20APGuideFragment();
		transaction = fragmentManager.beginTransaction();
		// The guide fragment is committed with addToBackStack, so it is recorded as a back-stack
		// entry.
		transaction.replace(R.id.ip116s_ap_wifi_content, ap,
			"LiveVideoFragmentTag").addToBackStack(null).commit();
	}


	/**
	 * Receives NetworkChangeEvent from the bus and does nothing with it.
	 */
	public void onEvent(NetworkChangeEvent event) {
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is intercepted, and only once a listener is set; every other case
		// falls through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && onBackClickListener != null) {
			return onBackClickListener.onBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	public interface OnBackClickListener {
		boolean onBack();
	}


	public void setOnBackClickListener(OnBackClickListener onBackClickListener) {
		this.onBackClickListener = onBackClickListener;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBusFactory.getInstance().unregister(this);
	}

}
