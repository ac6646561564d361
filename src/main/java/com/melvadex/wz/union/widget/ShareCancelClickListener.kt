/*
 * Dismisses the share popup on a tap that passes the debounce without calling callBack, so the
 * caller receives no share choice.
 */
package com.melvadex.wz.union.widget

import android.view.View
import android.widget.Checkable
import com.custom.baselib.utils.lastClickTime

/**
 * 取消分享，间隔时间内的重复点击会被忽略（可勾选控件除外）
 */
class ShareCancelClickListener(private val target: View, private val time: Long,private val pop: ShareBottomPop) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - target.lastClickTime > time || target is Checkable) {
            target.lastClickTime = currentTime
            pop.dismiss()
        }
    }
}
