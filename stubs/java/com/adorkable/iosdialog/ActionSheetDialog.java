/*
 * Stand-in for the iOS-style ActionSheetDialog, which no registry serves: a bottom dialog that
 * lists the items and a cancel row; a tap on an item closes it and calls the item's listener.
 */
package com.adorkable.iosdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ActionSheetDialog {
    private final Context context;
    private Dialog dialog;
    private final List<Object[]> items = new ArrayList<>();
    private SheetItemColor cancelColor = SheetItemColor.Blue;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        dialog = new Dialog(context);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String text, SheetItemColor color, OnSheetItemClickListener listener) {
        items.add(new Object[]{text, color, listener});
        return this;
    }

    public ActionSheetDialog setCancelColor(SheetItemColor color) {
        cancelColor = color;
        return this;
    }

    public void show() {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        for (int i = 0; i < items.size(); i++) {
            final int which = i + 1;
            final Object[] item = items.get(i);
            TextView row = row((String) item[0], (SheetItemColor) item[1]);
            row.setOnClickListener(v -> {
                dialog.dismiss();
                if (item[2] != null) ((OnSheetItemClickListener) item[2]).onClick(which);
            });
            list.addView(row);
        }
        TextView cancel = row("取消", cancelColor);
        cancel.setOnClickListener(v -> dialog.dismiss());
        list.addView(cancel);
        dialog.setContentView(list);
        if (dialog.getWindow() != null) dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    private TextView row(String text, SheetItemColor color) {
        TextView row = new TextView(context);
        row.setText(text);
        row.setTextSize(18);
        row.setGravity(Gravity.CENTER);
        row.setTextColor(Color.parseColor(color.getName()));
        row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (48 * context.getResources().getDisplayMetrics().density)));
        return row;
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    public enum SheetItemColor {
        Blue("#037BFF"), Red("#FD4A2E");

        private final String name;

        SheetItemColor(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
