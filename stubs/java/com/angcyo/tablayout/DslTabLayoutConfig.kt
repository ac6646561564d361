// Stand-in for DslTabLayout's configuration (com.angcyo.tablayout.DslTabLayoutConfig), written for
// this project: called members only.
package com.angcyo.tablayout

import android.view.View

class DslTabLayoutConfig {

    /** Stored only: this stand-in does not tint tab icons. */
    private var tabEnableIcoColor = true

    /** Told after a selection: the previous index, the selected indexes, a repeat, a user tap. */
    var onSelectIndexChange: (fromIndex: Int, selectIndexList: List<Int>, reselect: Boolean, fromUser: Boolean) -> Unit =
        { _, _, _, _ -> }

    /** Asked before a selection; returning true refuses it. */
    var onSelectItemView: (itemView: View, index: Int, select: Boolean, fromUser: Boolean) -> Boolean =
        { _, _, _, _ -> false }

    fun setTabEnableIcoColor(enable: Boolean) {
        tabEnableIcoColor = enable
    }

    @JvmName("setOnSelectIndexChangeListener")
    fun setOnSelectIndexChange(action: (fromIndex: Int, selectIndexList: List<Int>, reselect: Boolean, fromUser: Boolean) -> Unit) {
        onSelectIndexChange = action
    }

    @JvmName("setOnSelectItemViewListener")
    fun setOnSelectItemView(action: (itemView: View, index: Int, select: Boolean, fromUser: Boolean) -> Boolean) {
        onSelectItemView = action
    }
}
