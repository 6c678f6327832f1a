/*
 * Defines an abstract base for fragments hosted by SettingsActivity, which runs three optional
 * setup hooks and builds and pushes device commands. The hooks run in lifecycle order: init in
 * onCreate, initView once the layout view exists, then initData in onActivityCreated. On each
 * resume the fragment registers itself as the activity's back listener. The send methods read the
 * device id from CM.mCache, wrap a request in a {"message":{"request":…,"subject":"video"}}
 * envelope, and hand the string to PushMsgService through doSendChat.
 */
package com.belrazo.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.base.data.CM
import com.base.database.SelnevikManager
import com.base.interfaces.OnFragmentBackListener
import com.base.mqttServer.PushMsgService
import com.base.mvpbase.contract.IPresenterContract
import com.belrazo.activity.SettingsActivity

import mvp.ljb.kt.view.MvpFragment

import org.json.JSONObject

abstract class SettingsMvpBaseFragment<P : IPresenterContract> : MvpFragment<P>(), OnFragmentBackListener {

    private var main: SettingsActivity? = null

    protected abstract fun getLayoutId(): Int
    protected open fun init(savedInstanceState: Bundle?) {}
    protected open fun initView() {}
    protected open fun initData() {}

    /** The view made in onCreateView; throws before it exists or after it is destroyed. */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Passing false for attachToRoot leaves attaching the inflated layout to the fragment
        // manager.
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initData()
    }

    override fun onResume() {
        super.onResume()
        // The cast throws if the host is not a SettingsActivity. Registering here means the most
        // recently resumed fragment receives back presses.
        main = activity as SettingsActivity
        main!!.setOnFragmentBackListener(this)
    }

    /**
     * Subclasses override this. The base returns false for every back press.
     */
    override fun onBack(): Boolean {
        return false
    }




    fun sendSetDeviceTimeFormat(type: Int) {

        // With no cached device id, nothing is sent and no error is reported.
        val gid = CM.mCache?.dB30Gid
        if (gid.isNullOrEmpty()) {
            return
        }
        val jsonObjRequest = JSONObject()
        try {
            jsonObjRequest.put("action", "date_format")
            jsonObjRequest.put("format_type", type)
        } catch (e: Exception) {

        }


        // For type 1, the request is {"action":"date_format","format_type":1}, nested under
        // "message" with subject "video".
        doSendChat( gid,buildMessage(jsonObjRequest))

    }


    fun sendSetFirmwareUpdate_H(fwUrl:String) {


        val gid = CM.mCache?.dB30Gid
        if (gid.isNullOrEmpty()) {
            return
        }
        // The message does not carry the client id, so it is sent even when no account exists for
        // this id or its clientId is null.
        val account = SelnevikManager.getAccountManager().getAccount(gid)
        val b = Bundle()

        b.putString("action", "fw_up")
        b.putString("fw_url",fwUrl)


        // Only the bundle's entries reach the request. The from and to arguments are not written
        // into the JSON.
        doSendChat(gid, buildActionMessage_H(account?.clientId ?: "", gid, b))
    }



    /**
     * 发送数据
     */
    protected fun doSendChat(deviceId: String?, body: String?) {
        // A null id or body drops the send silently.
        if (deviceId == null || body == null) {
            return
        }
        PushMsgService.SendMessage(deviceId, body)

    }

    /**
     * 生成message
     */
    private fun buildMessage(jsonObjRequest: JSONObject): String {
        val jsonObj1 = JSONObject()
        val jsonObj2 = JSONObject()
        try {
            jsonObj2.put("request", jsonObjRequest)
            jsonObj2.put("subject", "video")
            jsonObj1.put("message", jsonObj2)
        } catch (e: Exception) {
        }

        return jsonObj1.toString()
    }

    /**
     * 生成message
     */
    fun buildActionMessage_H(from: String, to: String, b: Bundle): String {
        val jsonObjMsg = JSONObject()
        val jsonObjSub = JSONObject()
        try {
            jsonObjSub.put("subject", "video")
            val jsonObjRequest = JSONObject()
            // Each bundle entry is copied as a request key. In org.json, a null value leaves that
            // key out.
            for (key in b.keySet()) {
                val value = b.get(key)
                jsonObjRequest.put(key, value)
            }
            jsonObjSub.put("request", jsonObjRequest)
            jsonObjMsg.put("message", jsonObjSub)
        } catch (e: Exception) {
            // On failure, the partially built envelope is still returned.
            e.printStackTrace()
        }

        return jsonObjMsg.toString()
    }

}
