/*
 * Plain data holder for a light's ID, name, type and model ID strings, each with a getter and
 * setter.
 */
package com.selnevik.w600.bean;

public class HueLightBean {
    /**
     * All four fields start null and have no default.
     */
    private String hueLightID;
    private String hueLightName;
    private String hueLightType;
    private String hueLightModelid;


    public String getHueLightID() {
        return hueLightID;
    }

    public void setHueLightID(String hueLightID) {
        this.hueLightID = hueLightID;
    }

    public String getHueLightName() {
        return hueLightName;
    }

    public void setHueLightName(String hueLightName) {
        this.hueLightName = hueLightName;
    }

    public String getHueLightType() {
        return hueLightType;
    }

    public void setHueLightType(String hueLightType) {
        this.hueLightType = hueLightType;
    }

    public String getHueLightModelid() {
        return hueLightModelid;
    }

    public void setHueLightModelid(String hueLightModelid) {
        this.hueLightModelid = hueLightModelid;
    }

    @Override
    public String toString() {
        // String concatenation writes a null field as the text null, so a fresh object prints
        // hueLightID='null'.
        return "HueLightBean{" +
                "hueLightID='" + hueLightID + '\'' +
                ", hueLightName='" + hueLightName + '\'' +
                ", hueLightType='" + hueLightType + '\'' +
                ", hueLightModelid='" + hueLightModelid + '\'' +
                '}';
    }
}
