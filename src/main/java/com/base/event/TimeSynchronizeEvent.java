/*
 * Carries one public msg string, set by the constructor and read directly as a field.
 */
package com.base.event;

public class TimeSynchronizeEvent{
   public String msg;
    public TimeSynchronizeEvent(String msg) {
        this.msg = msg;
    }

}
