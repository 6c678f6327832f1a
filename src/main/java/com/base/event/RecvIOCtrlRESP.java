/*
 * Mutable record of an int control response code, a boolean result and a byte array, each
 * replaceable after construction through its setter.
 */
package com.base.event;

public class RecvIOCtrlRESP {
    private int mctrlRESP;
    private boolean mRet;
    private byte[] mReserved;

    public RecvIOCtrlRESP(int ctrlRESP,boolean ret,byte[] reserved){
        this.mctrlRESP = ctrlRESP;
        this.mRet = ret;
        this.mReserved = reserved;
    }

    public void setCtrlRESP(int ctrlRESP) {
        this.mctrlRESP = ctrlRESP;
    }

    public int getCtrlRESP() {
        return mctrlRESP;
    }

    /**
     * setStatus and getStatus write and read the boolean that the constructor takes as ret.
     */
    public void setStatus(boolean status) {
        this.mRet = status;
    }

    public boolean getStatus() {
        return mRet;
    }

    public void setReserved(byte[] reserved) {
        this.mReserved = reserved;
    }

    /**
     * Returns the stored array itself, so any change the caller makes to it also shows up in this
     * object.
     */
    public byte[] getReserved() {
        return mReserved;
    }


}
