/*
 * Binds stored device accounts into swipeable list rows, each showing the nickname or a default
 * name and a share icon that depends on auth. Each row also has a delete action and a select
 * action, and both hand the gid and the account to the onCallBack given to the constructor.
 * Selecting a row first records that device as current in CM's cache and in the account manager. A
 * list of opened SwipeLayouts can be supplied from outside through setOpenedItems.
 */
package com.belrazo.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.base.data.CM
import com.base.database.Account
import com.base.database.SelnevikManager
import com.base.mvpbase.view.BaseRecyclerViewAdapter
import com.base.utils.Log
import com.module.wdb80.R
import com.view.SwipeLayout
import com.belrazo.mvp.contract.onCallBack

class DeviceListAdapter(ctx:Context,onBack: onCallBack) : BaseRecyclerViewAdapter<Account,DeviceListAdapter.ViewHolder>(ctx) {
    companion object {
        private val LOG = Log.log
    }
    /**
     * Null until setOpenedItems is called; after that the adapter holds the caller's own list
     * object.
     */
    private var openedItems: ArrayList<SwipeLayout>? = null
    var onBack = onBack
    fun setOpenedItems(openedItems: ArrayList<SwipeLayout>) {
        this.openedItems = openedItems
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.wdb80_frag_devices_list_item, parent, false)
        return ViewHolder(view)

    }
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val item = dataList[position]!!
        val nickName = item.nickName
        holder.itemView.findViewById<TextView>(R.id.device_name_tv).text = nickName

        var gid = item.gid

        // Overrides the text set above, so a null or empty nickname shows the default device name.
        if(nickName.isNullOrEmpty()){
            holder.itemView.findViewById<TextView>(R.id.device_name_tv).setText(R.string.wdb80DeviceSettingFrag_defaultDeviceName)
        }

        holder.itemView.findViewById<LinearLayout>(R.id.tv_accessory_if_liner)!!.setOnClickListener {
            val size: Int = openedItems!!.size
            for (i in 0 until size) {
                openedItems!![i].close(true)
            }
            openedItems?.clear()
        }
        // An auth of 0 hides the share icon; every other value shows it.
        if(item.auth == 0){
            holder.itemView.findViewById<ImageView>(R.id.device_share)!!.visibility= View.GONE

        } else {
            holder.itemView.findViewById<ImageView>(R.id.device_share)!!.visibility = View.VISIBLE

        }
        // position is the one captured when the row was bound. notifyDataSetChanged then rebinds
        // every row, so any change onDelDevice made to dataList becomes visible.
        holder.itemView.findViewById<LinearLayout>(R.id.del_ll).setOnClickListener {
            onBack.onDelDevice(gid!!, dataList[position]!!)
            notifyDataSetChanged()
        }
        holder.itemView.findViewById<LinearLayout>(R.id.tv_accessory_if_liner).setOnClickListener {
            // The gid is written to the cache and the account is registered under it before
            // onCheckItem runs.
            CM.mCache?.setDB30Gid(gid!!)
            val accountManager =  SelnevikManager.getAccountManager()
            accountManager.setAccount(gid!!,dataList[position]!!)
            onBack.onCheckItem(gid)
        }

    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
