/*
 * Gates activity actions on the user's login state and membership, and sends 401 errors to the
 * login screen. The checkLogin variants pass only when user info is stored and the token is
 * non-empty. Otherwise they show a toast or a dialog leading to LoginActivity, and return false.
 * checkRz runs the action only when the user info carries memberInfo.
 */
package com.melvadex.wz.union.base

import com.custom.baselib.base.BaseActivity
import com.custom.baselib.network.CustomException
import com.custom.baselib.network.CustomExceptionHandler
import com.melvadex.wz.union.App
import com.melvadex.wz.union.common.MyConstants
import com.melvadex.wz.union.module.login.LoginActivity
import com.melvadex.wz.union.module.news_detail.NewsDetailActivity

abstract class BaseActivityImpl : BaseActivity() {

    /**
     * Runs invoke and returns true only when both user info and a non-empty token exist. An
     * expired token gets a toast but no login dialog.
     */
    fun checkLogin(invoke: () -> Unit): Boolean {
        if (App.instance.myUserInfo != null) {
            if (App.instance.getLoginUserToken().isNullOrEmpty()) {
                toastNormal("用户信息已过期，请重新登录")
                return false
            }
            invoke()
        } else {
            showHintDialog("温馨提示", "您还没有登录", "去登录") {
                start(LoginActivity::class.java)
            }
            return false
        }
        return true
    }

    fun checkLogin(): Boolean {
        if (App.instance.myUserInfo != null) {
            if (App.instance.getLoginUserToken().isNullOrEmpty()) {
                toastNormal("用户信息已过期，请重新登录")
                return false
            }
        } else {
            showHintDialog("温馨提示", "您还没有登录", "去登录") {
                start(LoginActivity::class.java)
            }
            return false
        }
        return true
    }


    /**
     * With no user info this returns false without any dialog. With user info but null memberInfo,
     * it offers a dialog that opens MyConstants.RZ_URL in NewsDetailActivity.
     */
    fun checkRz(invoke: () -> Unit): Boolean {
        App.instance.myUserInfo?.run {
            memberInfo?.run {
                invoke()
                return true
            } ?: showHintDialog(
                "温馨提示",
                "您尚未认证会员,请前往认证!",
                "去认证"
            ) { NewsDetailActivity.start(mContext, "", "会员认证", MyConstants.RZ_URL) }
        }
        return false

    }


    /**
     * Wraps the caller's callback so a 401 code opens LoginActivity and the callback is skipped,
     * while every other code reaches the callback.
     */
    fun backMyHandler(invoke: (CustomException) -> Unit): CustomExceptionHandler {
        return CustomExceptionHandler {
            if (401 == it.code) {
                start(LoginActivity::class.java)
            } else {
                invoke(it)
            }
        }
    }
}
