/*
 * Bottom share popup from XPopup that shows layout_news_share. onCreate binds the WeChat, circle
 * and cancel rows to listeners debounced at 800 ms. The first two pass 0 or 1 to callBack before
 * dismissing, and cancel only dismisses.
 */
package com.melvadex.wz.union.widget

import android.content.Context
import android.view.View
import com.melvadex.wz.union.R
import com.lxj.xpopup.core.BottomPopupView

/**
 * 分享popup
 */
class ShareBottomPop : BottomPopupView {
    constructor(context: Context) : super(context)
    constructor(context: Context, invoke: (Int) -> Unit) : this(context) {
        callBack = invoke
    }

    /**
     * Set only by the two-argument constructor; otherwise a share tap throws on the unset
     * lateinit.
     */
    internal lateinit var callBack: (Int) -> Unit

    override fun onCreate() {
        super.onCreate()

        findViewById<View>(R.id.share_we_chat_cl).let {
            it.setOnClickListener(ShareWeChatClickListener(it, 800L, this))
        }

        findViewById<View>(R.id.share_circle_cl).let {
            it.setOnClickListener(ShareCircleClickListener(it, 800L, this))
        }

        findViewById<View>(R.id.tv_cancel).let {
            it.setOnClickListener(ShareCancelClickListener(it, 800L, this))
        }
    }

    override fun getImplLayoutId() = R.layout.layout_news_share
}
