/*
 * Carries the phone number, password, locale, numeric country code, version code and platform for
 * a login call as a mutable bean. Values come either from the six-argument constructor or one by
 * one through setters after the no-argument constructor. No field is checked or defaulted, so
 * unset strings stay null and the country code stays zero.
 */
package com.app.wayo.entities.httpRequest;

public class LoginRequest {

	private String PhoneNumber;
	private String Locale;
	private String Password;
	private int CountryCode;
	private String VersionCode;
	private String Platform;

	public LoginRequest() {
	}

	public LoginRequest(String phoneNumber, String locale, String password,
			int countryCode, String versionCode, String platform) {
		PhoneNumber = phoneNumber;
		Locale = locale;
		Password = password;
		CountryCode = countryCode;
		VersionCode = versionCode;
		Platform = platform;
	}

	public String getPhoneNumber() {
		return PhoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		PhoneNumber = phoneNumber;
	}

	public String getPassword() {
		return Password;
	}

	public void setPassword(String password) {
		Password = password;
	}

	public String getLocale() {
		return Locale;
	}

	public void setLocale(String locale) {
		Locale = locale;
	}

	public int getCountryCode() {
		return CountryCode;
	}

	public void setCountryCode(int countryCode) {
		CountryCode = countryCode;
	}

	public String getVersionCode() {
		return VersionCode;
	}

	public void setVersionCode(String versionCode) {
		VersionCode = versionCode;
	}

	public String getPlatform() {
		return Platform;
	}

	public void setPlatform(String platform) {
		Platform = platform;
	}

}
