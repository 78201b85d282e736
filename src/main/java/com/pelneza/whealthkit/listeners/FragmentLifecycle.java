/*
 * Pause and resume callbacks that a fragment implements for its host to call.
 */
package com.pelneza.whealthkit.listeners;

public interface FragmentLifecycle {
    void onPauseFragment();
    void onResumeFragment();
}
