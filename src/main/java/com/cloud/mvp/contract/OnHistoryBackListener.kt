/*
 * Single callback for going back from the playback fragment to its host activity.
 */
package com.cloud.mvp.contract

/**
 *@Description:activity监视回退Fragment
 */
interface OnHistoryBackListener {
    fun onBackPlayBackFragment()
}
