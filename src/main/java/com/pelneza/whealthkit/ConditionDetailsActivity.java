/*
 * Shows the details of one condition whose name arrives as the "condition" intent extra.
 * readDataset scans three raw text resources in turn and fills the overview, symptom, precaution,
 * treatment and medicine views from the first row whose condition column matches, ignoring case.
 * Before any view is bound, onCreate starts an asynchronous location settings check that may pop
 * up a system dialog to turn location on, since the "Where to buy" link opens MapActivity. The
 * result of that dialog comes back to onActivityResult under LOCATION_SETTINGS_REQUEST.
 */
package com.pelneza.whealthkit;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.pelneza.whealthkit.adapters.MedicineAdapter;
import com.pelneza.whealthkit.helpers.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ConditionDetailsActivity extends AppCompatActivity {

    private TextView tvTitle;
    private TextView tvOverview;
    private TextView tvSymptom;
    private TextView tvPrecaution;
    private TextView tvTreatmentDescription;
    private TextView tvBuy;
    private RecyclerView rvMedicine;

    private MedicineAdapter medicineAdapter;
    private ImageView imvBack;

    private String condition;

    /**
     * Request code passed to startResolutionForResult and compared in onActivityResult; both uses
     * must keep the same value.
     */
    private int LOCATION_SETTINGS_REQUEST = 214;
    /**
     * Request code for the system location settings screen opened by openGpsEnableSetting.
     */
    private int REQUEST_ENABLE_GPS = 516;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_condition_details);

        // Only starts an asynchronous check, so binding the views afterwards is fine; its callback
        // touches none of them.
        enableLoc();

        tvTitle = findViewById(R.id.tvTitle);
        tvOverview = findViewById(R.id.tvOverview);
        tvSymptom = findViewById(R.id.tvSymptom);
        tvPrecaution = findViewById(R.id.tvPrecaution);
        tvTreatmentDescription = findViewById(R.id.tvTreatmentDescription);
        tvBuy = findViewById(R.id.tvBuy);
        rvMedicine = findViewById(R.id.rvMedicine);

        // A missing extra gives null: the title is empty and no row in any resource matches, since
        // equalsIgnoreCase(null) is false.
        condition = getIntent().getStringExtra("condition");

        tvTitle.setText(condition);

        // Must run after the views are bound and condition is set, because it writes straight into
        // the views and compares every row against condition.
        readDataset();

        // The whole label is underlined so it reads as a link.
        SpannableString spanString = new SpannableString("Where to buy");
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        tvBuy.setText(spanString);
        tvBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only network availability is checked here; the location permission named in the
                // message is not.
                if(!Utils.isNetworkAvailable(ConditionDetailsActivity.this)) {
                    Utils.showDialogMessage(ConditionDetailsActivity.this, "Please check your internet connection and location permission.");
                } else {
                    Intent intent = new Intent(ConditionDetailsActivity.this, MapActivity.class);
                    startActivity(intent);
                }
            }
        });

        imvBack = findViewById(R.id.imvBack);
        imvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Reads the three resources one after another, each with its own stream, and stops each scan
     * at the first matching row, so a later duplicate of the same condition is never shown. An
     * IOException ends that scan quietly and leaves its views as they were.
     */
    private void readDataset() {
        // dataset is pipe-separated: every field but the last two is a 0/1 symptom flag, the
        // second-to-last is the condition name and the last is the overview text.
        InputStream inputStream = getResources().openRawResource(getResources().getIdentifier("dataset", "raw", getPackageName()));
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        int i = 1;
        String line;
        // the first line holds the symptom names
        String[] headers = new String[1];
        try {
            while ((line = reader.readLine()) != null) {
                String[] strs = line.split("\\|");
                // The first line is kept as the header row, whose field at index j names the
                // symptom flagged at index j of each later row; it still goes through the match
                // test below.
                if(i == 1) {
                    i++;
                    headers = strs;
                }
                if(strs[strs.length - 2].equalsIgnoreCase(condition)) {
                    tvOverview.setText(strs[strs.length - 1]);

                    List<String> symptoms = new ArrayList<>();
                    // Worked example: headers "A|B|C|name|text" and row "0|1|1|Flu|..." give j
                    // from 0 to 2 and the text "B, C".
                    for(int j = 0; j < strs.length - 2; j++) {
                        int value = Integer.valueOf(strs[j]);
                        if(value == 1) {
                            symptoms.add(headers[j]);
                        }
                    }

                    String result = TextUtils.join(", ", symptoms);
                    tvSymptom.setText(result);

                    break;
                }
            }
            inputStream.close();
            reader.close();
        } catch (IOException e) {
        }


        // symptom_precaution is comma-separated: the condition, then one precaution per field.
        InputStream inputStreamPrecaution = getResources().openRawResource(getResources().getIdentifier("symptom_precaution", "raw", getPackageName()));
        BufferedReader readerPrecaution = new BufferedReader(new InputStreamReader(inputStreamPrecaution));
        try {
            while ((line = readerPrecaution.readLine()) != null) {
                String[] strs = line.split(",");
                if(strs[0].equalsIgnoreCase(condition)) {
                    String result = "";
                    // Each precaution gets a bullet, with a newline between entries but none after
                    // the last, so "Flu,rest,fluids" becomes two bulleted lines, rest and fluids.
                    // A row holding only the condition yields an empty string.
                    for(int j = 1; j < strs.length; j++) {
                        if(j == strs.length - 1) {
                            result += "\u2022 " + strs[j];
                        } else {
                            result += "\u2022 " + strs[j] + "\n";
                        }
                    }

                    tvPrecaution.setText(result);

                    break;
                }
            }
            inputStreamPrecaution.close();
            readerPrecaution.close();
        } catch (IOException e) {
        }


        // treatment_medications is pipe-separated: condition, description, then one medicine name
        // per remaining field.
        InputStream inputStreamMedication = getResources().openRawResource(getResources().getIdentifier("treatment_medications", "raw", getPackageName()));
        BufferedReader readerMedication = new BufferedReader(new InputStreamReader(inputStreamMedication));
        try {
            while ((line = readerMedication.readLine()) != null) {
                String[] strs = line.split("\\|");
                if(strs[0].equalsIgnoreCase(condition)) {
                    // The description stores line breaks as the two characters backslash and n;
                    // they are turned into the platform line separator.
                    tvTreatmentDescription.setText(strs[1].replace("\\n", System.getProperty("line.separator")));

                    List<String> medications = new ArrayList<>();
                    for(int j = 2; j < strs.length; j++) {
                        medications.add(strs[j]);
                    }

                    medicineAdapter = new MedicineAdapter(medications, this);
                    rvMedicine.setAdapter(medicineAdapter);
                    rvMedicine.setLayoutManager(new LinearLayoutManager(this));
                    rvMedicine.setNestedScrollingEnabled(true);

                    // With no medicine names the buy link is collapsed and hidden; when the
                    // condition has no row at all, no adapter is set and the link stays visible.
                    if(medications.size() == 0) {
                        tvBuy.setHeight(0);
                        tvBuy.setVisibility(View.INVISIBLE);
                    }

                    break;
                }
            }
            inputStreamMedication.close();
            readerMedication.close();
        } catch (IOException e) {
        }
    }

    /**
     * Asks Play services whether the device's location settings satisfy a high-accuracy request
     * with a 30 s interval and a 5 s fastest interval. setAlwaysShow(true) asks for the resolution
     * dialog to be shown. Only RESOLUTION_REQUIRED is acted on, by launching the system dialog;
     * success and every other status code end silently.
     */
    private void enableLoc() {
        LocationRequest mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setInterval(30 * 1000)
                .setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);

        builder.setAlwaysShow(true);

        Task<LocationSettingsResponse> result =
                LocationServices.getSettingsClient(this).checkLocationSettings(builder.build());

        result.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(Task<LocationSettingsResponse> task) {
                try {
                    // getResult rethrows a failed check as ApiException; returning normally means
                    // the settings already fit the request.
                    task.getResult(ApiException.class);

                } catch (ApiException ex) {
                    switch (ex.getStatusCode()) {
                        case CommonStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                ResolvableApiException resolvableApiException =
                                        (ResolvableApiException) ex;
                                resolvableApiException
                                        .startResolutionForResult(ConditionDetailsActivity.this,
                                                LOCATION_SETTINGS_REQUEST);
                            } catch (IntentSender.SendIntentException e) {
                                // Ignore the error.
                            } catch (ClassCastException e) {
                                // Ignore the error.
                            }
                            break;
                    }

                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Check for the integer request code originally supplied to startResolutionForResult().
        if (requestCode == LOCATION_SETTINGS_REQUEST) {
        }
    }

    /**
     * Opens the system location source settings; its result returns to onActivityResult under
     * REQUEST_ENABLE_GPS, a code that method does not test for.
     */
    private void openGpsEnableSetting() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(intent, REQUEST_ENABLE_GPS);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
