/*
 * Holds the parts of one reverse-geocoded address as plain strings, set one by one through setters
 * and read back through matching getters. No value is checked or derived, and every field stays
 * null until its setter runs, so callers must expect missing parts.
 */
package com.zalvovik.upperarlington311.util;

public class ReverseGeocodingResult {
	private String address;
	private String street_no;
	private String street_name;
	private String city;
	private String city_short;
	private String county;
	private String state;
	private String postal_code;
	private String country;
	/**
	 * Set on its own like the other fields; nothing here links its value to which address parts
	 * were filled.
	 */
	private String resultCode;
	
	public void setAddress(String value) {
		address = value;
	}
	
	public String getAddress() {
		return address;
	}
	
	public void setStreetNo(String value) {
		street_no = value;
	}
	
	public String getStreetNo() {
		return street_no;
	}
	
	public void setStreetName(String value) {
		street_name = value;
	}
	
	public String getStreetName() {
		return street_name;
	}
	
	/**
	 * The city and county accessors add a Current prefix that their fields lack; this one writes
	 * city.
	 */
	public void setCurrentCity(String value) {
		city = value;
	}
	
	public String getCurrentCity() {
		return city;
	}
	
	public void setCurrentCityShort(String value) {
		city_short = value;
	}
	
	public String getCurrentCityShort() {
		return city_short;
	}
	
	public void setCurrentCounty(String value) {
		county = value;
	}
	
	public String getCurrentCounty() {
		return county;
	}
	
	public void setState(String value) {
		state = value;
	}
	
	public String getState() {
		return state;
	}
	
	/**
	 * Kept as a String, so leading zeros in a postal code are not lost.
	 */
	public void setPostalCode(String value) {
		postal_code = value;
	}
	
	public String getPostalCode() {
		return postal_code;
	}
	
	public void setCountry(String value) {
		country = value;
	}
	
	public String getCountry() {
		return country;
	}
	
	public void setResultCode(String value) {
		resultCode = value;
	}
	
	public String getResultCode() {
		return resultCode;
	}
}
