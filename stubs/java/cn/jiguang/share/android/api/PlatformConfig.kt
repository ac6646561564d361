// Stand-in for JiGuang's share SDK PlatformConfig (cn.jiguang.share.android.api), written for this
// project: called members only.
package cn.jiguang.share.android.api

class PlatformConfig {

    var wechatAppId: String? = null
        private set
    var wechatAppSecret: String? = null
        private set

    fun setWechat(appId: String, appSecret: String): PlatformConfig {
        wechatAppId = appId
        wechatAppSecret = appSecret
        return this
    }
}
