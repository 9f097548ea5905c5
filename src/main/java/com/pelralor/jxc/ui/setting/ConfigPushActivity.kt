/*
 * Lets the user switch push notifications on or off with a switch nested inside the viewLabelPush
 * view. The switch starts from the stored preference, which defaults to on. A change is saved and
 * passed to GeTuiUtil unless the application reports NETWORK_NO. In that case the switch is set
 * back from the stored value. If mAKApplication is null the comparison is false, so the change
 * goes through.
 */
package com.pelralor.jxc.ui.setting

import android.os.Bundle

import com.suke.widget.SwitchButton
import com.pelralor.jxc.R
import com.pelralor.jxc.base.AppConfig
import com.pelralor.jxc.base.BaseActivity
import com.pelralor.jxc.base.clickWithTrigger
import com.pelralor.jxc.network.NetStateMonitor
import com.pelralor.jxc.utils.GeTuiUtil
import com.pelralor.jxc.utils.LogUtils
import com.pelralor.jxc.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_config_push.*

class ConfigPushActivity : BaseActivity() {
    private lateinit var switchButton: SwitchButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_config_push)
        // The switch sits inside the included label view, so it is looked up there rather than
        // through a synthetic property.
        switchButton = viewLabelPush.findViewById<SwitchButton>(R.id.sbLabelSwitch)
        switchButton.isChecked = AppConfig.loadPushSwitch(true)
        switchButton.setOnCheckedChangeListener { _, isChecked ->
            if (mAKApplication?.mNetState == NetStateMonitor.NetState.NETWORK_NO) {
                ToastUtils.showToast("无网络连接")
                // Nothing is saved, so the switch goes back to the stored state.
                switchButton.post { switchButton.isChecked = AppConfig.loadPushSwitch(true) }
            } else {
                LogUtils.e(isChecked.toString())
                // The preference is written before pushSwitch is called, so the stored state
                // follows the switch even if that call fails.
                AppConfig.savePushSwitch(isChecked)
                if (isChecked) {
                    GeTuiUtil.getInstance().pushSwitch(this, true)
                } else {
                    GeTuiUtil.getInstance().pushSwitch(this, false)
                }
                ToastUtils.showToast( if (isChecked) "推送已打开" else "推送已关闭")
            }
        }
        imgBack.clickWithTrigger { finish() }

    }

}
