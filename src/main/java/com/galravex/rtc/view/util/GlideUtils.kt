package com.galravex.rtc.view.util

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.galravex.lib.util.deviceutils.GMSizeUtils

/**
 * Image loading with Glide.
 */
object GlideUtils {

    /**
     * Loads [url] into [imageView] cropped to a circle (avatars).
     */
    fun setRoundImageView(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).apply(RequestOptions.circleCropTransform()).into(imageView)
    }

    /**
     * Loads [url] into [imageView] with corners rounded by [radius] dp.
     */
    fun setCornersImageView(context: Context, url: String, imageView: ImageView, radius: Float) {
        Glide.with(context).load(url).transform(CenterCrop(), RoundedCorners(GMSizeUtils.dp2px(radius)))
            .into(imageView)
    }
}
