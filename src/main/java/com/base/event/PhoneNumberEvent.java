/*
 * Wraps one string passed to the constructor and returned by getPhoneMsg.
 */
package com.base.event;

public class PhoneNumberEvent {

    private String phoneMsg;

    public PhoneNumberEvent(String phoneMsg){
        this.phoneMsg = phoneMsg;
    }

    public String getPhoneMsg() {
        return phoneMsg;
    }
}
