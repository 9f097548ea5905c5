/*
 * Shows the about page, where the back arrow finishes the activity and the version label gets a
 * fixed string.
 */
package com.pelralor.jxc.ui.setting

import android.os.Bundle

import com.pelralor.jxc.R
import com.pelralor.jxc.base.BaseActivity
import com.pelralor.jxc.base.clickWithTrigger
import kotlinx.android.synthetic.main.activity_about_us.*

class AboutUsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)
        imgBack.clickWithTrigger { finish() }
        // The version text is fixed here rather than read from the package, so it must be edited
        // by hand.
        tvVersionName.text = "v1.3.4"
    }


}
