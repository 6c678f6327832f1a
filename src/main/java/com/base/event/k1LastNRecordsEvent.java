/*
 * Bundles a JSONArray result with two ints, an end flag and a current page number, all set once by
 * the constructor and exposed through getters.
 */
package com.base.event;

import org.json.JSONArray;

public class k1LastNRecordsEvent {

    private int endFlag;
    private int currentPage;
    private JSONArray jsonArrayResult;

    /**
     * The array reference is stored as given, so later changes to that array by its sender are
     * seen through getJsonArrayResult.
     */
    public k1LastNRecordsEvent(JSONArray jsonArrayResult, int endFlag,int currentPage){
        this.endFlag = endFlag;
        this.currentPage = currentPage;
        this.jsonArrayResult = jsonArrayResult;
    }

    public int getEndFlag(){
        return endFlag;
    }

    public int getCurrentPage(){
        return currentPage;
    }

    public JSONArray getJsonArrayResult(){
        return jsonArrayResult;
    }
}
