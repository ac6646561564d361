/*
 * Builds the home screen: a looping top banner, a notice marquee, a four-page service panel
 * switched by tab buttons, a row of category tabs over a pager of list fragments, shortcut views
 * and a weather line. init wires the views to adapters that wrap the field lists made in initData.
 * It then starts the home-data and weather requests. The home-data response is split by
 * getHomeData and loadHomeData into per-section loaders that refill those lists in place and push
 * them back to the views. Pull-to-refresh and the error and empty callbacks rerun the same
 * requests, so every loader must cope with being called again over earlier data.
 */
package com.melvadex.wz.union.module.home

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.get
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.angcyo.tablayout.DslTabLayout
import com.angcyo.tablayout.delegate2.ViewPager2Delegate
import com.custom.baselib.adapter.PagerAdapterFg
import com.custom.baselib.network.CustomExceptionHandler
import com.custom.baselib.network.HttpRepository
import com.custom.baselib.utils.DensityUtil
import com.custom.baselib.utils.MyLog
import com.custom.baselib.utils.ParameterizedTypeImpl
import com.custom.baselib.utils.getDpi
import com.custom.baselib.utils.singleClick
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.fresco.helper.Phoenix
import com.melvadex.wz.union.App
import com.melvadex.wz.union.R
import com.melvadex.wz.union.base.BaseFragmentImpl
import com.melvadex.wz.union.common.ImageTitleAdapter
import com.melvadex.wz.union.common.MyBanner
import com.melvadex.wz.union.common.MyUtils
import com.melvadex.wz.union.entity.BannerModel
import com.melvadex.wz.union.network.Api
import com.melvadex.wz.union.widget.UPMarqueeView
import com.melvadex.wz.union.widget.home_tab.utils.DisplayUtil
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.youth.banner.config.IndicatorConfig
import com.youth.banner.indicator.CircleIndicator

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

class HomeFragment : BaseFragmentImpl() {
    /**
     * Created in initData over topBannerList itself, so refilling that list changes what the
     * banner adapter holds.
     */
    private lateinit var topBannerAdapter: ImageTitleAdapter

    /**
     * Also read by the banner click listener, whose position argument indexes this list.
     */
    private val topBannerList = arrayListOf<BannerModel>()

    private var homeBanner : MyBanner<BannerModel, ImageTitleAdapter>? = null

    private lateinit var columnPageAdapter: PagerAdapterFg

    private lateinit var homeColumnAdapter: HomeColumnAdapter

    /**
     * One inflated TextView per notice, kept in the same order as noticeData so a marquee click
     * position finds its notice.
     */
    private var upViews = arrayListOf<View>()
    private val homeColumnData = arrayListOf<HomeColumnModel>()
    /**
     * Filled only by loadCategoryData; each entry yields one indicator tab and one
     * HomeInformationListFragment at the same index.
     */
    private val indicatorData = mutableListOf<HomeIndicatorModel>()
    private val categoryFragmentList = mutableListOf<Fragment>()
    /**
     * Index of the category tab currently styled as selected, used by onPageSelected to know which
     * tab to restyle back to normal.
     */
    private var lastSelectPos = 0
    private val noticeData = mutableListOf<NoticeModel>()

    /**
     * The adapters must exist before init runs, because init hands them to the banner and the
     * category pager.
     */
    override fun initData() {
        topBannerAdapter = ImageTitleAdapter(topBannerList, false)
        columnPageAdapter = PagerAdapterFg(this, categoryFragmentList)
    }

    /**
     * The order matters: the views and listeners are set up first, then the loading view is shown,
     * and only then are the requests started. getHomeData hides the loading view once its response
     * arrives, and the weather request runs on its own.
     */
    override fun init() {
        initTopBanner()
        initIndicatorAndVp()
        initColumnViewPager()
        initListener()
        initRefreshLayout()
        showCustomLoading()
        getHomeData()
        getWeather()
    }

    private fun initColumnViewPager() {
        homeColumnAdapter = HomeColumnAdapter(mContext, homeColumnData)
        val columnVp = requireView().findViewById<ViewPager2>(R.id.home_column_vp)
        // Swiping is turned off, so the panel changes page only through the four tab buttons in
        // initListener.
        columnVp.isUserInputEnabled = false
        columnVp.adapter = homeColumnAdapter
        // A click on a service item first sends the click statistic for its id, then opens it with
        // an empty id and the item's login flag, name and URL.
        homeColumnAdapter.setItemClickListener {
            columnClickStatistics(it.id)
            jump("", 0, it.loginFlag, it.name, it.detailUrl)
        }
    }

    private fun initRefreshLayout() {
        // Load-more is turned off, so the layout only offers pull-to-refresh.
        requireView().findViewById<SmartRefreshLayout>(R.id.home_refresh_layout).setEnableLoadMore(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.home_refresh_layout).setReboundDuration(500)
        requireView().findViewById<SmartRefreshLayout>(R.id.home_refresh_layout).setRefreshHeader(getRefreshHeader(mContext)) //刷新头布局

        // A pull refetches both home data and weather, but only getHomeData ends the refresh
        // animation, through refreshOrLoadSuccess.
        requireView().findViewById<SmartRefreshLayout>(R.id.home_refresh_layout).setOnRefreshListener {
            getHomeData()
            getWeather()
        }
    }

    private fun initTopBanner() {
        homeBanner = getRootView().findViewById<MyBanner<BannerModel, ImageTitleAdapter>>(R.id.home_banner)
        homeBanner?.let {
            // The banner spans the screen less 30dp and keeps a 2.35:1 ratio. For example, on a
            // 1080px-wide screen where dp2px returns 90, the width is 990 and the height is (990 /
            // 2.35).toInt() = 421.
            val bannerWidth = DensityUtil.getScreenWidth(mContext) - DisplayUtil.dp2px(mContext, 30F)
            val bannerLayoutParams = it.layoutParams
            bannerLayoutParams.height = (bannerWidth / 2.35).toInt()
            // The banner advances every 5000 ms, and each slide animates for 600 ms.
            it.setLoopTime(5000L)
            it.setScrollTime(600)
            it.setAdapter(topBannerAdapter)
            it.setIndicator(CircleIndicator(mContext))
            it.setIndicatorSelectedColor(Color.parseColor("#F60000"))
            it.setIndicatorNormalColor(Color.parseColor("#66FFFFFF"))
            it.setIndicatorGravity(IndicatorConfig.Direction.CENTER)
            // The banner passes the id, flag 0, title and URL of the clicked entry in
            // topBannerList.
            it.setOnBannerListener { data, position ->
                jump(topBannerList[position].id, 0, 0, topBannerList[position].title, topBannerList[position].detailUrl)
            }
        }
    }

    /**
     * Each of the four tab buttons handles its own click in full. It sets every button's
     * background and text colour, brings its own button to the front and moves the service panel
     * to a fixed page index 0 to 3 without animation. Those indices follow the order of
     * homeColumnData.
     */
    private fun initListener() {
        val tabStart = requireView().findViewById<TextView>(R.id.tab_start)
        tabStart.singleClick {
            requireView().findViewById<TextView>(R.id.tab_start).setBackgroundResource(R.mipmap.home_column_tab1_select)
            requireView().findViewById<TextView>(R.id.tab_center).setBackgroundResource(R.mipmap.home_column_tab2_normal)
            requireView().findViewById<TextView>(R.id.tab_right).setBackgroundResource(R.mipmap.home_column_tab3_normal)
            requireView().findViewById<TextView>(R.id.tab_right2).setBackgroundResource(R.mipmap.home_column_tab3_normal)
            requireView().findViewById<TextView>(R.id.tab_start).bringToFront()
            requireView().findViewById<TextView>(R.id.tab_start).setTextColor(Color.parseColor("#0B87E6"))
            requireView().findViewById<TextView>(R.id.tab_center).setTextColor(Color.parseColor("#B3FFFFFF"))
            requireView().findViewById<TextView>(R.id.tab_right).setTextColor(Color.parseColor("#B3FFFFFF"))
            requireView().findViewById<TextView>(R.id.tab_right2).setTextColor(Color.parseColor("#B3FFFFFF"))
            requireView().findViewById<ViewPager2>(R.id.home_column_vp).setCurrentItem(0, false)
        }

        val tabCenter = requireView().findViewById<TextView>(R.id.tab_center)
        tabCenter.singleClick {
            requireView().findViewById<TextView>(R.id.tab_start).setBackgroundResource(R.mipmap.home_column_tab1_normal)
            requireView().findViewById<TextView>(R.id.tab_center).setBackgroundResource(R.mipmap.home_column_tab2_select)
            requireView().findViewById<TextView>(R.id.tab_right).setBackgroundResource(R.mipmap.home_column_tab2_normal)
            requireView().findViewById<TextView>(R.id.tab_right2).setBackgroundResource(R.mipmap.home_column_tab3_normal)
            requireView().findViewById<TextView>(R.id.tab_center).bringToFront()
            requireView().findViewById<TextView>(R.id.tab_center).setTextColor(Color.parseColor("#0B87E6"))
            requireView().findViewById<TextView>(R.id.tab_start).setTextColor(Color.parseColor("#B3FFFFFF"))
            requireView().findViewById<TextView>(R.id.tab_right).setTextColor(Color.parseColor("#B3FFFFFF"))
            requireView().findViewById<TextView>(R.id.tab_right2).setTextColor(Color.parseColor("#B3FFFFFF"))
            requireView().findViewById<ViewPager2>(R.id.home_column_vp).setCurrentItem(1, false)
            // Only the second, third and fourth buttons report an item code to addUserPoints; the
            // first button reports none.
            addUserPoints("100042")
        }

        val tabRight = requireView().findViewById<TextView>(R.id.tab_right)
        tabRight.singleClick {
            requireView().findViewById<TextView>(R.id.tab_center).setBackgroundResource(R.mipmap.home_column_tab2_normal)
            requireView().findViewById<TextView>(R.id.tab_start).setBackgroundResource(R.mipmap.home_column_tab1_normal)
            requireView().findViewById<TextView>(R.id.tab_right).setBackgroundResource(R.mipmap.home_column_tab2_select)
            requireView().findViewById<TextView>(R.id.tab_right2).setBackgroundResource(R.mipmap.home_column_tab3_normal)
            requireView().findViewById<TextView>(R.id.tab_right).bringToFront()
            requireView().findViewById<TextView>(R.id.tab_right).setTextColor(Color.parseColor("#0B87E6"))
            requireView().findViewById<TextView>(R.id.tab_center).setTextColor(Color.parseColor("#B3FFFFFF"))
            requireView().findViewById<TextView>(R.id.tab_start).setTextColor(Color.parseColor("#B3FFFFFF"))
            requireView().findViewById<TextView>(R.id.tab_right2).setTextColor(Color.parseColor("#B3FFFFFF"))
            requireView().findViewById<ViewPager2>(R.id.home_column_vp).setCurrentItem(2, false)
            addUserPoints("100043")
        }

        val tabRightSecond = requireView().findViewById<TextView>(R.id.tab_right2)
        tabRightSecond.singleClick {
            requireView().findViewById<TextView>(R.id.tab_start).setBackgroundResource(R.mipmap.home_column_tab1_normal)
            requireView().findViewById<TextView>(R.id.tab_center).setBackgroundResource(R.mipmap.home_column_tab2_normal)
            requireView().findViewById<TextView>(R.id.tab_right).setBackgroundResource(R.mipmap.home_column_tab3_normal)
            requireView().findViewById<TextView>(R.id.tab_right2).setBackgroundResource(R.mipmap.home_column_tab2_select)
            requireView().findViewById<TextView>(R.id.tab_right2).bringToFront()
            requireView().findViewById<TextView>(R.id.tab_right2).setTextColor(Color.parseColor("#0B87E6"))
            requireView().findViewById<TextView>(R.id.tab_center).setTextColor(Color.parseColor("#B3FFFFFF"))
            requireView().findViewById<TextView>(R.id.tab_start).setTextColor(Color.parseColor("#B3FFFFFF"))
            requireView().findViewById<TextView>(R.id.tab_right).setTextColor(Color.parseColor("#B3FFFFFF"))
            requireView().findViewById<ViewPager2>(R.id.home_column_vp).setCurrentItem(3, false)
            addUserPoints("100044")
        }

        // The position indexes noticeData, which loadNoticeData keeps aligned with the views given
        // to the marquee.
        requireView().findViewById<UPMarqueeView>(R.id.center_view_upv).setOnItemClickListener { position, textView ->
            jump("", 0, noticeData[position].loginFlag, noticeData[position].title, noticeData[position].detailUrl)
        }
    }

    private fun createUpView(item: NoticeModel): View {
        // The layout is inflated with no parent, and its root is cast straight to TextView, so
        // center_flipper_item must have a TextView as its root.
        val view = layoutInflater.inflate(R.layout.center_flipper_item, null)
        val textView = view as TextView
        textView.setText(item.title)
        return view
    }

    private fun initIndicatorAndVp() {
        // Tabs are built here only if indicatorData already has entries; otherwise
        // loadCategoryData builds them later, once the home data arrives.
        val indicatorTab = requireView().findViewById<DslTabLayout>(R.id.home_indicator)
        for ((index,data) in indicatorData.withIndex()) {
            indicatorTab.addView(getIndicatorView(data.name,index))
        }
        indicatorTab.configTabLayoutConfig {
            // Only a change the user makes to a different tab scrolls the pager and restyles the
            // tabs here; reselecting a tab or a change driven by the code does neither.
            onSelectIndexChange = { fromIndex, selectList, reselect, fromUser ->
                if (fromUser && !reselect) {
                    val toIndex = selectList.first()
                    requireView().findViewById<ViewPager2>(R.id.home_vp).setCurrentItem(toIndex, true)
                    tabChange(fromIndex,toIndex)
                }
            }
        }
        val homeVpPager = requireView().findViewById<ViewPager2>(R.id.home_vp)
        homeVpPager?.apply {
            adapter = columnPageAdapter
            // A swipe reaches tabChange only through this callback. It restyles from lastSelectPos
            // to the new page and then records that page, so a repeated selection of the same page
            // does nothing.
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    if (lastSelectPos != position) {
                        tabChange(lastSelectPos, position)
                        lastSelectPos = position
                    }
                }
            })
        }
        ViewPager2Delegate.install(homeVpPager, indicatorTab)
    }

    /**
     * The tab at lastPos gets the normal look (grey, normal background, regular typeface), and the
     * tab at currPos gets the selected look that getIndicatorView gives tab 0. The get calls on
     * the tab layout throw IndexOutOfBoundsException if either index is not a current child.
     */
    internal fun tabChange(lastPos: Int, currPos: Int) {
        val lastTabItem =  requireView().findViewById<DslTabLayout>(R.id.home_indicator).get(lastPos)
        lastTabItem.findViewById<TextView>(R.id.tv_name).setTextColor(Color.parseColor("#999999"))
        lastTabItem.findViewById<TextView>(R.id.tv_name).setBackgroundResource(R.drawable.home_indicator_bg_normal)
        lastTabItem.findViewById<TextView>(R.id.tv_name).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)

        val currTabItem = requireView().findViewById<DslTabLayout>(R.id.home_indicator).get(currPos)
        currTabItem.findViewById<TextView>(R.id.tv_name).setTextColor(ContextCompat.getColor(mContext,R.color.theme_color))
        currTabItem.findViewById<TextView>(R.id.tv_name).setBackgroundResource(R.drawable.home_indicator_bg_select)
        currTabItem.findViewById<TextView>(R.id.tv_name).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
    }

    private fun getIndicatorView(item: String, position: Int): View {
        val view = layoutInflater.inflate(R.layout.layout_home_indicator_item, null)
        val textView = view.findViewById<TextView>(R.id.tv_name)
        textView.text = item
        val layoutParams = textView.layoutParams as ViewGroup.MarginLayoutParams
        // The first tab gets a left margin of 15 * getDpi() and starts styled as selected. The
        // last tab gets the same value as its right margin. With a single tab, position 0 takes
        // the first branch, so that tab gets no right margin.
        if (position == 0) {
            layoutParams.leftMargin = 15 * getDpi()
            textView.setBackgroundResource(R.drawable.home_indicator_bg_select)
            textView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            textView.setTextColor(ContextCompat.getColor(mContext,R.color.theme_color))
        } else if (position == indicatorData.size - 1) {
            layoutParams.rightMargin = 15 * getDpi()
        }
        return view
    }

    override fun getContentLayoutId(): Int {
        return R.layout.fragment_main
    }

    /**
     * The banner loops only while the fragment is started, and it is stopped again in onStop.
     */
    override fun onStart() {
        super.onStart()
        homeBanner?.start()
    }

    override fun onStop() {
        super.onStop()
        homeBanner?.stop()
    }

    override fun onDestroy() {
        // The banner is destroyed before super.onDestroy().
        homeBanner?.destroy()
        super.onDestroy()
    }

    //刷新动画
    private fun getRefreshHeader(ctx: Context): ClassicsHeader {
        val mClassicsHeader = ClassicsHeader(ctx)
        mClassicsHeader.setTextSizeTitle(14f)
        // The header hides the last-refresh time and draws in white, with the arrow_down icon at
        // 15 and a 7 right margin.
        mClassicsHeader.setEnableLastTime(false)
        mClassicsHeader.setArrowResource(R.mipmap.arrow_down)
        mClassicsHeader.setDrawableSize(15f)
        mClassicsHeader.setDrawableMarginRight(7f)
        mClassicsHeader.setAccentColor(Color.WHITE)
        return mClassicsHeader
    }

    /**
     * If the request or any loader throws, the handler shows the error view, and hideCustomLoading
     * and refreshOrLoadSuccess are not reached in that run.
     */
    private fun getHomeData() = launch(CustomExceptionHandler {
        showCustomError()
    }) {
        // Only the network call runs on io; the view updates after it run back on the coroutine's
        // own dispatcher.
        val response = withContext(io) {
            HttpRepository.getApiService(Api::class.java).getHomeData()
        }

        hideCustomLoading()
        refreshOrLoadSuccess(requireView().findViewById<SmartRefreshLayout>(R.id.home_refresh_layout))
        loadHomeData(response.data)
    }

    private fun loadHomeData(data: JsonObject?) {
        // A null data object changes nothing. Each section below is read with getAsJsonArray or
        // getAsJsonObject, which return null for a missing key, so the loaders also skip absent
        // sections and leave the previous content in place.
        data?.let {
            val topBanner: JsonArray? = data.getAsJsonArray("topBanner")
            MyLog.d("topBanner:" + topBanner)
            // A missing or empty array hides the banner but leaves the previous items in
            // topBannerList.
            if (topBanner == null || topBanner.size() <= 0) {
                homeBanner?.visibility = View.GONE
            } else {
                val bannerData = Gson().fromJson<List<BannerModel>>(
                    topBanner.toString(),
                    ParameterizedTypeImpl(BannerModel::class.java)
                )
                loadBannerData(bannerData)
            }

            val homeNoticeList: JsonArray? = data.getAsJsonArray("noticeList")
            // A missing or empty noticeList does not call loadNoticeData, so the marquee keeps its
            // earlier notices.
            if (homeNoticeList != null && homeNoticeList.size() > 0) {
                val noticeList = Gson().fromJson<List<NoticeModel>>(homeNoticeList.toString(), ParameterizedTypeImpl(NoticeModel::class.java))
                loadNoticeData(noticeList)
            }

            val appService = data.getAsJsonObject("appService")
            loadHomeColumnData(appService)

            val cmsCategories = data.getAsJsonArray("cmsCategories")
            loadCategoryData(cmsCategories)

            // The four shortcut views each get a click target from their own section; a view whose
            // section is missing keeps any listener set by an earlier load.
            val searchAddress = data.getAsJsonObject("searchAddress")
            loadOtherAttribute(requireView().findViewById<TextView>(R.id.home_search),searchAddress)

            val signAddress = data.getAsJsonObject("signAddress")
            loadOtherAttribute(requireView().findViewById<TextView>(R.id.home_sign),signAddress)

            val orgMapAddress = data.getAsJsonObject("orgMapAddress")
            loadOtherAttribute(requireView().findViewById<TextView>(R.id.home_nearby),orgMapAddress)

            val cmsApi = data.getAsJsonObject("cmsApi")
            loadOtherAttribute(requireView().findViewById<TextView>(R.id.tv_column_all),cmsApi)
        }
    }

    private fun loadBannerData(bannerData: List<BannerModel>?) {
        // The !! means a null list throws here; a non-empty list replaces the banner contents, and
        // an empty one hides the banner.
        if (bannerData!!.size > 0) {
            topBannerList.clear()
            topBannerList.addAll(bannerData)
            homeBanner?.setDatas(topBannerList)
            homeBanner?.visibility = View.VISIBLE
        } else {
            homeBanner?.visibility = View.GONE
        }
    }

    private fun loadNoticeData(noticeData: List<NoticeModel>?) {
        // The parameter shadows the field, so the field is written through this. Clearing both
        // lists before they are refilled keeps marquee positions and notice indices in step.
        if (noticeData != null) {
            this.noticeData.clear()
            this.noticeData.addAll(noticeData)
            upViews.clear()
            for (item in noticeData) {
                upViews.add(createUpView(item))
            }
        }
        // This runs even when noticeData is null, and then it hands the marquee the earlier views
        // again.
        requireView().findViewById<UPMarqueeView>(R.id.center_view_upv).setViews(upViews)
    }

    private fun loadHomeColumnData(appService: JsonObject?) {
        appService?.let {
            homeColumnData.clear()
            // This adds four pages in a fixed order, and the tab buttons depend on those indices.
            // Only the first page fills commonlyUsedList and uses TYPE_FIRST.
            val childModelOne = HomeColumnModel(); childModelOne.layoutType = HomeColumnModel.TYPE_FIRST
            childModelOne.recommendList = getChildDataList(appService.getAsJsonArray("recommendList"))
            childModelOne.commonlyUsedList = getChildDataList(appService.getAsJsonArray("usuallyList"))
            homeColumnData.add(childModelOne)

            val childModelTwo = HomeColumnModel(); childModelTwo.layoutType = HomeColumnModel.TYPE_OTHER
            childModelTwo.recommendList = getChildDataList(appService.getAsJsonArray("serviceCenter"))
            homeColumnData.add(childModelTwo)

            val childModelThree = HomeColumnModel(); childModelThree.layoutType = HomeColumnModel.TYPE_OTHER
            childModelThree.recommendList = getChildDataList(appService.getAsJsonArray("activityCenter"))
            homeColumnData.add(childModelThree)

            val childModelFour = HomeColumnModel(); childModelFour.layoutType = HomeColumnModel.TYPE_OTHER
            childModelFour.recommendList = getChildDataList(appService.getAsJsonArray("bankList"))
            homeColumnData.add(childModelFour)

            // With four pages the limit becomes 4, so every panel page stays built while the tab
            // buttons switch between them.
            if (homeColumnData.size > 1) {
                requireView().findViewById<ViewPager2>(R.id.home_column_vp).setOffscreenPageLimit(homeColumnData.size)
            }

            homeColumnAdapter.setNewData(homeColumnData)
        }
    }

    /**
     * Each element must be an object with id, name, loginFlag, url and logo. The url value goes to
     * detailUrl and logo goes to img. A missing key or a wrong type throws, which passes out
     * through loadHomeData to the handler in getHomeData. A null array gives an empty list.
     */
    private fun getChildDataList(childList: JsonArray?): MutableList<HomeColumnChild> {
        val tmpList = mutableListOf<HomeColumnChild>()
        if (childList != null) {
            for (i in 0 until childList.size()) {
                val model = HomeColumnChild()
                val jsonObject = childList[i].asJsonObject
                model.id = jsonObject["id"].asString
                model.name = jsonObject["name"].asString
                model.loginFlag = jsonObject["loginFlag"].asInt
                model.detailUrl = jsonObject["url"].asString
                model.img = jsonObject["logo"].asString
                tmpList.add(model)
            }
        }
        return tmpList
    }

    private fun loadCategoryData(cmsCategories: JsonArray?) {
        cmsCategories?.let {
            // The old categories are replaced, not merged: the tab models, fragments and tab views
            // are all cleared before they are rebuilt in the same order.
            indicatorData.clear()
            for (i in 0 until cmsCategories.size()) {
                val cmsCategoriesItem: JsonObject = cmsCategories.get(i).asJsonObject
                indicatorData.add(HomeIndicatorModel(cmsCategoriesItem.get("name").asString, cmsCategoriesItem.get("id").asString, cmsCategoriesItem.get("url").asString))
            }

            categoryFragmentList.clear()
            val indicatorTab = requireView().findViewById<DslTabLayout>(R.id.home_indicator)
            indicatorTab.removeAllViews()
            // The new first tab is styled as selected, so the page callback starts again from 0.
            lastSelectPos = 0

            for ((index, item) in indicatorData.withIndex()) {
                // Each category page is a new HomeInformationListFragment built from that
                // category's URL, at the same index as its tab.
                categoryFragmentList.add(HomeInformationListFragment.newInstance(item.url))
                indicatorTab.addView(getIndicatorView(item.name, index))
            }

            // Keeping every category page off-screen alive means that switching tabs does not
            // recreate a list fragment.
            if (categoryFragmentList.size > 1) {
                requireView().findViewById<ViewPager2>(R.id.home_vp).setOffscreenPageLimit(categoryFragmentList.size)
            }

            columnPageAdapter.setNewData(categoryFragmentList)
            // The pager is moved back to page 0 so that it matches the tab that getIndicatorView
            // styled as selected.
            requireView().findViewById<ViewPager2>(R.id.home_vp).currentItem = 0
        }
    }

    private fun loadOtherAttribute(v: View, data: JsonObject?) {
        data?.let {
            // The flag and URL are read once, when the data loads, and captured by the click
            // lambda; that lambda opens the page with an empty id, 0 and an empty title.
            val loginFlag = it["loginFlag"].asInt
            val detailUrl = it["url"].asString

            v.singleClick {
                jump("", 0, loginFlag, "", detailUrl)
            }
        }
    }

    /**
     * The retry runs only getHomeData; the weather is refreshed only by init and by
     * pull-to-refresh.
     */
    override fun errorClickCallback() {
        showCustomLoading()
        getHomeData()
    }

    override fun emptyClickCallback() {
        showCustomLoading()
        getHomeData()
    }

    /**
     * The handler is empty, so a failed request or a bad body leaves the weather views as they
     * were, with no error shown.
     */
    private fun getWeather() = launch(CustomExceptionHandler {

    }) {
        val responseWeather = withContext(io) {
            HttpRepository.getApiService(Api::class.java).getWeather(cityCode = "330000")
        }
        // 解析网络数据
        val weatherJsonObject = JSONObject(responseWeather.string())
        // 获取天气信息
        val liveJsonArray = weatherJsonObject.optJSONArray("lives")
        if (liveJsonArray != null) {
            val live = liveJsonArray.optJSONObject(0)
            if (live != null) {
                // optString returns an empty string for a missing key, so the icon lookup and the
                // description still run with no weather value. The temperature is shown with a
                // degree sign, so "21" is shown as "21°".
                Phoenix.with(requireView().findViewById<SimpleDraweeView>(R.id.home_weather_img)).load(MyUtils.getWeatherIcon(mContext, live.optString("weather")))
                requireView().findViewById<TextView>(R.id.home_weather_desc).text = live.optString("weather")
                requireView().findViewById<TextView>(R.id.home_weather_count).text = live.optString("temperature") + "°"
            }
        }
    }

    /**
     * The request runs in the background and its result is dropped; failures are ignored by the
     * empty handler.
     */
    private fun columnClickStatistics(columnId: String) = launch(CustomExceptionHandler {

    }) {
        val hashMap = HashMap<String,String>()
        hashMap["serviceId"] = columnId
        withContext(io) {
            HttpRepository.getApiService(Api::class.java).homeColumnStatistics(MyUtils.getParam(hashMap))
        }
    }

    private fun addUserPoints(itemCode: String) = launch(CustomExceptionHandler {

    }) {
        val hashMap = HashMap<String,String>()
        hashMap["itemCode"] = itemCode
        val result = withContext(io) {
            // The item code is sent twice: as a query parameter on a URL built from the app's
            // domain, for example ...integral/user/points?itemCode=100042, and inside the
            // parameters from MyUtils.getParam. The result is only logged.
            HttpRepository.getApiService(Api::class.java).userPoints(App.instance.getDoMainUrl() + "integral/user/points?itemCode=" + itemCode, MyUtils.getParam(hashMap))
        }
        MyLog.d("result" + result)
    }
}
