package com.pelneza.whealthkit.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.pelneza.whealthkit.fragments.HomeFragment;
import com.pelneza.whealthkit.fragments.ProfileFragment;
import com.pelneza.whealthkit.fragments.SleepFragment;
import com.pelneza.whealthkit.fragments.WorkoutFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Four fixed tabs. Each fragment is created once in the constructor and handed back on every
 * request.
 */
public class TabbarAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> fragments = new ArrayList<>();

    public TabbarAdapter(FragmentManager fm) {
        // Only the visible page is resumed; the other pages stay at most started.
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        fragments.add(new HomeFragment());
        fragments.add(new WorkoutFragment());
        fragments.add(new SleepFragment());
        fragments.add(new ProfileFragment());
    }



    @Override
    public Fragment getItem(int position) {
        switch (position){
            case 0:
                return fragments.get(0);
            case 1:
                return fragments.get(1);
            case 2:
                return fragments.get(2);
            case 3:
                return fragments.get(3);
        }
        return null;
    }

    @Override
    public int getCount() {
        // Must equal the number of fragments and the cases in getItem, so positions only ever fall
        // in 0–3.
        return 4;
    }

}
