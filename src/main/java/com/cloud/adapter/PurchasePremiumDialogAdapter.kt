/*
 * Binds cloud devices to the rows of a premium purchase dialog, showing each device's name and
 * model icon and hiding the due-date label. No selection icon is set here; the naming and icon
 * rules match the basic dialog's adapter, with the DB30, DB20, P70 check order.
 */
package com.cloud.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.base.mvpbase.view.BaseRecyclerViewAdapter
import com.base.utils.FGI
import com.cloud.mvp.mode.CloudDeviceListBean
import com.module.cloud.R

class PurchasePremiumDialogAdapter (ctx: Context) : BaseRecyclerViewAdapter<CloudDeviceListBean.DeviceListBean, PurchasePremiumDialogAdapter.ViewHolder>(ctx)  {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PurchasePremiumDialogAdapter.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.sc_purchase_premium_dialog_listview_item, parent, false)
        // This layout must contain tvDeviceNameItem, ivDeviceImgItem and tvDueDateItem, because
        // binding looks them up with !! and a missing view throws.
        return PurchasePremiumDialogAdapter.ViewHolder(view)
    }

    override fun onBindViewHolder(holder: PurchasePremiumDialogAdapter.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // A null entry or a null deviceAlias makes the !! throw.
        val device: CloudDeviceListBean.DeviceListBean = dataList[position]!!
        // Name priority is a non-empty alias, then the default name for a DB30, DB20 or P70 ID;
        // any other ID leaves the text as the recycled row had it.
        if (device.deviceAlias!!.isNotEmpty() && device.deviceAlias != "") {
            holder.itemView.findViewById<TextView>(R.id.tvDeviceNameItem)!!.setText(device.deviceAlias)
        } else if (FGI.isDB30Device(device.deviceID)) {
            holder.itemView.findViewById<TextView>(R.id.tvDeviceNameItem)!!.setText(mContext.resources.getString(R.string.cloudFragCloud_db30_name))
        } else if (FGI.isDB20Device(device.deviceID)) {
            holder.itemView.findViewById<TextView>(R.id.tvDeviceNameItem)!!.setText(mContext.resources.getString(R.string.cloudFragCloud_db20_name))
        }  else if (FGI.isP70Device(device.deviceID)) {
            holder.itemView.findViewById<TextView>(R.id.tvDeviceNameItem)!!.setText(mContext.resources.getString(R.string.cloudFragCloud_p70_name))
        }
        // The icon depends only on the device ID, checked in the same order as the name.
        if (FGI.isDB30Device(device.deviceID)) {
            holder.itemView.findViewById<ImageView>(R.id.ivDeviceImgItem)!!.setImageResource(R.drawable.ic_new_home_db30)
        } else if (FGI.isDB20Device(device.deviceID)) {
            holder.itemView.findViewById<ImageView>(R.id.ivDeviceImgItem)!!.setImageResource(R.drawable.ic_new_home_db20)
        }  else if (FGI.isP70Device(device.deviceID)) {
            holder.itemView.findViewById<ImageView>(R.id.ivDeviceImgItem)!!.setImageResource(R.drawable.ic_cloud_p70)
        }
        // Hidden on every bind, so recycled rows never show a due date here.
        holder.itemView.findViewById<TextView>(R.id.tvDueDateItem)!!.setVisibility(View.GONE)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
