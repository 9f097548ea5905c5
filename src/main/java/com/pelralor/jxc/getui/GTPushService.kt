package com.pelralor.jxc.getui

import com.igexin.sdk.PushService

/** GeTui's push service, run in the app's process. */
class GTPushService : PushService()
