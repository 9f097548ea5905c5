/*
 * Shows a web page whose address comes from the "url" intent extra, with a back image that closes
 * the activity.
 */
package com.pelralor.jxc.ui

import android.os.Bundle
import com.pelralor.jxc.R
import com.pelralor.jxc.base.BaseActivity
import com.pelralor.jxc.base.clickWithTrigger
import kotlinx.android.synthetic.main.activity_disclaimer.*

class DisclaimerActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_disclaimer)
        // toString on a missing extra yields the text "null", which is then passed to the web
        // view.
        val url = intent.getStringExtra("url").toString()
        imgBack.clickWithTrigger{
            finish()
        }
        mWebView.loadUrl(url)
    }

}
