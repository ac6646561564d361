/*
 * Checks two session failures. A stored user with a token the app must treat as expired ends,
 * after SplashActivity runs, in a toast, a LoginActivity start and no user or token left in App or
 * the disk cache. A login sent to a closed port toasts the network message and stores no user.
 */
package com.melvadex.wz.union

import android.view.View
import android.widget.EditText
import com.custom.baselib.base.BaseConstants.USER_CACHE_KEY
import com.custom.baselib.utils.CacheDiskStaticUtils
import com.melvadex.wz.union.entity.UserInfo
import com.melvadex.wz.union.module.login.LoginActivity
import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class SessionTest : AppTest() {
    /**
     * Text of the most recent toast, or null when none has shown; idleUntil polls it.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()

    @Test
    fun expiredTokenClearsUserAndOpensLogin() {
        app.updateUserInfo(UserInfo().apply { uid = "10001"; nickname = "旧用户" })
        app.setLoginUserToken("expired-token")
        val splash = launch(SplashActivity::class.java)
        idleUntil { toast() == "用户信息已过期，请重新登录" }
        assertEquals(LoginActivity::class.java.name, nextStarted(splash)!!.component!!.className)
        assertNull(app.myUserInfo)
        // Once cleared, the token reads back from App as an empty string, while its disk cache
        // entry is gone altogether.
        assertEquals("", app.getLoginUserToken())
        assertNull(CacheDiskStaticUtils.getSerializable(USER_CACHE_KEY))
        assertNull(CacheDiskStaticUtils.getString("login_user_token"))
    }

    @Test
    fun networkFailureIsReported() {
        // Binding port 0 takes a free port and use closes it at once, so connections to it are
        // refused.
        val closed = ServerSocket(0).use { it.localPort }
        System.setProperty("wz.api.host", "http://127.0.0.1:$closed")
        try {
            val login = launch(LoginActivity::class.java)
            login.findViewById<EditText>(R.id.et_phone).setText("13800000001")
            login.findViewById<EditText>(R.id.et_pwd).setText(PASSWORD)
            login.findViewById<View>(R.id.login_btn).performClick()
            idleUntil { toast() == "网络有了点问题，请稍后重试" }
            assertNull(app.myUserInfo)
        } finally {
            // The default data file is already served from AppTest's setup, so start only points
            // wz.api.host back at it for the tests that follow.
            StubServer.start()
        }
    }
}
