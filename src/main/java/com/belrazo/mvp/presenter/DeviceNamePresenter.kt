/*
 * Renames the current device through an HTTP POST and, once the server accepts the change, copies
 * the new alias into the locally stored account. The device id and user email come from CM.mCache.
 * The account update goes through SelnevikManager's account manager inside Fuel's response
 * callback, so it runs only after the request completes. isFragStart follows the onResume and
 * onStop lifecycle.
 */
package com.belrazo.mvp.presenter

import com.base.data.APIURL
import com.base.data.CM
import com.base.database.SelnevikManager
import com.base.mvpbase.common.BaseRxLifePresenter
import com.base.utils.Log
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.belrazo.mvp.contract.DeviceNameContract
import org.json.JSONArray
import org.json.JSONObject

class DeviceNamePresenter : BaseRxLifePresenter<DeviceNameContract.IView>(), DeviceNameContract.IPresenter {
    private var isFragStart = false
    companion object {
        private val LOG = Log.log
    }

    /**
     * The body has the form {"userEmail": username, "devices": [{"deviceID": gid, "deviceAlias":
     * name}]}, where devices is an array with a single element.
     */
    override fun setDeviceNikeName(name: String) {
        val userName = CM.mCache?.username
        var gid = CM.mCache?.dB30Gid
        val jsonBody = JSONObject()
        jsonBody.put("userEmail", userName)
        val jsonArray = JSONArray()
        val jsonDeviceObj = JSONObject()
        jsonDeviceObj.put("deviceID",gid)
        jsonDeviceObj.put("deviceAlias",name)
        jsonArray.put(jsonDeviceObj)
        jsonBody.put("devices",jsonArray)

        val requestGid = gid
        val request = APIURL.AM_SetDevInfo().httpPost()
        request.jsonBody(jsonBody.toString(), Charsets.UTF_8).responseString { request, response, result ->
            val (_, error) = result
            // On any error the local account is left untouched and the view is not notified.
            if (error == null) {
                // store the new alias on the account of the device the request was sent for
                gid = requestGid
                val accountManager = SelnevikManager.getAccountManager()
                val account = accountManager.getAccount(gid!!)!!
                account.nickName = name
                accountManager.setAccount(gid!!, account)
            }
        }
    }


    override fun onResume() {
        super.onResume()
        isFragStart = true
    }

    override fun onStop() {
        super.onStop()
        isFragStart = false
    }


}
