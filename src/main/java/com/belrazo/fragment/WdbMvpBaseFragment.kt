/*
 * Base fragment for the app's MVP screens. It inflates the layout given by getLayoutId and runs
 * hooks in lifecycle order: init from onCreate, initView from onViewCreated, and initData from
 * onActivityCreated, so the view already exists when initView and initData run. On every resume it
 * registers itself with DB30MainActivity as the back listener, so back presses reach onBack. It
 * also builds a firmware-update request as JSON and hands it to PushMsgService for the cached
 * device gid.
 */
package com.belrazo.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.base.data.CM
import com.base.database.AccountManager
import com.base.database.SelnevikManager
import com.base.interfaces.OnFragmentBackListener
import com.base.mqttServer.PushMsgService
import com.base.mvpbase.contract.IPresenterContract
import com.belrazo.activity.DB30MainActivity
import mvp.ljb.kt.view.MvpFragment
import org.json.JSONObject

abstract class WdbMvpBaseFragment<P : IPresenterContract?> : MvpFragment<P>(),
    OnFragmentBackListener {

    protected abstract fun getLayoutId(): Int

    private var main: DB30MainActivity? = null
    var accountManager: AccountManager = SelnevikManager.getAccountManager()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is not attached to the container here, because the fragment manager adds it.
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
        // The host must be DB30MainActivity; any other activity makes this cast throw.
        main = activity as DB30MainActivity
        main!!.setOnFragmentBackListener(this)
    }

    /**
     * Returning false means the back press was not consumed; subclasses override this to handle
     * it.
     */
    override fun onBack(): Boolean {
        return false
    }

    /** The view made in onCreateView; throws before it exists or after it is destroyed. */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")

    protected open fun init(savedInstanceState: Bundle?) {}

    protected open fun initView() {}

    protected open fun initData() {}

    /**
     * Does nothing when no device gid is cached. The account's clientId for that gid becomes the
     * sender.
     */
    fun sendSetFirmwareUpdate_H(fwUrl: String) {

        val gid = CM.mCache?.dB30Gid
        val deviceGid: String = if (!gid.isNullOrEmpty()) gid else return
        var account = accountManager.getAccount(deviceGid)
        var clientId = account?.clientId
        val b = Bundle()
        b.putString("action", "fw_up")
        b.putString("fw_url", fwUrl)

        val body = buildActionMessage_H(clientId!!, deviceGid, b)
        doSendChat(deviceGid, body)
    }

    /**
     * Example: a Bundle with action=fw_up and fw_url=U yields
     * {"message":{"subject":"video","request":{"action":"fw_up","fw_url":"U"}}}.
     */
    fun buildActionMessage_H(from: String, to: String, b: Bundle): String {
        val jsonObjMessage = JSONObject()
        val jsonObject = JSONObject()
        try {
            jsonObject.put("subject", "video")
            val request = JSONObject()
            val it = b.keySet().iterator()
            while (it.hasNext()) {
                val key = it.next()
                request.put(key, b.get(key))
            }

            jsonObject.put("request", request)

            jsonObjMessage.put("message", jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return jsonObjMessage.toString()
    }

    protected fun doSendChat(sn: String?, body: String?) {

        // A null serial number or body means nothing is sent.
        if (sn != null && body != null) {
            PushMsgService.SendMessage(sn, body)
        } else {
            return
        }
    }
}
