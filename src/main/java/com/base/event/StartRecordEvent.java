/*
 * Holds a reference to one TextView, returned as-is by getTimingView.
 */
package com.base.event;

import android.widget.TextView;

public class StartRecordEvent {
    private TextView mTime;

    public StartRecordEvent(TextView time){
        this.mTime = time;
    }

    public TextView getTimingView() {
        return mTime;
    }
}
