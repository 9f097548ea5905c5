/*
 * Sets up the whole app process: it keeps itself in a static holder, installs MultiDex and adds
 * logging, then runs the SDK setup in initSDK. initSDK runs right away, or, when the user
 * agreement dialog still has to be shown, only when it is called later. initSDK turns off the
 * hidden-API warning and starts the X5 web environment. It also records each network state,
 * starting push once a connection exists, and counts started activities to spot when the app goes
 * to the background. mSelectDevice, mCurrentActivity and mNetState are public app-wide state.
 */
package com.pelralor.jxc

import android.app.Activity
import android.app.Application
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.os.Bundle

import androidx.multidex.MultiDex

import com.google.gson.Gson
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.tencent.smtt.sdk.QbSdk
import com.umeng.socialize.Config
import com.umeng.socialize.PlatformConfig
import com.umeng.socialize.UMShareAPI
import com.pelralor.jxc.base.AppConfig
import com.pelralor.jxc.base.isEEmpty
import com.pelralor.jxc.constant.Constant
import com.pelralor.jxc.network.NetStateMonitor
import com.pelralor.jxc.utils.GeTuiUtil
import com.pelralor.jxc.utils.LogUtils
import com.pelralor.jxc.utils.SPUtils
import com.pelralor.jxc.utils.UserAgreementUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.lang.reflect.Field
import java.lang.reflect.Method

import kotlin.properties.Delegates

class AKApplication : Application() {
    var mSelectDevice: BluetoothDevice? = null
    /**
     * The last activity that reached onResumed, set by the lifecycle callbacks registered in
     * initSDK; it stays null until the first resume.
     */
    var mCurrentActivity: Activity? = null
    /**
     * The latest state sent by the network observer in initSDK; it stays null until the first one
     * arrives.
     */
    var mNetState: NetStateMonitor.NetState? = null

    companion object {
        /**
         * Set in onCreate; reading it before then throws IllegalStateException because of
         * Delegates.notNull.
         */
        var instance: AKApplication by Delegates.notNull()
        fun instance(): AKApplication {
            return instance
        }

        /**
         * One Gson instance shared by the whole process.
         */
        val gson = Gson()
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Runs before onCreate, so classes in secondary dex files can be loaded by everything that
        // runs after it.
        MultiDex.install(this)
    }

    fun initSDK() {
        disableAPIDialog()
        QbSdk.initX5Environment(this, null)

        NetStateMonitor.instance.observ(this)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<NetStateMonitor.NetState> {
                override fun accept(t: NetStateMonitor.NetState) {
                    LogUtils.e("NetState is ${t.name}")
                    mNetState = t
                    // Push starts at most once: only when the new state is not NETWORK_NO and the
                    // push helper is not yet initialized, so later state changes do not start it
                    // again.
                    if (mNetState != NetStateMonitor.NetState.NETWORK_NO && !GeTuiUtil.getInstance().isInitialize) {
                        LogUtils.e("注册个推推送")
                        GeTuiUtil.getInstance().initialize(applicationContext)
                    }
                }
            })

        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityResumed(activity: Activity) {
                mCurrentActivity = activity
            }

            override fun onActivityStarted(activity: Activity) {
                // Counts started minus stopped activities; the next activity starts before the
                // previous one stops, so moving between screens keeps this above zero, e.g. A
                // started 1, B started 2, A stopped 1.
                refCount++
            }

            override fun onActivityDestroyed(activity: Activity) {
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            override fun onActivityStopped(activity: Activity) {
                refCount--
                if (refCount == 0) {
                    LogUtils.e("进入后台")
                    if (!AppConfig.loadHandPwd().isEEmpty())
                        SPUtils.saveBool(Constant.KEY_GESTURE_PWD, false)
                }
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            }

            private var refCount: Int = 0
        })

        initShare()
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        initLog()
        // initSDK runs here only when isShowAgreementDialog returns false; otherwise the SDKs stay
        // unset until initSDK is called from elsewhere.
        if (!UserAgreementUtil.instance.isShowAgreementDialog(this)) {
            initSDK()
        }
    }

    /**
     * Uses reflection to get the current ActivityThread and set its mHiddenApiWarningShown field
     * to true; any reflection failure is only printed, so startup carries on.
     */
    private fun disableAPIDialog() {
        try {
            val clazz: Class<*> = Class.forName("android.app.ActivityThread")
            val currentActivityThread: Method = clazz.getDeclaredMethod("currentActivityThread")
            currentActivityThread.setAccessible(true)
            val activityThread: Any? = currentActivityThread.invoke(null)
            val mHiddenApiWarningShown: Field = clazz.getDeclaredField("mHiddenApiWarningShown")
            mHiddenApiWarningShown.setAccessible(true)
            mHiddenApiWarningShown.setBoolean(activityThread, true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Starts the share API, ties its debug flag to Constant.DEBUG and registers the WeChat and QQ
     * platform keys.
     */
    private fun initShare() {
        //分享集成
        UMShareAPI.get(this)
        //debug模式
        Config.DEBUG = Constant.DEBUG

        //微信 appid appsecret
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET")
        // QQ和Qzone appid appkey
        PlatformConfig.setQQZone("3333", "3333")
    }

    private fun initLog() {
        Logger.addLogAdapter(AndroidLogAdapter())
    }
}
