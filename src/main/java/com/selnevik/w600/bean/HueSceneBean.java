package com.selnevik.w600.bean;

//场景
public class HueSceneBean {
    /**
     * One scene of the Hue bridge: its sequence id, id and name as the hub reports them.
     */
    private int sceneSepID;
    private String sceneID;
    private String sceneName;

    public int getSceneSepID() {
        return sceneSepID;
    }

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneSepID(int sceneSepID) {
        this.sceneSepID = sceneSepID;
    }

    public void setSceneID(String sceneID) {
        this.sceneID = sceneID;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }
}
