/*
 * Unlike the other dialogs here, it builds its layout in onCreate, which runs the first time the
 * dialog is shown. The buy button closes the dialog and then calls the callback's payment. The
 * later button only closes it.
 */
package com.pelneza.whealthkit.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.pelneza.whealthkit.R;
import com.pelneza.whealthkit.chatbot.ChatCallback;

/**
 * Says what the premium upgrade opens; its buy button asks the host for the payment.
 */
public class PremiumUpgradeDialog extends Dialog {
    private ChatCallback callback;

    public PremiumUpgradeDialog(Context context, ChatCallback callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Allowed here because onCreate runs before any content is set; setContentView follows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_premium_upgrade);
        // Called after setContentView so the dialog spans the full screen width and stays as tall
        // as its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Button btnBuy = findViewById(R.id.btnBuy);
        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first, so the dialog is already gone when the payment flow starts.
                dismiss();
                callback.payment();
            }
        });

        Button btnLater = findViewById(R.id.btnLater);
        btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
