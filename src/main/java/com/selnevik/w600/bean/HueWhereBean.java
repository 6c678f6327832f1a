/*
 * Holds one area: an ID, a name, a class string and a list of light strings. The four-argument
 * constructor stores the given list reference directly; the no-argument one leaves the strings
 * null and the list empty.
 */
package com.selnevik.w600.bean;

import java.util.ArrayList;
import java.util.List;

//工作区域
public class HueWhereBean {
    private String hueWhereID;
    private String hueWhereName;
    private String hueWhereClass;//classify
    private List<String> hueWhereLightMap = new ArrayList<>();

    public HueWhereBean() {}

    public HueWhereBean(String hueWhereID, String hueWhereName, List<String> hueWhereLightMap, String hueWhereClass) {
        this.hueWhereID = hueWhereID;
        this.hueWhereName = hueWhereName;
        this.hueWhereLightMap = hueWhereLightMap;
        this.hueWhereClass = hueWhereClass;

    }

    /**
     * A null list, from the constructor or the setter, is replaced on read by a new empty list
     * that is kept, so callers can add to the result. toString reads the field directly and shows
     * null until this getter has run once.
     */
    public List<String> getHueWhereLightMap() {
        if (hueWhereLightMap == null){
            hueWhereLightMap = new ArrayList<>();
        }
        return hueWhereLightMap;
    }

    public void setHueWhereLightMap(List<String> hueWhereLightMap) {
        this.hueWhereLightMap = hueWhereLightMap;
    }

    public String getHueWhereID() {
        return hueWhereID;
    }

    public void setHueWhereID(String hueWhereID) {
        this.hueWhereID = hueWhereID;
    }

    public String getHueWhereName() {
        return hueWhereName;
    }

    public void setHueWhereName(String hueWhereName) {
        this.hueWhereName = hueWhereName;
    }

    public String getHueWhereClass() {
        return hueWhereClass;
    }

    public void setHueWhereClass(String hueWhereClass) {
        this.hueWhereClass = hueWhereClass;
    }

    @Override
    public String toString() {
        return "HueWhereBean{" +
                "hueWhereID='" + hueWhereID + '\'' +
                ", hueWhereName='" + hueWhereName + '\'' +
                ", hueWhereLightMap=" + hueWhereLightMap +
                ", hueWhereClass='" + hueWhereClass + '\'' +
                '}';
    }
}
