// Stand-in for the MPAndroidChart library (not served by any registry reached here), written from
// this project's callers: the on/off switch shared by a chart's parts.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
