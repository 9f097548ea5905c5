package com.pelralor.jxc.utils

import android.content.Context

import com.igexin.sdk.PushManager
import com.pelralor.jxc.getui.GTPushIntentService
import com.pelralor.jxc.getui.GTPushService

/** GeTui push: registration once per process, the client id and the on/off switch. */
class GeTuiUtil private constructor() {
    var isInitialize = false

    companion object {
        private val instance = GeTuiUtil()

        @JvmStatic
        fun getInstance(): GeTuiUtil = instance
    }

    fun initialize(context: Context) {
        PushManager.getInstance().initialize(context, GTPushService::class.java)
        PushManager.getInstance().registerPushIntentService(context, GTPushIntentService::class.java)
        isInitialize = true
    }

    fun getPushClientId(context: Context): String = PushManager.getInstance().getClientid(context) ?: ""

    fun pushSwitch(context: Context, isOn: Boolean) {
        if (isOn) PushManager.getInstance().turnOnPush(context) else PushManager.getInstance().turnOffPush(context)
    }
}
