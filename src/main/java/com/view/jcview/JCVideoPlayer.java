/*
 * Plays a video url with MediaPlayer onto a TextureView that fills the frame, and records its
 * progress in currentState. The static sCurrent holds the one active player: play() releases any
 * other player first, and backPress(), releaseAllVideos() and the sensor listener act on it. Full
 * screen moves this view from its row into the activity's content view, then puts it back at its
 * old index with its old layout params. The surface and the player can become ready in either
 * order, so whichever arrives second attaches to the other.
 */
package com.view.jcview;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A video player in a list row: one plays at a time (starting one releases the other), and the
 * playing one can fill the screen (by its button, or by turning the phone on its side) until
 * back is pressed.
 */
public class JCVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	public static final int STATE_NORMAL = 0;
	public static final int STATE_PREPARING = 1;
	public static final int STATE_PLAYING = 2;
	public static final int STATE_PAUSE = 3;
	public static final int STATE_COMPLETE = 4;
	public static final int STATE_ERROR = 5;

	/**
	 * The player that last called play() and has not been released; it is shared by every instance
	 * and cleared by release().
	 */
	private static JCVideoPlayer sCurrent;

	protected int currentState = STATE_NORMAL;
	protected final TextureView textureView;
	private MediaPlayer mPlayer;
	private Surface mSurface;
	private boolean mFullscreen;
	/**
	 * Where the view sat before full screen; enterFullscreen saves these and exitFullscreen uses
	 * them to restore it.
	 */
	private ViewGroup mRowParent;
	private int mRowIndex;
	private ViewGroup.LayoutParams mRowParams;

	public JCVideoPlayer(Context context) {
		this(context, null);
	}

	public JCVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		textureView = new TextureView(context);
		textureView.setSurfaceTextureListener(this);
		addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Leaves full screen if a player fills it; true when it did. */
	public static boolean backPress() {
		if (sCurrent != null && sCurrent.mFullscreen) {
			sCurrent.exitFullscreen();
			return true;
		}
		return false;
	}

	public static void releaseAllVideos() {
		if (sCurrent != null) {
			sCurrent.release();
		}
	}

	/** Turned on its side while a video plays, the phone shows it full screen; upright again, back in its row. */
	public static class JCAutoFullscreenListener implements SensorEventListener {
		@Override
		public void onSensorChanged(SensorEvent event) {
			JCVideoPlayer p = sCurrent;
			if (p == null || p.currentState != STATE_PLAYING) {
				return;
			}
			// Only the first two values are read; the one with magnitude over 7 that outweighs the
			// other decides. For example, x 9 and y 2 enter full screen, while x 1 and y 9.5
			// return to the row.
			float x = event.values[0];
			float y = event.values[1];
			if (Math.abs(x) > 7 && Math.abs(x) > Math.abs(y) && !p.mFullscreen) {
				p.enterFullscreen();
			} else if (Math.abs(y) > 7 && Math.abs(y) > Math.abs(x) && p.mFullscreen) {
				p.exitFullscreen();
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	}

	protected void play(String url) {
		if (sCurrent != null && sCurrent != this) {
			sCurrent.release();
		}
		// Also stops any earlier playback in this view and leaves full screen, so the new playback
		// starts from STATE_NORMAL.
		release();
		sCurrent = this;
		mPlayer = new MediaPlayer();
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnErrorListener(this);
		try {
			mPlayer.setDataSource(url);
			// If no surface exists yet, onSurfaceTextureAvailable attaches it later.
			if (mSurface != null) {
				mPlayer.setSurface(mSurface);
			}
			setState(STATE_PREPARING);
			// Preparation is asynchronous; onPrepared starts the playback.
			mPlayer.prepareAsync();
		} catch (Exception e) {
			// A bad url or a failed setDataSource ends here, and sCurrent still points at this
			// player.
			setState(STATE_ERROR);
		}
	}

	protected void pause() {
		if (mPlayer != null && currentState == STATE_PLAYING) {
			mPlayer.pause();
			setState(STATE_PAUSE);
		}
	}

	protected void resume() {
		if (mPlayer != null && currentState == STATE_PAUSE) {
			mPlayer.start();
			setState(STATE_PLAYING);
		}
	}

	protected void release() {
		// Each step checks first, so this also works when nothing is playing.
		if (mFullscreen) {
			exitFullscreen();
		}
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		if (sCurrent == this) {
			sCurrent = null;
		}
		setState(STATE_NORMAL);
	}

	/** Subclasses show the state on their controls. */
	protected void setState(int state) {
		currentState = state;
	}

	public void enterFullscreen() {
		Activity activity = activity();
		if (mFullscreen || activity == null || !(getParent() instanceof ViewGroup)) {
			return;
		}
		mRowParent = (ViewGroup) getParent();
		mRowIndex = mRowParent.indexOfChild(this);
		mRowParams = getLayoutParams();
		// Removed before being added to the content view, because a view can have only one parent.
		mRowParent.removeView(this);
		ViewGroup content = activity.findViewById(android.R.id.content);
		content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mFullscreen = true;
	}

	public void exitFullscreen() {
		if (!mFullscreen) {
			return;
		}
		((ViewGroup) getParent()).removeView(this);
		mRowParent.addView(this, mRowIndex, mRowParams);
		mFullscreen = false;
	}

	public boolean isFullscreen() {
		return mFullscreen;
	}

	private Activity activity() {
		Context c = getContext();
		// Unwraps ContextWrapper layers until it finds an Activity; returns null when there is
		// none.
		while (c instanceof ContextWrapper && !(c instanceof Activity)) {
			c = ((ContextWrapper) c).getBaseContext();
		}
		return c instanceof Activity ? (Activity) c : null;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		setState(STATE_PLAYING);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		setState(STATE_COMPLETE);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		setState(STATE_ERROR);
		// Returning true tells MediaPlayer the error is handled, so onCompletion is not called as
		// well.
		return true;
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		mSurface = new Surface(surface);
		if (mPlayer != null) {
			mPlayer.setSurface(mSurface);
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		if (mPlayer != null) {
			// The player is detached before the surface is released, so it stops drawing into it.
			mPlayer.setSurface(null);
		}
		if (mSurface != null) {
			mSurface.release();
		}
		mSurface = null;
		// Returning true lets the TextureView release the SurfaceTexture itself.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}
}
