// Stand-in for com.synnapps:carouselview's ImageListener, which is not served here: fills the
// image view of one carousel page.
package com.synnapps.carouselview

import android.widget.ImageView

fun interface ImageListener {
    fun setImageForPosition(position: Int, imageView: ImageView)
}
