/*
 * Adds fixed parameters and headers, collected through the nested Builder, to each request passing
 * through an OkHttp chain. intercept always appends the configured headers, then appends query
 * parameters to the URL for GET, or merges extra fields into a form body for POST, PUT and DELETE;
 * other methods keep their URL and body. The four collections are filled only through the Builder,
 * which hands out the same instance it mutates, so additions made after build() still change the
 * interceptor already in use.
 */
package com.pelralor.jxc.network

import com.pelralor.jxc.utils.LogUtils

import java.io.IOException

import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class BasicParamsInterceptor : Interceptor {

    /**
     * These hold, in order, query parameters for GET, form fields for body methods, header
     * name-value pairs, and whole "Name: value" header lines.
     */
    private val mQueryParamsMap = HashMap<String, String>()
    private val mParamsMap = HashMap<String, String>()
    private val mHeaderParamsMap = HashMap<String, String>()
    private val mHeaderLinesList = ArrayList<String>()

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        LogUtils.e("Request is " + request!!.url().toString())

        var requestBuilder = request.newBuilder()
        requestBuilder = rebuildHeaders(request, requestBuilder, mHeaderParamsMap, mHeaderLinesList)
        // A GET with no query parameters skips the URL rebuild, so the empty-map exception in
        // rebuildGetRequestUrl is never reached from here.
        if (request.method() == "GET" && !mQueryParamsMap.isEmpty()) {
            requestBuilder = rebuildGetRequestUrl(request, requestBuilder, mQueryParamsMap)
        } else if (request.method() == "POST" || request.method() == "PUT" || request.method() == "DELETE") {
            // With no form fields configured the body is left untouched, so a DELETE without a
            // body also passes through.
            if (!mParamsMap.isEmpty())
                requestBuilder = rebuildPostRequest(request, requestBuilder, mParamsMap)
        }
        return chain.proceed(requestBuilder.build())
    }

    private fun rebuildHeaders(request: Request, requestBuilder: Request.Builder, headerParamsMap: Map<String, String>, headerLinesList: List<String>): Request.Builder {
        // Starting from the request's own headers and using add rather than set means a configured
        // header whose name already exists is sent with a second value.
        val headerBuilder = request.headers().newBuilder()
        if (!headerParamsMap.isEmpty()) {
            val iterator = headerParamsMap.entries.iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next()
                headerBuilder.add(entry.key, entry.value)
            }
            LogUtils.e("HeaderParams is \n $headerParamsMap")
        }

        if (!headerLinesList.isEmpty()) {
            val iterator = headerLinesList.iterator()
            while (iterator.hasNext()) {
                val headerLine = iterator.next()
                // OkHttp splits each line into a name and a value at its first colon.
                headerBuilder.add(headerLine)
            }
            LogUtils.e("HeaderLines is \n $headerLinesList")
        }

        requestBuilder.headers(headerBuilder.build())
        return requestBuilder
    }

    private fun rebuildPostRequest(request: Request, requestBuilder: Request.Builder, paramsMap: Map<String, String>): Request.Builder {
        val builder = FormBody.Builder()
        // A body that is not a FormBody, for example JSON, is sent on unchanged. A missing body
        // reaches the IllegalArgumentException below.
        val body = request.body()
        if (body != null && body !is FormBody) return requestBuilder
        // Existing fields are copied first, so configured fields follow them; a key present in
        // both is sent twice.
        if (body is FormBody) {
            var i = 0
            val size = body.size()
            while (i < size) {
                builder.add(body.name(i), body.value(i))
                i++
            }
        } else {
            throw IllegalArgumentException("RequestBody异常")
        }
        if (!paramsMap.isEmpty()) {
            val iterator = paramsMap.entries.iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next()
                builder.add(entry.key, entry.value)
            }
            LogUtils.e("OtherParams is \n $paramsMap")
        }
        // The method stays the same while the body is swapped for the merged form.
        requestBuilder.method(request.method(), builder.build())
        return requestBuilder
    }

    /**
     * Existing query parameters are kept and configured ones appended, so a name already in the
     * URL appears twice.
     */
    private fun rebuildGetRequestUrl(request: Request, requestBuilder: Request.Builder, paramsMap: Map<String, String>): Request.Builder {
        val builder = request.url().newBuilder()
        if (paramsMap.isEmpty()) {
            throw IllegalArgumentException("RequestBody QueryParamsMap异常")
        } else {
            val iterator = paramsMap.entries.iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next()
                builder.addQueryParameter(entry.key, entry.value)
            }
            LogUtils.e("GetParams is \n $paramsMap")
        }
        requestBuilder.url(builder.build())
        return requestBuilder
    }

    class Builder {

        /**
         * Each Builder creates one interceptor, and build returns that same object every time it
         * is called.
         */
        private val interceptor: BasicParamsInterceptor = BasicParamsInterceptor()

        fun build(): BasicParamsInterceptor {
            return interceptor
        }

        fun addParamsMap(paramsMap: MutableMap<String, String>): Builder {
            interceptor.mParamsMap.putAll(paramsMap)
            return this
        }

        fun addParamsMap(key: String, value: String): Builder {
            interceptor.mParamsMap[key] = value
            return this
        }

        fun addQueryParamsMap(key: String, value: String): Builder {
            interceptor.mQueryParamsMap[key] = value
            return this
        }

        fun addQueryParamsMap(queryParamsMap: MutableMap<String, String>): Builder {
            interceptor.mQueryParamsMap.putAll(queryParamsMap)
            return this
        }

        fun addHeaderLine(headerLine: String): Builder {
            // Only the presence of a colon is checked: "X-Id: 5" is stored, while "X-Id 5" throws
            // before anything is stored.
            val index = headerLine.indexOf(":")
            if (index == -1) {
                throw IllegalArgumentException("添加请求头有误: $headerLine")
            }
            interceptor.mHeaderLinesList.add(headerLine)
            return this
        }

        fun addHeaderLinesList(headerLinesList: MutableList<String>): Builder {
            val iterator = headerLinesList.iterator()
            while (iterator.hasNext()) {
                // Lines before the first bad one are already stored when the exception is thrown,
                // so the list can end up partly filled.
                val headerLine = iterator.next()
                val index = headerLine.indexOf(":")
                if (index == -1) {
                    throw IllegalArgumentException("添加请求头有误: $headerLine")
                }
                interceptor.mHeaderLinesList.add(headerLine)
            }
            return this
        }

        fun addHeaderParam(key: String, value: String): Builder {
            interceptor.mHeaderParamsMap[key] = value
            return this
        }

        fun addHeaderParamsMap(headerParamsMap: MutableMap<String, String>): Builder {
            interceptor.mHeaderParamsMap.putAll(headerParamsMap)
            return this
        }
    }
}
