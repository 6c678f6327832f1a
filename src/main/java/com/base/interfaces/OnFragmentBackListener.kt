/*
 * Declares a single method, onBack, which implementers answer with a Boolean.
 */
package com.base.interfaces

/**
 * Fragment 返回事件回调，重写该接口实现事件处理
 *
 */
interface OnFragmentBackListener {

    fun onBack(): Boolean
}
