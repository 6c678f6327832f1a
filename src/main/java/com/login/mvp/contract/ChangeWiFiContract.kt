/*
 * Pairs a view that receives success or an error, a trigger call, a device's raw param text and
 * the scanned network list with a presenter that asks for a scan, parses the reply, sends Wi-Fi
 * settings and checks status messages.
 */
package com.login.mvp.contract

import com.base.mvpbase.contract.IPresenterContract
import com.base.mvpbase.contract.IViewContract
import com.belrazo.mvp.mode.APWiFiBean

interface ChangeWiFiContract {

    interface IView: IViewContract {
        fun onSuccess()
        fun onError(errorMsg: String?)
        fun sendHanlder()
        fun returnParam(msg: String)
        fun returnWifiBeanList(wifiBeanList:MutableList<APWiFiBean.MessageBean.ResponseBean.ScanResultArrayBean>)
    }

    interface IPresenter: IPresenterContract {
        fun sendGetWiFiList_H()
        fun updateViewDevice_H(payloadString: String, mCurrent_ssid: String )
        fun sendSetWifi(ssid: String, password : String, authMode: String)
        fun checkWifi(message: String?)
    }
}
