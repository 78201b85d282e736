/*
 * Builds two number pickers, for period length (1–15) and cycle length (15–60), preset to the
 * values Utils has stored. OK passes both values to the listener and then closes the dialog.
 * Cancel closes it without a callback. The caller has to call show().
 */
package com.pelneza.whealthkit.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;

import com.pelneza.whealthkit.R;
import com.pelneza.whealthkit.helpers.Utils;
import com.pelneza.whealthkit.listeners.PeriodDialogListener;

/**
 * Picks the period and cycle lengths, starting from the stored ones; OK hands both to the
 * listener.
 */
public class PeriodDialog extends Dialog {

    public PeriodDialog(Context context, PeriodDialogListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_period);

        NumberPicker npPeriod = findViewById(R.id.npPeriod);
        // The range is set before setValue; otherwise the picker would clamp the stored value to
        // its default range.
        npPeriod.setMinValue(1);
        npPeriod.setMaxValue(15);
        // A stored value outside 1–15 is clamped into the range, as NumberPicker does when
        // wrapping is off.
        npPeriod.setValue(Utils.getPeriodLength(context));
        NumberPicker npCycle = findViewById(R.id.npCycle);
        npCycle.setMinValue(15);
        npCycle.setMaxValue(60);
        npCycle.setValue(Utils.getCycleLength(context));

        Button btnOk = findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order of arguments is period first, then cycle. The listener runs before the
                // dialog is dismissed.
                listener.periodDialogOkClick(npPeriod.getValue(), npCycle.getValue());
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
