/*
 * Renders one news row of layout template 05 in a multi-type list and opens the article when it is
 * tapped. convert fills the title, the date and the like and read counts. onClick greys the title,
 * records the click by newsId and starts NewsDetailActivity. itemViewType ties this provider to
 * InformationModel.SHOW_TYPE_05, so the adapter sends only rows of that type here.
 */
package com.melvadex.wz.union.module.information

import android.graphics.Color
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.custom.baselib.utils.CommonUtils
import com.melvadex.wz.union.R
import com.melvadex.wz.union.module.news_detail.NewsDetailActivity

class InformationProvider5 : BaseItemProvider<InformationModel>() {
    override fun convert(helper: BaseViewHolder, item: InformationModel) {
        helper.setText(R.id.information_title, item.newsTitle)
            .setText(R.id.information_date, item.updateTime)
            .setText(R.id.information_zan_count, "${item.newsZanCount}赞")
            .setText(R.id.information_look_count, "${item.newsLookCount}阅")
        // Runs on every bind, so a recycled view gets its title colour from the current item's
        // newsId and does not keep the grey set on an earlier tap.
        CommonUtils.setTextColor(helper.getView<TextView>(R.id.information_title), item.newsId)
    }

    override fun onClick(helper: BaseViewHolder, view: View, data: InformationModel, position: Int) {
        helper.setTextColor(R.id.information_title, Color.parseColor("#999999"))
        // Uses the same newsId key that convert passes when it picks the title colour.
        CommonUtils.setClickStatus(data.newsId)
        NewsDetailActivity.start(context, data.newsId, data.newsTitle, data.newsDetailUrl)
    }

    override val itemViewType: Int
        get() = InformationModel.SHOW_TYPE_05

    override val layoutId: Int
        get() = R.layout.layout_information_template05
}
