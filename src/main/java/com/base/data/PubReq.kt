/*
 * Issues HTTP requests through Fuel and delivers the results asynchronously inside Fuel's response
 * callbacks. The device list request passes the raw response string to the caller's callback.
 * Cloud login posts the credentials, writes a login flag, the token and the user fields into
 * CM.mMemoryCache, and then posts CloudTokenEvent. The user photo request decodes a Base64 image
 * and saves it as a JPEG file. It then records that path in CM.mCache and posts
 * ViewUpdateHeadIconEvent.
 */
package com.base.data

import android.graphics.Bitmap
import android.util.Base64
import com.base.database.Account
import com.base.event.CloudTokenEvent
import com.base.event.ViewUpdateHeadIconEvent
import com.base.mvpbase.contract.onGetDevicesCallBack
import com.base.mvpbase.model.CloudTokenResp
import com.base.mvpbase.model.UserInfoResp
import com.base.utils.EventBusFactory
import com.base.utils.FGI

import com.base.utils.Log
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.fuel.httpPost
import java.io.File
import java.io.FileOutputStream

object PubReq {
    private val LOG = Log.log
    private var mnAcList = ArrayList<Account>()
    private var mnAcMap = HashMap<String, Account>()

    fun getDevices (mUserEmail: String?, onCallBack: onGetDevicesCallBack) {

        // A null email throws NullPointerException here, before any request is sent.
        APIURL.AM_listDevice_URL(mUserEmail!!).httpGet()
            .header()
            .responseString { _, _, result ->

                val (resp, err) = result
                // onSuccess is the only callback invoked, so on an error the caller hears nothing.
                if (err == null){
                    resp!!.let {
                        onCallBack.onSuccess(resp)
                    }
                }
            }
    }

    fun sendCloudLogin (mUserEmail: String?, mUserPwd: String?) {

        APIURL.Cloud_login_URL.httpPost(
                listOf(
                        "email" to mUserEmail,
                        "password" to mUserPwd))
                .responseObject(CloudTokenResp.Deserializer()) { _, _, result ->

                    val (resp, err) = result
                    // On success the user fields are stored only when a user is present.
                    if (err == null){
                        resp!!.let {
                            // login alright
                            if (resp.isIsLogin == true){
                                // A null isIsLogin fails the == true check, so it is stored as "0"
                                // just like false.
                                CM.mMemoryCache?.set("Cloud_isLogin", "1")
                            }else{
                                CM.mMemoryCache?.set("Cloud_isLogin", "0")
                            }
                            // The token is stored whether or not the login flag was set to "1".
                            CM.mMemoryCache?.set("Cloud_token", resp.token)
                            resp.user?.let { user ->
                                CM.mMemoryCache?.run { set("Cloud_email", user.email) }
                                // Numeric user fields go through string templates, so the cache
                                // holds only strings.
                                CM.mMemoryCache?.run { set("Cloud_id", "${user.id}") }
                                CM.mMemoryCache?.run { set("Cloud_group_id", "${user.group_id}") }
                                CM.mMemoryCache?.run { set("Cloud_role_id", user.role_id) }
                                CM.mMemoryCache?.run { set("Cloud_group_name", user.group_name) }
                                CM.mMemoryCache?.run { set("Cloud_payment_method", "${user.payment_method}") }
                            }

                            // The event is posted after the cache writes, so subscribers that read
                            // the cache see the new token.
                            EventBusFactory.postEvent(CloudTokenEvent())

                        }
                    }else{
                        // Only the flag is reset, so any token and user fields from an earlier
                        // login stay cached.
                        CM.mMemoryCache?.set("Cloud_isLogin", "0")
                    }
                }
    }

    fun sendGetUserPhoto(mUserEmail: String?) {

        APIURL.AM_getUserPhoto_URL(mUserEmail!!).httpGet()
                .header()
                .responseObject(UserInfoResp.Deserializer()) { _, _, result ->

                    val (resp, err) = result
                    if (err == null){

                        // A missing user or photo ends the callback without writing a file or
                        // posting an event.
                        val umg = resp?.user?.userPhoto ?: return@responseObject

                        // Android's Base64.decode throws IllegalArgumentException on malformed
                        // input.
                        val imageByte = Base64.decode(umg, Base64.DEFAULT)
                        val mBitmapView = FGI.Bytes2Bimap(imageByte)
                        if (mBitmapView != null){
                            // save Local path & set URi, update cache
                            val localPath = FGI.getSD_SAVE_PATH() + File.separator + mUserEmail + ".jpg"
                            val fout = FileOutputStream(File(localPath))
                            try {
                                mBitmapView.compress(Bitmap.CompressFormat.JPEG, 100, fout)
                                fout.flush()
                            } finally {
                                // The stream is closed in finally, so it is released even if
                                // compress or flush throws.
                                fout.close()
                            }
                            // The cache is updated after the file is complete, so the head-icon
                            // event points at a finished image.
                            CM.mCache?.setAccountImageURI(mUserEmail, localPath)
                            EventBusFactory.postEvent(ViewUpdateHeadIconEvent())
                        }

                    }
                }
    }

}
