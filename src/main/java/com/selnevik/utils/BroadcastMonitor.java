/*
 * On every broadcast it receives, posts a NetworkChangeEvent that says whether the active network
 * is connected.
 */
package com.selnevik.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.base.event.NetworkChangeEvent;
import com.base.utils.EventBusFactory;

/**
 * 网络状态监听：网络变化时发布 NetworkChangeEvent。
 */
public class BroadcastMonitor extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager or no active network both count as not connected (false).
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		EventBusFactory.postEvent(new NetworkChangeEvent(info != null && info.isConnected()));
	}
}
