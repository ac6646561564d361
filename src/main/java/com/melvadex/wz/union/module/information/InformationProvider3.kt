/*
 * Binds the large-cover row template, which is templateType 2. It sizes the cover's height from
 * the screen width, loads the first cover, and sets the text fields. A play icon is shown only for
 * certain infoType values. A tap greys the title, records the id and opens the news detail page.
 */
package com.melvadex.wz.union.module.information

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.custom.baselib.utils.CommonUtils
import com.custom.baselib.utils.DensityUtil
import com.custom.baselib.utils.getDpi
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.fresco.helper.Phoenix
import com.melvadex.wz.union.R
import com.melvadex.wz.union.module.news_detail.NewsDetailActivity

class InformationProvider3 : BaseItemProvider<InformationModel>() {
    override val layoutId: Int
        get() = R.layout.layout_information_template03
    override val itemViewType: Int
        get() = InformationModel.SHOW_TYPE_03

    override fun convert(helper: BaseViewHolder, item: InformationModel) {
        val sdv = helper.getView<SimpleDraweeView>(R.id.information_sdv)
        // The height is the screen width minus 30 times getDpi(), divided by 2.35 and truncated by
        // toInt. For example, with a 1080-pixel screen and getDpi() of 3, that is 990 / 2.35 =
        // 421.28, so 421 pixels. The width comes from the layout.
        sdv.layoutParams.height = ((DensityUtil.getScreenWidth(context) - 30 * getDpi()) / 2.35).toInt()
        try {
            // A null or empty covers array passes null to load, which clears a recycled view.
            Phoenix.with(sdv)
                .load(item.newsCovers?.getOrNull(0))
        } catch (e: Exception) {
            // Only the image load is guarded, so the text fields below still bind after a failed
            // load.
            e.printStackTrace()
        }
        helper.setText(R.id.information_title, item.newsTitle)
            .setText(R.id.information_date, item.updateTime)
            .setText(R.id.information_zan_count, item.newsZanCount + "赞")
            .setText(R.id.information_look_count, item.newsLookCount + "阅")

        // BRVAH's setGone(id, false) makes the view visible. The icon shows for infoType 1 or 2
        // and is hidden for any other value. Both branches run on every bind, so a recycled row
        // never keeps a stale icon.
        if (item.infoType == 1 || item.infoType == 2) {
            helper.setGone(R.id.item_play_iv, false)
        } else {
            helper.setGone(R.id.item_play_iv, true)
        }

        CommonUtils.setTextColor(helper.getView<TextView>(R.id.information_title), item.newsId)
    }

    /**
     * Identical to the other providers: grey the title, record the id, then open
     * NewsDetailActivity with id, title and url.
     */
    override fun onClick(helper: BaseViewHolder, view: View, data: InformationModel, position: Int) {
        helper.setTextColor(R.id.information_title, Color.parseColor("#999999"))
        CommonUtils.setClickStatus(data.newsId)
        NewsDetailActivity.start(context, data.newsId, data.newsTitle, data.newsDetailUrl)
    }
}
