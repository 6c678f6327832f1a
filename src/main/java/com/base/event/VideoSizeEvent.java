/*
 * Holds four ints: a width and height, plus a second width and height pair exposed through
 * getTranW and getTranH.
 */
package com.base.event;

public class VideoSizeEvent {

    private int mW;
    private int mH;
    private int mTran_w;
    private int mTran_h;

    /**
     * Arguments arrive in the order w, h, tW, tH; each getter returns its own field, whatever the
     * order in which the getters are declared.
     */
    public VideoSizeEvent(int w,int h,int tW,int tH){
        this.mW =  w;
        this.mH = h;
        this.mTran_w = tW;
        this.mTran_h = tH;
    }

    public int getH(){
        return mH;
    }

    public int getW(){
        return mW;
    }

    public int getTranW(){
        return mTran_w;
    }

    public int getTranH(){
        return mTran_h;
    }

}
