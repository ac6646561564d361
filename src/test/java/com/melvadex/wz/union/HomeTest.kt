/*
 * Robolectric tests for the home screen, run against StubServer. They cover the loaded data, the
 * column and news tabs, refresh and retry after a failed load, where each link leads, the login
 * and member rules for jumps, and how news rows are laid out and remembered. Helpers find views by
 * their text, tap the nearest clickable ancestor, and read the next started intent to check which
 * page opened with which title and URL. API calls made inside runBlocking read or change server
 * state directly, alongside the screen.
 */
package com.melvadex.wz.union

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.custom.baselib.network.HttpRepository
import com.custom.baselib.utils.MD5Utils
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.Gson
import com.melvadex.wz.union.common.MyBanner
import com.melvadex.wz.union.common.MyConstants
import com.melvadex.wz.union.common.MyUtils
import com.melvadex.wz.union.entity.UserInfo
import com.melvadex.wz.union.module.home.HomeColumnAdapter
import com.melvadex.wz.union.module.home.HomeFragment
import com.melvadex.wz.union.module.information.InformationListActivity
import com.melvadex.wz.union.module.information.InformationListFragment
import com.melvadex.wz.union.module.login.LoginActivity
import com.melvadex.wz.union.module.news_detail.NewsDetailActivity
import com.melvadex.wz.union.network.Api
import com.melvadex.wz.union.widget.UPMarqueeView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

class HomeTest : AppTest() {
    /**
     * A getter rather than a stored value, so the service is looked up again on every access.
     */
    private val api get() = HttpRepository.getApiService(Api::class.java)

    private fun openHome(): MainActivity {
        agreed()
        val main = launch(MainActivity::class.java)
        // Waits for a known news title, which shows that the home data has loaded.
        idleUntil { main.home.findText("市总工会召开年度工作会议") != null }
        return main
    }

    /**
     * The first attached fragment that is a HomeFragment. first throws if there is none.
     */
    private val MainActivity.fragment get() = supportFragmentManager.fragments.first { it is HomeFragment } as HomeFragment
    private val MainActivity.home: View get() = fragment.requireView()

    /** Taps the view showing [text], or its nearest clickable parent, as a finger would. */
    private fun View.tap(text: String) {
        var v: View = findText(text) ?: error("no '$text' in ${texts()}")
        // Climbs through the parents until a view has a click listener, so tapping a label reaches
        // the row or button that handles it.
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
    }

    /**
     * Asserts that the next started intent targets the detail screen and carries exactly this
     * title and URL.
     */
    private fun Activity.opened(title: String, url: String) {
        val intent = nextStarted(this) ?: error("nothing started")
        assertEquals(NewsDetailActivity::class.java.name, intent.component!!.className)
        assertEquals(title, intent.getStringExtra(NewsDetailActivity.KEY_TITLE))
        assertEquals(url, intent.getStringExtra(NewsDetailActivity.KEY_URL))
    }

    private fun dialogSays(text: String) = assertTrue(latestDialog()!!.isShowing && text in latestDialog()!!.window!!.decorView.texts())

    /**
     * Logs in the member account through the API directly, without the login screen. It then
     * stores that user and token in the app, so later taps act as a member.
     */
    private fun loginMember() = runBlocking {
        // The password goes out as the MD5 of the plain password with a fixed suffix appended.
        val hash = MD5Utils.encode(PASSWORD + "PASSWORD_SALT_PLACEHOLDER")
        val data = api.doLogin(MyUtils.getParam(hashMapOf("mobile" to "13800000001", "password" to hash))).data!!
        app.updateUserInfo(Gson().fromJson(data["userInfo"], UserInfo::class.java))
        app.setLoginUserToken(data["token"].asString)
    }

    /**
     * Reads the click count kept for a column service id. Gson parses untyped JSON numbers as
     * Double, hence the cast.
     */
    private fun clicks(id: String) = runBlocking {
        (api.homeColumnStatistics(MyUtils.getParam(mapOf("serviceId" to id))).data as Map<*, *>)["count"] as Double
    }

    /** Waits while moving the clock, for the app's animations and timers. */
    private fun runUntil(done: () -> Boolean) = idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); done() }

    @Test
    fun homeShowsItsDataAndColumnTabsAwardPoints() {
        registerAndLogin()
        val main = openHome()
        val home = main.home
        val banner = home.findViewById<MyBanner<*, *>>(R.id.home_banner)
        assertEquals(View.VISIBLE, banner.visibility)
        // realCount counts the banner's data items.
        assertEquals(3, banner.realCount)
        val notices = home.findViewById<UPMarqueeView>(R.id.center_view_upv)
        assertEquals(listOf("关于开展职工疗休养活动的通知", "会员积分兑换规则调整公告", "会员专属法律援助服务开通"),
            (0 until notices.childCount).map { (notices.getChildAt(it) as TextView).text.toString() })
        // The test waits separately for the weather, because it can arrive after the news.
        idleUntil { home.findViewById<TextView>(R.id.home_weather_count).text == "22°" }
        assertEquals("多云", home.findViewById<TextView>(R.id.home_weather_desc).text)
        assertTrue(home.findViewById<SimpleDraweeView>(R.id.home_weather_img).controller.toString().contains("res:///${R.mipmap.weather01}"))
        assertTrue(home.texts().containsAll(listOf("会员认证", "工会地图", "职工维权", "健步走打卡", "普惠金融")))

        // The column tabs are tapped out of order, ending on the first, to show that each tap
        // selects its own page.
        val columns = home.findViewById<ViewPager2>(R.id.home_column_vp)
        listOf("服务中心" to 1, "活动中心" to 2, "银行专区" to 3, "推荐" to 0).forEach { (tab, page) ->
            home.tap(tab)
            assertEquals(page, columns.currentItem)
        }
        // Visiting the column tabs awards points. The test polls the user's payPoints on the
        // server until they reach 6.
        idleUntil { runBlocking { api.getUserInfoDetails().data!!["payPoints"].asString } == "6" }

        val tabs = (0 until 4).map { home.findViewById<ViewGroup>(R.id.home_indicator).getChildAt(it).findViewById<TextView>(R.id.tv_name) }
        assertEquals(listOf("工会要闻", "基层动态", "视频专区", "政策解读"), tabs.map { it.text.toString() })
        home.tap("基层动态")
        runUntil { home.findText("鹿城区开展送温暖进企业活动") != null }
        assertEquals(1, home.findViewById<ViewPager2>(R.id.home_vp).currentItem)
        val grey = Color.parseColor("#999999")
        // Only the selected news tab takes the theme color; the other three stay grey.
        assertEquals(listOf(grey, app.getColor(R.color.theme_color), grey, grey), tabs.map { it.currentTextColor })
    }

    @Test
    fun pullToRefreshReloadsAndErrorViewRetries() {
        // An unreachable API host makes the first home load fail, which brings up the error text.
        System.setProperty("wz.api.host", "http://127.0.0.1:1")
        agreed()
        val main = launch(MainActivity::class.java)
        idleUntil { main.home.findText("网络有了点问题，点击重试") != null }
        // StubServer starts only after the failure, and tapping the error text retries the load
        // against it.
        StubServer.start()
        main.home.tap("网络有了点问题，点击重试")
        idleUntil { main.home.findText("市总工会召开年度工作会议") != null }

        val desc = main.home.findViewById<TextView>(R.id.home_weather_desc)
        // The retry loads news but leaves the weather empty, so the pull below is what fills it.
        assertEquals("", desc.text.toString())
        val refresh = main.home.findViewById<SmartRefreshLayout>(R.id.home_refresh_layout)
        // A drag built by hand: down at y 400, then 19 moves 40 px apart, then up at y 1200, with
        // events 20 ms apart, enough to pull the layout into a refresh.
        val t = SystemClock.uptimeMillis()
        (0..20).forEach { i ->
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; 20 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 500f, 400f + i * 40, 0))
        }
        // Done once the weather shows and the refresh layout has settled back to None.
        runUntil { desc.text == "多云" && refresh.state == RefreshState.None }
    }

    /** Starts the stand-in server on a copy of data.json whose home data [edit] changes. */
    private fun serveHome(name: String, edit: (JSONObject) -> Unit) {
        // Only the home object of the base data is edited. The result is written under target/
        // with a name per scenario, and the server starts on that file.
        val data = JSONObject(File("stubs/server/data.json").readText())
        edit(data.getJSONObject("home"))
        StubServer.start(File("target/$name.json").apply { writeText(data.toString()) }.path)
    }

    /**
     * Replaces the three column lists in appService with n generated entries each. All of them
     * need no login and have empty logos.
     */
    private fun JSONObject.columnRows(n: Int) = getJSONObject("appService").let { service ->
        listOf("serviceCenter", "activityCenter", "bankList").forEach { key ->
            service.put(key, JSONArray((0 until n).map { JSONObject("{id:'$key$it',name:'服务$it',loginFlag:0,url:'https://h5.example/$it',logo:''}") }))
        }
    }

    /**
     * The ViewPager2's first child is its RecyclerView. Only attached holders are returned, so the
     * count is of pages with views, not of all the data.
     */
    private fun MainActivity.pagedColumns(): List<HomeColumnAdapter.SecondColumnViewHolder> {
        val rv = home.findViewById<ViewPager2>(R.id.home_column_vp).getChildAt(0) as RecyclerView
        return (0 until rv.childCount).mapNotNull { rv.getChildViewHolder(rv.getChildAt(it)) as? HomeColumnAdapter.SecondColumnViewHolder }
    }

    @Test
    fun refreshTakesChangedHomeData() {
        // 17 entries per column list, so each column has at least three pages.
        serveHome("home-long") { it.columnRows(17) }
        val main = openHome()
        main.home.tap("政策解读")
        runUntil { main.home.findViewById<ViewPager2>(R.id.home_vp).currentItem == 3 }
        assertEquals(3, main.pagedColumns().size)
        // Each column is moved to page index 2, which exists only with the long lists, so the
        // refresh must reset it.
        main.pagedColumns().forEach { it.vp.currentItem = 2 }

        serveHome("home-short") {
            it.remove("topBanner")
            it.remove("noticeList")
            // Index 3 is removed before index 2, so the first removal does not shift the second.
            it.getJSONArray("cmsCategories").apply { remove(3); remove(2) }
            it.columnRows(9)
        }
        main.home.findViewById<SmartRefreshLayout>(R.id.home_refresh_layout).autoRefresh()
        val tabs = main.home.findViewById<ViewGroup>(R.id.home_indicator)
        // The refresh is done when the news tabs have shrunk from four to two.
        runUntil { tabs.childCount == 2 }
        assertEquals(null, main.home.findText("网络有了点问题，点击重试"))
        // With topBanner gone from the data, the banner hides instead of showing stale items.
        assertEquals(View.GONE, main.home.findViewById<View>(R.id.home_banner).visibility)
        // The news pager falls back to the first page, which no longer matches the fourth tab
        // chosen earlier, and the first tab takes the theme color.
        assertEquals(0, main.home.findViewById<ViewPager2>(R.id.home_vp).currentItem)
        assertEquals(app.getColor(R.color.theme_color), tabs.getChildAt(0).findViewById<TextView>(R.id.tv_name).currentTextColor)
        runUntil { main.pagedColumns().size == 3 }
        // Rebound with 9 entries, each column shows two indicator dots, and page index 1 is valid.
        main.pagedColumns().forEach {
            it.vp.currentItem = 1
            assertEquals(2, it.llIndicator.childCount)
        }
    }

    @Test
    fun rebuiltHomeViewLoadsAgain() {
        val main = openHome()
        val home = main.fragment
        // Detach and attach destroy and recreate the fragment's view, and the new view must load
        // the weather again by itself.
        main.supportFragmentManager.beginTransaction().detach(home).commitNow()
        main.supportFragmentManager.beginTransaction().attach(home).commitNow()
        idleUntil { home.requireView().findViewById<TextView>(R.id.home_weather_desc).text == "多云" }
    }

    @Test
    fun linksOpenTheirPages() {
        registerAndLogin()
        val main = openHome()
        // The top links open their pages with an empty title.
        listOf("搜索" to "https://h5.example/search", "签到" to "https://h5.example/sign",
            "附近" to "https://h5.example/map/org", "全部" to "https://h5.example/cms/all").forEach { (link, url) ->
            main.home.tap(link)
            main.opened("", url)
        }
        main.home.tap("就业创业")
        main.opened("就业创业", "https://h5.example/service/job")
        // The banner item on the current page is clicked through the ViewPager2's inner
        // RecyclerView.
        val pager = main.home.findViewById<MyBanner<*, *>>(R.id.home_banner).viewPager2
        ((pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(pager.currentItem)!!.itemView).performClick()
        main.opened("职工暖心服务季正式启动", "https://h5.example/activity/warm")
        // Child 1 is the second notice, so its title and link must open.
        main.home.findViewById<UPMarqueeView>(R.id.center_view_upv).getChildAt(1).performClick()
        main.opened("会员积分兑换规则调整公告", "https://h5.example/notice/102")
    }

    @Test
    fun jumpRulesWhenLoggedOut() {
        val main = openHome()
        val before = clicks("s4")
        // The hotline opens the dialer even when logged out, and it also counts a click for its
        // service.
        main.home.tap("服务热线")
        val dial = nextStarted(main)!!
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:0577-88888888", dial.dataString)
        var polls = 0
        // The target is before, plus one for the tap, plus one for each poll so far: on the first
        // poll that is before+2. The equation holds only if every statistics call also adds one
        // and the tap added exactly one.
        idleUntil { clicks("s4") == before + ++polls + 1 }

        main.home.tap("工会地图")
        main.opened("工会地图", "https://h5.example/map/org")
        // These three services need a login, so each tap shows the login prompt instead of opening
        // a page.
        listOf("会员认证", "困难帮扶", "法律援助").forEach {
            main.home.tap(it)
            dialogSays("您还没有登录")
        }
        clickInDialog("去登录")
        assertEquals(LoginActivity::class.java.name, nextStarted(main)!!.component!!.className)
    }

    @Test
    fun jumpRulesForUsersAndMembers() {
        registerAndLogin()
        val main = openHome()
        // A logged-in non-member can open legal aid and member certification, but hardship help
        // first asks for certification.
        main.home.tap("法律援助")
        main.opened("法律援助", "https://h5.example/service/law")
        main.home.tap("会员认证")
        main.opened("会员认证", "https://h5.example/initiate/memberCertification")
        main.home.tap("困难帮扶")
        dialogSays("您尚未认证会员,请前往认证!")
        clickInDialog("去认证")
        // The certify button opens the certification page at the RZ_URL constant.
        main.opened("会员认证", MyConstants.RZ_URL)

        // After the member login, hardship help opens directly.
        loginMember()
        main.home.tap("困难帮扶")
        main.opened("困难帮扶", "https://h5.example/service/help")
        main.home.tap("会员认证")
        // Certification is refused with a toast and no screen starts.
        assertEquals("您已是会员", ShadowToast.getTextOfLatestToast())
        assertEquals(null, nextStarted(main))

        // One hide after two shows still closes the dialog, so shows do not stack up a count.
        main.fragment.hideLoading()
        repeat(2) { main.fragment.showLoading(); idleFor(20) }
        assertTrue(latestDialog()!!.isShowing)
        main.fragment.hideLoading()
        idleFor(20)
        assertFalse(latestDialog()!!.isShowing)
        // The jump by id finishes after a request, so the test waits for a started activity before
        // checking its title and URL.
        main.fragment.jump("1001", 1, 1, "", null)
        idleUntil { shadowOf(main).peekNextStartedActivity() != null }
        main.opened("职工疗休养报名指南", "https://h5.example/item/1001")
        // An unknown id ends in a toast instead of opening a page.
        main.fragment.jump("9999", 1, 0, "", "")
        idleUntil { ShadowToast.getTextOfLatestToast() == "内容不存在" }
    }

    /**
     * A very tall screen lays out more rows at once, so rows far down the list have views to
     * inspect.
     */
    @Test
    @Config(qualifiers = "w360dp-h1600dp-xxhdpi")
    fun newsRowsFollowTheirTemplatesAndRememberTaps() {
        var main = openHome()
        // Climbs from the title text to the RecyclerView's direct child, which is the whole row.
        fun row(title: String): View {
            var v = main.home.findText(title) ?: error("no $title")
            while (v.parent !is RecyclerView) v = v.parent as View
            return v
        }
        // Collects, depth first, the uri from every Fresco view's controller description.
        fun View.images(): List<String> = when (this) {
            is SimpleDraweeView -> listOf(Regex("uri=([^,]*)").find(controller.toString())!!.groupValues[1])
            is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).images() }
            else -> emptyList()
        }
        idleUntil { main.home.findText("关于调整会员服务时间的说明") != null }
        assertEquals(listOf("https://h5.example/static/news/101.jpg"), row("市总工会召开年度工作会议").images())
        assertEquals(listOf("https://h5.example/static/news/102.jpg"), row("一线职工代表畅谈新年新气象").images())
        // The three-image template shows all three pictures in order, and the text-only row shows
        // none.
        assertEquals(listOf("a", "b", "c").map { "https://h5.example/static/news/103$it.jpg" }, row("春季职工运动会精彩瞬间").images())
        assertEquals(emptyList<String>(), row("关于调整会员服务时间的说明").images())
        // Likes and reads appear as numbers with 赞 and 阅 after them.
        assertTrue(row("春季职工运动会精彩瞬间").texts().containsAll(listOf("52赞", "2210阅")))
        main.home.tap("视频专区")
        runUntil { main.home.findText("视频｜劳模工匠的一天") != null }
        val video = row("视频｜劳模工匠的一天")
        assertEquals(listOf("https://h5.example/static/news/301.jpg"), video.images())
        // Video rows show a play icon over their cover.
        assertEquals(View.VISIBLE, video.findViewById<View>(R.id.item_play_iv).visibility)
        main.home.tap("工会要闻")
        runUntil { main.home.findViewById<ViewPager2>(R.id.home_vp).currentItem == 0 }

        // Tapping a row opens its detail with an id and a URL, and greys its title to mark it as
        // read.
        row("市总工会召开年度工作会议").performClick()
        val intent = nextStarted(main)!!
        assertEquals("n101", intent.getStringExtra(NewsDetailActivity.KEY_ID))
        assertEquals("https://h5.example/news/n101", intent.getStringExtra(NewsDetailActivity.KEY_URL))
        assertEquals(Color.parseColor("#999999"), (main.home.findText("市总工会召开年度工作会议") as TextView).currentTextColor)

        // The read mark survives a new activity, while an untapped title keeps its darker color.
        main.finish()
        main = openHome()
        idleUntil { main.home.findText("一线职工代表畅谈新年新气象") != null }
        assertEquals(Color.parseColor("#999999"), (main.home.findText("市总工会召开年度工作会议") as TextView).currentTextColor)
        assertEquals(Color.parseColor("#333333"), (main.home.findText("一线职工代表畅谈新年新气象") as TextView).currentTextColor)
    }

    @Test
    fun informationListShowsItsTitleOverTheCategoryList() {
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        // A 14-character title shows as its first 9 characters plus three dots, and a short title
        // is shown whole.
        listOf("关于开展职工疗休养活动的通知" to "关于开展职工疗休养...", "工会要闻" to "工会要闻").forEach { (title, shown) ->
            InformationListActivity.start(from, title, "2", "")
            val list = launchStarted(nextStarted(from)!!) as InformationListActivity
            assertEquals(shown, list.findViewById<TextView>(R.id.title_tv).text.toString())
            val fragment = list.supportFragmentManager.findFragmentById(R.id.ifm_container) as InformationListFragment
            // The category id reaches the list fragment as its cate_id argument.
            assertEquals("2", fragment.requireArguments().getString("cate_id"))
        }
    }
}
