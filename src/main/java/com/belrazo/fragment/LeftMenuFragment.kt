package com.belrazo.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.base.data.APIURL
import com.base.data.CM
import com.base.database.Account
import com.base.database.SelnevikManager
import com.base.utils.FGI
import com.belrazo.activity.AccountActivity
import com.belrazo.activity.AddDeviceActivity
import com.belrazo.activity.SettingsActivity
import com.belrazo.adapter.DeviceListAdapter
import com.belrazo.mvp.contract.onCallBack
import com.cloud.activity.CloudActivity
import com.github.kittinunf.fuel.httpGet
import com.module.wdb80.R

/**
 * The left menu of the DB30 main screen (the drawer mainLeft_dl): the account, the account's doorbells
 * (a tap shows that doorbell's history, its delete removes it from the account), add and share, and
 * the rows my devices (back to the device list), cloud, help and more.
 */
class LeftMenuFragment : Fragment(), onCallBack {

    private var adapter: DeviceListAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.wdb80_frag_left_menu, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = DeviceListAdapter(activity!!, this)
        val list = view.findViewById<RecyclerView>(R.id.devices_smlv)
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = adapter
        view.findViewById<View>(com.selnevik.w120plus.R.id.leftMenuAccount_tv).setOnClickListener { open(AccountActivity::class.java) }
        view.findViewById<View>(R.id.left_menuAdd_iv).setOnClickListener { open(AddDeviceActivity::class.java) }
        // the doorbell's settings, where its alerts are shared with other e-mails
        view.findViewById<View>(R.id.left_menuShare_iv).setOnClickListener { open(SettingsActivity::class.java) }
        view.findViewById<View>(com.selnevik.w120plus.R.id.leftMenuMyDevices_tv).setOnClickListener { activity?.finish() }
        view.findViewById<View>(R.id.cloud_tv).setOnClickListener { open(CloudActivity::class.java) }
        view.findViewById<View>(com.selnevik.w120plus.R.id.leftMenuHelp_tv).setOnClickListener { show(HelpFragment()) }
        view.findViewById<View>(com.selnevik.w120plus.R.id.leftMenuMore_tv).setOnClickListener { show(MoreFragment()) }
    }

    override fun onResume() {
        super.onResume()
        load()
    }

    private fun load() {
        adapter?.setData(SelnevikManager.getAccountManager().getAccountList().filter { FGI.isDB30Device(it.gid) })
    }

    private fun open(screen: Class<*>) {
        close()
        startActivity(Intent(activity, screen))
    }

    /** A screen of the menu in main_frame; back returns to the one before. */
    private fun show(fragment: Fragment) {
        close()
        activity!!.supportFragmentManager.beginTransaction().replace(R.id.main_frame, fragment).addToBackStack(null).commit()
    }

    private fun close() {
        activity?.findViewById<DrawerLayout>(R.id.mainLeft_dl)?.closeDrawer(GravityCompat.START)
    }

    /** The adapter has made the doorbell the cached one: its history replaces what main_frame shows. */
    override fun onCheckItem(gid: String) {
        close()
        val fm = activity!!.supportFragmentManager
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        fm.beginTransaction().replace(R.id.main_frame, HomeFragment()).commit()
    }

    override fun onDelDevice(gid: String, ac: Account) {
        APIURL.AM_delDevice(CM.mCache!!.username, gid).httpGet().responseString { _, _, result ->
            if (result.component2() == null) {
                SelnevikManager.getAccountManager().removeAccount(ac)
                load()
            }
        }
    }
}
