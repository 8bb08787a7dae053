/*
 * Keeps a process-wide stack of activities. pushActivity records one, and finishActivity finishes
 * it and drops it. The stack holds strong references until removal.
 */
package com.dorrovo.common.utils

import android.app.Activity
import app.log.Logger
import java.util.Stack

/**
 * 应用程序Activity管理类：用于Activity管理
 *
 */
object AppManager {

    private val activityStack by lazy {
        Stack<Activity>()
    }

    /**
     * 结束Activity并从堆栈移除
     */
    @JvmStatic
    fun finishActivity(activity: Activity?) {
        if (null == activity) {
            return
        }
        activity.finish()
        Logger.log("remove current activity:" + activity::class.java.simpleName)
        // finish runs even if the activity was never pushed; remove drops only the first matching
        // entry.
        activityStack.remove(activity)
    }

    /**
     * 添加Activity到堆栈
     */
    @JvmStatic
    fun pushActivity(activity: Activity) {
        Logger.log("push stack activity:" + activity::class.java.simpleName)
        activityStack.add(activity)
    }

}
