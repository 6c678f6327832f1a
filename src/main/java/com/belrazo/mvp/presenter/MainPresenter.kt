/*
 * Checks the server for newer MCU firmware for the device cached as dB30Gid and tracks whether the
 * screen is resumed. sendGetLateFw sends an HTTP GET built by APIURL.AM_getNewfwInfo with the
 * current version. In Fuel's response callback it parses the mcuFW entry and picks out fwVer and
 * url. It calls onLateFwSuccess on the view only when both values are present and
 * SystemUtility.compareVersion(version, fwVer) returns -1 or less. Nothing reaches the view on a
 * request error.
 */
package com.belrazo.mvp.presenter

import com.base.data.APIURL
import com.base.data.CM
import com.base.database.Account
import com.base.mvpbase.common.BaseRxLifePresenter
import com.base.utils.Log
import com.github.kittinunf.fuel.httpGet
import com.belrazo.mvp.contract.MainContract
import com.selnevik.SystemUtility
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap

class MainPresenter : BaseRxLifePresenter<MainContract.IView>(), MainContract.IPresenter {

    private var isFragStart = false
    private val mnAcList = ArrayList<Account>() //存的所有账号
    private val mnAcMap = HashMap<String, Account>() //存的所有账号

    override fun sendGetLateFw(version: String) {
        val deviceId = CM.mCache?.dB30Gid
        APIURL.AM_getNewfwInfo(deviceId!!,version).httpGet().responseString { request, response, result ->
            val (s, error) = result
            if (error == null) {
                LOG.e("data ====== >>>>>>"+version+"======/  "+s)
                var fwVer :String? = null
                var url :String? = null
                // mcuFW is fetched with getString and then parsed again into its own JSONObject,
                // so the firmware fields are read from that nested object.
                val mcuString =JSONObject(s).getString("mcuFW")
                val json = JSONObject(mcuString)
                // Only fwVer and url are kept. The values of summary and forceUpdate are read and
                // discarded, and any other key is ignored. For mcuFW
                // {"fwVer":"2.1","url":"u","summary":"s"}, the loop leaves fwVer as "2.1" and url
                // as "u".
                for (item in json.keys()) {
                    val key = item.toString()
                    when{
                        key == "fwVer" ->{
                            fwVer=json.getString(key)
                        }
                        key == "summary" ->{
                            json.getString(key)
                        }
                        key == "forceUpdate" ->{
                            json.getString(key)
                        }
                        key == "url" ->{
                            url=json.getString(key)
                        }
                    }
                }
                // Compares the dot-separated parts numerically, so "1.10" sorts after "1.9".
                // The view is told only when the server version is greater.
                if(fwVer != null && url!=null && SystemUtility.compareVersion(version, fwVer!!)<=-1){
                    mvpView.onLateFwSuccess(fwVer!!,url!!)
                }
            }
        }
    }




    companion object {
        private val LOG = Log.log
    }


    /**
     * isFragStart is true between onResume and onStop, and each override runs the base handler
     * first.
     */
    override fun onResume() {
        super.onResume()
        isFragStart = true
    }

    override fun onStop() {
        super.onStop()
        isFragStart = false
    }


}
