/*
 * Shows a user's email entries in a RecyclerView, with the data list and context supplied by
 * BaseRecyclerViewAdapter. Each bind fills the address and an enabled icon, and it wires taps on
 * the delete area and the row to onEmailCallBack with the bound position.
 */
package com.belrazo.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.base.mvpbase.view.BaseRecyclerViewAdapter
import com.base.utils.Log
import com.module.wdb80.R
import com.view.SwipeLayout
import com.belrazo.mvp.contract.onEmailCallBack
import com.belrazo.mvp.mode.UserEmailInfoBean

class UserEmailListAdapter(ctx: Context, var onBack: onEmailCallBack) :
    BaseRecyclerViewAdapter<UserEmailInfoBean.EmailBean.UserEmailBean, UserEmailListAdapter.ViewHolder>(ctx) {
    private var openedItems: ArrayList<SwipeLayout>? = null

    companion object {
        private val LOG = Log.log
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val viewHolder: ViewHolder
        // Inflated with the parent for layout params but not attached, because RecyclerView
        // attaches item views itself.
        val mView = LayoutInflater.from(mContext).inflate(R.layout.wdb80_frag_email_list_item, parent, false)
        viewHolder = ViewHolder(mView)
        return viewHolder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val item = dataList[position]
        val email = item?.email
        val enable = dataList[position]?.enable
        if (email != null) {
            holder.itemView.findViewById<TextView>(R.id.userEmail).text = email
        }
        // Only the string "1" selects the select02 icon. Any other value, including null, shows
        // select01.
        if (enable?.equals("1") == true) {
            holder.itemView.findViewById<ImageView>(R.id.emailSelect_icon).setImageDrawable(mContext.resources.getDrawable(R.drawable.ic_wdb80_home_share_select02))
        } else {
            holder.itemView.findViewById<ImageView>(R.id.emailSelect_icon).setImageDrawable(mContext.resources.getDrawable(R.drawable.ic_wdb80_home_share_select01))

        }

        holder.itemView.findViewById<LinearLayout>(R.id.del_email_ll).setOnClickListener {
            // position is captured at bind time, so it can be stale after inserts or removals
            // without a rebind; a null email skips the callback here.
            email?.let { onBack.onDelEmail(position, it) }
        }
        // Only the position is reported, so the callback owns any change to the enable state and
        // the rebind.
        holder.itemView.findViewById<RelativeLayout>(R.id.userEmail_item).setOnClickListener {
            onBack.onCheckItem(position)
        }
    }


    /**
     * Keeps no view references, so every bind looks its views up again with findViewById.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
