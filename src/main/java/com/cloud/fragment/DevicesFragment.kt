/*
 * Shows the user's cloud-recording devices in a list and sends taps on to purchase, renewal and
 * history screens. initView wires the action bar, the renew button and the list, then shows a
 * loading dialog and asks the presenter for the plan list. The presenter answers through
 * onCloudPlanStatus, which refills CDM's device and no-plan lists, keeps its own references to
 * both lists, and sets the renew button and which panel shows. initData fills the screen from
 * CDM's lists when they already hold devices. onBack empties the local and CDM lists and finishes
 * the activity.
 */
package com.cloud.fragment

import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.FragmentTransaction
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.base.interfaces.OnFragmentBackListener
import com.base.mvpbase.view.BaseRecyclerViewAdapter
import com.base.utils.FGI
import com.base.utils.Log
import com.base.utils.SelnevikDialog
import com.base.utils.ToastUtil
import com.cloud.CDM
import com.cloud.adapter.DevicesAdapter
import com.cloud.adapter.PurchaseBasicDialogAdapter
import com.cloud.mvp.contract.DevicesContract
import com.cloud.mvp.contract.onCloudCallBack
import com.cloud.mvp.mode.CloudDeviceListBean.DeviceListBean
import com.cloud.mvp.presenter.DevicesPresenter
import com.module.cloud.R
import com.view.Builder
import com.view.SwitchButton

class DevicesFragment  : MvpBaseCloudFragment<DevicesContract.IPresenter>(), DevicesContract.IView, onCloudCallBack, OnFragmentBackListener {

    /**
     * mDeviceList is the list the adapter shows and the list that item clicks index by position.
     * It is reassigned in initData and onCloudPlanStatus, and each time setData is called again so
     * the adapter and this field keep pointing at the same list.
     */
    private var mDeviceListAdapter: DevicesAdapter? = null;
    private var mSelectAdapter: PurchaseBasicDialogAdapter? = null;
    private var mDeviceList = mutableListOf<DeviceListBean?>()

    /**
     * Devices without a plan. openingPackage sends their IDs for a price request, and the
     * multi-choice dialog lists them and toggles each bean's isSelect_Status.
     */
    private var NoPlanList = mutableListOf<DeviceListBean?>()

    override fun getLayoutId(): Int {
        return R.layout.cloud_frag_devices
    }

    override fun registerPresenter(): Class<DevicesPresenter> {
        return DevicesPresenter::class.java
    }

    override fun initView() {
        super.initView()

        FGI.getActivity(activity!!)

        // The loading dialog opened here is closed by onCloudPlanStatus, by onError when the
        // message is null, and by onStop.
        SelnevikDialog.showUploading.show(10000)
        presenter!!.onGetCloudPlanList()

        //action bar back.
        activity?.findViewById<ImageButton>(R.id.actionBack_ibtn)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBack()
            }
        })

        //title.
        activity?.findViewById<TextView>(R.id.actionTitleName_tv)?.visibility = View.VISIBLE
        activity?.findViewById<TextView>(R.id.actionTitleName_tv)?.setText(R.string.cloudFragDevices_recording)
        activity?.findViewById<TextView>(R.id.actionTitleName_tv)?.setTextColor(ContextCompat.getColor(activity!!, R.color.color_FFFFFFFF))

        activity?.findViewById<ImageButton>(R.id.actionRightRight_ibtn)?.visibility = View.VISIBLE
        activity?.findViewById<ImageButton>(R.id.actionRightLeft_ibtn)?.visibility = View.GONE
        activity?.findViewById<ImageButton>(R.id.actionRightRight_ibtn)?.setImageResource(R.drawable.ic_cloud_prompt)
        // Opens PackageFragment in cloud_frame with From set to "SCMain" and isPayPlan set to
        // false. The transaction is added to the back stack, so Back returns to this list.
        activity?.findViewById<ImageButton>(R.id.actionRightRight_ibtn)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // purchase.
                val fragment = PackageFragment()
                var fragmentTransaction = (activity)?.supportFragmentManager?.beginTransaction()

                var args = Bundle()
                args.putString("From", "SCMain")
                args.putBoolean("isPayPlan", false)
                fragment.arguments = args

                fragmentTransaction?.replace(R.id.cloud_frame, fragment)
                fragmentTransaction?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                fragmentTransaction?.addToBackStack(null)
                fragmentTransaction?.commit()
            }
        })

        // renew bt.
        view!!.findViewById<Button>(R.id.renew_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val fragment = PlanSubscritionFragment()
                var fragmentTransaction = (activity)?.supportFragmentManager?.beginTransaction()

                var args = Bundle()
                fragment.arguments = args

                fragmentTransaction?.replace(R.id.cloud_frame, fragment)
                fragmentTransaction?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                fragmentTransaction?.addToBackStack(null)
                fragmentTransaction?.commit()
            }
        })

        // recyclerView.
        mDeviceListAdapter = DevicesAdapter(activity!!)
        // Switch toggles in the rows reach the presenter through setSelnevikCloudVideoUploadSwitch
        // on this fragment.
        mDeviceListAdapter?.setCallBack(this)
        view!!.findViewById<RecyclerView>(R.id.devicesList_rv)!!.setLayoutManager(LinearLayoutManager(activity!!))
        view!!.findViewById<RecyclerView>(R.id.devicesList_rv)!!.setAdapter(mDeviceListAdapter)
        // The adapter gets the current list, which may be empty, so it has data before the
        // presenter answers.
        mDeviceListAdapter?.setData(mDeviceList)
        mDeviceListAdapter?.setMItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener<DeviceListBean> {
            // The click reads mDeviceList[position], not the item passed in. For example, planType
            // 3 does nothing. planType 5 with a null plan shows the toast. planType 5 with a plan
            // opens HistoryFragment. A null planType also falls into the else branch, because null
            // never equals 1 to 6.
            override fun onItemClick(item: DeviceListBean?, position: Int) {

                // these plan types open nothing.
                if (    mDeviceList[position]?.planType == 1 ||
                        mDeviceList[position]?.planType == 2 ||
                        mDeviceList[position]?.planType == 3 ||
                        mDeviceList[position]?.planType == 4 ||
                        mDeviceList[position]?.planType == 6) {

                } else {
                    // a device without a plan has no history.
                    if (mDeviceList[position]!!.plan == null) {
                        ToastUtil.showToast(activity!!, "This device doesn't have a plan")
                        return
                    }

                    var fragment: HistoryFragment? = HistoryFragment()
                    var fragmentTransaction: android.support.v4.app.FragmentTransaction?
                    fragmentTransaction = activity?.supportFragmentManager?.beginTransaction()
                    var args = Bundle()
                    // The whole bean is passed as a Serializable under the key "DeviceListBean".
                    args.putSerializable("DeviceListBean", mDeviceList[position])
                    fragment!!.arguments = args
                    fragmentTransaction?.replace(com.module.cloud.R.id.cloud_frame, fragment!!)
                    fragmentTransaction?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    fragmentTransaction?.addToBackStack(null)
                    fragmentTransaction?.commit()
                }
            }
        })
    }

    /**
     * Only a non-empty cached list changes the panels here. When the list is empty, the panels
     * stay as the layout set them until onCloudPlanStatus decides.
     */
    override fun initData() {
        super.initData()
        mDeviceList = CDM!!.getCloudDeviceList()
        NoPlanList = CDM!!.getCloudNoPlanList()

        if (mDeviceList.size > 0) {
            view!!.findViewById<LinearLayout>(R.id.yesServer_ll).visibility = View.VISIBLE
            view!!.findViewById<LinearLayout>(R.id.noServer_ll).visibility = View.GONE

            mDeviceListAdapter?.setData(mDeviceList)
            mDeviceListAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Only a null message closes the loading dialog and shows "Failed". A non-null message does
     * nothing here, so the dialog stays open until onStop or a later response.
     */
    override fun onError(errorMsg: String?) {
        if (errorMsg == null) {
            SelnevikDialog.showUploading.close()
            ToastUtil.showToast(activity!!, "Failed")
        }
    }

    override fun onSwitchStatus(status : Int) {
        mDeviceListAdapter?.UpdateSwitchStatus(status)
    }

    /**
     * Runs when the plan-list request or a later price request answers. The order matters: the
     * panel choice at the end overrides the customer-service branch.
     */
    override fun onCloudPlanStatus(isNoPayPlan: Boolean, isShowCustomerService: Boolean, isUpgrade: Boolean,
                                   deviceList: MutableList<DeviceListBean?>,
                                   noPlanList: MutableList<DeviceListBean?>) {
        SelnevikDialog.showUploading.close()
        // The lists are cleared before addAll, so a repeated response replaces the cached entries
        // instead of adding duplicates.
        CDM.getCloudDeviceList().clear()
        CDM!!.getCloudNoPlanList().clear()
        CDM.getCloudDeviceList().addAll(deviceList)
        CDM!!.getCloudNoPlanList().addAll(noPlanList)

        // From here the fields hold the presenter's lists, not CDM's.
        mDeviceList = deviceList!!
        NoPlanList = noPlanList!!

        // renew button visibility.
        if (isNoPayPlan) {
            view!!.findViewById<Button>(R.id.renew_btn).visibility = View.GONE
        } else {
            view!!.findViewById<Button>(R.id.renew_btn).visibility = View.VISIBLE
        }

        // The dialog still shows even when devices exist, but the size check below then brings the
        // device panel back. For example, with isShowCustomerService true and 2 devices, the
        // dialog appears and yesServer_ll ends up visible.
        if (isShowCustomerService) {
            view!!.findViewById<LinearLayout>(R.id.yesServer_ll).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.noServer_ll).visibility = View.VISIBLE

            onCustomerService()
        }

        // renew button label.
        if (isUpgrade) {
            view!!.findViewById<Button>(R.id.renew_btn).setText(R.string.cloud_upgrade)
        } else {
            view!!.findViewById<Button>(R.id.renew_btn).setText(R.string.cloudFragDevices_renew)
        }

        // The final panel choice depends only on the list size. An empty list hides the device
        // panel and shows noServer_ll.
        if (mDeviceList.size > 0) {
            view!!.findViewById<LinearLayout>(R.id.yesServer_ll).visibility = View.VISIBLE
            view!!.findViewById<LinearLayout>(R.id.noServer_ll).visibility = View.GONE

            SelnevikDialog.showUploading.close()
            mDeviceListAdapter?.setData(mDeviceList)
            mDeviceListAdapter?.notifyDataSetChanged()
        } else {
            view!!.findViewById<LinearLayout>(R.id.yesServer_ll).visibility = View.GONE
            SelnevikDialog.showUploading.close()

            view!!.findViewById<LinearLayout>(R.id.noServer_ll).visibility = View.VISIBLE
        }
    }

    /**
     * The left gray button only dismisses the dialog. The right blue button dismisses it and then
     * starts the price request for every device without a plan.
     */
    private fun onCustomerService() {
        Builder(activity!!)
            .setTitle(R.string.cloud_important_note)
            .setTitleSize(18f)
            .setMessage(resources.getString(R.string.cloudActivityCommpleteOrder_note_content))
            .setMessageSize(15f)
            .setPositiveBtnTextColor(R.color.color_939399)
            .setPositiveBtnBackground(R.drawable.cloud_ic_bt_gray_selector_left)
            .setPositiveButton(R.string.cloudFragDevice_upgrade_later,object : DialogInterface.OnClickListener{
                override fun onClick(di: DialogInterface?, i: Int) {
                    di?.dismiss()
                }
            })
            .setNegativeBtnTextSize(16f)
            .setNegativeBtnBackground(R.drawable.cloud_ic_bt_blue_selector_right)
            .setNegativeBtnTextColor(R.color.color_FFFFFFFF)
            .setNegativeButton(R.string.cloudFragDevice_upgrade_now,object : DialogInterface.OnClickListener{
                override fun onClick(di: DialogInterface?, i: Int) {
                    di?.dismiss()
                    openingPackage()
                }
            })

            .create().show()
    }

    /**
     * Takes every deviceID in NoPlanList, including null IDs, without asking the user to select.
     * For example, 3 no-plan devices produce 3 IDs. An empty NoPlanList sends an empty list.
     */
    private fun openingPackage() {
        val selectNoPlan_Devices = mutableListOf<String?>()
        for (i in 0 until NoPlanList!!.size) {
            selectNoPlan_Devices.add(NoPlanList!!.get(i)?.deviceID)
        }
        SelnevikDialog.showUploading.show(10000)
        presenter!!.getCloudPlanPrice(selectNoPlan_Devices)
    }

    /**
     * Lets the user choose which no-plan devices to price. The selection is kept on the beans
     * themselves, so it stays set between openings of the dialog until onBack clears the list.
     */
    private fun showMultiChoiceDialog() {
        mSelectAdapter = PurchaseBasicDialogAdapter(activity!!)
        Builder(activity!!)
            .setTitle(R.string.cloudFragDevices_select_device_s)
            .setTitleSize(18f)
            .setPositiveBtnTextColor(R.color.color_939399)
            .setPositiveBtnBackground(R.drawable.cloud_ic_bt_gray_selector_left)
            .setPositiveButton(R.string.cloud_cancle,object : DialogInterface.OnClickListener{
                override fun onClick(di: DialogInterface?, i: Int) {
                    di?.dismiss()
                }
            })
            .setNegativeBtnTextSize(16f)
            .setNegativeBtnBackground(R.drawable.cloud_ic_bt_blue_selector_right)
            .setNegativeBtnTextColor(R.color.color_FFFFFFFF)
            .setNegativeButton(R.string.cloudFragDevices_continue,object : DialogInterface.OnClickListener{
                override fun onClick(di: DialogInterface?, i: Int) {
                    val selectNoPlan_Devices = mutableListOf<String?>()
                    for (i in 0 until NoPlanList!!.size) {
                        // A null entry in NoPlanList throws here, because of the !! operator.
                        if (NoPlanList!!.get(i)!!.isSelect_Status) {
                            selectNoPlan_Devices.add(NoPlanList!!.get(i)?.deviceID)
                        }
                    }

                    // When nothing is selected, the method returns before dismiss, so the dialog
                    // stays open for another try.
                    if (selectNoPlan_Devices.size == 0) {
                        ToastUtil.showToast(activity!!, resources.getString(R.string.cloudFragDevice_sel_device))
                        return
                    }

                    // Unlike openingPackage, this path shows no loading dialog before the request.
                    presenter!!.getCloudPlanPrice(selectNoPlan_Devices)

                    di?.dismiss()
                }
            })
            .setAdapter(mSelectAdapter)
            .create().show()

        // Data and the click listener are set after show(). Each tap flips one bean's flag and
        // redraws the whole list.
        mSelectAdapter?.setData(NoPlanList)
        mSelectAdapter?.setMItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener<DeviceListBean> {
            override fun onItemClick(item: DeviceListBean?, position: Int) {
                item!!.isSelect_Status = !item.isSelect_Status
                mSelectAdapter?.notifyDataSetChanged()
            }
        })
    }

    override fun setSelnevikCloudVideoUploadSwitch(list: MutableList<DeviceListBean?>, switchState: Int, switchButton: SwitchButton) {
        // The presenter receives the adapter's list, the switch state and the switch.
        presenter!!.setCloudVideoUploadSwitch(list, switchState, switchButton)
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Emptying CDM's lists means that when the screen opens again, initData finds nothing, and the
     * panels wait for the presenter's answer.
     */
    override fun onBack(): Boolean {
        mDeviceList!!.clear()
        NoPlanList!!.clear()
        CDM.getCloudDeviceList().clear()
        CDM.getCloudNoPlanList().clear()
        activity?.finish()
        return super.onBack()
    }

    /**
     * Closes a loading dialog that is still pending, so it does not stay on screen after the user
     * leaves.
     */
    override fun onStop() {
        super.onStop()
        SelnevikDialog.showUploading.close()
    }

    companion object {
        private val LOG = Log.log
    }

}
