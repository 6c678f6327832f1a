/*
 * Carries a JSONArray result plus an end flag and a current page number, with the same fields and
 * constructor order as k1LastNRecordsEvent.
 */
package com.base.event;

import org.json.JSONArray;

public class k1RecordsEvent {

    private int endFlag;
    private int currentPage;
    private JSONArray jsonArrayResult;

    /**
     * The JSONArray is kept by reference rather than copied, so edits to it elsewhere show through
     * getJsonArrayResult.
     */
    public k1RecordsEvent(JSONArray jsonArrayResult,int endFlag,int currentPage){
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
