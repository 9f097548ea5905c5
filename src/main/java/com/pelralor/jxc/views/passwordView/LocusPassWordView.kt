/*
 * Touches build the list of chosen cells. A down starts the list afresh, each down or move adds
 * the cell under the finger once, and an up joins the list into the gesture string, clears it and
 * hands the string to report. onDraw paints from the same list and the last touch point. The
 * screen picks the step with the three setters before the user draws.
 */
package com.pelralor.jxc.views.passwordView

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * The 3x3 gesture pad. A gesture is the indexes (0 to 8, row by row) of the cells it passed,
 * joined by commas, such as "0,4,8". Which listener gets it depends on the step: first (check the
 * old gesture), second (the new gesture) or third (the new gesture again, reported with the second).
 */
class LocusPassWordView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var isFirst = false
    private var isSecond = false
    private var isThird = false
    /**
     * Kept from the second step so the third can report both gestures; it stays empty if the
     * second step never ran on this view.
     */
    private var secondPassword = ""
    private val chosen = ArrayList<Int>()
    private var touchX = -1f
    private var touchY = -1f
    private var compareListener: OnCompareListener? = null
    private var checkListener: onCheckListener? = null
    private var completeListener: OnCompleteListener? = null
    private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 4f
    }
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#1DB0F1")
        strokeWidth = 8f
    }

    fun setFirst(first: Boolean) {
        isFirst = first
    }

    fun setSecond(second: Boolean) {
        isSecond = second
    }

    fun setThird(third: Boolean) {
        isThird = third
    }

    fun setOnCompareListener(listener: OnCompareListener) {
        compareListener = listener
    }

    fun setOnCheckListener(listener: onCheckListener) {
        checkListener = listener
    }

    fun setOnCompleteListener(listener: OnCompleteListener) {
        completeListener = listener
    }

    /**
     * The grid is a square of the shorter side, anchored at the top left; on a 300 by 400 view
     * each cell is 100.
     */
    private fun cellSize() = minOf(width, height) / 3f

    /**
     * Column is index % 3 and row is index / 3; with cells of 100, index 5 has its center at 250,
     * 150.
     */
    private fun centerX(index: Int) = cellSize() * (index % 3 + 0.5f)

    private fun centerY(index: Int) = cellSize() * (index / 3 + 0.5f)

    /** The cell whose circle holds the point, or -1. */
    private fun cellAt(x: Float, y: Float): Int {
        // Only points inside a circle a third of a cell wide count, so a finger passing between
        // circles adds nothing; with cells of 100 the radius is about 33.
        val radius = cellSize() / 3
        for (i in 0..8) {
            val dx = x - centerX(i)
            val dy = y - centerY(i)
            if (dx * dx + dy * dy <= radius * radius) return i
        }
        return -1
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                if (event.action == MotionEvent.ACTION_DOWN) chosen.clear()
                val cell = cellAt(event.x, event.y)
                // A cell already chosen is not added again, so passing back over it keeps its
                // first place.
                if (cell >= 0 && !chosen.contains(cell)) chosen.add(cell)
                touchX = event.x
                touchY = event.y
            }
            MotionEvent.ACTION_UP -> {
                val password = chosen.joinToString(",")
                chosen.clear()
                touchX = -1f
                // A release that touched no cell reports nothing.
                if (password.isNotEmpty()) report(password)
            }
        }
        invalidate()
        // Returning true for every event keeps the move and up events coming to this view.
        return true
    }

    private fun report(password: String) {
        // Flags are checked in order, so when several are set only the first fires; with none set,
        // nothing is reported.
        when {
            isFirst -> compareListener?.onCompare(password)
            isSecond -> {
                secondPassword = password
                checkListener?.onCheck(password)
            }
            isThird -> completeListener?.onComplete(secondPassword, password)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        for (i in 0..8) {
            circlePaint.color = if (chosen.contains(i)) Color.parseColor("#1DB0F1") else Color.parseColor("#C8C8C8")
            canvas.drawCircle(centerX(i), centerY(i), cellSize() / 3, circlePaint)
        }
        for (i in 1 until chosen.size) {
            canvas.drawLine(centerX(chosen[i - 1]), centerY(chosen[i - 1]), centerX(chosen[i]), centerY(chosen[i]), linePaint)
        }
        // The trailing line runs from the last chosen cell to the finger until the up clears
        // touchX.
        if (chosen.isNotEmpty() && touchX >= 0) {
            canvas.drawLine(centerX(chosen.last()), centerY(chosen.last()), touchX, touchY, linePaint)
        }
    }

    interface OnCompareListener {
        fun onCompare(password: String)
    }

    interface onCheckListener {
        fun onCheck(password: String)
    }

    interface OnCompleteListener {
        fun onComplete(password: String, againPwd: String)
    }
}
