/*
 * Drives the login screen and the register and forgot-password form, checking button states, toast
 * texts, the code countdown, and what a good login leaves in the app and the disk cache. Each test
 * starts from loggedOut, which clears the user and the token before launching LoginActivity, so no
 * session carries over from an earlier test. openForm taps a link on that screen and launches the
 * activity it started as RegisterForgetActivity. sendCode then fills the phone field and waits
 * until StubServer holds a fresh code for that number. All taps go through tap, so quick repeated
 * taps in one test are not swallowed.
 */
package com.melvadex.wz.union

import android.app.Activity
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.custom.baselib.base.BaseConstants
import com.custom.baselib.utils.CacheDiskStaticUtils
import com.custom.baselib.utils.lastClickTime
import com.melvadex.wz.union.entity.UserInfo
import com.melvadex.wz.union.module.login.LoginActivity
import com.melvadex.wz.union.module.login.RegisterForgetActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class LoginRegisterTest : AppTest() {
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** A tap after the screen's 800 ms guard against double taps has passed. */
    private fun Activity.tap(id: Int) = findViewById<View>(id).apply { lastClickTime = 0L }.performClick()

    private fun loggedOut(): LoginActivity {
        app.updateUserInfo(null)
        app.setLoginUserToken(null)
        return launch(LoginActivity::class.java)
    }

    /**
     * Takes the intent the tapped link started and launches it; the non-null assertion fails the
     * test if the tap started nothing.
     */
    private fun openForm(login: Activity, link: Int) = launchStarted(nextStarted(login.apply { tap(link) })!!) as RegisterForgetActivity

    /** Asks for a code for [mobile] and returns the one the stand-in texts. */
    private fun RegisterForgetActivity.sendCode(mobile: String): String {
        // The previous code is remembered so that a code left from an earlier request on the same
        // number cannot end the wait early.
        val old = StubServer.codeFor(mobile)
        type(R.id.et_phone, mobile)
        tap(R.id.tv_get_code)
        // Both conditions must hold: the disabled button shows the countdown began, and the
        // changed code shows the server handled this request.
        idleUntil { !findViewById<View>(R.id.tv_get_code).isEnabled && StubServer.codeFor(mobile) != old }
        return StubServer.codeFor(mobile)!!
    }

    /**
     * Only types and taps; callers wait themselves, because a refused login leaves the screen open
     * and a good one finishes it.
     */
    private fun login(mobile: String, password: String): LoginActivity = loggedOut().apply {
        type(R.id.et_phone, mobile)
        type(R.id.et_pwd, password)
        tap(R.id.login_btn)
    }

    @Test
    fun goodLoginStoresUserAndTokenAndCloses() {
        val login = loggedOut()
        val button = login.findViewById<View>(R.id.login_btn)
        // The button stays disabled until both phone and password hold text, and disables again as
        // soon as either is cleared.
        assertFalse(button.isEnabled)
        login.type(R.id.et_phone, "13800000001")
        assertFalse(button.isEnabled)
        login.type(R.id.et_pwd, PASSWORD)
        assertTrue(button.isEnabled)
        login.type(R.id.et_phone, "")
        assertFalse(button.isEnabled)
        login.type(R.id.et_phone, "13800000001")
        login.tap(R.id.login_btn)
        idleUntil { login.isFinishing }
        assertEquals("测试会员", app.myUserInfo!!.nickname)
        assertEquals("13800000001", (CacheDiskStaticUtils.getSerializable(BaseConstants.USER_CACHE_KEY) as UserInfo).account)
        // The token is expected to be 32 characters, and the same value must be saved on disk
        // under login_user_token.
        assertEquals(32, app.getLoginUserToken().length)
        assertEquals(app.getLoginUserToken(), CacheDiskStaticUtils.getString("login_user_token"))
    }

    @Test
    fun weakOrWrongPasswordIsRefusedAndTheEyeShowsIt() {
        // abcdefgh has no digit, so the local rule refuses it before any request; that is why the
        // toast is read without waiting.
        val login = login("13800000001", "abcdefgh")
        assertEquals("密码必须包含数字跟字母且长度在8位以上", toast())
        val pwd = login.findViewById<EditText>(R.id.et_pwd)
        login.tap(R.id.iv_see_pwd)
        assertFalse(pwd.transformationMethod is PasswordTransformationMethod)
        login.tap(R.id.iv_see_pwd)
        assertTrue(pwd.transformationMethod is PasswordTransformationMethod)
        // abc12399 passes the local rule but is not the account's password, so the refusal comes
        // from the server and must be awaited.
        login.type(R.id.et_pwd, "abc12399")
        login.tap(R.id.login_btn)
        idleUntil { toast() == "账号或密码错误" }
        assertFalse(login.isFinishing)
        assertNull(app.myUserInfo)
    }

    @Test
    fun codeButtonRefusesBadNumbersThenSendsAndCountsDown() {
        val form = openForm(loggedOut(), R.id.login_register)
        val code = form.findViewById<TextView>(R.id.tv_get_code)
        // The checks run in order: empty number, malformed number (23800000001 does not start with
        // 1), then the server's already-registered reply.
        form.tap(R.id.tv_get_code)
        assertEquals("请输入您的手机号码", toast())
        form.type(R.id.et_phone, "23800000001")
        form.tap(R.id.tv_get_code)
        assertEquals("请输入正确的手机号码", toast())
        form.type(R.id.et_phone, "13800000001")
        form.tap(R.id.tv_get_code)
        idleUntil { toast() == "该手机号已注册" }
        assertTrue(code.isEnabled)

        // The watcher is added only after the refusals, so shown records just the labels of the
        // successful send.
        val shown = mutableListOf<String>()
        code.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) { shown += s.toString() }
        })
        form.sendCode(newMobile())
        assertEquals("59秒", shown.first())
        // Advancing the main looper 61 seconds runs every tick from 59秒 down to 1秒, after which
        // the label resets and the button re-enables.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertTrue("1秒" in shown)
        assertEquals("发送验证码", code.text.toString())
        assertTrue(code.isEnabled)
    }

    @Test
    fun registerNeedsTickGoodAndMatchingPasswordThenReachesServer() {
        val form = openForm(loggedOut(), R.id.login_register)
        val mobile = newMobile()
        form.type(R.id.et_code, form.sendCode(mobile))
        form.type(R.id.et_pwd, PASSWORD)
        form.type(R.id.et_confirm_pwd, PASSWORD)
        // Register checks run in this order: agreement tick, password rule, password match. Each
        // toast is read at once because no request is made until all pass.
        form.tap(R.id.register_btn)
        assertEquals("请勾选同意《用户服务协议》", toast())
        form.findViewById<CheckBox>(R.id.cb).isChecked = true
        form.type(R.id.et_pwd, "12345678")
        form.tap(R.id.register_btn)
        assertEquals("密码必须包含数字跟字母且长度在8位以上", toast())
        // Appending 9 keeps the password valid but unlike the confirm field, so only the match
        // check can fail.
        form.type(R.id.et_pwd, PASSWORD + "9")
        form.tap(R.id.register_btn)
        assertEquals("两次密码输入不一致", toast())
        form.type(R.id.et_pwd, PASSWORD)
        form.tap(R.id.register_btn)
        idleUntil { form.isFinishing }
        assertEquals("注册成功", toast())
        val login = login(mobile, PASSWORD)
        idleUntil { login.isFinishing }
    }

    @Test
    fun forgetPasswordSetsANewOne() {
        val mobile = newMobile()
        registerAndLogin(mobile)
        val form = openForm(loggedOut(), R.id.login_forget)
        // Opened from login_forget, the same form shows forgot-password texts and hides
        // register_xx_ll.
        assertTrue(form.window.decorView.texts().containsAll(listOf("忘记密码", "确定")))
        assertEquals(View.GONE, form.findViewById<View>(R.id.register_xx_ll).visibility)
        form.type(R.id.et_code, form.sendCode(mobile))
        form.type(R.id.et_pwd, "xyz98765")
        form.type(R.id.et_confirm_pwd, "xyz98766")
        form.tap(R.id.register_btn)
        assertEquals("两次密码输入不一致", toast())
        form.type(R.id.et_confirm_pwd, "xyz98765")
        form.tap(R.id.register_btn)
        idleUntil { form.isFinishing }
        assertEquals("密码修改成功", toast())
        val login = login(mobile, "xyz98765")
        idleUntil { login.isFinishing }
    }
}
