/*
 * Loads the app module's TaskDistribution by class name when init() runs. Until then, or if
 * loading fails, task stays null and callers must check it.
 */
package com.base.task

import com.base.utils.Log

/**
 * 注册应用模块的 TaskDistribution 实现（com.selnevik.TaskimpApp），供各模块按 flag 跳转页面。
 */
object StartModuleActivity {
    private const val APP_TASK = "com.selnevik.TaskimpApp"

    var task: TaskDistribution? = null
        private set

    fun init() {
        try {
            task = Class.forName(APP_TASK).newInstance() as TaskDistribution
        } catch (e: ReflectiveOperationException) {
            Log.log.e("StartModuleActivity: $APP_TASK not available: $e")
        }
    }
}
