/*
 * Walks the user through a multi-step device setup on one inflated page, showing one of four step
 * panels at a time, and detects when the phone has joined the device's own Wi-Fi network. Taps in
 * onClick swap which panel is visible, recolour the top step bar and start the view animations
 * built in initFindById. The Wi-Fi or Retry button opens system settings and sets isSetAp. When
 * the fragment resumes, the handler runs CheckCurrentSSID once a second, up to ten times, and
 * initView then shows either the final panel or the retry controls. The final panel's button opens
 * DB20APWifiFragment.
 */
package com.selnevik.db20.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevik.custom.slipview.NoScrollViewPager;
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.utils.FragmentTools;
import com.selnevik.utils.Log;
import com.selnevik.w120plus.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("NewApi") 
public class DB20SetupWiFiFragment extends SelnevikBaseFragment implements View.OnClickListener 
{
	/**
	 * Message code the polling handler posts and removes; each delivery performs one SSID check.
	 */
	private static final int SET_AP_WIFI = 1;

	/**
	 * Top step bar. Its background colour marks the current step: blue for step 1, yellow for 2,
	 * pink for 3, and the rgb(107, 218, 200) set in initView for step 4.
	 */
	private LinearLayout 		step;

	private View 				v;
	private ImageView 			processBack;
	/**
	 * Step indicators: the current step's view is black and its text shows the step label, while
	 * the others are white with a single-space text.
	 */
	private View 				stepview1,stepview2,stepview3,stepview4,stepview5;
	private TextView 			steptext1,steptext2,steptext3,steptext4,steptext5;
	private NoScrollViewPager 	viewPager;
	/**
	 * Pages of the ViewPager. The adapter serves both entries, but only the first page holds the
	 * step panels and buttons used here.
	 */
	private ArrayList<View> 	pageViews;
	private ArrayList<View>     listVies;
	private ImageView 			step_backopen,step_cover,step_battery,step1_1,step2_backopen;
	private Button 				btn1_next,btn2_prev,btn2_next,btn3_prev;
	private Button 				btn3_wifi;
	private Button 				btn3_Retry;
	private Button 				btn4_next;
	
	private ProgressBar 		step3_1;
	private ImageView 			step3_2,step3_3;
	/**
	 * Panels of the four steps inside the first page; the click handlers and initView show one and
	 * hide the one it replaces.
	 */
	private RelativeLayout 		relativestep1,relativestep2,relativestep3,relativestep4;
	private LinearLayout step5;
	private TextView step3_conn;
	private LinearLayout step3_linear;
	private ProgressBar step3_progressBar;
	/**
	 * True from a Wi-Fi or Retry tap until a polling round ends; onResume only starts polling
	 * while it is true, so returning from system settings triggers the check.
	 */
	private boolean isSetAp=false;
	private String deviceName;
	private String deviceId;
	/**
	 * Set when initView finds the phone already on a network whose name has the device prefix.
	 */
	private boolean isAp =false;
	private String wifiname;
	private TextView step5_other;
	private LayoutInflater inflater;
	/**
	 * Number of SSID checks made in the current polling round; reset by the buttons and by
	 * onResume, and compared against 10 in the handler.
	 */
	private int count=0;

	int blueBackground = Color.rgb(107, 161, 218);
	int yellowBackground = Color.rgb(228, 183, 112);
	int pinkBackground = Color.rgb(228, 112, 112);
	/**
	 * True until the first tap on the step 1 button, which plays the animation instead of
	 * advancing; Prev on step 2 sets it back to true.
	 */
	boolean isStart = true;
	boolean step2flag = true;
	private TranslateAnimation mleft2cen;
	private TranslateAnimation mTranslateanimation;
	private TranslateAnimation mATranslateanimation1;
	private TranslateAnimation m2Translateanimation;
	private TranslateAnimation mcen2left;

	private RotateAnimation rotateAnimation;
	private FragmentManager fragmentManager;
	private boolean startThread = true;
	private boolean IsAdd = false;
	private TranslateAnimation mATranslateanimation;
	private TranslateAnimation mTopTranslateanimation;
	private TranslateAnimation handmove;
	private ImageView step2_hand;
	private ImageView step2_battery;
	private TextView step2Tips;
	private ScaleAnimation twoScaleAnimation;
	ObjectAnimator visToInvis;
	ObjectAnimator visToInvis1;
	ObjectAnimator invisToVis;
	private TranslateAnimation leftTranslateAnimation;
	private ScaleAnimation threeScaleAnimation;
	private ScaleAnimation scaleAnimation;
	private ScaleAnimation step1ZoomIn;
	private AnimationSet animationSet;
	private ProgressBar step2_bg;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// isSetAp is cleared so that a freshly created fragment does not start polling in its
		// first onResume.
		super.onCreate(savedInstanceState);
		isSetAp = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		fragmentManager = getActivity().getSupportFragmentManager();
		v = inflater.inflate(R.layout.pt180_process, null);
		this.inflater = inflater;
		// initFindById must run before initView and the step 1 animation, because both use the
		// views and animation objects it assigns.
		initFindById(v, inflater);
		initView();
		initViewAnimationStep1();
		setTouchModeAboveNone();
		return v;
	}
	/**
	 * Restarts the step 1 zoom from its beginning by cancelling before startNow, and makes the
	 * slide-up animation keep its end position once it runs.
	 */
	private void initViewAnimationStep1() {// 显示第一步
		step1ZoomIn.cancel();
		step1ZoomIn.startNow();
		mTopTranslateanimation.setFillAfter(true);
	}
	/**
	 * Restarts the shrink from 1.5x and the slide-in from the right edge, with the slide holding
	 * its final position; the listener attached to the scale has empty callbacks.
	 */
	private void initViewAnimationStep2() {// 第二步
		scaleAnimation.startNow();
		mTopTranslateanimation.cancel();
		mTranslateanimation.cancel();
		mTranslateanimation.setAnimationListener(twoAnimationListener);
		mTranslateanimation.setFillAfter(true);
		mTranslateanimation.startNow();
		scaleAnimation.setAnimationListener(new 
				Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
					}
				});
	}
	/**
	 * Step 3 animation: step3_2 slides in from 0.6 of the parent width, and step3_3 stays hidden
	 * until that slide ends. At the same time the whole image container shrinks to 0.3 and moves
	 * up and left, and it stays there because fill-after is set.
	 */
	private void initViewAnimationStep3() {// 第三步
		m2Translateanimation.cancel();
		m2Translateanimation.setAnimationListener(threeAnimationListener);
		step3_2.setAnimation(m2Translateanimation);
		((RelativeLayout)pageViews.get(0).findViewById(R.id.rl_image_pro)).startAnimation(animationSet);
		animationSet.setFillAfter(true);
		animationSet.startNow();
		m2Translateanimation.startNow();
	}
	/**
	 * Applies the Wi-Fi detection result to the panels. At view creation AP is still 0, so only a
	 * live SSID match can jump to step 4. The handler calls it again after a round ends, with AP
	 * set to 1 (device network found, show step 4) or 2 (gave up, show the connect message and
	 * Retry).
	 */
	private void initView() 
	{
	
		if(AP==1){

			step.setBackgroundColor(Color.rgb(107, 218, 200));
			relativestep3.setVisibility(View.GONE);
			relativestep4.setVisibility(View.VISIBLE);
			stepview3.setBackgroundColor(Color.WHITE);
			stepview4.setBackgroundColor(Color.BLACK);
			steptext3.setText(" ");
			steptext4.setText(R.string.pt180_process_step_4);
	
			stepview1.setBackgroundColor(Color.WHITE);
			steptext1.setText(" ");
		}
		// Checked on every call, independently of AP, so a phone already on the device network
		// when the view is created skips straight to step 4 with step 1 hidden.
		if (CheckCurrentSSID() ) {

			isAp = true;
			step.setBackgroundColor(Color.rgb(107, 218, 200));
			relativestep1.setVisibility(View.GONE);
			relativestep3.setVisibility(View.GONE);
			relativestep4.setVisibility(View.VISIBLE);
			stepview3.setBackgroundColor(Color.WHITE);
			stepview4.setBackgroundColor(Color.BLACK);
			steptext3.setText(" ");
			steptext4.setText(R.string.pt180_process_step_4);
	
			stepview1.setBackgroundColor(Color.WHITE);
			steptext1.setText(" ");
		}
		
		// After ten failed checks, hide the spinner shown by the button tap and bring back the
		// step 3 controls, with Retry in place of the Wi-Fi button.
		if(AP==2){
			step3_conn.setVisibility(View.VISIBLE);
			btn3_wifi.setVisibility(View.GONE);
			btn3_Retry.setVisibility(View.VISIBLE);
			step3_linear.setVisibility(View.VISIBLE);
			step3_progressBar.setVisibility(View.GONE);
		}
	}
	/**
	 * Binds every view used later, routes all step buttons to onClick, sets the pager adapter and
	 * transformer, and builds the animation objects. The animations are created only here, so
	 * every other animation method depends on this having run.
	 */
	private void initFindById(View v, LayoutInflater inflater) 
	{
		processBack = (ImageView) v.findViewById(R.id.process_back);
		processBack.setOnClickListener(this);
		
		stepview1 = v.findViewById(R.id.step_view1);
		stepview2 = v.findViewById(R.id.step_view2);
		stepview3 = v.findViewById(R.id.step_view3);
		stepview4 = v.findViewById(R.id.step_view4);
		stepview5 = v.findViewById(R.id.step_view5);
		
		steptext1 = (TextView) v.findViewById(R.id.step_textView1);
		steptext2 = (TextView) v.findViewById(R.id.step_textView2);
		steptext3 = (TextView) v.findViewById(R.id.step_textView3);
		steptext4 = (TextView) v.findViewById(R.id.step_textView4);
		steptext5 = (TextView) v.findViewById(R.id.step_textView5);
	
		viewPager = (NoScrollViewPager) v.findViewById(R.id.process_conter);
		
		step = (LinearLayout) v.findViewById(R.id.step);
		step.setBackgroundColor(blueBackground);

		// init Step1
		pageViews = new ArrayList<View>();
		// Page 0 holds all four step panels. Page 1 is inflated too, so the adapter reports a
		// count of 2.
		pageViews.add(inflater.inflate(R.layout.db20_process_1_4, null));
		pageViews.add(inflater.inflate(R.layout.db20_process_5, null));
		//第一部分
		step_backopen = (ImageView) pageViews.get(0).findViewById(R.id.step1_2_db_backopen);
		step_cover = (ImageView) pageViews.get(0).findViewById(R.id.step1_2_db_cover);
		step_battery = (ImageView) pageViews.get(0).findViewById(R.id.step1_2_db_battery);
		//第二部分及动画
		step2_hand = (ImageView) pageViews.get(0).findViewById(R.id.step_db_hand);
		step2_backopen = (ImageView) pageViews.get(0).findViewById(R.id.step2_db_backopen);
		step2_bg = (ProgressBar) pageViews.get(0).findViewById(R.id.step2_db_bg);
		step2_battery = (ImageView) pageViews.get(0).findViewById(R.id.step2_db_battery);
		// This tip id comes from another module's R class. If the inflated layout has no view with
		// that id, findViewById returns null here.
		step2Tips = (TextView) pageViews.get(0).findViewById(com.module.wdb80.R.id.textView3);
		
		// Initial step 1 state: the cover is shown and the battery stays hidden until the first
		// tap animates it in.
		step_cover.setVisibility(View.VISIBLE);
		step_battery.setVisibility(View.GONE);
		
		btn1_next = (Button) pageViews.get(0).findViewById(R.id.btn_pro_next_1);
		btn2_prev = (Button) pageViews.get(0).findViewById(R.id.btn_pro_Prev_2);
		btn2_next = (Button) pageViews.get(0).findViewById(R.id.btn_pro_next_2);
		// The first label is the start text; onClick replaces it with Next after the animation
		// plays.
		btn1_next.setText(R.string.selnevik_start);
		//step_animation
		step1_1 = (ImageView) pageViews.get(0).findViewById(R.id.step1_1_db);
		
		step3_1 = (ProgressBar) pageViews.get(0).findViewById(R.id.step3_1);
		step3_2 = (ImageView) pageViews.get(0).findViewById(R.id.step3_2);
		step3_3 = (ImageView) pageViews.get(0).findViewById(R.id.step3_3);
		step3_conn = (TextView) pageViews.get(0).findViewById(R.id.step3_text);
		step3_linear = (LinearLayout) pageViews.get(0).findViewById(R.id.step3_linear);
		step3_progressBar = (ProgressBar) pageViews.get(0).findViewById(R.id.step3_progressBar);
		//step_animation
		relativestep1 = (RelativeLayout) pageViews.get(0).findViewById(R.id.relative_step_1);
		relativestep2 = (RelativeLayout) pageViews.get(0).findViewById(R.id.relative_step_2);
		relativestep3 = (RelativeLayout) pageViews.get(0).findViewById(R.id.relative_step_3);
		relativestep4 = (RelativeLayout) pageViews.get(0).findViewById(R.id.relative_step_4);
		
		// Only the step 1 panel starts visible; initView may override this right afterwards.
		relativestep1.setVisibility(View.VISIBLE);
		relativestep2.setVisibility(View.GONE);
		relativestep3.setVisibility(View.GONE);
		relativestep4.setVisibility(View.GONE);
		
		btn3_prev = (Button) pageViews.get(0).findViewById(R.id.btn_pro_Prev_3);
		btn3_wifi = (Button) pageViews.get(0).findViewById(R.id.btn_pro_wifi_3);
		btn3_Retry = (Button) pageViews.get(0).findViewById(R.id.btn_pro_Retry_3);
		btn4_next = (Button) pageViews.get(0).findViewById(R.id.btn_pro_next_4);
		
		btn1_next.setOnClickListener(this);
		btn2_prev.setOnClickListener(this);
		btn2_next.setOnClickListener(this);
		btn3_prev.setOnClickListener(this);
		btn3_wifi.setOnClickListener(this);
		btn3_Retry.setOnClickListener(this);
		btn4_next.setOnClickListener(this);
	
		listVies = new ArrayList<View>();
		listVies.add(pageViews.get(0));
		
		viewPager.setAdapter(adapter);
		viewPager.setPageTransformer(true, new DepthPageTransformer());
		
		// Grows from nothing to full size around the view centre over 1.5 s.
		step1ZoomIn = new ScaleAnimation(0, 1, 0, 1,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		step1ZoomIn.setDuration(1500);

		// Shrinks from 1.5x down to normal size around the centre.
		scaleAnimation = new ScaleAnimation(1.5f, 1, 1.5f, 1,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		scaleAnimation.setDuration(1500);
		twoScaleAnimation = new ScaleAnimation(1, 0.7f, 1, 0.7f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		twoScaleAnimation.setDuration(1500);
		twoScaleAnimation.setRepeatMode(Animation.REVERSE);
		threeScaleAnimation = new ScaleAnimation(0, 0.5f, 0, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		threeScaleAnimation.setDuration(1500);
		threeScaleAnimation.setRepeatMode(Animation.REVERSE);
		// Slides vertically from one parent height below into place over 3 s.
		mTopTranslateanimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0f);
		mTopTranslateanimation.setDuration(3000);
		mTopTranslateanimation.setRepeatMode(Animation.REVERSE);
		// Slides in horizontally from one parent width to the right.
		mTranslateanimation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT,
				0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f);
		mTranslateanimation.setDuration(2000);
		mTranslateanimation.setRepeatMode(Animation.REVERSE);
		// Moves the view from its place to one parent width left, off the screen; used to take the
		// step 1 cover away.
		mcen2left = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, -1f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 0f);
		mcen2left.setDuration(2000);
		// Starts one parent width to the right and ends in place; used to bring the battery in.
		mleft2cen = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1f,
				Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 0f);
		mleft2cen.setDuration(2000);
		// Moves the hand left by 15% of the parent width over 2 s; its end starts the flip
		// sequence in animationStep2.
		handmove = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, -0.15f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 0f);
		handmove.setDuration(2000);
		mATranslateanimation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f);
		mATranslateanimation.setDuration(2000);
		mATranslateanimation.setRepeatMode(Animation.REVERSE);
		mATranslateanimation1 = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_SELF,
				1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f);
		mATranslateanimation1.setDuration(2000);
		mATranslateanimation1.setRepeatMode(Animation.REVERSE);
		// Starts 0.6 of the parent width to the right and ends at the view's own place.
		m2Translateanimation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.6f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f);
		m2Translateanimation.setDuration(2000);
		m2Translateanimation.setRepeatMode(Animation.REVERSE);

		// Scales to 0.3 and shifts by -0.35 and -0.29 of the view's own size. The true argument
		// makes both share the set's interpolator, and the set's 2 s duration applies to both
		// children.
		animationSet = new AnimationSet(true);
		ScaleAnimation s = new ScaleAnimation(1, 0.3f, 1, 0.3f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		TranslateAnimation t = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_SELF,
				-0.35f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				-0.29f);
		t.setRepeatMode(Animation.REVERSE);
		animationSet.addAnimation(s);
		animationSet.addAnimation(t);
		animationSet.setDuration(2000);
		
		// rotate
		rotateAnimation = new RotateAnimation(270f, 360f,Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,0.0f);
		// The rotation above turns from 270 to 360 degrees about the view's top-right corner,
		// since the pivot is 1.0 of the width and 0 of the height.
		rotateAnimation.setDuration(3000);
	}
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			//开始动画
			case R.id.btn_pro_next_1:

				// The same button does two things: the first tap plays the step 1 animation and
				// relabels the button, and the second tap moves to step 2.
				if(isStart)
				{
					isStart=false;
					btn1_next.setText("Next");
					animationStep1();
				}else{
					step.setBackgroundColor(yellowBackground);
					relativestep1.setVisibility(View.GONE);
					relativestep2.setVisibility(View.VISIBLE);
					stepview1.setBackgroundColor(Color.WHITE);
					stepview2.setBackgroundColor(Color.BLACK);
					steptext1.setText(" ");
					steptext2.setText(R.string.pt180_process_step_2);
					step2_backopen.setVisibility(View.VISIBLE);
					step2_battery.setVisibility(View.VISIBLE);
					// 第二步
					animationStep2();
				}
				

			break;
			case R.id.btn_pro_Prev_2:
				// Back to step 1: isStart is reset so the next tap replays the animation, and the
				// original step1_1 image returns with the cover, open back and battery hidden.
				isStart=true;
				step.setBackgroundColor(blueBackground);
				relativestep2.setVisibility(View.GONE);
				relativestep1.setVisibility(View.VISIBLE);
				stepview2.setBackgroundColor(Color.WHITE);
				stepview1.setBackgroundColor(Color.BLACK);
				
				steptext2.setText(" ");
				steptext1.setText(R.string.pt180_process_step_1);
				
				step_cover.setVisibility(View.GONE);
				step_backopen.setVisibility(View.GONE);
				step_battery.setVisibility(View.GONE);
				step1_1.setVisibility(View.VISIBLE);
				
				btn1_next.setText(R.string.selnevik_start);

			break;

		case R.id.btn_pro_next_2:
		
			// Step 3 is pink; its animation starts once the panel is visible.
			step.setBackgroundColor(pinkBackground);
			relativestep2.setVisibility(View.GONE);
			relativestep3.setVisibility(View.VISIBLE);
			
			stepview2.setBackgroundColor(Color.WHITE);
			stepview3.setBackgroundColor(Color.BLACK);
			
			steptext2.setText(" ");
			steptext3.setText(R.string.pt180_process_step_3);
		
			initViewAnimationStep3();
			
			break;
		case R.id.btn_pro_Prev_3:

			step.setBackgroundColor(yellowBackground);
			
			relativestep3.setVisibility(View.GONE);
			relativestep2.setVisibility(View.VISIBLE);
			
			stepview3.setBackgroundColor(Color.WHITE);
			stepview2.setBackgroundColor(Color.BLACK);
			
			steptext3.setText(" ");
			steptext2.setText(R.string.pt180_process_step_2);
		
			// Replays the step 2 sequence. This relies on animationStep2 having turned the open
			// back and battery back to 0 degrees on its previous run.
			animationStep2();

			break;
		case R.id.btn_pro_wifi_3:
			// Sends the user to system settings to join the device network. count is zeroed and
			// isSetAp set so that coming back starts polling in onResume; meanwhile the spinner
			// replaces the step 3 controls.
			count=0;
			isSetAp=true;
			startActivity(new Intent(Settings.ACTION_SETTINGS));
			step3_linear.setVisibility(View.GONE);
			step3_progressBar.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_pro_Retry_3:
			// Same behaviour as the Wi-Fi button, offered after a polling round has failed.
			count=0;
			isSetAp=true;
			startActivity(new Intent(Settings.ACTION_SETTINGS));
			step3_linear.setVisibility(View.GONE);
			step3_progressBar.setVisibility(View.VISIBLE);
			break;

		case 4:
			fragmentManager.popBackStack();
			break;
		
		case R.id.process_back:
			onBack();
			break;
			
		case R.id.btn_pro_next_4:
			// Step 4 moves on to DB20APWifiFragment in the content frame.
			FragmentTools.startFragment(getActivity(), new DB20APWifiFragment(),
					R.id.content_frame);
			break;
		default:
			break;
		}
	}
	/*
	 * 选项卡的适配器
	 */
	PagerAdapter adapter = new PagerAdapter() {

		// Each page is its own key object, so this returns the view without adding it to the
		// pager.
		public Object instantiateItem(View parent, int position) {
			return pageViews.get(position);
		}

		// parent means ViewPager
		public void destroyItem(View parent, int position, Object object) {
			((ViewPager) parent).removeView(pageViews.get(position));
		}

		public int getCount() {
			return pageViews.size();
		}

		// callback function
		public Object instantiateItem(ViewGroup parent, int position) {
			// Adds the page to the pager. The base ViewGroup variant then delegates to the View
			// variant above, which returns the same view as the key.
			parent.addView(pageViews.get(position));
			return super.instantiateItem(parent, position);
		}

		public boolean isViewFromObject(View arg0, Object arg1) {

			// Identity comparison works because the key returned for each position is the page
			// view itself.
			return arg0 == arg1;
		}
	};
	
	/**
	 * Outcome of the last polling round, read by initView: 0 before any result, 1 when the device
	 * network was found, 2 when ten checks failed.
	 */
	private int AP = 0;
	
	/**
	 * Handler bound to the looper of the thread that creates the fragment. Each SET_AP_WIFI
	 * message performs one SSID check and either ends the round or schedules the next check a
	 * second later.
	 */
	private Handler handler =new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
		// onResume sets count to 1 and posts the first message. Checks made at count 1 to 9 each
		// fail, increment and repost, and the check at count 10 is the last. A round therefore
		// makes at most ten checks about one second apart before AP becomes 2.
		if(msg.what==SET_AP_WIFI){
			if(CheckCurrentSSID())
			{
				// On success, AP=1 lets initView show step 4, and clearing isSetAp keeps a later
				// onResume from polling again.
				AP=1;
				isSetAp=false;
				initView();
				// Drops any further check that is still queued.
				handler.removeMessages(SET_AP_WIFI);
			}else if(count<10){
				count++;
				handler.sendEmptyMessageDelayed(SET_AP_WIFI, 1000);
			}else{
				// On failure, clearing isSetAp ends polling until the user taps Retry.
				AP=2;
				isSetAp=false;
				initView();
			}
		 }
		};
	};

	/**
	 * Slides the cover off to the left and the battery in from the right, then hides the initial
	 * image and the cover.
	 */
	private void animationStep1() {

		step_backopen.setVisibility(View.VISIBLE);
		step_cover.setVisibility(View.VISIBLE);
		step_cover.setAnimation(mcen2left);
		mcen2left.start();
		step_battery.setVisibility(View.VISIBLE);
		step_battery.setAnimation(mleft2cen);
		mleft2cen.start();
		
		step1_1.setVisibility(View.GONE);
		step_cover.setVisibility(View.GONE);
	}
private Animation.AnimationListener oneAnimationListener = new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
		
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			
		}
		
	};
	private Animation.AnimationListener twoAnimationListener= new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
			
			
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
		
			
			
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			
		}
		
	};
	/**
	 * Hides step3_3 while the step 3 slide runs and shows it again when the slide ends.
	 */
	private Animation.AnimationListener threeAnimationListener= new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
				step3_3.setVisibility(View.GONE);
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
			
			
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			step3_3.setVisibility(View.VISIBLE);
			
		}
		
	};
/**
 * Step 2 sequence: the hand slides left, and when it ends the open back and battery turn edge-on
 * about the Y axis over 1 s. When that turn finishes, the background becomes visible and turns
 * from 90 degrees to face forward. The other two are then hidden and turned back to 0 so they face
 * forward the next time this runs.
 */
private void animationStep2() {

		Log.i("step2", "in");
		step2Tips.setText(R.string.db20_tips2);
		step2_backopen.setVisibility(View.VISIBLE);
		step2_battery.setVisibility(View.VISIBLE);
		step2_bg.setVisibility(View.GONE);
		step2_hand.setVisibility(View.VISIBLE);
		step2_hand.startAnimation(handmove);
		// The listener is set after startAnimation and still takes effect, because the animation's
		// callbacks come from later draw passes; each call replaces the previous listener.
		handmove.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				Log.i("step2", "start");
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				Log.i("step2", "repeat");
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				Log.i("step2", "end");
			step2_hand.setVisibility(View.GONE);
			step2Tips.setText(R.string.db20_tips2_2);
				// visToInvis and visToInvis1 are rebuilt on every run, so the fields always hold
				// the latest animators.
				visToInvis = ObjectAnimator.ofFloat(step2_backopen, "rotationY", 0, -90);

				visToInvis1 = ObjectAnimator.ofFloat(step2_battery, "rotationY", 0, -90);

				invisToVis = ObjectAnimator.ofFloat(step2_bg, "rotationY", 90, 0);

		
				visToInvis.setDuration(1000);
				visToInvis1.setDuration(1000);

				visToInvis.start();

				visToInvis1.start();

				// Only the first animator gets a listener. Both have the same 1 s duration and
				// start together, so its end also marks the battery's.
				visToInvis.addListener(new AnimatorListenerAdapter() {

					@Override

					public void onAnimationEnd(Animator anim) 

					{
						Log.i("step2", "vis-end");
					step2_bg.setVisibility(View.VISIBLE);
 	  	 	  	 	// Turns the background from 90 to 0 degrees so it faces forward.
 	  	 	  	 	invisToVis.start();
					invisToVis.setDuration(1000);
					step2_backopen.setVisibility(View.GONE);
					step2_battery.setVisibility(View.GONE);

					// Turns the now hidden views back to 0 degrees; they are GONE, so the turn is
					// not seen and the next animationStep2 shows them facing forward.
					visToInvis = ObjectAnimator.ofFloat(step2_backopen, "rotationY", -90, 0);

					visToInvis1 = ObjectAnimator.ofFloat(step2_battery, "rotationY", -90, 0);

					visToInvis.start();

					visToInvis1.start();

					}

	});
			
			
		}
	});

	}
	
	/**
	 * Returns true only when the device has an active connected network, Wi-Fi is enabled, and the
	 * current SSID starts with "selnevik doorbell". Any other case returns false.
	 */
	private boolean CheckCurrentSSID() {
		// If the lookup throws, for example when getActivity() returns null after detaching, the
		// exception is swallowed and wifiManager keeps whatever it held from an earlier call.
		try {
			wifiManager = (WifiManager) getActivity().getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
		} catch (Exception e) {
		}
		// isNetworkAvailable makes the same getActivity() lookup and returns false when it fails,
		// so the check ends before wifiManager is used.
		if (isNetworkAvailable()) {
			if (wifiManager.isWifiEnabled()) {
				WifiInfo wifiinfo = wifiManager.getConnectionInfo();
				String currentSSID = wifiinfo.getSSID();
				if (currentSSID != null) {
					// The reported SSID is wrapped in double quotes. Turning them into spaces and
					// then trimming leaves the bare name, so the prefix test at index 0 works. For
					// example, "\"selnevik doorbell 12\"" becomes "selnevik doorbell 12".
					currentSSID = currentSSID.replace('"', ' ');
					currentSSID = currentSSID.trim();
					// An indexOf result of 0 is a prefix test; a name that contains the text
					// further along does not match.
					if (currentSSID.indexOf("selnevik doorbell") == 0) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Reassigned on each CheckCurrentSSID call.
	 */
	private WifiManager wifiManager;

	private List<String> wifiList = new LinkedList<String>();

	/**
	 * True only when an active network exists and reports connected; null network info or any
	 * exception gives false.
	 */
	private boolean isNetworkAvailable() {
		try {
			ConnectivityManager connectivity = (ConnectivityManager) this.getActivity()
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}
	@Override
	public boolean onBack() {
		// Pops this fragment off the activity's back stack before the base class handles the back
		// action.
		getActivity().getSupportFragmentManager().popBackStack();
		return super.onBack();
	}

	/**
	 * Depth effect: a page moving left slides normally, while a page coming from the right stays
	 * in place, fades and shrinks.
	 */
	class DepthPageTransformer implements ViewPager.PageTransformer {  
        /**
         * Scale of a page that sits fully one position to the right.
         */
        private static final float MIN_SCALE = 0.75f;  
        public void transformPage(View view, float position) {  
            int pageWidth = view.getWidth();  
            if (position < -1) { // [-Infinity,-1)  
                // This page is way off-screen to the left.  
                view.setAlpha(0);  
            } else if (position <= 0) { // [-1,0]  
                // Use the default slide transition when moving to the left page  
                view.setAlpha(1);  
                view.setTranslationX(0);  
                view.setScaleX(1);  
                view.setScaleY(1);  
            } else if (position <= 1) { // (0,1]  
                // Fade the page out.  
                view.setAlpha(1 - position);    
                // Counteract the default slide transition  
                view.setTranslationX(pageWidth * -position);    
                // Scale the page down (between MIN_SCALE and 1)  
                float scaleFactor = MIN_SCALE  
                        + (1 - MIN_SCALE) * (1 - Math.abs(position));  
                // Example: at position 0.5 the page has alpha 0.5 and translation -0.5 times its
                // width, which cancels the slide, and a scale of 0.75 + 0.25 × 0.5 = 0.875.
                view.setScaleX(scaleFactor);  
                view.setScaleY(scaleFactor);    
            } else { // (1,+Infinity]  
                // This page is way off-screen to the right.  
                view.setAlpha(0);  
            }  
        }  
    }
	@Override
	public void onPause() {
		super.onPause();
		// Stops polling while the fragment is not in the foreground, such as while system settings
		// is open. isSetAp stays set, so onResume restarts the round.
		handler.removeMessages(SET_AP_WIFI);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Runs only after a Wi-Fi or Retry tap. count starts at 1, which gives ten checks per
		// round, and removing first keeps two chains of messages from running at once.
		if (isSetAp) {
			count = 1;
			handler.removeMessages(SET_AP_WIFI);
			handler.sendEmptyMessageDelayed(SET_AP_WIFI, 1000);
		}
		
	}
}
