/*
 * Listener for deleting an email at a list position and for checking a position.
 */
package com.belrazo.mvp.contract

interface onEmailCallBack
{
    fun onDelEmail(position: Int,email : String)
    fun onCheckItem(position: Int)
}
