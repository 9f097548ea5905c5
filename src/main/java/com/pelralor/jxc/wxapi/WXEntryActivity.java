/*
 * Inherits all behavior from the Umeng WeChat callback activity and adds nothing.
 */
package com.pelralor.jxc.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
