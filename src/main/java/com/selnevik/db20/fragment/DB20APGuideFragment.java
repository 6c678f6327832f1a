/*
 * Walks the user through four setup pages for joining the device's own hotspot, then opens
 * DB20APWifiFragment to pick a Wi-Fi network. Page 1 plays an install video through SimplePlayer.
 * A 200 ms Timer polls the play position and posts handler messages that move the time text, the
 * seek bar and a buffering spinner. The next and back buttons and the activity's back callback
 * move pageCount between pages, and each setCurrentPageN redraws the views the pages share. From
 * page 4 the user goes to system settings, and the following onResume checks the SSID through
 * delayed SET_AP_WIFI messages, setting AP to 1 on a match or to 2 with a failure dialog. The
 * static pageCount, AP and isSetAp fields keep this state while the user is away in settings.
 */
package com.selnevik.db20.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.base.jninative.NativeAgent;
import com.selnevik.db20.activity.DB20APWifiActivity;
import com.selnevik.db20.bean.SimplePlayer;
import com.selnevik.utils.Log;
import com.selnevik.w120plus.R;

import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("InflateParams")
public class DB20APGuideFragment extends Fragment implements View.OnClickListener {

    private static final Log LOG = Log.getLog();
	/**
	 * Current step, 1 to 4. It is static so the value survives fragment recreation, and onClick
	 * and back() read it to choose the neighbouring page.
	 */
	public static int pageCount = 1;
	/**
	 * 0 means not checked, 1 means the SSID check matched and 2 means it failed. onResume also
	 * jumps to page 4 when it reads -1, a value this class never assigns.
	 */
	public static int AP = 0;
	/**
	 * Set to true just before system settings opens, so the next onResume starts the SSID check.
	 * It is cleared on exit and in onCreate.
	 */
	public static boolean isSetAp = false;
	private static final String DOORBELL_HOTSPOT_PREFIX = "selnevik doorbell";   // 同门铃要保持一致
	private View view;
	private ImageView ip116s_process_page_imgv;
	private ImageView ip116s_process_imgv;
	private TextView ip116s_process_tv;
	private Button ip116s_next_btn;
	private Button ip116s_back_btn;
	private Button ip116s_next_btn2;
	private RelativeLayout ip116_process_ly1;
	private RelativeLayout ip116_process_ly2;
	private ProgressBar ip116_ap_connecting_pbar;
	private WifiManager wifiManager;
	private ImageView progress_back;
	private Dialog build;
	private boolean isAp = false;
	private ImageView play_buffer_iv;
	private FragmentManager fragmentManager;
	/**
	 * Number of SSID checks made in the current round. onResume starts it at 1, and the handler
	 * gives up once it reaches 2.
	 */
	private int count = 0;
	private RelativeLayout bottom_rl;
	private TextView current_time_tv;
    private TextView ip116s_ap_3g_4g;

	private DB20APWifiActivity apActivity;
	/**
	 * When true, page 1 shows the video area instead of the static picture. Both branches set the
	 * same step text.
	 */
	private boolean useVideoOrNot=true;
	private RelativeLayout play_rl;
	private ImageView play_iv;
    private VideoView play_sv;
    private ProgressBar buffer_pb;
    private ImageButton play;
	private SimplePlayer player;
	/**
	 * Becomes true in onPrepared. Until then the play button ignores taps and START_PLAY retries
	 * itself.
	 */
	private boolean isPrepare=false;
	private boolean isPlay=false;
	private int currentTime=0;
	private Timer mTimer;
	/**
	 * Runs on the Timer thread, so view text and spinner changes go through handler messages and
	 * run on the main thread. It does nothing while stopped, while seeking or while not playing.
	 */
	private TimerTask mTimerTask=new TimerTask() {
		@Override
		public void run() {
			if (isStop) return;
			if (isSeeking) return;
			if (!isPlay) return;
			if (isPlay) {
				int currentPosition = player.getCurrentPosition();
				// If the position has not moved since the last tick 200 ms ago, playback counts as
				// stalled. For example, 4000 then 4000 shows the spinner, and 4000 then 4200 hides
				// it.
				if (currentPosition == currentTime) {
					handler.sendEmptyMessage(SHOW_BUFFER);
				} else {
					handler.sendEmptyMessage(HIDE_BUFFER);
				}
			}
			currentTime = player.getCurrentPosition();
			if (player.isPlaying()) {
				play_complete = false;
			}

			// Time text and seek bar move only while play_complete is false. It is cleared
			// whenever the player reports that it is playing.
			if (!play_complete) {
				handler.sendEmptyMessage(UPDATE_TIME);
				seekBar.setProgress(currentTime);
			}
		}
	};
	private SeekBar seekBar;
	private int maxTime;
	private TextView max_time_tv;
	private boolean play_complete;
	private boolean isSeeking;
    private boolean isStop;

	/**
	 * isSeeking makes the timer skip its updates while the thumb is dragged, so polling does not
	 * pull the thumb back. On release the player seeks, and it is started first if it was not
	 * playing.
	 */
	private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener=new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			isSeeking = true;
		}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			isSeeking = false;
			if (player.isPlaying()) {
				player.seekTo(seekBar.getProgress());
			}else{
				player.start();
				player.seekTo(seekBar.getProgress());
			}
		}
	};

	/**
	 * Message codes for the handler. SET_AP_WIFI drives the SSID check; the others drive the video
	 * controls.
	 */
	private static final int SET_AP_WIFI = 1;
	private static final int START_PLAY=10;
	private static final int UPDATE_TIME=11;
	private static final int SHOW_BUFFER=12;
	private static final int HIDE_BUFFER=13;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Clears a flag left by an earlier run, so a new fragment does not start checking the SSID
        // on its first onResume.
        isSetAp = false;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.db20_frag_process_guide, null);
		fragmentManager = getActivity().getSupportFragmentManager();
		// The host must be a DB20APWifiActivity, or this cast throws.
		apActivity = (DB20APWifiActivity) getActivity();
		initFindById();
		return view;
	}

	private Bitmap bitmap;
	private void initFindById() {
		play_iv = (ImageView) view.findViewById(R.id.db20_ap_play_iv);
		play_buffer_iv= (ImageView) view.findViewById(R.id.db20_ap_buffer_iv);
		play_rl = (RelativeLayout) view.findViewById(R.id.db20_ap_video_rl);
        play_sv = (VideoView) view.findViewById(R.id.db20_ap_wifi_sv);
        buffer_pb = (ProgressBar) view.findViewById(R.id.db20_ap_play_pb);
		play = (ImageButton) view.findViewById(com.module.cloud.R.id.db20_video_start);
		play.setColorFilter(getResources().getColor(R.color.db20_blue));

		current_time_tv = (TextView) view.findViewById(com.module.cloud.R.id.db20_video_txt_current_time);
		max_time_tv = (TextView) view.findViewById(com.module.cloud.R.id.db20_video_txt_max_time);

		bottom_rl = (RelativeLayout) view.findViewById(com.module.cloud.R.id.db20_video_relative_buttom);
        ip116s_ap_3g_4g = (TextView)view.findViewById(R.id.ip116s_ap_3g_4g);
		// The control bar stays hidden until play() shows it.
		bottom_rl.setVisibility(View.GONE);

		seekBar = (SeekBar) view.findViewById(com.module.cloud.R.id.db20_seekbar);
		seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);

		play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isPrepare) {
					if (isPlay) {
						stopPlay();
					} else {
						play();
					}
				}
			}
		});
		// An android.resource URI built from the package name and a raw resource id, so the video
		// is read from the app package.
		String installVideoUrl="android.resource://"+apActivity.getPackageName()+"/"+com.module.base.R.raw.selnevik_install_video;
		player=new SimplePlayer(getActivity(),play_sv,installVideoUrl);
		player.setSimplePlayCallback(new SimplePlayer.SimplePlayCallback() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				isPrepare = true;
				maxTime = player.getDuration();
				max_time_tv.setText(player.time2String(maxTime));
				seekBar.setMax(maxTime);

				// The Timer is created only on the first prepare and is cancelled in onDestroy.
				if (mTimer == null) {
					mTimer = new Timer();
					mTimer.schedule(mTimerTask, 0, 200);
				}
				seekBar.setEnabled(true);
				play.setEnabled(true);
			}

			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
                LOG.e("onCompletion.......................");
				isPlay=false;
				play_iv.setVisibility(View.VISIBLE);
				bottom_rl.setVisibility(View.GONE);
				play.setImageResource(com.module.cloud.R.drawable.pt180_ic_24hour_play);
			}

			@Override
			public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {

			}
		});
		play_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				play();
			}
		});

		// A tap on the video only stops playback. Starting is left to the play_iv overlay and the
		// play button.
		play_sv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isPlay) {
					stopPlay();
				}
			}
		});

		ip116s_process_page_imgv = (ImageView) view
				.findViewById(R.id.ip116s_process_page_imgv); // 圆点
		ip116s_process_imgv = (ImageView) view
				.findViewById(R.id.ip116s_process_imgv); // 图片描述
		ip116s_process_tv = (TextView) view.findViewById(R.id.ip116s_process_tv); // 文字描述
		ip116_process_ly1 = (RelativeLayout) view
				.findViewById(R.id.ip116_process_ly1);
		ip116_process_ly2 = (RelativeLayout) view.findViewById(R.id.ip116_process_ly2);
		ip116s_next_btn = (Button) view.findViewById(R.id.ip116s_next_btn); // 下一步
		ip116s_back_btn = (Button) view.findViewById(R.id.ip116s_back_btn); // 上一步
		ip116s_next_btn2 = (Button) view.findViewById(R.id.ip116s_next_btn2); // 下一步2
		progress_back = (ImageView) view.findViewById(R.id.process_back); // 进度条后退
		ip116_process_ly1.setVisibility(View.VISIBLE);
		ip116_ap_connecting_pbar = (ProgressBar) view.findViewById(R.id.ip116_ap_connecting_pbar);
		ip116_process_ly2.setVisibility(View.GONE);
		ip116s_next_btn.setOnClickListener(this);
		ip116s_back_btn.setOnClickListener(this);
		ip116s_next_btn2.setOnClickListener(this);

		// Every new view starts on page 1, which also resets the static pageCount.
		setCurrentPage1();

		// Leaves the whole flow and clears the static state, so the next launch starts fresh.
		progress_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AP = 0;
				isSetAp = false;
                apActivity.finish();
			}
		});

		// Hardware back steps back through the pages first; back() finishes the activity only from
		// page 1.
		apActivity.setOnBackClickListener(new DB20APWifiActivity.OnBackClickListener() {
			@Override
			public boolean onBack() {
				back();
				return true;
			}
		});
	}

	/**
	 * Shows the spinner and controls, then sends START_PLAY, which waits for prepare before
	 * starting.
	 */
	private void play(){
		play_iv.setVisibility(View.GONE);
        buffer_pb.setVisibility(View.VISIBLE);
		bottom_rl.setVisibility(View.VISIBLE);

		handler.sendEmptyMessage(START_PLAY);
	}
	private void stopPlay(){
		isPlay=false;
		player.stopPlay();
		play_iv.setVisibility(View.VISIBLE);
		bottom_rl.setVisibility(View.GONE);
		buffer_pb.setVisibility(View.GONE);
		play.setImageResource(com.module.cloud.R.drawable.pt180_ic_24hour_play);
	}

	/**
	 * isStop is cleared so the timer task works again. On return from settings, page 4 shows a
	 * spinner and the first SSID check runs after 500 ms.
	 */
	@Override
	public void onResume() {
		super.onResume();
        isStop = false;
		if (isSetAp) {
			setCurrentPage4();
            count = 1;
			ip116_ap_connecting_pbar.setVisibility(View.VISIBLE);
			ip116_process_ly2.setVisibility(View.GONE);
            handler.sendEmptyMessageDelayed(SET_AP_WIFI, 500);
		}
		if (AP == -1) {
			setCurrentPage4();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// On page 1 this moves to page 2. This button is also shown on page 4 after a successful
		// check, and there AP is 1, so it opens the Wi-Fi picker.
		case R.id.ip116s_next_btn: // 下一步
            if (pageCount == 1) {
                setCurrentPage2();
            }
			if (AP == 1) {
				// The default zone ID, such as "Asia/Shanghai", is passed to NativeAgent with the
				// Wi-Fi request.
				String timeZone = TimeZone.getDefault().getID();
				NativeAgent.getInstance().getWifiAndSetTimeZone("device_ap_all", timeZone);
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				// The replace is added to the back stack, so back returns to this guide.
				transaction.replace(R.id.ip116s_ap_wifi_content, new DB20APWifiFragment());
				transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				transaction.addToBackStack(null);
				transaction.commit();
			}
			break;
		case R.id.ip116s_next_btn2:
			if (pageCount == 2) { // 第二步变成第三步
				setCurrentPage3();
				break;
			} else if (pageCount == 3) { // 第三步变成第四步
				setCurrentPage4();
				break;
			} else if (pageCount == 4) { // 第四步
				if (AP == 1) { // 已经成功链接热点,跳转到选择wifi
					String timeZone = TimeZone.getDefault().getID();
					NativeAgent.getInstance().getWifiAndSetTimeZone("device_ap_all", timeZone);
					FragmentTransaction transaction = fragmentManager.beginTransaction();
					transaction.replace(R.id.ip116s_ap_wifi_content, new DB20APWifiFragment());
					transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					transaction.addToBackStack(null);
					transaction.commit();
				} else { // 选择不了wifi热点,跳转到系统设置
					NativeAgent.getInstance().onDisConnect();
					count = 0;
					isSetAp = true;
					startActivity(new Intent(Settings.ACTION_SETTINGS));
                }
            }
            break;
        case R.id.ip116s_back_btn:
            if (pageCount == 3) { // 第三步变成第二步
                setCurrentPage2();
            } else if (pageCount == 4) {
                setCurrentPage3();
            } else if (pageCount == 2) {
                setCurrentPage1();
            }
            break;
        default:
            break;
        }
	}
	/**
	 * Each page sets pageCount and every shared view it uses, because one ImageView and one
	 * TextView serve all four pages.
	 */
	private void setCurrentPage1() {
		pageCount = 1;
        ip116s_ap_3g_4g.setVisibility(View.VISIBLE);
		ip116_process_ly1.setVisibility(View.VISIBLE); // 先显示这两个，然后判断链接请情况
		ip116_process_ly2.setVisibility(View.GONE);
		ip116s_process_page_imgv.setBackgroundResource(R.drawable.de20_step01);
        ip116s_process_imgv.setBackground(null);
		ip116s_process_imgv.setImageResource(R.drawable.de20_cofiguration_01);
		if(!useVideoOrNot){
			ip116s_process_tv.setText(R.string.db20_ap_wifi_step1);
		}else{
			ip116s_process_tv.setText(R.string.db20_ap_wifi_step1);
			ip116s_process_imgv.setVisibility(View.GONE);
			initPlayView();
		}

	}

	/**
	 * Shows the video area with the play overlay and hides the spinner until play() is called.
	 */
	private void initPlayView() {

		play_rl.setVisibility(View.VISIBLE);
		play_iv.setVisibility(View.VISIBLE);
		buffer_pb.setVisibility(View.GONE);
	}

	/**
	 * Hides the video area but does not stop playback; page 2 is the page that stops it.
	 */
	private void setCurrentPage4() {
		pageCount = 4;
        ip116s_ap_3g_4g.setVisibility(View.GONE);
		ip116_process_ly1.setVisibility(View.GONE);
		ip116_process_ly2.setVisibility(View.VISIBLE);
		ip116s_process_page_imgv.setBackgroundResource(R.drawable.de20_step04);
		ip116s_process_tv.setText(R.string.db20_ap_wifi_step4);
        ip116s_process_tv.setGravity(Gravity.LEFT);
        ip116s_process_imgv.setBackground(null);
		ip116s_process_imgv.setImageResource(R.drawable.de20_cofiguration_04);
		ip116s_process_imgv.setVisibility(View.VISIBLE);

		play_rl.setVisibility(View.GONE);
	}

	/**
	 * The image's drawable is the animation from db20_wifi_cofig3_anim, which startAnim casts to
	 * AnimationDrawable. That resource must therefore be an animation list.
	 */
	private void setCurrentPage3() {
		pageCount = 3;
        ip116s_ap_3g_4g.setVisibility(View.GONE);
		ip116_process_ly1.setVisibility(View.GONE);
		ip116_process_ly2.setVisibility(View.VISIBLE);
		ip116s_process_page_imgv.setBackgroundResource(R.drawable.de20_step03);
		ip116s_process_tv.setText(R.string.db20_ap_wifi_step3);
        ip116s_process_tv.setGravity(Gravity.CENTER);
		ip116s_process_imgv.setBackgroundResource(R.drawable.de20_cofiguration_03_back);
		ip116s_process_imgv.setImageResource(R.drawable.db20_wifi_cofig3_anim);
		startAnim();

	}

	private void startAnim() {
		AnimationDrawable anim = (AnimationDrawable) ip116s_process_imgv.getDrawable();
		anim.start();
	}

	/**
	 * The video area is hidden here, so any playback is stopped with it.
	 */
	private void setCurrentPage2() {
		pageCount = 2;
        ip116s_ap_3g_4g.setVisibility(View.GONE);
		ip116_process_ly1.setVisibility(View.GONE);
		ip116_process_ly2.setVisibility(View.VISIBLE);
		ip116s_process_tv.setText(R.string.db20_ap_wifi_step2);
		ip116s_process_page_imgv.setBackgroundResource(R.drawable.de20_step02);
        ip116s_process_imgv.setBackground(null);
		ip116s_process_imgv.setImageResource(R.drawable.de20_cofiguration_02);
		ip116s_process_imgv.setVisibility(View.VISIBLE);

		play_rl.setVisibility(View.GONE);
		if(isPlay){
			stopPlay();
		}
	}
	
	/**
	 * Created on the main thread, so messages from the timer and from delayed sends update views
	 * safely.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SET_AP_WIFI:
				// A match drops any pending retry and shows the layout with the next button, which
				// now leads to the Wi-Fi picker.
				if (CheckCurrentSSID()) {
					AP = 1;
					handler.removeMessages(SET_AP_WIFI);
					ip116s_process_tv.setText(R.string.db20_ap_wifi_step4_1);
					ip116_ap_connecting_pbar.setVisibility(View.GONE);
					ip116_process_ly1.setVisibility(View.VISIBLE);
				} else {
					// With count starting at 1 from onResume, the first miss sets it to 2 and
					// retries after 1000 ms. The second miss sets AP to 2 and shows the dialog, so
					// there are two checks in all.
					if (count < 2) {
						count++;
						handler.sendEmptyMessageDelayed(SET_AP_WIFI, 1000);
					} else {
						AP = 2;
						ip116_ap_connecting_pbar.setVisibility(View.GONE);
						ip116_process_ly2.setVisibility(View.VISIBLE);
						showWifiConfigFailBuild();
					}
				}
				break;

            case START_PLAY:
                // Polls every 300 ms until the player is prepared, so a tap made before prepare
                // still starts playback.
                if (isPrepare) {
                    player.play();
                    isPlay = true;
					play_buffer_iv.setVisibility(View.GONE);
                    play.setImageResource(R.drawable.pt180_ic_24hour_stop);
                } else {
                    handler.sendEmptyMessageDelayed(START_PLAY, 300);
                }
                break;
            case UPDATE_TIME:
                current_time_tv.setText(player.time2String(currentTime));
                break;
			case HIDE_BUFFER:
				buffer_pb.setVisibility(View.GONE);
				break;
			case SHOW_BUFFER:
				buffer_pb.setVisibility(View.VISIBLE);
				break;

            default:
                break;
            }
        };
    };
	
	/**
	 * 显示集成过wifi热点配置失败的自定义对话框
	 */
	private void showWifiConfigFailBuild() {
		// The dialog needs an attached activity. An open dialog is dismissed before a new one is
		// made, so only one shows at a time.
		if (getActivity() == null) {
			return;
		}
		if (build != null) {
			build.dismiss();
			build = null;
		}
		build = new Dialog(getActivity(), R.style.dialog);
		build.setCanceledOnTouchOutside(true);
		build.show();
		Window window = build.getWindow();
		// The full-screen size and content are set after show(), on the dialog's window.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.db20_ap_fail_connection);
		Button btn_ok = (Button) build.findViewById(R.id.custom_dialog_ok_1);
		TextView dialog_tv = (TextView) build.findViewById(R.id.dialog_tv);
		dialog_tv.setText(R.string.db20_ap_wifi_fail_connection);
		btn_ok.setText(R.string.OK);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same path as the page-4 fallback: reset the count and flag isSetAp, so the SSID
				// is checked again on return.
				build.dismiss();
				count = 0;
				isSetAp = true;
				startActivity(new Intent(Settings.ACTION_SETTINGS));
			}
		});
	}

	/**
	 * 检测当前所连接的Wifi的SSID是否满足AP条件
	 */
	private boolean CheckCurrentSSID() {
		// Any exception, such as getActivity() returning null after detach, ends in false.
		try {
			wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			// The SSID is read only when a network is connected and Wi-Fi is on.
			if (isNetworkAvailable() && wifiManager.isWifiEnabled()) {
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				String wifiSSID = wifiInfo.getSSID();
				if (wifiSSID != null) {
					String str = wifiSSID.replace('"', ' ').trim();
					// The quotes around the SSID are turned into spaces and trimmed, and the name
					// must then start with DOORBELL_HOTSPOT_PREFIX. So "selnevik doorbell 1A2B"
					// matches, and so does the quoted form Android reports, but a name with a
					// leading word does not.
					if (str.indexOf(DOORBELL_HOTSPOT_PREFIX) == 0) {
						return true;
					}
				}
			}
		} catch (Exception e) {

		}
		return false;
	}

	/**
	 * 判断网络状态是否连通
	 */
	private boolean isNetworkAvailable() {
		// True only when an active network exists and is connected; an exception or a null result
		// gives false.
		try {
			ConnectivityManager connectivity = (ConnectivityManager) getActivity().getSystemService(
					Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {

		}
		return false;
	}
	/**
	 * Moves back one page, or from page 1 clears the static state and finishes the activity. It
	 * returns true in every case.
	 */
	public boolean back(){
		if (pageCount == 4) { // 第四步变成第三步
			setCurrentPage3();
		} else if (pageCount == 3) {
			setCurrentPage2();
		} else if (pageCount == 2) {
			setCurrentPage1();
		}else if(pageCount == 1){
			AP = 0;
			isSetAp = false;
			apActivity.finish();
		}
		return true;
	}

	@Override
	public void onStop() {
		super.onStop();
        isStop = true;
		if (isPlay) {
			stopPlay();
		}
		if (build != null) {
			build.dismiss();
		}
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The player belongs to this view; onCreateView makes a new one if the view is rebuilt.
		player.release();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
		if (mTimer != null) {
			mTimer.cancel();
		}
	}

}
