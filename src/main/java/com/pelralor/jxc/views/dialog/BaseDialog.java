/*
 * Abstract base for the app's dialogs. The constructor applies the dialogStyle theme and sets the
 * layout id that the subclass returns from setDialogView. The listener setters store callbacks in
 * protected fields that subclasses call from their own button handlers, and they return the dialog
 * so calls can be chained.
 */
package com.pelralor.jxc.views.dialog;

import android.app.Dialog;
import android.content.Context;

import com.pelralor.jxc.R;

/**
 * 说明：对话框基类
 **/
public abstract class BaseDialog extends Dialog {
    protected PositiveListener positiveListener;
    protected NegativeListener negativeListener;
    protected NeutralListener neutralListener;

    public BaseDialog(Context context) {
        super(context, R.style.dialogStyle);
        // setDialogView runs inside the superclass constructor, before subclass fields are
        // initialized, so it must not depend on them.
        setContentView(setDialogView());
    }

    // 对话框标题
    public abstract Dialog setDialogTitle(int resId);

    public abstract Dialog setDialogTitle(String str);

    // 对话框主体内容布局
    protected abstract int setDialogView();

    // 点击确定按钮监听器
    public Dialog setPositiveListener(String text, PositiveListener positiveListener) {
        this.positiveListener = positiveListener;
        return this;
    }

    // 点击取消按钮监听器
    public Dialog setNegativeListener(String text, NegativeListener negativeListener) {
        this.negativeListener = negativeListener;
        return this;
    }

    // 点击中立按钮监听器
    public Dialog setNeutralListener(String text, NeutralListener neutralListener) {
        this.neutralListener = neutralListener;
        return this;
    }

    public interface NegativeListener {
        void onClick(BaseDialog baseDialog);
    }

    public interface PositiveListener {
        void onClick(BaseDialog baseDialog);
    }

    public interface NeutralListener {
        void onClick(BaseDialog baseDialog);
    }
}
