// Stand-in for JiGuang's share SDK entry point (cn.jiguang.share.android.api.JShareInterface),
// written for this project: called members only. No social SDK is bundled, so share() answers as a
// phone without WeChat installed would: an error, posted to the main looper.
package cn.jiguang.share.android.api

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log

object JShareInterface {

    private var config: PlatformConfig? = null
    private var debug = false

    @JvmStatic
    fun init(context: Context, config: PlatformConfig) {
        this.config = config
    }

    @JvmStatic
    fun setDebugMode(debug: Boolean) {
        this.debug = debug
    }

    @JvmStatic
    fun share(platformName: String, params: ShareParams, listener: PlatActionListener) {
        val platform = Platform(platformName)
        val error = if (config == null) Throwable("JShare 未初始化") else Throwable("微信未安装")
        val code = if (config == null) 40001 else 40009
        if (debug) Log.d("JShare", "share to $platformName failed: ${error.message}")
        Handler(Looper.getMainLooper()).post {
            listener.onError(platform, Platform.ACTION_SHARE, code, error)
        }
    }

    /** Results coming back from WeChat; with no WeChat SDK there is nothing to deliver. */
    internal fun handleWechatIntent(intent: Intent?) {
        if (debug) Log.d("JShare", "wechat callback: $intent")
    }
}
