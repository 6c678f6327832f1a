/*
 * Plain data holder for one Hue record: a numeric ID, IP, unique ID, user name and nickname, each
 * with a getter and setter. Defaults are -1 and empty strings, so toString prints no null until a
 * setter stores one.
 */
package com.selnevik.w600.bean;

public class HueBean {
    private int hueID = -1;
    private String hueIP = "";
    private String hueunqueID = "";

    private String hueUserName = "";
    private String hueNickName = "";

    public int getHueID() {
        return hueID;
    }

    public void setHueID(int hueID) {
        this.hueID = hueID;
    }

    public String getHueIP() {
        return hueIP;
    }

    public void setHueIP(String hueIP) {
        this.hueIP = hueIP;
    }

    public String getHueUserName() {
        return hueUserName;
    }

    public void setHueUserName(String hueUserName) {
        this.hueUserName = hueUserName;
    }

    public String getHueNickName() {
        return hueNickName;
    }

    public void setHueNickName(String hueNickName) {
        this.hueNickName = hueNickName;
    }

    public String getHueunqueID() {
        return hueunqueID;
    }

    public void setHueunqueID(String hueunqueID) {
        this.hueunqueID = hueunqueID;
    }

    @Override
    public String toString() {
        // String fields appear in single quotes; the numeric ID appears unquoted.
        return "HueBean{" +
                "hueID=" + hueID +
                ", hueIP='" + hueIP + '\'' +
                ", hueunqueID='" + hueunqueID + '\'' +
                ", hueUserName='" + hueUserName + '\'' +
                ", hueNickName='" + hueNickName + '\'' +
                '}';
    }
}
