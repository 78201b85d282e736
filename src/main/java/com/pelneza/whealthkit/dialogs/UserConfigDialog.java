package com.pelneza.whealthkit.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;

import com.pelneza.whealthkit.R;
import com.pelneza.whealthkit.listeners.ProfileItemListener;
import com.pelneza.whealthkit.models.ProfileItem;

/**
 * Edits the name and target steps of the given profile and hands it to the listener on Save.
 * The picture opens the image picker it is given; its caller shows the result in imvProfile.
 */
public class UserConfigDialog extends Dialog {
    public ImageView imvProfile;

    public UserConfigDialog(Context context, ProfileItemListener listener, ProfileItem profileItem, ActivityResultLauncher<String> getContent) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_user_config);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        imvProfile = findViewById(R.id.imvProfile);
        imvProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContent.launch("image/*");
            }
        });
        EditText edtName = findViewById(R.id.edtName);
        edtName.setText(profileItem.getName());
        EditText edtTargetStep = findViewById(R.id.edtTargetStep);
        edtTargetStep.setText(String.valueOf(profileItem.getTargetStep()));

        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String steps = edtTargetStep.getText().toString();
                profileItem.setName(edtName.getText().toString());
                // empty input is stored as 0, as on the profile tab
                profileItem.setTargetStep(Integer.parseInt(!steps.equals("") ? steps : "0"));
                listener.onSaveProfile(profileItem);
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
