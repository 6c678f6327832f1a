/*
 * Handles the pull gestures on a HistoryFragment's history list by asking the fragment's presenter
 * for history records and ending the refresh animation three seconds later. It reads and writes
 * the fragment's flags, index and list directly. Pull-down reloads from the start, and pull-up
 * asks for records after the last loaded item.
 */
package com.cloud.fragment

import android.widget.ListView

import com.module.cloud.R
import com.view.pulltorefresh.PullToRefreshBase
import com.view.pulltorefresh.PullToRefreshListView

class HistoryRefreshListener(private val fragment: HistoryFragment) : PullToRefreshBase.OnRefreshListener2<ListView> {
    override fun onPullDownToRefresh(refreshView: PullToRefreshBase<ListView>) {
        // isPulltoRefresh blocks a second pull-down while one is pending. It is cleared only by
        // the delayed runnable, and only if isFragStart is still true at that moment.
        if (fragment.isPulltoRefresh) return
        fragment.isUpRefresh = false
        fragment.isPulltoRefresh = true
        // curIndex 0 together with a start time of 0 asks for the list from the beginning.
        fragment.curIndex = 0
        fragment.presenter.sendGetHistroy(0, 0, 0, fragment.deviceID!!, false, fragment.isBookMark)
        fragment.handler.postDelayed(object : Runnable {
            override fun run() {
                if (fragment.isFragStart) {
                    fragment.requireView().findViewById<PullToRefreshListView>(R.id.PullToRefresh_lv).onRefreshComplete()
                    fragment.isPulltoRefresh = false
                }
            }
        }, 3000)
    }

    override fun onPullUpToRefresh(refreshView: PullToRefreshBase<ListView>) {
        fragment.isUpRefresh = true
        // mAllList must be non-null here; the !! throws otherwise.
        val count = fragment.mAllList!!.size

        if (count > 0) {

            // The last item's timeStamp is a nullable String parsed with toLong, so a null or
            // non-numeric value throws.
            val startTime = fragment.mAllList!![count - 1].timeStamp!!.toLong()

            // For example, with 20 loaded items, curIndex becomes 19 and the request starts at
            // item 19's timestamp.
            fragment.curIndex = count - 1

            fragment.presenter.sendGetHistroy(startTime, 0, 0, fragment.deviceID!!, false, fragment.isBookMark)

        }

        // This also runs when the list is empty, so the spinner stops even though no request was
        // sent.
        fragment.handler.postDelayed(object : Runnable {
            override fun run() {
                if (fragment.isFragStart)
                    fragment.requireView().findViewById<PullToRefreshListView>(R.id.PullToRefresh_lv).onRefreshComplete()


            }
        }, 3000)
    }
}
