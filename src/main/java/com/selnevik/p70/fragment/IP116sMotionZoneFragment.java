/*
 * Runs a settings screen where the user draws up to two motion-detection rectangles over a live
 * camera picture and saves them when the screen stops. Saved regions and the sensor mode are read
 * from the memory cache when the first buffering-finished player event arrives. Edits from the
 * CutImageView drawing overlay are mirrored into a region list, and a zone counter caps it at two.
 * onStop writes the list as JSON and stops the native player. A six-page guide pager is shown the
 * first time the screen opens, and rotation switches between a 250dp portrait video strip and full
 * screen.
 */
package com.selnevik.p70.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.database.Account;
import com.base.event.EventMessage;
import com.base.event.PlayerEvent;
import com.base.event.VideoSizeEvent;
import com.base.jninative.NativeAgent;
import com.base.utils.EventBusFactory;
import com.selnevik.SystemUtility;
import com.selnevik.custom.view.CutImageView;
import com.selnevik.custom.view.CutImageView.OnCheckedListener;
import com.selnevik.utils.Log;
import com.selnevik.w120plus.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IP116sMotionZoneFragment extends IP116sSettingBaseFragment {
	
	private static final Log LOG = Log.getLog();
	/**
	 * 视频布局布局
	 */
	private RelativeLayout video_rl;
	/**
	 * 增加感应区
	 */
	private ImageButton add_sensor_zone;
	/**
	 * 视频图标
	 */
	private ImageView video_logo_rlt;
	/**
	 * 视频名称
	 */
	private TextView video_name;
	private View view;
	private String gid;
	/**
	 * glsurface
	 */
	private GLSurfaceView glsurface_gl;
	/**
	 * 缓冲动画
	 */
	private ProgressBar buffing_pBar;
	
	private FragmentManager ftm;
	/**
	 * Number of zones the screen counts as present, kept between 0 and 2; it picks how many
	 * rectangles onChangeChecked copies and how many onStop saves.
	 */
	private int num = 0;
	
	/**
	 * True while the round button adds a zone; a tap on a drawn zone sets it false so the next tap
	 * deletes the zone in mType instead.
	 */
	private boolean isAdd = true;
	
	private RelativeLayout sensor_zone_rlt;
	
	private CutImageView mo_zone;
	
	/**
	 * Read from the cache key gid + "pir_sn_mode" and sent back as it is in onStop; stays 1 when
	 * the cache has no value.
	 */
	private int status = 1;//移动侦测状态
	/**
	 * Rectangles sent to the overlay and saved in onStop; may hold more entries than num, so
	 * readers cut it to num.
	 */
	private ArrayList<motionArray> motionRgion = new ArrayList<motionArray>();//移动侦测区域  
	/**
	 * Lets the cache reload run once per visible session: the first HIDE_BUFFERING clears it, and
	 * onStop sets it again.
	 */
	private boolean isUpdate = true;
	
	private TextView notify_tv;
	private FrameLayout motion_guidePagers;
	
	private static final int SHOW_BUFFERING = 0;
	private static final int HIDE_BUFFERING = 1;
	
	private LayoutInflater mInflater;
	private ImageView imageView;// 小圆点图片
	private ImageView[] imageViews;// 小圆点图片的集合
	private ViewPager viewPager;// 页卡内容
	private ArrayList<View> pageViews;
	private ViewGroup viewPoints;// 小点图片
	private static final int SHOW_MOTION_GUIDE = 2;
	protected static final int HIDE_NOTIFY = 3;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so the player events reach onEventMainThread; onDestroy unregisters.
		EventBusFactory.getInstance().register(this);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mInflater = inflater;
		view = inflater.inflate(R.layout.ip116_frag_motion_zone, null);
		// The device id is both the key prefix for cached settings and the target of the native
		// player view.
		gid = getCache().getIP116DeviceId();
		ftm = getActivity().getSupportFragmentManager();
		initActionTitle();
		initView();
		// Allows rotation here so onConfigurationChanged can switch layouts; onStop locks the
		// activity back to portrait.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		
		motion_guidePagers = (FrameLayout) getActivity().findViewById(R.id.ip116_motion_guidePagers);
		String guide = mApp.getCache().getMotionGuide();
		// The flag is set to "1" before the guide is posted, so the guide appears only on the
		// first visit; the 500 ms delay posts it after the view is returned.
		if (TextUtils.isEmpty(guide) || !guide.equals("1")) {
			mApp.getCache().setMotionGuide("1");
			handler.sendEmptyMessageDelayed(SHOW_MOTION_GUIDE, 500);
		} else {
			motion_guidePagers.setVisibility(View.GONE);
		}
		
		return view;
	}
	private void initActionTitle() {
		setActionTitle();

		ImageButton backBtn = (ImageButton) getActivity().findViewById(R.id.ip116s_title_left_imgb);
		TextView titleTv = (TextView) getActivity().findViewById(R.id.ip116s_title_center_tv);
		titleTv.setText(R.string.ip116_set_motion_zone);
		backBtn.setImageResource(R.drawable.w020_h_back);
		titleTv.setVisibility(View.VISIBLE);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBack();
			}
		});
	}
	private void initView() {
		notify_tv = (TextView) view.findViewById(R.id.ip116_zone_notify);
		video_rl = (RelativeLayout) view.findViewById(R.id.ip116s_video_fullvideo_rlt);
		video_name = (TextView) view.findViewById(R.id.ip116s_video_name);
		glsurface_gl = (GLSurfaceView) view.findViewById(R.id.ip116s_video_glsurface_gl);
		add_sensor_zone = (ImageButton) view.findViewById(R.id.ip116_add_sensor_zone);
		buffing_pBar = (ProgressBar) view.findViewById(R.id.ip116s_video_buffing_pBar);
		video_logo_rlt = (ImageView) view.findViewById(R.id.ip116s_video_logo_rlt);
		mo_zone = (CutImageView) view.findViewById(R.id.mo_zone);
		
		
		sensor_zone_rlt = (RelativeLayout) view.findViewById(R.id.ip116_add_sensor_zone_rlt);
		// A tap on the zone container clears the overlay's selection and puts the button back into
		// add mode.
		sensor_zone_rlt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mo_zone.setCanclEdite();
				isAdd = true;
				add_sensor_zone.setImageResource(R.drawable.ip116_motion_add);
			}
		});
		
		mo_zone.setOnCheckedListener(new OnCheckedListener() {
			
			@Override
			public void onChecked(View parentV, int type) {
				isAdd = false;
				mType = type;
				add_sensor_zone.setImageResource(R.drawable.ip116_motion_del);
			}
			
			@Override
			public void onClickOtherArea() {
				mo_zone.setCanclEdite();
				isAdd = true;
				add_sensor_zone.setImageResource(R.drawable.ip116_motion_add);
			}

			@Override
			public void onChangeChecked(View parentV, int pY, int pH, int Y, int H,
					int pY1, int pH1, int Y1, int H1) {
				// The overlay reports both rectangles on every change; num picks how many are
				// kept, so with num 0 the list stays empty.
				motionRgion.clear();
				if(num == 1){
					// The four callback values map in order to start_x, end_x, start_y and end_y.
					motionArray motionItem = new motionArray();
					motionItem.setStartX(pY);
					motionItem.setEndX(pH);
					motionItem.setStartY(Y);
					motionItem.setEndY(H);
					motionRgion.add(motionItem);
				}else if(num == 2){
					motionArray motionItem = new motionArray();
					motionItem.setStartX(pY);
					motionItem.setEndX(pH);
					motionItem.setStartY(Y);
					motionItem.setEndY(H);
					motionRgion.add(motionItem);
					
					motionItem = new motionArray();
					motionItem.setStartX(pY1);
					motionItem.setEndX(pH1);
					motionItem.setStartY(Y1);
					motionItem.setEndY(H1);
					motionRgion.add(motionItem);
				}
			}

			@Override
			public void onChangeChecked2(View parentV, int pY, int pH, int Y,
					int H) {
					
			}
		});
		
		add_sensor_zone.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// In add mode the counter goes up before the check; at num 2 a tap makes it 3,
				// shows the notice for 3 seconds and sets num back to 2.
				if(isAdd){
					num ++;
					mo_zone.addView();
					if(num > 2){
						notify_tv.setVisibility(View.VISIBLE);
						// Removing the old HIDE_NOTIFY first restarts the 3 second countdown on
						// repeated taps.
						handler.removeMessages(HIDE_NOTIFY);
						handler.sendEmptyMessageDelayed(HIDE_NOTIFY, 3000);
						num = 2;
					}
				}else{
					// Delete mode removes the selected zone, keeps num at 0 or above and returns
					// the button to add mode.
					num --;
					mo_zone.delView(mType);
					if(num <= 0){
						num = 0;
					}
					isAdd = true;
					add_sensor_zone.setImageResource(R.drawable.ip116_motion_add);
				}
			}
		});
		
		// Binds the native renderer to this surface; onResume then starts playback into it.
		NativeAgent.getInstance().initOneABView(gid,glsurface_gl);
		Account account = acMger.getAccount(gid);
		if(account != null){//当前设备账号不为空
			String nick = account.getNickName();
			if(nick != null){
				video_name.setText(nick);
			}
		}
	}
	
	/**
	 * Runs on the main thread, so the view changes below are made where Android requires them.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW_BUFFERING:
				
				break;
			case HIDE_BUFFERING:
				// Loads the cached regions once, when the first frames stop buffering; onResume
				// has just cleared the overlay, so this redraws the saved zones.
				if (isUpdate) {
					updateViewDevice("");
					isUpdate = false;
				}
				video_logo_rlt.setVisibility(View.VISIBLE);
				buffing_pBar.setVisibility(View.GONE);
				break;
			case SHOW_MOTION_GUIDE:
				// The add button is hidden while the guide covers the screen; buffering code 1000
				// shows it again.
				add_sensor_zone.setVisibility(View.GONE);
				motion_guidePagers.setVisibility(View.VISIBLE);
				
				// Six pages are inflated up front and the adapter adds and removes these same
				// views.
				pageViews = new ArrayList<View>();
		        Locale locale = getResources().getConfiguration().locale;
		        pageViews.add(mInflater.inflate(R.layout.ip116_motion_viewpager01, null));
		        pageViews.add(mInflater.inflate(R.layout.ip116_motion_viewpager02, null));
		        pageViews.add(mInflater.inflate(R.layout.ip116_motion_viewpager03, null));
		        pageViews.add(mInflater.inflate(R.layout.ip116_motion_viewpager04, null));
		        pageViews.add(mInflater.inflate(R.layout.ip116_motion_viewpager05, null));
		        pageViews.add(mInflater.inflate(R.layout.ip116_motion_viewpager06, null));
		        imageViews = new ImageView[pageViews.size()];
		        viewPager = (ViewPager) getActivity().findViewById(R.id.guidePagers); 
		        viewPoints = (ViewGroup) getActivity().findViewById(R.id.viewPoints);
		     // 循环加入点点
		        for (int i = 0; i < pageViews.size(); i++) {
		            imageView = new ImageView(getActivity());
		            // Each dot is 50 by 50 pixels with 12 pixels of padding on both sides.
		            imageView.setLayoutParams(new LayoutParams(50,50));
		            imageView.setPadding(12, 0, 12, 0);
		            imageViews[i] = imageView;
		            // Page 0 starts with the ip116_motion_page_unfocus drawable and the rest with
		            // ip116_motion_page_focus; onPageSelected uses the same scheme.
		            if (i == 0) {
		                // 默认选中第一张图片
		                imageViews[i].setImageDrawable(getResources().getDrawable(R.drawable.ip116_motion_page_unfocus));
		            } else {
		                imageViews[i].setImageDrawable(getResources().getDrawable(R.drawable.ip116_motion_page_focus));
		            }
		            viewPoints.addView(imageViews[i]);
		        }
		 
		        viewPager.setAdapter(new NavigationPageAdapter());
		        viewPager.setOnPageChangeListener(new NavigationPageChangeListener());
				break;
			case HIDE_NOTIFY:
				notify_tv.setVisibility(View.GONE);
				break;
			}
		}
	}; 
	
	public void onEventMainThread(VideoSizeEvent videoE) {
		videoE.getH();
		videoE.getW();
		videoE.getTranW();
		videoE.getTranH();
	}

	/**
	 * Buffering 0 means frames arrived, 1 means buffering started, and 1000 closes the guide.
	 */
	public void onEventMainThread(PlayerEvent playerE) {
		int buffing = playerE.getBuffering();
		if(buffing == 0){
			handler.removeMessages(SHOW_BUFFERING);
			handler.sendEmptyMessage(HIDE_BUFFERING);
		}else if(buffing == 1){
			// The 5 second delay lets a later buffering 0 remove this message before it runs.
			handler.sendEmptyMessageDelayed(SHOW_BUFFERING, 5000);
			
		}else if(buffing == 1000){
			// Marks the guide as seen so it is not shown again on later visits.
			mApp.getCache().setMotionGuide("1");
			add_sensor_zone.setVisibility(View.VISIBLE);
			motion_guidePagers.setVisibility(View.GONE);
		}
	}
	
	private int mType = 0;//当前选中的区域
	
	private void updateViewDevice(String d) {
		
		// Keys are the device id plus a fixed suffix, so each camera keeps its own settings.
		String str = mMemoryCache.get(gid + "pir_sn_mode");
		if(str != null){
			status = Integer.valueOf(str);
		}
		
		str = mMemoryCache.get(gid + "motion_region_array");
		// Clearing before parsing means a missing or unparsable array leaves no zones.
		motionRgion.clear();
		if(str != null){
			try {
				JSONArray jsArr = new JSONArray(str);
				int len = jsArr.length();
				for(int i = 0; i < len; i ++){
					// Each element is a string holding a JSON object, so it is parsed a second
					// time.
					String strs = jsArr.getString(i);
					JSONObject js = new JSONObject(strs);
					@SuppressWarnings("unchecked")
					Iterator<String> iter = js.keys();
					motionArray motionItem = new motionArray();
					while(iter.hasNext()){
						String key = iter.next().toString();
						// Every key is read as an int; keys other than the four coordinates are
						// ignored, and a missing key leaves that coordinate 0.
						int value = js.getInt(key);
						if(key == null){
							key = "";
						}
						if(key.equals("start_x")){
							motionItem.setStartX(value);
						}else if(key.equals("end_x")){
							motionItem.setEndX(value);
						}else if(key.equals("start_y")){
							motionItem.setStartY(value);
						}else if(key.equals("end_y")){
							motionItem.setEndY(value);
						}
					}
					
					motionRgion.add(motionItem);
					// num follows the count of parsed entries but stops at 2; with three entries
					// num is 2 and onStop saves only the first two.
					num = i+1;
					if(num > 2){num = 2;}//做限制 2个感应区
				}
				
					}catch (JSONException e) {
						e.printStackTrace();
					}
		}
		
		// The overlay is redrawn even when nothing was loaded, which shows no zones.
		mo_zone.updateView(motionRgion);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		buffing_pBar.setVisibility(View.VISIBLE);
		NativeAgent.getInstance().startPlayer();
		NativeAgent.getInstance().setAudioMute(1);
		isAdd = true;
		num = 0;
		// Clears the drawn zones and resets the counter so the cache reload on HIDE_BUFFERING
		// starts from an empty state.
		mo_zone.delAllView();
		
	}
	@Override
	public void onStop() {
		super.onStop();
		// Drops all pending messages, including a delayed guide or notice, so none runs after the
		// screen stops.
		handler.removeCallbacksAndMessages(null);
		buffing_pBar.setVisibility(View.GONE);
		video_logo_rlt.setVisibility(View.GONE);
		JSONArray jArray = new JSONArray();
		int len = motionRgion.size();
		// Saves at most num entries; if the list has 2 rectangles but num is 1, only the first is
		// sent.
		if(len > num)len = num;
		for(int i = 0; i < len; i ++){
			try {
				motionArray motionItem = motionRgion.get(i);
				JSONObject obj = new JSONObject();
				obj.put("start_x", motionItem.getStartX());
				obj.put("end_x", motionItem.getEndX());
				obj.put("start_y", motionItem.getStartY());
				obj.put("end_y", motionItem.getEndY());
				jArray.put(obj);
			} catch (JSONException e) {
				e.printStackTrace();
				break;
			}
		}
		// Saving happens here, when the screen is no longer visible, with the mode value
		// unchanged.
		sendSetInternalPirMode_H(status, jArray);
		// Set again so the next start reloads the regions from the cache.
		isUpdate = true;
		NativeAgent.getInstance().stopPlayer();
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
	}
	
	
	@Override
	public boolean onBack() {
		// Pops this fragment and marks the guide as seen, so leaving early also skips the guide
		// next time.
		ftm.popBackStack();
		motion_guidePagers.setVisibility(View.GONE);
		mApp.getCache().setMotionGuide("1");
		return true;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBusFactory.getInstance().unregister(this);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		changeLayout(newConfig);
	}
	
	private void changeLayout(Configuration newConfig) {
		
		// Landscape hides the title and zone controls and goes full screen so the video fills the
		// display.
		if ( Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation){ 
			hideActionTitle();
			
			WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes(); 
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN; 
			getActivity().getWindow().setAttributes(attrs); 
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS); 
			sensor_zone_rlt.setVisibility(View.GONE);
			video_name.setVisibility(View.GONE);
			
			// Must run before setLimitSize because it computes ratio.
			initVideoWindowLayout();
			
			// The zone size limit grows with screen shape: 1920 by 1080 gives ratio about 1.78, so
			// the limit is about 89dp instead of 50dp.
			mo_zone.setLimitSize(SystemUtility.dip2px(mContext, 50 * ratio));
			
			RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)video_rl.getLayoutParams();
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			video_rl.setLayoutParams(lp);
			mo_zone.setmWidth(wmWidth);
			mo_zone.setmHeight(wmHeight);
			
		} else if ( Configuration .ORIENTATION_PORTRAIT == newConfig.orientation){
			// initActionTitle runs again to restore the title and the back button's listener after
			// landscape hid them.
			showActionTitle();
			initActionTitle();
			
			WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes(); 
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN); 
			getActivity().getWindow().setAttributes(attrs); 
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS); 
			
			mo_zone.setLimitSize(SystemUtility.dip2px(mContext, 50));
			
			sensor_zone_rlt.setVisibility(View.VISIBLE);
			video_name.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)video_rl.getLayoutParams();
			lp.height = SystemUtility.dip2px(mContext, 250);
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			video_rl.setLayoutParams(lp);
			
			initVideoWindowLayout();
			
			mo_zone.setmWidth(wmWidth);
			// The overlay height matches the 250dp video strip set above, not the screen height.
			mo_zone.setmHeight(SystemUtility.dip2px(mContext, 250));
		}
		// Redraws the current rectangles at the new overlay size.
		mo_zone.updateView(motionRgion);
	}
	private int wmHeight;
	private int wmWidth;

	private float ratio = 1.f;
	
	@SuppressWarnings("deprecation")
	private void initVideoWindowLayout() {
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		wmHeight = wm.getDefaultDisplay().getHeight();
		wmWidth = wm.getDefaultDisplay().getWidth();
		
		LOG.e("width ======== " + wmWidth + "......." + "height -=========== " + wmHeight);
		
		if(wmHeight > wmWidth){
			ratio = (float)(wmHeight * 1.0 / wmWidth);
		}else{
			ratio = (float) (wmWidth * 1.0 / wmHeight);
		}
		
	}
	
	
	/**
	 * One rectangle in the coordinates the overlay reports, and under the JSON keys used in the
	 * cache and in onStop.
	 */
	public class motionArray{
		private int start_x;
		private int end_x;
		private int start_y;
		private int end_y;
		
		public void setStartX(int start_x) {
			this.start_x = start_x;
		}

		public int getStartX() {
			return start_x;
		}
		public void setEndX(int end_x) {
			this.end_x = end_x;
		}
		public int getEndX() {
			return end_x;
		}
		public void setStartY(int start_y) {
			this.start_y = start_y;
		}
		public int getStartY() {
			return start_y;
		}
		public void setEndY(int end_y) {
			this.end_y = end_y;
		}
		public int getEndY() {
			return end_y;
		}
		
	}
	
	@SuppressWarnings("deprecation")
	class NavigationPageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pageViews.size();
		}
 
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}
 
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}
 
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself, so identity is enough to match them.
			return arg0 == arg1;
		}
	}

	class NavigationPageChangeListener implements OnPageChangeListener {
 
		@SuppressWarnings("deprecation")
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
 
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
 
		@SuppressWarnings("deprecation")
		@Override
		public void onPageSelected(int arg0) {
			for (int i = 0; i < imageViews.length; i++) {
	            imageViews[i]
	                    .setImageDrawable(getResources().getDrawable(R.drawable.ip116_motion_page_unfocus));
	            if (arg0 != i) {
	                imageViews[i]
	                        .setImageDrawable(getResources().getDrawable(R.drawable.ip116_motion_page_focus));
	            }
	        }
		}
	}
	public void onEvent(EventMessage event){
		
	}
	
}
