/*
 * Holds a Wi-Fi network's SSID, an integer signal value and an authentication-mode string, with
 * getters and setters.
 */
package com.selnevik.db20.bean;

public class DB20WifiBean {
    private String wifiSsid; // wifi账号
    private int wifiSingnal; //wifi信号强度
    /**
     * Neither constructor sets this; it stays null until setWifiAuthMode is called.
     */
    private String AuthMode;


    public DB20WifiBean() {
        super();
    }

    public DB20WifiBean(String wifiSsid, int wifiSingnal) {
        this.wifiSsid = wifiSsid;
        this.wifiSingnal = wifiSingnal;
    }


    public String getWifiSsid() {
        return wifiSsid;
    }

    public void setWifiSsid(String wifiSsid) {
        this.wifiSsid = wifiSsid;
    }

    public String getWifiAuthMode() {
        return AuthMode;
    }

    public void setWifiAuthMode(String authMode) {
        AuthMode = authMode;
    }

    public int getWifiSingnal() {
        return wifiSingnal;
    }

    public void setWifiSingnal(int wifiSingnal) {
        this.wifiSingnal = wifiSingnal;
    }

    /**
     * The text lists only the SSID and signal; the authentication mode is left out.
     */
    @Override
    public String toString() {
        return "wifiBean [wifiSsid=" + wifiSsid + ", wifiSingnal="
                + wifiSingnal + "]";
    }
}
