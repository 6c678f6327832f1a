/*
 * Connects a native library, loaded when the class initializes, to Java code. Static native
 * methods start and stop access-point configuration, and the instance methods simply forward to
 * them. The native side reports back through OnMessage, which packs its arguments into an Android
 * Message plus a MsgContent and passes both to the listener stored by the first getInstance call.
 * That call must happen before any callback arrives, because OnMessage uses the stored listener
 * directly.
 */
package com.lib;

import android.os.Message;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FunSDK {

    private static IFunSDKResult mIFunSdkResult;

    private static FunSDK mInstance;

    public final static int MSG_WIFI_CFG_RESULT = 5106;

    /**
     * The listener is recorded only on the first call. Later calls return the same instance and
     * ignore their argument.
     */
    public static FunSDK getInstance(IFunSDKResult iFunSDKResult) {
        if (mInstance == null) {
            mIFunSdkResult = iFunSDKResult;
            mInstance = new FunSDK();
        }
        return mInstance;
    }

    public static native int DevStartAPConfig(
            int nLoginType, int nTimeout, String sSSID1, String sSSIDPwd1, String sNetKey,
            String sDevLoginName, int nLanguage, int nUseUDP, String sDevLoginPsw,
            int nCfgType);

    public static native void DevStopAPConfig();

    // Callback invoked from the native library; the second argument is not used.
    public static int OnMessage(int sender, int unused, int msgid, int arg1, int arg2,
                                int arg3, String str, byte[] pData, int seq) {
        MsgContent xMsgContent = new MsgContent();
        xMsgContent.arg3 = arg3;
        xMsgContent.str = str;
        xMsgContent.pData = pData;
        xMsgContent.seq = seq;
        xMsgContent.sender = sender;
        // Message.obtain reuses a pooled Message. arg1 and arg2 ride in the Message's own fields,
        // the rest go in MsgContent. msg.obj and the second listener argument are the same object.
        Message msg = Message.obtain();
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = xMsgContent;
        msg.what = msgid;
        mIFunSdkResult.OnFunSDKResult(msg, xMsgContent);
        // Always returns 0, whatever the listener does.
        return 0;
    }

    public void onDevStartAPConfig(int loginType, int timeout,
                                   @Nullable String sSSID1, @NotNull String sSSIDPwd1,
                                   @NotNull String sNetKey, @Nullable String sDevLoginName,
                                   int nLanguage, int nUseUDP, @Nullable String sDevLoginPsw,
                                   int nCfgType) {
        DevStartAPConfig(loginType, timeout, sSSID1, sSSIDPwd1, sNetKey, sDevLoginName, nLanguage, nUseUDP, sDevLoginPsw, nCfgType);
    }

    public void onDevStopAPConfig() {
        DevStopAPConfig();
    }

    static {
        System.loadLibrary("WiFiSDK");
    }
}
