package com.pelneza.whealthkit.chatbot;

/**
 * A condition from a dataset row: its name, its overview, how many of the user's symptoms it
 * shares and the percentage shown for it.
 */
public class DiseaseItem {
    private String title;
    private String overview;
    private int number = 1;
    private int percentage;

    public DiseaseItem(String title, String overview) {
        this.title = title;
        this.overview = overview;
    }

    public String getTitle() {
        return title;
    }

    public int getNumber() {
        return number;
    }

    // one more of the user's symptoms is shared
    public void setNumber() {
        number++;
    }

    public int getPercentage() {
        return percentage;
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }
}
