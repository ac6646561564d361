/*
 * Declares an activity that adds nothing to the JiGuang share library's WeChat handler activity.
 */
package com.melvadex.wz.union.wxapi

import cn.jiguang.share.wechat.WeChatHandleActivity

class WXEntryActivity : WeChatHandleActivity()
