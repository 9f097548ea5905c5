/*
 * Classifies the current connection as none, 2G, 3G, 4G, Wi-Fi or unknown, and offers a stream of
 * these states fed by a connectivity broadcast receiver. The singleton keeps one subject and at
 * most one receiver. observ creates the subject on first use and registers the receiver on the
 * application context. The receiver pushes a freshly queried state on each connectivity broadcast,
 * and dispose unregisters it once the subject has no observers left. dispose reads the subject
 * without a null check, so observ must have run first.
 */
package com.pelralor.jxc.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.telephony.TelephonyManager

import com.pelralor.jxc.base.isSame

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

class NetStateMonitor private constructor() {

    private var mNetStatusReceiver: NetStatusReceiver? = null
    private var mObjectSubject: Subject<Any>? = null

    fun observ(context: Context?): Observable<NetStateMonitor.NetState> {
        context ?: throw IllegalArgumentException("Context can not be null!")
        // Serializing the subject delivers emissions from different threads one at a time.
        if (mObjectSubject == null) {
            mObjectSubject = PublishSubject.create<Any>().toSerialized()
        }
        val subject = mObjectSubject!!
        registerReceiver(context, subject)

        // The subject is typed Any, so the cast turns it into a NetState stream; the receiver
        // emits only NetState values.
        return subject.cast(NetState::class.java)
    }

    fun dispose(context: Context?, disposable: Disposable?) {
        context ?: throw IllegalArgumentException("Context can not be null!")
        disposable ?: throw IllegalArgumentException("Context can not be null!")
        if (!disposable.isDisposed)
            disposable.dispose()
        // All observers share one receiver, so it stays registered until the last observer is
        // gone.
        if (!mObjectSubject!!.hasObservers()) {
            unregisterReceiver(context)
        }
    }

    private fun registerReceiver(context: Context, subject: Subject<Any>) {
        // Registering only when no receiver exists avoids duplicate broadcasts; the receiver keeps
        // the subject it was built with.
        if (mNetStatusReceiver == null) {
            mNetStatusReceiver = NetStatusReceiver(subject)
            val intentFilter = IntentFilter()
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            context.applicationContext.registerReceiver(mNetStatusReceiver, intentFilter)
        }
    }

    private fun unregisterReceiver(context: Context) {
        mNetStatusReceiver?.apply {
            context.applicationContext.unregisterReceiver(this)
            // Clearing the field lets a later observ register a new receiver.
            mNetStatusReceiver = null
        }
    }

    private inner class NetStatusReceiver(private val mObjectSubject: Subject<Any>) : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            // Only connectivity broadcasts emit, and each emission comes from a new query rather
            // than from data in the intent.
            if (intent.action.isSame(ConnectivityManager.CONNECTIVITY_ACTION))
                mObjectSubject.onNext(getCurrentNetState(context))
        }
    }

    /**
     * 获取当前网络状态
     */
    fun getCurrentNetState(context: Context?): NetStateMonitor.NetState {
        context ?: throw IllegalArgumentException("Context can not be null!")
        val cm = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val mob_api = cm.activeNetworkInfo

        // A network that is still connecting counts as connected, and no active network gives
        // NETWORK_NO. For example, a mobile network with the LTE subtype gives NETWORK_4G, while
        // an unlisted mobile subtype or any other network type gives NETWORK_UNKNOWN.
        return if (mob_api != null && mob_api.isConnectedOrConnecting) {
            when (mob_api.type) {
                ConnectivityManager.TYPE_MOBILE -> when (mob_api.subtype) {
                //2G
                    TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN -> NetState.NETWORK_2G //3G
                    TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_HSPAP -> NetState.NETWORK_3G //4G
                    TelephonyManager.NETWORK_TYPE_LTE -> NetState.NETWORK_4G
                    else -> NetState.NETWORK_UNKNOWN
                }
                ConnectivityManager.TYPE_WIFI -> NetState.NETWORK_WIFI
                else -> NetState.NETWORK_UNKNOWN
            }
        } else
            NetState.NETWORK_NO
    }

    companion object {

        /**
         * Created once, on first access, under a lock.
         */
        val instance: NetStateMonitor by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            NetStateMonitor()
        }
    }

    enum class NetState {
        NETWORK_NO,
        NETWORK_2G,
        NETWORK_3G,
        NETWORK_4G,
        NETWORK_WIFI,
        NETWORK_UNKNOWN
    }
}
