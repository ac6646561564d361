// Stand-in for DslTabLayout's ViewPager2Delegate (com.angcyo.tablayout.delegate2), written for this
// project: called members only. Keeps a ViewPager2 and a DslTabLayout on the same index.
package com.angcyo.tablayout.delegate2

import androidx.viewpager2.widget.ViewPager2
import com.angcyo.tablayout.DslTabLayout

class ViewPager2Delegate private constructor(
    private val viewPager: ViewPager2,
    private val tabLayout: DslTabLayout?
) : ViewPager2.OnPageChangeCallback() {

    init {
        viewPager.registerOnPageChangeCallback(this)
        tabLayout?.onTabSelected = { index, _ ->
            if (viewPager.currentItem != index) viewPager.setCurrentItem(index, false)
        }
    }

    /**
     * Only the selected page reaches the tabs here; DslTabLayout's delegate also forwards scroll
     * offsets, so its indicator follows a swipe.
     */
    override fun onPageSelected(position: Int) {
        val tab = tabLayout ?: return
        if (tab.currentItemIndex != position) tab.setCurrentItem(position, notify = true, fromUser = false)
    }

    companion object {
        @JvmStatic
        fun install(viewPager: ViewPager2, tabLayout: DslTabLayout?): ViewPager2Delegate =
            ViewPager2Delegate(viewPager, tabLayout)
    }
}
