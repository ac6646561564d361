/*
 * Drives a ViewPager2 nested in a parent fragment, serving pages from a mutable list and keying
 * each page by its fragment's hashCode. The id set is refreshed whenever setNewData replaces the
 * list.
 */
package com.custom.baselib.adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class  PagerAdapterFg(fg: Fragment, var data: MutableList<Fragment>) : FragmentStateAdapter(fg) {
    private var pageIds = data.map { it.hashCode().toLong()  }

    override fun getItemCount() = data.size

    override fun createFragment(position: Int) = data[position]

    fun setNewData(list: List<Fragment>): Unit = data.run {
        if (list !== data) {
            clear()
            if (list.isNotEmpty()) {
                addAll(list)
            }
        } else {
            if (list.isNotEmpty()) {
                // Copying covers the case where list and data are one object, since clear() would
                // empty both.
                val newList = ArrayList(list)
                clear()
                addAll(newList)
            } else {
                clear()
            }
        }
        pageIds = data.map { it.hashCode().toLong() }
        notifyDataSetChanged()
    }

    /**
     * Must agree with pageIds, which derives its ids the same way.
     */
    override fun getItemId(position: Int): Long {
        return data[position].hashCode().toLong()
    }

    /**
     * Reads the snapshot taken at construction or by the last setNewData, not data directly.
     */
    override fun containsItem(itemId: Long): Boolean {
        return pageIds.contains(itemId)
    }
}
