package com.app.wayo.entities;

/**
 * One telemetry row of the sensor list. The title "Empty" marks a blank slot.
 */
public class Sensor {

    private String title;
    private String value;

    public Sensor(String title, String value) {
        this.title = title;
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }
}
