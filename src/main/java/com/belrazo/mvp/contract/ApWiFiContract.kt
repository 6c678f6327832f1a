/*
 * The presenter takes an IP address, an add-device request with nullable email and gid, and
 * MediaMsgEvent messages to analyse; the view receives a mutable scan result list, a nullable uid
 * and password pair, and success or error callbacks carrying the isAdd flag.
 */
package com.belrazo.mvp.contract

import com.base.event.MediaMsgEvent
import com.base.mvpbase.contract.IPresenterContract
import com.base.mvpbase.contract.IViewContract
import com.belrazo.mvp.mode.APWiFiBean

interface ApWiFiContract{

    interface IView : IViewContract {
        fun onSuccess(isAdd:Boolean)


         fun returnWifiBeanList(list: MutableList<APWiFiBean.MessageBean.ResponseBean.ScanResultArrayBean>)
         fun sendHanlder()
         fun onError(isAdd:Boolean)
         fun onPasswordSuccess(uid:String?,pwd:String?)
         fun containWiFiConfig()
    }

    interface IPresenter : IPresenterContract {

        fun setResetAddress(ipAddress: String?)
        fun addDevice(
            email: String?,
            gid: String?,
            isAdd: Boolean
        )
        fun onAnalysisMsg(msg: MediaMsgEvent)
    }
}
