package pers.loren.appupdate;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Stand-in for the update helper's dialog (not served here): the message with an update and a
 * cancel button.
 */
public class UpdateDialog {

    public static AlertDialog showUpdateDialog(Context context, String message, Runnable onConfirm,
            Runnable onCancel) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("立即更新", (d, which) -> onConfirm.run())
                .setNegativeButton("取消", (d, which) -> onCancel.run())
                .create();
        dialog.show();
        return dialog;
    }
}
