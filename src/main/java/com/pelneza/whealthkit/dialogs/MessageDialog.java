/*
 * Builds a title-and-message dialog entirely in the constructor; the caller still has to call
 * show(). The OK button only dismisses it, and nothing is reported back.
 */
package com.pelneza.whealthkit.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pelneza.whealthkit.R;

/**
 * Shows a title and a message with an OK button.
 */
public class MessageDialog extends Dialog {

    public MessageDialog(Context context, String title, String message) {
        super(context);
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_message);

        ((TextView) findViewById(R.id.tvTitle)).setText(title);
        ((TextView) findViewById(R.id.tvMessage)).setText(message);
        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
