// Stand-in for JiGuang's share SDK WeChatHandleActivity (cn.jiguang.share.wechat), written for this
// project: called members only. Hands WeChat's callback intent to the share service and finishes.
package cn.jiguang.share.wechat

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import cn.jiguang.share.android.api.JShareInterface

open class WeChatHandleActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        JShareInterface.handleWechatIntent(intent)
        finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        JShareInterface.handleWechatIntent(intent)
        finish()
    }
}
