/*
 * Binds each column entry's name and image into a layout_home_column_item_second row and pads
 * cells by position.
 */
package com.melvadex.wz.union.module.home

import android.content.Context

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.custom.baselib.utils.getDpi
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.fresco.helper.Phoenix
import com.melvadex.wz.union.R

class HomeColumnChildAdapterSecond(context: Context, private val dataList: List<HomeColumnChild>) :
		BaseQuickAdapter<HomeColumnChild, BaseViewHolder>(R.layout.layout_home_column_item_second, dataList.toMutableList()) {

	override fun convert(holder: BaseViewHolder, item: HomeColumnChild) {
		holder.setText(R.id.tv_title, item.name)
		Phoenix.with(holder.getView<SimpleDraweeView>(R.id.sdv))
				.load(item.img)

		// Positions 0 to 3 get top padding and 4 to 7 bottom padding, fitting an eight-item page;
		// any other position keeps its view's existing padding.
		when (holder.adapterPosition) {
			0, 1, 2, 3 -> holder.itemView.setPadding(0, getDpi() * 10, 0, 0)
			4, 5, 6, 7 -> holder.itemView.setPadding(0, 0, 0, getDpi() * 10)
		}
	}
}
