/*
 * Shows the devices the signed-in user has shared, grouped by the email of each person they were
 * shared with. onResume and a ViewUpdateShareDevice bus event both start an HTTPS fetch.
 * getShareList parses the reply, keeps only supported device types, groups them by email into the
 * map held by mApp, and keeps userList, the ordered list of emails, in step with that map.
 * myAdapter draws one row per email and splits that user's devices into admin and user tabs, each
 * shown in a nested ListView fed by myItemAdapter and sized by setListViewHeight. The title add
 * button and a row header both open AddFriendFragment and differ only in mApp.SHARE_USER.
 */
package com.selnevik.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.database.AMShareDevice;
import com.base.database.Account;
import com.base.event.EventMessage;
import com.base.event.ViewUpdateHeadIconEvent;
import com.base.event.ViewUpdateShareDevice;
import com.base.utils.EventBusFactory;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.custom.rounded.RoundedImageView;
import com.selnevik.utils.Log;
import com.selnevik.utils.ToastUtil;
import com.selnevik.w120plus.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的分享
 *
 */
public class MySharesFragment extends SelnevikBaseFragment implements
		OnClickListener {

	private static final Log LOG = Log.getLog();
	private View view;
	private ListView userShareList_lv;
	private ProgressBar aw1_share_pbar;
	private LinearLayout noShare;
	private myAdapter myadapter;
	/**
	 * Email-to-devices map, set from mApp in onResume and read by myAdapter; getShareList rebuilds
	 * its contents from each reply.
	 */
	private Map<String, List<AMShareDevice>> myShareList;
	/**
	 * Emails in display order; myAdapter maps each row position to an entry here, then looks that
	 * email up in myShareList.
	 */
	private List<String> userList =new ArrayList<String>();
	private String email;//用户账号

	/**
	 * The bus registration made here is undone only in onDestroy, so it outlives each view built
	 * in onCreateView.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		//自定义事件绑定到当前窗口
		EventBusFactory.getInstance().register(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// view must be assigned before initView, which finds every child through this field.
		view = inflater.inflate(R.layout.selnevik_frag_myshares, null);
		initActionTitle();
		hideMainBottom();
		initView();
		return view;
	}

	/**
	 * Runs each time the view is built: it empties userList so rows come only from the next reply,
	 * reads the account email used in the request, and shows the spinner with the empty state
	 * hidden until a reply or failure decides.
	 */
	private void initView() {
		userList.clear();
		email = mApp.getCache().getUsername();
		userShareList_lv = (ListView) view.findViewById(R.id.user_share_lv);
		aw1_share_pbar = (ProgressBar) view.findViewById(R.id.aw1_share_pbar);
		noShare = (LinearLayout) view.findViewById(R.id.no_share_rl);
		aw1_share_pbar.setVisibility(View.VISIBLE);
		noShare.setVisibility(View.GONE);
		myadapter = new myAdapter();
		userShareList_lv.setAdapter(myadapter);
	}

	@Override
	public boolean onBack() {
		showToggle();
		return super.onBack();
	}

	/**
	 * Receives clicks from the title back and add buttons, both wired to this fragment in
	 * initActionTitle.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_image_back:
			showToggle();
			break;
		case R.id.title_right_image:
			accountsList = MainApplication.AccountManager
			.getAccountList();
			boolean noOwnDevice = true;
			// The add button is allowed only when some account has auth 0 (its owner) and a
			// non-empty gid. The loop stops at the first such account, so a later account
			// cannot reset the flag.
			for (int i = 0; i < accountsList.size(); i++) {
				if (accountsList.get(i).getAuth() == 0) {
					noOwnDevice = false;
				}
				if (TextUtils.isEmpty(accountsList.get(i).getGid())) {
					noOwnDevice = true;
				}
				if (!noOwnDevice) {
					break;
				}
			}
			// Example: accounts [auth 1] leave the flag true; [auth 0 with empty gid] sets it
			// false then true again; both show the hint and stop here.
			if (noOwnDevice) {
				ToastUtil.showToast(getString(R.string.selnevik_left_share_nodevice_hint));
				return;
			}
			// An empty SHARE_USER starts a new share. A click on a row's header (access_itme, in the
			// adapter below) instead passes that user's email.
			mApp.SHARE_USER = "";
			mApp.getForSareUserList().clear();
			AddFriendFragment addFriendFragment = new AddFriendFragment();
			FragmentTransaction mFragmentTransaction = getActivity().getSupportFragmentManager()
					.beginTransaction();
			mFragmentTransaction.replace(R.id.content_frame,
					addFriendFragment);
			mFragmentTransaction
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			mFragmentTransaction.addToBackStack(null);
			// The transaction goes on the back stack, so Back rebuilds this view, and initView
			// plus onResume then fetch the list again.
			mFragmentTransaction.commit();
			break;

		default:
			break;
		}
	}

	/**
	 * The title bar belongs to the activity, so it is set up again on each view creation; the back
	 * and add buttons route to onClick and the second right button is hidden.
	 */
	private void initActionTitle() {
		initTitleBarGone();
		RelativeLayout w120_titlebar = (RelativeLayout) getActivity()
				.findViewById(R.id.w120_titlebar);
		w120_titlebar.setBackgroundColor(getResources().getColor(
				R.color.w120_title));
		ImageButton back = (ImageButton) getActivity().findViewById(
				R.id.title_left_image_back);
		back.setImageResource(R.drawable.w020_h_back);
		back.setColorFilter(getResources().getColor(
				com.module.base.R.color.white));
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		TextView tvtitle = (TextView) getActivity().findViewById(
				R.id.title_center_text_tile);
		tvtitle.setVisibility(View.VISIBLE);
		tvtitle.setText(R.string.selnevik_main_left_myshares);
		ImageButton mTitleMore = (ImageButton) getActivity().findViewById(
				R.id.title_right_image);
		ImageButton mTitleWifi = (ImageButton) getActivity().findViewById(
				R.id.title_right_image1);
		mTitleWifi.setVisibility(View.GONE);
		mTitleMore.setImageResource(R.drawable.w020_h_add02);
		mTitleMore.setVisibility(View.VISIBLE);
		mTitleMore.setOnClickListener(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	@Override
	public void onResume() {
		setTouchModeAboveNone();
		// This is the shared map held by the application, not a copy. Each parsed list replaces
		// its contents, so it keeps the last list across visits to this screen.
		myShareList = mApp.getSareList();
		// Right after initView userList is empty, so the list stays hidden and the spinner keeps
		// running until the request ends.
		if (userList==null || userList.size()==0) {
			userShareList_lv.setVisibility(View.GONE);
		}else {
			noShare.setVisibility(View.GONE);
			userShareList_lv.setVisibility(View.VISIBLE);
			myadapter.notifyDataSetChanged();
		}
		// The fetch runs on every resume, even when rows are already shown from an earlier reply.
		getShareAlias(email);
		super.onResume();
	}

	/**
	 * Builds the URL from the account email and sends a GET with the app's SSL socket factory; a
	 * new client is made per call, and each reply goes to getShareList.
	 */
	private void getShareAlias(String email) {
		String url;
		url = SystemUtility.getShareList2(email);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setSSLSocketFactory(SystemUtility
				.getMySSLSocketFactory());
		client.get(url,
				new AsyncHttpResponseHandler() {
					// Failures keep the current list; the spinner is hidden and the empty state is
					// shown when there is no list.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						aw1_share_pbar.setVisibility(View.GONE);
						if (userList.size() == 0) {
							noShare.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// new String(byte[]) decodes with the platform default charset.
						String responseString = new String(responseBody);

						getShareList(responseString);
					}
				});
	}

	/**
	 * Parses one reply. A null or empty string returns with no change, leaving the spinner as it
	 * was. Otherwise the map is cleared and refilled from the shareDevice array, and userList is
	 * trimmed to its keys.
	 */
	protected void getShareList(String responseString) {
		if (responseString==null || responseString.length()==0) {
			return;
		}
		JSONObject jsonobject;

		try {
			jsonobject = new JSONObject(responseString);

			// The list field is read as text and parsed again, so it may hold either a nested
			// object or a string of JSON; each array element is handled the same way below.
			String str_list = jsonobject.getString("list");
			JSONObject json_list = new JSONObject(str_list);

			JSONArray shareDevice = json_list.getJSONArray("shareDevice");
			int length = shareDevice.length();
			// The list is the server's whole list, so a share it no longer holds goes.
			myShareList.clear();
			// The spinner is hidden here only after the outer JSON parses. A parse error leaves it
			// visible; a failed request hides it in onFailure.
			aw1_share_pbar.setVisibility(View.GONE);
			if (length > 0) {
				noShare.setVisibility(View.GONE);
			} else {
				noShare.setVisibility(View.VISIBLE);
			}

			for (int i = 0; i < length; i++) {
				String str_devices = shareDevice.getString(i);
				JSONObject json_devices = new JSONObject(str_devices);

				// Keys are copied by name into the device; unknown keys are skipped, and getString
				// turns numbers into their text.
				Iterator iterator = json_devices.keys();
				AMShareDevice mShareDevice = new AMShareDevice();
				while (iterator.hasNext()) {
					String key = iterator.next().toString();
					String value = json_devices.getString(key);

					if (key == null) {
						key = "";
					}
					if (value == null) {
						value = "";
					}
					if (key.equals("auth")) {
						mShareDevice.setAuth(value);

					} else if (key.equals("day")) {
						mShareDevice.setDay(value);

					} else if (key.equals("deviceAlias")) {
						mShareDevice.setDeviceAlias(value);
					} else if (key.equals("deviceID")) {
						mShareDevice.setDeviceId(value);
					} else if (key.equals("period")) {
						mShareDevice.setPeriod(value);
					} else if (key.equals("shareAlias")) {
						mShareDevice.setShareAlias(value);
					} else if (key.equals("timezone")) {
						mShareDevice.setTimeZone(value);
					} else if (key.equals("userEmail")) {
						mShareDevice.setUsetEmail(value);
					} else if (key.equals("time")) {
						mShareDevice.setTime(value);
					}
					else if (key.equals("modelID")) {
						mShareDevice.setModeID(value);
					}

				}
				// A device is kept only when one of these five SystemUtility model checks accepts
				// its id, so a user whose devices all fail gets no row.
				if (SystemUtility.isW120Device(mShareDevice.getDeviceId())
						|| SystemUtility.isP70Device(mShareDevice.getDeviceId())
						|| SystemUtility.isDB20Device(mShareDevice.getDeviceId())
						|| SystemUtility.isW600Device(mShareDevice.getDeviceId())
						|| SystemUtility.isDB30Device(mShareDevice.getDeviceId())) {
					// The first device for an email since the clear starts a new list under that
					// email.
					if (myShareList.get(mShareDevice.getUsetEmail()) == null) {
						List<AMShareDevice> dev_devices = new ArrayList<AMShareDevice>();
						boolean add = true;
						for (int j = 0; j < dev_devices.size(); j++) {
							if (dev_devices.get(j).getDeviceId()
									.equals(mShareDevice.getDeviceId())) {
								dev_devices.set(j, mShareDevice);
								add = false;
							}

						}
						if (add) {
							dev_devices.add(mShareDevice);
						}
						myShareList
								.put(mShareDevice.getUsetEmail(), dev_devices);
						// Each email enters userList and asks for its photo only once while it stays
						// shared with, since userList keeps it across refreshes.
						if (!userList.contains((mShareDevice.getUsetEmail()))) {
							userList.add(mShareDevice.getUsetEmail());
							SystemUtility.sendGetUserPhoto(mShareDevice
									.getUsetEmail());
						}
					} else {
						// Later devices for the same email: one with an equal deviceId replaces
						// the stored device in place, otherwise it is appended. Example: ids A, B,
						// A give [A (the second), B].
						List<AMShareDevice> dev_devices = myShareList
								.get(mShareDevice.getUsetEmail());
						boolean add = true;
						for (int j = 0; j < dev_devices.size(); j++) {
							if (dev_devices.get(j).getDeviceId()
									.equals(mShareDevice.getDeviceId())) {
								dev_devices.set(j, mShareDevice);
								add = false;
							}

						}
						if (add) {
							dev_devices.add(mShareDevice);
						}
						myShareList
								.put(mShareDevice.getUsetEmail(), dev_devices);
						if (!userList.contains(mShareDevice.getUsetEmail())) {
							userList.add(mShareDevice.getUsetEmail());
							SystemUtility.sendGetUserPhoto(mShareDevice
									.getUsetEmail());
						}
					}
				}
			}
			// Emails are appended in reply order when first seen; this drops those the reply no
			// longer holds and keeps the rest in order. Example: [x, y] plus a reply with y and z
			// becomes [x, y, z], then [y, z].
			userList.retainAll(myShareList.keySet());

			// A null getActivity means the fragment is detached; rows need the activity to
			// inflate, so the empty state is set instead.
			if (userList == null || userList.size() == 0
					|| getActivity() == null) {
				userShareList_lv.setVisibility(View.GONE);
				noShare.setVisibility(View.VISIBLE);

			} else {
				myadapter.notifyDataSetChanged();
				userShareList_lv.setVisibility(View.VISIBLE);
				noShare.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * General bus messages get no handling here.
	 */
	@Override
	public void onEvent(EventMessage message) {

	}
	/**
	 * Redraws the rows so getView rereads each user's photo path from the cache.
	 */
	public void onEventMainThread(ViewUpdateHeadIconEvent event) {
		if (myadapter != null && myadapter.getCount() != 0) {
			myadapter.notifyDataSetChanged();
		}
	}

	/**
	 * A share change posted on the bus starts the same fetch as onResume.
	 */
	public void onEventMainThread(ViewUpdateShareDevice event) {

		getShareAlias(email);

	}
	/**
	 * 动态重新设置ListView的高度
	 *
	 * @param listView
	 */
	public void setListViewHeight(ListView listView) {
		// Sets a nested ListView's height to the sum of all its items, so the whole device list
		// shows inside the outer row.
		ListAdapter listAdapter = listView.getAdapter();

		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			// listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED specs, so each item reports its natural height
			// without a width limit.
			listItem.measure(0, 0);
			// 统计所有子项的总高度
			totalHeight += listItem.getMeasuredHeight();
		}
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Example: 3 items of 40px each with a 1px divider give 40*3 + 1*(3-1) = 122px. With 0
		// items the divider term is clamped to 0, so 0 items give 0.
		params.height = totalHeight + listView.getDividerHeight()
				* Math.max(listAdapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}
	/**
	 * Row adapter with one row per email in userList; getItem returns that email, and the row's
	 * devices come from myShareList.
	 */
	class myAdapter extends BaseAdapter {
		/**
		 * Holds the device list of the row bound most recently; each getView overwrites it.
		 */
		List<AMShareDevice> shareDevice;
		/**
		 * Tab chosen per row position: true shows the user tab, false or missing the admin tab. It
		 * is keyed by position, not email, so a choice stays with the position when userList
		 * changes.
		 */
		HashMap<Integer,Boolean> isUserMap = new HashMap<Integer,Boolean>();

		@Override
		public int getCount() {
			return userList.size();
		}

		@Override
		public Object getItem(int position) {
			return userList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup arg2) {
			final String userID;

			final ViewHolder holder;
			if (view == null) {

				holder = new ViewHolder();
				view = LayoutInflater.from(MySharesFragment.this.getActivity())
						.inflate(R.layout.selnevik_share_user_item, null);
				holder.userIcon = (RoundedImageView) view
						.findViewById(R.id.profile_image);
				holder.userName = (TextView) view.findViewById(R.id.user_name);
				holder.imageView = (ImageView) view.findViewById(R.id.next_iv);
				holder.access_itme = (RelativeLayout) view.findViewById(R.id.access_icon_name_ly);


				holder.llAdminLine = (LinearLayout) view.findViewById(R.id.llAdminLine);
				holder.llUserLine = (LinearLayout) view.findViewById(R.id.llUserLine);

				holder.shareList = (ListView) view
						.findViewById(R.id.devItme_list);
				holder.tvAdmin = (TextView) view.findViewById(R.id.tvAdmin);
				holder.tvUser = (TextView) view.findViewById(R.id.tvUser);
				holder.user_email = (TextView) view.findViewById(R.id.user_email);
				holder.viewAdmin = (ImageView) view.findViewById(R.id.viewAdmin);
				holder.viewUser = (ImageView) view.findViewById(R.id.viewUser);
				view.setTag(holder);
				// The tab map is filled only when a new row view is inflated and its size differs
				// from userList, and then positions without an entry are set to false. Users added later keep
				// the admin tab through the null check further down.
				int isUser_size = userList.size();
				if (isUser_size!=isUserMap.size()) {
					for (int j = 0; j < isUser_size; j++) {
						if (!isUserMap.containsKey(j)) {
							isUserMap.put(j, false);
						}
					}
				}

			} else {
				holder = (ViewHolder) view.getTag();
			}

			userID = userList.get(position);
			// When the email has no devices, the row is returned as inflated or recycled, keeping
			// whatever a recycled view last showed.
			if (myShareList == null || myShareList.size() == 0) {
				return view;
			}
			if (myShareList.get(userID) == null) {
				return view;
			}
			// Only the last device of this user with a non-empty shareAlias sets the name; the
			// second loop over shareDevice below sets it again the same way, so both loops leave
			// the same text.
			shareDevice = myShareList.get(userID);
			for (int i = 0 ;i<shareDevice.size();i++) {
				String shareAlias = shareDevice.get(i).getShareAlias();
				if (shareAlias!=null && shareAlias.length() != 0)
					holder.userName.setText(shareAlias);
			}
			holder.shareList.setEnabled(false);
			holder.user_email.setText(userID);
			// The cache gives a local file path for the user's photo; if there is none, the
			// default head icon is used.
			String imageFileUrl = mApp.getCache().getAccountImageURI(userID);
			if (imageFileUrl == null || imageFileUrl.isEmpty()) {
				holder.userIcon.setImageResource(com.module.cloud.R.drawable.selnevik_headicon);
			} else {
				File file = new File(imageFileUrl);
				Uri uri = Uri.fromFile(file);
				holder.userIcon.setImageURI(uri);
			}
			// The two lists are made once per holder and refilled on each bind, so the nested
			// adapter that holds one of them sees the new contents.
			if (holder.shareDeviceAdmin == null) {
				holder.shareDeviceAdmin = new ArrayList<>();
			}
			holder.shareDeviceAdmin.clear();

			if (holder.shareDeviceUser == null) {
				holder.shareDeviceUser = new ArrayList<>();
			}
			holder.shareDeviceUser.clear();
			for (int i = 0; i < shareDevice.size(); i++) {

				String shareAlias = shareDevice.get(i)
						.getShareAlias();
				if (shareAlias != null && shareAlias.length() != 0) {
					holder.userName.setText(shareAlias);
				}
				String auth = shareDevice.get(i).getAuth();
				// Devices whose auth equals AM_AUTH_ADVANCE go to the admin tab; all others, null
				// auth included, go to the user tab.
				if (auth != null && auth.equals(SystemUtility.AM_AUTH_ADVANCE)) {
					holder.shareDeviceAdmin.add(shareDevice.get(i));
				}else{
					holder.shareDeviceUser.add(shareDevice.get(i));
				}
			}

			// The nested adapter is made once per row view with the admin list; the tab restore
			// below swaps in the chosen list through updateAdapter.
			if (holder.mAdapter == null) {
				holder.mAdapter = new myItemAdapter(holder.shareDeviceAdmin);
				holder.shareList.setAdapter(holder.mAdapter);
				setListViewHeight(holder.shareList);
			}

			holder.access_itme.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The header passes this row's email to AddFriendFragment through
					// mApp.SHARE_USER, where the title add button passes an empty value.
					mApp.SHARE_USER=userID;
					mApp.getForSareUserList().clear();
					AddFriendFragment addFriendFragment = new AddFriendFragment();
					FragmentTransaction mFragmentTransaction = getActivity().getSupportFragmentManager()
							.beginTransaction();
					mFragmentTransaction.replace(R.id.content_frame,
							addFriendFragment);
					mFragmentTransaction
							.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					mFragmentTransaction.addToBackStack(null);
					mFragmentTransaction.commit();

				}
			});

			// Admin tab: highlights it, shows the admin devices, resizes the nested list and
			// records false for this position.
			holder.llAdminLine.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					holder.tvAdmin.setTextColor(getResources().getColor(R.color.w120_main_bg));
					holder.tvUser.setTextColor(getResources().getColor(R.color.w120_share_gray));
					holder.viewAdmin.setImageResource(R.drawable.aw1s_home_authority);
					holder.viewUser.setImageResource(R.drawable.aw1s_home_authority01);
					holder.mAdapter.updateAdapter(holder.shareDeviceAdmin);
					setListViewHeight(holder.shareList);
					LOG.e("position........onclick..... " + position);
					isUserMap.put(position, false);
				}
			});

			// User tab: highlights it, shows the user devices, resizes the nested list and records
			// true for this position.
			holder.llUserLine.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					holder.tvAdmin.setTextColor(getResources().getColor(R.color.w120_share_gray));
					holder.tvUser.setTextColor(getResources().getColor(R.color.w120_main_bg));
					holder.viewAdmin.setImageResource(R.drawable.aw1s_home_authority01);
					holder.viewUser.setImageResource(R.drawable.aw1s_home_authority);
					LOG.e("position........onclick..... " + position);
					holder.mAdapter.updateAdapter(holder.shareDeviceUser);
					setListViewHeight(holder.shareList);
					isUserMap.put(position, true);
				}
			});

			// positions added after the map was filled default to the admin tab
			Boolean isUser = isUserMap.get(position);
			// The tab is restored on every bind because a recycled view may still show another
			// row's tab and list.
			if (isUser == null || !isUser) {
				holder.tvAdmin.setTextColor(getResources().getColor(R.color.w120_main_bg));
				holder.tvUser.setTextColor(getResources().getColor(R.color.w120_share_gray));
				holder.viewAdmin.setImageResource(R.drawable.aw1s_home_authority);
				holder.viewUser.setImageResource(R.drawable.aw1s_home_authority01);
				holder.mAdapter.updateAdapter(holder.shareDeviceAdmin);
				setListViewHeight(holder.shareList);
			}else{
				holder.tvAdmin.setTextColor(getResources().getColor(R.color.w120_share_gray));
				holder.tvUser.setTextColor(getResources().getColor(R.color.w120_main_bg));
				holder.viewAdmin.setImageResource(R.drawable.aw1s_home_authority01);
				holder.viewUser.setImageResource(R.drawable.aw1s_home_authority);
				holder.mAdapter.updateAdapter(holder.shareDeviceUser);
				setListViewHeight(holder.shareList);
			}
			return view;
		}

		/**
		 * Row views plus the row's two device lists and nested adapter; all of it is reused when
		 * the row view is recycled.
		 */
		class ViewHolder {
			private RoundedImageView userIcon;
			private TextView userName;
			private ListView shareList;
			private TextView user_email;
			private RelativeLayout access_itme;
			private ImageView imageView;

			private LinearLayout llAdminLine;
			private LinearLayout llUserLine;

			private TextView tvAdmin;
			private TextView tvUser;

			private ImageView viewAdmin;
			private ImageView viewUser;

			private List<AMShareDevice> shareDeviceAdmin;
			private List<AMShareDevice> shareDeviceUser;

			myItemAdapter mAdapter;
		}
	}

	/**
	 * Lists device names for one tab of a row; updateAdapter replaces the backing list and
	 * redraws.
	 */
	class myItemAdapter extends BaseAdapter {

		private List<AMShareDevice> shareDevice;
		boolean first = false;

		public myItemAdapter(List<AMShareDevice> shareDevice) {
			this.shareDevice = shareDevice;
		}

		public void updateAdapter(List<AMShareDevice> shareDevice) {
			this.shareDevice = shareDevice;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return shareDevice.size();
		}

		@Override
		public Object getItem(int position) {
			return shareDevice.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * The name comes from the nickname of the account whose id matches the device. With no
		 * account or an empty nickname, a default name for the model is used, and ids of no known
		 * model hide the text.
		 */
		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			class Holder {
				private TextView dev_name;
			}

			Holder holder;
			if (view == null) {
				holder = new Holder();
				view = LayoutInflater.from(MySharesFragment.this.getActivity())
						.inflate(R.layout.selnevik_share_dev_item, null);
				holder.dev_name = (TextView) view
						.findViewById(R.id.user_name);
				view.setTag(holder);
			} else {
				holder = (Holder) view.getTag();
			}
			String dev_id = shareDevice.get(position).getDeviceId();

			String nickname = null;
			Account a=	MainApplication.AccountManager
					.getAccount(dev_id);
			if(a!=null)
				nickname=a.getNickName();

			if (SystemUtility.isW120Device(dev_id)) {
				if (nickname == null || nickname.length() == 0) {
					holder.dev_name.setText(getString(R.string.w120_name));
				} else {
					holder.dev_name.setText(nickname);
				}
				holder.dev_name.setVisibility(View.VISIBLE);
			} else if (SystemUtility.isW600Device(dev_id)) {
				if (nickname == null || nickname.length() == 0) {
					holder.dev_name.setText(getString(R.string.h4_name));
				} else {
					holder.dev_name.setText(nickname);
				}
				holder.dev_name.setVisibility(View.VISIBLE);
			}
			else if (SystemUtility.isP70Device(dev_id)) {
				if (nickname == null || nickname.length() == 0) {
					holder.dev_name.setText(getString(R.string.p70_name));
				} else {
					holder.dev_name.setText(nickname);
				}
				holder.dev_name.setVisibility(View.VISIBLE);
			}
			else if (SystemUtility.isDB30Device(dev_id)) {
				if (nickname == null || nickname.length() == 0) {
					holder.dev_name.setText(getString(R.string.db30_name));
				} else {
					holder.dev_name.setText(nickname);
				}
				holder.dev_name.setVisibility(View.VISIBLE);
			}
			else if (SystemUtility.isDB20Device(dev_id)) {
				if (nickname == null || nickname.length() == 0) {
					holder.dev_name.setText(getString(R.string.db20_name));
				} else {
					holder.dev_name.setText(nickname);
				}
				holder.dev_name.setVisibility(View.VISIBLE);
			}

			else {
				holder.dev_name.setVisibility(View.GONE);
			}

			return view;
		}
	}

	/**
	 * The unregister here pairs with the register in onCreate.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBusFactory.getInstance().unregister(this);
	}
}
