/*
 * A VideoView that ignores the video's own size and takes the width and height its parent's
 * measure specs give it.
 */
package com.selnevik.custom.fullvideoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class FullVideoView extends VideoView{
	
    public FullVideoView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    }

    public FullVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullVideoView(Context context) {
        super(context);
      }

    /**
     * With a wanted size of 0, getDefaultSize returns the spec size for EXACTLY and AT_MOST modes
     * and 0 for UNSPECIFIED.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 直接使用父布局给出的宽、高，不保持视频原有比例
           setMeasuredDimension( getDefaultSize(0, widthMeasureSpec),
                   getDefaultSize(0, heightMeasureSpec));
          }
}
