/*
 * A display holder for one workout phase. Every field except selected is a string, so nothing here
 * parses or checks the number or the length.
 */
package com.pelneza.whealthkit.models;

/**
 * One workout phase row: its number, name, length and whether it is the current phase.
 */
public class StepItem {
    /**
     * num has no setter, so it stays as it was when the item was built.
     */
    private String num;
    private String description;
    /**
     * The length is kept as display text, and nothing here converts it to a duration.
     */
    private String time;
    private boolean selected;

    public StepItem(String num, String description, String time, boolean selected) {
        this.num = num;
        this.description = description;
        this.time = time;
        this.selected = selected;
    }

    public String getNum() {
        return num;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean getSelected() {
        return selected;
    }

    /**
     * Changing this flag changes only this item, and other items are not cleared here.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
