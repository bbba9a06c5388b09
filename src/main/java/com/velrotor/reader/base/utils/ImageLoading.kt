package com.velrotor.reader.base.utils

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.velrotor.reader.base.view.AspectImageView

/**
 * Loads the image at url into this view at its size in pixels; an AspectImageView takes its
 * proportions before the image arrives.
 */
fun ImageView.load(url: String?, width: Int, height: Int) {
    if (this is AspectImageView && width > 0) {
        // Height over width, e.g. 300 wide and 400 high gives 1.33.
        aspectRatio = height.toFloat() / width
    }
    // Without a positive width and height, Glide sizes the image to the view.
    val request = Glide.with(this).load(url)
    (if (width > 0 && height > 0) request.override(width, height) else request).into(this)
}
