/*
 * Reports the WeChat choice as 0 through the popup's callBack. The debounce timestamp is stored on
 * the tapped view, so each row keeps its own window.
 */
package com.melvadex.wz.union.widget

import android.view.View
import android.widget.Checkable
import com.custom.baselib.utils.lastClickTime

/**
 * 分享到微信，间隔时间内的重复点击会被忽略（可勾选控件除外）
 */
class ShareWeChatClickListener(private val target: View, private val time: Long,private val pop:ShareBottomPop) :
    View.OnClickListener {
    /**
     * Debounced by `time` ms. It reports 0 to the callback before dismissing.
     */
    override fun onClick(v: View?) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - target.lastClickTime > time || target is Checkable) {
            target.lastClickTime = currentTime
            // callBack runs before dismiss, while the popup is still showing.
            pop.callBack.invoke(0)
            pop.dismiss()
        }
    }
}
