package com.pelralor.jxc

import com.pelralor.jxc.views.AKWebView

import org.json.JSONObject
import org.json.JSONTokener
import org.robolectric.Shadows.shadowOf

/**
 * The page's side of the bridge, played as the injected bridge script would: JSON messages into
 * the "AKBridge" interface, and the JavaScript AKWebView evaluates read back.
 */
class PageSide(main: MainActivity) {
    val web: AKWebView = main.findViewById(R.id.webview)
    val shadow = shadowOf(web.view as android.webkit.WebView)

    /**
     * data is parsed with JSONTokener, so it travels as a JSON object, array or value, not as a
     * string. A null data or callbackId leaves that key out.
     */
    fun call(handlerName: String, data: String?, callbackId: String? = "cb_1") {
        val message = JSONObject().put("handlerName", handlerName)
        if (data != null) message.put("data", JSONTokener(data).nextValue())
        if (callbackId != null) message.put("callbackId", callbackId)
        send(message)
    }

    fun send(message: JSONObject) {
        (shadow.getJavascriptInterface(AKWebView.INTERFACE_NAME) as AKWebView.BridgeInterface).send(message.toString())
        // Running the looper lets the handler's posted work finish before the test goes on.
        TestSupport.idle()
    }

    /** The last message the app sent to the page. */
    fun lastMessage(): JSONObject? {
        val js = shadow.lastEvaluatedJavascript ?: return null
        // The app hands over each message as a JSON string literal inside this call. The literal
        // is read back to a string, then parsed as the message.
        val prefix = "javascript:WebViewJavascriptBridge._handleMessageFromNative("
        if (!js.startsWith(prefix)) return null
        return JSONObject(JSONTokener(js.removePrefix(prefix).removeSuffix(");")).nextValue() as String)
    }

    /** Waits for the app's answer to the page's call callbackId. */
    fun answer(callbackId: String = "cb_1"): Any? {
        // Only the last evaluated script is checked. A later message from the app hides an earlier
        // answer.
        TestSupport.waitFor { lastMessage()?.optString("responseId") == callbackId }
        return lastMessage()!!.opt("responseData")
    }

    /** Waits for the app to call the page's handler handlerName. */
    fun calledByApp(handlerName: String): JSONObject {
        TestSupport.waitFor { lastMessage()?.optString("handlerName") == handlerName }
        return lastMessage()!!
    }
}
