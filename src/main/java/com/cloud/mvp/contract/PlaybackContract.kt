/*
 * Playback contract. The presenter deletes or bookmarks an alarm, posts and lists its comments,
 * fetches telephone data and plays from an alarm URL and file path. The view receives a status
 * with a bookmark flag, comments, a plain success and telephone data.
 */
package com.cloud.mvp.contract

import com.base.mvpbase.contract.IPresenterContract
import com.base.mvpbase.contract.IViewContract
import com.cloud.mvp.mode.PlayBackCommentsBean
import com.cloud.mvp.mode.PlayBackPhone
import java.io.IOException

interface PlaybackContract {
    interface IView : IViewContract {
        fun onCallBack(status: String, isBookmark: Boolean)

        fun onCommentSuccess(list : MutableList<PlayBackCommentsBean.ListBean>)
        @Throws(IOException::class)
        fun onSuccess()

        fun onTelephoneSuccess(data: PlayBackPhone?)
    }

    interface IPresenter : IPresenterContract {
        fun delSelnevikCloudAlarm(alarm_id: String?)

        fun voideBookMark(mbookmark: Int?, alarm_id:String)

        fun setSelnevikCloudAlarmImfoComment(token : String? ,content : String ,userId : String? ,alarm_id : String? ,userEmail : String?)

        fun getCommentsList(alarm_id: String?)

        fun getSelnevikCloudTelephone()

        fun play(alarm_URL : String? ,filePath : String?)
    }
}
