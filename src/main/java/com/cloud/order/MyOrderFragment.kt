/*
 * Shows the user's orders in a RecyclerView and opens MyOrderDetailFragment for a chosen order.
 * Each onResume shows a loading dialog and asks the presenter for orders. onOrderSuccess closes
 * the dialog, copies the raw orders into orderList, filters them with removeAbnormalData and gives
 * the result to the adapter. Both the item click listener and the onStartFragment callback replace
 * cloud_frame with the detail fragment on the back stack, while the toolbar back button finishes
 * the whole activity.
 */
package com.cloud.order

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.support.v4.app.FragmentTransaction
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.base.mvpbase.view.BaseRecyclerViewAdapter
import com.base.utils.FGI
import com.base.utils.Log
import com.base.utils.SelnevikDialog
import com.cloud.adapter.SCOrderListRecycleViewAdapter
import com.cloud.mvp.contract.MyOrderContract
import com.cloud.mvp.contract.onOrderCallback
import com.cloud.mvp.mode.MyOrderListBean
import com.cloud.mvp.presenter.MyOrderPresenter
import com.module.cloud.R

@SuppressLint("ValidFragment")
class MyOrderFragment : MyOrderMvpBaseFragment<MyOrderContract.IPresenter>(), MyOrderContract.IView, onOrderCallback {

    override fun registerPresenter(): Class<MyOrderPresenter> {
        return MyOrderPresenter::class.java
    }

    /**
     * orderList holds the filtered orders handed to the adapter; orderListTemp keeps the last raw
     * list from the presenter and is only read while filtering.
     */
    private var orderList: MutableList<MyOrderListBean.OrderListBean?> = mutableListOf()
    private var orderListTemp: MutableList<MyOrderListBean.OrderListBean?> = mutableListOf()
    private var adapter : SCOrderListRecycleViewAdapter? = null

    override fun initView() {
        super.initView()

        initTitle()
        // On first creation orderListTemp is still empty, so the filter returns orderList
        // unchanged and the list starts empty until onOrderSuccess fills it.
        orderList = removeAbnormalData()
        adapter = SCOrderListRecycleViewAdapter(activity!! as Context)
        val orderRecycler = view!!.findViewById<RecyclerView>(R.id.orderRecycler)
        orderRecycler.layoutManager = LinearLayoutManager(activity!!)
        orderRecycler.adapter = adapter
        adapter?.data = orderList
        adapter?.setOnCallBack(this)
        adapter?.mItemClickListener = object : BaseRecyclerViewAdapter.OnItemClickListener<MyOrderListBean.OrderListBean> {
            // position indexes orderList rather than using item, so the two must stay in step with
            // the adapter's data; an order whose planList is null passes the check below and opens
            // details.
            override fun onItemClick(item: MyOrderListBean.OrderListBean?, position: Int) {
                // An order without plans triggers a reload instead of opening details
                if (orderList[position]?.planList?.size == 0) {
                    presenter.sendGetOrderList()
                    return
                }
                val myOrderDetailFragment = MyOrderDetailFragment()
                val bundle = Bundle()
                // The detail fragment receives the whole order as a Serializable under the key
                // "OrderListBean".
                bundle.putSerializable("OrderListBean", orderList[position])
                myOrderDetailFragment.arguments = bundle
                val transaction = activity!!.supportFragmentManager.beginTransaction()
                transaction?.replace(R.id.cloud_frame, myOrderDetailFragment)
                transaction?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                // With the back stack entry, pressing back returns to this list, whose onResume
                // then reloads the orders.
                transaction?.addToBackStack(null)
                transaction?.commit()
            }
        }

        activity?.apply {
            val actionBackView : ImageButton? = findViewById(R.id.actionBack_ibtn)
            actionBackView?.setOnClickListener (object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    onBack()
                }
            })
        }

    }

    /**
     * Walks orderListTemp and removes matching entries from orderList; because the two are
     * separate lists, removing does not disturb the loop. Each removal drops only the first equal
     * element. An empty planList is removed but a null planList is kept, and amounts are compared
     * as exact strings.
     */
    private fun removeAbnormalData() : MutableList<MyOrderListBean.OrderListBean?> {
        // 不同价格过滤掉
        for(i in 0 until orderListTemp.size) {
            val orderListBean = orderListTemp[i]
            // 没有计划的数据也过滤掉
            if (orderListBean?.planList?.size == 0) {
                orderList.remove(orderListBean)
            }
            // Language "zh" or "cn" selects the first set of amounts and every other language
            // selects the second.
            val isRemove = if(FGI.getLanguage() == "zh" || FGI.getLanguage() == "cn") {
                orderListBean?.amount == "2.99"
                        || orderListBean?.amount == "29.99"
                        || orderListBean?.amount == "6.99"
                        || orderListBean?.amount == "69.99"
            } else {
                orderListBean?.amount == "12.00"
                        || orderListBean?.amount == "118.00"
                        || orderListBean?.amount == "27.00"
                        || orderListBean?.amount == "298.00"
            }

            if (isRemove) {
                orderList.remove(orderListBean)
            }
        }
        return orderList
    }

    private fun initTitle() {
        activity?.findViewById<TextView>(R.id.actionLeft_tv)?.text = resources.getString(R.string.cloud_my_order)
        activity?.findViewById<TextView>(R.id.actionLeft_tv)?.setTextColor(resources.getColor(R.color.color_FFFFFFFF))
        activity?.findViewById<TextView>(R.id.actionLeft_tv)?.setTextSize(24.0f)
    }

    /**
     * Reached through the adapter callback registered with setOnCallBack; the caller builds the
     * Bundle, and the transaction matches the one used on item click.
     */
    override fun onStartFragment(bundle : Bundle) {
        val myOrderDetailFragment = MyOrderDetailFragment()
        myOrderDetailFragment.arguments = bundle
        val transaction = activity?.supportFragmentManager?.beginTransaction()
        transaction?.replace(R.id.cloud_frame, myOrderDetailFragment)
        transaction?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        transaction?.addToBackStack(null)
        transaction?.commit()
    }

    override fun onOrderSuccess(myOrderListBean: MyOrderListBean?) {
        SelnevikDialog.showUploading.close()
        // The !! throws if the presenter reports success with a null bean.
        orderListTemp = myOrderListBean!!.orderList

        // Copying element by element keeps orderList a separate list from orderListTemp, which
        // removeAbnormalData depends on.
        orderList.clear()
        if (orderListTemp.isNotEmpty()) {
            for (i in 0 until orderListTemp.size) {
                orderList.add(orderListTemp[i])
            }
        }

        if (orderList.size > 0) {
            view!!.findViewById<LinearLayout>(R.id.ll_no_order).visibility = View.GONE
        } else {
            view!!.findViewById<LinearLayout>(R.id.ll_no_order).visibility = View.VISIBLE
        }

        orderList = removeAbnormalData()
        // notifyDataSetChanged redraws the whole list after the filtered list is reassigned.
        adapter?.data = orderList
        adapter?.notifyDataSetChanged()

    }


    override fun onResume() {
        super.onResume()
        FGI.getActivity(activity!! as Context)
        // The loading dialog opened here is closed in onOrderSuccess.
        SelnevikDialog.showUploading.show(10*1000)
        presenter.sendGetOrderList()
    }

    /**
     * Back finishes the host activity rather than popping the fragment back stack, and returning
     * true reports the press as handled.
     */
    override fun onBack(): Boolean {
        activity?.finish()
        return true
    }

    companion object {
        private val LOG = Log.log
    }

    override fun getLayoutId() :Int {
        return  R.layout.cloud_frag_my_order
    }

}
