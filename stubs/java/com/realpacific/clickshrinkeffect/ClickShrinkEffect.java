// Stand-in for the click-shrink-effect library (not served by any registry reached here), written
// from this project's callers: the view shrinks a little while it is pressed.
package com.realpacific.clickshrinkeffect;

import android.view.MotionEvent;
import android.view.View;

public class ClickShrinkEffect {
    private static final float PRESSED_SCALE = 0.95f;

    public ClickShrinkEffect(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.animate().scaleX(PRESSED_SCALE).scaleY(PRESSED_SCALE).setDuration(100);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.animate().scaleX(1f).scaleY(1f).setDuration(100);
                }
                // the click itself still goes to the view's own listener
                return false;
            }
        });
    }
}
