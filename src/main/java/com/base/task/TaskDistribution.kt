/*
 * Implemented by the app module and created by StartModuleActivity through a no-argument
 * constructor.
 */
package com.base.task

import android.content.Context

/**
 * 模块间页面跳转：由应用模块实现（com.selnevik.TaskimpApp），按 flag 打开对应页面。
 */
interface TaskDistribution {
    fun distribution(context: Context, flag: String, vararg objects: Any)
}
