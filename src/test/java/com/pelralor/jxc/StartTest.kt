/*
 * Checks the start of the app. On the splash screen, agreeing to the consent dialog records
 * consent and goes to login, while refusing closes the app; a saved login opens MainActivity with
 * the token and uid in its web URL. Consent is stored as a version number, and the dialog is due
 * whenever the stored number is below the current version code.
 */
package com.pelralor.jxc

import android.widget.Button
import android.widget.TextView

import org.robolectric.RuntimeEnvironment

import com.pelralor.jxc.base.AppConfig
import com.pelralor.jxc.constant.Constant
import com.pelralor.jxc.ui.SplashActivity
import com.pelralor.jxc.ui.login.LoginActivity
import com.pelralor.jxc.utils.SPUtils
import com.pelralor.jxc.utils.UserAgreementUtil
import com.pelralor.jxc.views.AKWebView
import com.pelralor.jxc.views.dialog.CustomAlertDialog

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val app get() = (RuntimeEnvironment.getApplication() as AKApplication)

    @Before
    fun setUp() {
        TestSupport.setUp()
    }

    @Test
    fun firstRunAsksConsentThenGoesToLogin() {
        // setUp leaves no consent saved, so the dialog is due.
        assertTrue(UserAgreementUtil.instance.isShowAgreementDialog(app))
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val texts = app.resources.getStringArray(R.array.splash)
        // The splash text is one of the 17 entries in R.array.splash.
        assertEquals(17, texts.size)
        assertTrue(texts.contains(splash.findViewById<TextView>(R.id.textView_splash).text.toString()))

        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertTrue(dialog.findViewById<TextView>(R.id.tv_message).text.contains("《隐私政策》"))
        // Confirming makes isShowAgreementDialog return false, sets KEY_IS_CONSENT_AGREEMENT_FIRST
        // and moves on to LoginActivity, finishing the splash.
        dialog.findViewById<Button>(R.id.btn_confirm).performClick()

        assertFalse(UserAgreementUtil.instance.isShowAgreementDialog(app))
        assertTrue(SPUtils.loadBool("KEY_IS_CONSENT_AGREEMENT_FIRST", false))
        TestSupport.follow(splash, LoginActivity::class.java)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun refusingTheAgreementClosesTheApp() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Cancel finishes the splash without saving consent.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btn_cancel).performClick()
        assertTrue(splash.isFinishing)
        assertTrue(UserAgreementUtil.instance.isShowAgreementDialog(app))

        // A dialog given only a confirm listener still closes when its cancel button is tapped.
        val confirmOnly = CustomAlertDialog.create(splash).setOnConfirmClickListener("同意", null).build().shown()
        confirmOnly.findViewById<Button>(R.id.btn_cancel).performClick()
        assertFalse(confirmOnly.isShowing)
    }

    @Test
    fun savedLoginOpensMainWithTokenAndUid() {
        // Storing the current version as consented skips the dialog, so the splash goes straight
        // to MainActivity with the saved account.
        SPUtils.saveInteger(Constant.KEY_IS_CONSENT_AGREEMENT, UserAgreementUtil.instance.getNewVersion(app))
        AppConfig.saveUserAccountInfo("13800000000", "tok123", "uid42")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val main = TestSupport.follow(splash, MainActivity::class.java).get()
        val url = main.findViewById<AKWebView>(R.id.webview).url
        assertTrue(url, url.contains("token=tok123&uid=uid42"))
    }

    @Test
    fun consentIsAskedAgainForANewerVersion() {
        // getVersionCode turns "1.3.4" into 134, so a stored 133 asks again and 134 does not.
        assertEquals(134, com.pelralor.jxc.utils.getVersionCode("1.3.4"))
        SPUtils.saveInteger(Constant.KEY_IS_CONSENT_AGREEMENT, 133)
        assertTrue(UserAgreementUtil.instance.isShowAgreementDialog(app))
        SPUtils.saveInteger(Constant.KEY_IS_CONSENT_AGREEMENT, 134)
        assertFalse(UserAgreementUtil.instance.isShowAgreementDialog(app))
    }

    @Test
    fun accountSaveAndRemove() {
        AppConfig.saveUserAccountInfo("13800000000", "t", "u")
        assertEquals("t", SPUtils.loadString(Constant.KEY_LOGIN_USER_TOKEN))
        // removeUserAccountInfo clears the token and uid but keeps the phone number.
        AppConfig.removeUserAccountInfo()
        assertEquals("", SPUtils.loadString(Constant.KEY_LOGIN_USER_TOKEN))
        assertEquals("", SPUtils.loadString(Constant.KEY_LOGIN_USER_UID))
        assertEquals("13800000000", SPUtils.loadString(Constant.KEY_LOGIN_USER_PHONE))
    }
}
