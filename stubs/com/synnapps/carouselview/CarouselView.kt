// Stand-in for com.synnapps:carouselview's CarouselView, which is not served here: a swipeable row
// of pageCount images, each filled by the ImageListener and reported to the ImageClickListener when
// tapped. It does not turn its pages by itself.
package com.synnapps.carouselview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

class CarouselView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val viewPager = ViewPager(context)
    private var imageListener: ImageListener? = null
    private var imageClickListener: ImageClickListener? = null

    /**
     * Setting the count lays the pages out again, so set the listeners first.
     */
    var pageCount = 0
        set(value) {
            field = value
            viewPager.adapter = CarouselPagerAdapter()
        }

    init {
        addView(viewPager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setImageListener(listener: ImageListener) {
        imageListener = listener
    }

    fun setImageClickListener(listener: ImageClickListener) {
        imageClickListener = listener
    }

    private inner class CarouselPagerAdapter : PagerAdapter() {
        override fun getCount(): Int = pageCount

        override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val imageView = ImageView(container.context)
            imageListener?.setImageForPosition(position, imageView)
            imageView.setOnClickListener { imageClickListener?.onClick(position) }
            container.addView(imageView)
            return imageView
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }
    }
}
