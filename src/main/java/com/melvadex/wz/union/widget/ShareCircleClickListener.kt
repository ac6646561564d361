/*
 * Reports the circle choice as 1 through the popup's callBack. The debounce timestamp is stored on
 * the tapped view, so each row keeps its own window.
 */
package com.melvadex.wz.union.widget

import android.view.View
import android.widget.Checkable
import com.custom.baselib.utils.lastClickTime

/**
 * 分享到朋友圈，间隔时间内的重复点击会被忽略（可勾选控件除外）
 */
class ShareCircleClickListener(private val target: View, private val time: Long,private val pop: ShareBottomPop) :
    View.OnClickListener {
    /**
     * Debounced by `time` ms. It reports 1 to the callback before dismissing.
     */
    override fun onClick(v: View?) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - target.lastClickTime > time || target is Checkable) {
            target.lastClickTime = currentTime
            // callBack runs before dismiss, while the popup is still showing.
            pop.callBack.invoke(1)
            pop.dismiss()
        }
    }
}
