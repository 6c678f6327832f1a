/*
 * Final step of the DB20 Wi-Fi setup: its start button refreshes the device list, sends the
 * phone's time zone to the new device, fetches the device's push ringtone setting from the server,
 * resets the AP guide's static state and replaces the setup activity with the main activity. mGid
 * comes from the "deviceId" argument in onResume, and the device-specific steps run only when it
 * is non-empty. Device messages are wrapped by buildMessage and posted as SendMessage events
 * through doSendChat. The ringtone reply arrives asynchronously and is stored by
 * saveRingtoneIndex, possibly after this fragment is gone.
 */
package com.selnevik.db20.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.base.data.CM;
import com.base.database.Account;
import com.base.event.GetDeviceList;
import com.base.event.SendMessage;
import com.base.utils.EventBusFactory;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.activity.DB20MainActivity;
import com.selnevik.db20.activity.DB20APWifiActivity;
import com.selnevik.utils.Log;
import com.selnevik.w120plus.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.TimeZone;

import org.apache.http.Header;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DB20SetWifiSuccessfullyFragment extends Fragment implements View.OnClickListener{
	private static final Log LOG = Log.getLog();
	private String mGid;
	private String timeZoneID;
	private View view;
	private ProgressBar progressBar1;
	private Button retry, cancel, start;
	private FragmentManager ftm;

	private DB20APWifiActivity apActivity;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ftm = getActivity().getSupportFragmentManager();
		view = inflater.inflate(R.layout.db20_frag_setwifisuccessfully, null);
		// The host must be DB20APWifiActivity or this cast throws ClassCastException.
		apActivity = (DB20APWifiActivity) getActivity();
		start = (Button) view.findViewById(R.id.star_tbtn);
		start.setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		Bundle arguments = getArguments();
		if (arguments != null) {
			// Read in onResume, so mGid stays null if the fragment was created without arguments.
			mGid = arguments.getString("deviceId");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.star_tbtn:
			String username = MainApplication.getInstance().getCache().getUsername();
			String password = MainApplication.getInstance().getCache().getPassword();
			GetDeviceList messageEvent = new GetDeviceList(getActivity(), username, password);
			// The device list refresh is posted to the event bus with a 200 ms delay.
			EventBusFactory.getInstance().postDelayed(messageEvent, 200L);

			if (!TextUtils.isEmpty(mGid)) {
				// The phone's default zone id, such as "Europe/Oslo", is what the device receives.
				timeZoneID = TimeZone.getDefault().getID();
				sendSetTimezone(timeZoneID);
				sendGetPsbInfo(username, password, mGid);
				
				// When the shared cache flags a DB20 add, it is also marked successful.
				if (CM.Companion.getMMemoryCache().isAddDB20) {
					CM.Companion.getMMemoryCache().isAddSuccess = true;
				}
				
				// The app's current account switches to the new device's account when one is
				// known.
				Account account = MainApplication.AccountManager.getAccount(mGid);
				if (account != null) {
					MainApplication.mApp.setAccount(account);

				}
			}
			// Resets the guide's static state so the next setup starts at page 1.
			DB20APGuideFragment.pageCount = 1;
			DB20APGuideFragment.AP = 0;
			DB20APGuideFragment.isSetAp = false;
			apActivity.finish();
			startActivity(new Intent(getActivity(), DB20MainActivity.class));
			break;
		}
	}
	/**
	 * Sends {"action":"timezone_set","timezone":id}; an exception from put is ignored and the
	 * message is sent with whatever was added.
	 */
	public void sendSetTimezone(String timezone_id) {
		JSONObject request = new JSONObject();

		try {
			request.put("action", "timezone_set");
			request.put("timezone", timezone_id);
		} catch (Exception e) {
		}

		String message = buildMessage(request);

		doSendChat(mGid, message);
	}

	
	/**
	 * Wraps a request as {"message":{"request":{...},"subject":"video"}}; the subject is always
	 * "video".
	 */
	private String buildMessage(JSONObject request) {
		JSONObject message = new JSONObject();
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("request", request);
			jobj.put("subject", "video");
			message.put("message", jobj);
		} catch (Exception e) {
		}

		return message.toString();
	}
	
	/**
	 * Null ids or messages are dropped; otherwise the message is posted to the event bus with a
	 * 100 ms delay.
	 */
	protected void doSendChat(String toId, String message) {
		if (toId == null || message == null) {
			return;
		}

		SendMessage msg = new SendMessage(toId, message);

		EventBusFactory.getInstance().postDelayed(msg, 100L);

	}
	
	/**
	 * Queries the server for the device's settings, sending the token URL-encoded in the "dcsn"
	 * header; this class passes the account password as the token. A successful body goes to
	 * saveRingtoneIndex, and failures are ignored.
	 */
	private void sendGetPsbInfo(String username, String token, final String ids) {

		String getQueryResultUrl = SystemUtility.getPsbInfo2(username, ids);

		SSLSocketFactory mySSLSocketFactory = SSLSocketFactory.getSocketFactory();
		AsyncHttpClient mhttpClient = new AsyncHttpClient();

		String dcsn = token;
		try {
			// If encoding throws, the raw token is sent instead.
			dcsn = URLEncoder.encode(dcsn, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		mhttpClient.addHeader("dcsn", dcsn);
		mhttpClient.setURLEncodingEnabled(true);
		mhttpClient.setSSLSocketFactory(mySSLSocketFactory);

		mhttpClient.get(getQueryResultUrl, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				if (response == null) {
					return;
				}

				String MSG = new String(response);
				saveRingtoneIndex(MSG, ids);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
			}
		});
	}
	/**
	 * Stores the push ringtone index for gid in the app cache. A "467" status ends parsing without
	 * saving; a missing status or data key throws into the catch. Only the first data item is
	 * read, and only if its deviceID equals gid. Its tone text is matched against six localized
	 * labels: for example the doorbell2 label stores "2", while an empty tone or an unmatched
	 * label stores "0".
	 */
	private void saveRingtoneIndex(String MSG, String gid) {
		String[] ringList;
		try {
			JSONObject jsonRoot = new JSONObject(MSG);
			String statusCode = jsonRoot.getString("status");
			if (statusCode != null && statusCode.equals("467")) {
				return;
			}

			JSONArray jsonData = jsonRoot.getJSONArray("data");
			if (jsonData.length() > 0) {
				JSONObject jsonItem = jsonData.getJSONObject(0);
				String tone = jsonItem.optString("tone", "");
				String deviceID = jsonItem.optString("deviceID", "");
				int iIndex = 0;

				// Labels need the attached context; once detached, every entry is empty, so the
				// match always yields index 0.
				if (isAdded()) {
					ringList = new String[] { getString(R.string.db20_set_notification_ringtone),
							getString(R.string.db20_set_notification_doorbell1),
							getString(R.string.db20_set_notification_doorbell2),
							getString(R.string.db20_set_notification_doorbell3),
							getString(R.string.db20_set_notification_doorbell4),
							getString(R.string.db20_set_notification_doorbell5) };
				} else {
					ringList = new String[] { "", "", "", "", "", "", "" };
				}

				if (deviceID.equals(gid)) {
					if (tone == null || tone.length() == 0) {
						tone = ringList[0];
					}

					if (tone.equals(ringList[0])) {
						iIndex = 0;
					} else if (tone.equals(ringList[1])) {
						iIndex = 1;
					} else if (tone.equals(ringList[2])) {
						iIndex = 2;
					} else if (tone.equals(ringList[3])) {
						iIndex = 3;
					} else if (tone.equals(ringList[4])) {
						iIndex = 4;
					} else if (tone.equals(ringList[5])) {
						iIndex = 5;
					}

					MainApplication.getInstance().getCache().setPusMsgRingtone(gid, "" + iIndex);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
