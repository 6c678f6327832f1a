/*
 * Binds playback comment entries to a chat-style list row that holds two alternative layouts, one
 * for the signed-in user's own comments and one for everyone else's, and shows one of them per
 * bind. Ownership is decided by comparing the comment's user_email with the username kept in the
 * shared CM cache. Own comments take their avatar from a locally stored image file looked up by
 * account, while others' avatars are loaded from the bean's avatar value through Glide.
 */
package com.cloud.adapter

import android.content.Context
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.base.data.CM
import com.base.data.Cache
import com.base.mvpbase.view.BaseRecyclerViewAdapter
import com.base.utils.DateUtils
import com.base.utils.Log
import com.bumptech.glide.Glide
import com.cloud.mvp.mode.PlayBackCommentsBean
import com.module.cloud.R
import com.view.rounded.RoundedImageView
import java.io.File

class PlaybackCommitAdapter(ctx: Context) : BaseRecyclerViewAdapter<PlayBackCommentsBean.ListBean, PlaybackCommitAdapter.ViewHolder>(ctx) {

    //创建内部类ViewHolder

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    //创建ViewHolder
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaybackCommitAdapter.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.cloud_frag_playback_commit_adapter_item, parent, false)
        return ViewHolder(view)
    }

    //绑定数据
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        //节点数据
        var mData = dataList[position]
        val account: String? = mData?.user_email
        val format = "yyyy/MM/dd"
        val accountTime: String? = mData?.timeStamp
        val content : String? = mData?.content

        //显示消息时间
        holder.itemView.findViewById<TextView>(R.id.tv_msg_time).text = DateUtils.getFormatedDateTime(accountTime, "HH:mm:ss $format")

        var mAvatar : String? = null

        val mCache: Cache? = CM.mCache
        //消息布局
        if (account == mCache?.username) {
            //自己的消息布局
            holder.itemView.findViewById<RelativeLayout>(R.id.others_msg_rlt).setVisibility(View.GONE)
            holder.itemView.findViewById<RelativeLayout>(R.id.my_msg_rlt).setVisibility(View.VISIBLE)
            holder.itemView.findViewById<TextView>(R.id.my_msg_tv).text = content
            //获取本地头像
            mAvatar = CM.mCache?.getAccountImageURI(account)
            // The stored avatar is a file path, wrapped in a file Uri; when no path is stored the
            // image view is left as it was.
            if (!mAvatar.isNullOrEmpty()){
                val mUri = Uri.fromFile(File(mAvatar))
                holder.itemView.findViewById<RoundedImageView>(R.id.my_head_imgv).setImageURI(mUri)
            }
        } else {
            //别人的消息布局
            holder.itemView.findViewById<RelativeLayout>(R.id.others_msg_rlt).setVisibility(View.VISIBLE)
            holder.itemView.findViewById<RelativeLayout>(R.id.my_msg_rlt).setVisibility(View.GONE)
            holder.itemView.findViewById<TextView>(R.id.others_msg_tv).text = content
            //获取他人头像
            if (mData?.avatar != null){
                Glide.with(mContext).load(mData.avatar).into(holder.itemView.findViewById<RoundedImageView>(R.id.other_head_imgv))
            } else {
                // A null model still goes through Glide, so any earlier request on this recycled
                // image view is replaced.
                Glide.with(mContext).load(null as String?).into(holder.itemView.findViewById<RoundedImageView>(R.id.other_head_imgv))
            }
        }
    }

    companion object {
        private val LOG = Log.getLog()
    }
}
