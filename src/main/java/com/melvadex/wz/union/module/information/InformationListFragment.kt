/*
 * Shows the information list on top of the shared list fragment base. newInstance stores the
 * category, keyword and organisation id as arguments. initData restores them and builds the
 * adapter over an empty list. initLazy then binds that adapter to the base layout's RecyclerView.
 */
package com.melvadex.wz.union.module.information

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.melvadex.wz.union.R
import com.melvadex.wz.union.base.BaseListFragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class InformationListFragment : BaseListFragment() {
    companion object {
        private const val CATE_ID = "cate_id"
        private const val KEY_WORD = "search_key"
        private const val ORG_ID = "org_id"
        /**
         * key and orgId default to empty strings, so a caller may pass only a category id.
         */
        fun newInstance(cateId: String, key: String = "", orgId: String = ""): InformationListFragment {
            val fragment = InformationListFragment()
            val bundle = Bundle()
            bundle.putString(CATE_ID, cateId)
            bundle.putString(KEY_WORD, key)
            bundle.putString(ORG_ID, orgId)
            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var dataList: MutableList<InformationModel>
    private lateinit var adapter: InformationAdapter

    private var cateId = ""
    private var keyWord = ""
    private var orgId = ""

    override fun initData() {
        dataList = ArrayList()
        adapter = InformationAdapter(dataList)
        // A missing argument, or no arguments bundle at all, reads as an empty string.
        cateId = arguments?.getString(CATE_ID) ?: ""
        keyWord = arguments?.getString(KEY_WORD) ?: ""
        orgId = arguments?.getString(ORG_ID) ?: ""
    }

    /**
     * Only resets the page counter inherited from the base class to the first page.
     */
    override fun refresh() {
        page = 1
    }

    /**
     * Needs the fragment's view to exist, because view!! throws otherwise. It turns off
     * pull-to-refresh and nested scrolling on the base refresh layout, then binds the adapter that
     * initData created.
     */
    override fun initLazy() {
        val refreshLayout = view!!.findViewById<SmartRefreshLayout>(R.id.base_refresh_layout)
        refreshLayout.setEnableRefresh(false)
        refreshLayout.isNestedScrollingEnabled = false
        view!!.findViewById<RecyclerView>(R.id.base_rv).adapter = adapter
    }

    override fun emptyClickCallback() {

    }

    override fun loadMore() {

    }

    override fun errorClickCallback() {

    }
}
