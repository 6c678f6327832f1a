/*
 * Holds a single int, isBuffering, returned unchanged by getBuffering.
 */
package com.base.event;

public class PlayerEvent {
    private int isBuffering;

    public PlayerEvent(int isBuffering){
        this.isBuffering = isBuffering;
    }

    public int getBuffering(){
        return isBuffering;
    }
}
