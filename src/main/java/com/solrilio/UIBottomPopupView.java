/*
 * setContentView places one view at the bottom of the dimmed layer, replacing any earlier one.
 * show and hide switch the layer's visibility and slide the content by its own height. isShow
 * guards both, so a repeated call starts no second animation.
 */
package com.solrilio;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

/**
 * A dimmed layer over the screen whose content view slides in from the bottom; a tap on the dim
 * part hides it.
 */
public class UIBottomPopupView extends FrameLayout {
    private View contentView;

    public UIBottomPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.parseColor("#66000000"));
        // The layer starts hidden and appears only after show.
        setVisibility(GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    public void setContentView(View view) {
        removeAllViews();
        contentView = view;
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        // Making the content clickable keeps taps on it from reaching the layer's listener, which
        // would hide it.
        view.setClickable(true);
        addView(view, params);
    }

    public void show() {
        if (isShow()) return;
        setVisibility(VISIBLE);
        if (contentView != null) contentView.startAnimation(slide(1f, 0f));
    }

    public void hide() {
        if (!isShow()) return;
        setVisibility(GONE);
        if (contentView != null) contentView.startAnimation(slide(0f, 1f));
    }

    public boolean isShow() {
        return getVisibility() == VISIBLE;
    }

    private Animation slide(float fromY, float toY) {
        // Y values are fractions of the content's own height: 1 is one full height below its
        // place, off the bottom, and 0 is its resting place.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(250);
        return animation;
    }
}
