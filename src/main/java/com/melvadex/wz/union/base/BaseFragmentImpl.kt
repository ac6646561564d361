/*
 * Gives fragments login and membership gates, plus jump, which routes an entry to a detail page,
 * the phone dialer or a lookup by id. jump nests checkLogin and checkRz, so the detail page opens
 * only after each gate passes. getUrl fetches a name and url by id on the io context inside a
 * coroutine. Its handler hides loading and toasts the message, while a 401 goes to LoginActivity
 * through backMyHandler.
 */
package com.melvadex.wz.union.base

import com.custom.baselib.base.BaseFragment
import com.custom.baselib.network.CustomException
import com.custom.baselib.network.CustomExceptionHandler
import com.custom.baselib.network.HttpRepository
import com.custom.baselib.utils.MyLog
import com.custom.baselib.utils.SysIntentUtil
import com.melvadex.wz.union.App
import com.melvadex.wz.union.common.MyConstants
import com.melvadex.wz.union.module.login.LoginActivity
import com.melvadex.wz.union.module.news_detail.NewsDetailActivity
import com.melvadex.wz.union.network.Api
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class BaseFragmentImpl : BaseFragment() {


    /**
     * Unlike the activity version, this checks only that user info exists, not the token.
     */
    fun checkLogin(invoke: () -> Unit): Boolean {
        if (App.instance.myUserInfo != null) {
            invoke()
        } else {
            showHintDialog("温馨提示", "您还没有登录", "去登录") {
                start(LoginActivity::class.java)
            }
            return false
        }
        return true
    }

    /**
     * Returns false without a dialog when there is no user info. The dialog appears only for a
     * logged-in user who lacks memberInfo.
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
            ) { MyLog.d("MyConstants.RZ_URL:"+MyConstants.RZ_URL);NewsDetailActivity.start(mContext, "", "会员认证", MyConstants.RZ_URL) }
        }
        return false

    }



    /**
     * A url containing telprompt goes to the dialer. Otherwise itemFlag 1 looks up the target by
     * id and ignores url. With any other itemFlag, a null or empty url does nothing.
     */
    fun jump(
        id: String,
        itemFlag: Int,
        loginFlag: Int,
        title: String,
        url: String?,
    ) {
        if (url == null || url.indexOf("telprompt") == -1) {
            if (itemFlag == 1) {
                getUrl(id)
            } else if (!url.isNullOrEmpty()) {
                // loginFlag 1 needs login and 2 needs login plus membership. 3 opens the page only
                // for logged-in non-members and toasts members instead. Any other value opens it
                // directly.
                when (loginFlag) {
                    1 -> {
                        checkLogin {
                            NewsDetailActivity.start(mContext, "", title, url)
                        }
                    }
                    2 -> {
                        checkLogin {
                            checkRz {
                                NewsDetailActivity.start(mContext, "", title, url)
                            }
                        }
                    }
                    3 -> {
                        checkLogin {
                            App.instance.myUserInfo?.run {
                                memberInfo?.run {
                                    toastNormal("您已是会员")
                                } ?: NewsDetailActivity.start(
                                    mContext,
                                    "",
                                    title,
                                    url
                                )

                            }
                        }
                    }
                    else -> {
                        NewsDetailActivity.start(mContext, "", title, url)
                    }
                }

            }
        } else {
            SysIntentUtil.jumpCallPhone(context, url.split("//")[1])
        }
    }

    private fun getUrl(id: String) = launch(backMyHandler {
        hideLoading()
        toastNormal(it.msg)
    }) {
        showLoading()
        val response = withContext(io) {
            HttpRepository.getApiService(Api::class.java).getUrl(id)
        }
        // Loading is hidden on both the success path and the error path. A null data field then
        // opens nothing.
        hideLoading()
        response.data?.run {
            NewsDetailActivity.start(mContext, "", get("name").asString, get("url").asString)
        }

    }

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
