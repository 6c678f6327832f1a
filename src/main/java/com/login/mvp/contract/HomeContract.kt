package com.login.mvp.contract

import com.base.mvpbase.contract.IPresenterContract
import com.base.mvpbase.contract.IViewContract
import com.belrazo.mvp.mode.HistoryCloudBean
import java.io.IOException
import java.util.ArrayList

/**
 * Contract for the home screen: cloud history, alarm playback and alarm deletion.
 */
interface HomeContract {

    interface IView: IViewContract {
        /**
         * Implementations may throw IOException from onSuccess, so callers must handle it.
         */
        @Throws(IOException::class)
        fun onSuccess()
        fun onError(errorMsg: String?)
        fun onListSuccess(mdata: HistoryCloudBean?)
        fun onDelAlarmSuccess()
    }

    interface IPresenter: IPresenterContract {
        fun play(alarm: String?, pPath: String?)
        /**
         * Time arguments are Long timestamps and spans; isCheckTime is passed through as given.
         */
        fun sendGetHistroy(curT: Long, timeSpan: Long, update1Timestamp: Long, gid: String?, isCheckTime: Boolean)
        fun onGetCode(mUserEmail: String, mUserPwd: String)
        fun delCloudAlarm(t: ArrayList<Int>)
    }
}
