/*
 * Shows a dialog where the user types the characters from a captcha image that Glide loads from a
 * URL built from a phone number. Tapping the image reloads it for the same number and clears the
 * input. Confirm passes the typed text to the OnEditListener and closes the dialog, and setVali
 * can first require the text to be non-empty and at least four characters long after trimming.
 * Cancel only closes the dialog, and back-key or outside-touch dismissal is turned off.
 */
package com.pelralor.jxc.views.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelralor.jxc.R;
import com.pelralor.jxc.network.NetWorkConfig;
import com.pelralor.jxc.utils.ToastUtils;

/**
 * 图形验证码输入框
 */
public class DialogValCode extends BaseDialog implements View.OnClickListener {

    private TextView btnNegative;
    private TextView btnPositive;
    private EditText etxt_input;
    private ImageView iv_val_code;
    private LinearLayout layBtnView;
    private Context mContext;
    /**
     * When false, confirm passes on any text, even an empty one.
     */
    private boolean isVali = false;
    private String valiTip = "";
    private long startClickTime;
    /**
     * The last number given to getFetch_captcha, reused when the image is tapped to refresh it.
     */
    private String phoneNum = "";

    public DialogValCode(Context context) {
        super(context);
        mContext = context;
        Window window = getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        // Width is 88% of the screen width. For example, a 1080-pixel-wide screen gives 950.4,
        // truncated to 950.
        attrs.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.88);
        window.setAttributes(attrs);
        setCancelable(false);
        // These views can be found because BaseDialog's constructor has already set the content
        // view.
        etxt_input = (EditText) findViewById(R.id.etxt_input);
        iv_val_code = (ImageView) findViewById(R.id.iv_val_code);
        iv_val_code.setOnClickListener(this);
        layBtnView = (LinearLayout) findViewById(R.id.layBtnView);
        // The button row and both buttons start hidden. The two setter calls below make them
        // visible.
        layBtnView.setVisibility(View.GONE);
        btnNegative = (TextView) findViewById(R.id.btnNegative);
        btnPositive = (TextView) findViewById(R.id.btnPositive);
        btnNegative.setVisibility(View.GONE);
        btnPositive.setVisibility(View.GONE);
        btnNegative.setOnClickListener(this);
        btnPositive.setOnClickListener(this);

        // This calls the overridden setter, so it must come after the views are bound. At this
        // point negativeListener is still null, so only the positive button shows until
        // setNegativeListener below shows both.
        setPositiveListener("确认", new PositiveListener() {
            @Override
            public void onClick(BaseDialog baseDialog) {
                if (isVali) {
                    // An empty field shows the setVali tip. The length check uses trimmed text,
                    // but the untrimmed text is passed on. For example, " 1234 " passes as four
                    // characters and onEdit receives " 1234 ", while "   " is rejected with the
                    // digit-count message.
                    if (TextUtils.isEmpty(etxt_input.getText().toString())) {
                        ToastUtils.showToast(valiTip);
                    } else {
                        if (etxt_input.getText().toString().trim().length() < 4) {
                            ToastUtils.showToast("输入验证码位数不正确");
                        } else {
                            if (onEditListener != null) {
                                onEditListener.onEdit(etxt_input.getText().toString());
                            }
                            cancel();
                        }
                    }
                } else {
                    // Without validation the text is passed on as typed, including an empty one.
                    if (onEditListener != null) {
                        onEditListener.onEdit(etxt_input.getText().toString());
                    }
                    cancel();
                }

            }
        });

        setNegativeListener("取消", new NegativeListener() {
            @Override
            public void onClick(BaseDialog baseDialog) {
                cancel();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Button clicks go to whatever listener the setters stored last, so replacing a listener
        // changes a button's action without rebinding views.
        switch (v.getId()) {
            case R.id.btnNegative:
                if (negativeListener != null) {
                    negativeListener.onClick(DialogValCode.this);
                }
                break;
            case R.id.btnPositive:
                if (positiveListener != null) {
                    positiveListener.onClick(DialogValCode.this);
                }
                break;
            case R.id.iv_val_code:
                // 点击图片刷新验证码
                getFetch_captcha(phoneNum);
                break;

            default:
                break;
        }
    }

    @Override
    public DialogValCode setPositiveListener(String text, PositiveListener positiveListener) {
        // The row and the positive button always become visible. The negative button shows only if
        // a negative listener was set earlier.
        layBtnView.setVisibility(View.VISIBLE);
        if (negativeListener != null) {
            btnNegative.setVisibility(View.VISIBLE);
            btnPositive.setVisibility(View.VISIBLE);
        } else {
            btnNegative.setVisibility(View.GONE);
            btnPositive.setVisibility(View.VISIBLE);
        }
        this.positiveListener = positiveListener;
        return this;
    }

    @Override
    public DialogValCode setNegativeListener(String text, NegativeListener negativeListener) {
        layBtnView.setVisibility(View.VISIBLE);
        // Mirrors setPositiveListener: the negative button always shows, and the positive one only
        // if a positive listener exists.
        if (positiveListener != null) {
            btnNegative.setVisibility(View.VISIBLE);
            btnPositive.setVisibility(View.VISIBLE);
        } else {
            btnPositive.setVisibility(View.GONE);
            btnNegative.setVisibility(View.VISIBLE);
        }
        this.negativeListener = negativeListener;
        return this;
    }


    // 设置是否校验输入及为空时的提示
    public DialogValCode setVali(boolean isVali, String message) {
        this.isVali = isVali;
        // This message is shown when validation is on and the field is empty.
        valiTip = message;
        return this;
    }


    // 对话框主体内容布局
    @Override
    protected int setDialogView() {
        return R.layout.dialog_val_code_layout;
    }

    @Override
    public DialogValCode setDialogTitle(String str) {
        return this;
    }

    @Override
    public DialogValCode setDialogTitle(int resId) {
        return this;
    }

    public DialogValCode setHintText(String hintText) {
        etxt_input.setHint(hintText);
        return this;
    }


    public interface OnEditListener {
        void onEdit(String result);
    }

    /**
     * Stays null until setOnEditListener is called. Until then confirm closes the dialog without
     * reporting the text.
     */
    private OnEditListener onEditListener;

    // 设置输入完成的监听器
    public DialogValCode setOnEditListener(OnEditListener onEditListener) {
        this.onEditListener = onEditListener;
        return this;
    }

    public DialogValCode getFetch_captcha(String phoneNum) {
        // Earlier input is cleared each time a new image is requested.
        etxt_input.getText().clear();
        this.phoneNum = phoneNum;
        String fetchCaptchaUrl = NetWorkConfig.INSTANCE.getFetchCaptchaUrl(phoneNum);
        // Glide loads the image asynchronously into the ImageView, so the image appears after this
        // method returns.
        Glide.with(mContext).load(fetchCaptchaUrl).into(iv_val_code);
        return this;
    }
}
