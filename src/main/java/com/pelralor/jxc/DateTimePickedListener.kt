/*
 * Lets the user pick a date and then a time: the date is written into the shared Calendar first,
 * then a TimePickerDialog opens for the hour and minute. Only after both are picked does the
 * optional bridge callback get the formatted result.
 */
package com.pelralor.jxc

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.widget.DatePicker
import android.widget.TimePicker

import com.pelralor.jxc.utils.LogUtils
import com.pelralor.jxc.views.AKWebView

import java.text.SimpleDateFormat
import java.util.Calendar

class DateTimePickedListener(private val activity: MainActivity, private val date: Calendar, private val callback: AKWebView.WVJBResponseCallback?, private val sdf: SimpleDateFormat) : DatePickerDialog.OnDateSetListener {

    override fun onDateSet(datePicker: DatePicker?, year: Int, month: Int, day: Int) {
        date.set(Calendar.YEAR, year)
        date.set(Calendar.MONTH, month)
        // The Calendar is changed here even if the user later dismisses the time dialog; in that
        // case the callback is never called.
        date.set(Calendar.DAY_OF_MONTH, day)
        val timePickerDialog = TimePickerDialog(activity, object : TimePickerDialog.OnTimeSetListener {
            override fun onTimeSet(timePicker: TimePicker?, hour: Int, minute: Int) {
                date.set(Calendar.HOUR_OF_DAY, hour)
                date.set(Calendar.MINUTE, minute)
                callback?.onResult(sdf.format(date.time))
                LogUtils.d("dateTimePicker==" + sdf.format(date.time))
            }

        }, date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE), true)
        timePickerDialog.show()

    }
}
