/*
 * Describes one location reading: coordinates, battery level, speed, altitude, orientation,
 * accuracy, two date strings and a provider name. Instances are collected into the positions list
 * of the batch upload body, which pairs them with a single auth token.
 */
package com.app.wayo.entities.httpRequest.positions;

public class SendPositionRequest {

	/**
	 * The fields have no access modifier, so code in the same package can read or write them
	 * without going through the accessors.
	 */
	double Latitude;
	double Longitude;
	/**
	 * Battery is the only integer reading; every other measurement is a double.
	 */
	int Battery;
	double Speed;
	double Altitude;
	double Orientation;
	double Accuracy;
	/**
	 * Both dates are kept as strings in whatever format the caller built; nothing here parses or
	 * compares them.
	 */
	String PositionDate;
	String PositionDateLocal;
	String Provider;

	/**
	 * Leaves every number at 0 or 0.0 and every string null until the setters run.
	 */
	public SendPositionRequest() {
	}

	public SendPositionRequest(double latitude, double longitude, int battery,
			double speed, double altitude, double orientation, double accuracy,
			String positionDate, String positionDateLocal, String provider) {
		Latitude = latitude;
		Longitude = longitude;
		Battery = battery;
		Speed = speed;
		Altitude = altitude;
		Orientation = orientation;
		Accuracy = accuracy;
		PositionDate = positionDate;
		PositionDateLocal = positionDateLocal;
		Provider = provider;
	}

	public double getLatitude() {
		return Latitude;
	}

	public void setLatitude(double latitude) {
		Latitude = latitude;
	}

	public double getLongitude() {
		return Longitude;
	}

	public void setLongitude(double longitude) {
		Longitude = longitude;
	}

	public int getBattery() {
		return Battery;
	}

	public void setBattery(int battery) {
		Battery = battery;
	}

	public double getSpeed() {
		return Speed;
	}

	public void setSpeed(double speed) {
		Speed = speed;
	}

	public double getAltitude() {
		return Altitude;
	}

	public void setAltitude(double altitude) {
		Altitude = altitude;
	}

	public double getOrientation() {
		return Orientation;
	}

	public void setOrientation(double orientation) {
		Orientation = orientation;
	}

	public double getAccuracy() {
		return Accuracy;
	}

	public void setAccuracy(double accuracy) {
		Accuracy = accuracy;
	}

	public String getPositionDate() {
		return PositionDate;
	}

	public void setPositionDate(String positionDate) {
		PositionDate = positionDate;
	}

	public String getPositionDateLocal() {
		return PositionDateLocal;
	}

	public void setPositionDateLocal(String positionDateLocal) {
		PositionDateLocal = positionDateLocal;
	}

	public String getProvider() {
		return Provider;
	}

	public void setProvider(String provider) {
		Provider = provider;
	}

}
