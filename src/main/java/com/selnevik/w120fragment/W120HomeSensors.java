/*
 * Drives the swipeable home screen of camera pages. Page 0 is a home page, and each later page
 * shows one camera's live video with controls for audio, two-way talk, snapshot, recording and
 * privacy mode. ViewLiveSensorEvent builds or resizes the indicator dots and the JazzyViewPager,
 * whose inner adapter inflates each page and wires its controls to NativeAgent calls. The outer
 * class and the adapter share playback state (isPlay, mPosition, deviceid, isStartRecord, the
 * record timer and its counters), so leaving a page through onPageSelected stops its stream and
 * any recording before the next page becomes current. Pages are looked up again by position
 * through setObjectForPosition and findViewFromObject, which showBuffing, hideBuffing and
 * setPrivMode rely on.
 */
package com.selnevik.w120fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.database.Account;
import com.base.jninative.MemoryCache;
import com.base.jninative.NativeAgent;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.custom.view.JazzyViewPager;
import com.selnevik.custom.view.OutlineContainer;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.utils.Log;
import com.selnevik.utils.MyUtil;
import com.selnevik.w120plus.R;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class W120HomeSensors {
	
	private static final Log LOG = Log.getLog();
	/**
	 * Screen size read in the constructor; setupJazziness sizes the pager to four fifths of its
	 * width and its full height.
	 */
	private DisplayMetrics dm = new DisplayMetrics();
	private Activity mActivity;
	private MainApplication mApp;
	private W120MainFragment mainFragment;
	public JazzyViewPager mJazzy;
	private RelativeLayout pageLayout;	
	private SensorCtrlAdapter pagerAdapter;
	/**
	 * Number of indicator dots built and attached; after each ViewLiveSensorEvent it equals the
	 * page count, and a mismatch is what triggers rebuilding and adding or removing dots.
	 */
	private int imgCount = 0;
	
	private ArrayList<String> mSensorList;
	private View mView;
	/**
	 * Index of the current page; 0 is the home page, so the checks of mPosition > 0 mean a camera
	 * page is showing.
	 */
	protected int mPosition = 0;
	protected int mPosPressed = -1;
	protected String uid_pressed = "";
	/**
	 * Set when a play button starts a stream and cleared by stopPlay or a page change; showBuffing
	 * and hideBuffing do nothing while it is false.
	 */
	boolean isPlay = false;
	private ViewGroup viewPoints;
	private ImageView[] imageViews;
	private ImageView imageView;
	/**
	 * Patterns picked by the index stored under a sensor's date_format key; modifyPrivacyModeText
	 * indexes this array directly, so the stored value must be 0, 1 or 2.
	 */
	private String[] dateFormate = {"yyyy/MM/dd HH:mm:ss",
			"MM/dd/yyyy HH:mm:ss","dd/MM/yyyy HH:mm:ss"};
	/**
	 * Id of the camera on the current or last played page, set on page change, play and privacy
	 * switch changes; non-DB20 record paths and snapshot paths use it rather than a page's own id.
	 */
	public   String deviceid;
	private MemoryCache mMemoryCache;
	private int mCountPage;
	/**
	 * Recording state shared by every page: isStartRecord marks an active save, timer ticks once a
	 * second, recordNum counts the ticks and recordDate is the timestamp that names the .mp4 and
	 * its .png thumbnail.
	 */
	protected boolean isStartRecord = false;
	/**
	 * Tracks whether the control bar is shown, so a tap on the video can toggle it.
	 */
	protected boolean isShowFlags = false;
	protected Timer timer;
	protected int recordNum;
	protected String recordDate;
	
	protected Toast toast;
	
	private int wmHeight;
	private int wmWidth;
	private int mAViewHeight;
	private int mAViewWidth;
	
	/**
	 * Keeps the references, hides the dots when there is only one page, and builds the pager and
	 * dots through ViewLiveSensorEvent before measuring the display for the video area.
	 */
	public W120HomeSensors(MainApplication app, Activity activity, 
			W120MainFragment mainFragment, View view, ViewGroup tab, ArrayList<String> mSensorList, int pageCount) {
		mActivity = activity;
		mView = view;
		mApp = app;
		this.mSensorList = mSensorList;
		this.mainFragment = mainFragment;
		this.viewPoints = tab;
		this.mCountPage = pageCount;
		mPosPressed = -1;
		uid_pressed = "";
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// A single page needs no indicator.
		if (mCountPage == 1) {
			viewPoints.setVisibility(View.GONE);
		}
		ViewLiveSensorEvent(mSensorList, mCountPage);
		
		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		wmHeight = wm.getDefaultDisplay().getHeight();
		wmWidth = wm.getDefaultDisplay().getWidth();
		
		// Portrait only: height = width × 720 / 1280, a 16:9 area; a 1080-pixel-wide screen gives
		// 1080 × 720 / 1280 = 607 after integer division. In landscape both sizes keep their
		// default of 0, and instantiateItem applies them to every camera page's video area.
		if(wmHeight > wmWidth){
			mAViewHeight = wmWidth*720/1280;
			mAViewWidth = wmWidth;
		}
		
	}

	/**
	 * Attaches the pager to the sensor control container in the fragment's view; it needs mJazzy,
	 * so it runs after setupJazziness.
	 */
	private void initSensorCtrlView() {
		pageLayout = (RelativeLayout)mView.findViewById(R.id.aw1_h_sensorctrl);
		pageLayout.addView(mJazzy);
	}

	/**
	 * Creates the adapter and the pager and installs the page change listener that hands playback
	 * from one page to the next.
	 */
	private void setupJazziness(JazzyViewPager.TransitionEffect effect, int pageCount) {
		pagerAdapter = new SensorCtrlAdapter(pageCount);
		mJazzy = new JazzyViewPager(mActivity);
		mJazzy.setTransitionEffect(effect);
		mJazzy.setAdapter(pagerAdapter);
		mJazzy.setPageMargin(5);
		// Keeping pageCount pages off screen keeps every page alive, so findViewFromObject can
		// return the view of any position, including the page just left.
		mJazzy.setOffscreenPageLimit(pageCount);
		mJazzy.setClipChildren(false);
		mJazzy.setLayoutParams(new WindowManager.LayoutParams(dm.widthPixels * 4/5,
				dm.heightPixels));
		// The privacy text helper reads the date format and the privacy start time from this
		// cache.
		mMemoryCache = MainApplication.mApp.getMemoryCache();
		mJazzy.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				// Runs in three steps: fade every dot but the current one to half alpha, shut down
				// the stream of the page being left if one was playing, then make the new page
				// current and load its device id, privacy mode and online icon.
				mainFragment.cancelScreenOn();
				int curr = mJazzy.getCurrentItem();
				for (int i = 0; i < imageViews.length; i++) {
					imageViews[i].setAlpha(1.0f);
					if (curr != i) {
						imageViews[i].setAlpha(0.5f);
					}
				}

				// Tells the fragment playback has ended on every page change, even if nothing was
				// playing.
				mainFragment.statPlay(false);
				// mPosition still holds the page being left here; it is only updated to curr
				// below.
				if(isPlay){
					if(mPosition > 0){
						// An active recording is ended together with its timer before the player
						// stops and the device disconnects.
						if(isStartRecord){
							if(timer != null){
								timer.cancel();
							}
							isStartRecord = false;
							NativeAgent.getInstance().stopSave();
						}
						NativeAgent.getInstance().stopPlayer();
						NativeAgent.avDisConnect();

						isPlay = false;
						View view = mJazzy.findViewFromObject(mPosition);
						GLSurfaceView glSurfaceView = (GLSurfaceView) view.findViewById(R.id.aw1_main_glsurface_gl);						
						RelativeLayout play_bg = (RelativeLayout) view.findViewById(R.id.aw1_video_play_bg);
						RelativeLayout rec_rlt = (RelativeLayout) view.findViewById(R.id.aw1_video_rec_rlt);
						TextView recTiming_tv = (TextView) view.findViewById(R.id.aw1_video_rectiming_tv);
						ImageView play_imgb = (ImageView) view.findViewById(R.id.aw1_video_play_imgb);
						ProgressBar buffing_pBar = (ProgressBar) view.findViewById(R.id.aw1_video_buffing_pBar);
						LinearLayout video_page_llt = (LinearLayout) view.findViewById(R.id.ip116s_video_page_llt);
						ImageView sanpshot_imgv = (ImageView) view.findViewById(R.id.ip116s_live_pic_imgb);
						RelativeLayout logo_rlt = (RelativeLayout) view.findViewById(R.id.aw1_video_logo_rlt);
						TextView hint_tv = (TextView) view.findViewById(R.id.ip116s_video_hint_tv);
						ImageView record_imgv = (ImageView) view.findViewById(R.id.ip116s_video_record_imgv);
						// Resets the left page to its idle look: play overlay and button visible,
						// spinner, control bar and record badge hidden, and the record icon back
						// to its idle image.
						record_imgv.setImageResource(R.drawable.w020_h_video01);
						
						
						buffing_pBar.setVisibility(View.GONE);
						play_bg.setVisibility(View.VISIBLE);
						play_imgb.setVisibility(View.VISIBLE);
						video_page_llt.setVisibility(View.GONE);
						rec_rlt.setVisibility(View.GONE);
						recTiming_tv.setVisibility(View.GONE);
						glSurfaceView.requestRender();

						// Shows the last live.png saved for this camera, which hideBuffing takes
						// during play, so the stopped page keeps a still frame.
						String sensorId = mSensorList.get(mPosition);
						String path= SystemUtility.getSnapshotPath(sensorId, "live.png");
						if(new File(path).exists()){
							Bitmap snapshot = BitmapFactory.decodeFile(path);
							@SuppressWarnings("deprecation")
							Drawable drawable = new BitmapDrawable(snapshot);
							sanpshot_imgv.setBackground(drawable);
							sanpshot_imgv.setVisibility(View.VISIBLE);
						}
						// A recording that has ticked fewer than 4 times is discarded along with
						// its thumbnail. recordNum rises once per second from 0, so a recording
						// cut off after about 2.5 seconds has ticked at 0, 1 and 2 seconds,
						// reaches 3 and is deleted. DB20 devices use their own name prefix and
						// folder.
						if(SystemUtility.isDB20Device(deviceid)){
							if(recordDate != null && recordNum<4){
								String recordName = SystemUtility.DB20_VIDEO_FILE_NAME 
										+ recordDate + ".mp4";
								String recordPath = SystemUtility.getDB20RecordPath(deviceid, recordName);
								SystemUtility.deleteFile(new File(recordPath));
								
								String recordPNmae = SystemUtility.DB20_VIDEO_FILE_NAME
										+ recordDate + ".png";
								String recordPPath = SystemUtility.getDB20RecordPath(deviceid, recordPNmae);
								SystemUtility.deleteFile(new File(recordPPath));
							}
						}else{
							if(recordDate != null && recordNum<4){
								String recordName = SystemUtility.VIDEO_FILE_NAME+recordDate + ".mp4";
								String recordPath = SystemUtility.getRecordPath(deviceid, recordName);
								SystemUtility.deleteFile(new File(recordPath));
								
								String recordPNmae = SystemUtility.VIDEO_FILE_NAME+recordDate + ".png";
								String recordPPath = SystemUtility.getRecordPath(deviceid, recordPNmae);
								SystemUtility.deleteFile(new File(recordPPath));
							}
						}
						
						// Refreshes the privacy hint's time stamp on the page being left.
						modifyPrivacyModeText(hint_tv, sensorId);
					}
				}
				mPosition = curr;
				// Nothing is loaded for the home page.
				if(mPosition > 0){
					View view = mJazzy.findViewFromObject(mPosition);
					RelativeLayout play_bg = (RelativeLayout) view.findViewById(R.id.aw1_video_play_bg);
					ImageView play_imgb = (ImageView) view.findViewById(R.id.aw1_video_play_imgb);

					deviceid = mSensorList.get(curr);
					// Makes the new camera current for the app cache and applies its cached
					// privacy mode; setPrivMode skips the work when the mode equals the last one
					// applied.
					MainApplication.mApp.getCache().setIP116DeviceId(deviceid);
					String last_priv_mode = mApp.getMemoryCache().get(deviceid+"priv_mode");
					setPrivMode(last_priv_mode);
					Account acc = MainApplication.AccountManager.getAccount(deviceid);
					// An account whose online value is not 1 gets the offline picture on its play
					// button; with no account the play icon is used.
					if(acc != null && acc.getOnline() != 1){
						play_imgb.setImageResource(R.drawable.ip116_offline_pic);
					}
					else{
						play_imgb.setImageResource(R.drawable.db20_ic_video_play);
					}
				}
			}
		});
	}
	/**
	 * Writes the privacy hint followed by the time privacy mode began. That time is cached as
	 * seconds since the epoch and is multiplied by 1000 for Date, so 86400 becomes 86,400,000 ms,
	 * one day after the epoch. It is shown with the sensor's chosen pattern. If either cached
	 * value is missing or empty, the hint is left unchanged.
	 */
	private void modifyPrivacyModeText(TextView video_hint_tv, String sensorId) {
		String dateFormatText = mMemoryCache.get(sensorId+"date_format");
		String priv_on_sec_date = mMemoryCache.get(sensorId+"priv_on_sec");
		if(TextUtils.isEmpty(dateFormatText) || TextUtils.isEmpty(priv_on_sec_date)){
			return;
		}
		int dateFormatIndex = Integer.valueOf(dateFormatText);
		SimpleDateFormat format = new SimpleDateFormat(dateFormate[dateFormatIndex]);
		// Formatting in GMT+0 shows the stored instant in UTC rather than in the phone's zone.
		format.setTimeZone(TimeZone.getTimeZone("GMT+0"));
		String date = format.format(new Date(Long.valueOf(priv_on_sec_date) * 1000));
		if(null != video_hint_tv){
			video_hint_tv.setText(mActivity.getString(R.string.ip116s_live_camera_hint) + "\n" + date);
		}
	}

	/**
	 * Shows a one-button dialog with the live mode text, reusing the Wi-Fi connecting layout with
	 * both progress bars hidden; OK just dismisses it.
	 */
	private void showBuild() {
		
		final Dialog dialog = new Dialog(mActivity, R.style.dialog);
		dialog.show();
		Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.ip116s_wifi_dialog_connecting);
		// Touching outside does not close it; the button or back does.
		dialog.setCanceledOnTouchOutside(false);
		TextView text = (TextView) dialog.findViewById(com.module.wdb80.R.id.login_wifi_others);
		ProgressBar step3_progressBar = (ProgressBar) dialog.findViewById(R.id.step3_progressBar);
		ProgressBar progressBar_conn = (ProgressBar) dialog.findViewById(R.id.progressBar_conn);

		step3_progressBar.setVisibility(View.GONE);
		progressBar_conn.setVisibility(View.GONE);
		text.setText(R.string.live_mode);
		
		Button button = (Button) dialog.findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
		button.setBackgroundColor(mApp.getResources().getColor(R.color.w120_btn_bg));
		button.setText(R.string.OK);
		button.setTextColor(Color.WHITE);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		
		
	}

	/**
	 * Asks for confirmation before enabling privacy mode. The switch was already forced back on by
	 * the caller, so cancelling or backing out only reasserts that; OK turns it off and closes
	 * snapshot and record.
	 */
	private void privacyVideo(final SwitchButton priv_sbtn, final TextView hint_tv) {
		final Dialog dialog = new Dialog(mActivity, R.style.dialog);
		// The dialog is shown before its content is set, and its views are looked up from that
		// content afterwards.
		dialog.show();
		Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.w120_h_dialog_privmode);
		LinearLayout bg = (LinearLayout) dialog.findViewById(R.id.prv_background);
		Button cancel_button = (Button) dialog.findViewById(R.id.custom_dialog_cancel_1);
		Button ok_button = (Button) dialog.findViewById(R.id.custom_dialog_ok_1);
		TextView warn_tv = (TextView) dialog.findViewById(R.id.prv_warning);
		
		TextView tv = (TextView) dialog.findViewById(R.id.dialog_tv);
		
		ok_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Confirming sends mode 1 to the device and marks the stream closed, so snapshot
				// and record are refused. It then unchecks the switch with ignorePrivChange
				// raised, so the switch listener does not open this dialog again.
				dialog.dismiss();
				mainFragment.sendSetPrivMode(deviceid, 1);
				pagerAdapter.isClosed = true;
				ignorePrivChange = true;
				priv_sbtn.setChecked(false);
				ignorePrivChange = false;
				hint_tv.setVisibility(View.VISIBLE);
				modifyPrivacyModeText(hint_tv, deviceid);
				// Any recording in progress on the current page is ended and its badge hidden.
				View view = mJazzy.findViewFromObject(mPosition);
				TextView recTiming_tv = (TextView) view.findViewById(R.id.aw1_video_rectiming_tv);
				ImageView record_imgv = (ImageView) view.findViewById(R.id.ip116s_video_record_imgv);
				RelativeLayout rec_rlt = (RelativeLayout) view.findViewById(R.id.aw1_video_rec_rlt);
				if(isStartRecord){
					recTiming_tv.setVisibility(View.GONE);
					rec_rlt.setVisibility(View.GONE);
					record_imgv.setImageResource(R.drawable.w020_h_video01);
					timer.cancel();
					isStartRecord = false;
					NativeAgent.getInstance().stopSave();
				}
			}
		});
		
		cancel_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				priv_sbtn.setChecked(true);
			}
		});
		
		// Back or another cancellation keeps the switch on, the same as Cancel.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				priv_sbtn.setChecked(true);
			}
		});
		
	}

	/**
	 * Entry point for a changed sensor list; rebuilds the dots and the pager for the new count.
	 */
	public void updateHomeSensors(ArrayList<String> mSensorList, int pageCount) {
		ViewLiveSensorEvent(mSensorList, pageCount);
	}

	/**
	 * Rebuilds the page indicator dots and the pager for a new sensor list. Of the pageCount
	 * pages, page 0 is the home page and pages 1 and up are one per entry of mSensorList at the
	 * same index.
	 */
	public void ViewLiveSensorEvent(ArrayList<String> mSensorList,
			int pageCount) {
		this.mSensorList = mSensorList;
		
		
		// Indicator views are only rebuilt when the page count changes, reusing the dots already
		// created; otherwise the existing dots are kept as they are.
		if (imgCount != pageCount) {
			ImageView[] oldViews = imageViews;
			imageViews = new ImageView[pageCount];
			ViewGroup.LayoutParams wrapParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			for (int i = 0; i < pageCount; i++) {
				boolean reused = oldViews != null && i < oldViews.length;
				imageView = reused ? oldViews[i] : new ImageView(mActivity);
				// A reused dot is still attached and keeps the params its parent gave it.
				if (!reused) {
					imageView.setLayoutParams(wrapParams);
				}
				imageView.setPadding(5, 0, 5, 0);
				imageViews[i] = imageView;
				// Page 0 gets the home icon, dimmed to 0.8 unless it is current; camera pages get
				// a circle, dimmed to 0.5 unless current.
				if (i == 0) {
					imageViews[i].setImageDrawable(mActivity.getResources()
							.getDrawable(R.drawable.aw1_h_focushome));
					// 默认选中第一张图片
					if (mPosition != i) {
						imageViews[i].setAlpha(0.8f);
					}
				} else {
					imageViews[i].setImageDrawable(mActivity.getResources()
							.getDrawable(R.drawable.aw1_h_focuscircle));
					if (mPosition != i) {
						imageViews[i].setAlpha(0.5f);
					}
				}
				imageViews[i].setVisibility(View.VISIBLE);
			}
		}

		// First call: build the pager, attach it and add every dot. Later calls keep the pager and
		// only adjust the offscreen limit and the dots attached to viewPoints.
		if ((pagerAdapter == null) || (pageLayout == null)) {
			setupJazziness(JazzyViewPager.TransitionEffect.Standard, pageCount);
			initSensorCtrlView();
			for (int i = 0; i < pageCount; i++) {
				viewPoints.addView(imageViews[i]);
			}
		} else {
			mJazzy.setOffscreenPageLimit(pageCount);

			// Growing from 2 pages to 4 attaches the new dots at indices 2 and 3.
			if (imgCount < pageCount) {
				for (int j = imgCount; j < pageCount; j++) {
					viewPoints.addView(imageViews[j]);
				}
			} else if (imgCount > pageCount) {
				// Removes dots from the end. With imgCount 5 and pageCount 3, indices 4 and 3 are
				// removed, leaving three dots.
				for (int k = imgCount; k > pageCount; k--) {
					viewPoints.removeViewAt(k - 1);
				}
			}
		}
		
		// Setting count before notifying lets notifyDataSetChanged copy it into mChildCount, so
		// every existing page is rebuilt for the new list.
		pagerAdapter.count = pageCount;
		imgCount = pageCount;
		pagerAdapter.notifyDataSetChanged();
	}

	/**
	 * Moves the pager back to the home page at index 0, whatever value is passed; does nothing
	 * before the pager is built.
	 */
	public void setCurrentItem(int mlines) {
		if (mJazzy != null) {
			mJazzy.setCurrentItem(0);
		}
	}
	
	/**
	 * Asks NativeAgent to connect to the current camera; on the home page nothing happens.
	 */
	public void connect(){
		if(mPosition > 0){
			NativeAgent.getInstance().onConnect(deviceid, 0);
		}
	}
	
	/**
	 * Clears isPlay and, on a camera page, stops audio and the player and disconnects. The page's
	 * controls and any recording state are not touched here.
	 */
	public void stopPlay(){
		mainFragment.cancelScreenOn();
		isPlay = false;
		if(mPosition > 0){

			NativeAgent.getInstance().onStopAudio();
			NativeAgent.getInstance().stopPlayer();
			NativeAgent.getInstance();
			NativeAgent.avDisConnect();
			
		}
	}
	/**
	 * While playing, swaps the current page's play overlay and button for the buffering spinner.
	 */
	public void showBuffing(){
		if(isPlay){
			RelativeLayout play_bg = null;
			ImageView play_imgb = null;
			ProgressBar buffing_pBar = null;
			View view = mJazzy.findViewFromObject(mPosition);
			play_bg = (RelativeLayout) view.findViewById(R.id.aw1_video_play_bg);
			play_imgb = (ImageView) view.findViewById(R.id.aw1_video_play_imgb);
			buffing_pBar = (ProgressBar) view.findViewById(R.id.aw1_video_buffing_pBar);
			buffing_pBar.setVisibility(View.VISIBLE);
			play_bg.setVisibility(View.GONE);
			play_imgb.setVisibility(View.GONE);
		}
	}
	
	/**
	 * While playing, hides the overlay, button and spinner, reveals the logo, hides the stored
	 * still, and saves a fresh live.png for this camera that page builds and page changes display
	 * later.
	 */
	public void hideBuffing(){
		if(isPlay){
			View view = mJazzy.findViewFromObject(mPosition);
			RelativeLayout play_bg = (RelativeLayout) view.findViewById(R.id.aw1_video_play_bg);
			ImageView play_imgb = (ImageView) view.findViewById(R.id.aw1_video_play_imgb);
			ProgressBar buffing_pBar = (ProgressBar) view.findViewById(R.id.aw1_video_buffing_pBar);
			RelativeLayout logo_rlt = (RelativeLayout) view.findViewById(R.id.aw1_video_logo_rlt);
			ImageView sanpshot_imgv = (ImageView) view.findViewById(R.id.ip116s_live_pic_imgb);
			play_bg.setVisibility(View.GONE);
			play_imgb.setVisibility(View.GONE);
			buffing_pBar.setVisibility(View.GONE);
			logo_rlt.setVisibility(View.VISIBLE);
			sanpshot_imgv.setVisibility(View.GONE);
			
			String path= SystemUtility.getSnapshotPath(mSensorList.get(mPosition));
			NativeAgent.getInstance().snapshot(path, "live.png");
		}
	}
	
	/**
	 * Last mode applied by setPrivMode. The start value "-1" matches no mode that is acted on, so
	 * the next call applies whatever it gets; initLastPrivMode resets it to force that again.
	 */
	private String last_priv_mode = "-1";
	/**
	 * Raised around setChecked calls made by code, so the switch listener returns at once instead
	 * of acting as if the user toggled.
	 */
	private boolean ignorePrivChange = false;
	public void initLastPrivMode(){
		last_priv_mode = "-1";
	}
	/**
	 * Applies a mode string to the current camera page. "0" hides the hint and checks the switch;
	 * "1" shows the hint, unchecks the switch quietly and hides the control bar. Null, the home
	 * page, a page with no view or hint, and a repeat of the last mode are ignored, and any other
	 * string is only remembered.
	 */
	public void setPrivMode(String priv_mode){
		if(priv_mode == null || mPosition < 1) return;
		View view = mJazzy.findViewFromObject(mPosition);
		if(view == null){
			return;
		}
		
		TextView hint_tv = (TextView) view.findViewById(R.id.aw1_video_hint_tv);
		LinearLayout video_page_llt = (LinearLayout) view.findViewById(R.id.ip116s_video_page_llt);
		SwitchButton priv_sbtn = (SwitchButton) view.findViewById(R.id.aw1_home_priv_sbtn);
		if(hint_tv == null)
		{
			return;
		}
		if(last_priv_mode.equals(priv_mode)){
			return;
		}
		last_priv_mode = priv_mode;
		
		if(priv_mode.equals("0")){
			hint_tv.setVisibility(View.GONE);
			priv_sbtn.setChecked(true);
		}else if(priv_mode.equals("1")){
			
			
			hint_tv.setVisibility(View.VISIBLE);
			ignorePrivChange = true;
			priv_sbtn.setChecked(false);
			ignorePrivChange = false;
			video_page_llt.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Builds the pages: index 0 from the home layout and each later index from the live layout,
	 * wired to the sensor id at that index in mSensorList.
	 */
	private class SensorCtrlAdapter extends PagerAdapter{

		/**
		 * count is the page total; mChildCount is how many upcoming getItemPosition calls still
		 * answer POSITION_NONE after a data change.
		 */
		private int count = 0;
		private int mChildCount = 0;
		/**
		 * Last page inflated; instantiateItem fills it and then adds it to the container.
		 */
		private RelativeLayout view;
		/**
		 * Pairs the speaker icon with the mute call: false goes with sound01 and setAudioMute(1),
		 * true with sound02 and setAudioMute(0).
		 */
		protected boolean audioIsClick = false;
		/**
		 * Set when privacy mode is confirmed on, and cleared by play or by switching privacy off;
		 * snapshot and record refuse to work while it is set.
		 */
		protected boolean isClosed = false;
		/**
		 * Set by the play button; it gates the mic, snapshot and record controls.
		 */
		protected boolean isPlayStatus = false;
		protected boolean is_mic = false;
		/**
		 * The m_ views are copied from the page whose play button was last pressed, so startTask,
		 * startLoadingAnim and the record button runnables act on that page; they are null until
		 * then.
		 */
		private ImageView m_mic_imgv;
		private ImageView m_audio_imgv;
		protected int c_Position;
		/**
		 * lock and lockShoot serve only as monitors for the record and snapshot clicks.
		 */
		private byte[] lock = new byte[0];
		private byte[] lockShoot = new byte[100];
		/**
		 * Runs the delayed talk, mic stop and record button runnables on the looper of the thread
		 * that created the adapter.
		 */
		protected Handler handler = new Handler();
		private boolean isLongPress = false;
		private TextView m_hold_talk_tv;
		private ImageView m_talk_loading;
		private ImageView m_record_imgv;
		
		/**
		 * Posted 500 ms after a long press ends: stops outgoing audio and calls setAudioMute(0),
		 * matching the sound02 icon set on release.
		 */
		private Runnable stop_mic = new Runnable() {
			
			@Override
			public void run() {
				NativeAgent.getInstance().onStopAudio();
				NativeAgent.getInstance().setAudioMute(0);
			}
		};
		
		/**
		 * Posted 800 ms after the mic is touched; it only runs if the finger is still down,
		 * because release removes it.
		 */
		private Runnable two_way_speaker = new Runnable() {
			
			@Override
			public void run() {
				startTask();
			}
		};
		
		public SensorCtrlAdapter(int count) {
			this.count = count;
		}
		
		
		
		@Override
		public int getCount() {
			return count;
		}

		@Override
		public float getPageWidth(int position) {
			return 1f;
		}
		
		/**
		 * Copies the count into mChildCount before the pager asks for item positions, arming
		 * getItemPosition to drop that many pages.
		 */
		@Override
		public void notifyDataSetChanged() {
			mChildCount = getCount();
			super.notifyDataSetChanged();

		}

		
		@Override
		public boolean isViewFromObject(View arg0, Object obj) {
			// The pager may wrap a page in an OutlineContainer, in which case the page itself is
			// its first child.
			if (arg0 instanceof OutlineContainer) {
				return ((OutlineContainer) arg0).getChildAt(0) == obj;
			} else {
				return arg0 == obj;
			}
		}
		
		/**
		 * Starts the frame animation of m_talk_loading, whose drawable must be an
		 * AnimationDrawable; before any play press the field is null and nothing happens.
		 */
		private void startLoadingAnim(){
			if(m_talk_loading != null)
			{
				AnimationDrawable ad=(AnimationDrawable) m_talk_loading.getDrawable();
				ad.start();
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			RelativeLayout live_root = null;
			
			LayoutInflater mLi = LayoutInflater.from(mActivity);
			// Index 0 is the home page, which the fragment fills through updateHomeIndex.
			if(position == 0){
				view = (RelativeLayout)mLi.inflate(R.layout.w120_main_itme_page, null);// 通过inflate方法返回一个布局资源对象
				mainFragment.updateHomeIndex(view);
			}else{
				view = (RelativeLayout) mLi.inflate(R.layout.w120_main_live_item, null);
				RelativeLayout video_fullrlt = (RelativeLayout)view.findViewById(R.id.aw1_video_fullvideo_rlt);
				GLSurfaceView glSurfaceView = (GLSurfaceView) view.findViewById(R.id.aw1_main_glsurface_gl);
				live_root = (RelativeLayout) view.findViewById(R.id.aw1_main_top_rlt);
				final RelativeLayout play_bg = (RelativeLayout) view.findViewById(R.id.aw1_video_play_bg);
				final ImageView play_imgb = (ImageView) view.findViewById(R.id.aw1_video_play_imgb);
				final ProgressBar buffing_pBar = (ProgressBar) view.findViewById(R.id.aw1_video_buffing_pBar);
				RelativeLayout logo_rlt = (RelativeLayout) view.findViewById(R.id.aw1_video_logo_rlt);
				final RelativeLayout rec_rlt = (RelativeLayout) view.findViewById(R.id.aw1_video_rec_rlt);
				
				final TextView hint_tv = (TextView) view.findViewById(R.id.aw1_video_hint_tv);
				final View clickback_v = view.findViewById(R.id.aw1_video_clickback_v);
				final TextView recTiming_tv = (TextView) view.findViewById(R.id.aw1_video_rectiming_tv);
				final ImageView mic_imgv = (ImageView)view.findViewById(R.id.ip116s_video_mic_imgv);
				final ImageView audio_imgv = (ImageView)view.findViewById(R.id.ip116s_video_audio_imgv);
				ImageView snapshot_imgv = (ImageView)view.findViewById(R.id.ip116s_video_snapshot_imgv);
				final ImageView record_imgv = (ImageView)view.findViewById(R.id.ip116s_video_record_imgv);
				final ImageView rec_imgv = (ImageView) view.findViewById(R.id.aw1_video_rec_imgv);
				final LinearLayout video_page_llt = (LinearLayout) view.findViewById(R.id.ip116s_video_page_llt);
				TextView name_tv = (TextView) view.findViewById(R.id.aw1_home_name_tv);
				final SwitchButton priv_sbtn = (SwitchButton) view.findViewById(R.id.aw1_home_priv_sbtn);
				final ImageView sanpshot_imgv = (ImageView) view.findViewById(R.id.ip116s_live_pic_imgb);
				final TextView hold_talk_tv = (TextView) view.findViewById(R.id.w120_live_hold_talk_tv);
				final ImageView talk_loading_imgv = (ImageView) view.findViewById(R.id.ip116s_talk_loading);
				
				startLoadingAnim();
				
				// The video area gets the size computed in the constructor.
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)video_fullrlt.getLayoutParams();
				layoutParams.height = mAViewHeight;
				layoutParams.width = mAViewWidth;
				video_fullrlt.setLayoutParams(layoutParams);
				
				rec_rlt.setVisibility(View.GONE);
				recTiming_tv.setVisibility(View.GONE);
				// The page index is also the list index, so page 1 shows mSensorList.get(1).
				final String mDeviceid = mSensorList.get(position);
				
				// DB20 devices get no privacy switch.
				boolean isDeviceB20 = SystemUtility.isDB20Device(mDeviceid);
				if(isDeviceB20){
					priv_sbtn.setVisibility(View.GONE);
				}else{
					priv_sbtn.setVisibility(View.VISIBLE);
				}
				
				
				// Binds this camera's video output to the page's GL surface.
				NativeAgent.getInstance().initDevicesABView(mDeviceid, glSurfaceView);
				Account account = MainApplication.AccountManager.getAccount(mDeviceid);
				if(account != null && account.getNickName() != null )
				{
					name_tv.setText(account.getNickName());
				}
				// A stored "0" shows the switch on, and any other stored value shows it off. These
				// setChecked calls run before the listener below is attached, so they send
				// nothing.
				String priv = mApp.getMemoryCache().get(mDeviceid + "priv_mode");
				if(priv != null){
					
					if(priv.equals("0")){
						priv_sbtn.setChecked(true);
					}
					else{
						priv_sbtn.setChecked(false);
					}
				}
				
				if(account != null && account.getOnline() != 1){
					play_imgb.setImageResource(R.drawable.ip116_offline_pic);
				}
				else{
					play_imgb.setImageResource(R.drawable.db20_ic_video_play);
				}
				
				// Accounts with auth 2 get no privacy switch. Online 0 makes the switch
				// unclickable and online 1 clickable; other values leave it as inflated.
				if(account != null && account.getAuth() == 2){
					priv_sbtn.setVisibility(View.GONE);
				}
				if(account != null){
					if(account.getOnline() == 0)
						priv_sbtn.setClickable(false);
					else if(account.getOnline() == 1)
						priv_sbtn.setClickable(true);
				}
				
				
				// With a stored live.png the still and the logo are shown; without one the logo is
				// hidden.
				String path= SystemUtility.getSnapshotPath(mDeviceid, "live.png");
				if(new File(path).exists()){
					logo_rlt.setVisibility(View.VISIBLE);
					Bitmap snapshot = BitmapFactory.decodeFile(path);
					@SuppressWarnings("deprecation")
					Drawable drawable = new BitmapDrawable(snapshot);
					sanpshot_imgv.setBackground(drawable);
					sanpshot_imgv.setVisibility(View.VISIBLE);
				}else{
					logo_rlt.setVisibility(View.GONE);
				}
				
				modifyPrivacyModeText(hint_tv, mDeviceid);
				
				// While playing with privacy off ("0"), each tap on the video toggles the control
				// bar and flips isShowFlags to match.
				glSurfaceView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						if(isPlay){
							String privMode = mApp.getMemoryCache().get( mDeviceid + "priv_mode");
							Log.e("homesensor", "private mode = " + privMode);
							if("0".equals(privMode)){
								if(isShowFlags){
									video_page_llt.setVisibility(View.GONE);
								}else{
									video_page_llt.setVisibility(View.VISIBLE);
								}
								isShowFlags = !isShowFlags;
							}
						}
					}
				});
				
				play_imgb.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// Points the adapter's m_ views at this page first, so the talk and record
						// helpers work on it.
						m_hold_talk_tv = hold_talk_tv;
						m_mic_imgv = mic_imgv;
						m_audio_imgv = audio_imgv;
						m_talk_loading = talk_loading_imgv;
						m_record_imgv = record_imgv;
						
						mainFragment.statPlay(true);
						deviceid = mSensorList.get(position);
						MainApplication.mApp.getCache().setIP116DeviceId(deviceid);
						Account acc = MainApplication.AccountManager.getAccount(deviceid);
						if(acc != null)
						{
							// An offline camera does not start playback. mainFragment.statPlay(true) has
							// already been called at this point.
							if(acc.getOnline() != 1)
							{
								return;
							}
						}
						// Starts YUV play with setAudioMute(1) and the sound01 icon. It shows the
						// spinner until hideBuffing runs, shows the control bar and keeps the
						// screen on.
						isPlayStatus = true;
						isClosed = false;
						audioIsClick = false;
						isPlay = true;
						
						NativeAgent.getInstance().onStartYUVPlay(deviceid);
						NativeAgent.getInstance().setAudioMute(1);
						audio_imgv.setImageResource(R.drawable.w020_h_sound01);
						play_bg.setVisibility(View.GONE);
						play_imgb.setVisibility(View.GONE);
						buffing_pBar.setVisibility(View.VISIBLE);
						video_page_llt.setVisibility(View.VISIBLE);
						mainFragment.keepScreenOn();
						isShowFlags = true;
					}
				});
				
				audio_imgv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						if(audioIsClick){
							audio_imgv.setImageResource(R.drawable.w020_h_sound01);
							NativeAgent.getInstance().setAudioMute(1);
						}else{
							audio_imgv.setImageResource(R.drawable.w020_h_sound02);
							NativeAgent.getInstance().setAudioMute(0);
						}
						audioIsClick  = !audioIsClick;
					}
				});
				
				// Press-and-hold talk, active once a stream has started. Releasing before 800 ms
				// cancels the pending start, so a 500 ms tap sends nothing. Holding for 1500 ms
				// starts talking at 800 ms, and stop_mic ends it 500 ms after release. Returning
				// true keeps the touch events coming to this view.
				mic_imgv.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent arg1) {
						if(isPlayStatus == false){
							return false;
						}
						if(arg1.getAction() == MotionEvent.ACTION_DOWN){
							mic_imgv.setImageResource(R.drawable.w020_h_mic02);
							handler.postDelayed(two_way_speaker, 800);
							hold_talk_tv.setVisibility(View.VISIBLE);
						}else if(  arg1.getAction() == MotionEvent.ACTION_UP   ||   
								arg1.getAction() == MotionEvent.ACTION_CANCEL) {
							handler.removeCallbacks(two_way_speaker);
							// Only a press that reached startTask needs its audio stopped and the
							// speaker icon switched.
							if(isLongPress)
							{
								audioIsClick = true;
								audio_imgv.setImageResource(R.drawable.w020_h_sound02);
								handler.postDelayed(stop_mic, 500);
							}
							mic_imgv.setImageResource(R.drawable.w020_h_mic01);
							hold_talk_tv.setVisibility(View.GONE);
							talk_loading_imgv.setVisibility(View.GONE);
							isLongPress = false;
						}
						return true;
					}
				});
				
				
				
				snapshot_imgv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// Snapshots need an active stream and privacy mode off.
						if(isPlayStatus == false || isClosed){
							return;
						}
						// Taken on a new thread under a file name stamped in yyyyMMdd_HHmmss form.
						// DB20 devices use their own prefix and folder under the page's id; others
						// use the shared deviceid.
						synchronized(lockShoot) {
						new Thread(new Runnable(){

								@Override
								public void run() {
									String pngName = null;
									SimpleDateFormat format = null;
									String Date = null;
									String path = null;
									if(SystemUtility.isDB20Device(mDeviceid)){
										format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
										Date = format.format(new java.util.Date());
										pngName = SystemUtility.DB20_PIC_FILE_NAME + Date + ".png";
										path = SystemUtility.getDB20HSnapshotPath(mDeviceid);
										NativeAgent.getInstance().snapshot(path, pngName);
									}else{
										format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
										Date = format.format(new java.util.Date());
										pngName = SystemUtility.PIC_FILE_NAME + Date + ".png";
										path = SystemUtility.getSnapshotPath(deviceid);
										NativeAgent.getInstance().snapshot(path, pngName);
									}
								}
							}).start();
						}
						
						
						// A 300 ms fade of the overlay from 0.3 to 0 alpha gives the capture
						// flash, and then the fragment is told a capture happened.
						ObjectAnimator mAnimator = ObjectAnimator.ofFloat(clickback_v, "alpha", 0.3f,0f);
						mAnimator.setDuration(300);
						mAnimator.start();
						mainFragment.onCapture();
					}
				});
				
				record_imgv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						if(isPlayStatus == false){
							return;
						}
						// With privacy on, a tap only cleans up: recordings under 4 ticks are
						// deleted and any active save is ended, and nothing new starts.
						if(isClosed){
							if(SystemUtility.isDB20Device(mDeviceid)){
								if(recordDate != null && recordNum<4){
									String recordName = SystemUtility.DB20_VIDEO_FILE_NAME 
											+ recordDate + ".mp4";
									String recordPath = SystemUtility.getDB20RecordPath(mDeviceid, recordName);
									SystemUtility.deleteFile(new File(recordPath));
									
									String recordPNmae = SystemUtility.DB20_VIDEO_FILE_NAME
											+ recordDate + ".png";
									String recordPPath = SystemUtility.getDB20RecordPath(mDeviceid, recordPNmae);
									SystemUtility.deleteFile(new File(recordPPath));
								}
							}else{
								if(recordDate != null && recordNum<4){
									String recordName = SystemUtility.VIDEO_FILE_NAME+recordDate + ".mp4";
									String recordPath = SystemUtility.getRecordPath(deviceid, recordName);
									SystemUtility.deleteFile(new File(recordPath));
									
									String recordPNmae = SystemUtility.VIDEO_FILE_NAME+recordDate + ".png";
									String recordPPath = SystemUtility.getRecordPath(deviceid, recordPNmae);
									SystemUtility.deleteFile(new File(recordPPath));
								}
								
							}
							if(isStartRecord){
								record_imgv.setImageResource(R.drawable.w020_h_video01);
								if(timer != null){
									timer.cancel();
								}
								rec_rlt.setVisibility(View.GONE);
								isStartRecord = false;
								NativeAgent.getInstance().stopSave();
							}
							
							return;
						}
						
						
						synchronized(lock) {
							
							// Start: one timestamp names both the .png thumbnail taken first and
							// the .mp4 being saved, and recordNum restarts at 0.
							if(isStartRecord == false){
								String pngName = null;
								SimpleDateFormat format = null;
								String path = null;
								String videoName = null;
								
								if(SystemUtility.isDB20Device(mDeviceid)){
									format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
									recordDate = format.format(new java.util.Date());
									path = SystemUtility.getDB20HRecordPath(mDeviceid);
									pngName = SystemUtility.DB20_VIDEO_FILE_NAME + recordDate + ".png";
									NativeAgent.getInstance().snapshot(path, pngName);
									videoName = SystemUtility.DB20_VIDEO_FILE_NAME + recordDate + ".mp4";
									recordNum = 0;
									NativeAgent.getInstance().startSave(path, videoName);
								}else{
									format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
									recordDate = format.format(new java.util.Date());
									path = SystemUtility.getRecordPath(deviceid);
									pngName = SystemUtility.VIDEO_FILE_NAME + recordDate + ".png";
									NativeAgent.getInstance().snapshot(path, pngName);
									videoName = SystemUtility.VIDEO_FILE_NAME + recordDate + ".mp4";
									recordNum = 0;
									NativeAgent.getInstance().startSave(path, videoName);
								}
							
								isStartRecord = true;
								// The record button is disabled now and enabled again after 3000
								// ms, so a stop cannot follow a start within three seconds through
								// this button.
								handler.post(stop_click);
								handler.postDelayed(start_click, 3000);
								
								record_imgv.setImageResource(R.drawable.w020_h_video02);
								// Daemon timer ticking every 1000 ms from 0 ms. Each tick shows
								// the elapsed time on the UI thread and then increments recordNum,
								// so the first text shown is formatted from 0.
								timer = new Timer(true);
								timer.schedule(new TimerTask() {		
									@Override
									public void run() {
										mActivity.runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												if(isStartRecord){
													String formatTime = MyUtil.num2time(recordNum);
													LOG.i("recording-time:" + formatTime);
													recordNum++;						
													recTiming_tv.setText(formatTime);
												}
											}
										});
									}
								}, 0, 1000);
								recTiming_tv.setVisibility(View.VISIBLE);
								rec_rlt.setVisibility(View.VISIBLE);
							}else{
								// Stop: hides the badge, ends the timer and the save, and deletes
								// both files when fewer than 4 ticks passed.
								rec_rlt.setVisibility(View.GONE);
								recTiming_tv.setVisibility(View.GONE);
								record_imgv.setImageResource(R.drawable.w020_h_video01);
								timer.cancel();
								isStartRecord = false;
								NativeAgent.getInstance().stopSave();
								
								if(SystemUtility.isDB20Device(mDeviceid)){
									if(recordDate != null && recordNum<4){
										String recordName = SystemUtility.DB20_VIDEO_FILE_NAME 
												+ recordDate + ".mp4";
										String recordPath = SystemUtility.getDB20RecordPath(mDeviceid, recordName);
										SystemUtility.deleteFile(new File(recordPath));
										
										String recordPNmae = SystemUtility.DB20_VIDEO_FILE_NAME
												+ recordDate + ".png";
										String recordPPath = SystemUtility.getDB20RecordPath(mDeviceid, recordPNmae);
										SystemUtility.deleteFile(new File(recordPPath));
									}
								}else{
									if(recordDate != null && recordNum<4){
										String recordName = SystemUtility.VIDEO_FILE_NAME+recordDate + ".mp4";
										String recordPath = SystemUtility.getRecordPath(deviceid, recordName);
										SystemUtility.deleteFile(new File(recordPath));
										
										String recordPNmae = SystemUtility.VIDEO_FILE_NAME+recordDate + ".png";
										String recordPPath = SystemUtility.getRecordPath(deviceid, recordPNmae);
										SystemUtility.deleteFile(new File(recordPPath));
									}
									
								}
							}	
						}
					}
				});
				
				// Ignores changes made by code, and forces the switch back on for an offline
				// account. Turning it off is undone at once and confirmed through privacyVideo.
				// Turning it on sends mode 0, reopens snapshot and record, and hides the hint.
				priv_sbtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton btn, boolean b) {
						if(ignorePrivChange){
							return;
						}
						deviceid = mSensorList.get(position);
						Account acc = MainApplication.AccountManager.getAccount(deviceid);
						if(acc != null)
						{
							if(acc.getOnline() != 1)
							{
								priv_sbtn.setChecked(true);
								return;
							}
						}
						
						if(!b){
							priv_sbtn.setChecked(true);
							privacyVideo(priv_sbtn, hint_tv);
						}
						else{
							mainFragment.sendSetPrivMode(deviceid, 0);
							isClosed = false;
							hint_tv.setVisibility(View.GONE);
						}
					}
				});
				
			
			}
			// Registers the page under its position, so findViewFromObject(position) returns it
			// for destroyItem and the outer class.
			container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mJazzy.setObjectForPosition(view, position);
			return view;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page registered for this position rather than the object passed in.
			container.removeView(mJazzy.findViewFromObject(position));
		}
		
		@Override
		public int getItemPosition(Object object) {
			// After notifyDataSetChanged, the first mChildCount calls report POSITION_NONE, so
			// those pages are destroyed and rebuilt. With count 3, the next three calls do so, and
			// later calls fall back to the default answer.
			if (mChildCount > 0) {
				mChildCount--;
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}
		
		
		/**
		 * Begins two-way talk after the 800 ms hold. It marks the long press, swaps the hold hint
		 * for the loading view on the last played page, calls setAudioMute(1) and starts outgoing
		 * audio.
		 */
		private void startTask(){
			isLongPress = true;
			audioIsClick = true;
			if(m_audio_imgv!=null)
			{
				m_audio_imgv.setImageResource(R.drawable.w020_h_sound01);
				m_hold_talk_tv.setVisibility(View.GONE);
				m_talk_loading.setVisibility(View.VISIBLE);
			}
			NativeAgent.getInstance().setAudioMute(1);
			NativeAgent.getInstance().onStartAudio();		
		}
		
		/**
		 * Disables the last played page's record button; start_click re-enables it.
		 */
		private Runnable stop_click = new Runnable() {
			
			@Override
			public void run() {
				if(m_record_imgv!=null)
				{
					m_record_imgv.setClickable(false);
				}
				
			}
		};
		
		private Runnable start_click = new Runnable() {
			
			@Override
			public void run() {
				if(m_record_imgv!=null)
				{
					m_record_imgv.setClickable(true);
				}
				
			}
		};
	}
	public void setAViewRecord(int isSrarted , int recordTime){
		
	}
}
