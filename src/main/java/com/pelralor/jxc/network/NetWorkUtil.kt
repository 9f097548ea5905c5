/*
 * Builds a Retrofit ApiService whose OkHttp client carries a BasicParamsInterceptor filled from
 * values staged on the shared singleton. Callers chain the add methods on instance to stage
 * headers, header lines, query parameters and other parameters, and then call initRetrofit.
 * initRetrofit hands the staged values to the interceptor builder only when hasParams is true.
 * Every client build then empties all four stores, so staged values serve one initRetrofit call at
 * most.
 */
package com.pelralor.jxc.network

import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit
import kotlin.LazyThreadSafetyMode
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class NetWorkUtil private constructor() {
    private val mQueryParamsMap = HashMap<String, String>()
    private val mParamsMap = HashMap<String, String>()
    private val mHeaderParamsMap = HashMap<String, String>()
    private val mHeaderLinesList = ArrayList<String>()

    /**
     * Connect, call, read and write timeouts are each 30 seconds whatever hasParams is.
     */
    private fun initOkHttpClient(hasParams: Boolean): OkHttpClient {
        val builder = BasicParamsInterceptor.Builder()
        if (hasParams) {
            builder.addHeaderParamsMap(mHeaderParamsMap).addHeaderLinesList(mHeaderLinesList)
                .addParamsMap(mParamsMap)
                .addQueryParamsMap(mQueryParamsMap)
        }
        // Clearing runs in both branches, so values staged before a call with hasParams false are
        // dropped, not kept for the next call.
        mHeaderParamsMap.clear()
        mHeaderLinesList.clear()
        mQueryParamsMap.clear()
        mParamsMap.clear()

        return OkHttpClient.Builder().connectTimeout(30L, TimeUnit.SECONDS)
                .callTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS).addInterceptor(
                    builder.build()
                ).build()
    }

    fun initRetrofit(hasParams: Boolean): ApiService {
        return Retrofit.Builder().baseUrl(NetWorkConfig.getBaseUrl())
            .client(initOkHttpClient(hasParams))
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build()
            .create(ApiService::class.java)
    }

    /**
     * A key already staged is overwritten by the later value, and the two parameter methods below
     * behave the same way.
     */
    fun addHeaders(map: HashMap<String, String>): NetWorkUtil {
        for (entry in map.entries) {
            mHeaderParamsMap.put(entry.key, entry.value)
        }
        return this
    }

    /**
     * Being a list, repeated lines are all kept.
     */
    fun addHeaderLinesList(headerLinesList: List<String>): NetWorkUtil {
        mHeaderLinesList.addAll(headerLinesList)
        return this
    }

    fun addGetPublicParams(map: HashMap<String, String>): NetWorkUtil {
        for (entry in map.entries) {
            mQueryParamsMap.put(entry.key, entry.value)
        }
        return this
    }

    fun addPublicParams(map: HashMap<String, String>): NetWorkUtil {
        for (entry in map.entries) {
            mParamsMap.put(entry.key, entry.value)
        }
        return this
    }

    companion object {
        /**
         * Created on first access under a lock, so all callers share one set of staged values.
         */
        val instance: NetWorkUtil by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            NetWorkUtil()
        }
    }
}
