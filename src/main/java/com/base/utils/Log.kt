/*
 * Thin wrapper over android.util.Log. Instance calls use the fixed tag, while the static e takes
 * its own tag. A null message is logged as the text "null" through toString.
 */
package com.base.utils

/**
 * 日志工具：android.util.Log 的简单封装，标签为 "base"。
 */
class Log private constructor() {

    fun i(msg: String?) {
        android.util.Log.i(TAG, msg.toString())
    }

    fun e(msg: String?) {
        android.util.Log.e(TAG, msg.toString())
    }

    companion object {
        private const val TAG = "base"

        val log = Log()

        /**
         * Java sees this method as obtainLog on the companion.
         */
        @JvmName("obtainLog")
        fun getLog(): Log = log

        @JvmStatic
        fun e(tag: String?, msg: String?) {
            android.util.Log.e(tag, msg.toString())
        }
    }
}
