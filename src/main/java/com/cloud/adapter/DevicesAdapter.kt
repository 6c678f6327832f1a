/*
 * Binds the cloud-storage list into a RecyclerView, where each row's planType picks which block of
 * the shared item layout is shown: the plan header, the shared-devices label, the video-upload
 * switch or the device header. The adapter keeps an upload-switch value from UpdateSwitchStatus
 * and a callback from setCallBack. Binding reads the switch value, and the switch listener calls
 * the callback. Turning the switch on reports 1 at once. Turning it off first opens a confirmation
 * dialog, which either puts the switch back on or reports 0.
 */
package com.cloud.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import com.base.mvpbase.view.BaseRecyclerViewAdapter
import com.base.utils.DateUtils
import com.base.utils.FGI
import com.base.utils.Log
import com.cloud.mvp.contract.onCloudCallBack
import com.cloud.mvp.mode.CloudDeviceListBean
import com.module.cloud.R
import com.view.Builder
import com.view.SwitchButton
import kotlinx.android.synthetic.main.cloud_frag_devices_adpter_item.view.*

class DevicesAdapter(ctx: Context) : BaseRecyclerViewAdapter<CloudDeviceListBean.DeviceListBean, DevicesAdapter.ViewHolder>(ctx) {

    // Stays null until setCallBack is called; while null, the safe calls below skip every report,
    // though turning the switch off still shows the dialog.
    private var mOnCloudCallBack: onCloudCallBack? = null

    private var cloud_switch: Int = 0 //视频云存储开关; 0::关；1::开
    // Only stores the value. Switch rows that are already bound keep their state until they are
    // bound again, because the planType 6 branch reads this field only during binding.
    fun UpdateSwitchStatus(cloudSwitch: Int) {
        this.cloud_switch = cloudSwitch
    }

    fun setCallBack(mOnCloudCallBack: onCloudCallBack) {
        this.mOnCloudCallBack = mOnCloudCallBack
    }


    companion object {
        private val LOG = Log.getLog()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        //填充view
        val view = LayoutInflater.from(mContext).inflate(R.layout.cloud_frag_devices_adpter_item, parent, false)
        return ViewHolder(view)
    }

    // Holds no fields. Rows reach their views through the synthetic itemView properties of the
    // item layout.
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val bean = dataList[position]


        // A new listener is set on every bind, so a recycled view only acts for the row it is
        // currently bound to.
        holder.itemView.recording_sb.setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {

                if (isChecked) {
                    // Passes the whole dataList rather than this row's bean, together with the
                    // switch itself, so the callback can change the switch.
                    mOnCloudCallBack?.setSelnevikCloudVideoUploadSwitch(dataList, 1, holder.itemView.recording_sb)
                } else {
                    // Turning the switch off makes no report here; the dialog's buttons decide
                    // whether the callback is called.
                    setVideoUploadSwitchOffDialog(holder.itemView.recording_sb)
                }
            }
        })


        // A null bean or any planType outside 1, 2, 3, 4 and 6 falls to the device branch. For
        // example, planType 5 shows the device header. Plans 1, 2 and 3 share one layout and
        // differ only in background.
        when (bean?.planType) {
            1 -> {
                //免费版
                holder.itemView.planHead_rl.visibility = View.VISIBLE
                holder.itemView.planPackage_rl.setBackgroundResource(R.drawable.ic_cloud_free) // 免费版背景
                holder.itemView.deviceHead_rl.visibility = View.GONE
                holder.itemView.sharedDevices_tv.visibility = View.GONE
                //过期时间
                holder.itemView.planPackageDate_tv.text = "Due Date:" + DateUtils.getFormatedDateTime("${dataList[position + 1]?.plan?.due_time}", "yyyy-MM-dd")
                holder.itemView.planPackageDate_tv.visibility = View.GONE

                holder.itemView.ctrVideo_ll.visibility = View.GONE
            }
            2 -> {
                //基础版
                holder.itemView.planHead_rl.visibility = View.VISIBLE
                holder.itemView.planPackage_rl.setBackgroundResource(R.drawable.ic_cloud_basic) // 基础版背景
                holder.itemView.deviceHead_rl.visibility = View.GONE
                holder.itemView.sharedDevices_tv.visibility = View.GONE
                //过期时间
                holder.itemView.planPackageDate_tv.text = "Due Date:" + DateUtils.getFormatedDateTime("${dataList[position + 1]?.plan?.due_time}", "yyyy-MM-dd")

                holder.itemView.ctrVideo_ll.visibility = View.GONE
            }
            3 -> {
                //高级版
                holder.itemView.planHead_rl.visibility = View.VISIBLE
                holder.itemView.planPackage_rl.setBackgroundResource(R.drawable.ic_cloud_premium) // 高级版背景
                holder.itemView.deviceHead_rl.visibility = View.GONE
                holder.itemView.sharedDevices_tv.visibility = View.GONE
                //过期时间
                holder.itemView.planPackageDate_tv.text = "Due Date:" + DateUtils.getFormatedDateTime("${dataList[position + 1]?.plan?.due_time}", "yyyy-MM-dd")

                holder.itemView.ctrVideo_ll.visibility = View.GONE
            }
            4 -> {
                //分享设备
                holder.itemView.planHead_rl.visibility = View.GONE
                holder.itemView.deviceHead_rl.visibility = View.GONE
                holder.itemView.sharedDevices_tv.visibility = View.VISIBLE

                holder.itemView.ctrVideo_ll.visibility = View.GONE
            }

            6 -> {
                // 云存储视频上传开关
                holder.itemView.planHead_rl.visibility = View.GONE
                holder.itemView.deviceHead_rl.visibility = View.GONE
                holder.itemView.sharedDevices_tv.visibility = View.GONE
                holder.itemView.ctrVideo_ll.visibility = View.VISIBLE
                // Any non-zero cloud_switch shows the switch as on; only 0 shows it off.
                holder.itemView.recording_sb.isChecked = cloud_switch != 0
            }

            else -> {
                //设备
                holder.itemView.planHead_rl.visibility = View.GONE
                holder.itemView.sharedDevices_tv.visibility = View.GONE
                holder.itemView.deviceHead_rl.visibility = View.VISIBLE


                // If the deviceID matches none of the three checks, name and icon are not set
                // here. A recycled view then keeps the previous row's values, unless an alias
                // below replaces the name.
                if (FGI.isDB30Device(bean?.deviceID)) {
                    //db30设备
                    holder.itemView.deviceName_tv.text = mContext.getString(R.string.cloudFragCloud_db30_name)
                    holder.itemView.deviceIcon_iv.setImageResource(R.drawable.ic_new_home_db30)
                } else if (FGI.isDB20Device(bean?.deviceID)) {
                    //db20设备
                    holder.itemView.deviceName_tv.text = mContext.getString(R.string.cloudFragCloud_db20_name)
                    holder.itemView.deviceIcon_iv.setImageResource(R.drawable.ic_new_home_db20)
                } else if (FGI.isP70Device(bean?.deviceID)) {
                    //P70设备
                    holder.itemView.deviceName_tv.text = mContext.getString(R.string.cloudFragCloud_p70_name)
                    holder.itemView.deviceIcon_iv.setImageResource(R.drawable.ic_cloud_p70)
                }

                // A non-empty alias takes priority over the model name chosen above; a null or
                // empty alias leaves that name in place.
                if (bean?.deviceAlias != null) {
                    if (bean?.deviceAlias!!.isNotEmpty()) {
                        holder.itemView.deviceName_tv.text = bean?.deviceAlias
                    }
                }

                // Online values other than 1 or 0 leave the text as it was, which on a recycled
                // view is the previous row's status.
                if (bean?.online == 1) {
                    holder.itemView.deviceOnline_tv.setText(R.string.cloudFragDevices_online)
                } else if (bean?.online == 0) {
                    holder.itemView.deviceOnline_tv.setText(R.string.cloudFragDevices_offline)
                }


                holder.itemView.ctrVideo_ll.visibility = View.GONE
            }


        }
    }

    // Builds the confirmation shown when the switch is turned off. The positive button carries the
    // cancel label and the negative button carries the yes label, so only the negative button
    // turns uploading off.
    private fun setVideoUploadSwitchOffDialog(switchButton: SwitchButton?) {

        val builder = Builder(mContext)
                .setTitle(R.string.cloudFragDevices_reminder)
                .setTitleSize(18f)
        val message =
                mContext.getResources()
                        .getString(R.string.cloudFragDevices_stopVideoUpload)
        builder
                .setMessage(message)
                .setMessageSize(16f)
                .setPositiveBtnTextColor(R.color.color_939399)
                .setPositiveBtnBackground(R.drawable.cloud_ic_bt_gray_selector_left)
                .setPositiveButton(
                        R.string.cloudFragDevices_cancel,
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                dialog?.dismiss()
                                // Cancel puts the switch back on without this dialog calling the
                                // callback, so the stored upload state and the switch agree again.
                                switchButton!!.isChecked = true
                            }
                        })

                .setNegativeBtnTextSize(16f)
                .setNegativeBtnBackground(R.drawable.cloud_ic_bt_blue_selector_right)
                .setNegativeBtnTextColor(R.color.color_FFFFFFFF)
                .setNegativeButton(
                        R.string.cloudFragDevices_yes,
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                // Reports 0 for the whole list and hands over the switch before
                                // setting it off locally.
                                mOnCloudCallBack?.setSelnevikCloudVideoUploadSwitch(dataList, 0, switchButton!!)
                                dialog?.dismiss()
                                switchButton!!.isChecked = false
                            }
                        })
                .create().show()
    }


}
