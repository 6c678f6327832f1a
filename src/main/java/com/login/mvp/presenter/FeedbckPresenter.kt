/*
 * Builds a feedback message as JSON and posts it to AM_sendFeedBack_URL, reporting the result to
 * the view through onError or onSuccess. The message carries the user email, the title under
 * "deviceType", the content under "msg", a fixed app tag and the about text. Up to three photo
 * slots follow, each gated by its own flag. A set slot's bitmap is compressed to JPEG at quality
 * 20, Base64-encoded and appended to "attachPhotos" as a filename and content pair. Slots are
 * appended in order 1 to 3, and unset ones are skipped.
 */
package com.login.mvp.presenter

import android.graphics.Bitmap
import android.util.Base64

import com.base.data.APIURL
import com.base.mvpbase.common.BaseRxLifePresenter
import com.base.mvpbase.model.UserInfoResp
import com.base.utils.Log
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.login.mvp.contract.FeedbackContract

import java.io.ByteArrayOutputStream
import java.io.IOException

import org.json.JSONArray
import org.json.JSONObject

class FeedbckPresenter :
    BaseRxLifePresenter<FeedbackContract.IView>(),
    FeedbackContract.IPresenter{

    companion object {
        private val LOG = Log.log

    }

    /**
     * Each isHavepic flag alone decides whether its slot enters attachPhotos; the matching bitmap
     * may still be null.
     */
    override fun sendFeedBack(
        mUserEmail: String?,
        title: String?,
        content: String?,
        about: String?,
        isHavepic1: Boolean?,
        isHavepic2: Boolean?,
        isHavepic3: Boolean?,
        bmp1: Bitmap?,
        bmp2: Bitmap?,
        bmp3: Bitmap?
    ) {
        var jsonObj = JSONObject().apply {
            put("userEmail", mUserEmail)
            put("deviceType", title)
            put("msg", content)
            put("app", "WDB80")
            put("about", about)
        }

        var attachPhotosarray = JSONArray()

        // With the flag true but bmp1 null, compress is skipped, so the byte array is empty and an
        // entry named pic1.jpg is still added.
        if(isHavepic1!!) {
            var base64: String? = null
            val stream = ByteArrayOutputStream()
            bmp1?.compress(Bitmap.CompressFormat.JPEG, 20, stream)

            val byteArray = stream.toByteArray()
            try {
                // Closing a ByteArrayOutputStream has no effect; the try is there because close
                // declares IOException.
                stream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            // Base64.DEFAULT wraps the output with a line break every 76 characters, and these
            // breaks travel inside the JSON string.
            base64 = Base64.encodeToString(byteArray, Base64.DEFAULT)

            val arrayPhoto1JSonObj = JSONObject().apply {
                put("filename", "pic1.jpg")
                put("content", base64)
            }
            attachPhotosarray.put(arrayPhoto1JSonObj)
        }

        // Skipped slots leave no gap: with only slots 1 and 3 set, the array holds two entries,
        // pic1.jpg then pic3.jpg.
        if(isHavepic2!!) {
            var base64: String? = null
            val stream = ByteArrayOutputStream()
            bmp2?.compress(Bitmap.CompressFormat.JPEG, 20, stream)

            val byteArray = stream.toByteArray()
            try {
                stream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            base64 = Base64.encodeToString(byteArray, Base64.DEFAULT)

            val arrayPhoto2JSonObj = JSONObject().apply {
                put("filename", "pic2.jpg")
                put("content", base64)
            }
            attachPhotosarray.put(arrayPhoto2JSonObj)
        }

        if(isHavepic3!!) {
            var base64: String? = null
            val stream = ByteArrayOutputStream()
            bmp3?.compress(Bitmap.CompressFormat.JPEG, 20, stream)
            val byteArray = stream.toByteArray()
            try {
                stream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            base64 = Base64.encodeToString(byteArray, Base64.DEFAULT)

            val arrayPhoto3JSonObj = JSONObject().apply {
                put("filename", "pic3.jpg")
                put("content", base64)
            }
            attachPhotosarray.put(arrayPhoto3JSonObj)
        }

        // The key is always written, as an empty array when no flag is set.
        jsonObj.put("attachPhotos", attachPhotosarray)

        ("${APIURL.AM_sendFeedBack_URL()}"
            .httpPost()
            .jsonBody("$jsonObj", Charsets.UTF_8)
                .responseObject(UserInfoResp.Deserializer()) { _, response, result ->
                    val (data, error) = result

                    error?.let {
                        mvpView.onError("${response.statusCode}")
                    }?:let {
                        //Success
                        response.statusCode.toString().let {
                            // Only exactly 200 triggers onSuccess; any other status with no error
                            // reaches neither callback.
                            if(it == "200") {
                                mvpView.onSuccess()
                            }
                        }
                    }
                })
    }
}
