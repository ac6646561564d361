/*
 * An image engine for the picture selector library, backed by Glide and handed out as one lazily
 * created shared instance. Plain previews, folder covers and grid thumbnails load straight into an
 * ImageView, and covers and thumbnails are resized and center-cropped. The preview variant with a
 * callback decodes a bitmap, reports when loading starts and ends, and shows it either in the
 * normal ImageView or, for long images, in the subsampling view, hiding the other one.
 */
package com.melvadex.wz.union.common

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.ImageViewTarget
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.listener.OnImageCompleteCallback
import com.luck.picture.lib.tools.MediaUtils
import com.luck.picture.lib.widget.longimage.ImageSource
import com.luck.picture.lib.widget.longimage.ImageViewState
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView

/**
 * 图片选择器使用 Glide 加载图片
 */
class GlideEngine private constructor() : ImageEngine {

    companion object {
        /**
         * Kotlin's by lazy is synchronized by default, so concurrent first calls still share one
         * instance.
         */
        private val instance: GlideEngine by lazy { GlideEngine() }

        fun createGlideEngine(): GlideEngine = instance
    }

    /**
     * 预览大图
     */
    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    /**
     * 预览大图，长图交给 longImageView 显示
     */
    override fun loadImage(
        context: Context,
        url: String,
        imageView: ImageView,
        longImageView: SubsamplingScaleImageView?,
        callback: OnImageCompleteCallback?
    ) {
        Glide.with(context)
            .asBitmap()
            .load(url)
            .into(object : ImageViewTarget<Bitmap>(imageView) {
                // The super calls keep ImageViewTarget's handling of the placeholder and error
                // drawables. Only the callback notification is added.
                override fun onLoadStarted(placeholder: Drawable?) {
                    super.onLoadStarted(placeholder)
                    callback?.onShowLoading()
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    callback?.onHideLoading()
                }

                // setResource is ImageViewTarget's hook for the loaded bitmap. Implementing it
                // here lets the code choose which view receives the bitmap.
                override fun setResource(resource: Bitmap?) {
                    // Loading is reported as finished before the null check, so a null result
                    // still closes the callback's loading state.
                    callback?.onHideLoading()
                    if (resource == null) return
                    // The long view is used only when it was supplied and the library's ratio
                    // check calls the bitmap long. Every other case goes to the plain ImageView.
                    val isLong = longImageView != null && MediaUtils.isLongImg(resource.width, resource.height)
                    if (isLong) {
                        imageView.visibility = View.GONE
                        // Safe to unwrap, because isLong is true only when longImageView is not
                        // null.
                        longImageView!!.visibility = View.VISIBLE
                        longImageView.setQuickScaleEnabled(true)
                        longImageView.setZoomEnabled(true)
                        longImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP)
                        // Starts every long image from the same fixed state (scale 0, center at
                        // the origin, no rotation), not from any earlier image's position.
                        longImageView.setImage(ImageSource.cachedBitmap(resource), ImageViewState(0f, PointF(0f, 0f), 0))
                    } else {
                        // Both visibilities are set on every load, so a plain view hidden by an
                        // earlier long image shows again.
                        longImageView?.visibility = View.GONE
                        imageView.visibility = View.VISIBLE
                        imageView.setImageBitmap(resource)
                    }
                }
            })
    }

    /**
     * 相册目录封面
     */
    override fun loadFolderImage(context: Context, url: String, imageView: ImageView) {
        // sizeMultiplier scales the 180 by 180 override, so covers decode at about 90 by 90 pixels
        // before the center crop.
        Glide.with(context)
            .asBitmap()
            .load(url)
            .override(180, 180)
            .centerCrop()
            .sizeMultiplier(0.5f)
            .into(imageView)
    }

    /**
     * 图片列表缩略图
     */
    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        // Thumbnails decode at 200 by 200 and are cropped to fill the cell.
        Glide.with(context)
            .load(url)
            .override(200, 200)
            .centerCrop()
            .into(imageView)
    }
}
