/*
 * Robolectric tests for the in-app web page screen. They cover which pages get the JavaScript
 * bridge, how the URL and the title are filled in, what the bridge methods do, back and close
 * handling, downloads, and the share sheet with its results. Helpers dig the web view out of the
 * layout, call the bridge from a worker thread the way page scripts do, and read the last started
 * intent to follow navigation.
 */
package com.melvadex.wz.union

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import cn.jiguang.share.android.api.JShareInterface
import com.custom.baselib.utils.lastClickTime
import com.melvadex.wz.union.common.MyUtils
import com.melvadex.wz.union.module.login.RegisterForgetActivity
import com.melvadex.wz.union.module.news_detail.NewsDetailActivity
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

class DetailShareTest : AppTest() {
    /**
     * The web view is the first child of the container's first child, so any change to that
     * nesting breaks every test here.
     */
    private fun web(a: Activity) = (a.findViewById<ViewGroup>(R.id.fl_container).getChildAt(0) as ViewGroup).getChildAt(0) as WebView
    /**
     * Null when no object is registered under that name, which is how the tests tell bridged pages
     * from the others.
     */
    private fun bridge(a: Activity) = shadowOf(web(a)).getJavascriptInterface("wzUnionObject") as NewsDetailActivity.H5Interface?
    private fun title(a: Activity) = a.findViewById<TextView>(R.id.news_detail_title).text.toString()

    /** Calls the bridge from another thread, as the web view does, then lets the screen catch up. */
    private fun <T> fromPage(call: () -> T): T {
        var result: Result<T>? = null
        // runCatching brings an exception from the worker thread back, so getOrThrow rethrows it
        // in the test instead of losing it on the other thread.
        thread { result = runCatching(call) }.join()
        idleFor(50)
        return result!!.getOrThrow()
    }

    /**
     * Zeroes lastClickTime on the view before clicking, so no earlier click time on it counts
     * against this tap.
     */
    private fun tap(a: Activity, id: Int) = a.findViewById<View>(id).apply { lastClickTime = 0L }.performClick()

    /** Logged in, the main screen's 商城 tab opens the shop page. */
    private fun openShop(): NewsDetailActivity {
        agreed()
        registerAndLogin()
        val main = launch(MainActivity::class.java)
        main.findViewById<ViewGroup>(R.id.indicator).getChildAt(1).performClick()
        // Fails if the tab started nothing or started a screen other than the detail activity.
        return launchStarted(nextStarted(main)!!) as NewsDetailActivity
    }

    @Test
    fun shopPageGetsTokenAndTheBridge() {
        val detail = openShop()
        val token = app.getLoginUserToken()
        // The logged-in token is appended to the shop address as a query parameter.
        assertEquals("http://shopping.union.example:8001/index.php/wap?auditVersion=1&from=out&token=$token", shadowOf(web(detail)).lastLoadedUrl)
        assertEquals("商城", title(detail))
        val js = bridge(detail)!!
        // Each bridge call runs on another thread and is checked against the app's state on the
        // main thread.
        assertEquals(token, fromPage { js.getLoginToken() })
        assertTrue(fromPage { js.isLogin() })
        fromPage { js.setTitle("工会会员专享福利上线") }
        // A 10-character title shows as its first 8 characters plus two dots.
        assertEquals("工会会员专享福利..", title(detail))
        // The auid matches the logged-in uid, so the new nickname must reach the app's stored
        // user.
        fromPage { js.updateUserInfo("""{"auid":"${app.myUserInfo!!.uid}","nickname":"新昵称"}""") }
        assertEquals("新昵称", app.myUserInfo!!.nickname)
        fromPage { js.launchMiniProgram("gh_0001", "/pages/index", 0) }
        // Without WeChat installed, the mini-program call ends in a toast and no other app opens.
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast())
        fromPage { js.finishPage() }
        // finishPage closes the whole screen, not just a page in the web view.
        assertTrue(detail.isFinishing)
    }

    @Test
    fun addressFilledTitleCutBackCloseAndDownloads() {
        val user = registerAndLogin()
        // The URL template's placeholders {0}, {1} and {2} are replaced with the token, the did
        // value and the user's uid.
        val intent = Intent(app, NewsDetailActivity::class.java)
            .putExtra(NewsDetailActivity.KEY_TITLE, "职工疗休养报名指南")
            .putExtra(NewsDetailActivity.KEY_URL, "https://app.union.example/h5?token={0}&did={1}&uid={2}")
        val detail = launch(NewsDetailActivity::class.java, intent)
        assertEquals("https://app.union.example/h5?token=${app.getLoginUserToken()}&did=a1b2c3d4e5f60718&uid=${user.uid}",
            shadowOf(web(detail)).lastLoadedUrl)
        // A 9-character title is cut the same way, to 8 characters plus two dots.
        assertEquals("职工疗休养报名指..", title(detail))
        assertNotNull(bridge(detail))

        // A package download is passed to the system as ACTION_VIEW on the same URL rather than
        // fetched inside the web view.
        shadowOf(web(detail)).downloadListener.onDownloadStart("https://app.union.example/f/a.apk", "", "", "application/vnd.android.package-archive", 10)
        val view = nextStarted(detail)!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("https://app.union.example/f/a.apk", view.dataString)

        shadowOf(web(detail)).pushEntryToHistory("https://app.union.example/h5")
        shadowOf(web(detail)).pushEntryToHistory("https://app.union.example/h5/next")
        // With history to go back through, the title-bar back steps the web view back once and
        // keeps the screen open.
        tap(detail, R.id.news_detail_back)
        assertEquals(1, shadowOf(web(detail)).goBackInvocations)
        assertFalse(detail.isFinishing)
        // The system back key then finishes the screen.
        detail.onBackPressed()
        assertTrue(detail.isFinishing)
        val other = launch(NewsDetailActivity::class.java, intent)
        // Close finishes a freshly launched screen directly.
        tap(other, R.id.news_detail_close)
        assertTrue(other.isFinishing)
    }

    @Test
    fun otherHostsGetNoBridge() {
        val register = launch(RegisterForgetActivity::class.java)
        tap(register, R.id.register_xx)
        val detail = launchStarted(nextStarted(register)!!)
        // The privacy link from the register screen loads a page on another host, which gets no
        // bridge.
        assertEquals("https://h5.example/statement/privacy", shadowOf(web(detail)).lastLoadedUrl)
        assertNull(bridge(detail))
        // The app host appearing only in the query string does not count.
        val named = Intent(app, NewsDetailActivity::class.java).putExtra(NewsDetailActivity.KEY_URL, "https://h5.example/a?from=app.union.example")
        assertNull(bridge(launch(NewsDetailActivity::class.java, named)))

        val shop = openShop()
        val client = shadowOf(web(shop)).webViewClient
        // Navigating to another host removes the bridge, even though the shop host name appears in
        // the query.
        client.shouldOverrideUrlLoading(web(shop), object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://h5.example/?shopping.union.example")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
        assertNull(bridge(shop))
        // Starting a shop page again registers the bridge again.
        client.onPageStarted(web(shop), "http://shopping.union.example:8001/index.php/wap", null)
        assertNotNull(bridge(shop))
        // This host only begins with the app host's labels, and it is refused, so the whole host
        // is compared, not a prefix of it.
        client.onPageStarted(web(shop), "https://app.union.example.h5.example/", null)
        assertNull(bridge(shop))
    }

    @Test
    fun shareSheetSharesAndReportsBack() {
        val detail = openShop()
        // Debug mode is set before sharing; the messages checked at the end are read from the
        // JShare log tag.
        JShareInterface.setDebugMode(true)
        fromPage { bridge(detail)!!.doShare("标题", "摘要", "https://app.union.example/a", "") }
        // The bridge's doShare opens a sheet with two targets and a cancel entry, and cancel just
        // closes it.
        assertEquals(listOf("微信", "朋友圈", "取消"), latestDialog()!!.window!!.decorView.texts())
        clickInDialog("取消")
        assertFalse(latestDialog()!!.isShowing)

        val reports = mutableListOf<Boolean>()
        for (item in listOf("微信", "朋友圈")) {
            // Each target is tried through MyUtils.showSharePop with a callback that records the
            // boolean result it reports.
            MyUtils.showSharePop(detail, "标题", "摘要", "https://app.union.example/a", "https://app.union.example/a.png") { reports += it }
            (latestDialog()!!.window!!.decorView.findText(item)!!.parent as View).performClick()
            assertFalse(latestDialog()!!.isShowing)
        }
        // Results arrive asynchronously, so the test waits until both have arrived.
        idleUntil { reports.size == 2 }
        // Both report false, matching the two failure messages logged for the chats and moments
        // targets.
        assertEquals(listOf(false, false), reports)
        assertEquals(listOf("share to Wechat failed: 微信未安装", "share to WechatMoments failed: 微信未安装"),
            ShadowLog.getLogsForTag("JShare").map { it.msg })
    }

    @Test
    fun weChatAnswersReachTheShareService() {
        JShareInterface.setDebugMode(true)
        // An intent addressed to the app's WXEntryActivity, carrying a command type extra.
        val answer = Intent().setClassName(app.packageName, "${app.packageName}.wxapi.WXEntryActivity").putExtra("_wxapi_command_type", 2)
        // It must be exported, since another app cannot start an activity that is not.
        assertTrue(app.packageManager.resolveActivity(answer, 0)!!.activityInfo.exported)
        val entry = launchStarted(answer)
        // The entry screen finishes at once and leaves exactly one JShare log line.
        assertTrue(entry.isFinishing)
        assertTrue(ShadowLog.getLogsForTag("JShare").single().msg.startsWith("wechat callback"))
    }
}
