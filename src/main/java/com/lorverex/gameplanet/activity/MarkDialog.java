/*
 * Shows a dialog with the stored chain id that can be closed only through its button. MainActivity
 * opens it after registration, once user info has been saved.
 */
package com.lorverex.gameplanet.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.lorverex.gameplanet.R;
import com.lorverex.gameplanet.utils.SPUtil;

public class MarkDialog extends AlertDialog {
    private TextView idMarkDialog;
    private TextView tvIknow;

    protected MarkDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside taps are ignored, so the button is the only way to close the
        // dialog.
        setCancelable(false);
        setContentView(R.layout.dialog_mark);
        idMarkDialog = findViewById(R.id.id_mark_dialog);
        tvIknow = findViewById(R.id.tv_iknow);
        // The chain id is read when the dialog is created, so it reflects the value getUserInfo
        // stored just before.
        idMarkDialog.setText(SPUtil.getString("chainId"));
        tvIknow.setOnClickListener(v -> {
            dismiss();
        });

    }
}
