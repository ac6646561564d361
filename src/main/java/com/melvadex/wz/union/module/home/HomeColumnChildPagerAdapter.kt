/*
 * Shows lists of HomeColumnChild as pages. Each adapter item is one list, which is drawn into a
 * nested RecyclerView laid out as a four-column grid with its own HomeColumnChildAdapterSecond. A
 * click on a cell is passed, by its position in that page's list, to the one listener stored
 * through setItemClickListener.
 */
package com.melvadex.wz.union.module.home

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melvadex.wz.union.R

class HomeColumnChildPagerAdapter(dataList: MutableList<List<HomeColumnChild>>) :
    BaseQuickAdapter<List<HomeColumnChild>, BaseViewHolder>(
        R.layout.layout_home_column_child_parent,
        dataList
    ) {

    /**
     * This is read when a click happens, so a listener set after binding still works; when it is
     * null, clicks are ignored.
     */
    private var mSubListener: ((HomeColumnChild) -> Unit)? = null

    override fun convert(holder: BaseViewHolder, item: List<HomeColumnChild>) {
        // The item layout's root view is the RecyclerView itself
        (holder.itemView as RecyclerView).apply {
            layoutManager = GridLayoutManager(this@HomeColumnChildPagerAdapter.context, 4)
            // A new inner adapter is built on every bind, so a recycled page never keeps the list
            // from its previous binding.
            HomeColumnChildAdapterSecond(this@HomeColumnChildPagerAdapter.context, item).apply {
                setOnItemClickListener { _, _, position ->
                    mSubListener?.invoke(item[position])
                }
            }.also {
                adapter = it
            }
        }
    }

    fun setItemClickListener(listener: ((HomeColumnChild) -> Unit)?) {
        mSubListener = listener
    }

}
