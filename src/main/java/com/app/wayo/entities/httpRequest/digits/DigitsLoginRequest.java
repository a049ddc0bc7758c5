/*
 * Holds the same login details as the password login body but without a password: country code,
 * phone number, locale, version code and platform.
 */
package com.app.wayo.entities.httpRequest.digits;

public class DigitsLoginRequest {
	
	private int CountryCode;
	private String PhoneNumber;
	private String Locale;
	private String VersionCode;
	private String Platform;

	/**
	 * This is the only constructor, so every instance is built with all five values at once. The
	 * parameters shadow the fields, hence the this. prefix, and nothing is validated.
	 */
	public DigitsLoginRequest(int CountryCode, String PhoneNumber, String Locale, String VersionCode, String Platform) {
		this.CountryCode = CountryCode;
		this.PhoneNumber = PhoneNumber;
		this.Locale = Locale;
		this.VersionCode = VersionCode;
		this.Platform = Platform;
	}

	public int getCountryCode() {
		return CountryCode;
	}

	public void setCountryCode(int countryCode) {
		CountryCode = countryCode;
	}

	public String getPhoneNumber() {
		return PhoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		PhoneNumber = phoneNumber;
	}

	public String getLocale() {
		return Locale;
	}

	public void setLocale(String locale) {
		Locale = locale;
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
