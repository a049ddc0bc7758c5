/*
 * Declares two string keys and a two-value mode enum.
 */
package com.app.wayo.entities;

public class LocationServiceIntent {

	public static final String PARAM_TYPE = "param_type";
	
	public enum Type {
		INFINITE,
		FOLLOW
	}

	public static final String PARAM_TIME = "param_time";

}
