/*
 * Declares the chat screen's events: choosing a gender, submitting symptoms, viewing symptoms or
 * treatments, paying, restarting and adding more.
 */
package com.pelneza.whealthkit.chatbot;

public interface ChatCallback {
    void viewSymptoms();
    void viewTreatments();
    public void genderSelectionCallback(String sex);
    public void symptomsSubmit();
    public void payment();
    public void restartChat();
    public void addMoreCallback();
}
