/*
 * Links the history screen to its presenter. sendGetHistroy queries by current time, start and end
 * times, gid and two flags. delCloudAlarm deletes alarms by integer id.
 */
package com.cloud.mvp.contract

import com.base.mvpbase.contract.IPresenterContract
import com.base.mvpbase.contract.IViewContract
import com.cloud.mvp.mode.HistoryBean

interface HistoryContract {
    interface IView : IViewContract {
        //查询成功
        fun onFlowPageSuccess(isBookMark: Boolean, data: HistoryBean?)
        //刪除
        fun onDelAlarmSuccess()
    }

    interface IPresenter : IPresenterContract {
        fun delCloudAlarm(alarmList: java.util.ArrayList<Int>)

        fun sendGetHistroy(cur_time: Long, startTime: Long, endTime: Long, gid: String, isTimeCheck: Boolean, isBookMark:Boolean)
    }
}
