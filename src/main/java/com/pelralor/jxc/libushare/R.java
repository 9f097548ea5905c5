package com.pelralor.jxc.libushare;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131755046;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int customer_share_background_view = 2131230853;
        public static final int shape_btn_share_cancel_bg = 2131230995;
        public static final int umeng_socialize_copyurl = 2131231035;
        public static final int umeng_socialize_gmail = 2131231036;
        public static final int umeng_socialize_qq = 2131231037;
        public static final int umeng_socialize_qzone = 2131231038;
        public static final int umeng_socialize_sina = 2131231039;
        public static final int umeng_socialize_sms = 2131231040;
        public static final int umeng_socialize_wechat = 2131231041;
        public static final int umeng_socialize_wxcircle = 2131231042;
    }

    public static final class anim {
        private anim() {
        }

        public static final int custom_item_anim = 2130771996;
        public static final int layout_animation = 2130772003;
    }
}
