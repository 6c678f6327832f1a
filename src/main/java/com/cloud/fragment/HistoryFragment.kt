/*
 * Shows one device's cloud recording history in a pull-to-refresh list with two tabs, all events
 * and bookmarks, each backed by its own list. It also offers a date-range filter from a calendar
 * popup, multi-select deletion, playback of a tapped record and routes into plan subscription.
 * onCreate reads device and plan details from the arguments and the memory cache. initData fills
 * the header and requests the first page, and initView wires the action bar, tabs and list. Every
 * fetch goes through presenter.sendGetHistroy and comes back in onFlowPageSuccess, which replaces
 * or appends to a list and redraws, but only while isFragStart is true, which onResume sets and
 * onStop clears.
 */
package com.cloud.fragment

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import com.base.data.CM
import com.base.utils.DateUtils
import com.base.utils.FGI
import com.base.utils.Log
import com.base.utils.SelnevikDialog
import com.base.utils.ToastUtil
import com.cloud.CloudCalender
import com.cloud.adapter.HistoryAdapter
import com.cloud.mvp.contract.HistoryContract
import com.cloud.mvp.contract.ICalenderCallback
import com.cloud.mvp.contract.OnHistoryBackListener
import com.cloud.mvp.mode.CloudDeviceListBean.DeviceListBean
import com.cloud.mvp.mode.HistoryBean
import com.cloud.mvp.mode.HistoryBean.ListBean
import com.cloud.mvp.presenter.HistoryPresenter
import com.module.cloud.R
import com.view.Builder
import com.view.pulltorefresh.PullToRefreshBase
import com.view.pulltorefresh.PullToRefreshListView

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class HistoryFragment: MvpBaseCloudFragment<HistoryContract.IPresenter>(),
        HistoryContract.IView, OnHistoryBackListener, ICalenderCallback {
    private var deviceName: String? = null
    var deviceID: String? = null
    private var thingName: String? = null
    private var mAdapter: HistoryAdapter? = null
    private var mListView: ListView? = null
    private var item: ListBean? = null
    /**
     * Built in onCreate from the plan's due_time. It is shown as the header slogan for any plan
     * other than "Free".
     */
    private var DueDate: String? = null
    private var Auth: String? = null
    /**
     * Together with devicePlan == "Free", a value other than 5 hides the bookmarks tab behind the
     * upgrade prompt, both in the tab click handler and in onResume.
     */
    private var PlanType: Int? = 0
    private var devicePlan: String? = null
    /**
     * Cached index that picks one of the three date orders in getTitleTime. A null, empty or "-1"
     * value keeps year/month/day.
     */
    private var mDateFrormat: String? = null
    private val isClickPremium = true
    /**
     * These six fields are handed to each new CloudCalender as its initial range. They all start
     * at -1.
     */
    private var mBeginDay: Int = -1
    private var mBeginYear :Int = -1
    private var mEndDay :Int = -1
    private var mBeginMonth :Int = -1
    private var mEndMonth :Int = -1
    private var mEndYear :Int = -1
    /**
     * Data for the all-events tab, which the adapter receives through setData. A fresh load
     * replaces it, and a pull-up appends the next page to it.
     */
    var mAllList: MutableList<ListBean> = ArrayList()
    /**
     * Data for the bookmarks tab, filled the same way as mAllList.
     */
    private var mBookList: MutableList<ListBean> = ArrayList()
    /**
     * Names the active tab. It decides which list item clicks, selection, deletion and pull-up
     * paging act on, and it is sent with every request.
     */
    var isBookMark: Boolean = false
    /**
     * Flipped by showListEditMode and hideListEditMode. While it is true, the back button leaves
     * edit mode instead of popping the fragment.
     */
    private var isEdit: Boolean = false
    /**
     * onFlowPageSuccess ignores results unless this is true.
     */
    var isFragStart: Boolean = false
    var isPulltoRefresh: Boolean = false
    /**
     * Select-all toggle state. RightTextSelectAll flips it, and the adapter callbacks onSelectAll
     * and onCancelAllSel resync it.
     */
    private var isSelectAll: Boolean = false
    private var menuWindow: CloudCalender? = null
    /**
     * Set in onActivityResult from the subscription screen's result. onResume then opens the
     * bookmarks tab.
     */
    private var isPlanSubReturn: Boolean = false
    private var length_term: Int? = 0
    /**
     * Key suffix for the cached plan description read into devicePlan.
     */
    private var planID: Int = 0
    /**
     * SimpleDateFormat is not thread-safe, so each thread keeps its own instance here.
     */
    private val DateLocal = ThreadLocal<SimpleDateFormat>()
    /**
     * Updated on every scroll event and read when scrolling stops, so the device header shows only
     * at the top of the list.
     */
    private var isTopItem: Boolean = true
    /**
     * Marks a pull-up request. The next success then appends instead of replacing, and scrolls
     * back to curIndex.
     */
    var isUpRefresh: Boolean = false
    /**
     * List size taken just before a pull-up. With 20 rows loaded, curIndex is 20, and after 10
     * more arrive setSelection(20) brings the first new row into view.
     */
    var curIndex:Int =0
    private var mHiddenAmin: AlphaAnimation? = null
    private var mShowAnim: AlphaAnimation? = null
    /**
     * Range end in epoch seconds, set by onBirthCallBack.
     */
    private var endTime: Long = 0
    /**
     * Range start in epoch seconds. Zero means no date filter, so pull-up paging checks it to
     * decide whether to send the range.
     */
    private var startTime: Long = 0
    var handler: Handler = object : Handler() {}

    override fun getLayoutId(): Int {
        return R.layout.cloud_frag_history
    }

    override fun registerPresenter(): Class<HistoryPresenter> {
        return HistoryPresenter::class.java
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The DeviceListBean argument is the only source of device id, alias, plan type and auth
        // role.
        val bean: DeviceListBean? = arguments?.getSerializable("DeviceListBean") as DeviceListBean?
        deviceName = bean?.deviceAlias
        deviceID = bean?.deviceID
        // due_time is rendered as yyyy-MM-dd after a fixed "Due Date:" prefix.
        DueDate = "Due Date:" + DateUtils.getFormatedDateTime(bean?.plan?.due_time.toString(), "yyyy-MM-dd")
        PlanType = bean?.planType
        Auth = bean?.auth
        // Requires the argument to carry a plan with bs_service_plan_id, because the !! throws
        // otherwise.
        planID = bean?.plan?.bs_service_plan_id!!
        length_term = if (bean != null && bean.plan != null) bean.plan?.length_term else null
        // devicePlan is read by plan id. initView passes it to the adapter with !!, so the cache
        // must hold it by then.
        devicePlan = CM.mMemoryCache?.get("Cloud_PlanInfo${planID}")
        // The date-format key is the device id followed by "date_format".
        mDateFrormat =
                if (CM.mMemoryCache != null)
                    CM.mMemoryCache?.get("$deviceID" + "date_format") else null
    }

    /**
     * Runs on first start and again from onHiddenChanged each time the fragment reappears. It
     * resets the date filter, redraws the header and reloads the first page.
     */
    override fun initData() {
        super.initData()
        startTime = 0
        // An empty or null alias falls back to a model name. If no model test matches, the
        // TextView keeps whatever text it had.
        if (deviceName == "" || deviceName == null) {
                if (FGI.isDB30Device(deviceID)) {
                    requireView().findViewById<TextView>(R.id.tvSCDeviceName).text = getString(R.string.cloudFragCloud_db30_name)
                } else if (FGI.isDB20Device(deviceID)) {
                    requireView().findViewById<TextView>(R.id.tvSCDeviceName).text = getString(R.string.cloudFragCloud_db20_name)
                }else if (FGI.isP70Device(deviceID)) {
                    requireView().findViewById<TextView>(R.id.tvSCDeviceName).text = getString(R.string.cloudFragCloud_p70_name)
                }
            } else {
                requireView().findViewById<TextView>(R.id.tvSCDeviceName).text = deviceName
            }
        requireView().findViewById<TextView>(R.id.tvSCUserType).text = "${devicePlan} " + getString(R.string.cloudFragHistory_cloud_plan)
        // Free plans show a tips string in place of the due date.
        if (devicePlan == "Free") {
            requireView().findViewById<TextView>(R.id.tvSCSlogan).text = getString(R.string.cloudFragHistory_free_plan_tips)
        } else {
            requireView().findViewById<TextView>(R.id.tvSCSlogan).text = DueDate
        }

        if (FGI.isDB30Device(deviceID)) {
            requireView().findViewById<ImageView>(R.id.ivSCDeviceImg).setImageResource(R.drawable.ic_new_home_db30)
        } else if (FGI.isDB20Device(deviceID)) {
            requireView().findViewById<ImageView>(R.id.ivSCDeviceImg).setImageResource(R.drawable.ic_new_home_db20)
        }else if (FGI.isP70Device(deviceID)) {
            requireView().findViewById<ImageView>(R.id.ivSCDeviceImg).setImageResource(R.drawable.ic_cloud_p70)
        }
        // A null role leaves the plan arrow visible. Any role other than "admin" hides it.
        if (Auth != null) {
            if (Auth != "admin") {
                requireView().findViewById<ImageView>(R.id.ivSCarr).visibility = View.GONE
            }
        }
        // Fade in and fade out animations, 300 ms each.
        mShowAnim = AlphaAnimation(0f, 1f)
        mShowAnim?.duration= 300L
        mHiddenAmin = AlphaAnimation(1f, 0f)
        mHiddenAmin?.duration = 300L
        // The loading dialog is closed by onFlowPageSuccess or onStop.
        SelnevikDialog.showUploading.show(10000)
        // Zero cursor and zero range request the newest page with no date filter. The fifth
        // argument is true only when a start and end range are passed.
        presenter.sendGetHistroy(0L,0L,0L,deviceID!!,false,isBookMark)
    }

    /**
     * PlaybackFragment hides this fragment instead of removing it. Showing it again rebuilds the
     * header and listeners, which also resets edit mode and refetches the first page.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            requireView().findViewById<ImageButton>(R.id.ib_delete_alarm_video).visibility = View.GONE
            initData()
            initView()
        }
    }

    override fun initView() {
        super.initView()
        // The back button belongs to the activity and is rebound on each initView. In edit mode it
        // restores pulling in both directions and leaves edit mode.
        activity?.findViewById<ImageButton>(R.id.actionBack_ibtn)?.setOnClickListener {
            if (isEdit) {
                requireView().findViewById<PullToRefreshListView>(R.id.PullToRefresh_lv).mode = PullToRefreshBase.Mode.BOTH
                hideListEditMode()
            } else {
                onBack()
            }
        }
        activity?.findViewById<TextView>(R.id.actionTitleName_tv)?.visibility = View.VISIBLE
        activity?.findViewById<TextView>(R.id.actionTitleName_tv)?.setText(R.string.cloudFragDevices_recording)
        activity?.findViewById<TextView>(R.id.actionTitleName_tv)?.setTextColor(ContextCompat.getColor(activity!!, R.color.color_FFFFFFFF))
        activity?.findViewById<ImageButton>(R.id.actionRightLeft_ibtn)?.visibility = View.VISIBLE
        activity?.findViewById<ImageButton>(R.id.actionRightRight_ibtn)?.visibility = View.VISIBLE
        activity?.findViewById<ImageButton>(R.id.actionRightLeft_ibtn)?.setImageResource(R.drawable.selnevik_edit)
        // Pulling is disabled for the whole edit session and restored only by the back handler
        // above.
        activity?.findViewById<ImageButton>(R.id.actionRightLeft_ibtn)?.setOnClickListener {
            requireView().findViewById<PullToRefreshListView>(R.id.PullToRefresh_lv).mode = PullToRefreshBase.Mode.DISABLED
            showListEditMode()
        }
        activity?.findViewById<ImageButton>(R.id.actionRightRight_ibtn)?.setImageResource(R.drawable.sc_selnevik_calendar)
        activity?.findViewById<ImageButton>(R.id.actionRightRight_ibtn)?.setOnClickListener {
            // A new calendar popup is built on each tap, with this fragment passed as its callback
            // and the stored range as its start.
            menuWindow = CloudCalender(activity as Activity, this, mBeginDay, mBeginMonth, mBeginYear, mEndDay, mEndMonth, mEndYear)
            menuWindow?.showAtLocation(activity!!.findViewById<View>(R.id.main_ll), Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
        }

        // Edit mode is reset and the tab colours are redrawn from isBookMark, so a view rebuilt
        // after hiding matches the active tab.
        isEdit = false
        if (isBookMark) {
            requireView().findViewById<TextView>(R.id.tvAllEvents).setTextColor(ContextCompat.getColor(activity!!, R.color.color_8d8b96))
            requireView().findViewById<TextView>(R.id.tvBookmarks).setTextColor(Color.parseColor("#FFFFFF"))
            requireView().findViewById<View>(R.id.viewAllEvents).visibility = View.INVISIBLE
            requireView().findViewById<View>(R.id.viewBookmarks).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tvAllEvents).setTextColor(Color.parseColor("#FFFFFF"))
            requireView().findViewById<TextView>(R.id.tvBookmarks).setTextColor(ContextCompat.getColor(activity!!, R.color.color_8d8b96))
            requireView().findViewById<View>(R.id.viewAllEvents).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.viewBookmarks).visibility = View.INVISIBLE
        }
        // The adapter is recreated on every initView with Auth, devicePlan and PlanType asserted
        // non-null. It starts with mAllList, and onFlowPageSuccess swaps in the bookmark list if
        // that tab is active.
        mAdapter = HistoryAdapter(activity as Context, Auth!!, devicePlan!!, PlanType!!, this)
        mAdapter?.setData(mAllList)
        // refreshableView is the ListView wrapped by the pull-to-refresh widget.
        mListView = requireView().findViewById<PullToRefreshListView>(R.id.PullToRefresh_lv).refreshableView
        mListView?.isClickable = false
        mListView?.setDivider(null)
        mListView?.dividerHeight = 0
        // Pull down reloads the first page, pull up appends older records
        requireView().findViewById<PullToRefreshListView>(R.id.PullToRefresh_lv).setOnRefreshListener(object : PullToRefreshBase.OnRefreshListener2<ListView> {
            override fun onPullDownToRefresh(refreshView: PullToRefreshBase<ListView>?) {
                isPulltoRefresh = true
                isUpRefresh = false
                presenter.sendGetHistroy(0L, 0L, 0L, deviceID!!, false, isBookMark)
            }

            // The timestamp of the last loaded row is the paging cursor. An empty list sends 0,
            // which asks for the first page again.
            override fun onPullUpToRefresh(refreshView: PullToRefreshBase<ListView>?) {
                isUpRefresh = true
                val list = if (isBookMark) mBookList else mAllList
                curIndex = list.size
                val lastTime = if (list.isEmpty()) 0L else list[list.size - 1].timeStamp?.toLong() ?: 0L
                // While a date filter is active, paging keeps sending the same start and end so
                // later pages stay inside the range.
                if (startTime != 0L) presenter.sendGetHistroy(lastTime, startTime, endTime, deviceID!!, true, isBookMark)
                else presenter.sendGetHistroy(lastTime, 0L, 0L, deviceID!!, false, isBookMark)
            }
        })
        // Only pull-down is allowed at first. onFlowPageSuccess enables pull-up once a response
        // holds more than one record.
        requireView().findViewById<PullToRefreshListView>(R.id.PullToRefresh_lv).mode = PullToRefreshBase.Mode.PULL_FROM_START
        mListView!!.adapter = mAdapter
        // List positions are one higher than list indices, so a tap at position p reads row p-1 of
        // the active tab's list.
        mListView!!.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            if (isBookMark) {
                item = mBookList[position - 1]
            } else {
                item = mAllList[position - 1]
            }
            // A tap toggles the row's selection even outside edit mode, then marks the record read
            // in the cache using its timestamp, device id and comment count.
            item?.selected = !(item?.selected)!!
            mAdapter?.notifyDataSetChanged()
            val isVideo = item?.isVideo
            val ImgPath = item?.video?.imgPath
            val videoPath = item?.video?.videoPath
            val comments_count = item?.comments_count
            val timeStamp = item?.timeStamp
            val gid = item?.deviceID
            val timeZone = item?.timeZone
            val dst = item?.dst
            thingName = item?.thingName
            // timeStamp, deviceID and comments_count must be non-null here, and for the three
            // known models timeZone and dst must be too.
            CM.mCache?.setIsRead(timeStamp!!,gid!!,comments_count!!,true)
            // For the three known models, thingName becomes a model prefix plus the local capture
            // time from changeFileName. Other devices keep the item's own thingName.
            if (FGI.isDB30Device(gid)) {
                thingName = "DB30_${changeFileName(timeStamp!!, timeZone!!, dst!!)}"
            } else if (FGI.isDB20Device(gid)) {
                thingName = "DB20_${changeFileName(timeStamp!!, timeZone!!, dst!!)}"
            }else if (FGI.isP70Device(gid)) {
                thingName = "P70_${changeFileName(timeStamp!!, timeZone!!, dst!!)}"
            }
            // Playback opens only when a video path exists and either the video flag is 1 or an
            // image path is present. Otherwise a toast is shown.
            if ((isVideo ==1 || ImgPath != null) && videoPath != null) {
                val fm = activity!!.supportFragmentManager
                val ft = fm.beginTransaction()
                // The record and the plan and auth context travel in the bundle. The back listener
                // lets playback return through onBackPlayBackFragment.
                val playbackFragment = PlaybackFragment()
                val bundle = Bundle()
                bundle.putSerializable("ListBean", item)
                bundle.putInt("PlanType", PlanType!!)
                bundle.putString("Auth", Auth)
                bundle.putString("devicePlan", devicePlan)
                bundle.putBoolean("isEdit", isEdit)
                bundle.putString("thingName", thingName)
                bundle.putString("gid",gid)
                playbackFragment.arguments = bundle
                if (!playbackFragment.isAdded) {
                    playbackFragment.setOnHistoryBackListener(this)
                    // This fragment is hidden rather than replaced, so its lists and scroll
                    // position survive. The back stack entry undoes the add.
                    ft.hide(this)
                    ft.add(R.id.cloud_frame, playbackFragment)
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    ft.addToBackStack(null).show(playbackFragment)
                    ft.commit()
                } else {
                    ft.show(playbackFragment).commit()
                }
            } else {
                ToastUtil.showToast(activity!!, "No video found ")
            }
        }
        // The device info header is shown only when scrolling settles with the first row visible.
        // It is hidden whenever the list rests further down.
        mListView!!.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(absListView: AbsListView, scrollState: Int) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (isTopItem) {
                        requireView().findViewById<RelativeLayout>(R.id.rlDeviceInfo).visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<RelativeLayout>(R.id.rlDeviceInfo).visibility = View.GONE
                    }
                }
            }

            override fun onScroll(absListView: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                isTopItem = firstVisibleItem == 0
            }
        })
        // Switching to all events shows the empty placeholder and hides the list at once.
        // onFlowPageSuccess reverses that when the reload returns rows.
        requireView().findViewById<TextView>(R.id.tvAllEvents).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                requireView().findViewById<TextView>(R.id.tvAllEvents).setTextColor(Color.parseColor("#FFFFFF"))
                requireView().findViewById<TextView>(R.id.tvBookmarks).setTextColor(ContextCompat.getColor(activity!!, R.color.color_8d8b96))
                requireView().findViewById<View>(R.id.viewAllEvents).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.viewBookmarks).visibility = View.INVISIBLE
                isBookMark = false
                mAdapter?.setData(mAllList)
                mAdapter?.setBookMark(false)
                requireView().findViewById<LinearLayout>(R.id.llNoEvent).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvNoEventText).text = getString(R.string.cloudFragHistory_no_event)
                requireView().findViewById<PullToRefreshListView>(R.id.PullToRefresh_lv).visibility = View.GONE
                mAdapter?.notifyDataSetChanged()
                SelnevikDialog.showUploading.show(10000)
                presenter.sendGetHistroy(0L,0L,0L,deviceID!!,false,isBookMark)
            }
        })

        // On the restricted plan, the bookmarks tab shows the upgrade button and sends no request.
        // Otherwise it switches the adapter to mBookList and reloads that tab.
        requireView().findViewById<TextView>(R.id.tvBookmarks).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                requireView().findViewById<TextView>(R.id.tvAllEvents).setTextColor(ContextCompat.getColor(activity!!, R.color.color_8d8b96))
                requireView().findViewById<TextView>(R.id.tvBookmarks).setTextColor(Color.parseColor("#FFFFFF"))
                requireView().findViewById<View>(R.id.viewAllEvents).visibility = View.INVISIBLE
                requireView().findViewById<View>(R.id.viewBookmarks).visibility = View.VISIBLE
                isBookMark = true
                if (devicePlan == "Free" && PlanType != 5) {
                    requireView().findViewById<LinearLayout>(R.id.llNoEvent).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvNoEventText).text = getString(R.string.cloudFragHistory_free_no_bookmark)
                    requireView().findViewById<PullToRefreshListView>(R.id.PullToRefresh_lv).visibility = View.GONE
                    requireView().findViewById<Button>(R.id.btnDeviceDetailUpgrade).visibility = View.VISIBLE
                } else {
                    mAdapter?.setData(mBookList)
                    mAdapter?.setBookMark(true)
                    requireView().findViewById<LinearLayout>(R.id.llNoEvent).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvNoEventText).text = getString(R.string.cloudFragHistory_no_bookmark)
                    requireView().findViewById<PullToRefreshListView>(R.id.PullToRefresh_lv).visibility = View.GONE
                    mAdapter?.notifyDataSetChanged()
                    SelnevikDialog.showUploading.show(10000)
                    presenter.sendGetHistroy(0L, 0L, 0L, deviceID!!, false, isBookMark)
                }
            }
        })
        // Clearing the date filter hides the range bar, resets startTime so pull-up stops sending
        // a range, and reloads the first page.
        requireView().findViewById<ImageView>(R.id.sc_history_search_time_iv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                requireView().findViewById<RelativeLayout>(R.id.sc_history_search_time_rl).visibility = View.GONE
                startTime = 0
                presenter.sendGetHistroy(0L,0L,0L,deviceID!!,false,isBookMark)
            }
        })
        // Collects the ids of the selected rows in the active tab. With nothing selected no dialog
        // appears, otherwise delVideo asks for confirmation.
        requireView().findViewById<ImageButton>(R.id.ib_delete_alarm_video).setOnClickListener {
            var list: ArrayList<Int?> = ArrayList()
            if (isBookMark) {
                for (i in mBookList!!.indices) {
                    if (mBookList[i].selected) {
                        list.add(mBookList[i].id)
                    }
                }
            } else {
                for (i in mAllList!!.indices) {
                    if (mAllList[i].selected) {
                        list.add(mAllList[i].id)
                    }
                }
            }
            if (list.size > 0) delVideo(list as ArrayList<Int>)
        }
        // The plan arrow opens subscription only for the "admin" or "0" roles. The plan id and
        // PlanType go into the bundle as strings.
        requireView().findViewById<ImageView>(R.id.ivSCarr).setOnClickListener {
            if (Auth != null) {
                if (Auth == "admin" || Auth == "0") {
                    val mFragment = PlanSubscritionFragment()
                    val bundle = Bundle()
                    bundle.putString("devicePlan", devicePlan)
                    bundle.putString("length_term", "" + PlanType)
                    bundle.putString("bs_service_plan_id", "" + planID)
                    bundle.putBoolean("isclickpremium", isClickPremium)
                    mFragment.arguments = bundle
                    onStartFragment(mFragment)
                }
            }
        }
        // The upgrade button registers this fragment as target with request code -1, so the
        // subscription result comes back through onActivityResult. This fragment is replaced, not
        // hidden.
        requireView().findViewById<Button>(R.id.btnDeviceDetailUpgrade).setOnClickListener{
            val planSubscritionFragment : PlanSubscritionFragment = PlanSubscritionFragment()
            var mFragmentTransaction: FragmentTransaction? = null
            if (activity != null && activity?.supportFragmentManager != null) {
                mFragmentTransaction = activity!!.supportFragmentManager.beginTransaction()
            }
            planSubscritionFragment.setTargetFragment(this, -1)
            val bundle = Bundle()
            planSubscritionFragment.arguments = bundle
            mFragmentTransaction?.replace(R.id.cloud_frame, planSubscritionFragment)
            mFragmentTransaction?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            mFragmentTransaction?.addToBackStack(null)
            mFragmentTransaction?.commit()
        }
    }

    /**
     * Request code -1 matches the setTargetFragment call in the upgrade handler. data must be
     * non-null for that code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == -1) {
            isPlanSubReturn = data!!.getBooleanExtra("isplansub", false)
        }
    }

    /**
     * After returning from subscription the bookmarks tab is forced on. If devicePlan still reads
     * "Free" with PlanType other than 5, the upgrade placeholder is shown again.
     */
    override fun onResume() {
        super.onResume()
        if (isPlanSubReturn) {
            isBookMark = true
            LOG.e("----->>>>>>devicePlan $devicePlan")
            if (devicePlan == "Free" && PlanType != 5) {
                requireView().findViewById<LinearLayout>(R.id.llNoEvent).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvNoEventText).text = getString(R.string.cloudFragHistory_free_no_bookmark)
                requireView().findViewById<PullToRefreshListView>(R.id.PullToRefresh_lv).visibility = View.GONE
                requireView().findViewById<Button>(R.id.btnDeviceDetailUpgrade).visibility = View.VISIBLE
            }
        }
        // Results from the presenter are applied only from here until onStop.
        isFragStart = true
    }
    /**
     * Builds the local capture time as yyyyMMdd_HHmmss. timeZone is appended to "GMT", so "+8"
     * gives GMT+8, and TimeZone falls back to GMT for an id it cannot read. A dst of "1" adds 3600
     * seconds, so a capture at 12:00:00 UTC with "+8" and dst "1" ends in "_210000".
     */
    fun changeFileName(timeStamp: String,timeZone: String,dst: String): String {
        val sdf = SimpleDateFormat("yyyyMMdd_HHmmss",Locale.US)
        var times = timeStamp.toLong()
        var zone = TimeZone.getTimeZone("GMT${timeZone}")
        if ("1" == dst) {
            times += 3600
        }
        val time = times * 1000
        val date = Date(time)
        sdf.timeZone = zone
        return sdf.format(date)
    }

    /**
     * Replaces the content of cloud_frame and adds a back stack entry, so back returns to this
     * list.
     */
    private fun onStartFragment(fragment: Fragment) {
        val fm = activity!!.supportFragmentManager
        val ft = fm.beginTransaction()
        ft.replace(R.id.cloud_frame, fragment)
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        ft.addToBackStack(null)
        ft.commit()
    }
    /**
     * Called by PlaybackFragment through OnHistoryBackListener, which pops its back stack entry.
     */
    override fun onBackPlayBackFragment() {
        onBack()
    }

    /**
     * Pops the top back stack entry and returns false.
     */
    override fun onBack(): Boolean {
        activity?.supportFragmentManager?.popBackStack()
        return false
    }

    /**
     * The bookMark argument picks which list stores the data, while isBookMark picks which list is
     * shown. The two can differ if the tab changed while the request was in flight.
     */
    override fun onFlowPageSuccess(bookMark: Boolean, data: HistoryBean?) {
        if (isFragStart) {
            SelnevikDialog.showUploading.close()
            // Ends the refresh spinner whether this was a pull-down, a pull-up or a
            // button-triggered load.
            requireView().findViewById<PullToRefreshListView>(R.id.PullToRefresh_lv).onRefreshComplete()
            var count = data?.list?.size
            // A null response or null list throws here. More than one record enables pull-up
            // paging, and zero or one record allows only pull-down.
            if (count!! > 1) {
                requireView().findViewById<PullToRefreshListView>(R.id.PullToRefresh_lv).mode = PullToRefreshBase.Mode.BOTH
            } else {
                requireView().findViewById<PullToRefreshListView>(R.id.PullToRefresh_lv).mode = PullToRefreshBase.Mode.PULL_FROM_START
            }
            var i = 0
            val ii = data?.list!!.size
            while (i < ii) {
                LOG.e(" ====== timeStamp >>>> ${data?.list!![i].timeStamp}")
                i++
            }
            // On a pull-up the new page is appended to the stored list. For example, 20 rows plus
            // a 10-row page gives 30.
            if (isUpRefresh) {
                if (bookMark) {
                    var m = 0
                    val s = data?.list!!.size
                    while (m < s) {
                        mBookList!!.add(data?.list!![m])
                        m++
                    }
                } else {
                    var m = 0
                    val s = data?.list!!.size
                    while (m < s) {
                        mAllList!!.add(data?.list!![m])
                        m++
                    }
                }
            } else {
                // On any other load the response list object itself becomes the stored list, so
                // later appends add to that same object.
                if (bookMark) {
                    mBookList = data?.list as MutableList<ListBean>
                } else {
                    mAllList = data?.list as MutableList<ListBean>
                }
            }
            if (isBookMark) {
                mAdapter?.setData(mBookList)
                mAdapter?.setBookMark(true)
                if (mBookList.size>0) {
                    requireView().findViewById<LinearLayout>(R.id.llNoEvent).visibility = View.GONE
                    requireView().findViewById<PullToRefreshListView>(R.id.PullToRefresh_lv).visibility = View.VISIBLE
                    mAdapter?.setData(mBookList)
                    mAdapter?.notifyDataSetChanged()
                    if (isUpRefresh) {
                        // Jumps to the first newly appended row and ends the pull-up state. The
                        // flag is cleared only when the shown list is non-empty.
                        mListView!!.setSelection(curIndex)
                        isUpRefresh = false
                    }
                } else {
                    requireView().findViewById<LinearLayout>(R.id.llNoEvent).visibility = View.VISIBLE
                    // After a subscription return, the empty text changes only for the restricted
                    // plan. In every other case the free-plan placeholder text is replaced with
                    // the plain no-bookmark text.
                    if (isPlanSubReturn) {
                        if (devicePlan == "Free" && PlanType != 5) {
                            requireView().findViewById<TextView>(R.id.tvNoEventText).text = getString(R.string.cloudFragHistory_free_no_bookmark)
                        }
                    } else {
                        requireView().findViewById<TextView>(R.id.tvNoEventText).text = getString(R.string.cloudFragHistory_no_bookmark)
                    }

                    requireView().findViewById<PullToRefreshListView>(R.id.PullToRefresh_lv).visibility = View.GONE
                    mAdapter?.setData(mBookList)
                    mAdapter?.notifyDataSetChanged()

                }
            } else {
                mAdapter?.setBookMark(false)
                if (mAllList.size>0) {
                    requireView().findViewById<LinearLayout>(R.id.llNoEvent).visibility = View.GONE
                    requireView().findViewById<PullToRefreshListView>(R.id.PullToRefresh_lv).visibility = View.VISIBLE
                    mAdapter?.setData(mAllList)
                    mAdapter?.notifyDataSetChanged()
                    if (isUpRefresh) {
                        mListView!!.setSelection(curIndex)
                        isUpRefresh = false
                    }
                } else {
                    requireView().findViewById<LinearLayout>(R.id.llNoEvent).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvNoEventText).text = getString(R.string.cloudFragHistory_no_event)
                    requireView().findViewById<PullToRefreshListView>(R.id.PullToRefresh_lv).visibility = View.GONE
                    mAdapter?.setData(mAllList)
                    mAdapter?.notifyDataSetChanged()
                }
            }
        }
    }
    /**
     * Entering edit mode clears the selections in both lists and swaps the action bar for
     * select-all and delete.
     */
    fun showListEditMode() {
        // The flag is toggled rather than set to true, so calls must alternate with
        // hideListEditMode.
        isEdit = !isEdit
        activity?.findViewById<ImageButton>(R.id.actionRightRight_ibtn)?.visibility = View.GONE
        activity?.findViewById<ImageButton>(R.id.actionRightLeft_ibtn)?.visibility = View.GONE
        activity?.findViewById<TextView>(R.id.actionRightRight_tv)?.setText(R.string.cloudFragHistory_album_select)
        activity?.findViewById<TextView>(R.id.actionRightRight_tv)?.visibility = View.VISIBLE
        requireView().findViewById<ImageButton>(R.id.ib_delete_alarm_video).visibility = View.VISIBLE
        // The right text button doubles as the select-all toggle while editing.
        activity?.findViewById<TextView>(R.id.actionRightRight_tv)?.setOnClickListener {
            RightTextSelectAll()
        }
        activity?.findViewById<ImageButton>(R.id.actionBack_ibtn)?.setImageResource(R.drawable.selnevik_close_line)
        var i = 0
        while (i < mAllList.size) {
            mAllList[i].selected=false
            i++
        }
        for (bean in mBookList) bean.selected = false
        if (mAdapter != null) {
            mAdapter?.showCheckbox()
            mAdapter?.notifyDataSetChanged()
        }
    }
    /**
     * Does nothing when the active tab's list is empty. Otherwise it flips isSelectAll and sets
     * every row of that list to match, then updates the label.
     */
    private fun RightTextSelectAll() {
        if ((if (isBookMark) mBookList else mAllList).size == 0) return
        isSelectAll = !isSelectAll
        if (isBookMark) {
            if (isSelectAll) {
                activity?.findViewById<TextView>(R.id.actionRightRight_tv)?.setText(R.string.cloudFragHistory_album_deselect)
                var i = 0
                val ii = mBookList.size
                while (i < ii) {
                    mBookList[i].selected=true
                    i++
                }
            } else {
                activity?.findViewById<TextView>(R.id.actionRightRight_tv)?.setText(R.string.cloudFragHistory_album_select)
                var i = 0
                val ii = mBookList.size
                while (i < ii) {
                    mBookList[i].selected=false
                    i++
                }
            }
        } else {
            if (isSelectAll) {
                activity?.findViewById<TextView>(R.id.actionRightRight_tv)?.setText(R.string.cloudFragHistory_album_deselect)
                var i = 0
                val ii = mAllList.size
                while (i < ii) {
                    mAllList[i].selected=true
                    i++
                }
            } else {
                activity?.findViewById<TextView>(R.id.actionRightRight_tv)?.setText(R.string.cloudFragHistory_album_select)
                var i = 0
                val ii = mAllList.size
                while (i < ii) {
                    mAllList[i].selected=false
                    i++
                }
            }
        }
        // Redrawing makes the checkboxes reflect the new selected flags.
        if (mAdapter != null) mAdapter!!.notifyDataSetChanged()
    }
    /**
     * Restores the normal action bar and hides the checkboxes. Row selections are left as they are
     * and are cleared on the next entry into edit mode.
     */
    fun hideListEditMode() {
        isEdit = !isEdit
        activity?.findViewById<ImageButton>(R.id.actionRightRight_ibtn)?.visibility = View.VISIBLE
        activity?.findViewById<ImageButton>(R.id.actionRightLeft_ibtn)?.visibility = View.VISIBLE
        activity?.findViewById<TextView>(R.id.actionRightRight_tv)?.visibility = View.GONE
        requireView().findViewById<ImageButton>(R.id.ib_delete_alarm_video).visibility = View.GONE
        activity?.findViewById<ImageButton>(R.id.actionBack_ibtn)?.setImageResource(R.drawable.ic_cloud_back)
        if (mAdapter != null) {
            mAdapter?.hideCheckbox()
            mAdapter?.notifyDataSetChanged()
        }
    }
    /**
     * Removes every row still marked selected from the active tab's list once the presenter
     * reports success. Edit mode stays on.
     */
    override fun onDelAlarmSuccess() {
        var iterator: MutableIterator<ListBean>
        if (isBookMark) {
            iterator = mBookList.iterator()
        } else {
            iterator = mAllList.iterator()
        }
        // Removing through the iterator avoids ConcurrentModificationException while walking the
        // list.
        while (iterator.hasNext()) {
            val item = iterator.next()
            if (item.selected) {
                iterator.remove()
            }
        }
        if (mAdapter != null) {
            mAdapter?.notifyDataSetChanged()
        }
    }
    /**
     * Opens subscription without a target fragment, so no isplansub result reaches
     * onActivityResult from this path.
     */
    override fun onBookMarkCallBack() {
        var mFragmentTransaction: FragmentTransaction? = null
        val mFragment = PlanSubscritionFragment()
        if (activity != null && activity?.supportFragmentManager != null) {
            mFragmentTransaction = activity!!.supportFragmentManager.beginTransaction()
        }
        val bundle = Bundle()
        mFragment.arguments = bundle
        mFragmentTransaction?.replace(R.id.cloud_frame, mFragment)
        mFragmentTransaction?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        mFragmentTransaction?.addToBackStack(null)
        mFragmentTransaction?.commit()
    }
    /**
     * Handles the range picked in the calendar. Any -1 in the begin date drops the pick, and a
     * missing end day reuses the begin day.
     */
    override fun onBirthCallBack(
        beginDay: Int,
        endDay: Int,
        beginMonth: Int,
        endMonth: Int,
        beginYear: Int,
        endYear: Int
    ) {
        var endDay = endDay
        if (beginDay == -1 || beginMonth == -1 || beginYear == -1) return
        val cal = Calendar.getInstance()
        if (endDay == -1) {
            endDay = beginDay
        }
        // Round-trips the default zone id, so both bounds are computed in device-local time.
        val zoneName = TimeZone.getDefault().id
        cal.timeZone = TimeZone.getTimeZone(zoneName)
        cal.run {
            clear()
            set(beginYear, beginMonth-1, beginDay)
        }
        startTime = cal.timeInMillis.div(1000)
        cal.run {
            clear()
            set(endYear, endMonth - 1, endDay+1,)
        }
        try {
            // An end day of today uses the current time. Any other end day stops one second before
            // the next midnight, so picking the 5th alone gives 00:00:00 to 23:59:59 of the 5th. A
            // parse failure leaves endTime at its previous value.
            if (IsToday("$endYear-$endMonth-$endDay")) {
                endTime = System.currentTimeMillis().div(1000)
            } else {
                endTime = cal.timeInMillis.div(1000) - 1
            }
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        // A single-day range shows one date. Otherwise the bar shows begin-end in the device's
        // chosen order.
        val mBeginTime = getTitleTime(beginYear, beginMonth, beginDay)
        val mEndTime = getTitleTime(endYear, endMonth, endDay)
        requireView().findViewById<RelativeLayout>(R.id.sc_history_search_time_rl).visibility = View.VISIBLE
        if (TextUtils.equals(mBeginTime, mEndTime)) {
            requireView().findViewById<TextView>(R.id.sc_history_search_time_tv).text = mBeginTime
        } else {
            requireView().findViewById<TextView>(R.id.sc_history_search_time_tv).text = "$mBeginTime-$mEndTime"
        }
        // Loads the first page of the range with the range flag true. Pull-up then keeps the range
        // because startTime is now non-zero.
        presenter.sendGetHistroy(0L,startTime,endTime,deviceID!!,true,isBookMark)
    }
    /**
     * Parses an unpadded year-month-day string and compares its year and day of year with the
     * current time.
     */
    @Throws(ParseException::class)
    fun IsToday(day: String): Boolean {
        val pre = Calendar.getInstance()
        val date = Date(System.currentTimeMillis())
        pre.setTime(date)
        val predate = Calendar.getInstance()
        val prsDate = getDateFormat().parse(day)
        predate.setTime(prsDate)
        return if (predate[Calendar.YEAR] - pre[Calendar.YEAR] == 0) {
            if (predate[Calendar.DAY_OF_YEAR] - pre[Calendar.DAY_OF_YEAR] == 0) {
                true
            } else false
        } else false
    }
    /**
     * Creates the per-thread yyyy-MM-dd formatter on first use and reuses it afterwards.
     */
    fun getDateFormat(): SimpleDateFormat {
        if (DateLocal.get() == null) {
            DateLocal.set(SimpleDateFormat("yyyy-MM-dd", Locale.CHINA))
        }
        return DateLocal.get()
    }

    /**
     * Index 0 gives year/month/day, 1 gives month/day/year and 2 gives day/month/year. Month 3,
     * day 7 with index 1 gives "03/07/" followed by the year. The cached value must parse as an
     * integer that is -1 or 0 to 2.
     */
    private fun getTitleTime(year: Int, month: Int, day: Int): String {
        val mM = num2String(month)
        val mD = num2String(day)
        var mFormate = "$year/$mM/$mD"
        val array: MutableList<String> = ArrayList()
        array.add("$year/$mM/$mD")
        array.add("$mM/$mD/$year")
        array.add("$mD/$mM/$year")
        if (mDateFrormat != null && mDateFrormat!!.isNotEmpty()) {
            val index: Int = Integer.valueOf(mDateFrormat)
            if (index != -1) mFormate = array[index]
        }
        return mFormate
    }
    /**
     * Left-pads single digits, so 7 becomes "07" and 12 stays "12".
     */
    private fun num2String(num: Int): String {
        return if (num < 10) {
            "0$num"
        } else num.toString() + ""
    }
    /**
     * The message is singular for one id. The positive button is labelled cancel and only
     * dismisses, while the negative button is labelled delete.
     */
    private fun delVideo(alarmList: ArrayList<Int>) {
        val msgId = if (alarmList.size == 1) R.string.cloud_delete_video_single else R.string.cloud_delete_video
        Builder(activity as Context)
                .setTitle(R.string.cloud_important_note)
                .setTitleSize(18f)
                .setMessage(resources.getString(msgId))
                .setMessageSize(16f)
                .setPositiveBtnTextColor(R.color.color_FFFFFFFF)
                .setPositiveBtnBackground(R.drawable.sc_del_video_left_rounded_corners_shape)
                .setPositiveButton(R.string.cloudFragPlayback_cancel,
                        DialogInterface.OnClickListener { dialog, i ->
                            dialog?.dismiss()
                        })
                .setNegativeBtnTextSize(16f)
                .setNegativeBtnBackground(R.drawable.sc_del_video_right_rounded_corners_shape)
                .setNegativeBtnTextColor(R.color.color_939399)
                .setNegativeButton(R.string.cloudFragHistory_delete,
                        DialogInterface.OnClickListener { dialog, i ->
                            dialog?.dismiss()
                            // On success the presenter reaches onDelAlarmSuccess, which removes
                            // the rows still selected.
                            presenter.delCloudAlarm(alarmList)
                        }).create().show()
    }

    /**
     * An adapter callback. If any row of the active list is unselected the label goes back to
     * select, and isSelectAll ends false so the next select-all tap selects every row.
     */
    override fun onCancelAllSel() {
        isSelectAll = true
        if (isBookMark) {
            var i = 0
            val ii = mBookList.size
            while (i < ii) {
                if (!mBookList[i].selected) {
                    activity?.findViewById<TextView>(R.id.actionRightRight_tv)?.setText(R.string.cloudFragHistory_album_select)
                }
                i++
            }
        } else {
            var i = 0
            val ii = mAllList.size
            while (i < ii) {
                if (!mAllList[i].selected) {
                    activity?.findViewById<TextView>(R.id.actionRightRight_tv)?.setText(R.string.cloudFragHistory_album_select)
                }
                i++
            }
        }
        isSelectAll = false
    }

    /**
     * An adapter callback that re-derives the select-all state from the active list. An empty list
     * counts as all selected and shows the deselect label.
     */
    override fun onSelectAll() {
        isSelectAll = true
        var isRselectAll = true
        if (isBookMark) {
            var i = 0
            val ii = mBookList.size
            while (i < ii) {
                if (!mBookList[i].selected) {
                    isRselectAll = false
                    break
                }
                i++
            }
        } else {
            var i = 0
            val ii = mAllList.size
            while (i < ii) {
                if (!mAllList[i].selected) {
                    isRselectAll = false
                    break
                }
                i++
            }
        }
        isSelectAll = isRselectAll
        if (isRselectAll) {
            activity?.findViewById<TextView>(R.id.actionRightRight_tv)?.setText(R.string.cloudFragHistory_album_deselect)
        } else {
            activity?.findViewById<TextView>(R.id.actionRightRight_tv)?.setText(R.string.cloudFragHistory_album_select)
        }
    }

    /**
     * Stops applying presenter results and closes any loading dialog left open.
     */
    override fun onStop() {
        super.onStop()
        isFragStart = false
        SelnevikDialog.showUploading.close()
    }
    /**
     * Logger shared by all instances.
     */
    companion object {
        val LOG = Log.log
    }
}
