/*
 * Listener receiving delete requests with a gid and Account, and item checks by gid.
 */
package com.belrazo.mvp.contract

import com.base.database.Account

interface onCallBack
{
    fun onDelDevice(gid: String, ac: Account)
    fun onCheckItem(gid: String)
}
