/*
 * An immutable holder: the constructor sets every field once, and the getters only read them back.
 * It has no setters.
 */
package com.pelneza.whealthkit.helpers;

/**
 * One hospital or pharmacy of the nearby-places answer, with its distance in metres from the
 * device.
 */
public class NearbyHospitalDetails {
    private String name;
    private String address;
    private double latitude;
    private double longitude;
    private float distance;

    /**
     * The arguments come in the order name, address, latitude, longitude, distance, so a caller
     * must not swap the two coordinates.
     */
    public NearbyHospitalDetails(String name, String address, double latitude, double longitude, float distance) {
        this.name = name;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
        this.distance = distance;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getDistance() {
        return distance;
    }
}
