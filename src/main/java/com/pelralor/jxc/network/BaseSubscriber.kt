/*
 * Adapts an RxJava observer of BaseResult responses into four callbacks: onSubscribe goes to
 * onStart, onComplete goes to onFinish, and each result or error is routed to onSuccess or onError
 * with a numeric code and a message. Transport failures are mapped to local codes 995 to 999, kept
 * apart from the status codes the server sends.
 */
package com.pelralor.jxc.network

import android.content.Context

import com.pelralor.jxc.utils.LogUtils

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import retrofit2.HttpException

abstract class BaseSubscriber<T> protected constructor(context: Context) : Observer<BaseResult<T>> {

    /**
     * The application context is held instead of the passed one, so a subscriber kept by a pending
     * request does not keep the caller's context alive.
     */
    private val mContext: Context = context.applicationContext

    /**
     * Read fresh on each access, and only when an error arrives.
     */
    private val netStatus: NetStateMonitor.NetState
        get() = NetStateMonitor.instance.getCurrentNetState(mContext)

    protected abstract fun onStart(d: Disposable)

    protected abstract fun onFinish()

    protected abstract fun onError(code: Int, message: String)

    protected abstract fun onSuccess(code: Int, message: String, response: T?)

    override fun onSubscribe(d: Disposable) {
        onStart(d)
    }

    override fun onNext(result: BaseResult<T>) {
        // A result without a status block throws here. Only code 200 counts as success, and the
        // data is passed on even when it is null.
        val status = result.status!!
        val code = status.code
        val message = status.message
        if (code != 200) {
            LogUtils.d("onError code:" + code + " and message:" + message)
            onError(code, message)
        } else
            onSuccess(code, message, result.data)
    }

    override fun onComplete() {
        onFinish()
    }

    override fun onError(e: Throwable) {
        when {
            // Connectivity is checked before the exception type, so with no network any failure,
            // such as a ConnectException, reports 995 rather than its own code.
            netStatus == NetStateMonitor.NetState.NETWORK_NO -> {
                LogUtils.d("onError code:" + CODE_NO_NETWORK + " and message:" + "无网络连接")
                onError(CODE_NO_NETWORK, "无网络连接")
            }
            e is SocketTimeoutException -> {
                LogUtils.d("onError code:" + CODE_SOCKET_TIMEOUT + " and message:" + "网络请求超时")
                onError(CODE_SOCKET_TIMEOUT, "网络请求超时，请稍后重试")
            }
            // HTTP error responses and IllegalStateException share code 998 with refused
            // connections.
            e is ConnectException || e is HttpException || e is IllegalStateException -> {
                //当无网络连接或者未接入网络时ConnectException
                LogUtils.d("onError code:" + CODE_CONNECT + " and message:" + "网络连接有误")
                onError(CODE_CONNECT, "网络连接有误，请稍后重试")
            }
            e is UnknownHostException -> {
                //服务器地址错误
                LogUtils.d("onError code:" + CODE_UN_KNOWN_HOST + " and message:" + "网络连接地址有误")
                onError(CODE_UN_KNOWN_HOST, "网络连接地址有误，请稍后重试")
            }
            else -> {
                // The raw exception message is only logged; the caller always receives the fixed
                // text.
                LogUtils.d("onError code:" + CODE_OTHER_ERROR + " and message:" + e.message)
                onError(CODE_OTHER_ERROR, "网络连接失败，请稍后重试")
            }
        }
    }

    companion object {
        private const val CODE_NO_NETWORK = 995
        private const val CODE_UN_KNOWN_HOST = 996
        private const val CODE_SOCKET_TIMEOUT = 997
        private const val CODE_CONNECT = 998
        private const val CODE_OTHER_ERROR = 999
    }
}
