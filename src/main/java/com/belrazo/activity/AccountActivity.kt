package com.belrazo.activity

import android.os.Bundle
import android.support.v4.app.FragmentActivity
import com.belrazo.fragment.ChangePassWordFragment
import com.module.wdb80.R

/**
 * The account screen of the DB30 left menu: its page (ChangePassWordFragment) in accountMain_frame,
 * titled in accountTitle_tv; when the page leaves (back, accountBack_rl or a changed password) the
 * screen closes.
 */
class AccountActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wdb80_activity_account)
        supportFragmentManager.addOnBackStackChangedListener {
            if (supportFragmentManager.backStackEntryCount == 0) finish()
        }
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.accountMain_frame, ChangePassWordFragment())
                .addToBackStack(null).commit()
        }
    }
}
