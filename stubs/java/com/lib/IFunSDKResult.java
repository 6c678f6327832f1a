// Stand-in for the XM device SDK's result callback (com.lib.IFunSDKResult, not served by any registry): what a caller
// of com.lib.FunSDK implements to receive the SDK's results.
package com.lib;

import android.os.Message;

public interface IFunSDKResult {
	int OnFunSDKResult(Message msg, MsgContent ex);
}
