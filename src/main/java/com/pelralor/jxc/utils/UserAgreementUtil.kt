/*
 * Builds the consent sentence as a SpannableString with two tappable keyword ranges, each opening
 * DisclaimerActivity with a page address in the "url" extra, and decides whether the agreement
 * dialog is due. setUserAgreement installs LinkMovementMethod so taps reach the ClickableSpan
 * ranges, and Clickable forwards each tap to the listener it wraps. isShowAgreementDialog compares
 * the version number from getNewVersion with the value stored under KEY_IS_CONSENT_AGREEMENT.
 */
package com.pelralor.jxc.utils

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

import com.pelralor.jxc.constant.Constant
import com.pelralor.jxc.ui.DisclaimerActivity

/**
 * 首次隐私
 */
class UserAgreementUtil {
    /**
     * Every caller gets the one object that SingletonHolder creates.
     */
    companion object {
        val instance: UserAgreementUtil = SingletonHolder.holder
    }

    private object SingletonHolder {
        val holder = UserAgreementUtil()
    }

    //隐私政策以及服务条款
    fun setUserAgreement(context: Context, textView: TextView) {
        //将要显示的字符串放入agreementText中
        textView.movementMethod = LinkMovementMethod.getInstance()
        val agreementText = "我已认真阅读并同意《服务条款》和《隐私政策》"
        // Spans are set on this copy, and the TextView receives it only after both are attached.
        val spannableString = SpannableString(agreementText)
        //0.获取关键字的位置
        val index1 = agreementText.indexOf("《隐私政策》")
        // Both indexOf calls rely on the keywords appearing in agreementText; changing the text
        // without the matching keyword gives -1 and setSpan then throws.
        val index2 = agreementText.indexOf("《服务条款》")
        //1.点击后打开对应的协议页面
        val clickSelectPrivacy: View.OnClickListener = object : View.OnClickListener {
            override fun onClick(v: View) {
                // The page address travels to DisclaimerActivity as the "url" extra, and the
                // activity is started from the context passed in.
                val intent = Intent(context, DisclaimerActivity::class.java)
                intent.putExtra("url", "https://agreement.example/user-agreement/Privacy-Policy.html")
                context.startActivity(intent)
            }
        }

        val clickSelectService: View.OnClickListener = object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(context, DisclaimerActivity::class.java)
                intent.putExtra("url", "https://agreement.example/user-agreement/Terms-of-Service.html")
                context.startActivity(intent)
            }
        }

        val spanPrivacy: ClickableSpan = Clickable(clickSelectPrivacy)
        val spanService: ClickableSpan = Clickable(clickSelectService)

        //3.利用SpannableString控件添加按钮控制
        spannableString.setSpan(spanPrivacy, index1, index1 + "《隐私政策》".length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Ranges are end-exclusive: 《服务条款》 starts at 9 and covers 9 to 15, and 《隐私政策》 covers 16 to
        // 22.
        spannableString.setSpan(spanService, index2, index2 + "《服务条款》".length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        textView.text = spannableString
    }

    /**
     * 点击事件
     */
    class Clickable(private val mListener: View.OnClickListener) : ClickableSpan(),
        View.OnClickListener {

        /**
         * A tap on the span is handed straight to the wrapped listener.
         */
        override fun onClick(v: View) {
            mListener.onClick(v)
        }

        override fun updateDrawState(ds: TextPaint) {
            // The colour and the removal of the underline apply only while the span range is
            // drawn.
            ds.color = Color.parseColor("#1DB0F1")
            ds.isUnderlineText = false //去除超链接的下划线
        }
    }


    /**
     * 是否展示
     */
    fun isShowAgreementDialog(context: Context): Boolean {
        // A value of 5 against a stored 4 shows the dialog; with nothing saved the stored value is
        // 0, so any positive value shows it.
        return getNewVersion(context) > SPUtils.loadInteger(Constant.KEY_IS_CONSENT_AGREEMENT, 0)
    }

    /**
     * 获取版本号
     */
    fun getNewVersion(context: Context): Int {
        val versionName = PackageUtils.instance.getVersionName(context)
        // A null version name gives 0, which never exceeds the default of 0.
        return if (versionName == null) 0 else getVersionCode(versionName)
    }
}
