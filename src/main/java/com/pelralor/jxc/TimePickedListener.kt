/*
 * Writes the picked hour and minute into a shared Calendar and sends it, formatted with the given
 * SimpleDateFormat, to an optional bridge callback.
 */
package com.pelralor.jxc

import android.app.TimePickerDialog
import android.widget.TimePicker

import com.pelralor.jxc.utils.LogUtils
import com.pelralor.jxc.views.AKWebView

import java.text.SimpleDateFormat
import java.util.Calendar

class TimePickedListener(private val date: Calendar, private val callback: AKWebView.WVJBResponseCallback?, private val sdf: SimpleDateFormat) : TimePickerDialog.OnTimeSetListener {


    override fun onTimeSet(timePicker: TimePicker?, hour: Int, minute: Int) {
        // HOUR_OF_DAY takes the dialog's 0 to 23 hour, so 2 pm arrives as 14; the date fields keep
        // whatever the Calendar already held.
        date.set(Calendar.HOUR_OF_DAY, hour)
        date.set(Calendar.MINUTE, minute)
        callback?.onResult(sdf.format(date.time))
        LogUtils.d("timePicker==" + sdf.format(date.time))
    }


}
