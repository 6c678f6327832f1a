/*
 * Binds Wi-Fi scan results into list rows that show the network name, a signal-strength icon and a
 * lock icon for secured networks. Every row is restyled on each bind, because recycled views keep
 * whatever visibility an earlier row left. The last row, if its SSID is null or empty, becomes the
 * other-network entry with no icons and a divider line; once setHaveOther(true) is called, every
 * row gets that styling.
 */
package com.belrazo.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.base.mvpbase.view.BaseRecyclerViewAdapter
import com.module.wdb80.R
import com.belrazo.mvp.mode.APWiFiBean

class ApWiFiListAdapter(ctx:Context) : BaseRecyclerViewAdapter<APWiFiBean.MessageBean.ResponseBean.ScanResultArrayBean, ApWiFiListAdapter.ViewHolder>(ctx) {
    /**
     * Stays false until setHaveOther is called, and the adapter never resets it.
     */
    private var isFlags: Boolean = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.wdb80_frag_apmode_adapter_ap_wifi, parent, false)
        return ViewHolder(view)
    }
    fun setHaveOther(isFlag:Boolean){
        this.isFlags = isFlag
    }
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val bean = dataList[position]
        // Shown again here because the other-network branch below hides it, and a recycled holder
        // would otherwise keep it hidden.
        holder.itemView.findViewById<ImageView>(R.id.apImageWifi_iv).visibility = View.VISIBLE
        holder.itemView.findViewById<TextView>(R.id.apTextName_tv).text = bean?.ssid
        // The signal value picks one of three icons: for example, rssi 50 falls in 34..66 and gets
        // wifi02. A negative value matches no branch, so the icon is left as it was before.
        when(bean!!.rssi){
            in 0..33 -> {
                holder.itemView.findViewById<ImageView>(R.id.apImageWifi_iv)
                        .setImageResource(R.drawable.ic_wdb80_configurated_ap_wifi03)
            }
            in 34..66 -> {
                holder.itemView.findViewById<ImageView>(R.id.apImageWifi_iv)
                        .setImageResource(R.drawable.ic_wdb80_configurated_ap_wifi02)
            }
            in 67..Int.MAX_VALUE -> {
                holder.itemView.findViewById<ImageView>(R.id.apImageWifi_iv)
                        .setImageResource(R.drawable.ic_wdb80_configurated_ap_wifi01)
            }
        }
        // Only the exact string OPEN counts as unsecured; any other auth mode, null included,
        // shows the lock.
        if("OPEN" == bean.auth_mode){
            holder.itemView.findViewById<ImageView>(R.id.apImageLock_iv).visibility = View.GONE
        }else{
            holder.itemView.findViewById<ImageView>(R.id.apImageLock_iv).visibility = View.VISIBLE
        }

        // An entry without SSID at the end of the list is shown as the "other network" row
        if(isFlags || bean.ssid.isNullOrEmpty() && (dataList.size == position+1 || dataList.size == 0)){
            holder.itemView.findViewById<ImageView>(R.id.apImageWifi_iv).visibility = View.GONE
            holder.itemView.findViewById<ImageView>(R.id.apImageLock_iv).visibility = View.GONE
            holder.itemView.findViewById<View>(R.id.apOthersLine_view).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.apTextName_tv).setText(R.string.wdb80FragApMode_apModeOtherNetwork)
        }else{
            // Hidden for normal rows so that a holder recycled from the other-network row loses
            // its divider.
            holder.itemView.findViewById<View>(R.id.apOthersLine_view).visibility = View.GONE
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
