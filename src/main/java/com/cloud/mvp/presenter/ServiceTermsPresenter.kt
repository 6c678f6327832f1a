/*
 * Sends a GET built from the user's email to the privacy endpoint and tells the view when the
 * reply counts as success.
 */
package com.cloud.mvp.presenter

import com.base.data.APIURL
import com.base.mvpbase.common.BaseRxLifePresenter
import com.base.utils.Log
import com.cloud.mvp.contract.ServiceTermsContract
import com.github.kittinunf.fuel.httpGet

class ServiceTermsPresenter : BaseRxLifePresenter<ServiceTermsContract.IView>(),
        ServiceTermsContract.IPresenter {
    companion object {
        private val LOG: Log = Log.log

    }

    override fun sendSetPrivacy(mUserEmail: String?) {
        APIURL.AM_setPrivacy_URL(mUserEmail!!).httpGet().header().responseString { _, _, result ->
            val (mRespBean, err) = result
            // Success needs no error and a body containing the text 200 anywhere; any other reply
            // leaves the view uncalled.
            if (err == null && mRespBean.toString().contains("200")) {
                mvpView.onSuccess()
            }
        }
    }

}
