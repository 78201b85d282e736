package com.pelneza.whealthkit.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.pelneza.whealthkit.R;
import com.pelneza.whealthkit.listeners.TextDialogListener;

/**
 * Asks for one line of text under the given title; OK hands it to the listener with the id the
 * dialog was made with.
 */
public class TextDialog extends Dialog {

    public TextDialog(Context context, TextDialogListener listener, String title, int id) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_text);

        ((TextView) findViewById(R.id.tvTitle)).setText(title);
        EditText edtText = findViewById(R.id.edtText);
        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.textDialogOnClick(id, edtText.getText().toString());
                dismiss();
            }
        });
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
