/*
 * Writes the date picked in a DatePickerDialog into a shared Calendar and sends it, formatted with
 * the given SimpleDateFormat, to an optional bridge callback.
 */
package com.pelralor.jxc

import android.app.DatePickerDialog
import android.widget.DatePicker

import com.pelralor.jxc.utils.LogUtils
import com.pelralor.jxc.views.AKWebView

import java.text.SimpleDateFormat
import java.util.Calendar

class DatePickedListener(private val date: Calendar, private val callback: AKWebView.WVJBResponseCallback?, private val sdf: SimpleDateFormat) : DatePickerDialog.OnDateSetListener {
    override fun onDateSet(datePicker: DatePicker?, year: Int, month: Int, day: Int) {
        date.set(Calendar.YEAR, year)
        // DatePicker and Calendar both count months from zero, so picking March gives month 2 and
        // passes through unchanged.
        date.set(Calendar.MONTH, month)
        date.set(Calendar.DAY_OF_MONTH, day)
        // Only year, month and day are changed, so hour and minute keep whatever the given
        // Calendar already held.
        callback?.onResult(sdf.format(date.time))
        LogUtils.d("datePicker==" + sdf.format(date.time))
    }

}
