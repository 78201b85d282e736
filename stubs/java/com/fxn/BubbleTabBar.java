// Stand-in for the BubbleTabBar library (not served by any registry reached here), written from
// this project's callers: a horizontal bar whose child views are the tabs.
package com.fxn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A tap on a tab selects it and hands the tab's view id to the listener. The selected tab is in
 * the selected state, which its background and text selectors show.
 */
public class BubbleTabBar extends LinearLayout {
    private OnBubbleClickListener listener;

    public BubbleTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            final int position = i;
            getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelected(position, true);
                }
            });
        }
        setSelected(0, false);
    }

    public void addBubbleListener(OnBubbleClickListener listener) {
        this.listener = listener;
    }

    public void setSelected(int position, boolean callListener) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
        if (callListener && listener != null) {
            listener.onBubbleClick(getChildAt(position).getId());
        }
    }
}
