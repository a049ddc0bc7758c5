/*
 * Pairs a user and a position with the address found for it. The constructor fixes who and where,
 * and the address is filled in afterwards.
 */
package com.app.wayo.events;

/**
 * Carries the reverse-geocoded address of one user's position.
 */
public class UpdateAddressEvent {

    private String userId;
    private double latitude;
    private double longitude;
    /**
     * Stays null until setAddress is called, so a reader must allow for an event without an
     * address.
     */
    private String address;

    public UpdateAddressEvent(String userId, double latitude, double longitude) {
        this.userId = userId;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getUserId() {
        return userId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
