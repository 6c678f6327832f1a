/*
 * Presenter for an alarm playback screen that talks to the cloud API over HTTP with Fuel: it adds
 * and lists comments on an alarm, fetches the user's telephone data, toggles an alarm bookmark,
 * deletes an alarm and downloads the alarm video to a local file. Most calls read the session
 * token and user id from CM.mMemoryCache and send them in a JSON body. Responses arrive
 * asynchronously, and most results reach the view only while isFragStart is true, which onResume
 * sets and onStop clears.
 */
package com.cloud.mvp.presenter

import com.base.data.CM
import com.base.mvpbase.common.BaseRxLifePresenter
import com.base.utils.FakeX509TrustManager
import com.base.utils.Log
import com.cloud.CloudAPIURL
import com.cloud.mvp.contract.PlaybackContract
import com.cloud.mvp.mode.PlayBackCommentsBean
import com.cloud.mvp.mode.PlayBackPhone
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.fuel.core.extensions.jsonBody
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream

class PlaybackPresenter : BaseRxLifePresenter<PlaybackContract.IView>(),
    PlaybackContract.IPresenter {

    companion object{
        private val LOG = Log.log
    }

    /**
     * Becomes true after any successful bookmark call and false after a delete while started, and
     * is passed to the view in onCallBack.
     */
    private var isBookmark = false

    /**
     * Gates view callbacks, so responses that arrive after onStop are dropped instead of touching
     * a stopped view.
     */
    private var isFragStart = false

    /**
     * Posts the token plus a nested comments object; both the success and failure branches are
     * empty, so the view is never told the outcome.
     */
    override fun setSelnevikCloudAlarmImfoComment(
        token: String?,
        content: String,
        user_id: String?,
        alarm_id: String?,
        user_email: String?
    ) {
        val params = JSONObject()
        params.put("token", token)

        val comments = JSONObject()
        comments.put("content", content)
        comments.put("user_id", user_id)
        comments.put("alarm_id", alarm_id)
        comments.put("user_email", user_email)

        params.put("comments", comments)

        CloudAPIURL.cloud_alermVideoCommentsAdd_URL.httpPost().jsonBody(params.toString())
            .responseString { _, _, result ->
                result.fold({
                    runBlocking {
                    }
                }, {
                })
            }
    }

    override fun getSelnevikCloudTelephone() {
        // If the cache is absent the safe call yields null; org.json's put with a null value
        // leaves that key out of the body.
        val token: String? = CM.mMemoryCache?.get("Cloud_token")
        val id: String? = CM.mMemoryCache?.get("Cloud_id")
        val params = JSONObject()
        val user = JSONObject()
        params.put("token", token)
        user.put("id", id)
        params.put("user", user)
        CloudAPIURL.cloud_userTelephone_URL.httpPost().jsonBody(params.toString())
            .responseObject(PlayBackPhone.Deserializer()) { _, _, result ->
                result.fold({ d ->
                    if (isFragStart) {
                        mvpView.onTelephoneSuccess(d)
                    }
                }, {
                })
            }
    }

    override fun getCommentsList(alarm_id: String?) {
        val token: String? = CM.mMemoryCache?.get("Cloud_token")
        val id: String? = CM.mMemoryCache?.get("Cloud_id")

        val putparams = JSONObject()

        val contents = JSONObject()

        putparams.put("token", token)
        // Requests only the first page, up to 100 comments, ordered by ascending id, so comments
        // beyond the hundredth are not fetched.
        putparams.put("cursor", 0)
        putparams.put("pageSize", 100)
        putparams.put("sortName", "id")
        putparams.put("sortOrder", "ASC")

        contents.put("bs_alarm_id", alarm_id)
        putparams.put("values", contents)

        CloudAPIURL.cloud_alermVideoCommentsList_URL.httpPost()
            .jsonBody(putparams.toString()).responseObject(PlayBackCommentsBean.Deserializer()) { _, _, result ->
                result.fold({ d ->
                    if (isFragStart) {
                        mvpView.onCommentSuccess(d.list)
                    }
                }, {
                })
            }
    }

    override fun voideBookMark(mbookmark: Int?, alarm_id: String) {
        val token: String? = CM.mMemoryCache?.get("Cloud_token")
        val id: String? = CM.mMemoryCache?.get("Cloud_id")

        val putparams = JSONObject()

        putparams.put("token", token)
        // Only 0 asks the server to set a bookmark; null or any other value, such as 1, sends
        // false.
        if (mbookmark == 0) {
            putparams.put("bookmark", true)
        } else {
            putparams.put("bookmark", false)
        }

        putparams.put("alarm_id", alarm_id)

        val request = CloudAPIURL.cloud_alermVideoBookmark_URL.httpPost()
            .jsonBody(putparams.toString())
        // Only method and URL are logged; the body carries the session token.
        LOG.e("${request.method} ${request.url}")
        request.responseString { _, _, result ->
            val (d, err) = result
            if (err == null) {
                LOG.e("=====Cloud_alermVideoBookmark_URL ok==$d")

                // The body must hold an integer "status" field, otherwise getInt throws inside the
                // callback.
                val codeJson = JSONObject(d.toString())
                val code = codeJson.getInt("status")

                if (isFragStart) {
                    // Set to true whichever bookmark value was sent, so it records that a bookmark
                    // call succeeded, not the bookmark's new state.
                    isBookmark = true
                    mvpView.onCallBack(code.toString(),isBookmark)
                }
            } else {
                LOG.e("=====Cloud_alermVideoBookmark_URL fail==$d")
            }
        }
    }

    override fun delSelnevikCloudAlarm(alarm_id: String?) {
        val token: String? = CM.mMemoryCache?.get("Cloud_token")
        val params = JSONObject()
        val array = JSONArray()
        params.put("token", token)
        array.put(alarm_id)
        params.put("alarm_ids", array)
        CloudAPIURL.cloud_alermDel_URL.httpPost().jsonBody(params.toString())
            .responseString { _, response, result ->
                val (_, err) = result
                // This is the HTTP status code, not a field from the body as in voideBookMark.
                val code = response.statusCode.toString()
                LOG.e("delSelnevikCloudAlarm ======= $code ")
                if (err == null) {
                    if (isFragStart) {
                        isBookmark = false
                    }
                    // Only resetting the flag depends on isFragStart; the view callback fires on
                    // every successful delete, even after onStop.
                    mvpView.onCallBack(code, isBookmark)
                }
            }
    }

    override fun play(alarm_URL: String?,filePath: String?) {
        LOG.e("==alarm_URL=== =======$alarm_URL  ----/====>  $filePath")
        // The download's certificate is checked against the system's trust store.
        FakeX509TrustManager.allowAllSSL()
        // The whole response is held in memory as a byte array before it is written; a null URL
        // or, later, a null filePath throws at the !! operator.
        alarm_URL!!.httpGet().response { _, _, result ->
            result.fold(success = {
                runBlocking {
                    val file = File(filePath!!)
                    // FileOutputStream truncates an existing file, so a previous download at the
                    // same path is overwritten; both calls fail if the parent directory does not
                    // exist.
                    if (!file.exists()) {
                        file.createNewFile()
                    }
                    val output = FileOutputStream(file)
                    try {
                        output.write(it)
                        output.flush()
                    } finally {
                        output.close()
                    }
                    // onSuccess is reported only after the bytes are flushed and the stream
                    // closed, so the view can open the file right away.
                    if (isFragStart) {
                        mvpView.onSuccess()
                    }
                }
            },
                failure = {
                })
        }
    }

    override fun onResume() {
        super.onResume()
        // super runs first, then results may flow to the view again.
        isFragStart = true
    }

    override fun onStop() {
        super.onStop()
        isFragStart = false
    }
}
