/*
 * Builds two non-cancelable dialogs from inflated layouts, both styled with loading_dialog and
 * sized to fill the parent. One is a loading dialog with a spinning image and a message. The other
 * is a confirm dialog whose buttons share one click listener.
 */
package com.drararia.browser.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drararia.browser.R;

public class DialogUtils {

	public static Dialog createLoadingDialog(Context context, String msg) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.loading_dialog, null);
        // Only the inner dialog_view layout becomes the dialog content, not the whole inflated
        // root v.
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
        ImageView img = (ImageView) v.findViewById(R.id.img);
        TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
		Animation loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
        img.startAnimation(loadingAnimation);
        tipTextView.setText(msg);
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
        // Back presses and outside taps cannot close it, so the caller must dismiss it.
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

        return loadingDialog;
    }
	
	public static Dialog createCustomDialog(Context context,String msg,String cancle,String ok,View.OnClickListener listener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.custom_dialog, null);
        TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
        tipTextView.setText(msg);
        Dialog customDialog = new Dialog(context, R.style.loading_dialog);
        Button btn_cancle = (Button) v.findViewById(R.id.bt_cancel);
        // An empty or null cancel label hides the cancel button, leaving only the OK button.
        if(!TextUtils.isEmpty(cancle)){
        	btn_cancle.setText(cancle);
        }
        else{
        	btn_cancle.setVisibility(View.GONE);
        }
        // Both buttons get the same listener, so it must tell them apart itself, for example by
        // the view id bt_cancel or bt_ok.
        btn_cancle.setOnClickListener(listener);
        Button btn_ok = (Button) v.findViewById(R.id.bt_ok);
        // The OK label is parsed as HTML, so markup in it is rendered and a literal < must be
        // escaped.
        btn_ok.setText(Html.fromHtml(ok));
        btn_ok.setOnClickListener(listener);
        customDialog.setCancelable(false);
        customDialog.setContentView(v, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        return customDialog;
    }
}
