/*
 * Exercises start-up and the main screens against the local server: App.onCreate reading the
 * cache, the splash countdown and user refresh, tab switching and the login gate on tab 1, the
 * first-run agreement, and the update dialogs. Each test pokes views directly, then pumps the main
 * looper with idleUntil or idleFor until the expected toast, dialog or started intent appears.
 * dataWith writes an edited copy of the server data, and StubServer.start then serves it from a
 * process of its own.
 */
package com.melvadex.wz.union

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import cn.jiguang.share.android.api.JShareInterface
import com.angcyo.tablayout.DslTabLayout
import com.custom.baselib.base.BaseConstants.USER_CACHE_KEY
import com.custom.baselib.utils.CacheDiskStaticUtils
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineFactory
import com.melvadex.wz.union.common.MyConstants
import com.melvadex.wz.union.entity.UserInfo
import com.melvadex.wz.union.module.login.LoginActivity
import com.melvadex.wz.union.module.news_detail.NewsDetailActivity
import com.melvadex.wz.union.module.setting.SettingActivity
import com.melvadex.wz.union.module.version.MyProgressDialog
import com.melvadex.wz.union.widget.AgreementDialog
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class StartMainTest : AppTest() {
    private val theme get() = ContextCompat.getColor(app, R.color.theme_color)

    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()

    /**
     * The tab bar's children are the tab views themselves, so child i is tab i and clicking it
     * goes through the bar's own click handling.
     */
    private fun tab(main: Activity, i: Int) = main.findViewById<DslTabLayout>(R.id.indicator).getChildAt(i)

    private val Dialog.root: View get() = window!!.decorView

    /** Waits for a showing dialog with [text]. */
    private fun awaitDialog(text: String): Dialog {
        var found: Dialog? = null
        idleUntil {
            // lastOrNull takes the newest showing dialog whose visible texts contain the text,
            // passing over older ones.
            found = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.root.texts().any { t -> t.contains(text) } }
            found != null
        }
        return found!!
    }

    /**
     * The config lives in a private static field; non-null means init has run, and setting it to
     * null undoes that.
     */
    private val shareConfig = JShareInterface::class.java.getDeclaredField("config").apply { isAccessible = true }

    private fun shareSdkStarted() = shareConfig.get(null) != null

    private fun View.webView(): WebView? =
        this as? WebView ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).webView() } }

    /** A copy of data.json in target/ whose versions above 11 are changed by [edit]. */
    private fun dataWith(name: String, edit: (JSONObject) -> Unit): String {
        val data = JSONObject(File("stubs/server/data.json").readText())
        val versions = data.getJSONArray("versions")
        (0 until versions.length()).map { versions.getJSONObject(it) }.filter { it.getInt("versionCode") > 11 }.forEach(edit)
        // Only versions whose versionCode is above 11 go through edit; the rest are written back
        // unchanged, and the returned path keys its own server in StubServer.start.
        return File("target/$name.json").apply { writeText(data.toString()) }.path
    }

    @Test
    fun appStartInitsImageLoaderAndReadsCachedUserAndToken() {
        // With Fresco shut down first, hasBeenInitialized can only be true if this onCreate
        // initialises it again.
        Fresco.shutDown()
        CacheDiskStaticUtils.put(USER_CACHE_KEY, UserInfo().apply { uid = "7"; nickname = "缓存用户" })
        CacheDiskStaticUtils.put("login_user_token", "t0k3n")
        app.onCreate()
        assertTrue(ImagePipelineFactory.hasBeenInitialized())
        assertEquals("缓存用户", app.myUserInfo!!.nickname)
        assertEquals("t0k3n", app.getLoginUserToken())
    }

    @Test
    fun splashCountsDownThenOpensMain() {
        val splash = launch(SplashActivity::class.java)
        val skip = splash.findViewById<TextView>(R.id.tv_skip)
        val shown = mutableListOf(skip.text.toString())
        var next: Intent? = null
        idleUntil(8000) {
            // A label is added only when it differs from the last one, so a label held over many
            // looper passes appears once; sampling stops at the first started intent.
            if (skip.text.toString() != shown.last()) shown += skip.text.toString()
            nextStarted(splash)?.also { next = it } != null
        }
        // The label starts with no number and then counts 4, 3, 2, 1; a skipped or repeated step
        // fails here.
        assertEquals(listOf("跳过", "跳过 4", "跳过 3", "跳过 2", "跳过 1"), shown)
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun splashRefreshesStoredUserAndSkipOpensMainAtOnce() {
        val user = registerAndLogin()
        // The local nickname is changed after login so that the splash's refresh from the server
        // shows up as a change.
        app.updateUserInfo(user.apply { nickname = "旧昵称" })
        val splash = launch(SplashActivity::class.java)
        idleUntil { app.myUserInfo!!.nickname != "旧昵称" }
        // The server's nickname is the prefix plus the account's last four digits: account
        // 13012345679 gives the prefix followed by 5679.
        assertEquals("用户" + user.account.takeLast(4), app.myUserInfo!!.nickname)
        assertEquals(app.myUserInfo!!.nickname, (CacheDiskStaticUtils.getSerializable(USER_CACHE_KEY) as UserInfo).nickname)
        splash.findViewById<View>(R.id.tv_skip).performClick()
        assertEquals(MainActivity::class.java.name, nextStarted(splash)!!.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun tabsSwitchPagesAndMallAsksForLogin() {
        // agreed() keeps the first-run agreement dialog from showing over the main screen.
        agreed()
        val main = launch(MainActivity::class.java)
        val vp = main.findViewById<ViewPager2>(R.id.vp)
        fun colour(i: Int) = tab(main, i).findViewById<TextView>(R.id.tab_main_tv).currentTextColor
        fun icon(i: Int) = shadowOf(tab(main, i).findViewById<ImageView>(R.id.tab_main_iv).drawable).createdFromResId
        tab(main, 2).performClick()
        idleUntil { vp.currentItem == 2 }
        assertEquals(theme, colour(2))
        assertEquals(R.mipmap.main_tab_icon2_press, icon(2))
        assertEquals(0xFF858B9C.toInt(), colour(0))
        assertEquals(R.mipmap.main_tab_icon1_normal, icon(0))
        tab(main, 0).performClick()
        idleUntil { vp.currentItem == 0 }
        assertEquals(theme, colour(0))
        assertEquals(0xFF858B9C.toInt(), colour(2))

        tab(main, 1).performClick()
        awaitDialog("您还没有登录")
        assertEquals(0, vp.currentItem)
        clickInDialog("去登录")
        assertEquals(LoginActivity::class.java.name, nextStarted(main)!!.component!!.className)
    }

    @Test
    fun mallOpensWithTokenAfterLogin() {
        agreed()
        registerAndLogin()
        val main = launch(MainActivity::class.java)
        tab(main, 1).performClick()
        val detail = launchStarted(nextStarted(main)!!)
        assertTrue(detail is NewsDetailActivity)
        assertTrue(detail.window.decorView.texts().contains("商城"))
        val web = detail.window.decorView.webView()!!
        // The expected URL ends with the current login token, so it follows whatever token
        // registerAndLogin stored.
        assertEquals(
            "http://shopping.union.example:8001/index.php/wap?auditVersion=1&from=out&token=" + app.getLoginUserToken(),
            shadowOf(web).lastLoadedUrl
        )
        // With the token cleared, the same tap toasts the expiry message and starts nothing.
        app.setLoginUserToken(null)
        tab(main, 1).performClick()
        assertEquals("用户信息已过期，请重新登录", toast())
        assertNull(nextStarted(main))
    }

    @Test
    fun firstRunAgreement() {
        // Undoes any earlier init, so the checks below show whether this run starts the share SDK.
        shareConfig.set(null, null)
        val main = launch(MainActivity::class.java)
        val dialog = ShadowDialog.getShownDialogs().filterIsInstance<AgreementDialog>().single()
        val root = dialog.root
        // Confirming without ticking the box toasts, keeps the dialog open, stores no flag and
        // leaves the share SDK uninitialised.
        root.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals("请勾选同意《隐私政策》", toast())
        assertTrue(dialog.isShowing)
        assertNull(CacheDiskStaticUtils.getString(AgreementDialog.AGREEMENT_FIRST))
        assertFalse(shareSdkStarted())

        val content = root.findViewById<TextView>(R.id.tv_content).text as Spanned
        val span = content.getSpans(0, content.length, ClickableSpan::class.java).single()
        assertEquals("《用户服务协议》", content.subSequence(content.getSpanStart(span), content.getSpanEnd(span)).toString())
        // The span and the tv_desc tap each start an activity with USER_XY as KEY_URL; nextStarted
        // consumes each intent in turn.
        span.onClick(root)
        assertEquals(MyConstants.USER_XY, nextStarted(main)!!.getStringExtra(NewsDetailActivity.KEY_URL))
        root.findViewById<View>(R.id.tv_desc).performClick()
        assertEquals(MyConstants.USER_XY, nextStarted(main)!!.getStringExtra(NewsDetailActivity.KEY_URL))

        root.findViewById<CheckBox>(R.id.common_check_box).isChecked = true
        // Time passes before the second confirm tap, as it does before every repeated tap on one
        // view in these tests.
        idleFor(850)
        root.findViewById<View>(R.id.tv_confirm).performClick()
        assertFalse(dialog.isShowing)
        // The stored flag's value is its own key.
        assertEquals(AgreementDialog.AGREEMENT_FIRST, CacheDiskStaticUtils.getString(AgreementDialog.AGREEMENT_FIRST))
        assertTrue(shareSdkStarted())

        // With the config cleared again, a second launch must start the share SDK without showing
        // another agreement dialog.
        shareConfig.set(null, null)
        launch(MainActivity::class.java)
        // getShownDialogs still lists the first dialog, so a count of 1 means the second launch
        // showed none.
        assertEquals(1, ShadowDialog.getShownDialogs().filterIsInstance<AgreementDialog>().size)
        assertTrue(shareSdkStarted())
    }

    @Test
    fun optionalUpdateDownloadsAndHandsApkToInstaller() {
        agreed()
        val main = launch(MainActivity::class.java)
        val dialog = awaitDialog("1. 新增积分商城\n2. 优化资讯列表").root
        assertTrue(dialog.texts().containsAll(listOf("版本更新", "取消", "确定")))
        assertEquals(theme, (dialog.findText("确定") as TextView).currentTextColor)
        dialog.findText("确定")!!.performClick()
        idleUntil { shadowOf(main).lastRequestedPermission != null }
        val request = shadowOf(main).lastRequestedPermission
        assertTrue(request.requestedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        // Robolectric asks the user nothing, so the permissions are granted on the shadow app and
        // the result callback is called by hand with every result set to granted.
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        System.gc() // as a phone may while the user answers the prompt
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        var install: Intent? = null
        // Started intents that are not ACTION_VIEW are consumed and dropped while polling for the
        // installer intent.
        idleUntil { nextStarted(main)?.takeIf { it.action == Intent.ACTION_VIEW }?.also { install = it } != null }
        assertEquals(Intent.ACTION_VIEW, install!!.action)
        assertEquals("application/vnd.android.package-archive", install!!.type)
        assertEquals("com.melvadex.wz.union.fileprovider", install!!.data!!.authority)
        // The content URI's last segment is the APK's file name in the external cache dir, and the
        // file must be exactly 65536 bytes long.
        val apk = File(app.externalCacheDir, install!!.data!!.lastPathSegment!!)
        assertEquals(65536L, apk.length())
        val progress = ShadowDialog.getShownDialogs().filterIsInstance<MyProgressDialog>().single()
        assertEquals("100/100%", progress.findViewById<TextView>(R.id.tv_percent).text.toString())
        assertFalse(progress.isShowing)
        assertEquals("下载完成", toast())
    }

    @Test
    fun forcedUpdateCannotBeDismissed() {
        agreed()
        // Every version above 11 gets forceUpdate 2, and the app is pointed at a new server that
        // serves this copy.
        StubServer.start(dataWith("force-update") { it.put("forceUpdate", 2) })
        launch(MainActivity::class.java)
        val dialog = awaitDialog("您需要更新应用才能继续使用\n\n1. 新增积分商城\n2. 优化资讯列表")
        // A forced update offers no cancel button, and pressing back leaves the dialog showing.
        assertNull(dialog.root.findText("取消"))
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)
    }

    @Test
    fun settingsCheckShowsDialogOrServerMessage() {
        val settings = launch(SettingActivity::class.java)
        val check = settings.findViewById<View>(R.id.view_check)
        check.performClick()
        awaitDialog("1. 新增积分商城\n2. 优化资讯列表")
        StubServer.start(dataWith("no-update") { it.put("versionCode", 10) })
        idleFor(850)
        check.performClick()
        idleUntil { toast() == "当前已是最新版本" }

        // Returns to the default data, whose server is already running, so no new process starts.
        StubServer.start()
        // The installed versionCode becomes 12, and the test expects the default data then to
        // offer nothing newer.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionCode = 12
        // Clearing the toasts stops the earlier identical message from satisfying the wait below
        // at once.
        ShadowToast.reset()
        idleFor(850)
        check.performClick()
        idleUntil { toast() == "当前已是最新版本" }
    }
}
