/*
 * Runs the two HTTP GET steps for adding a push email: first ask the server to send a code to
 * pushEmail, then submit that code to add the address. Both calls hand the HTTP status text and
 * the caller's tage to mvpView.onSuccess. This happens on every path, whether 200, another status
 * or an error, so the view must tell the outcome apart from the status string.
 */
package com.belrazo.mvp.presenter

import com.base.data.APIURL
import com.base.mvpbase.common.BaseRxLifePresenter
import com.base.utils.Log
import com.github.kittinunf.fuel.httpGet
import com.belrazo.mvp.contract.SettingsAddOtherEmailContract

class SettingsAddOtherEmailPresenter : BaseRxLifePresenter<SettingsAddOtherEmailContract.IView>(), SettingsAddOtherEmailContract.IPresenter{
    companion object {
        private val LOG = Log.log
    }

    /**
     * tage is returned unchanged so the view can match the answer to its request.
     */
    override fun sendPushEmailCode(userEmail: String, pushEmail: String, deviceID: String, tage: String) {
        APIURL.AM_SendPushEmailCode(userEmail, pushEmail, deviceID).httpGet().responseString { _, response, result ->
            val (bytes, error) = result
            var status: String? = ""
            // Status text such as "200" or "404" comes from the response even when error is set.
            status = response.statusCode.toString()
            if (error == null) {
                if (status.equals("200")) {
                    mvpView.onSuccess(status,tage)
                } else {
                    mvpView.onSuccess(status,tage)
                }
            } else {
                mvpView.onSuccess(status,tage)
            }

        }
    }

    /**
     * Second step: emailCode is the code delivered by sendPushEmailCode.
     */
    override fun sendAddPushEmail(userEmail: String, pushEmail: String, deviceID: String ,emailCode: String, tage: String) {
        APIURL.AM_SendAddPushEmail(userEmail, pushEmail, deviceID, emailCode).httpGet().responseString { _, response, result ->
            val (bytes, error) = result
            var status: String? = ""
            status = response.statusCode.toString()
            if (error == null) {
                if (status.equals("200")) {
                    mvpView.onSuccess(status,tage)
                } else {
                    mvpView.onSuccess(status,tage)
                }
            } else {
                mvpView.onSuccess(status,tage)
            }
        }
    }

}
