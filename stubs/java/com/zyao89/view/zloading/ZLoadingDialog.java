/*
 * Stand-in for com.zyao89.view.zloading.ZLoadingDialog of the ZLoading library (zyao89), which is
 * not served by any Maven repository reachable here. A small real dialog with the members the app
 * calls: a loading indicator in the chosen colour (a progress circle; nothing for Z_TYPE.TEXT) above
 * the hint text, shown and dismissed by the caller.
 */
package com.zyao89.view.zloading;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ZLoadingDialog {
    private final Dialog dialog;
    private final ProgressBar indicator;
    private final TextView hintView;

    public ZLoadingDialog(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        indicator = new ProgressBar(context);
        indicator.setIndeterminate(true);
        hintView = new TextView(context);
        hintView.setGravity(Gravity.CENTER);
        hintView.setVisibility(View.GONE);
        layout.addView(indicator);
        layout.addView(hintView);
        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public ZLoadingDialog setLoadingBuilder(Z_TYPE type) {
        // Every type except TEXT shows the same platform progress circle here, while the library
        // draws a different animation for each type.
        indicator.setVisibility(type == Z_TYPE.TEXT ? View.GONE : View.VISIBLE);
        return this;
    }

    public ZLoadingDialog setLoadingColor(int color) {
        indicator.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        hintView.setTextColor(color);
        return this;
    }

    public ZLoadingDialog setHintText(String text) {
        hintView.setText(text);
        hintView.setVisibility(View.VISIBLE);
        return this;
    }

    public void show() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
