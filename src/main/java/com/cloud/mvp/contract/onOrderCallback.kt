/*
 * Order callback whose onStartFragment has an empty default body, so implementers override it only
 * when they need the Bundle.
 */
package com.cloud.mvp.contract

import android.os.Bundle

/**
 *@Description:订单方法回调
 */
public interface onOrderCallback {
    fun onStartFragment(bundle : Bundle) {

    }
}
