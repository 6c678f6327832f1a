/*
 * Pairs a view told whether a delete happened, the logout status or an error with a presenter that
 * logs out, deletes the account, renames the user, sets a photo from a Uri and handles a list of
 * Account records; most calls carry the email and password.
 */
package com.login.mvp.contract

import android.app.Activity
import android.content.Context
import android.net.Uri
import com.base.database.Account
import com.base.mvpbase.contract.IPresenterContract
import com.base.mvpbase.contract.IViewContract
import java.util.ArrayList

interface EditeAccountContract {
    interface IView : IViewContract {
        fun onSuccess(isDel: Boolean)
        fun onLogOutSuccess(status: String?)
        fun onError(errorMsg: String?)
    }

    interface IPresenter : IPresenterContract {
        fun logOut(mUserEmail: String, pwd: String, cxt: Context)
        fun deleteAccount(mUserEmail: String, pwd: String)
        fun setUserName(email: String, userPwd: String, userName: String)
        fun setAccountUserPhoto(email: String, userPwd: String, userName: String, contxt: Activity, uri: Uri)
        fun psbUserListSub(account: ArrayList<Account>, context: Context)
    }
}
