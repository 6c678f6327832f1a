/*
 * Edits four phone numbers, for police, hospital, fire alarm and family, that arrive in the
 * fragment arguments, and hands the edits to the presenter. initView sets up the activity's
 * toolbar, fills the four EditTexts from the arguments and wires the back and save clicks. Save
 * reads and trims the fields and passes them, with the four IDs that initRes read, to
 * sendTelephoneUpdate. It then pops the back stack.
 */
package com.cloud.fragment

import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import com.base.mvpbase.common.fragment.BaseMvpFragment
import com.base.utils.Log
import com.cloud.mvp.contract.TelephoneNumbersContract
import com.cloud.mvp.presenter.TelephoneNumbersPresenter
import com.module.cloud.R

class TelephoneNumbersFragment :
    BaseMvpFragment<TelephoneNumbersContract.IPresenter>(),
    TelephoneNumbersContract.IView {

    private var familyNum: String? = null
    private var fireAlarmNum: String? = null
    private var hospitalNum: String? = null
    private var policeNum: String? = null
    /**
     * These start at 0 and initRes sets them only when arguments is non-null, where Bundle.getInt
     * gives 0 for a missing key, so the !! on save holds unless other code sets one to null.
     */
    internal var policeID: Int? = 0
    internal var hospitalID: Int? = 0
    internal var fireAlarmID: Int? = 0
    internal var familyID: Int? = 0

    override fun registerPresenter(): Class<TelephoneNumbersPresenter> {
        return TelephoneNumbersPresenter::class.java
    }

    override fun getLayoutId(): Int {
        return R.layout.sc_telephone_number_fragment
    }

    override fun initView() {
        super.initView()
        initTitle()
        initRes()
        var imageButton = activity?.findViewById<ImageButton>(R.id.actionBack_ibtn)
        imageButton?.setOnClickListener {
            onBack()
        }

        // Save: read the edited numbers, send them to the presenter and leave the screen
        activity?.findViewById<TextView>(R.id.actionRightRight_tv)?.setOnClickListener {
            // trim drops surrounding whitespace, so "  12  " is sent as "12" and a field holding
            // only spaces is sent as an empty string.
            policeNum = view!!.findViewById<EditText>(R.id.etPolicePhoneNumber).text.toString().trim()
            hospitalNum = view!!.findViewById<EditText>(R.id.etHospitalPhoneNumber).text.toString().trim()
            fireAlarmNum = view!!.findViewById<EditText>(R.id.etFirePhoneNumber).text.toString().trim()
            familyNum = view!!.findViewById<EditText>(R.id.etFamilyPhoneNumber).text.toString().trim()
            presenter.sendTelephoneUpdate(policeID!!, hospitalID!!, fireAlarmID!!, familyID!!, policeNum, hospitalNum, fireAlarmNum, familyNum)
            activity?.findViewById<TextView>(R.id.actionRightRight_tv)?.visibility = View.GONE
            onBack()
        }
    }

    /**
     * The toolbar views are found on the activity, not on this fragment, so these changes stay in
     * effect after this screen leaves; here only the title and the save text are shown.
     */
    private fun initTitle() {
        activity?.findViewById<TextView>(R.id.actionTitleName_tv)?.setText(R.string.cloudFragTelePhone_title)
        activity?.findViewById<TextView>(R.id.actionTitleName_tv)?.visibility = View.VISIBLE
        activity?.findViewById<ImageButton>(R.id.actionRightRight_ibtn)?.visibility = View.GONE
        activity?.findViewById<ImageButton>(R.id.actionRightLeft_ibtn)?.visibility = View.GONE
        activity?.findViewById<ImageButton>(R.id.actionRightLeftLeft_ibtn)?.visibility = View.GONE
        activity?.findViewById<TextView>(R.id.actionRightRight_tv)?.text = resources.getString(R.string.cloudFragTelephone_save)
        activity?.findViewById<TextView>(R.id.actionRightRight_tv)?.visibility = View.VISIBLE

    }
    /**
     * String keys hold the numbers and "...Number" keys hold their IDs. The locals shadow the
     * string fields, which stay null until save. view!! needs the fragment's view to exist when
     * initView runs.
     */
    private fun initRes() {
        if(arguments != null) {
            val policeNum = arguments?.getString("Police")
            val hospitalNum = arguments?.getString("Hospital")
            val fireAlarmNum = arguments?.getString("FireAlarm")
            val familyNum = arguments?.getString("Family")
            policeID = arguments?.getInt("PoliceNumber")
            hospitalID = arguments?.getInt("HospitalNumber")
            fireAlarmID = arguments?.getInt("FireAlarmNumber")
            familyID = arguments?.getInt("FamilyNumber")
            view!!.findViewById<EditText>(R.id.etPolicePhoneNumber).setText(policeNum)
            view!!.findViewById<EditText>(R.id.etHospitalPhoneNumber).setText(hospitalNum)
            view!!.findViewById<EditText>(R.id.etFirePhoneNumber).setText(fireAlarmNum)
            view!!.findViewById<EditText>(R.id.etFamilyPhoneNumber).setText(familyNum)
        }
    }

    /**
     * Pops this fragment and hides the activity's save text so it does not stay on the screen
     * shown next; always returns true.
     */
    fun onBack(): Boolean {
        activity?.supportFragmentManager?.popBackStack()
        activity?.findViewById<TextView>(R.id.actionRightRight_tv)?.visibility = View.GONE
        return true
    }

    companion object {
        private val LOG = Log.log
    }

}
