/*
 * Plays one URI into a SurfaceView through a MediaPlayer. The constructor registers this object as
 * surface callback and as the player's listener, then starts asynchronous preparation. The surface
 * callbacks attach the display once the surface exists. Completion, preparation and buffering
 * events are passed to an optional SimplePlayCallback, which must be set before preparation
 * finishes for onPrepared to reach it. time2String formats millisecond positions as minutes and
 * seconds.
 */
package com.selnevik.db20.bean;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class SimplePlayer implements SurfaceHolder.Callback, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener {
    private SurfaceView mSurfaceView;
    private SurfaceHolder holder;
    private MediaPlayer player;
    private String url;
    private Context context;

    public SimplePlayer(Context context, SurfaceView surfaceView, String url) {
        mSurfaceView = surfaceView;
        this.url = url;
        this.context = context;
        initPlay();
    }

    private void initPlay() {
        //做SurfaceView的一些初始化
        holder = mSurfaceView.getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        player = new MediaPlayer();
        player.setOnSeekCompleteListener(this);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnBufferingUpdateListener(this);
        // Preparation runs in the background and onPrepared reports when start may be called; an
        // IOException from setDataSource is only printed.
        try {
            player.setDataSource(context, Uri.parse(url));
            player.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void play() {
        player.start();
    }

    public void stopPlay() {
        // Pausing keeps the current position, so play resumes from there.
        player.pause();
    }


    @Override
    public void onSeekComplete(MediaPlayer mp) {


    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (simplePlayCallback != null) {
            simplePlayCallback.onCompletion(mp);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (simplePlayCallback != null) {
            simplePlayCallback.onPrepared(mp);
        }
    }

    /**
     * SurfaceHolder.Callback实现
     *
     * @param holder
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Frames have nowhere to draw until the surface exists, so the display is attached here
        // and again on every surface change.
        player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        player.setDisplay(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * 播放回调
     */
    public interface SimplePlayCallback {

        /**
         * 播放完成回调
         */
        public void onCompletion(MediaPlayer mp);

        /**
         * 播放准备完成回调
         */
        public void onPrepared(MediaPlayer mp);

        public void onBufferingUpdate(MediaPlayer mp, int percent);

    }

    private SimplePlayCallback simplePlayCallback;

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (simplePlayCallback != null) {
            simplePlayCallback.onBufferingUpdate(mp, percent);
        }
    }

    public void setSimplePlayCallback(SimplePlayCallback simplePlayCallback) {
        this.simplePlayCallback = simplePlayCallback;
    }

    public int getDuration() {
        return player.getDuration();
    }
    //转换为“00：00”这种显示形式

    public String time2String(int millis) {
        // Example: 125000 ms gives minute 2 and second (125000 - 120000) / 1000 = 5, returned as
        // "02:05".
        int minute = millis / 1000 / 60;
        int second = (millis - minute * 60 * 1000) / 1000;
        return num2String(minute) + ":" + num2String(second);
    }

    private String num2String(int value) {
        String num = value + "";
        // Pads 0 to 9 with a leading zero; larger values are unchanged.
        return value < 10 ? "0" + num : num;
    }

    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void reset() {
        player.reset();
    }

    public void seekTo(int progress) {
        player.seekTo(progress);
    }

    public void start() {
        player.start();
    }

    /**
     * Frees the MediaPlayer once its owner discards this player; no other call may follow.
     */
    public void release() {
        player.release();
    }
}
