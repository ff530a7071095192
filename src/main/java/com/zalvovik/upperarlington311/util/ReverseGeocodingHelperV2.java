package com.zalvovik.upperarlington311.util;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.params.HttpConnectionParams;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reverse geocoding through the web geocoding service, used when the platform Geocoder finds
 * nothing. Runs the request on the calling thread, so it must be called off the UI thread.
 */
public class ReverseGeocodingHelperV2 {

	private static final String GEOCODE_URL = "http://maps.example/maps/api/geocode/json";

	/**
	 * Never returns null. Only an "OK" answer with a result fills the address and its parts (a part
	 * the answer lacks is ""); otherwise only the result code is set and the address stays null.
	 * City, county and postal code are long names; state and country are short names (e.g. "OH",
	 * "US"), the street name is the short name of the route.
	 */
	public static ReverseGeocodingResult getGeocodingResult(double latitude, double longitude) {
		ReverseGeocodingResult result = new ReverseGeocodingResult();
		HttpClient httpclient = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 15000);
		try {
			HttpResponse response = httpclient.execute(new HttpGet(GEOCODE_URL + "?latlng=" + latitude + "," + longitude));
			HttpEntity entity = response.getEntity();
			if (entity == null) {
				return result;
			}
			JSONObject json = new JSONObject(RestClient.convertStreamToString(entity.getContent()));
			String status = json.optString("status");
			result.setResultCode(status);
			JSONArray results = json.optJSONArray("results");
			if (!"OK".equals(status) || results == null || results.length() == 0) {
				return result;
			}
			JSONObject first = results.getJSONObject(0);
			result.setAddress(first.optString("formatted_address"));
			result.setStreetNo("");
			result.setStreetName("");
			result.setCurrentCity("");
			result.setCurrentCityShort("");
			result.setCurrentCounty("");
			result.setState("");
			result.setPostalCode("");
			result.setCountry("");
			JSONArray components = first.optJSONArray("address_components");
			for (int i = 0; components != null && i < components.length(); i++) {
				JSONObject component = components.getJSONObject(i);
				String longName = component.optString("long_name");
				String shortName = component.optString("short_name");
				JSONArray types = component.optJSONArray("types");
				for (int t = 0; types != null && t < types.length(); t++) {
					String type = types.getString(t);
					if ("street_number".equals(type)) {
						result.setStreetNo(longName);
					} else if ("route".equals(type)) {
						result.setStreetName(shortName);
					} else if ("locality".equals(type)) {
						result.setCurrentCity(longName);
						result.setCurrentCityShort(shortName);
					} else if ("administrative_area_level_2".equals(type)) {
						result.setCurrentCounty(longName);
					} else if ("administrative_area_level_1".equals(type)) {
						result.setState(shortName);
					} else if ("postal_code".equals(type)) {
						result.setPostalCode(longName);
					} else if ("country".equals(type)) {
						result.setCountry(shortName);
					}
				}
			}
		} catch (IOException | JSONException e) {
			// the result keeps what was read so far
		}
		return result;
	}
}
