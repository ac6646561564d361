/*
 * Binds the three-thumbnail row template, which is templateType 3. It sets the shared text fields
 * and title colour, gives three image views the same size based on a third of the screen width,
 * and loads the first three covers into them. A tap greys the title, records the id and opens the
 * news detail page.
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

class InformationProvider2 : BaseItemProvider<InformationModel>() {
    override val layoutId: Int
        get() = R.layout.layout_information_template02
    override val itemViewType: Int
        get() = InformationModel.SHOW_TYPE_02

    override fun convert(helper: BaseViewHolder, item: InformationModel) {
        helper.setText(R.id.information_title, item.newsTitle)
            .setText(R.id.information_date, item.updateTime)
            .setText(R.id.information_zan_count, item.newsZanCount + "赞")
            .setText(R.id.information_look_count, item.newsLookCount + "阅")
        CommonUtils.setTextColor(helper.getView<TextView>(R.id.information_title), item.newsId)

        val sdv1 = helper.getView<SimpleDraweeView>(R.id.information_sdv1)
        // The width is a third of the screen minus 15 times getDpi(), and the height is that width
        // times 77/115, all in integer pixels. For example, with a 1080-pixel screen and getDpi()
        // of 3, the width is 360 - 45 = 315. The height is 315 * 77 / 115 = 24255 / 115 = 210,
        // because integer division drops the fraction.
        sdv1.layoutParams.width = DensityUtil.getScreenWidth(context) / 3 - (15 * getDpi())
        sdv1.layoutParams.height = (DensityUtil.getScreenWidth(context) / 3 - (15 * getDpi())) * 77 / 115

        val sdv2 = helper.getView<SimpleDraweeView>(R.id.information_sdv2)
        // Same size as sdv1, so the three thumbnails share one width and height.
        sdv2.layoutParams.width = DensityUtil.getScreenWidth(context) / 3 - (15 * getDpi())
        sdv2.layoutParams.height = (DensityUtil.getScreenWidth(context) / 3 - (15 * getDpi())) * 77 / 115

        val sdv3 = helper.getView<SimpleDraweeView>(R.id.information_sdv3)
        sdv3.layoutParams.width = DensityUtil.getScreenWidth(context) / 3 - (15 * getDpi())
        sdv3.layoutParams.height = (DensityUtil.getScreenWidth(context) / 3 - (15 * getDpi())) * 77 / 115

        // All three loads share one try, so an exception in the first load skips the other two.
        try {
            // A missing cover (null covers, or fewer than three) loads null, which clears that
            // thumbnail of a recycled view.
            Phoenix.with(sdv1)
                .load(item.newsCovers?.getOrNull(0))
            Phoenix.with(sdv2)
                .load(item.newsCovers?.getOrNull(1))
            Phoenix.with(sdv3)
                .load(item.newsCovers?.getOrNull(2))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same click handling as the other templates, independent of which thumbnail was tapped.
     */
    override fun onClick(helper: BaseViewHolder, view: View, data: InformationModel, position: Int) {
        helper.setTextColor(R.id.information_title, Color.parseColor("#999999"))
        CommonUtils.setClickStatus(data.newsId)
        NewsDetailActivity.start(context, data.newsId, data.newsTitle, data.newsDetailUrl)
    }
}
