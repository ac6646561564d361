/*
 * Feeds a ViewPager2 owned by an activity from a mutable fragment list. Each fragment's hashCode
 * serves as its item id, so containsItem can tell which kept fragments still belong after
 * setNewData replaces the list.
 */
package com.custom.baselib.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class  PagerAdapter(fg: FragmentActivity,var data:MutableList<Fragment>) : FragmentStateAdapter(fg) {
    private var pageIds = data.map { it.hashCode().toLong()  }

    override fun getItemCount() = data.size

    override fun createFragment(position: Int) = data[position]

    fun setNewData(list: List<Fragment>): Unit = data.run {
        // When list is data itself, it is copied first, because clear() would otherwise empty the
        // source before addAll.
        if (list !== data) {
            clear()
            if (list.isNotEmpty()) {
                addAll(list)
            }
        } else {
            if (list.isNotEmpty()) {
                val newList = ArrayList(list)
                clear()
                addAll(newList)
            } else {
                clear()
            }
        }
        // Ids are rebuilt before notifying, so containsItem checks the new set.
        pageIds = data.map { it.hashCode().toLong() }
        notifyDataSetChanged()
    }

    override fun getItemId(position: Int): Long {
        return data[position].hashCode().toLong()
    }

    override fun containsItem(itemId: Long): Boolean {
        return pageIds.contains(itemId)
    }
}
