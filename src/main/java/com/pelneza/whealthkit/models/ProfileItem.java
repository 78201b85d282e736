/*
 * A plain mutable holder: the full constructor builds it from a stored row, and the setters change
 * fields before it is saved back. Nothing is validated. id has no setter, so it stays at the value
 * given when it was built, or 0 when the empty constructor was used.
 */
package com.pelneza.whealthkit.models;

/**
 * Holds the user's profile as ProfileModel stores it. isSensor is 1 while the step sensor service
 * should run and 0 otherwise.
 */
public class ProfileItem {
    /**
     * The empty constructor leaves the numbers at 0 and the strings at null.
     */
    private int id;
    private String name;
    private float height;
    private float weight;
    /**
     * The daily step goal, which NotificationReceiver shows beside today's count.
     */
    private int targetStep;
    /**
     * SensorBroadcastReceiver restarts the service only when this equals 1 exactly.
     */
    private int isSensor;
    /**
     * BackgroundSensorService compares this case-insensitively with the low and high strings, and
     * any other text gives the medium threshold.
     */
    private String sensor;
    private String language;

    public ProfileItem() {
    }

    public ProfileItem(int id, String name, float height, float weight, int targetStep, int isSensor, String sensor, String language) {
        this.id = id;
        this.name = name;
        this.height = height;
        this.weight = weight;
        this.targetStep = targetStep;
        this.isSensor = isSensor;
        this.sensor = sensor;
        this.language = language;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public int getTargetStep() {
        return targetStep;
    }

    public void setTargetStep(int targetStep) {
        this.targetStep = targetStep;
    }

    public int getIsSensor() {
        return isSensor;
    }

    public void setIsSensor(int isSensor) {
        this.isSensor = isSensor;
    }

    public String getSensor() {
        return sensor;
    }

    public void setSensor(String sensor) {
        this.sensor = sensor;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
