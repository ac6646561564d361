/*
 * A subclass of the youth Banner that adds only the three standard view constructors. The
 * AttributeSet variants let layouts inflate it from XML.
 */
package com.melvadex.wz.union.common

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerAdapter

/**
 * 首页轮播图
 */
class MyBanner<T, BA : BannerAdapter<T, out RecyclerView.ViewHolder>> : Banner<T, BA> {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
