/*
 * Binds each column entry's name and image into a layout_home_column_item row, loading img into
 * the SimpleDraweeView through Phoenix.
 */
package com.melvadex.wz.union.module.home

import android.content.Context

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.fresco.helper.Phoenix
import com.melvadex.wz.union.R

/**
 * toMutableList copies the entries into the base adapter, so later changes to the caller's list
 * don't show here.
 */
class HomeColumnChildAdapter(context: Context, private val dataList: List<HomeColumnChild>) :
		BaseQuickAdapter<HomeColumnChild, BaseViewHolder>(R.layout.layout_home_column_item, dataList.toMutableList()) {

	override fun convert(holder: BaseViewHolder, item: HomeColumnChild) {
		holder.setText(R.id.tv_title, item.name)
		Phoenix.with(holder.getView<SimpleDraweeView>(R.id.sdv))
				.load(item.img)
	}
}
