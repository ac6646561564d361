/*
 * Base screen for paged lists. It inflates a shared layout with a SmartRefreshLayout around a
 * RecyclerView and sends the pull-to-refresh and load-more gestures to the abstract refresh() and
 * loadMore(). It then hands control to initLazy(). Subclasses fetch data and report back through
 * success() or error(), which close the running gesture and update the shared page counter.
 */
package com.melvadex.wz.union.base

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.custom.baselib.utils.CommonUtils
import com.melvadex.wz.union.R
import com.melvadex.wz.union.common.MyConstants
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState

abstract class BaseListActivity : BaseActivityImpl() {

    /**
     * Next page to request. success() treats 1 as the first load and only ever increments it;
     * nothing here sets it back to 1.
     */
    var page = 1

    override fun getContentLayoutId(): Int {
        return R.layout.layout_base_list
    }

    override fun init() {
        CommonUtils.setRefreshAttribute(mContext, findViewById(R.id.base_refresh_layout))

        findViewById<SmartRefreshLayout>(R.id.base_refresh_layout).setOnLoadMoreListener {
            loadMore()
        }
        findViewById<SmartRefreshLayout>(R.id.base_refresh_layout).setOnRefreshListener {
            refresh()
        }
        findViewById<RecyclerView>(R.id.base_rv).run {
            layoutManager = LinearLayoutManager(this@BaseListActivity)
        }

        // Called last, so subclasses find the listeners and the layout manager already in place.
        initLazy()
    }

    abstract fun initLazy()

    abstract fun loadMore()

    abstract fun refresh()

    /**
     * Worked cases with PAGE_SIZE 10. If page 1 returns 10 items, load-more is enabled and page
     * moves to 2. If page 1 returns 3, load-more is disabled, page stays 1 and the list is marked
     * as having no more data. If page 1 returns 0, the empty view is also shown.
     */
    protected fun success(currentList: List<*>) {
        if (1 == page) {
            hideCustomLoading()
        }

        if (1 == page && currentList.size != MyConstants.PAGE_SIZE) {
            findViewById<SmartRefreshLayout>(R.id.base_refresh_layout).setEnableLoadMore(false)
        } else {
            findViewById<SmartRefreshLayout>(R.id.base_refresh_layout).resetNoMoreData()
            findViewById<SmartRefreshLayout>(R.id.base_refresh_layout).setEnableLoadMore(true)
            ++page
        }

        // This runs after the increment, so only a short first page can reach it; a full first
        // page has already moved page to 2.
        if (currentList.isEmpty() && 1 == page) {
            showCustomEmpty()
        }

        if (currentList.size != MyConstants.PAGE_SIZE) {
            findViewById<SmartRefreshLayout>(R.id.base_refresh_layout).finishLoadMoreWithNoMoreData()
        }

        // The gesture is finished last, so the no-more-data flag set above is already in place
        // when it closes.
        if (findViewById<SmartRefreshLayout>(R.id.base_refresh_layout).state == RefreshState.Refreshing) {
            findViewById<SmartRefreshLayout>(R.id.base_refresh_layout).finishRefresh(true)
        }

        if (findViewById<SmartRefreshLayout>(R.id.base_refresh_layout).state == RefreshState.Loading) {
            findViewById<SmartRefreshLayout>(R.id.base_refresh_layout).finishLoadMore(true)
        }
    }

    protected fun error(allList: List<*>) {
        if (findViewById<SmartRefreshLayout>(R.id.base_refresh_layout).state == RefreshState.Refreshing) {
            findViewById<SmartRefreshLayout>(R.id.base_refresh_layout).finishRefresh(false)
        }

        if (findViewById<SmartRefreshLayout>(R.id.base_refresh_layout).state == RefreshState.Loading) {
            findViewById<SmartRefreshLayout>(R.id.base_refresh_layout).finishLoadMore(false)
        }

        showCustomError(allList)
    }

    protected fun setBgColor(colorRes: Int) {
        findViewById<ConstraintLayout>(R.id.base_list_parent_cl).setBackgroundColor(ContextCompat.getColor(mContext, colorRes))
        findViewById<SmartRefreshLayout>(R.id.base_refresh_layout).setBackgroundColor(ContextCompat.getColor(mContext, colorRes))
    }

}
