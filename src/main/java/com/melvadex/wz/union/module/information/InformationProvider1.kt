/*
 * Binds the single-cover row template, which is templateType 1, and opens the news detail page on
 * tap. convert loads the first cover, sets the title, date and counts, and colours the title
 * through CommonUtils by news id. onClick greys the title at once and records the id with
 * setClickStatus before starting NewsDetailActivity.
 */
package com.melvadex.wz.union.module.information

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.custom.baselib.utils.CommonUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.fresco.helper.Phoenix
import com.melvadex.wz.union.R
import com.melvadex.wz.union.module.news_detail.NewsDetailActivity

class InformationProvider1 : BaseItemProvider<InformationModel>() {
    override val layoutId: Int
        get() = R.layout.layout_information_template01
    override val itemViewType: Int
        get() = InformationModel.SHOW_TYPE_01

    override fun convert(helper: BaseViewHolder, item: InformationModel) {
        val sdv = helper.getView<SimpleDraweeView>(R.id.information_sdv)
        // Image errors are caught and printed, so one bad cover does not stop the text fields
        // below from binding.
        try {
            // A null or empty covers array passes null to load, which clears a recycled view.
            Phoenix.with(sdv)
                .load(item.newsCovers?.getOrNull(0))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Each count is shown with a suffix appended to its text. For example, likeNum "12" shows
        // as "12赞", and an empty count shows the suffix alone.
        helper.setText(R.id.information_title, item.newsTitle)
            .setText(R.id.information_date, item.updateTime)
            .setText(R.id.information_zan_count, item.newsZanCount + "赞")
            .setText(R.id.information_look_count, item.newsLookCount + "阅")

        // The colour is set on every bind because onClick greys the view directly. Without this, a
        // recycled holder would carry that grey to another item.
        CommonUtils.setTextColor(helper.getView<TextView>(R.id.information_title), item.newsId)
    }

    override fun onClick(helper: BaseViewHolder, view: View, data: InformationModel, position: Int) {
        // Changes only the clicked row's view. The recorded id is what later binds pass to
        // CommonUtils.setTextColor.
        helper.setTextColor(R.id.information_title, Color.parseColor("#999999"))
        CommonUtils.setClickStatus(data.newsId)
        NewsDetailActivity.start(context, data.newsId, data.newsTitle, data.newsDetailUrl)
    }
}
