// Stand-in for the BubbleTabBar library's listener (not served by any registry reached here),
// written from this project's callers.
package com.fxn;

public interface OnBubbleClickListener {
    void onBubbleClick(int id);
}
