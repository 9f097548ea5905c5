package com.pelralor.jxc;

import com.umeng.socialize.media.WBShareCallBackActivity;

/**
 * <strong>微博分享回调Activity</strong>
 */
public class WBShareActivity extends WBShareCallBackActivity {
}
