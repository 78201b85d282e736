package com.pelneza.whealthkit;

import android.os.Bundle;
import android.widget.TextView;

import com.pelneza.whealthkit.models.SleepRecordModel;

/**
 * Sleep report: the average sleep over the shown week or month. The pages read the model and
 * fill the average.
 */
public class SleepReportActivity extends ReportActivity {
    public SleepRecordModel sleepRecordModel;
    public TextView tvAverage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep_report);
        sleepRecordModel = new SleepRecordModel(this);
        tvAverage = findViewById(R.id.tvAverage);
        showPages();
    }
}
