package com.pelralor.jxc.utils

import com.orhanobut.logger.Logger

/** Log lines through Logger, which AKApplication sets up. */
object LogUtils {
    fun d(msg: String?) {
        Logger.d(msg ?: "null")
    }

    fun e(msg: String?) {
        Logger.e(msg ?: "null")
    }
}
