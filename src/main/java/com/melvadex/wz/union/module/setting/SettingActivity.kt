/*
 * Builds the settings screen by wiring click handlers on the layout views to the user-info and
 * account screens, cache clearing, update checks, logout and two document pages. Cache size is
 * read and cleared in coroutines that do the file work on the io context, then update tv_cache.
 * The update check hands a download URL to downLoadApk, which requests storage permissions before
 * passing the URL to updateUtils.
 */
package com.melvadex.wz.union.module.setting

import android.Manifest
import android.view.View
import com.custom.baselib.network.CustomExceptionHandler
import com.custom.baselib.utils.singleClick
import com.melvadex.wz.union.App
import com.melvadex.wz.union.R
import com.melvadex.wz.union.base.BaseActivityImpl
import com.melvadex.wz.union.common.MyConstants
import com.melvadex.wz.union.module.login.RegisterForgetActivity
import com.melvadex.wz.union.module.news_detail.NewsDetailActivity
import com.melvadex.wz.union.module.user.UserInfoActivity
import com.melvadex.wz.union.module.version.UpdateUtils
import kotlinx.android.synthetic.main.layout_setting.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.ktx.withPermissionsCheck

class SettingActivity : BaseActivityImpl() {

    /**
     * Lazy, so it is built on first use and shared by checkUpdate and downloadApk.
     */
    private val updateUtils by lazy { UpdateUtils(mContext, supportFragmentManager) }
    override fun isShowBack(): Boolean = true


    override fun init() {
        setTitle("设置")
        view_info.singleClick {
            checkLogin {
                start(UserInfoActivity::class.java)
            }
        }
        view_account.singleClick {

        }
        view_cache.singleClick {
            clearCache()
        }
        view_check.singleClick {
            updateUtils.checkUpdate(this@SettingActivity, { downLoadApk(it) }, { toastNormal(it) })
        }

        view_account.singleClick { checkLogin { RegisterForgetActivity.start(mContext, false) } }

        loadCache()
        tv_version.text = "1.0.10"

        // The logout button is shown only when a user info object is held; otherwise it keeps its
        // layout visibility.
        if (App.instance.myUserInfo != null) {
            exit_btn.visibility = View.VISIBLE
        }

        exit_btn.singleClick {
            showHintDialog("温馨提示", "确认退出登录?", "确认") {
                // Both the user info and the token are cleared before the screen closes.
                App.instance.updateUserInfo(null)
                App.instance.setLoginUserToken(null)
                finish()
            }
        }

        tv_user_xy.singleClick {
            NewsDetailActivity.start(mContext, "", "", MyConstants.USER_XY)
        }
        tv_privacy.singleClick {
            NewsDetailActivity.start(mContext, "", "", MyConstants.PRIVACY_POLICY_URL)
        }
    }

    fun downLoadApk(url: String) {
        // Only the granted path downloads; a denial and a never-ask-again both end in the same
        // error toast.
        withPermissionsCheck(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            onShowRationale = ::requestPermission,
            onPermissionDenied = ::downLoadApkDenied,//权限被拒绝时指明操作
            onNeverAskAgain = ::downLoadApkAskAgain//当权限被设置为不再提示时指明操作
        ) {
            //已获得读写权限，开始下载
            updateUtils.downloadApk(this@SettingActivity, url)
        }
    }
    private fun downLoadApkDenied() {
        toastError("没有文件读写权限!")
    }
    private fun downLoadApkAskAgain() {
        toastError("没有文件读写权限!")
    }

    /**
     * Proceeds at once without showing a rationale, so the system prompt appears directly.
     */
    private fun requestPermission(request: PermissionRequest) {
        request.proceed()
    }

    override fun emptyClickCallback() {
    }

    override fun errorClickCallback() {
    }

    override fun initData() {
    }

    override fun getContentLayoutId(): Int {
        return R.layout.layout_setting
    }

    /**
     * 获取缓存
     */
    private fun loadCache() = launch(CustomExceptionHandler { }) {
        val cacheTotal = withContext(io) { CacheClearUtils.getTotalCacheSize(mContext) }
        tv_cache.text = cacheTotal
    }

    /**
     * 清理缓存
     */
    private fun clearCache() = launch(CustomExceptionHandler { }) {
        withContext(io) { CacheClearUtils.clearAllCache(mContext) }
        // The shown size is set directly rather than measured again; if clearing throws, this line
        // and the toast are skipped.
        tv_cache.text = "0K"
        toastNormal("清除成功")
    }
}
