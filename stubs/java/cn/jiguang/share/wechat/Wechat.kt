// Stand-in for JiGuang's share SDK WeChat platform names (cn.jiguang.share.wechat), written for this
// project: called members only.
package cn.jiguang.share.wechat

object Wechat {
    const val Name = "Wechat"
}

object WechatMoments {
    const val Name = "WechatMoments"
}
