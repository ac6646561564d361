/*
 * Reads the current screen width and height in pixels from the context's display metrics.
 */
package com.custom.baselib.utils

import android.content.Context

object DensityUtil {
    /**
     * 屏幕宽度（px）
     */
    fun getScreenWidth(ctx: Context): Int = ctx.resources.displayMetrics.widthPixels

    /**
     * 屏幕高度（px）
     */
    fun getScreenHeight(ctx: Context): Int = ctx.resources.displayMetrics.heightPixels
}
