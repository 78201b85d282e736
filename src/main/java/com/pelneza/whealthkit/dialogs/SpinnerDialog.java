/*
 * Fills a spinner with the given values, using the platform's simple item layouts, under the given
 * title. OK passes the dialog's id and the selected string to the listener. The id lets a single
 * listener tell several dialogs apart. Cancel closes the dialog without a callback, and the caller
 * must call show().
 */
package com.pelneza.whealthkit.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelneza.whealthkit.R;
import com.pelneza.whealthkit.listeners.SpinnerDialogListener;

/**
 * Offers the given values under the given title; OK hands the chosen one to the listener with
 * the id the dialog was made with.
 */
public class SpinnerDialog extends Dialog {

    public SpinnerDialog(Context context, SpinnerDialogListener listener, String title, int id, String[] values) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_spinner);

        ((TextView) findViewById(R.id.tvTitle)).setText(title);
        Spinner spinner = findViewById(R.id.spinner);
        // The platform layouts display each value as plain text, in the given order.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, values);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first value is selected until the user picks another. getSelectedItem
                // returns null when values is empty.
                listener.spinnerDialogOnClick(id, (String) spinner.getSelectedItem());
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
