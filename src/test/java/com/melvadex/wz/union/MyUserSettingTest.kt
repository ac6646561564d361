/*
 * Exercises the 我的 tab, the user-info screen and the settings screen, both logged out and logged
 * in. Each test taps views and checks which activity or URL was started, which dialog or toast
 * appeared, and how the app's user, token and cache changed. openMy finds the tab's fragment by
 * the tag its pager gives each page, so that page's view can then be searched by text. Tests that
 * need an account call registerAndLogin first, and some call the Api interface directly to set up
 * or read back server state. started reads one started intent per tap and fails when nothing was
 * started.
 */
package com.melvadex.wz.union

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.custom.baselib.network.HttpRepository
import com.custom.baselib.utils.lastClickTime
import com.facebook.drawee.view.SimpleDraweeView
import com.melvadex.wz.union.entity.UserInfo
import com.melvadex.wz.union.module.login.LoginActivity
import com.melvadex.wz.union.module.login.RegisterForgetActivity
import com.melvadex.wz.union.module.my.MyFragment
import com.melvadex.wz.union.module.news_detail.NewsDetailActivity
import com.melvadex.wz.union.module.setting.SettingActivity
import com.melvadex.wz.union.module.user.UserInfoActivity
import com.melvadex.wz.union.network.Api
import java.io.File
import java.util.Base64
import kotlinx.coroutines.runBlocking
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class MyUserSettingTest : AppTest() {
    /**
     * These PNG bytes are the upload body in the avatar tests, and the avatar test later compares
     * the downloaded file with exactly these bytes.
     */
    private val png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")

    private fun api() = HttpRepository.getApiService(Api::class.java)

    /** MainActivity with its 我的 tab tapped; returns the activity and that tab's view. */
    private fun openMy(): Pair<MainActivity, View> {
        agreed()
        val main = launch(MainActivity::class.java)
        (main.findViewById<View>(R.id.indicator) as ViewGroup).getChildAt(2).performClick()
        // ViewPager2's fragment adapter tags each page's fragment "f" plus its item id, so this
        // tag finds the fragment for page 2.
        val tag = "f" + main.findViewById<ViewPager2>(R.id.vp).adapter!!.getItemId(2)
        // The page's fragment is only created after the tab tap, so its view has to be awaited
        // before it can be searched.
        idleUntil { main.supportFragmentManager.findFragmentByTag(tag)?.view != null }
        return main to (main.supportFragmentManager.findFragmentByTag(tag) as MyFragment).requireView()
    }

    private fun View.tapRow(text: String) {
        val rv = findViewById<RecyclerView>(R.id.my_rv)
        (0 until rv.childCount).map { rv.getChildAt(it) }.first { it.findText(text) != null }.performClick()
    }

    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()

    private fun started(a: Activity): Intent = nextStarted(a) ?: error("nothing started")

    private fun Intent.screen() = component!!.className

    private fun Intent.url() = getStringExtra(NewsDetailActivity.KEY_URL)

    private fun dialogTexts() = latestDialog()!!.window!!.decorView.texts()

    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun myPageLoggedOut() {
        val (main, page) = openMy()
        idleUntil { page.texts().containsAll(listOf("登录/注册", "帮助中心", "设置")) }
        page.findText("登录/注册")!!.performClick()
        assertEquals(LoginActivity::class.java.name, started(main).screen())
        page.tapRow("帮助中心")
        assertEquals("https://h5.example/help", started(main).url())
        page.tapRow("客服电话")
        assertEquals("tel:0577-88888888", started(main).data.toString())
        page.tapRow("设置")
        assertEquals(SettingActivity::class.java.name, started(main).screen())
        page.tapRow("我的积分")
        // Logged out, both 我的积分 and 签到 show a login prompt instead of opening their pages.
        assertTrue(dialogTexts().contains("您还没有登录"))
        page.findText("签到")!!.performClick()
        clickInDialog("去登录")
        assertEquals(LoginActivity::class.java.name, started(main).screen())
    }

    @Test
    fun myPageLoggedIn() {
        val user = registerAndLogin()
        val part = MultipartBody.Part.createFormData("file", "a.png", RequestBody.create(null, png))
        // The avatar is uploaded through the API before the page opens, so the head view must load
        // the returned URL.
        val avatar = runBlocking { api().updateHead(part).data!! }
        val (main, page) = openMy()
        idleUntil { page.texts().contains("普通会员") }
        assertTrue(page.texts().contains("用户" + user.account.takeLast(4)))
        assertFalse(page.texts().contains("登录/注册"))
        assertTrue(page.findViewById<SimpleDraweeView>(R.id.sdv_head).controller.toString().contains(avatar))
        page.findText("签到")!!.performClick()
        assertEquals("https://h5.example/sign", started(main).url())
        page.tapRow("我的积分")
        started(main).let { assertEquals("我的积分" to "https://h5.example/my/points", it.getStringExtra(NewsDetailActivity.KEY_TITLE) to it.url()) }
        page.tapRow("会员权益")
        // A logged-in user who is not a certified member gets a dialog instead of the benefits
        // page.
        assertTrue(dialogTexts().contains("您尚未认证会员,请前往认证!"))
        page.findViewById<View>(R.id.sdv_head).performClick()
        assertEquals(UserInfoActivity::class.java.name, started(main).screen())
    }

    @Test
    fun userInfoNickname() {
        val user = registerAndLogin()
        val info = launch(UserInfoActivity::class.java)
        assertTrue(info.window.decorView.texts().contains(user.nickname))
        info.tap(R.id.view_nc)
        val request = started(info)
        // The nickname screen is started for a result, so the test launches it itself and later
        // hands its result back with receiveResult.
        val update = launchStarted(request)
        val field = update.findViewById<EditText>(R.id.et_content)
        assertEquals(user.nickname, field.text.toString())
        val save = update.findViewById<View>(R.id.tv_save)
        field.setText(" ")
        save.performClick()
        assertEquals("请输入昵称", toast())
        assertFalse(update.isFinishing)
        field.setText("新昵称")
        // Resetting lastClickTime lets the second tap past the double-tap guard.
        save.lastClickTime = 0L
        save.performClick()
        assertTrue(update.isFinishing)
        shadowOf(info).receiveResult(request, shadowOf(update).resultCode, shadowOf(update).resultIntent)
        idleUntil { toast() == "修改成功" }
        assertEquals("新昵称", info.findViewById<TextView>(R.id.my_info_nc).text.toString())
        assertEquals("新昵称", app.myUserInfo!!.nickname)
        // The nickname is read back from the server to show the update was saved there, not only
        // in memory.
        assertEquals("新昵称", runBlocking { api().getUserInfoDetails().data!!["nickname"].asString })
    }

    @Test
    fun userInfoAvatar() {
        registerAndLogin()
        // Camera and storage permissions are granted up front so that each dialog choice goes
        // straight to its picker without asking for permission.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val info = launch(UserInfoActivity::class.java) as UserInfoActivity
        val head = info.findViewById<View>(R.id.view_head)
        for ((choice, picker) in listOf("拍照" to "PictureSelectorCameraEmptyActivity", "从相册选择" to "PictureSelectorActivity")) {
            head.lastClickTime = 0L
            head.performClick()
            clickInDialog(choice)
            var intent: Intent? = null
            idleUntil { nextStarted(info)?.also { intent = it } != null }
            assertEquals("com.luck.picture.lib.$picker", intent!!.screen())
            idleFor(850) // the picker library ignores a second start within 800 ms
        }
        // updateHead is called directly with a file, which skips the picker's result and tests
        // only the upload and display.
        info.updateHead(File(info.cacheDir, "head.png").apply { writeBytes(png) })
        idleUntil { toast() == "头像上传成功" }
        val avatar = app.myUserInfo!!.avatar
        assertTrue(info.findViewById<SimpleDraweeView>(R.id.my_info_sdv).controller.toString().contains(avatar))
        // Downloading the avatar URL and comparing the result with the uploaded bytes shows the
        // server stored the file unchanged.
        assertArrayEquals(png, OkHttpClient().newCall(Request.Builder().url(avatar).build()).execute().body()!!.bytes())
    }

    @Test
    fun settingsLoggedIn() {
        registerAndLogin()
        val set = launch(SettingActivity::class.java)
        assertEquals("1.0.10", set.findViewById<TextView>(R.id.tv_version).text.toString())
        set.tap(R.id.view_info)
        assertEquals(UserInfoActivity::class.java.name, started(set).screen())
        set.tap(R.id.view_account)
        started(set).let {
            assertEquals(RegisterForgetActivity::class.java.name, it.screen())
            // view_account opens the shared form with is_register false; the default of true makes
            // a missing extra fail this check.
            assertFalse(it.getBooleanExtra("is_register", true))
        }
        set.tap(R.id.tv_user_xy)
        assertEquals("https://h5.example/statement/privacy-agreement", started(set).url())
        set.tap(R.id.tv_privacy)
        assertEquals("https://h5.example/statement/privacy", started(set).url())
        set.tap(R.id.exit_btn)
        assertTrue(dialogTexts().contains("确认退出登录?"))
        clickInDialog("确认")
        assertTrue(set.isFinishing)
        assertNull(app.myUserInfo)
        // After logout the token reads back as an empty string, not null.
        assertEquals("", app.getLoginUserToken())
    }

    @Test
    fun settingsNeedLogin() {
        var set = launch(SettingActivity::class.java)
        assertNull(set.window.decorView.findText("退出登录"))
        for (row in listOf(R.id.view_info, R.id.view_account)) {
            set.tap(row)
            assertTrue(dialogTexts().contains("您还没有登录"))
            clickInDialog("去登录")
            assertEquals(LoginActivity::class.java.name, started(set).screen())
        }
        // An empty UserInfo gets past the login prompt, but tapping the info row is refused as
        // expired and starts nothing.
        app.updateUserInfo(UserInfo())
        set = launch(SettingActivity::class.java)
        set.tap(R.id.view_info)
        assertEquals("用户信息已过期，请重新登录", toast())
        assertNull(nextStarted(set))
    }

    @Test
    fun settingsCacheAndUpdate() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // 3072 bytes of junk make the shown cache size 3072 / 1024 = 3.00K.
        val junk = File(app.cacheDir, "junk").apply { writeBytes(ByteArray(3072)) }
        val set = launch(SettingActivity::class.java)
        val size = set.findViewById<TextView>(R.id.tv_cache)
        idleUntil { size.text.isNotEmpty() }
        assertEquals("3.00K", size.text.toString())
        set.tap(R.id.view_cache)
        idleUntil { toast() == "清除成功" }
        assertEquals("0K", size.text.toString())
        assertFalse(junk.exists())
        set.tap(R.id.view_check)
        // The update check completes asynchronously, so the dialog must be showing before its
        // texts are read.
        idleUntil { latestDialog()?.isShowing == true }
        assertTrue(dialogTexts().containsAll(listOf("版本更新", "1. 新增积分商城\n2. 优化资讯列表")))
        clickInDialog("确定")
        var install: Intent? = null
        idleUntil { nextStarted(set)?.also { install = it } != null }
        assertEquals("下载完成", toast())
        assertEquals("application/vnd.android.package-archive", install!!.type)
        // The download lands in externalCacheDir under the last path segment of the intent's data,
        // and it must be 65536 bytes long.
        assertEquals(65536L, File(app.externalCacheDir, install!!.data!!.lastPathSegment!!).length())
    }
}
