/*
 * Wraps one ProgressDialog per instance, created on the first show and reused afterwards.
 */
package com.lorverex.gameplanet.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载进度对话框
 */
public class ProcessDialog {
    private final Context context;
    private ProgressDialog dialog;

    public ProcessDialog(Context context) {
        this.context = context;
    }

    public void showDialog(boolean cancelable, String message) {
        // Reusing the dialog means repeated calls update its message instead of stacking new
        // dialogs.
        if (dialog == null) {
            dialog = new ProgressDialog(context);
        }
        dialog.setCancelable(cancelable);
        dialog.setMessage(message);
        dialog.show();
    }

    public void dismiss() {
        // Does nothing if the dialog was never shown or is already hidden.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
