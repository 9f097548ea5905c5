/*
 * Robolectric tests of the login, trial, registration and password-reset screens, run against
 * TestSupport's server, plus checks of the input-rule helpers and of how BaseSubscriber reports a
 * refused request and an unreachable host. Each screen test types into fields and taps buttons
 * through the type and tap extensions. It then either asserts a toast at once, waits for it, or
 * follows the next started activity. The server's createUser and codeFor let a test set up
 * accounts and read back the SMS code it issued, so correct and deliberately wrong codes can both
 * be entered.
 */
package com.pelralor.jxc

import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import com.igexin.sdk.PushManager
import com.lzy.okgo.model.Response
import com.pelralor.jxc.base.checkEmail
import com.pelralor.jxc.base.isPasswordOK
import com.pelralor.jxc.base.isPhoneNumOK
import com.pelralor.jxc.constant.Constant
import com.pelralor.jxc.entity.GetShareUrlResponse
import com.pelralor.jxc.entity.JcxLoginResponse
import com.pelralor.jxc.getui.GTPushService
import com.pelralor.jxc.http.HttpConstant
import com.pelralor.jxc.http.JsonCallBack
import com.pelralor.jxc.network.BaseSubscriber
import com.pelralor.jxc.network.NetWorkConfig
import com.pelralor.jxc.network.NetWorkUtil
import com.pelralor.jxc.ui.login.ForgetPwdActivity
import com.pelralor.jxc.ui.login.LoginActivity
import com.pelralor.jxc.ui.login.RegisterActivity
import com.pelralor.jxc.ui.login.RegisterInfoCommitActivity
import com.pelralor.jxc.ui.login.ResetPwdActivity
import com.pelralor.jxc.utils.SPUtils
import com.pelralor.jxc.views.AKWebView

import io.reactivex.disposables.Disposable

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
class AccountTest {
    /**
     * A getter rather than a stored value, so every read goes to TestSupport.server and not to a
     * copy taken when the class was built, before setUp ran.
     */
    private val server get() = TestSupport.server

    @Before
    fun setUp() {
        TestSupport.setUp()
    }

    private fun android.app.Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /**
     * Every tap in these tests goes through here, so the same looper steps surround each click on
     * every screen.
     */
    private fun android.app.Activity.tap(id: Int) {
        TestSupport.later()
        findViewById<TextView>(id).performClick()
        TestSupport.idle()
    }

    /**
     * Polls for the newest toast to equal this exact text; used where the toast depends on a
     * server answer, while checks made on the screen itself are asserted directly.
     */
    private fun waitToast(text: String) = TestSupport.waitFor { ShadowToast.getTextOfLatestToast() == text }

    @Test
    fun loginKeepsTheAccountAndOpensMain() {
        server.createUser("13900000001", "abc12345")
        // The push client id obtained here is what the later asserts expect to find both in
        // preferences and on the server.
        PushManager.getInstance().initialize(RuntimeEnvironment.getApplication(), GTPushService::class.java)
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.type(R.id.etUsername, "13900000001")
        login.type(R.id.etPassword, "abc12345")
        login.tap(R.id.tvLogin)
        // The disclaimer box starts unchecked, so the first tap stops at the agreement toast,
        // checked at once rather than waited for.
        assertEquals("请您先阅读并同意《服务条款》和《隐私政策》", ShadowToast.getTextOfLatestToast())

        login.findViewById<CheckBox>(R.id.vCbDisclaimer).isChecked = true
        login.type(R.id.etPassword, "wrong123")
        login.tap(R.id.tvLogin)
        waitToast("手机号或密码错误")

        login.type(R.id.etPassword, "abc12345")
        login.tap(R.id.tvLogin)
        // Only the correct password leads to MainActivity, and the token then saved in preferences
        // must be the one the network layer now sends.
        TestSupport.follow(login, MainActivity::class.java)
        val token = SPUtils.loadString(Constant.KEY_LOGIN_USER_TOKEN)
        assertEquals(token, NetWorkConfig.AUTHENTICATION_TOKEN)
        // The stored push id must equal the one the server recorded for this token and also be
        // non-empty, so two empty ids would not pass.
        assertEquals(SPUtils.loadString(Constant.KEY_LOGIN_GT_ID), server.clientIdOf(token))
        assertTrue(SPUtils.loadString(Constant.KEY_LOGIN_GT_ID).isNotEmpty())
        assertTrue(login.isFinishing)

        // After login, changing the user name clears the password field even though a password was
        // typed just before it.
        login.type(R.id.etPassword, "abc")
        login.type(R.id.etUsername, "1390000000")
        assertEquals("", login.findViewById<EditText>(R.id.etPassword).text.toString())
    }

    @Test
    fun trialOpensTheShareUrl() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.tap(R.id.tvExperience)
        val main = TestSupport.follow(login, MainActivity::class.java).get()
        // The trial entry needs no account: MainActivity opens on the server's share page with
        // utm_source=APP.
        assertEquals(server.baseUrl() + "/h5/share?utm_source=APP", main.findViewById<AKWebView>(R.id.webview).url)
    }

    @Test
    fun registerWithSmsCodeThenForm() {
        server.createUser("13900000002", "abc12345")
        val register = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        val send = register.findViewById<TextView>(R.id.tvSmsCode)
        // The send-code button starts disabled while the phone field is empty.
        assertFalse(send.isEnabled)
        register.type(R.id.etPhone, "13900000002")
        register.findViewById<CheckBox>(R.id.vCbDisclaimer).isChecked = true
        // An already registered number is refused with its own toast, whatever code is typed.
        register.type(R.id.etValCode, "000000")
        register.tap(R.id.tvNext)
        waitToast("该手机号已注册，请直接登录")

        register.type(R.id.etPhone, "13900000003")
        register.tap(R.id.tvSmsCode)
        waitToast("验证码正在赶来的路上...")
        // Two seconds after sending, the button shows a countdown ending in the resend suffix and
        // is still disabled.
        TestSupport.later(2000)
        assertTrue(send.text.toString(), send.text.endsWith("秒后可重发"))
        assertFalse(send.isEnabled)

        // Picks a code sure to differ from the issued one: 999999, unless that is the real code,
        // in which case 888888.
        register.type(R.id.etValCode, "999999".takeIf { it != server.codeFor("13900000003") } ?: "888888")
        register.tap(R.id.tvNext)
        waitToast("验证码错误")
        server.codeFor("13900000003")!!.let { register.type(R.id.etValCode, it) }
        register.tap(R.id.tvNext)
        val form = TestSupport.follow(register, RegisterInfoCommitActivity::class.java).get()

        form.type(R.id.etCompanyName, "小铺")
        form.type(R.id.etNameReal, "王五")
        form.type(R.id.etEmail, "not-mail")
        form.type(R.id.etPassword, "abc12345")
        // Email format and letters-plus-digits passwords are checked on the form, so these toasts
        // are asserted at once; the empty email then gets past the email check, so the field is
        // optional.
        form.tap(R.id.btnRegisterOk)
        assertEquals("请输入正确的邮箱", ShadowToast.getTextOfLatestToast())
        form.type(R.id.etEmail, "")
        form.type(R.id.etPassword, "abcdefgh")
        form.tap(R.id.btnRegisterOk)
        assertEquals("密码须同时包含字母和数字", ShadowToast.getTextOfLatestToast())
        form.type(R.id.etPassword, "abc12345")
        form.tap(R.id.btnRegisterOk)
        // Registration counts as done once a token is saved, and the saved phone is the
        // SMS-verified number, since the form has no phone field.
        TestSupport.waitFor { SPUtils.loadString(Constant.KEY_LOGIN_USER_TOKEN).isNotEmpty() }
        assertEquals("13900000003", SPUtils.loadString(Constant.KEY_LOGIN_USER_PHONE))
        TestSupport.follow(form, MainActivity::class.java)
    }

    @Test
    fun forgottenPasswordIsResetThenBackToLogin() {
        server.createUser("13900000004", "old12345")
        // The intent carries a number with no account, so verifying with it gives the not-found
        // toast.
        val intent = android.content.Intent(RuntimeEnvironment.getApplication(), ForgetPwdActivity::class.java)
            .putExtra(Constant.EXTRA_USER_PHONE, "13900000009")
        val forget = Robolectric.buildActivity(ForgetPwdActivity::class.java, intent).setup().get()
        forget.type(R.id.etValCode, "123456")
        forget.tap(R.id.tvVal)
        waitToast("未查询到该手机号")

        forget.type(R.id.etPhone, "13900000004")
        forget.tap(R.id.tvSmsCode)
        waitToast("验证码正在赶来的路上...")
        forget.type(R.id.etValCode, server.codeFor("13900000004")!!)
        forget.tap(R.id.tvVal)
        val reset = TestSupport.follow(forget, ResetPwdActivity::class.java).get()

        reset.type(R.id.etNewPwd, "new12345")
        // Mismatched passwords are stopped on the screen, so the toast is asserted without
        // waiting.
        reset.type(R.id.etAgainPwd, "new12346")
        reset.tap(R.id.tvCommit)
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast())
        reset.type(R.id.etAgainPwd, "new12345")
        reset.tap(R.id.tvCommit)
        waitToast("修改成功")
        // Back right after success does not finish the screen; about 2.5 seconds later the screen
        // itself starts LoginActivity.
        reset.onBackPressed()
        assertFalse(reset.isFinishing)
        TestSupport.later(2500)
        assertEquals(LoginActivity::class.java.name, shadowOf(reset).nextStartedActivity.component!!.className)

        var loggedIn: String? = null
        // Logs in through HttpConstant with the new password, which proves the reset reached the
        // server.
        HttpConstant.getTokenLogin("v1", "13900000004", "new12345", "cid", object : JsonCallBack<JcxLoginResponse>() {
            override fun onSuccess(response: Response<JcxLoginResponse>) {
                loggedIn = response.body().data.user.token
            }
        })
        TestSupport.waitFor { loggedIn != null }
        assertTrue(loggedIn!!.isNotEmpty())
        var share: GetShareUrlResponse? = null
        // The share URL from the API must match the one the trial screen loads.
        HttpConstant.getShareUrl("v1", object : JsonCallBack<GetShareUrlResponse>() {
            override fun onSuccess(response: Response<GetShareUrlResponse>) {
                share = response.body()
            }
        })
        TestSupport.waitFor { share != null }
        assertEquals(server.baseUrl() + "/h5/share?utm_source=APP", share!!.url)
    }

    @Test
    fun inputRules() {
        assertTrue("13900000000".isPhoneNumOK())
        // Ten digits (2390000000) and twelve digits (139000000001) are both rejected.
        assertFalse(isPhoneNumOK("2390000000"))
        assertFalse(isPhoneNumOK("139000000001"))
        // With false, three letters fail and seven letters pass; with true, letters alone fail and
        // 18 characters ("a1" nine times) fail too.
        assertTrue("abc".isPasswordOK(false).not())
        assertTrue("abcdefg".isPasswordOK(false))
        assertFalse("abcdefg".isPasswordOK(true))
        assertFalse(isPasswordOK("a1".repeat(9), true))
        assertTrue(checkEmail("a.b@shop.cn"))
        assertFalse(checkEmail("a@b"))
    }

    /** A subscriber that records what BaseSubscriber hands on. */
    private class Recorder : BaseSubscriber<String>(RuntimeEnvironment.getApplication()) {
        /**
         * Keeps only the last error pair and whether success ever fired; onStart and onFinish do
         * nothing, so only these two outcomes are recorded.
         */
        var error: Pair<Int, String>? = null
        var success = false
        override fun onStart(d: Disposable) {}
        override fun onFinish() {}
        override fun onError(code: Int, message: String) {
            error = code to message
        }

        override fun onSuccess(code: Int, message: String, response: String?) {
            success = true
        }
    }

    @Test
    fun serverRefusalAndDeadConnectionCodes() {
        val refused = Recorder()
        // A wrong SMS code sent straight through Retrofit arrives at onError as 422 with the
        // wrong-code message.
        NetWorkUtil.instance.initRetrofit(false).verifyMessageCode("v1", "13900000005", "1").subscribe(refused)
        assertEquals(422 to "验证码错误", refused.error)
        assertFalse(refused.success)

        // Overwrites BASE_URL entry 3 with port 1 on localhost so the getShareUrl request cannot
        // connect; the failure reaches onError as code 998.
        NetWorkConfig.BASE_URL[3] = "http://127.0.0.1:1/"
        val dead = Recorder()
        NetWorkUtil.instance.initRetrofit(false).getShareUrl("v1").subscribe(dead)
        assertEquals(998, dead.error!!.first)
        // Passes only when onSuccess never fired.
        assertNull(if (dead.success) "" else null)
    }
}
