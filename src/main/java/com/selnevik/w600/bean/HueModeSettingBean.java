/*
 * Mutable holder for one scene's settings: a scene ID, a linkage flag, a week map, effect and
 * duration numbers, HueWhereBean entries keyed by string, and a list of light strings. Getters
 * hand out the stored collections, so caller edits change this bean directly; setters store the
 * given reference as is.
 */
package com.selnevik.w600.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 保存场景设置信息
 */
public class HueModeSettingBean {
    private int hueSceneSepID;
    private int hueIslinkage;
    /**
     * The maps and the list start empty, so their getters return non-null until a setter passes
     * null.
     */
    private Map<String,String> hueWeekMap = new HashMap<>();
    private int hueEffect;
    private int hueDuration;
    private Map<String,HueWhereBean> hueWhereBeanMap = new HashMap<>();
    private List<String> hueLightBeanMap = new ArrayList<>();

    public int getHueIslinkage() {
        return hueIslinkage;
    }

    public void setHueIslinkage(int hueIslinkage) {
        this.hueIslinkage = hueIslinkage;
    }



    public Map<String, String> getHueWeekMap() {
        return hueWeekMap;
    }

    public void setHueWeekMap(Map<String, String> hueWeekMap) {
        this.hueWeekMap = hueWeekMap;
    }

    public int getHueEffect() {
        return hueEffect;
    }

    public void setHueEffect(int hueEffect) {
        this.hueEffect = hueEffect;
    }

    public int getHueDuration() {
        return hueDuration;
    }

    public void setHueDuration(int hueDuration) {
        this.hueDuration = hueDuration;
    }

    public Map<String, HueWhereBean> getHueWhereBeanMap() {
        return hueWhereBeanMap;
    }

    public void setHueWhereBeanMap(Map<String, HueWhereBean> hueWhereBeanMap) {
        this.hueWhereBeanMap = hueWhereBeanMap;
    }

    public List<String> getHueLightBeanMap() {
        return hueLightBeanMap;
    }

    public void setHueLightBeanMap(List<String> hueLightBeanMap) {
        this.hueLightBeanMap = hueLightBeanMap;
    }

    public int getHueSceneSepID() {
        return hueSceneSepID;
    }

    public void setHueSceneSepID(int hueSceneSepID) {
        this.hueSceneSepID = hueSceneSepID;
    }

    @Override
    public String toString() {
        // hueSceneSepID is not included in this text.
        return "HueModeSettingBean{" +
                "hueIslinkage=" + hueIslinkage +
                ", hueWeekMap=" + hueWeekMap +
                ", hueEffect=" + hueEffect +
                ", hueDuration=" + hueDuration +
                ", hueWhereBeanMap=" + hueWhereBeanMap +
                ", hueLightBeanMap=" + hueLightBeanMap +
                '}';
    }
}
