/*
 * Extends the base player with an overlay drawn over the texture view in the order it is added: a
 * thumbnail, a title, a hidden low-battery label, a centred play/pause button and a bottom bar
 * with save and share buttons. setUp() binds a row's urls and titles and resets the player.
 * setState() keeps the overlay in step with each playback state, and onClick() routes the three
 * buttons. Saving downloads on a new thread into a ".part" file beside the target and renames it
 * when the download completes.
 */
package com.view.jcview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnevik.w120plus.R;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * The player of a cloud history row: thumbnail, alarm time, play/pause, save to the phone and
 * share. A video already saved plays from the phone; sharing hands the screen the saved file.
 */
public class JCVideoPlayerStandard extends JCVideoPlayer implements View.OnClickListener {

	public final ImageView thumbImageView;
	public final TextView lowBattery_tv;
	private final TextView mTitle;
	private final ImageView mStart;
	private final ImageView mSave;
	private final ImageView mShare;
	private onCallBack mCallBack;
	private String mLocalUrl;
	private String mFileRoot;
	private String mFileName;
	private String mVideoPath;
	private String mRowTitle;
	/**
	 * The row title, and the title with the formatted time that is shown while in full screen.
	 */
	private String mFullTitle;

	public JCVideoPlayerStandard(Context context) {
		this(context, null);
	}

	public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
		super(context, attrs);
		thumbImageView = new ImageView(context);
		thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(thumbImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mTitle = new TextView(context);
		mTitle.setTextColor(Color.WHITE);
		addView(mTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));

		lowBattery_tv = new TextView(context);
		lowBattery_tv.setTextColor(Color.WHITE);
		lowBattery_tv.setText(R.string.wdb80Home_lowBattery);
		lowBattery_tv.setVisibility(GONE);
		addView(lowBattery_tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		mStart = button(context, android.R.drawable.ic_media_play);
		addView(mStart, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		LinearLayout bar = new LinearLayout(context);
		mSave = button(context, android.R.drawable.stat_sys_download);
		mShare = button(context, android.R.drawable.ic_menu_share);
		bar.addView(mSave);
		bar.addView(mShare);
		addView(bar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
	}

	/**
	 * A null stream is ignored and a failing close is swallowed, so cleanup in save() does not
	 * throw.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException ignored) {
		}
	}

	private ImageView button(Context context, int icon) {
		ImageView v = new ImageView(context);
		v.setImageResource(icon);
		// All buttons share this listener, and onClick tells them apart by identity.
		v.setOnClickListener(this);
		return v;
	}

	/**
	 * localUrl is fileRoot/fileName, where the video is saved; time and alarmDay label the row;
	 * timeStamp (seconds), timeZone ("+8") and dst ("1" = one hour on) give the full-screen title
	 * in sdf's format.
	 */
	public void setUp(onCallBack callBack, String localUrl, String fileRoot, String fileName, String videoPath,
			String time, String alarmDay, String timeStamp, String timeZone, String dst, String itemEvent,
			int screen, SimpleDateFormat sdf, String title) {
		// A row reused while playing stops its playback first.
		if (currentState != STATE_NORMAL) {
			release();
		}
		mCallBack = callBack;
		mLocalUrl = localUrl;
		mFileRoot = fileRoot;
		mFileName = fileName;
		mVideoPath = videoPath;
		// For example, alarmDay "Mon", time "10:00" and title " A" give "Mon 10:00 A"; an empty or
		// null alarmDay drops both the prefix and the space.
		mRowTitle = (alarmDay == null || alarmDay.isEmpty() ? "" : alarmDay + " ") + time + title;
		mFullTitle = mRowTitle;
		try {
			// For example, timeStamp "1000" with dst "1" gives 4600 seconds, which is formatted
			// from 4600000 ms.
			long seconds = Long.parseLong(timeStamp) + ("1".equals(dst) ? 3600 : 0);
			// Cloned so that the time zone change does not alter the caller's shared format.
			SimpleDateFormat f = (SimpleDateFormat) sdf.clone();
			f.setTimeZone(TimeZone.getTimeZone("GMT" + timeZone));
			mFullTitle = f.format(new Date(seconds * 1000)) + title;
		} catch (RuntimeException e) {
			// no valid stamp: the row's own label stands
		}
		mTitle.setText(mRowTitle);
		setState(STATE_NORMAL);
	}

	@Override
	protected void setState(int state) {
		super.setState(state);
		thumbImageView.setVisibility(state == STATE_PLAYING || state == STATE_PAUSE ? GONE : VISIBLE);
		mStart.setImageResource(state == STATE_PLAYING ? android.R.drawable.ic_media_pause
				: android.R.drawable.ic_media_play);
		mStart.setVisibility(state == STATE_PREPARING ? GONE : VISIBLE);
		// The title is chosen by isFullscreen() at each state change.
		mTitle.setText(isFullscreen() ? mFullTitle : mRowTitle);
	}

	@Override
	public void onClick(View v) {
		if (v == mStart) {
			// While the thumbnail is disabled, the start button does nothing.
			if (!thumbImageView.isEnabled()) {
				return;
			}
			if (currentState == STATE_PLAYING) {
				pause();
			} else if (currentState == STATE_PAUSE) {
				resume();
			} else {
				// A saved copy at mLocalUrl is played in preference to the remote video.
				play(new File(mLocalUrl).exists() ? mLocalUrl : mVideoPath);
			}
		} else if (v == mShare && mCallBack != null) {
			mCallBack.onShareVideo(mVideoPath, mLocalUrl);
		} else if (v == mSave) {
			save();
		}
	}

	/** Saves the video to fileRoot/fileName in the background; a partial file is removed. */
	private void save() {
		// The fields are copied now, so a later setUp() does not redirect a download that is
		// already running.
		final String url = mVideoPath;
		final File dir = new File(mFileRoot);
		final File file = new File(dir, mFileName);
		// If the file is already saved there is nothing to do, and the button stays enabled.
		if (file.exists()) {
			return;
		}
		// Disabled until the thread ends, so only one download runs per button.
		mSave.setEnabled(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Written under a ".part" name so an unfinished download never sits at the final
				// name, which onClick would play.
				File part = new File(dir, file.getName() + ".part");
				HttpURLConnection c = null;
				InputStream in = null;
				OutputStream out = null;
				try {
					dir.mkdirs();
					c = (HttpURLConnection) new URL(url).openConnection();
					in = c.getInputStream();
					out = new FileOutputStream(part);
					byte[] buf = new byte[8192];
					// read returns -1 at the end of the stream, which stops the copy.
					for (int n; (n = in.read(buf)) > 0; ) {
						out.write(buf, 0, n);
					}
					out.close();
					in.close();
					part.renameTo(file);
				} catch (Exception e) {
					closeQuietly(out);
					// A failed download leaves no partial file behind.
					part.delete();
				} finally {
					closeQuietly(out);
					closeQuietly(in);
					if (c != null) {
						c.disconnect();
					}
				}
				// post() runs the task on the UI thread, where the button may be changed.
				post(new Runnable() {
					@Override
					public void run() {
						mSave.setEnabled(true);
					}
				});
			}
		}).start();
	}
}
