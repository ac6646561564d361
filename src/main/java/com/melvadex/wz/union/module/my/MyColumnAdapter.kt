/*
 * Binds each MyColumnModel to a layout_my_sign_item row. The name goes into the text view, and the
 * icon is loaded into the SimpleDraweeView through Phoenix.
 */
package com.melvadex.wz.union.module.my

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.fresco.helper.Phoenix
import com.melvadex.wz.union.R

class MyColumnAdapter(dataList:MutableList<MyColumnModel>):BaseQuickAdapter<MyColumnModel, BaseViewHolder>(R.layout.layout_my_sign_item,dataList) {
    override fun convert(holder: BaseViewHolder, item: MyColumnModel) {
        holder.setText(R.id.tv,item.name)
        // A non-empty logo address wins; only when it is empty is the local res value loaded
        // instead.
        if (item.logo.isNotEmpty()){
            Phoenix.with(holder.getView<SimpleDraweeView>(R.id.iv)).load(item.logo)
        }else{
            Phoenix.with(holder.getView<SimpleDraweeView>(R.id.iv)).load(item.res)
        }
    }


}
