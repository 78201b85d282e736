/*
 * Sleep tab: lists five melodies and counts seconds of sleep while one of them is playing. Tapping
 * a melody asks MainActivity to play it, toggles its selection, and starts or stops a one-second
 * Handler loop. The loop shows the count as HH:mm:ss on the activity's shared SleepRecordItem and
 * saves it on each tick. loadData reapplies localized titles and descriptions by position when the
 * tab resumes, and the underlined link opens SleepReportActivity.
 */
package com.pelneza.whealthkit.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelneza.whealthkit.MainActivity;
import com.pelneza.whealthkit.R;
import com.pelneza.whealthkit.SleepReportActivity;
import com.pelneza.whealthkit.adapters.MelodyListAdapter;
import com.pelneza.whealthkit.helpers.Utils;
import com.pelneza.whealthkit.listeners.FragmentLifecycle;
import com.pelneza.whealthkit.listeners.MelodyOnClickListener;
import com.pelneza.whealthkit.models.MelodyItem;
import com.pelneza.whealthkit.models.SleepRecordItem;
import com.pelneza.whealthkit.models.SleepRecordModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class SleepFragment extends Fragment implements MelodyOnClickListener, FragmentLifecycle {
    private RecyclerView recyclerView;
    MelodyListAdapter adapter;
    private TextView tvPlayingTitle;
    private TextView tvTime;
    private TextView tvReport;

    private View root;
    ArrayList<MelodyItem> data;

    /**
     * Last melody tapped; loadData uses it to restore the playing title after a language change.
     */
    private MelodyItem melodyItem;

    private SleepRecordModel sleepRecordModel;
    /**
     * Shared with MainActivity; each tick adds one to its count and saves it through
     * sleepRecordModel.
     */
    private SleepRecordItem sleepRecordItem;

    private Handler handler;
    /**
     * Replaced on each selection; the handler reposts it every second until it is removed.
     */
    private Runnable runnable;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sleep, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        root = view;
        sleepRecordModel = ((MainActivity) getActivity()).sleepRecordModel;
        sleepRecordItem = ((MainActivity) getActivity()).sleepRecordItem;
        // No-argument Handler binds to the looper of the thread running onViewCreated, the main
        // thread, so countSleep can touch views.
        handler = new Handler();

        tvTime = root.findViewById(R.id.tvTime);

        tvPlayingTitle = root.findViewById(R.id.tvPlayingTitle);

        // Vertical scrolling is disabled so the list itself never scrolls.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this.getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        data = new ArrayList<>();
        data.add(new MelodyItem(getString(R.string.melody) + " 1", getString(R.string.song1), "melody1", "disk1"));
        data.add(new MelodyItem(getString(R.string.melody) + " 2", getString(R.string.song2), "melody2", "disk2"));
        data.add(new MelodyItem(getString(R.string.melody) + " 3", getString(R.string.song3), "melody3", "disk3"));
        data.add(new MelodyItem(getString(R.string.melody) + " 4", getString(R.string.song4), "melody4", "disk4"));
        data.add(new MelodyItem(getString(R.string.melody) + " 5", getString(R.string.song5), "melody5", "disk5"));

        recyclerView = root.findViewById(R.id.playlist);
        adapter = new MelodyListAdapter(getContext(), data, this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);

        tvReport = root.findViewById(R.id.tvReport);
        // Fixed English text, underlined over its full length so it reads as a link.
        SpannableString content = new SpannableString("View Report");
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        tvReport.setText(content);
        tvReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SleepReportActivity.class);
                startActivity(intent);
            }
        });
        loadData();
    }

    /**
     * Rewrites each item's title and description by position (index 0 gets song1 through index 4
     * song5) so a locale change shows up. The playing title defaults to song1 unless a tapped
     * melody's filename matches an item, e.g. melody3 matches index 2 and shows song3.
     */
    public void loadData() {
        tvPlayingTitle.setText(getString(R.string.song1));

        for (int i = 0; i < adapter.getListdata().size(); i++) {
            MelodyItem item = adapter.getListdata().get(i);
            item.setTitle(getString(R.string.melody) + " " + String.valueOf(i + 1));
            if (i == 0) {
                item.setDescription(getString(R.string.song1));
            } else if (i == 1) {
                item.setDescription(getString(R.string.song2));
            } else if (i == 2) {
                item.setDescription(getString(R.string.song3));
            } else if (i == 3) {
                item.setDescription(getString(R.string.song4));
            } else if (i == 4) {
                item.setDescription(getString(R.string.song5));
            }

            if(melodyItem!=null) {
                if (melodyItem.getFilename().equalsIgnoreCase(item.getFilename())) {
                    tvPlayingTitle.setText(item.getDescription());
                }
            }
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Shows the current count, then increments it, saves it and schedules itself again one second
     * later. For example, 3725 seconds is 3725000 ms, formatted in GMT as 01:02:05; GMT keeps the
     * local offset out of a plain duration. HH wraps at 24 hours, so 86400 shows 00:00:00.
     */
    private void countSleep() {
        Utils.isNewDay(getContext());
        Date date = new Date(sleepRecordItem.getSleepNum() * 1000L);
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        tvTime.setText(formatter.format(date));
        sleepRecordItem.setSleepNum(sleepRecordItem.getSleepNum() + 1);
        sleepRecordModel.updateSleeps(sleepRecordItem);
        handler.postDelayed(runnable, 1000);
    }

    @Override
    public void onClickMelodyItem(MelodyItem item) {
        melodyItem = item;
        ((MainActivity) getActivity()).playMusic(item);

        // Toggles the tapped track and clears the others, so tapping the current track again
        // deselects it.
        for (MelodyItem track : adapter.getListdata()) {
            if (item.getFilename().equalsIgnoreCase(track.getFilename())) {
                track.setSelected(!track.getIsSelected());
            } else {
                track.setSelected(false);
            }
        }
        adapter.notifyDataSetChanged();

        // Stops any running loop first, so switching melodies never leaves two loops counting at
        // once; the count resumes from the saved total.
        handler.removeCallbacks(runnable);
        if (item.getIsSelected()) {
            tvPlayingTitle.setText(item.getDescription());
            runnable = new Runnable() {
                public void run() {
                    countSleep();
                }
            };
            // Zero delay makes the first tick, and the time display, appear at once.
            handler.postDelayed(runnable, 0);
        }
    }

    // The counter must not tick on after the page is gone, when it has no context left.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onPauseFragment() {

    }

    @Override
    public void onResumeFragment() {
        // Refreshes the localized titles when this tab becomes visible again.
        loadData();
    }
}
