/*
 * Converts dp values to whole pixels using the screen density.
 */
package com.melvadex.wz.union.widget.home_tab.utils

import android.content.Context

object DisplayUtil {
    /**
     * dp 转 px（四舍五入）
     */
    fun dp2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds positive results, so 3 dp at density 1.5 gives 4.5
        // and becomes 5.
        return (dpValue * scale + 0.5f).toInt()
    }
}
