/*
 * Hosts the main screen: a ViewPager2 of three fragments driven by a DslTabLayout whose tabs come
 * from getTab and are restyled in the selection listener. Pages change only through tab selection,
 * and a user tap on index 1 opens NewsDetailActivity instead of a page. init builds the tabs and
 * pager, starts an update check whose download path needs storage permissions, then initialises
 * the SDK.
 */
package com.melvadex.wz.union

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.get
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.angcyo.tablayout.DslTabLayout
import com.angcyo.tablayout.delegate2.ViewPager2Delegate
import com.custom.baselib.adapter.PagerAdapter
import com.custom.baselib.utils.CacheDiskStaticUtils
import com.custom.baselib.utils.MyLog
import com.melvadex.wz.union.base.BaseActivityImpl
import com.melvadex.wz.union.common.MyConstants
import com.melvadex.wz.union.module.home.HomeFragment
import com.melvadex.wz.union.module.my.MyFragment
import com.melvadex.wz.union.module.news_detail.NewsDetailActivity
import com.melvadex.wz.union.module.version.UpdateUtils
import com.melvadex.wz.union.widget.AgreementDialog

import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.ktx.withPermissionsCheck

class MainActivity : BaseActivityImpl() {

    /**
     * Holds the tab index the user last selected, set in the selection listener.
     */
    var chooseFragmentIndex = 0
    private val titles = arrayOf("首页", "商城", "我的")
    /**
     * Indexed by tab position in the same order as titles; getTab and the selection listener never
     * apply the index 1 entries.
     */
    val imgResSelect = arrayOf(
        R.mipmap.main_tab_icon1_press,
        R.mipmap.mian_tab_icon3_press,
        R.mipmap.main_tab_icon2_press
    )
    val imgResNormal = arrayOf(
        R.mipmap.main_tab_icon1_normal,
        R.mipmap.mian_tab_icon3_press,
        R.mipmap.main_tab_icon2_normal
    )
    /**
     * initIndicatorAndViewPager reads its size and hands it to the adapter, so it has to be filled
     * by then; list order is page order, matching titles.
     */
    private val fragments = ArrayList<Fragment>()
    /**
     * Built on first use by init's update check and reused by downLoadApk.
     */
    private val updateUtils by lazy {
        UpdateUtils(mContext, supportFragmentManager)
    }

    override fun getContentLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initData() {
        fragments.run {
            add(HomeFragment())
            add(MyFragment())
            add(MyFragment())
        }
    }

    override fun init() {
        setTitleVisible(false)
        initIndicatorAndViewPager()
        updateUtils.checkUpdate(this, { downLoadApk(it) }, {})
        //只有第一次进入app才会有提示
        if (CacheDiskStaticUtils.getString(AgreementDialog.AGREEMENT_FIRST).isNullOrEmpty()) {
            AgreementDialog(mContext) {
                //初始化SDK
                App.instance.initUseSDK()
            }.show()
        } else {
            App.instance.initUseSDK()
        }
        //安全认证地址
        MyLog.d("认证地址:${MyConstants.RZ_URL}")
    }

    //初始化顶部指示器和viewpager
    private fun initIndicatorAndViewPager() {
        val indicator = findViewById<DslTabLayout>(R.id.indicator)
        indicator.setItemIsEquWidth(true)
        indicator.setDrawIndicator(false)
        val vp = findViewById<ViewPager2>(R.id.vp)
        titles.forEachIndexed { index, _ ->
            indicator.addView(getTab(index))
        }
        indicator.configTabLayoutConfig {
            //关闭图标着色
            setTabEnableIcoColor(false)
            // Only user-made changes to a different tab restyle tabs and move the pager, without
            // animation.
            setOnSelectIndexChange { fromIndexList, itemSelectIndexList, reselect, fromUser ->
                if (fromUser && !reselect) {
                    //商城点击单独处理
                    val currentIndex = itemSelectIndexList.first()

                    // Index 1 has no page of its own, so the pager stays where it is.
                    if (currentIndex != 1) {
                        vp.setCurrentItem(currentIndex, false)
                    }

                    //恢复之前
                    indicator[fromIndexList].apply {
                        // The previous tab goes back to grey text and its normal icon; below, the
                        // new tab gets the theme colour and its selected icon.
                        if (fromIndexList != 1) {
                            findViewById<TextView>(R.id.tab_main_tv).setTextColor(Color.parseColor("#858B9C"))
                            findViewById<ImageView>(R.id.tab_main_iv).setImageResource(imgResNormal[fromIndexList])
                        }
                    }
                    //选择
                    indicator[currentIndex].apply {
                        if (currentIndex != 1) {
                            findViewById<TextView>(R.id.tab_main_tv).setTextColor(ContextCompat.getColor(mContext, R.color.theme_color))
                            findViewById<ImageView>(R.id.tab_main_iv).setImageResource(imgResSelect[currentIndex])

                        }
                    }
                    chooseFragmentIndex = currentIndex
                }
            }
            // Returning true intercepts the selection, so a user tap on index 1 never selects that
            // tab and instead hands checkLogin a block that opens NewsDetailActivity; other taps
            // return false and select normally.
            setOnSelectItemView { itemView, index, select, fromUser ->
                var needIntercept = false
                if (index == 1 && fromUser) {
                    checkLogin {
                        NewsDetailActivity.start(
                            mContext,
                            "",
                            "商城",
                            "http://shopping.union.example:8001/index.php/wap?auditVersion=1&from=out&token={0}"
                        )
                    }
                    needIntercept = true
                }
                needIntercept
            }
        }
        vp.run {
            // With three fragments, every page stays within the retained range and is not
            // recreated when switching tabs.
            offscreenPageLimit = fragments.size
            adapter = PagerAdapter(
                this@MainActivity,
                fragments
            )
            // With swiping off, ViewPager2Delegate keeps pager and tabs in step, so tabs alone
            // change pages.
            isUserInputEnabled = false
            ViewPager2Delegate.install(this, indicator)
        }
    }

    /**
     * Index 1 shows only the tv_ll2 block with its centred label and no icon; other tabs show
     * tv_ll with the normal icon, and tab 0 gets its selected icon because it is shown first.
     */
    private fun getTab(position: Int): View {
        //初始化Tab
        val inflate = layoutInflater.inflate(R.layout.layout_main_tab, null)
        var tabMainTV = inflate.findViewById<TextView>(R.id.tab_main_tv)
        val tvLL = inflate.findViewById<View>(R.id.tv_ll)
        val tvLL2 = inflate.findViewById<View>(R.id.tv_ll2)

        tabMainTV.text = titles[position] //注意不要这样写方式:  tab_main_tv.setText(titles[position])
        //找到相关联的视图组件
        var tabMainIV = inflate.findViewById<ImageView>(R.id.tab_main_iv)
        if (position != 1) {
            tabMainIV.setImageResource(imgResNormal[position])
        }
        if (position == 0) {
            tabMainIV.setImageResource(imgResSelect[0])
        }
        var tv = inflate.findViewById<TextView>(R.id.tab_center_tv)
        tv.text = titles[position]
        if (position == 1) {
            tvLL.visibility = View.GONE
            tvLL2.visibility = View.VISIBLE
        } else {
            tvLL2.visibility = View.GONE
            tvLL.visibility = View.VISIBLE
        }

        return inflate
    }

    /**
     * The download starts only once both storage permissions are granted; the rationale step
     * proceeds at once, and denial or never-ask-again both end in the same error toast.
     */
    private fun downLoadApk(url: String) {
        withPermissionsCheck(
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            onShowRationale = ::requestPermission,
            onPermissionDenied = ::downLoadApkDenied,
            onNeverAskAgain = ::downLoadApkAskAgain
        ) {
            updateUtils.downloadApk(this@MainActivity, url)
        }
    }

    private fun downLoadApkDenied() {
        toastError("没有文件读写权限!")
    }

    private fun downLoadApkAskAgain() {
        toastError("没有文件读写权限!")
    }

    private fun requestPermission(request: PermissionRequest) {
        request.proceed()
    }


}
