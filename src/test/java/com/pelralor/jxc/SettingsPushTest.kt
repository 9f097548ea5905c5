/*
 * Covers the settings screens, logout, the push switch, gesture passwords and push message
 * handling. Each test builds its activities with Robolectric after TestSupport.setUp. The screens
 * are driven by clicks and synthetic touches. Results are read from started intents, toasts,
 * values saved through SPUtils and AppConfig, the test server's record of client ids and the push
 * SDK's state. The draw helper maps cells 0 to 8 onto a 3x3 grid over the gesture view, so tests
 * spell a gesture as a list of cells.
 */
package com.pelralor.jxc

import android.app.NotificationManager
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView

import com.igexin.sdk.PushManager
import com.pelralor.jxc.base.AppConfig
import com.pelralor.jxc.constant.Constant
import com.pelralor.jxc.entity.GTPushMessage
import com.pelralor.jxc.getui.GTPushIntentService
import com.pelralor.jxc.getui.GTPushService
import com.pelralor.jxc.network.NetStateMonitor
import com.pelralor.jxc.ui.login.LoginActivity
import com.pelralor.jxc.ui.setting.AboutUsActivity
import com.pelralor.jxc.ui.setting.ConfigPushActivity
import com.pelralor.jxc.ui.setting.InputGesturePwdActivity
import com.pelralor.jxc.ui.setting.SetGesturePwdActivity
import com.pelralor.jxc.ui.setting.SettingActivity
import com.pelralor.jxc.utils.SPUtils
import com.pelralor.jxc.views.AKLabelView
import com.pelralor.jxc.views.passwordView.LocusPassWordView
import com.solrilio.UIBottomPopupView
import com.suke.widget.SwitchButton
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA

import io.reactivex.plugins.RxJavaPlugins

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsPushTest {
    /**
     * A getter, so it always returns the application of the current test run.
     */
    private val app get() = RuntimeEnvironment.getApplication() as AKApplication

    @Before
    fun setUp() {
        TestSupport.setUp()
    }

    /**
     * Pops the next started activity from the shadow's queue and returns its class name. Each call
     * consumes one intent, so calls have to follow the clicks in the same order.
     */
    private fun started(from: android.app.Activity) = shadowOf(from).nextStartedActivity.component!!.className

    @Test
    fun settingsRowsAndShareTheApp() {
        // A 2048-byte file in the cache dir is what the cache row must show as 2.0KB, that is 2048
        // / 1024.
        java.io.File(app.cacheDir, "page.cache").writeBytes(ByteArray(2048))
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val cache = setting.findViewById<AKLabelView>(R.id.alvCache)
        // The size text is the last child of the AKLabelView row.
        assertEquals("2.0KB", (cache.getChildAt(cache.childCount - 1) as TextView).text)
        setting.findViewById<View>(R.id.alvPush).performClick()
        assertEquals(ConfigPushActivity::class.java.name, started(setting))
        setting.findViewById<View>(R.id.alvGesture).performClick()
        assertEquals(SetGesturePwdActivity::class.java.name, started(setting))
        setting.findViewById<View>(R.id.alvAbout).performClick()
        // follow builds the About screen from the started intent, so its version text can be read.
        val about = TestSupport.follow(setting, AboutUsActivity::class.java).get()
        assertEquals("v1.3.4", about.findViewById<TextView>(R.id.tvVersionName).text)

        setting.findViewById<View>(R.id.alvShare).performClick()
        val popup = setting.findViewById<UIBottomPopupView>(R.id.popBottom)
        // The popup shows without blocking, hence the wait; Cancel hides it at once.
        TestSupport.waitFor { popup.isShow }
        popup.findViewById<View>(R.id.tvCancel).performClick()
        assertFalse(popup.isShow)
        // Lets pending work finish before the popup is opened again.
        TestSupport.later()
        setting.findViewById<View>(R.id.alvShare).performClick()
        popup.findViewById<View>(R.id.llShareQq).performClick()
        // ShareAction.lastShare holds the last share made. The QQ entry shares the test server's
        // share URL with utm_source=APP and closes the popup.
        assertEquals(SHARE_MEDIA.QQ, ShareAction.lastShare.platform)
        assertEquals(TestSupport.server.baseUrl() + "/h5/share?utm_source=APP", ShareAction.lastShare.media.toUrl())
        assertFalse(popup.isShow)
        setting.findViewById<View>(R.id.alvShare).performClick()
        // The copy-link entry puts the same URL on the clipboard instead of sharing it.
        popup.findViewById<View>(R.id.llShareUrl).performClick()
        val clipboard = setting.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(TestSupport.server.baseUrl() + "/h5/share?utm_source=APP", clipboard.text.toString())
    }

    @Test
    fun logoutTellsTheServerAndClearsTheAccount() {
        // Logs in straight through the network layer, so the server links this token to client id
        // cid-10 before logout runs.
        TestSupport.server.createUser("13900000010", "abc12345")
        val login = com.pelralor.jxc.network.NetWorkUtil.instance.initRetrofit(false)
            .getTokenLogin("v1", mapOf("mobile" to "13900000010", "password" to "abc12345", "client_id" to "cid-10", "device" to "android"))
            .blockingFirst().data!!.user
        // Stores the account and push client id locally, as a login would, so that logout has a
        // token to send.
        AppConfig.saveUserAccountInfo("13900000010", login.token!!, login.uid!!)
        AppConfig.saveGtPushCid("cid-10")
        assertEquals("cid-10", TestSupport.server.clientIdOf(login.token))

        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        setting.findViewById<View>(R.id.tvExit).performClick()
        // Logout runs in the background, so the test waits until the server no longer has a client
        // id for this token. By then the local token is empty, push is off and LoginActivity is
        // started with FLAG_ACTIVITY_CLEAR_TASK.
        TestSupport.waitFor { TestSupport.server.clientIdOf(login.token) == null }
        assertEquals("", SPUtils.loadString(Constant.KEY_LOGIN_USER_TOKEN))
        assertFalse(PushManager.getInstance().isPushTurnedOn(app))
        val next = shadowOf(setting).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)

        // BASE_URL[3] is pointed at port 1 on localhost, where nothing listens, so logout from the
        // fresh activity below meets a network failure.
        com.pelralor.jxc.network.NetWorkConfig.BASE_URL[3] = "http://127.0.0.1:1/"
        val offline = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val uncaught = mutableListOf<Throwable>() // on a phone, each of these ends the app
        // RxJava sends errors it cannot deliver to this handler instead of its default. The list
        // must stay empty, which shows that logout handles its own failure.
        RxJavaPlugins.setErrorHandler { uncaught.add(it) }
        offline.findViewById<View>(R.id.tvExit).performClick()
        // There is no server event to wait for, so the test waits a fixed 1.5 s of wall time; the
        // login screen must still start.
        val end = System.currentTimeMillis() + 1500
        TestSupport.waitFor { System.currentTimeMillis() > end }
        // Reset before the asserts, so that a failing assert cannot leave the handler installed.
        RxJavaPlugins.reset()
        assertEquals(listOf<Throwable>(), uncaught)
        assertEquals(LoginActivity::class.java.name, started(offline))
    }

    @Test
    fun pushSwitchIsSaved() {
        val config = Robolectric.buildActivity(ConfigPushActivity::class.java).setup().get()
        val switch = config.findViewById<SwitchButton>(R.id.sbLabelSwitch)
        TestSupport.later()
        assertTrue(switch.isChecked)
        // Turning the switch off saves false, turns the SDK's push off and shows a toast.
        // loadPushSwitch(true) defaults to true, so reading false proves a value was saved.
        switch.isChecked = false
        TestSupport.later()
        assertFalse(AppConfig.loadPushSwitch(true))
        assertFalse(PushManager.getInstance().isPushTurnedOn(app))
        assertEquals("推送已关闭", ShadowToast.getTextOfLatestToast())

        // With the app's net state set to no network, turning push back on only shows a toast, and
        // the saved value stays false.
        config.mAKApplication!!.mNetState = NetStateMonitor.NetState.NETWORK_NO
        switch.isChecked = true
        TestSupport.later()
        assertEquals("无网络连接", ShadowToast.getTextOfLatestToast())
        assertFalse(AppConfig.loadPushSwitch(true))
    }

    /** Draws a gesture through the cells, as a finger would. */
    private fun draw(view: LocusPassWordView, vararg cells: Int) {
        // A cell is a third of the view's shorter side, and cell n sits at column n % 3 and row n
        // / 3, so each touch lands at a cell's centre. For example, in a 300 px view, cell 4 gives
        // size 100 and a touch at (150, 150).
        val size = minOf(view.width, view.height) / 3f
        // One timestamp serves all events, as both downTime and eventTime of each MotionEvent.
        val time = SystemClock.uptimeMillis()
        cells.forEachIndexed { i, cell ->
            val action = if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, size * (cell % 3 + 0.5f), size * (cell / 3 + 0.5f), 0))
        }
        // An UP at (0, 0) ends the gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 0f, 0f, 0))
    }

    @Test
    fun setGestureTwiceThenChangeIt() {
        val set = Robolectric.buildActivity(SetGesturePwdActivity::class.java).setup().get()
        val pad = set.findViewById<LocusPassWordView>(R.id.viewGesturePwd)
        val tip = set.findViewById<TextView>(R.id.tvTip)
        assertEquals("请绘制新密码", tip.text)
        // A one-cell gesture is too short, so the tip stays unchanged.
        draw(pad, 4)
        assertEquals("请绘制新密码", tip.text)
        // The first valid gesture asks for a repeat. The small grid shows the gesture: item 2, a
        // cell in the gesture, is "1", and item 4, which is not in it, is "0".
        draw(pad, 0, 1, 2)
        assertEquals("请再次绘制新密码", tip.text)
        val grid = set.findViewById<GridView>(R.id.gvSmallPwd)
        assertEquals("1", grid.adapter.getItem(2))
        assertEquals("0", grid.adapter.getItem(4))
        // A different second gesture is rejected with the mismatch tip.
        draw(pad, 0, 4, 8)
        assertEquals("与上次绘制的新密码不一致，请重新绘制", tip.text)
        // After a mismatch, the pattern has to be drawn twice more. The saved value is the cells
        // joined by commas, and the activity finishes.
        draw(pad, 0, 1, 2)
        draw(pad, 0, 1, 2)
        assertEquals("0,1,2", AppConfig.loadHandPwd())
        assertTrue(set.isFinishing)

        // A second SetGesturePwdActivity, now with a saved pattern, first checks the old pattern.
        // The reversed order 2,1,0 fails, and the right order moves on to drawing a new pattern,
        // so the order of cells matters.
        val change = Robolectric.buildActivity(SetGesturePwdActivity::class.java).setup().get()
        val pad2 = change.findViewById<LocusPassWordView>(R.id.viewGesturePwd)
        draw(pad2, 2, 1, 0)
        assertEquals("密码校验错误，请重新绘制", change.findViewById<TextView>(R.id.tvTip).text)
        draw(pad2, 0, 1, 2)
        assertEquals("请绘制新密码", change.findViewById<TextView>(R.id.tvTip).text)
    }

    @Test
    fun gestureAskedAgainAfterBackground() {
        app.initSDK()
        AppConfig.saveHandPwd("0,4,8")
        // With the flag true, the first start asks for no gesture. Stopping the activity clears
        // the flag, and the next resume starts InputGesturePwdActivity for a result.
        SPUtils.saveBool(Constant.KEY_GESTURE_PWD, true)
        val intent = Intent(app, MainActivity::class.java).putExtra(Constant.EXTRA_USER_TYPE, Constant.EXTRA_USER_TYPE_LOGIN)
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        assertNull(shadowOf(main.get()).peekNextStartedActivityForResult())
        main.pause().stop()
        assertFalse(SPUtils.loadBool(Constant.KEY_GESTURE_PWD, true))
        main.restart().start().resume()
        val ask = shadowOf(main.get()).nextStartedActivityForResult
        assertEquals(InputGesturePwdActivity::class.java.name, ask.intent.component!!.className)
        // A cancelled result leaves the flag false.
        shadowOf(main.get()).receiveResult(ask.intent, android.app.Activity.RESULT_CANCELED, null)
        assertFalse(SPUtils.loadBool(Constant.KEY_GESTURE_PWD, true))

        val input = Robolectric.buildActivity(InputGesturePwdActivity::class.java, ask.intent).setup().get()
        // Back is ignored: the input screen stays open until the right gesture is drawn.
        input.onBackPressed()
        assertFalse(input.isFinishing)
        val pad = input.findViewById<LocusPassWordView>(R.id.viewGesturePwd)
        draw(pad, 0, 4, 6)
        assertEquals("密码校验错误，请重新绘制", input.findViewById<TextView>(R.id.tvTip).text)
        // The saved pattern 0,4,8 finishes the screen with RESULT_OK and sets the flag true again.
        draw(pad, 0, 4, 8)
        assertTrue(input.isFinishing)
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(input).resultCode)
        assertTrue(SPUtils.loadBool(Constant.KEY_GESTURE_PWD, false))
    }

    @Test
    fun pushClientIdAndMessage() {
        // initialize, turnOnPush and registerPushIntentService come first. Registering starts
        // GTPushIntentService, and its intent is fed to a built service, which stores the client
        // id under "clientid".
        PushManager.getInstance().initialize(app, GTPushService::class.java)
        PushManager.getInstance().turnOnPush(app)
        PushManager.getInstance().registerPushIntentService(app, GTPushIntentService::class.java)
        val register = shadowOf(app).nextStartedService
        Robolectric.buildService(GTPushIntentService::class.java, register).create().startCommand(0, 1)
        assertEquals(PushManager.getInstance().getClientid(app), SPUtils.loadString("clientid"))

        // deliverMessage returns true while push is on. The payload is handled by the next started
        // intent service, which posts exactly one notification.
        assertTrue(PushManager.getInstance().deliverMessage(app, """{"url":"#/orders/7","pushtype":0,"notification_id":"n7"}""".toByteArray()))
        Robolectric.buildService(GTPushIntentService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 2)
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notification = shadowOf(manager).allNotifications.single()
        // The notification's content intent opens MainActivity with a GTPushMessage whose url is
        // taken from the payload.
        val open = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, open.component!!.className)
        assertEquals("#/orders/7", open.getParcelableExtra<GTPushMessage>(Constant.GT_PUSH_MESSAGE)!!.url)

        // After turnOffPush, the same call returns false.
        PushManager.getInstance().turnOffPush(app)
        assertFalse(PushManager.getInstance().deliverMessage(app, "{}".toByteArray()))
    }
}
