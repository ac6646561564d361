/*
 * Banner adapter that shows each BannerModel as a cover image with an optional title.
 * onCreateHolder inflates banner_image_title into an ImageTitleHolder, and onBindView fills that
 * holder for each position.
 */
package com.melvadex.wz.union.common

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.fresco.helper.Phoenix
import com.melvadex.wz.union.R
import com.melvadex.wz.union.entity.BannerModel
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.util.BannerUtils

/**
 * showTitle is set at construction, is never changed in this class, and applies to every banner
 * page.
 */
class ImageTitleAdapter(list: List<BannerModel>, private var showTitle: Boolean = true) :
    BannerAdapter<BannerModel, ImageTitleAdapter.ImageTitleHolder>(list) {
    override fun onCreateHolder(parent: ViewGroup, viewType: Int): ImageTitleHolder {
        val view = BannerUtils.getView(parent, R.layout.banner_image_title)
        return ImageTitleHolder(view)
    }

    override fun onBindView(holder: ImageTitleHolder, data: BannerModel, position: Int, size: Int) {

        if (showTitle) {
            holder.tvTitle.visibility = View.VISIBLE
            holder.tvTitle.text = data.title
        } else {
            holder.tvTitle.visibility = View.GONE
        }

        // Phoenix loads data.cover into the SimpleDraweeView whose id is image.
        Phoenix.with(holder.sdv).load(data.cover)

    }


    class ImageTitleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var sdv: SimpleDraweeView = itemView.findViewById(R.id.image)
        var tvTitle: TextView = itemView.findViewById(R.id.title)
    }
}
