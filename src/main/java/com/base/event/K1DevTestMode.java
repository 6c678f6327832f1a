/*
 * Mutable pair of a device id and a device name, both set by the constructor and replaceable
 * afterwards through their setters. Neither value is checked, so either may be null or empty.
 */
package com.base.event;

public class K1DevTestMode {

    private String mDevId;
    private String mDevName;

    public K1DevTestMode(String devId,String devName){
        mDevId = devId;
        mDevName = devName;
    }

    public String getmDevId() {
        return mDevId;
    }

    public void setmDevId(String mDevId) {
        this.mDevId = mDevId;
    }

    public String getmDevName() {
        return mDevName;
    }

    public void setmDevName(String mDevName) {
        this.mDevName = mDevName;
    }
}
