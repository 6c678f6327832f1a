/*
 * Side menu fragment that sends taps on its entries to a content screen in the host activity, an
 * external link, the cloud activity, or a logout confirmation dialog. onCreate gets the
 * application and its caches, registers on the event bus (onDestroy unregisters it) and requests
 * info for the cached username. onCreateView inflates the layout, and findViews wires the click
 * listeners and fills in the profile picture and nickname. The same profile refresh runs again in
 * onResume and whenever a ViewUpdateHeadIconEvent arrives. The cloud login posts the cached
 * credentials as JSON and keeps the token and user fields in the memory cache under "Cloud_" keys.
 */
package com.selnevik.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.event.ViewUpdateHeadIconEvent;
import com.base.jninative.MemoryCache;
import com.base.jninative.NativeAgent;
import com.base.utils.EventBusFactory;
import com.cloud.activity.CloudActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.activity.MainActivity;
import com.selnevik.utils.ToastUtil;
import com.selnevik.w120plus.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class LeftFragment extends Fragment implements android.view.View.OnClickListener {
	private FragmentManager ftm;
	private View view;
	private TextView About, Alexa, Nest, MyShares, Online, CloudPlan, WorkwithNest, Help, Logout, Rules,tvSelnevikCloud;
	private ImageView profileImage;
	private RelativeLayout profile_image_rl;
	private TextView name_tv;
	private MainApplication mApp;
	private MemoryCache mMemoryCache;
	private String mEmail;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mApp == null) {
			mApp = (MainApplication) getActivity().getApplication();
		}
		mMemoryCache = mApp.getMemoryCache();
		EventBusFactory.getInstance().register(this);
		SystemUtility.sendGetPsbInfo(mApp.getCache().getUsername());
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null root, so the view is returned unattached and the fragment manager
		// adds it to the container.
		view = inflater.inflate(R.layout.selnevik_frag_left_menu, null);
		this.ftm = this.getActivity().getSupportFragmentManager();
		findViews();
		return view;
	}

	/**
	 * Must run after view is assigned in onCreateView, because every lookup goes through it. It
	 * also sets mEmail, the key that onResume and the event handler reuse.
	 */
	public void findViews() {
		profileImage = (ImageView) view.findViewById(R.id.profile_image);

		profile_image_rl = (RelativeLayout) view.findViewById(R.id.left_menu_title);
		Rules = (TextView) view.findViewById(R.id.tvRules);
		Alexa = (TextView) view.findViewById(R.id.tvAlexa);
		Nest = (TextView) view.findViewById(R.id.tvNest);
		MyShares = (TextView) view.findViewById(R.id.tvMyShares);
		tvSelnevikCloud = (TextView) view.findViewById(R.id.tvSelnevikCloud);
		tvSelnevikCloud.setOnClickListener(this);
		Online = (TextView) view.findViewById(R.id.tvOnline);
		CloudPlan = (TextView) view.findViewById(R.id.tvCloudPlan);
		WorkwithNest = (TextView) view.findViewById(R.id.tvWorkwithNest);
		Help = (TextView) view.findViewById(R.id.tvHelp);
		About = (TextView) view.findViewById(R.id.tvAbout);
		Logout = (TextView) view.findViewById(R.id.tvLogout);

		profile_image_rl.setOnClickListener(this);
		Rules.setOnClickListener(this);
		Alexa.setOnClickListener(this);
		Nest.setOnClickListener(this);
		MyShares.setOnClickListener(this);
		Online.setOnClickListener(this);
		CloudPlan.setOnClickListener(this);
		WorkwithNest.setOnClickListener(this);
		Help.setOnClickListener(this);
		About.setOnClickListener(this);
		Logout.setOnClickListener(this);
		// mEmail is read only here. Later refreshes look up the image for this address even if the
		// cached username changes afterwards.
		mEmail = mApp.getCache().getUsername();
		
		String imageURI = mApp.getCache().getAccountImageURI(mEmail);
		// A null or empty path leaves the layout's default picture in place. Otherwise the stored
		// value is treated as a local file path.
		if(imageURI != null && !imageURI.isEmpty()) {
			Uri uri = Uri.fromFile(new File(imageURI));
			profileImage.setImageURI(uri);
		}
		
		name_tv=(TextView) view.findViewById(R.id.userName);
		 String userNickname = mApp.getCache().getUserNickname();
		// A null nickname keeps whatever text the layout or an earlier refresh put there.
		if (userNickname != null){
			name_tv.setText(userNickname);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Repeats the profile refresh from findViews, so changes stored in the cache while the
		// fragment was paused show up when it returns.
		String imageURI = mApp.getCache().getAccountImageURI(mEmail);
		if(imageURI != null && !imageURI.isEmpty()) {
			Uri uri = Uri.fromFile(new File(imageURI));
			profileImage.setImageURI(uri);
		}
		String userNickname = mApp.getCache().getUserNickname();
		if (userNickname != null){
			name_tv.setText(userNickname);
		}
	}
	/**
	 * Receives ViewUpdateHeadIconEvent through the bus registered in onCreate and runs the same
	 * nickname and picture refresh as onResume.
	 */
	public void onEventMainThread(ViewUpdateHeadIconEvent event){
		String userNickname = mApp.getCache().getUserNickname();
		if (userNickname != null){
			name_tv.setText(userNickname);
		}
		String imageURI = mApp.getCache().getAccountImageURI(mEmail);
		if(imageURI != null && !imageURI.isEmpty()) {
			Uri uri = Uri.fromFile(new File(imageURI));
			profileImage.setImageURI(uri);
		}
		
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBusFactory.getInstance().unregister(this);
	}

	@Override
	public void onClick(View v) {
		// Both start null. Entries that act directly (cloud, the tvNest link, logout) leave
		// fragment null, so nothing is switched. Tapping tvHelp, for example, sets the help title
		// and a HelpFragment, which are then passed to switchFragment.
		String title = null;
		Fragment fragment = null;
		switch (v.getId()) {
		case R.id.left_menu_title:
			title = "Edite";
			fragment = new EditeAccountFragment2();
			break;
		case R.id.tvRules:
			title = "Rules";
			fragment = new RulesFragment();
			break;
		case R.id.tvAlexa:
			title = this.getString(R.string.selnevik_main_left_alexa);
			fragment = new AmazonAlexaFragment();
			break;
		case R.id.tvSelnevikCloud:
			// "1" is stored only by a successful login callback. An unset value or "0" sends a new
			// login request, and that request opens CloudActivity itself when it succeeds.
			if("1".equals(mApp.getMemoryCache().get("Cloud_isLogin"))){
                this.startActivity(new Intent(getActivity(), CloudActivity.class));
            }else{
				SelnevikCloudLogin();
			}
			break;
		case R.id.tvNest:
			// An ACTION_VIEW intent with a web address, so whichever installed app handles such
			// links opens it outside this app.
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://home.nest.com"));
            startActivity(intent);
			break;
		case R.id.tvMyShares:
			title = this.getString(R.string.selnevik_main_left_myshares);
			fragment = new MySharesFragment();
			break;
		case R.id.tvOnline:
			fragment = new WebViewFragment();
			// This entry passes its address to WebViewFragment under the "URL" argument key and
			// sets no title.
			Bundle args = new Bundle();
			args.putString("URL", "http://getsmanos.nl");
			fragment.setArguments(args);
			break;
		case R.id.tvCloudPlan:
			title = "Cloud Plan";
			fragment = new CloudPlanFragment();
			break;
		case R.id.tvWorkwithNest:
			title = "Works with Nest";
			fragment = new WorkwithNestFragment();
			break;
		case R.id.tvHelp:
			title = this.getString(R.string.selnevik_main_help);
			fragment = new HelpFragment();
			break;
		case R.id.tvAbout:
			title = this.getString(R.string.selnevik_main_left_about);
			fragment = new SmanoaHomeFragment();
			break;
		case R.id.tvLogout:
			// logOut only shows the confirmation dialog. The logout steps run when its OK button
			// is pressed.
			logOut();
			title = this.getString(R.string.selnevik_main_left_log_out);
			break;

		default:
			break;
		}
		
		if (fragment != null) {
			switchFragment(fragment, title);
		}

		
	}	

	/**
	 * Does nothing when the fragment is detached or the host is not a MainActivity. Otherwise
	 * MainActivity.switchConent shows the new fragment.
	 */
	private void switchFragment(Fragment fragment, String title) {

		if (getActivity() == null)
			return;
		else if (getActivity() instanceof MainActivity) {
			MainActivity fca = (MainActivity) getActivity();
			fca.switchConent(fragment);

		}
	}
	
	
	
	private void logOut() {
		// The dialog is shown before its window is sized and given a layout. The progress section
		// is then hidden and the message section shown, so it works as a plain yes/no prompt.
		final Dialog dia = new Dialog(getActivity(), R.style.dialog);
		dia.show();
		Window win = dia.getWindow();
		win.setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		win.setContentView(R.layout.selnevik_dialog_logout);
		
		LinearLayout profressLin = (LinearLayout) dia.findViewById(R.id.prv_background);
		profressLin.setVisibility(View.GONE);
		
		LinearLayout contLin = (LinearLayout) dia.findViewById(R.id.dialog_back);
		contLin.setVisibility(View.VISIBLE);

		final Button dialog_cancel = (Button) dia.findViewById(R.id.dialog_cancel);
		final Button dialog_ok = (Button) dia.findViewById(R.id.dialog_ok);
		final TextView titleTx = (TextView) dia.findViewById(com.module.base.R.id.dialog_title);
		final TextView contTx = (TextView) dia.findViewById(R.id.dialog_content);
		
		dialog_ok.setText(R.string.YES);
		dialog_cancel.setText(R.string.NO);
		
		titleTx.setText(R.string.Reminder);
		contTx.setText(R.string.selnevik_main_left_log_out_content);
		
		// The order matters here. sendLogout reads the password from the cache before it is
		// set to "". The activity is finished last, after the cache and MQTT state
		// are reset.
		dialog_ok.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				try {
					// An empty user list is passed here. A JSONException is only printed, so the
					// rest of the logout still runs.
					SystemUtility.psbUserListSub(new ArrayList<String>(), getActivity());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				MainApplication.AccountManager.clear();
				sendLogout();
				mApp.getCache().setPassword("");
				SystemUtility.isLogout = true;
				NativeAgent.destroyAllMqtt();
				mApp.isSendGCMNotifiaction = null;
				dia.dismiss();
				mApp.getCache().setExit("0");
				getActivity().finish();
			}

		});

		dialog_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dia.dismiss();
			}
		});
	}
	/**
	 * A GET request with the username and password read at call time. Both callbacks are empty, so
	 * the outcome is ignored and logout does not wait for it.
	 */
	private void sendLogout(){
		String URL = SystemUtility.userLogout2(mApp.getCache().getUsername(), mApp.getCache().getPassword());
		AsyncHttpClient client = new AsyncHttpClient();
		client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
		client.get(URL, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
			}
		});
	}

	/**
	 * Builds a body such as {"email":..., "password":...} from the cached credentials. It posts
	 * this body as UTF-8 JSON with the application-wide context.
	 */
	private void SelnevikCloudLogin(){
		String username = mApp.getCache().getUsername();
		String password = mApp.getCache().getPassword();
		String urlString = SystemUtility.getSelnevikCloudLoginURL();
		JSONObject jsonBody = new JSONObject();
		try {
			jsonBody.put("email", username);
			jsonBody.put("password", password);

			ByteArrayEntity byteBody = null;
			try {
				byteBody = new ByteArrayEntity(jsonBody.toString().getBytes("UTF-8"));
				byteBody.setContentType(new BasicHeader("Content-Type", "application/json"));

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			AsyncHttpClient client = new AsyncHttpClient();
			client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
			client.post(MainApplication.mApp, urlString, byteBody, "application/json",
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
											  JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							// the response carries the session token, so only the login state is logged
							Log.e("SelnevikCloudresponse", "isLogin=" + response.optBoolean("isLogin"));

							try {
								// getBoolean throws when "isLogin" is missing, and the catch below
								// only prints it, so nothing is stored in that case. If "user" is
								// missing, the token and the "1" flag have already been set.
								if (response.getBoolean("isLogin")) {
									String Token = response.getString("token");
									mApp.getMemoryCache().set("Cloud_token", Token);
									mApp.getMemoryCache().set("Cloud_isLogin", "1");
									JSONObject user = response.getJSONObject("user");
									// Each user field is copied with a "Cloud_" prefix. For
									// example, {"id":"7","name":"A"} stores Cloud_id=7 and
									// Cloud_name=A.
									Iterator<?> it = user.keys();
									while (it.hasNext()) {
										String key = it.next().toString();
										String value = user.getString(key);
										mApp.getMemoryCache().set("Cloud_" + key, value);
									}
									// The response can arrive after the fragment has been
									// detached. In that case getActivity() is null and no screen is started.
									if (getActivity() != null) {
										Intent intent = new Intent(getActivity(), CloudActivity.class);
										LeftFragment.this.startActivity(intent);
									}
								} else {
									ToastUtil.showToast("Cloud service login failed!");
									// Resets the flag so the next tap on the cloud entry tries to
									// log in again.
									mApp.getMemoryCache().set("Cloud_isLogin", "0");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
											  Throwable throwable, org.json.JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable, errorResponse);
							// The toast is shown only when the error body parsed as JSON.
							// Otherwise the failure is just logged.
							if (errorResponse != null) {
								ToastUtil.showToast("Cloud service login failed!");
								Log.e("SelnevikCloudresponsefail",
										errorResponse.toString());
							} else {
								Log.e("SelnevikCloudresponsefail",
										errorResponse + "");
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
