/*
 * Carries the callback values that Android's Message has no fields for. FunSDK.OnMessage fills it
 * in.
 */
package com.lib;

import com.lib.basic.G;

import java.util.Arrays;

public class MsgContent {
    public int sender;
    public int arg3;
    public String str;
    public byte[] pData;
    public int seq;

    @Override
    public String toString() {
        // G.ToString formats pData only when it is non-empty. A null or empty array goes through
        // Arrays.toString, giving "null" or "[]".
        return "MsgContent [sender=" + sender + ", arg3=" + arg3 + ", str="
                + str + ", pData=" + (pData != null && pData.length > 0 ? G.ToString(pData) : Arrays.toString(pData)) + ", seq=" + seq + "]";
    }
}
