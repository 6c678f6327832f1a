/*
 * Sends the user's four emergency phone entries to the cloud backend as one JSON update, using the
 * token and user id from the shared memory cache. The body has the form {"token":…,
 * "user":{"id":…}, "data":[four entries]}, with each entry carrying a type, a phone and an
 * optional id. A successful response is only logged.
 */
package com.cloud.mvp.presenter

import com.base.data.CM
import com.base.mvpbase.common.BaseRxLifePresenter
import com.base.utils.Log
import com.cloud.CloudAPIURL
import com.cloud.mvp.contract.TelephoneNumbersContract
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.fuel.core.extensions.jsonBody
import org.json.JSONArray
import org.json.JSONObject
import kotlin.text.Charsets

class TelephoneNumbersPresenter :BaseRxLifePresenter<TelephoneNumbersContract.IView>(),TelephoneNumbersContract.IPresenter {
    companion object {
        val LOG = Log.log
    }

    override fun sendTelephoneUpdate(
        policeID:Int,
        hospitalID:Int,
        fireAlarmID:Int,
        familyID:Int,
        policeNum:String?,
        hospitalNum:String?,
        fireAlalarmNum:String?,
        familyNum:String?
    ) {
        val token = CM.mMemoryCache?.get("Cloud_token")
        val userID = CM.mMemoryCache?.get("Cloud_id")
        var json = JSONObject()
        var data = JSONArray()
        var user = JSONObject()
        json.put("token",token)
        user?.put("id",userID)
        json?.put("user",user)
        // Builds one entry per type in a fixed order, with "1" police, "2" hospital, "3" fire
        // alarm and "4" family. So each slot always has the same type whatever values are passed.
        for (i in 1..4){
            var j = JSONObject()
            when(i){
                1->{
                    // An id of 0 leaves out the id key. For example, policeID 12 gives
                    // {"id":12,"type":"1","phone":…}, while 0 gives {"type":"1","phone":…}.
                    if(policeID != 0) {
                        j.put("id",policeID)
                    }
                    j.put("type","" + i)
                    // With org.json, putting a null value removes the key, so a null number leaves
                    // that entry without a phone field.
                    j.put("phone",policeNum)
                }
                2->{
                    if(hospitalID != 0) {
                        j.put("id",hospitalID)
                    }
                    j.put("type","" + i)
                    j.put("phone",hospitalNum)
                }
                3->{
                    if(fireAlarmID != 0) {
                        j.put("id",fireAlarmID)
                    }
                    j.put("type","" + i)
                    j.put("phone",fireAlalarmNum)
                }
                4->{
                    if(familyID != 0) {
                        j.put("id",familyID)
                    }
                    j.put("type","" + i)
                    j.put("phone",familyNum)
                }
            }
            // Writes each entry at index 0 to 3, matching type 1 to 4.
            data.put(i - 1,j)
        }
        json?.put("data",data)
        CloudAPIURL.cloud_userTelephoneAppupdate_URL
            .httpPost()
            .jsonBody(json.toString(), Charsets.UTF_8)
            .responseString() { request, response, result ->
                val (data, error) = result
                if (error == null) {
                    LOG.e("========sendTelephoneUpdate  " + data)
                }
            }
    }
}
