/*
 * Ends the app on a tap that passes the debounce. It kills its own process by pid and then calls
 * exitProcess(0), with nothing saved beforehand.
 */
package com.melvadex.wz.union.widget

import android.view.View
import android.widget.Checkable
import com.custom.baselib.utils.lastClickTime
import kotlin.system.exitProcess

/**
 * 退出应用，间隔时间内的重复点击会被忽略（可勾选控件除外）
 */
class ExitClickListener(private val target: View, private val time: Long) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - target.lastClickTime > time || target is Checkable) {
            target.lastClickTime = currentTime
            android.os.Process.killProcess(android.os.Process.myPid())
            exitProcess(0)
        }
    }
}
