/*
 * Shows toasts through one shared Toast, so a new message replaces the one on screen instead of
 * queueing behind it. The overloads without a duration use Toast.LENGTH_SHORT, bottom and centered
 * toasts share the same field, and getFailType turns server status code strings into string
 * resources that can be passed to these methods.
 */
package com.base.utils

import android.content.Context
import android.view.Gravity
import android.widget.Toast
import com.module.base.R

object ToastUtil {
    /**
     * Holds the last Toast created by any method; each three-argument show call reads and replaces
     * it under the object's lock, and the shorter overloads go through those calls.
     */
    var toast: Toast? = null
    val TAG: String = ToastUtil::class.java.simpleName

    fun showToast(context: Context, text: String) {
        showToast(context, text, Toast.LENGTH_SHORT)
    }

    fun showToast(context: Context, id: Int) {
        showToast(context, id, Toast.LENGTH_SHORT)
    }


    fun showToastCenter(context: Context, text: String) {
        showToastCenter(context, text, Toast.LENGTH_SHORT)
    }

    @Synchronized
    fun showToast(context: Context, text: String, duration: Int) {

        try {
            if (toast != null && toast?.gravity != Gravity.CENTER) {
                toast?.let {
                    it.setText(text)
                    it.duration = duration
                }
            } else {
                // The first caller's context creates the shared Toast; later calls change its text
                // and duration, or replace it after a centered toast.
                toast?.cancel()
                toast = Toast.makeText(context.applicationContext, text, duration)
            }
            toast?.show()

        }catch (e: Exception){
            e.printStackTrace()
        }

    }

    @Synchronized
    fun showToastCenter(context: Context, text: String, duration: Int) {

        try {
            // Unlike showToast, any existing Toast is reused here whatever its gravity, and is
            // then centered.
            if (toast != null) {
                toast?.let {
                    it.setText(text)
                    it.duration = duration
                }
            } else {
                toast = Toast.makeText(context.applicationContext, text, duration)
            }
            // Gravity is set on the shared Toast; plain showToast calls replace a centered Toast
            // with a new one.
            toast?.setGravity(Gravity.CENTER, 0, 0)
            toast?.show()

        }catch (e: Exception){
            e.printStackTrace()
        }

    }


    @Synchronized
    fun showToast(context: Context, id: Int, duration: Int) {
        try{
            // Same reuse rule as the text overload: a centered Toast is cancelled and a new one is
            // built from the string resource id.
            if (toast != null && toast?.gravity != Gravity.CENTER) {
                toast?.let {
                    it.setText(id)
                    it.duration = duration
                }
            } else {
                toast?.cancel()
                toast = Toast.makeText(context.applicationContext,id, duration)
            }
            toast?.show()

        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * Maps a status code string to a message resource: for example '462' gives
     * baseToast_wrongEmailPwd, while '400', '404', '200' and any unlisted code give
     * baseToast_badrequest.
     */
    fun getFailType(str: String):Int {
        return when (str) {
            "400" ->
                R.string.baseToast_badrequest
            "401" ->//没有访问权限
                R.string.baseToast_unauthorized
            "460" ->//验证码错误
                R.string.baseToast_wrongCode
            "461" ->//验证码失效
                R.string.baseToast_wrongInvalidCode
            "462" ->//用户名或密码错误
                R.string.baseToast_wrongEmailPwd
            "463" ->//用户已经注册
                R.string.baseToast_userExist
            "464" ->//旧密码错误
                R.string.baseToast_wrongOldPwd
            "404" ->
                R.string.baseToast_badrequest
            "200" ->
                R.string.baseToast_badrequest
            "466" ->//email 无效
                R.string.baseToast_invalidEmailAddress
            else -> R.string.baseToast_badrequest
        }
    }

}
