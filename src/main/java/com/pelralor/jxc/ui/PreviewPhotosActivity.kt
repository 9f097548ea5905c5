/*
 * Shows a swipeable set of photos from a PreviewData extra, starting on the page of its current
 * url, with a title of the form page/total. A page change updates the title and sets canReset.
 * When scrolling then comes to rest, each PhotoView child of the pager gets an identity matrix and
 * canReset is cleared. Zoom is therefore reset once per page change rather than on every idle
 * state.
 */
package com.pelralor.jxc.ui

import android.graphics.Matrix
import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.github.chrisbanes.photoview.PhotoView
import com.pelralor.jxc.R
import com.pelralor.jxc.adapter.ViewPageAdapter
import com.pelralor.jxc.base.BaseActivity
import com.pelralor.jxc.base.clickWithTrigger
import com.pelralor.jxc.constant.Constant
import com.pelralor.jxc.entity.PreviewData
import kotlinx.android.synthetic.main.activity_preview_photos.*

class PreviewPhotosActivity : BaseActivity() {
    // Set by onPageSelected and cleared after the next idle reset.
    var canReset = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview_photos)
        imgTitleLeftIcon.setImageDrawable(resources.getDrawable(R.drawable.actionbar_home))
        rlTitleRight.visibility = View.GONE
        tvTitleLeftText.text = getString(R.string.title_bar_back)
        imgTitleLeftIcon.clickWithTrigger() {
            finish()
        }
        tvTitleLeftText.clickWithTrigger() {
            finish()
        }
        // The extra must be present, since the non-null assertion throws otherwise.
        val extra = intent.getParcelableExtra<PreviewData>(Constant.EXTRA_PREVIEW_DATA)!!
        // Title starts at the page of current, the first when current is not in urls.
        extra.urls?.let { setTitleIndex(maxOf(it.indexOf(extra.current), 0) + 1, it.size) }

        // Unlike the title index, this one stays at -1 when current is not among the urls.
        val currentIndex = extra.urls!!.indexOf(extra.current)
        viewpager.adapter = ViewPageAdapter(extra.urls)
        viewpager.setCurrentItem(currentIndex, false)
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) { // SCROLL_STATE_IDLE:静止状态    SCROLL_STATE_DRAGGING:开始滑动  SCROLL_STATE_SETTLING:自动滑向目标页
                // A drag that settles back on the same page reaches idle without onPageSelected,
                // so no reset happens then.
                if (state == ViewPager.SCROLL_STATE_IDLE && canReset) {
                    // childCount covers only the pages the pager holds as child views at this
                    // moment.
                    for (i in 0 until viewpager.childCount) {
                        val child = viewpager.getChildAt(i)
                        if (child is PhotoView) {
                            // The view's own attacher gets an identity matrix, undoing any zoom
                            // or pan on pages left behind.
                            child.setDisplayMatrix(Matrix())
                        }
                    }
                    canReset = false
                }

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            // position is 0-based, hence the +1 for the title.
            override fun onPageSelected(position: Int) {
                setTitleIndex(position + 1, extra.urls!!.size)
                canReset = true
            }
        })
    }


    // position is 1-based, so for page index 2 of 5 urls the title reads "3/5".
    private fun setTitleIndex(position: Int, size: Int) {
        tvTitleCenterText.text = "$position/$size"
    }
}
