/*
 * Tracks open activities in one process-wide stack so any code can find them, check whether they
 * are alive, finish them or shut the app down. addActivity pushes an activity, and detach or the
 * finish methods that remove entries take it out. currentActivity and finishActivity() both read
 * the last one pushed. appExit finishes everything, clears the stack and then ends the process.
 */
package com.base

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.content.Context

import java.util.Stack

/**
 * Activity管理类：用于Activity管理和应用程序退出
 */
object AppManager {
    /**
     * Ordered oldest first; the last element is treated as the current activity.
     */
    private val mActivities = Stack<Activity>()

    /**
     * 添加Activity到堆栈
     */
    fun addActivity(activity: Activity) {
        mActivities.add(activity)
    }

    fun detach(activity: Activity) {
        mActivities.remove(activity)
    }

    /**
     * 获取当前Activity（堆栈中最后一个压入的）
     */
    fun currentActivity(): Activity {
        // Throws NoSuchElementException when the stack is empty.
        return mActivities.lastElement()
    }

    /**
     * 结束当前Activity（堆栈中最后一个压入的）
     */
    fun finishActivity() {
        // The activity is finished but not removed here, so it stays on the stack until detach is
        // called for it.
        val activity = mActivities.lastElement()
        activity.finish()
    }

    /**
     * 结束指定的Activity
     */
    fun finishActivity(activity: Activity?) {
        var i = 0
        val size = mActivities.size
        while (i < size) {
            if (mActivities[i] == activity) {
                break
            }
            i++
        }
        // i equals size when the activity was not found or was null, so nothing is removed or
        // finished.
        if (i < size) {
            mActivities.removeAt(i)
            activity?.finish()
        }
    }

    /**
     * 结束指定类名的Activity
     */
    fun finishActivity(cls: Class<*>) {
        var i = 0
        val size = mActivities.size
        while (i < size) {
            val activity = mActivities[i]
            // Only the first activity of the matching class, counted from the bottom of the stack,
            // is removed and finished.
            if (activity.javaClass.canonicalName == cls.canonicalName) {
                mActivities.removeAt(i)
                activity.finish()
                break
            }
            i++
        }
    }

    /**
     * Activity是否存活
     * @param activity Activity
     * @return true 存活 false 不存活
     */
    fun isLive(activity: Activity): Boolean {
        return mActivities.contains(activity)
    }

    /**
     * Activity是否存活
     * @param cls Activity
     * @return 只要有一个同样class的Activity活着，就返回true
     */
    fun isLive(cls: Class<*>): Boolean {
        for (activity in mActivities) {
            if (activity.javaClass.canonicalName == cls.canonicalName) {
                return true
            }
        }
        return false
    }

    /**
     * 结束除指定类以外的所有Activity
     */
    fun finishNotSpecifiedActivity(cls: Class<*>) {
        // A filtered copy is iterated, so removing from mActivities inside the loop does not
        // change the collection being walked.
        val others = mActivities.filter { it.javaClass.canonicalName != cls.canonicalName }
        for (activity in others) {
            mActivities.remove(activity)
            activity.finish()
        }
    }

    /**
     * 结束所有Activity
     */
    fun finishAllActivity() {
        for (i in mActivities.indices) {
            mActivities[i]?.finish()
        }
        mActivities.clear()
    }

    /**
     * 退出应用程序
     */
    @SuppressLint("MissingPermission")
    fun appExit(context: Context) {
        try {
            finishAllActivity()
            val activityManager = context.getSystemService(Activity.ACTIVITY_SERVICE) as ActivityManager
            activityManager.killBackgroundProcesses(context.packageName)
            System.exit(0)
        } catch (ignored: Exception) {
        }

    }
}
