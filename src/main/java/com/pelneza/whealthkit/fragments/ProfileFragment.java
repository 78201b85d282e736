/*
 * Shows the user's profile (name, height, weight, target steps, sensor level, language and photo)
 * and lets each value be edited in place. Each row opens a TextDialog or SpinnerDialog tagged with
 * a numeric id. The dialog calls back textDialogOnClick or spinnerDialogOnClick, which write into
 * the shared profileItem and its label. Nothing is persisted until Save, which stores the item
 * through ProfileModel, switches the app locale and relabels the screen. The photo is kept apart
 * from the item: it is picked through mGetContent, written to a private profile.png by saveBitmap
 * and read back by loadData.
 */
package com.pelneza.whealthkit.fragments;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.pelneza.whealthkit.MainActivity;
import com.pelneza.whealthkit.R;
import com.pelneza.whealthkit.dialogs.MessageDialog;
import com.pelneza.whealthkit.dialogs.SpinnerDialog;
import com.pelneza.whealthkit.dialogs.TextDialog;
import com.pelneza.whealthkit.helpers.Utils;
import com.pelneza.whealthkit.listeners.FragmentLifecycle;
import com.pelneza.whealthkit.listeners.SpinnerDialogListener;
import com.pelneza.whealthkit.listeners.TextDialogListener;
import com.pelneza.whealthkit.models.ProfileItem;
import com.pelneza.whealthkit.models.ProfileModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class ProfileFragment extends Fragment implements TextDialogListener, SpinnerDialogListener, FragmentLifecycle {

    /**
     * Field titles, refilled from string resources by loadText, so they follow a language change
     * without recreating the view.
     */
    private TextView titleName;
    private TextView titleHeight;
    private TextView titleWeight;
    private TextView titleSteps;
    private TextView titleSensor;
    private TextView titleLanguage;
    private TextView tvEdit;
    private TextView tvSave;

    /**
     * Value labels: loadData fills them from profileItem, and the dialog callbacks overwrite them
     * directly with what the user typed or chose.
     */
    private TextView tvName;
    private TextView tvHeight;
    private TextView tvWeight;
    private TextView tvTargetStep;
    private TextView tvSensor;
    private TextView tvLanguage;
    private TextView tvTitle;
    private ImageView imvInfo;

    private ImageView imvProfile;
    /**
     * Tappable rows; each opens the dialog for one profile field.
     */
    private RelativeLayout vwName;
    private RelativeLayout vwHeight;
    private RelativeLayout vwWeight;
    private RelativeLayout vwTargetStep;
    private RelativeLayout vwSensor;
    private RelativeLayout vwLanguage;

    private View root;
    private ProfileModel db;
    private ProfileItem profileItem;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    /**
     * Wires every row to its dialog, then calls loadText before loadData so titles and values are
     * both filled on first display.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        root = view;

        // The profile the activity shares with the other tabs; loadData puts a default item in
        // its place if there is none.
        db = new ProfileModel(getContext());
        // Because this is the same object the activity holds, dialog edits change the activity's
        // profile too, even before Save is pressed.
        profileItem = ((MainActivity) getActivity()).profileItem;

        titleName = root.findViewById(R.id.titleName);
        titleHeight = root.findViewById(R.id.titleHeight);
        titleWeight = root.findViewById(R.id.titleWeight);
        titleSteps = root.findViewById(R.id.titleSteps);
        titleSensor = root.findViewById(R.id.titleSensor);
        titleLanguage = root.findViewById(R.id.titleLanguage);
        tvEdit = root.findViewById(R.id.tvEdit);

        imvProfile = root.findViewById(R.id.imvProfile);
        imvProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system content picker limited to image MIME types; the chosen Uri
                // arrives in the mGetContent callback.
                mGetContent.launch("image/*");
            }
        });

        vwName = root.findViewById(R.id.vwName);
        vwName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = getString(R.string.full_name);
                // Id 1 is handed back in textDialogOnClick to route the result to the name field;
                // heights, weights and steps use 2, 3 and 4.
                TextDialog dialog = new TextDialog(getContext(), ProfileFragment.this, title, 1);

                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                // Starts from the dialog's own window attributes and overrides only width and
                // height.
                lp.copyFrom(dialog.getWindow().getAttributes());

                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setAttributes(lp);
                dialog.show();
                // The same params are applied again after show(), so the dialog ends up full width
                // with wrapped height once it is on screen.
                dialog.getWindow().setAttributes(lp);
            }
        });
        vwHeight = root.findViewById(R.id.vwHeight);
        vwHeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = getString(R.string.your_height);
                TextDialog dialog = new TextDialog(getContext(), ProfileFragment.this, title, 2);

                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(dialog.getWindow().getAttributes());

                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setAttributes(lp);
                dialog.show();
                dialog.getWindow().setAttributes(lp);
            }
        });
        vwWeight = root.findViewById(R.id.vwWeight);
        vwWeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = getString(R.string.your_weight);
                TextDialog dialog = new TextDialog(getContext(), ProfileFragment.this, title, 3);

                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(dialog.getWindow().getAttributes());

                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setAttributes(lp);
                dialog.show();
                dialog.getWindow().setAttributes(lp);
            }
        });
        vwTargetStep = root.findViewById(R.id.vwTargetStep);
        vwTargetStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = getString(R.string.target_steps);
                TextDialog dialog = new TextDialog(getContext(), ProfileFragment.this, title, 4);

                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(dialog.getWindow().getAttributes());

                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setAttributes(lp);
                dialog.show();
                dialog.getWindow().setAttributes(lp);
            }
        });
        vwSensor = root.findViewById(R.id.vwSensor);
        vwSensor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = getString(R.string.device_sensor);
                // Choices come from localized resources, so the stored sensor value is whatever
                // text the current language gives.
                String[] values = new String[]{getString(R.string.low), getString(R.string.medium), getString(R.string.hight)};

                // Spinner id 1 selects the sensor branch in spinnerDialogOnClick; the language
                // spinner uses 2.
                SpinnerDialog dialog = new SpinnerDialog(getContext(), ProfileFragment.this, title, 1, values);

                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(dialog.getWindow().getAttributes());

                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setAttributes(lp);
                dialog.show();
                dialog.getWindow().setAttributes(lp);
            }
        });
        vwLanguage = root.findViewById(R.id.vwLanguage);
        vwLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = getString(R.string.language);
                // Kept as fixed English names because the Save handler matches exactly these
                // strings to pick a locale code.
                String[] values = new String[]{"English", "Chinese", "Hindi"};

                SpinnerDialog dialog = new SpinnerDialog(getContext(), ProfileFragment.this, title, 2, values);

                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(dialog.getWindow().getAttributes());

                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setAttributes(lp);
                dialog.show();
                dialog.getWindow().setAttributes(lp);
            }
        });

        tvName = root.findViewById(R.id.tvName);
        tvHeight = root.findViewById(R.id.tvHeight);
        tvWeight = root.findViewById(R.id.tvWeight);
        tvTargetStep = root.findViewById(R.id.tvTargetStep);
        tvSensor = root.findViewById(R.id.tvSensor);
        tvLanguage = root.findViewById(R.id.tvLanguage);

        tvSave = root.findViewById(R.id.tvSave);
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stores the whole item, including every dialog edit made since the last save.
                db.updateOrInsertProfile(profileItem);

                Toast.makeText(getContext(), "Saved Successful", Toast.LENGTH_SHORT).show();


                // Maps the stored name to a locale code, ignoring case: Chinese gives cn, English
                // gives en, Hindi gives hi, and any other value, such as an empty string, falls
                // back to en.
                if(profileItem.getLanguage().equalsIgnoreCase("Chinese")) {
                    Utils.setLanguage(getContext(),"cn");
                    ((MainActivity) getActivity()).setLocale("cn");
                }else if(profileItem.getLanguage().equalsIgnoreCase("English")){
                    Utils.setLanguage(getContext(),"en");
                    ((MainActivity) getActivity()).setLocale("en");
                }else if(profileItem.getLanguage().equalsIgnoreCase("Hindi")){
                    Utils.setLanguage(getContext(),"hi");
                    ((MainActivity) getActivity()).setLocale("hi");
                }else{
                    Utils.setLanguage(getContext(),"en");
                    ((MainActivity) getActivity()).setLocale("en");
                }


                // Re-reads the titles under the new locale, which also asks the activity to
                // reload.
                loadText();
            }
        });

        imvInfo = root.findViewById(R.id.imvInfo);
        imvInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Informational dialog with fixed about text; it takes no listener because nothing
                // comes back from it.
                MessageDialog dialog = new MessageDialog(getContext(), getString(R.string.about), getString(R.string.message));
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(dialog.getWindow().getAttributes());

                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setAttributes(lp);
                dialog.show();
                dialog.getWindow().setAttributes(lp);
            }
        });
        loadText();
        loadData();
    }

    /**
     * Sets every title and button label from the current resources, then has MainActivity reload
     * so its own views pick up the same locale.
     */
    private void loadText() {
        titleName.setText(getString(R.string.full_name));
        titleHeight.setText(getString(R.string.your_height));
        titleWeight.setText(getString(R.string.your_weight));
        titleSteps.setText(getString(R.string.target_steps));
        titleSensor.setText(getString(R.string.device_sensor));
        titleLanguage.setText(getString(R.string.language));
        tvSave.setText(getString(R.string.save));

        tvEdit.setText(getString(R.string.edit));

        ((MainActivity) getActivity()).reload();
    }

    /**
     * Fills each value label, using the not-set text when a string is empty or a number is zero.
     * For example, height 0 shows not set, while 172.5 shows "172.5". It then tries to load the
     * saved photo.
     */
    private void loadData() {
        if (profileItem != null) {

            tvName.setText(profileItem.getName().equalsIgnoreCase("") ? getString(R.string.not_set) : profileItem.getName());
            tvHeight.setText(profileItem.getHeight() == 0 ? getString(R.string.not_set) : String.valueOf(profileItem.getHeight()));
            tvWeight.setText(profileItem.getWeight() == 0 ? getString(R.string.not_set) : String.valueOf(profileItem.getWeight()));
            tvTargetStep.setText(profileItem.getTargetStep() == 0 ? getString(R.string.not_set) : String.valueOf(profileItem.getTargetStep()));
            tvSensor.setText(profileItem.getSensor().equalsIgnoreCase("") ? getString(R.string.not_set) : profileItem.getSensor());
            tvLanguage.setText(profileItem.getLanguage().equalsIgnoreCase("") ? getString(R.string.not_set) : profileItem.getLanguage());

            try {

                ContextWrapper cw = new ContextWrapper(getContext());
                // getDir returns the app-private directory named profile, creating it when needed.
                File directory = cw.getDir("profile", Context.MODE_PRIVATE);
                if (!directory.exists()) {
                    directory.mkdir();
                }
                File mypath = new File(directory, "profile.png");

                // When no photo has been saved yet, opening the file throws; the catch leaves the
                // image view as the layout drew it.
                FileInputStream in = new FileInputStream(mypath);
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                // centerCrop fills the square image view whatever the aspect ratio of the stored
                // picture.
                Glide.with(getContext()).asBitmap().load(bitmap).centerCrop().into(imvProfile);
            } catch (Exception e) {

            }

        } else {
            // Only the fragment's field gets this default; the labels keep their layout text until
            // the next loadData call, for example from onResumeFragment.
            profileItem = new ProfileItem(1, "John Doe", 160, 55, 5000, 0, "Medium", "English");
        }
    }

    @Override
    public void onPauseFragment() {

    }

    @Override
    public void onResumeFragment() {
        // Called when this page becomes the visible tab, so values saved elsewhere are shown
        // again.
        loadData();
    }

    @Override
    public void textDialogOnClick(int selectedId, String result) {
        if (selectedId == 1) {
            profileItem.setName(result);
            tvName.setText(result);
        } else {
            if (selectedId == 2) {

                profileItem.setHeight(Float.parseFloat(!result.equalsIgnoreCase("") ? result : "0"));
                tvHeight.setText(result);

            } else if (selectedId == 3) {
                profileItem.setWeight(Float.parseFloat(!result.equalsIgnoreCase("") ? result : "0"));
                tvWeight.setText(result);
            } else if (selectedId == 4) {
                profileItem.setTargetStep(Integer.parseInt(!result.equalsIgnoreCase("") ? result : "0"));
                tvTargetStep.setText(result);

            }
        }
    }

    @Override
    public void spinnerDialogOnClick(int selectedId, String result) {
        if (selectedId == 1) {
            profileItem.setSensor(result);
            tvSensor.setText(result);
        } else {
            if (selectedId == 2) {
                profileItem.setLanguage(result);
                tvLanguage.setText(result);
            }
        }
    }

    /**
     * Registered as a field initializer because registerForActivityResult has to be called before
     * the fragment is created, not from a click handler.
     */
    ActivityResultLauncher<String> mGetContent = registerForActivityResult(new ActivityResultContracts.GetContent(),
            new ActivityResultCallback<Uri>() {
                @Override
                public void onActivityResult(Uri uri) {
                    // GetContent delivers null when the user backs out of the picker without
                    // choosing.
                    if (uri != null) {
                        try {
                            Glide.with(getContext()).asBitmap().load(Utils.getThumbnail(getContext(), uri)).centerCrop().into(imvProfile);
                            // The thumbnail shown is also written to disk, so loadData can restore
                            // it on later visits.
                            saveBitmap(Utils.getThumbnail(getContext(), uri));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }  // Handle the returned Uri
                    }
                }
            });

    /**
     * Writes the bitmap as PNG to profile/profile.png in app-private storage, replacing any
     * earlier photo; this is the path loadData reads.
     */
    private void saveBitmap(Bitmap bitmapImage) {

        ContextWrapper cw = new ContextWrapper(getContext());
        File directory = cw.getDir("profile", Context.MODE_PRIVATE);
        if (!directory.exists()) {
            directory.mkdir();
        }
        File mypath = new File(directory, "profile.png");

        FileOutputStream fos = null;
        try {

            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();

        } catch (Exception e) {
            // A failed write is only logged; the image view still shows the newly picked picture
            // for this session.
            Log.e("SAVE_IMAGE", e.getMessage(), e);
        }

    }
}
