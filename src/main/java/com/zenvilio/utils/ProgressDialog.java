/*
 * A spinner-only dialog, made only through newInstance because the constructor is private.
 */
package com.zenvilio.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Loading dialog: a spinner on a transparent window, which only dismiss closes.
 */
public class ProgressDialog extends Dialog {

    private ProgressDialog(Context context) {
        super(context);
    }

    public static ProgressDialog newInstance(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        // requestWindowFeature has to come before setContentView, or the framework throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        // The transparent window background leaves only the spinner visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside taps are ignored, so only dismiss closes the dialog.
        dialog.setCancelable(false);
        return dialog;
    }
}
