package com.pelneza.whealthkit.models;

/**
 * One sleep melody: its title and description, the name of its raw resource and of its disk
 * image, and whether it is the one playing.
 */
public class MelodyItem {
    private String title;
    private String description;
    private String filename;
    private String image;
    private boolean isSelected;

    public MelodyItem(String title, String description, String filename, String image) {
        this.title = title;
        this.description = description;
        this.filename = filename;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFilename() {
        return filename;
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
