/*
 * Shows a two-button confirmation dialog and returns it.
 */
package com.lorverex.gameplanet.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.lorverex.gameplanet.R;

public class ShowDialog {

    /**
     * 确认对话框：取消关闭，确认执行 listener 后关闭。title、cancelText、confirmText 为 null 时用默认值。
     */
    public static AlertDialog showExitDialog(Context context, String message, String title, String cancelText,
                                             String confirmText, View.OnClickListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(cancelText != null ? cancelText : context.getString(R.string.cancel), null)
                .setPositiveButton(confirmText != null ? confirmText : context.getString(R.string.confirm), null)
                .create();
        dialog.show();
        // The buttons exist only after show. The dialog's own closing handler is replaced here, so
        // the listener runs first and the dialog is then dismissed explicitly. The negative button
        // keeps the default behaviour and simply closes.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            listener.onClick(v);
            dialog.dismiss();
        });
        return dialog;
    }
}
