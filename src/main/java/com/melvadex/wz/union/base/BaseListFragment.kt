/*
 * Fragment base for paged lists. It works the same way as the activity base: one shared layout,
 * gestures sent to refresh() and loadMore(), and page bookkeeping in success() and error(). Every
 * view lookup goes through requireView().
 */
package com.melvadex.wz.union.base

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.custom.baselib.utils.CommonUtils
import com.melvadex.wz.union.R
import com.melvadex.wz.union.common.MyConstants
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState

abstract class BaseListFragment : BaseFragmentImpl() {

    var page = 1

    override fun getContentLayoutId(): Int {
        return R.layout.layout_base_list
    }

    /**
     * requireView() throws if the fragment has no view yet, so init() and the result callbacks
     * must run only while the view exists.
     */
    override fun init() {
        CommonUtils.setRefreshAttribute(mContext, requireView().findViewById(R.id.base_refresh_layout))

        requireView().findViewById<SmartRefreshLayout>(R.id.base_refresh_layout).setOnLoadMoreListener {
            loadMore()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.base_refresh_layout).setOnRefreshListener {
            refresh()
        }
        requireView().findViewById<RecyclerView>(R.id.base_rv).run {
            layoutManager = LinearLayoutManager(context)
        }
        initLazy()
    }

    abstract fun initLazy()

    abstract fun loadMore()

    abstract fun refresh()

    fun success(currentList: List<*>) {
        if (1 == page) {
            hideCustomLoading()
        }

        // A full page (size equal to PAGE_SIZE) keeps load-more enabled and advances page. A short
        // first page disables load-more and leaves page at 1.
        if (1 == page && currentList.size != MyConstants.PAGE_SIZE) {
            requireView().findViewById<SmartRefreshLayout>(R.id.base_refresh_layout).setEnableLoadMore(false)
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.base_refresh_layout).resetNoMoreData()
            requireView().findViewById<SmartRefreshLayout>(R.id.base_refresh_layout).setEnableLoadMore(true)
            ++page
        }

        if (currentList.isEmpty() && 1 == page) {
            showCustomEmpty()
        }

        // Any short page marks the list as having no more data. For example, if page 2 returns 4
        // items, page still moves to 3 above, and further loads stop here.
        if (currentList.size != MyConstants.PAGE_SIZE) {
            requireView().findViewById<SmartRefreshLayout>(R.id.base_refresh_layout).finishLoadMoreWithNoMoreData()
        }

        if (requireView().findViewById<SmartRefreshLayout>(R.id.base_refresh_layout).state == RefreshState.Refreshing) {
            requireView().findViewById<SmartRefreshLayout>(R.id.base_refresh_layout).finishRefresh(true)
        }

        if (requireView().findViewById<SmartRefreshLayout>(R.id.base_refresh_layout).state == RefreshState.Loading) {
            requireView().findViewById<SmartRefreshLayout>(R.id.base_refresh_layout).finishLoadMore(true)
        }
    }

    /**
     * Closes whichever gesture is running as failed, then passes the list it was given to
     * showCustomError().
     */
    protected fun error(allList: List<*>) {
        if (requireView().findViewById<SmartRefreshLayout>(R.id.base_refresh_layout).state == RefreshState.Refreshing) {
            requireView().findViewById<SmartRefreshLayout>(R.id.base_refresh_layout).finishRefresh(false)
        }

        if (requireView().findViewById<SmartRefreshLayout>(R.id.base_refresh_layout).state == RefreshState.Loading) {
            requireView().findViewById<SmartRefreshLayout>(R.id.base_refresh_layout).finishLoadMore(false)
        }

        showCustomError(allList)
    }

}
