package com.pelralor.jxc.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView

import com.pelralor.jxc.R
import com.solrilio.VUtils

/**
 * The gesture's 3x3 thumbnail: a cell whose entry is "1" is lit.
 */
class GridAdapter(private val context: Context, private val cells: Array<String>) : BaseAdapter() {
    override fun getCount(): Int = cells.size

    override fun getItem(position: Int): Any = cells[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled view is reused only if it is an ImageView. New cells are 12dp square.
        val view = (convertView as? ImageView) ?: ImageView(context).apply {
            val size = VUtils.dip2px(context, 12f)
            layoutParams = ViewGroup.LayoutParams(size, size)
        }
        // Any entry other than exactly "1", including "0" or "", shows the off cell.
        view.setImageResource(if (cells[position] == "1") R.drawable.gesture_cell_on else R.drawable.gesture_cell_off)
        return view
    }
}
