/*
 * Shows the add-new-chime settings screen. It sets the shared settings title and connects the
 * activity's back control to onBack. onBack pops this fragment from the back stack and reports the
 * press as handled.
 */
package com.belrazo.fragment

import android.widget.RelativeLayout
import android.view.View
import android.widget.TextView
import com.base.utils.Log
import com.module.wdb80.R
import com.belrazo.mvp.contract.AddNewChimeContract
import com.belrazo.mvp.presenter.AddNewChimePresenter

class AddNewChimeFragment : SettingsMvpBaseFragment<AddNewChimeContract.IPresenter>(), AddNewChimeContract.IView {

    companion object {
        private val LOG = Log.getLog()
    }


    override fun getLayoutId(): Int {
        return R.layout.wdb80_frag_device_setting_addnewchime
    }

    override fun registerPresenter(): Class<out AddNewChimePresenter>{
        return AddNewChimePresenter::class.java
    }

    override fun initData() {
        super.initData()
        initTitle()
    }

    override fun initView() {
        super.initView()
        // settingsBack_rl is in the activity's header, so this listener replaces whatever listener
        // the previous screen set on it.
        activity?.findViewById<RelativeLayout>(R.id.settingsBack_rl)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                onBack()
            }
        })
    }

    /**
     * The title view is looked up through activity and skipped if the activity is gone.
     */
    private fun initTitle(){
        activity?.findViewById<TextView>(R.id.settingsTitle_tv)?.setText(resources.getString(R.string.wdb80DeviceSettingFrag_addNewChime))
    }

    override fun onBack(): Boolean {
        activity?.supportFragmentManager?.popBackStack()
        return true
    }

    override fun onSuccess() {
        TODO("not implemented")
    }

    override fun onError(errorMsg: String?) {
        TODO("not implemented")
    }

}
