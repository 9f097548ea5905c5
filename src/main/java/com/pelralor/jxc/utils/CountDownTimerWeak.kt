package com.pelralor.jxc.utils

import android.os.CountDownTimer
import android.view.View

import java.lang.ref.WeakReference

/**
 * A countdown that holds its view weakly and stops calling back once the view is gone or mCancel
 * is set.
 */
class CountDownTimerWeak(
    millisInFuture: Long,
    countDownInterval: Long,
    view: View,
    private val callBack: OnCountDownTimerWeakCallBack
) : CountDownTimer(millisInFuture, countDownInterval) {
    private val mView = WeakReference(view)
    var mCancel = false

    override fun onTick(millisUntilFinished: Long) {
        if (mCancel || mView.get() == null) {
            cancel()
        } else {
            callBack.onTickWeak(millisUntilFinished)
        }
    }

    override fun onFinish() {
        if (!mCancel && mView.get() != null) callBack.onFinish()
    }

    interface OnCountDownTimerWeakCallBack {
        fun onTickWeak(millisUntilFinished: Long)
        fun onFinish()
    }
}
