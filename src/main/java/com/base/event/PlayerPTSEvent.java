/*
 * Wraps a single int pts value, read back through getPTS.
 */
package com.base.event;

public class PlayerPTSEvent {

    private int pts;
    public PlayerPTSEvent(int pts){
        this.pts = pts;
    }

    public int getPTS(){
        return pts;
    }
}
