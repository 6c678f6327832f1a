/*
 * The presenter loads info for a device ID, submits a push email selection, deletes a push email
 * by user email and gid, and sends tone and email-enable strings; the view receives a nullable
 * EmailBean or a nullable error message.
 */
package com.belrazo.mvp.contract

import com.base.mvpbase.contract.IPresenterContract
import com.base.mvpbase.contract.IViewContract
import com.belrazo.mvp.mode.UserEmailInfoBean

interface SettingsNotificationContract{

    interface IView : IViewContract {
       fun onSuccess(userEmailBean: UserEmailInfoBean.EmailBean?)
        fun onError(errorMsg :String?)
    }

    interface IPresenter : IPresenterContract {
        fun getPsbInfo(mdeviceId: String)
        /**
         * The pushEmaillist argument itself may be null.
         */
        fun sendPushEmailSelect(deviceID: String, pushEmaillist: List<UserEmailInfoBean.EmailBean.UserEmailBean>?)
        fun sendEmailDelete(email: String, gid: String, pushEmail: String)
        fun sendPushEmailInfo(deviceID: String, tone: String, emailEn: String)
    }
}
