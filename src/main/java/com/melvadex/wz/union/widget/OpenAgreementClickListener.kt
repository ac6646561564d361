package com.melvadex.wz.union.widget

import android.view.View
import android.widget.Checkable
import com.custom.baselib.utils.lastClickTime
import com.melvadex.wz.union.common.MyConstants
import com.melvadex.wz.union.module.news_detail.NewsDetailActivity

/**
 * 打开用户协议，间隔时间内的重复点击会被忽略（可勾选控件除外）
 */
class OpenAgreementClickListener(private val target: View, private val time: Long,private val dialog:AgreementDialog) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        val currentTime = System.currentTimeMillis()
        // Taps within `time` ms of the last recorded tap on target are dropped, and Checkable
        // targets skip this check.
        if (currentTime - target.lastClickTime > time || target is Checkable) {
            target.lastClickTime = currentTime
            NewsDetailActivity.start(dialog.context,"","", MyConstants.USER_XY)
        }
    }
}
