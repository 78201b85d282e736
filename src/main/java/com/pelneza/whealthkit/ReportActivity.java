package com.pelneza.whealthkit;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.pelneza.whealthkit.fragments.MonthReportFragment;
import com.pelneza.whealthkit.fragments.WeekReportFragment;

/**
 * What the walk and sleep reports share: a back button and a week page or a month page, one at a
 * time, chosen by the Week and Month tabs. A report sets its models and average views before it
 * calls showPages, since the pages read them as they are created.
 */
public abstract class ReportActivity extends AppCompatActivity {
    private TextView tvTabWeek, tvTabMonth;

    protected void showPages() {
        findViewById(R.id.imvBack).setOnClickListener(new View.OnClickListener() {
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
