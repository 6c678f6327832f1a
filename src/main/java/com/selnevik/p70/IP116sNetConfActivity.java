/*
 * Runs the device network-setup flow as a series of fragments in ip116s_ap_config, chosen by tag
 * string through switchFrag, which also sets the title for each step. The static flag is_AP_ADD_OK
 * marks a device as already added. While the flag is true, the back arrow deletes that device on
 * the server and tears down its MQTT session before finishing. The flag is reset on every onResume
 * and whenever the failure step is shown.
 */
package com.selnevik.p70;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.jninative.NativeAgent;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.MainApplication;
import com.selnevik.OnFragmentBackListener;
import com.selnevik.SystemUtility;
import com.selnevik.p70.fragment.IP116sAPFailedFragment;
import com.selnevik.p70.fragment.IP116sAPGetWiFiFragment;
import com.selnevik.p70.fragment.IP116sAPGuideFragment;
import com.selnevik.p70.fragment.IP116sAPSuccessfullyFragment;
import com.selnevik.utils.Log;
import com.selnevik.w120plus.R;

import org.apache.http.Header;

/**
 * 网络配置的界面
 */
public class IP116sNetConfActivity extends FragmentActivity {
	private static final Log LOG = Log.getLog();
	private ImageView ip116s_ap_back_imgv;
	private TextView ip116s_ap_title_tv;

	/**
	 * Public and static, so code outside this class can set it; it is cleared in onResume, in
	 * switchAPFail and after the back-arrow cleanup.
	 */
	public static boolean is_AP_ADD_OK=false;

	private OnFragmentBackListener mOnFragmentBackListener;

	private FragmentManager fm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ip116s_ap_activity);
		fm = getSupportFragmentManager();
		ip116s_ap_back_imgv = (ImageView) findViewById(R.id.ip116s_ap_back_imgv);
		// Tints the back arrow white.
		ip116s_ap_back_imgv.setColorFilter(getResources().getColor(com.module.base.R.color.white));
		ip116s_ap_title_tv = (TextView) findViewById(R.id.ip116s_ap_title_tv);

		ip116s_ap_back_imgv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                //把已经添加的设备删除掉
                if(is_AP_ADD_OK)
                {
                    // Device id and user name come from the application's cache, not from the
                    // fragments.
                    String deviceID = MainApplication.mApp.getCache().getIP116DeviceId();
                    String username  = MainApplication.mApp.getCache().getUsername();
                    delDevice(deviceID,username);
                    NativeAgent.destroyMqtt(deviceID);
                    is_AP_ADD_OK =false;
                }
				// Finishes whether or not a device was deleted; the delete request runs
				// asynchronously and may complete after the activity is gone.
				finish();
			}

		});
		// The guide is the first step on every creation, including recreation.
		switchFrag("IP116sAPGuideFragment");
	}

	@Override
	protected void onResume() {
		super.onResume();
		is_AP_ADD_OK = false;
	}

	/**
	 * Unknown tags do nothing; each known step replaces the container's fragment and adds a
	 * back-stack entry.
	 */
	public void switchFrag(String fragmentTag) {
		if ("IP116sAPGuideFragment".equals(fragmentTag)) {
			ip116s_ap_title_tv.setText(R.string.ip116s_process_add_device);
			switchAPGuide(fragmentTag);

		} else if ("IP116sAPGetWiFiFragment".equals(fragmentTag)) {
			ip116s_ap_title_tv.setText(R.string.ip116s_process_add_device);
			switchAPGetWifi(fragmentTag);
		} else if ("IP116sAPSuccessfullyFragment".equals(fragmentTag)) {
			ip116s_ap_title_tv
					.setText(R.string.ip116s_process_congratulation_title_tv);
			switchAPSuccess(fragmentTag);
		} else if ("IP116sAPFailedFragment".equals(fragmentTag)) {
			ip116s_ap_title_tv
					.setText(R.string.ip116s_process_connect_failed);
			switchAPFail(fragmentTag);
		}
	}

	/**
	 * Each call adds a fresh guide fragment under the given tag.
	 */
	private void switchAPGuide(String fragmentTag) {
		IP116sAPGuideFragment IP116sAPGuideFragment = (IP116sAPGuideFragment) fm
				.findFragmentByTag(fragmentTag);
		IP116sAPGuideFragment = new IP116sAPGuideFragment();
		fm.beginTransaction().replace(R.id.ip116s_ap_config, IP116sAPGuideFragment, fragmentTag)
				.addToBackStack(null).commit();
	}

	private void switchAPGetWifi(String fragmentTag) {
		IP116sAPGetWiFiFragment IP116sAPGetWiFiFragment = (IP116sAPGetWiFiFragment) fm
				.findFragmentByTag(fragmentTag);
		IP116sAPGetWiFiFragment = new IP116sAPGetWiFiFragment();
		fm.beginTransaction().replace(R.id.ip116s_ap_config, IP116sAPGetWiFiFragment, fragmentTag)
				.addToBackStack(null).commit();
	}
	/**
	 * Hides the back arrow and the title, so the arrow's delete-and-finish path can no longer be
	 * triggered after success; nothing here shows them again.
	 */
	private void switchAPSuccess(String fragmentTag) {

		IP116sAPSuccessfullyFragment IP116sAPSuccessfullyFragment = new IP116sAPSuccessfullyFragment();
		fm.beginTransaction()
				.replace(R.id.ip116s_ap_config, IP116sAPSuccessfullyFragment).addToBackStack(null)
				.commit();
		ip116s_ap_back_imgv.setVisibility(View.GONE);
		ip116s_ap_title_tv.setVisibility(View.GONE);
	}

	private void switchAPFail(String fragmentTag) {
		is_AP_ADD_OK = false;
		// An existing fragment with this tag is reused; in both branches it replaces the
		// container's content with a back-stack entry.
		IP116sAPFailedFragment failedFragment = (IP116sAPFailedFragment) fm.findFragmentByTag(fragmentTag);
		if (failedFragment == null) {
			failedFragment = new IP116sAPFailedFragment();
			fm.beginTransaction().replace(R.id.ip116s_ap_config, failedFragment, fragmentTag)
					.addToBackStack(null).commit();
		} else {
			fm.beginTransaction().replace(R.id.ip116s_ap_config, failedFragment, fragmentTag)
					.addToBackStack(null).commit();
		}
	}

    // delete the device on the server
    public void delDevice(final String deviceID, final String username) {
        // The URL comes from SystemUtility.delteDevice2; the outcome is only logged, with no retry
        // or feedback to the user.
        String path = SystemUtility.delteDevice2(username, deviceID);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
        client.get(path, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
                if (responseBody != null) {
                    String res = new String(responseBody);
                    LOG.e("dle Device request OK--->" + res);
                    return;
                } else {
                    return;
                }

            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] data,
                                  Throwable arg3) {
                if (data != null) {
                    String res = new String(data);
                    LOG.e("dle Device request" + res);
                }
            }
        });
    }

	public void setOnFragmentBackListener(
			OnFragmentBackListener mOnFragmentBackListener) {
		this.mOnFragmentBackListener = mOnFragmentBackListener;
	}

	/**
	 * A listener returning true consumes the press; otherwise the task moves to the background and
	 * the activity stays alive.
	 */
	@Override
	public void onBackPressed() {
		if (mOnFragmentBackListener != null) {
			if (mOnFragmentBackListener.onBack()) {
				return;
			}
		}
		moveTaskToBack(false);
	}


}
