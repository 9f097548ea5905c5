package com.pelralor.jxc.adapter

import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

import com.bumptech.glide.Glide
import com.github.chrisbanes.photoview.PhotoView

/**
 * One zoomable photo per url, loaded with Glide.
 */
class ViewPageAdapter(private val urls: List<String>?) : PagerAdapter() {
    /**
     * A null list gives no pages, so instantiateItem never runs and its !! is never reached.
     */
    override fun getCount(): Int = urls?.size ?: 0

    /**
     * The page key is the PhotoView that instantiateItem returns.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val photoView = PhotoView(container.context)
        Glide.with(container.context).load(urls!![position]).into(photoView)
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return photoView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // obj is the PhotoView from instantiateItem, so the cast holds.
        container.removeView(obj as View)
    }
}
