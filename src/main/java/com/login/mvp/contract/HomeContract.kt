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
        fun play(alarmUrl: String?, filePath: String?)
        /**
         * cursorId is the paging cursor (a row id), startTime and endTime are timestamps;
         * isCheckTime is passed through as given.
         */
        fun sendGetHistroy(cursorId: Long, startTime: Long, endTime: Long, gid: String?, isCheckTime: Boolean)
        fun onGetCode(mUserEmail: String, mUserPwd: String)
        fun delCloudAlarm(alarmList: ArrayList<Int>)
    }
}
