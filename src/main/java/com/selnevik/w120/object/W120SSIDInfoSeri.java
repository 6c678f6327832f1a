/*
 * Holds one Wi-Fi network's name, signal value and auth mode. compareTo orders entries by signal
 * in descending order, so sorting a list puts the highest signal first.
 */
package com.selnevik.w120.object;

import java.io.Serializable;

public class W120SSIDInfoSeri implements Serializable, Comparable<W120SSIDInfoSeri> {

    private static final long serialVersionUID = 1L;
    public String SsidName;
    public int SsidSignal;
    private String AuthMode;

    public String getSsidName() {
        return SsidName;
    }

    public void setSsidName(String ssidName) {
        this.SsidName = ssidName;
    }

    public int getSsidSignal() {
        return SsidSignal;
    }

    public void setSsidSignal(int ssidSignal) {
        this.SsidSignal = ssidSignal;
    }

    public String getAuthMode() {
        return AuthMode;
    }

    public void setAuthMode(String authMode) {
        AuthMode = authMode;
    }


    public int compareTo(W120SSIDInfoSeri arg0) {
        // Subtracting this signal from the other's reverses the natural order: with this at 40 and
        // the other at 70 the result is 30, so this entry sorts after the other.
        return arg0.SsidSignal - this.SsidSignal;
    }
}
