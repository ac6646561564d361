/*
 * Loads one list of InformationModel items from the url given to newInstance and shows it, with
 * refresh and load-more turned off. initData must run before initLazy, because it sets the
 * lateinit list and adapter that initLazy attaches before fetching. getData makes the request on
 * io, replaces the list contents when page is 1, and passes the new items to success. The empty
 * and error retry callbacks show loading and fetch again.
 */
package com.melvadex.wz.union.module.home

import android.os.Bundle

import androidx.recyclerview.widget.RecyclerView

import com.custom.baselib.network.CustomExceptionHandler
import com.custom.baselib.network.HttpRepository
import com.melvadex.wz.union.R
import com.melvadex.wz.union.base.BaseListFragment
import com.melvadex.wz.union.module.information.InformationAdapter
import com.melvadex.wz.union.module.information.InformationModel
import com.melvadex.wz.union.network.Api
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HomeInformationListFragment : BaseListFragment() {

    private var url = ""
    private lateinit var adapter: InformationAdapter
    private lateinit var dataList: MutableList<InformationModel>

    companion object {
        fun newInstance(url: String) = HomeInformationListFragment().apply {
            val bundle = Bundle().apply {
                putString("url", url)
            }
            arguments = bundle
        }
    }

    override fun initLazy() {
        requireView().findViewById<RecyclerView>(R.id.base_rv).adapter = adapter
        // 下拉刷新
        requireView().findViewById<SmartRefreshLayout>(R.id.base_refresh_layout).setEnableRefresh(
            false
        )
        requireView().findViewById<SmartRefreshLayout>(R.id.base_refresh_layout).setEnableLoadMore(
            false
        )
        getData()
    }

    override fun initData() {
        showCustomLoading()
        // If there is no arguments bundle, toString turns the null into the text "null", not an
        // empty url.
        url = arguments?.getString("url", "").toString()
        dataList = mutableListOf()
        adapter = InformationAdapter(dataList)
    }

    override fun emptyClickCallback() {
        showCustomLoading()
        getData()
    }

    override fun errorClickCallback() {
        showCustomLoading()
        getData()
    }

    override fun refresh() {}

    override fun loadMore() {}


    private fun getData(): Job {
        // Any exception from the request shows the error view in place of the content.
        return launch(CustomExceptionHandler {
            showCustomError()
        }) {
            val response = withContext(io) {
                val apiService = HttpRepository.getApiService(Api::class.java)
                apiService.getHomeInformationList(url)
            }
            hideCustomLoading()
            response.data?.let {
                // 显示内容
                if (page == 1) {
                    dataList.clear()
                }
                dataList.addAll(it)
                adapter.setList(dataList)
                success(it)
            }
        }
    }
}
