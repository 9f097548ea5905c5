/*
 * Turns connection and print results from WorkService into callbacks on the thread whose looper
 * this handler was built on. For connections, arg1 equal to 1 counts as success and any other
 * value as failure. Each connection outcome posts a BluetoothEvent on the default EventBus and
 * then calls the matching listener: success carries the selected device's name and address, and
 * failure carries empty strings. Text and picture print results call the print listeners the same
 * way. Callers assign the four listener properties before results arrive.
 */
package com.pelralor.jxc.printerUtil

import android.os.Handler
import android.os.Message
import com.pelralor.jxc.AKApplication
import com.pelralor.jxc.constant.Constant
import com.pelralor.jxc.events.BluetoothEvent
import com.pelralor.jxc.utils.LogUtils
import org.greenrobot.eventbus.EventBus

class BluetoothHandler() : Handler() {
    /**
     * Each listener stays null until a caller assigns it, and while the one for an outcome is
     * null, that outcome is neither logged, posted nor passed on.
     */
    var setSuccessListener: OnConnectionSuccessListener? = null
    var setFailureListener: OnConnectionFailureListener? = null
    var setPrintSuccessListener: OnPrintSuccessListener? = null
    var setPrintFailureListener: OnPrintFailureListener? = null

    /**
     * The selected device is read when each success message is handled, so the event names
     * whatever is selected then, or null if nothing is.
     */
    private var mAKApplication: AKApplication = AKApplication.instance()

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        // Message codes other than the three below are ignored.
        when (msg.what) {
            WorkService.WHAT_CONNECT -> {
                if (msg.arg1 == 1) {
                    if (setSuccessListener != null) {
                        LogUtils.e("BluetoothHandler 连接成功")
                        // The event is posted only while a success listener is set, so with no
                        // listener the connected device is never announced.
                        EventBus.getDefault().post(
                            BluetoothEvent(
                                mAKApplication.mSelectDevice?.name,
                                Constant.EB_BLUETOOTH_SELECT_NAME,
                                mAKApplication.mSelectDevice?.address
                            )
                        )
                        setSuccessListener!!.onConnectionSuccess()
                    }
                } else {
                    if (setFailureListener != null) {
                        LogUtils.e("BluetoothHandler 连接失败")
                        // A failure posts the same event code as a success, so subscribers tell
                        // them apart only by the empty name and address.
                        EventBus.getDefault()
                            .post(BluetoothEvent("", Constant.EB_BLUETOOTH_SELECT_NAME, ""))
                        setFailureListener!!.onConnectionFailure()
                    }
                }
            }
            // Text and picture prints are handled identically, both mapped to print success or
            // failure.
            WorkService.WHAT_PRINT_TEXT -> if (msg.arg1 == 1) {
                if (setPrintSuccessListener != null) {
                    LogUtils.e("BluetoothHandler 打印成功")
                    setPrintSuccessListener!!.onPrintSuccess()
                }
            } else {
                if (setPrintFailureListener != null) {
                    LogUtils.e("BluetoothHandler 打印失败")
                    setPrintFailureListener!!.onPrintFailure()
                }
            }
            WorkService.WHAT_PRINT_PICTURE -> if (msg.arg1 == 1) {
                if (setPrintSuccessListener != null) {
                    LogUtils.e("BluetoothHandler 打印成功")
                    setPrintSuccessListener!!.onPrintSuccess()
                }
            } else {
                if (setPrintFailureListener != null) {
                    LogUtils.e("BluetoothHandler 打印失败")
                    setPrintFailureListener!!.onPrintFailure()
                }
            }
        }
    }

    interface OnConnectionSuccessListener {
        fun onConnectionSuccess()
    }

    interface OnConnectionFailureListener {
        fun onConnectionFailure()
    }

    interface OnPrintSuccessListener {
        fun onPrintSuccess()
    }

    interface OnPrintFailureListener {
        fun onPrintFailure()
    }
}
