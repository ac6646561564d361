/*
 * Holds the process-wide application object. onCreate stores it in a static slot, sets up Phoenix,
 * loads the cached user info and login token from the disk cache, and applies an empty StrictMode
 * VmPolicy. The token and user setters write through to that cache, and the host getters pick test
 * or live bases from doMainEnum.
 */
package com.custom.baselib

import android.content.Context
import android.os.Build
import android.os.StrictMode
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import com.custom.baselib.base.BaseConstants
import com.custom.baselib.base.BaseConstants.USER_CACHE_KEY
import com.custom.baselib.model.BaseUserInfo
import com.custom.baselib.network.DoMainEnum
import com.custom.baselib.utils.CacheDiskStaticUtils
import com.facebook.fresco.helper.Phoenix

open class BaseApplication : MultiDexApplication() {

    companion object {
        private lateinit var baseApp: BaseApplication

        /**
         * Throws if read before onCreate assigns baseApp.
         */
        val instance: BaseApplication
            get() = baseApp
    }

    // 调试状态
    val doMainEnum = DoMainEnum.OFFICIAL

    /**
     * False while doMainEnum is OFFICIAL.
     */
    val debugState = doMainEnum == DoMainEnum.CLOSE_BETA

    // 用户信息
    var userInfo: BaseUserInfo? = null

    private var loginUserToken: String = ""

    fun getLoginUserToken(): String = loginUserToken

    /**
     * A null or empty token removes the cached entry and stores an empty string, so memory and
     * disk stay in step.
     */
    fun setLoginUserToken(token: String?) {
        if (token.isNullOrEmpty()) {
            CacheDiskStaticUtils.remove(BaseUserInfo.WZ_USER_TOKEN_KEY)
            loginUserToken = ""
        } else {
            CacheDiskStaticUtils.put(BaseUserInfo.WZ_USER_TOKEN_KEY, token)
            loginUserToken = token
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned before init, which passes baseApp to Phoenix.
        baseApp = this
        init()
    }

    private fun init() {
        Phoenix.init(baseApp)
        // A missing cache entry yields null through the nullable cast.
        userInfo = CacheDiskStaticUtils.getSerializable(USER_CACHE_KEY) as BaseUserInfo?
        initMode()

        // 直接读取缓存的 token，不再回写缓存
        loginUserToken = CacheDiskStaticUtils.getString(BaseUserInfo.WZ_USER_TOKEN_KEY) ?: ""
    }

    private fun initMode() {
        // 设置空的 VmPolicy，清除默认的虚拟机检查策略
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val policy = StrictMode.VmPolicy.Builder().build()
            StrictMode.setVmPolicy(policy)
        }
    }

    /**
     * With no else branch, this compiles only if every DoMainEnum entry is listed.
     */
    fun getDoMainUrl(): String = when (doMainEnum) {
        DoMainEnum.OFFICIAL -> BaseConstants.HOST_SITE_HTTPS
        DoMainEnum.CLOSE_BETA -> BaseConstants.TEST_HOST_SITE_HTTPS
    }

    fun getH5Host(): String = if (doMainEnum == DoMainEnum.OFFICIAL) BaseConstants.SITE_H5_PREFIX else BaseConstants.TEST_H5_PREFIX

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    /**
     * Null clears the cached user; either way the field ends up equal to uif.
     */
    fun updateUserInfo(uif: BaseUserInfo?) {
        if (uif == null) {
            CacheDiskStaticUtils.remove(USER_CACHE_KEY)
            userInfo = null
        } else {
            CacheDiskStaticUtils.put(USER_CACHE_KEY, uif)
        }
        this.userInfo = uif;
    }

}
