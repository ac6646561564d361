/*
 * Application class that publishes itself through a static instance and sets the popup theme
 * colour and debug logging at start. It also reads the signed-in user's name and sex from the user
 * info held by the base class, and for both it prefers memberInfo over the top-level fields.
 */
package com.melvadex.wz.union

import androidx.core.content.ContextCompat

import cn.jiguang.share.android.api.JShareInterface
import cn.jiguang.share.android.api.PlatformConfig

import com.custom.baselib.BaseApplication
import com.custom.baselib.utils.MyLog
import com.melvadex.wz.union.entity.UserInfo
import com.lxj.xpopup.XPopup

class App : BaseApplication() {

    companion object {
        private lateinit var app: App
        val instance: App
            get() = app
    }

    override fun onCreate() {
        super.onCreate()
        // Reading instance throws until this line has run, so initUseSDK and any other caller of
        // instance need onCreate to have run first.
        app = this
        XPopup.setPrimaryColor(ContextCompat.getColor(this, R.color.theme_color))
        MyLog.isDebug = true
    }

    val myUserInfo: UserInfo?
        get() = userInfo as UserInfo?

    val userName: String?
        get() {
            val userInfo = myUserInfo
            if (userInfo != null) {
                // A non-null memberInfo returns its name as it is, even if that name is null or
                // empty, with no fallback to realName or nickname.
                userInfo.memberInfo?.run {
                    return name
                }
                if (!userInfo.realName.isNullOrEmpty()) {
                    return userInfo.realName
                }
                if (!userInfo.nickname.isNullOrEmpty()) {
                    return userInfo.nickname
                }
            }
            return "游客"
        }

    fun getSex(): String {
        var sex = "未知"
        val userInfo = myUserInfo
        userInfo?.let { info ->
            info.memberInfo?.let {
                // When memberInfo is present, its sex decides the result. For example, "2" gives 女
                // whatever info.sex holds.
                sex = when (it.sex) {
                    "1" -> "男"
                    "2" -> "女"
                    else -> "未知"
                }
                return sex
            }
            sex = when (info.sex) {
                "1" -> "男"
                "2" -> "女"
                else -> "未知"
            }
        }
        return sex
    }

    fun initUseSDK() {
        val platformConfig = PlatformConfig()
        platformConfig.setWechat("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET")
        JShareInterface.init(app, platformConfig)
        JShareInterface.setDebugMode(debugState)
    }
}
