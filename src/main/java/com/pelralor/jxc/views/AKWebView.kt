/*
 * Native code registers handlers by name and calls page handlers with callHandler. Page messages
 * arrive through BridgeInterface.send, are posted to the main thread, and are routed by
 * handleMessage either to a waiting native callback or to a registered handler. Every outgoing
 * message, replies included, goes through dispatchMessage. The bridge script comes from
 * BridgeWebViewClient when a page finishes, which is why setWebViewClient wraps whatever client it
 * is given.
 */
package com.pelralor.jxc.views

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.webkit.JavascriptInterface

import com.pelralor.jxc.AKApplication.Companion.gson
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

/**
 * The X5 WebView with a WebViewJavascriptBridge: the page's messages ({handlerName, data,
 * callbackId} or replies {responseId, responseData}) come in through the "AKBridge" interface,
 * and native messages go back as evaluated JavaScript. The bridge script is injected into every
 * page, whatever WebViewClient is set.
 */
class AKWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {
    private val handlers = HashMap<String, WVJBHandler>()
    /**
     * Native callbacks wait here under ids like "native_cb_1" until the page replies with that id
     * as responseId. Each is removed when answered, so a second reply for the same id is ignored.
     */
    private val responseCallbacks = HashMap<String, WVJBResponseCallback>()
    private var uniqueId = 0
    private val mainHandler = Handler(Looper.getMainLooper())

    init {
        addJavascriptInterface(BridgeInterface(), INTERFACE_NAME)
        // Installs the wrapper even when the screen never sets a client, so the bridge is still
        // injected.
        setWebViewClient(WebViewClient())
    }

    fun interface WVJBHandler {
        fun handler(data: Any?, handlerName: String?, callback: WVJBResponseCallback?)
    }

    fun interface WVJBResponseCallback {
        fun onResult(data: Any?)
    }

    fun registerHandler(handlerName: String, handler: WVJBHandler) {
        handlers[handlerName] = handler
    }

    fun callHandler(handlerName: String, data: Any?, callback: WVJBResponseCallback?) {
        val message = JSONObject()
        message.put("handlerName", handlerName)
        // Null data leaves the key out, so the page sees it as undefined.
        if (data != null) message.put("data", toJsonValue(data))
        if (callback != null) {
            val callbackId = "native_cb_" + (++uniqueId)
            responseCallbacks[callbackId] = callback
            message.put("callbackId", callbackId)
        }
        dispatchMessage(message)
    }

    private fun dispatchMessage(message: JSONObject) {
        // The message JSON is quoted into a JavaScript string literal, which the page's
        // _handleMessageFromNative parses back with JSON.parse.
        val script = "javascript:WebViewJavascriptBridge._handleMessageFromNative(" + JSONObject.quote(message.toString()) + ");"
        // evaluateJavascript is posted to the main looper, so callHandler and reply callbacks may
        // be called from any thread.
        mainHandler.post { evaluateJavascript(script, null) }
    }

    /** A message from the page: a reply to a native call, or a call of a registered handler. */
    private fun handleMessage(json: String) {
        val message = JSONObject(json)
        if (message.has("responseId")) {
            responseCallbacks.remove(message.getString("responseId"))?.onResult(fromJsonValue(message.opt("responseData")))
            return
        }
        val handlerName = message.optString("handlerName")
        // A message for an unregistered handler is dropped without a reply.
        val handler = handlers[handlerName] ?: return
        val callbackId = message.optString("callbackId")
        // The reply callback exists only when the page asked for one; calling it sends
        // responseData back under the page's callbackId.
        val callback = if (callbackId.isEmpty()) null else WVJBResponseCallback { responseData ->
            val reply = JSONObject()
            reply.put("responseId", callbackId)
            reply.put("responseData", toJsonValue(responseData))
            dispatchMessage(reply)
        }
        handler.handler(fromJsonValue(message.opt("data")), handlerName, callback)
    }

    /**
     * Strings, numbers, booleans and org.json values pass as they are. Anything else goes through
     * Gson and is parsed back, so a map nests as a JSON object rather than a quoted string. Null
     * becomes JSONObject.NULL, so the key is still written.
     */
    private fun toJsonValue(data: Any?): Any = when (data) {
        null -> JSONObject.NULL
        is String, is Number, is Boolean, is JSONObject, is JSONArray -> data
        else -> JSONTokener(gson.toJson(data)).nextValue()
    }

    private fun fromJsonValue(value: Any?): Any? = if (value == null || value == JSONObject.NULL) null else value

    inner class BridgeInterface {
        @JavascriptInterface
        fun send(message: String) {
            // Page calls arrive off the main thread, so handleMessage, and the handlers it calls,
            // run on the main looper.
            mainHandler.post { handleMessage(message) }
        }
    }

    override fun setWebViewClient(client: WebViewClient) {
        // Every client is wrapped, including the one set during init.
        super.setWebViewClient(BridgeWebViewClient(client))
    }

    /** Hands every call on to the screen's client, and injects the bridge when a page finishes. */
    private inner class BridgeWebViewClient(private val client: WebViewClient) : WebViewClient() {
        /**
         * Only these four callbacks are passed on to the wrapped client; the others keep the base
         * class behaviour.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean =
            client.shouldOverrideUrlLoading(view, url)

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            client.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            client.onPageFinished(view, url)
            // Injected after the client's own onPageFinished. The script's guard returns at once
            // when the bridge already exists, so injecting it again keeps the handlers the page
            // registered.
            evaluateJavascript(BRIDGE_SCRIPT, null)
        }

        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            client.onReceivedSslError(view, handler, error)
        }
    }

    companion object {
        const val INTERFACE_NAME = "AKBridge"

        /**
         * The page side mirrors the native one: its own handler and callback maps, callback ids of
         * the form cb_N_time, replies sent back through send, and a WebViewJavascriptBridgeReady
         * event on the document once the bridge is installed.
         */
        private const val BRIDGE_SCRIPT = "javascript:(function(){if(window.WebViewJavascriptBridge){return;}" +
            "var handlers={},callbacks={},uid=0;" +
            "function send(m){window." + INTERFACE_NAME + ".send(JSON.stringify(m));}" +
            "window.WebViewJavascriptBridge={" +
            "registerHandler:function(n,h){handlers[n]=h;}," +
            "callHandler:function(n,d,cb){var m={handlerName:n,data:d};" +
            "if(cb){var id='cb_'+(++uid)+'_'+Date.now();callbacks[id]=cb;m.callbackId=id;}send(m);}," +
            "_handleMessageFromNative:function(s){var m=JSON.parse(s);" +
            "if(m.responseId){var c=callbacks[m.responseId];if(c){c(m.responseData);delete callbacks[m.responseId];}return;}" +
            "var r;if(m.callbackId){var id=m.callbackId;r=function(d){send({responseId:id,responseData:d});};}" +
            "var h=handlers[m.handlerName];if(h){h(m.data,r);}}};" +
            "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));})();"
    }
}
