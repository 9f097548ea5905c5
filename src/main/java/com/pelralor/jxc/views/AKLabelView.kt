package com.pelralor.jxc.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A settings row: the label the layout gives it, then an info text at the end.
 */
class AKLabelView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val infoView = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        isClickable = true
        infoView.setTextColor(Color.parseColor("#6B6B6B"))
        infoView.gravity = Gravity.END
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        addView(infoView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }

    fun setInfoStr(info: String?) {
        infoView.text = info
    }
}
