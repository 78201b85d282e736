package com.pelneza.whealthkit;

import android.os.Bundle;
import android.widget.TextView;

import com.pelneza.whealthkit.models.ProfileModel;
import com.pelneza.whealthkit.models.StepRecordModel;

/**
 * Walk report: the average steps, calories and distance over the shown week or month. The pages
 * read the models and fill the averages.
 */
public class WorkoutReportActivity extends ReportActivity {
    public ProfileModel profileModel;
    public StepRecordModel stepRecordModel;
    public TextView tvAvgSteps, tvAvgCalories, tvAvgDistances;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workout_report);
        profileModel = new ProfileModel(this);
        stepRecordModel = new StepRecordModel(this);
        tvAvgSteps = findViewById(R.id.tvAvgSteps);
        tvAvgCalories = findViewById(R.id.tvAvgCalories);
        tvAvgDistances = findViewById(R.id.tvAvgDistances);
        showPages();
    }
}
