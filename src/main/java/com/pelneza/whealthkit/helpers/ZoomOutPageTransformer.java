/*
 * ViewPager calls transformPage for each attached page as it scrolls. A position of 0 means the
 * page is centred, and -1 or 1 means it sits one page width to the left or right.
 */
package com.pelneza.whealthkit.helpers;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Shrinks and fades the pages beside the current one while the pager is swiped.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View view, float position) {
        // Pages more than one width away are only hidden, and their scale and translation stay as
        // they were.
        if (position < -1 || position > 1) {
            view.setAlpha(0f);
            return;
        }
        // For example, position 0.1 gives a scale of 0.9, and from 0.15 outwards the scale stays
        // at 0.85.
        float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
        float verticalMargin = view.getHeight() * (1 - scale) / 2;
        float horizontalMargin = view.getWidth() * (1 - scale) / 2;
        // The page is shifted back toward the centre to close the gap its shrinking leaves.
        view.setTranslationX(position < 0 ? horizontalMargin - verticalMargin / 2 : -horizontalMargin + verticalMargin / 2);
        view.setScaleX(scale);
        view.setScaleY(scale);
        // Scale 0.85 to 1 maps to alpha 0.5 to 1. A scale of 0.9 gives 0.5 + 0.05/0.15 × 0.5 ≈
        // 0.67.
        view.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
    }
}
