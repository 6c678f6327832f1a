/*
 * Binds a list of cloud devices to selectable rows in a purchase dialog. Each row gets a display
 * name, a model icon and a check icon that mirrors the bean's isSelect_Status, and the due-date
 * label in the layout is hidden on every bind. Model detection uses FGI's device-ID checks in the
 * fixed order DB30, DB20, P70, both for the default name and for the icon.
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

class PurchaseBasicDialogAdapter(ctx: Context) :
    BaseRecyclerViewAdapter<CloudDeviceListBean.DeviceListBean, PurchaseBasicDialogAdapter.ViewHolder>(ctx) {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // Both the list entry and its deviceAlias must be non-null here, or the !! operators
        // throw.
        val device: CloudDeviceListBean.DeviceListBean = dataList[position]!!
        // A non-empty alias wins; otherwise a per-model default name is used, and an ID matching
        // none of the three models leaves the name view unchanged.
        if (device.deviceAlias!!.isNotEmpty() && device.deviceAlias != "") {
            holder.itemView.findViewById<TextView>(R.id.tvDeviceNameItem)!!
                .setText(device.deviceAlias)
        } else if (FGI.isDB30Device(device.deviceID)) {
            holder.itemView.findViewById<TextView>(R.id.tvDeviceNameItem)!!
                .setText(mContext.resources.getString(R.string.cloudFragCloud_db30_name))
        } else if (FGI.isDB20Device(device.deviceID)) {
            holder.itemView.findViewById<TextView>(R.id.tvDeviceNameItem)!!
                .setText(mContext.resources.getString(R.string.cloudFragCloud_db20_name))
        } else if (FGI.isP70Device(device.deviceID)) {
            holder.itemView.findViewById<TextView>(R.id.tvDeviceNameItem)!!
                .setText(mContext.resources.getString(R.string.cloudFragCloud_p70_name))
        }
        // The icon follows the model alone, even when an alias is shown; an unmatched ID keeps
        // whatever icon the recycled row had.
        if (FGI.isDB30Device(device.deviceID)) {
            holder.itemView.findViewById<ImageView>(R.id.ivDeviceImgItem)!!.setImageResource(R.drawable.ic_new_home_db30)
        } else if (FGI.isDB20Device(device.deviceID)) {
            holder.itemView.findViewById<ImageView>(R.id.ivDeviceImgItem)!!.setImageResource(R.drawable.ic_new_home_db20)
        } else if (FGI.isP70Device(device.deviceID)) {
            holder.itemView.findViewById<ImageView>(R.id.ivDeviceImgItem)!!.setImageResource(R.drawable.ic_cloud_p70)
        }
        // Selection is read from the bean at bind time, so the check icon only changes after the
        // bean is updated and the row is bound again.
        if (device.isSelect_Status) {
            holder.itemView.findViewById<ImageView>(R.id.ivCheckedState)!!.setImageResource(R.drawable.selnevik_complete_blue)

        } else {
            holder.itemView.findViewById<ImageView>(R.id.ivCheckedState)!!.setImageResource(R.drawable.selnevik_)
        }
        // The shared row layout has a due-date label, which this dialog never shows.
        holder.itemView.findViewById<TextView>(R.id.tvDueDateItem)!!.setVisibility(View.GONE)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        var view = LayoutInflater.from(mContext)
            .inflate(R.layout.purchase_basic_dialog_listview_item, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
