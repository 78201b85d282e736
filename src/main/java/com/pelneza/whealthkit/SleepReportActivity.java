package com.pelneza.whealthkit;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.pelneza.whealthkit.fragments.MonthReportFragment;
import com.pelneza.whealthkit.fragments.WeekReportFragment;
import com.pelneza.whealthkit.models.SleepRecordModel;

/**
 * Sleep report: the average sleep over a week page or a month page, one at a time, chosen by the
 * Week and Month tabs. The pages read the model and fill the average.
 */
public class SleepReportActivity extends AppCompatActivity {
    public SleepRecordModel sleepRecordModel;
    public TextView tvAverage;
    private TextView tvTabWeek, tvTabMonth;
    private ImageView imvBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep_report);
        sleepRecordModel = new SleepRecordModel(this);
        tvAverage = findViewById(R.id.tvAverage);

        imvBack = findViewById(R.id.imvBack);
        imvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvTabWeek = findViewById(R.id.tvTabWeek);
        tvTabWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(tvTabWeek, new WeekReportFragment());
            }
        });
        tvTabMonth = findViewById(R.id.tvTabMonth);
        tvTabMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(tvTabMonth, new MonthReportFragment());
            }
        });
        // Replacing (not adding) also drops a page the fragment manager restored on recreation.
        showPage(tvTabWeek, new WeekReportFragment());
    }

    private void showPage(TextView tab, Fragment page) {
        tvTabWeek.setTextColor(ContextCompat.getColor(this, tab == tvTabWeek ? R.color.theme_color : R.color.text_light));
        tvTabMonth.setTextColor(ContextCompat.getColor(this, tab == tvTabMonth ? R.color.theme_color : R.color.text_light));
        getSupportFragmentManager().beginTransaction().replace(R.id.reportContainer, page).commit();
    }
}
