/*
 * Plain holder for one server reply and location details: result text, address, full and short
 * city name, county and result code. Every setter stores its argument unchanged, with no checks.
 * serverresult is public, so it can also be read or set directly.
 */
package com.zalvovik.upperarlington311.util;

public class Results {

	public String serverresult;

	public void setServerResult(String ser) {
		serverresult = ser;

	}

	public String getServerResult() {
		return serverresult;
	}

	private String address;

	public void setAddress(String Add) {
		this.address = Add;

	}

	public String getAddress() {
		return address;
	}

	private String city;

	public void setCurrentCity(String namecity) {
		this.city = namecity;

	}

	public String getCurrentCity() {
		return city;
	}

	private String city_short;

	public void setCurrentCityShort(String shortnamecity) {
		this.city_short = shortnamecity;

	}

	public String getCurrentCityShort() {
		return city_short;
	}

	private String county;

	public void setCurrentCounty(String namecounty) {
		this.county = namecounty;

	}

	public String getCurrentCounty() {
		return county;
	}

	private String resultCode;

	public void setResultCode(String RC) {
		this.resultCode = RC;

	}

	public String getResultCode() {
		return resultCode;
	}
}
