/*
 * Robolectric tests of MainActivity as host of the web page. Each test starts it as a logged-in
 * user with fixed uid and token. It then talks to the page through PageSide, calling handlers by
 * the names in string resources and reading what the app answers or calls back. They cover the
 * start URL with and without a push redirect, the title bar, local storage, the date and time
 * pickers, links and device info, the tel: override, the more popup and the back key.
 */
package com.pelralor.jxc

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.TextView

import com.pelralor.jxc.constant.Constant
import com.pelralor.jxc.entity.GTPushMessage
import com.pelralor.jxc.network.NetWorkConfig
import com.pelralor.jxc.ui.DisclaimerActivity
import com.pelralor.jxc.ui.setting.SettingActivity
import com.pelralor.jxc.utils.SPUtils
import com.solrilio.UIBottomPopupView

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    /**
     * Both are replaced on every start, and PageSide wraps the activity from that start.
     */
    private lateinit var main: MainActivity
    private lateinit var page: PageSide

    /**
     * Marks any intent, a caller's own included, as a login start, then rebuilds page for the new
     * activity.
     */
    private fun start(intent: Intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)) {
        intent.putExtra(Constant.EXTRA_USER_TYPE, Constant.EXTRA_USER_TYPE_LOGIN)
        main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        page = PageSide(main)
    }

    private fun text(id: Int) = main.findViewById<TextView>(id)

    @Before
    fun setUp() {
        TestSupport.setUp()
        // Fixed values make the start URL exact: base URL plus h5?token=tok7&uid=uid7.
        NetWorkConfig.UID = "uid7"
        NetWorkConfig.AUTHENTICATION_TOKEN = "tok7"
    }

    @Test
    fun loadsTheH5UrlAndAPushRedirect() {
        start()
        assertEquals(NetWorkConfig.getBaseUrl() + "h5?token=tok7&uid=uid7", page.web.url)
        val push = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra(Constant.GT_PUSH_MESSAGE, GTPushMessage("#/orders/9", 0, "n5"))
        start(push)
        // A push message appends its redirect path, push type and notification id after token and
        // uid, with the # path left as it is.
        assertEquals(NetWorkConfig.getBaseUrl() + "h5?token=tok7&uid=uid7&mobile_redirect_uri=#/orders/9&push_type=0&notification_id=n5", page.web.url)
    }

    @Test
    fun titleBarHandlers() {
        start()
        page.call(main.getString(R.string.register_setTitle), """{"title":"订单"}""", null)
        assertEquals("订单", text(R.id.tvTitleCenterText).text)

        page.call(main.getString(R.string.register_setRight), """{"show":true,"control":true,"text":"保存","num":0}""")
        assertEquals("保存", text(R.id.tvTitleRightText).text)
        text(R.id.tvTitleRightText).performClick()
        // Tapping the right text makes the app call the page's right-click handler.
        page.calledByApp(main.getString(R.string.call_right_click))

        page.call(main.getString(R.string.register_setMenuCount), """{"show":true,"backgroundColor":"","textColor":"","count":120,"items":[]}""")
        // A count of 120 is shown as 99+.
        assertEquals("99+", text(R.id.tvTitleRightIconCount).text)

        page.call(main.getString(R.string.register_setMenu), """{"backgroundColor":"","textColor":"","items":[{"id":"m2","iconId":"","text":"导出"}]}""")
        // Setting a menu replaces the right text with the more label, and tapping an item in the
        // dialog sends its id m2 to the page.
        assertEquals("更多", text(R.id.tvTitleRightText).text)
        text(R.id.tvTitleRightText).performClick()
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, "导出")
        assertEquals("m2", page.calledByApp(main.getString(R.string.call_menu_click)).getString("data"))

        page.call(main.getString(R.string.register_setLeft), """{"show":false,"control":true,"text":"","num":0}""")
        // show false hides the left text as GONE, not INVISIBLE.
        assertEquals(View.GONE, text(R.id.tvTitleLeftText).visibility)
    }

    @Test
    fun localStorageHandlers() {
        start()
        page.call(main.getString(R.string.register_domain_setItem), """{"key":"draft","value":"v1"}""", null)
        page.call(main.getString(R.string.register_domain_getItem), """{"key":"draft","value":""}""", "get1")
        // getItem answers with a JSON string, so v1 comes back quoted; after removeItem the answer
        // is an empty, unquoted string.
        assertEquals("\"v1\"", page.answer("get1"))
        page.call(main.getString(R.string.register_domain_removeItem), """{"key":"draft","value":""}""", null)
        page.call(main.getString(R.string.register_domain_getItem), """{"key":"draft","value":""}""", "get2")
        assertEquals("", page.answer("get2"))
    }

    @Test
    fun pickersAnswerInThePagesFormat() {
        start()
        page.call(main.getString(R.string.register_datePicker), """{"format":"yyyy-MM-dd","value":""}""", "d")
        val date = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePickerDialog months are 0-based, so 2024, 4, 6 is formatted as 2024-05-06.
        date.updateDate(2024, 4, 6)
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals("2024-05-06", page.answer("d"))

        page.call(main.getString(R.string.register_dateTimePicker), """{"format":"yyyy-MM-dd HH:mm","value":""}""", "dt")
        val first = ShadowDialog.getLatestDialog() as DatePickerDialog
        first.updateDate(2023, 0, 2)
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The time dialog appears only after the date is confirmed and the looper idles; HH:mm
        // pads 9:05 to 09:05.
        TestSupport.idle()
        val time = ShadowDialog.getLatestDialog() as TimePickerDialog
        time.updateTime(9, 5)
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals("2023-01-02 09:05", page.answer("dt"))
    }

    @Test
    fun navigationHandlers() {
        start()
        // An ftp link is not loaded, while the http one replaces the page in the same web view.
        page.call(main.getString(R.string.register_openLink), """{"url":"ftp://x/y"}""", null)
        assertFalse(page.web.url.startsWith("ftp"))
        page.call(main.getString(R.string.register_openLink), """{"url":"http://127.0.0.1/help"}""", null)
        assertEquals("http://127.0.0.1/help", page.web.url)

        // open_new_webview starts DisclaimerActivity with the URL in its url extra instead of
        // loading it here.
        page.call(main.getString(R.string.open_new_webview), """{"url":"http://127.0.0.1/terms"}""")
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(DisclaimerActivity::class.java.name, opened.component!!.className)
        assertEquals("http://127.0.0.1/terms", opened.getStringExtra("url"))

        // phoneInfo reads the client id from the preference key clientid.
        SPUtils.saveString("clientid", "cid9")
        page.call(main.getString(R.string.register_phoneInfo), null, "p")
        assertEquals("cid9", (page.answer("p") as JSONObject).getString("clientId"))
        page.call(main.getString(R.string.register_networkType), null, "n")
        assertTrue((page.answer("n") as String).startsWith("NETWORK_"))

        val client = page.shadow.webViewClient
        assertTrue(client.shouldOverrideUrlLoading(page.web.view as android.webkit.WebView, "http://127.0.0.1/h5/tel:10086"))
        val dial = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:10086", dial.dataString)

        // An unknown handler name must not throw, since the test goes on to close.
        page.call("no.such.handler", "{}", "x")
        page.call(main.getString(R.string.register_close), null, null)
        assertTrue(main.isFinishing)
    }

    @Test
    fun morePopupCopiesTheSharedLinkAndSavesFontSize() {
        start()
        // num 3 is shown as the red badge inside the more popup.
        page.call(main.getString(R.string.register_setRight), """{"show":true,"control":true,"text":"","num":3}""")
        main.findViewById<View>(R.id.imgTitleRightIcon).performClick()
        val popup = main.findViewById<UIBottomPopupView>(R.id.popBottom)
        assertTrue(popup.isShow)
        assertEquals("3", popup.findViewById<TextView>(R.id.tvToolsMsgRed).text)

        popup.findViewById<View>(R.id.llShareUrl).performClick()
        assertFalse(popup.isShow)
        val ask = page.calledByApp(main.getString(R.string.call_share))
        // The share row closes the popup and asks the page for share data; the answer is matched
        // by setting responseId to that call's callbackId, and its URL ends up on the clipboard.
        page.send(JSONObject().put("responseId", ask.getString("callbackId"))
            .put("responseData", JSONObject("""{"type":0,"url":"http://127.0.0.1/s/1","title":"t","content":"c","image":""}""")))
        val clipboard = main.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("http://127.0.0.1/s/1", clipboard.primaryClip!!.getItemAt(0).text.toString())

        main.findViewById<View>(R.id.imgTitleRightIcon).performClick()
        TestSupport.idle()
        popup.findViewById<View>(R.id.llToolsFont).performClick()
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, "更大")
        // The larger size sets a zoom of 120 both in preferences and on the web view.
        assertEquals(120, SPUtils.loadInteger(Constant.WEB_VIEW_TEXT_SIZE))
        assertEquals(120, page.web.settings.textZoom)

        main.findViewById<View>(R.id.imgTitleRightIcon).performClick()
        TestSupport.idle()
        // Back with the popup open closes only the popup and leaves the activity running.
        main.onBackPressed()
        assertFalse(popup.isShow)
        assertFalse(main.isFinishing)
        main.findViewById<View>(R.id.imgTitleRightIcon).performClick()
        TestSupport.idle()
        popup.findViewById<View>(R.id.tvCancel).performClick()
        assertFalse(popup.isShow)
        main.findViewById<View>(R.id.imgTitleRightIcon).performClick()
        TestSupport.idle()
        popup.findViewById<View>(R.id.llToolsConfig).performClick()
        assertEquals(SettingActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun backKeyWithHistoryAsksThePage() {
        start()
        page.shadow.setCanGoBack(true)
        // With history, back goes to the page's left-click handler and is reported as handled.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        page.calledByApp(main.getString(R.string.call_left_click))
    }

    companion object {
        /**
         * Clicks the first view under root whose text contains the given text, then idles; if
         * nothing matches, first() throws NoSuchElementException.
         */
        fun clickText(root: View, text: String) {
            val found = ArrayList<View>()
            root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
            found.first().performClick()
            TestSupport.idle()
        }
    }
}
