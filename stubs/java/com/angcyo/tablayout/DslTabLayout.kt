// Stand-in for DslTabLayout (com.angcyo.tablayout), written for this project: called members only.
// A horizontal LinearLayout whose child views are the tabs; tapping a child selects its index.
package com.angcyo.tablayout

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

open class DslTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val tabConfig = DslTabLayoutConfig()
    private var itemIsEquWidth = false
    private var drawIndicator = true
    private var selectedView: View? = null

    /** Told after every selection that went through; ViewPager2Delegate moves the pager with it. */
    internal var onTabSelected: ((index: Int, fromUser: Boolean) -> Unit)? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
    }

    /** Index of the selected tab, -1 while there are none. */
    val currentItemIndex: Int
        get() = selectedView?.let { indexOfChild(it) } ?: -1

    /** Gives every tab the same width. */
    fun setItemIsEquWidth(equWidth: Boolean) {
        itemIsEquWidth = equWidth
        for (i in 0 until childCount) applyWidth(getChildAt(i))
        requestLayout()
    }

    /** Stored only: this stand-in draws no indicator. */
    fun setDrawIndicator(drawIndicator: Boolean) {
        this.drawIndicator = drawIndicator
    }

    fun configTabLayoutConfig(config: DslTabLayoutConfig.() -> Unit) {
        tabConfig.config()
    }

    /**
     * Selects tab [index]. onSelectItemView may refuse it by returning true; otherwise the tab
     * becomes selected and, when [notify], onSelectIndexChange is told.
     */
    fun setCurrentItem(index: Int, notify: Boolean = true, fromUser: Boolean = false) {
        val view = getChildAt(index) ?: return
        if (tabConfig.onSelectItemView(view, index, true, fromUser)) return
        val fromIndex = currentItemIndex
        selectedView?.takeIf { it !== view }?.isSelected = false
        selectedView = view
        view.isSelected = true
        if (notify) tabConfig.onSelectIndexChange(fromIndex, listOf(index), index == fromIndex, fromUser)
        onTabSelected?.invoke(index, fromUser)
    }

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        applyWidth(child)
        child.setOnClickListener { setCurrentItem(indexOfChild(it), notify = true, fromUser = true) }
        // The first tab is selected without a callback.
        if (selectedView == null) {
            selectedView = child
            child.isSelected = true
        }
    }

    override fun onViewRemoved(child: View) {
        super.onViewRemoved(child)
        if (child === selectedView) selectedView = null
    }

    private fun applyWidth(child: View) {
        if (!itemIsEquWidth) return
        (child.layoutParams as? LayoutParams)?.apply {
            width = 0
            weight = 1f
        }
    }
}
