/*
 * Sends account-management requests over HTTP with Fuel and reports their outcome to the attached
 * view through mvpView. Each method builds its endpoint from an APIURL helper, usually after
 * URL-encoding the password. It then fires an asynchronous request and, in the callback,
 * destructures the result into data and error. Where an error is handled, the status code goes to
 * onError; otherwise only a status of "200" is acted on. The photo upload compresses an image into
 * a Base64 JSON field, and psbUserListSub assembles installation and account details into one JSON
 * document. No state is kept between calls.
 */
package com.login.mvp.presenter

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.util.Base64

import com.base.data.APIURL
import com.base.data.CGI
import com.base.data.CM
import com.base.database.Account
import com.base.mvpbase.common.BaseRxLifePresenter
import com.base.mvpbase.model.UserInfoResp
import com.base.utils.FGI
import com.base.utils.Log
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.login.mvp.contract.EditeAccountContract
import com.module.wdb80.R

import java.io.ByteArrayOutputStream
import java.net.URLEncoder
import java.util.TimeZone

import org.json.JSONArray
import org.json.JSONObject

class EditeAccountPresenter :
    BaseRxLifePresenter<EditeAccountContract.IView>(),
    EditeAccountContract.IPresenter{

    companion object {
        private val LOG = Log.log

    }

    override fun setUserName(mUserEmail: String, pwd: String, userName: String) {
        // UTF-8 URL-encoding turns characters such as '&', '=' or a space (which becomes "+") into
        // escapes, so the password cannot split the query string that APIURL builds.
        var dcsn = URLEncoder.encode(pwd, "UTF-8")
        "${APIURL.AM_setUserName_URL(mUserEmail, dcsn, userName)}"
            .httpGet()
            .responseString { _, response, result ->
                val (data, error) = result

                // error?.let{} yields Unit, which is non-null, whenever an error exists, so the
                // elvis branch runs only when error is null.
                error?.let{}?:let {
                    //Success
                    response.statusCode.toString().let {
                        // The status is compared as text, so only exactly 200 counts; a 201 or 204
                        // falls through.
                        if(it == "200") {

                        }
                    }
                }
            }
    }

    override fun setAccountUserPhoto(mUserEmail: String, pwd: String, userName: String, contxt: Activity, uri:Uri) {
        var dcsn = URLEncoder.encode(pwd, "UTF-8")

        var type = FGI.getCheckType(userName)

        val stream = ByteArrayOutputStream()
        // The whole bitmap for the picked Uri is decoded through the activity's content resolver
        // on the calling thread, before any request is made.
        var bitmap = MediaStore.Images.Media.getBitmap(contxt.getContentResolver(), uri)
        // Quality 20 of 100 keeps the upload small, which matters because Base64 then grows the
        // bytes by a third: every 3 bytes become 4 characters.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 20, stream)
        val byteArray = stream.toByteArray()
        stream.close()
        // Base64.DEFAULT also inserts a line break every 76 characters of output.
        val base64 = Base64.encodeToString(byteArray, Base64.DEFAULT)

        var jsonObj = JSONObject().apply {
            put("userPhoto", base64)
        }

        "${APIURL.AM_setUserPhoto_URL(mUserEmail, dcsn, type!!)}"
            .httpPost()
            .header(mapOf("dcsn" to dcsn))
            .jsonBody("$jsonObj", Charsets.UTF_8)
            .responseObject(UserInfoResp.Deserializer()) { _, response, result ->
                val (data, error) = result
                error?.let {
                    mvpView.onError("${response.statusCode}")
                }?:let {
                    //Success
                    response.statusCode.toString().let {
                        if(it == "200") {
                            // Passing false here and true in deleteAccount lets the view's shared
                            // onSuccess callback tell the two operations apart.
                            mvpView.onSuccess(false)
                        }
                    }
                }
            }
    }

    override fun logOut(mUserEmail: String, pwd: String, cxt: Context) {
        "${APIURL.AM_userLogOut_URL(mUserEmail, pwd, cxt)}"
            .httpGet()
            .responseString { _, response, result ->
                val (data, error) = result
                error?.let {
                }?:let {
                    //Success
                    response.statusCode.toString().let {
                        if(it == "200") {

                        }
                    }
                }
            }
    }

    /**
     * The encoded password goes both into the URL and into a "dcsn" header. Only a 200 response
     * reports success to the view; errors are reported through onError.
     */
    override fun deleteAccount(mUserEmail: String, pwd: String) {
        var dcsn = URLEncoder.encode(pwd, "UTF-8")
        "${APIURL.AM_deleteAccount_URL(mUserEmail, dcsn)}"
            .httpGet()
            .header(mapOf("dcsn" to dcsn))
            .responseString { _, response, result ->
                val (data, error) = result
                error?.let {
                    mvpView.onError("${response.statusCode}")
                }?:let {
                    //Success
                    response.statusCode.toString().let {
                        if(it == "200") {
                            mvpView.onSuccess(true)
                        }
                    }
                }
            }
    }

    /**
     * Builds one JSON document describing this installation, with one "devices" entry per account,
     * posts it to PSB_setDcInfo_URL, and on status 200 calls onLogOutSuccess.
     */
    override fun psbUserListSub(
        accountList: ArrayList<Account>,
        context: Context
    ){
        // If CM.mCache is null, userEmail is null, and org.json's put with a null value leaves the
        // "userEmail" key out entirely.
        val userEmail = CM.mCache?.username
        val udid = FGI.getMyUUID(context)
        // The token falls back to an empty string, so unlike userEmail the "token" key is always
        // present.
        val token = CM.mCache?.fcmToken ?: ""
        val os = "android"
        val lang = CGI.language
        val appId = CGI.APP_PACKAGE_NAME
        val appVersion = context.resources.getString(R.string.wdb80FragLeftMore_appVersion)
        // The zone id is a region name such as "Europe/Berlin" rather than an offset.
        val tz = TimeZone.getDefault().id

        val jsonObj = JSONObject().apply {
            put("userEmail", userEmail)
            put("udid", udid)
            put("token", token)
            put("os", os)
            put("lang", lang)
            put("appID", appId)
            put("appVer", appVersion)
            put("timeZone", tz)
        }

        val devicesArray = JSONArray()

        // An empty accountList still posts the document, with "devices" as an empty array.
        for(i in 0 until accountList.size) {
            val gid = accountList[i].gid
            val nickName = accountList[i].nickName
            val deviceObj = JSONObject().apply {
                put("deviceID", gid)
                put("deviceAlias", nickName)
                // Every device entry gets the same fixed values, sent as strings and not numbers.
                put("pushInterval", "30")
                put("type", "suapp")
            }
            devicesArray.put(deviceObj)
        }

        jsonObj.put("devices", devicesArray)

        "${APIURL.PSB_setDcInfo_URL()}"
            .httpPost()
            .jsonBody("$jsonObj", Charsets.UTF_8)
            .responseString { _, response, result ->
                val (data, error) = result
                error?.let {
                    mvpView.onError("${response.statusCode}")
                } ?: let {

                    // The status text is passed on as the argument, so the view receives "200".
                    val loginStatus = response.statusCode.toString()
                    if(loginStatus == "200") {
                        //Success
                        mvpView.onLogOutSuccess(loginStatus)
                    }
                }
            }
    }
}
