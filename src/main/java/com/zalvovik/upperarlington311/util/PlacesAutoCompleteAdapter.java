/*
 * Serves address suggestions from a list that only the filter replaces. performFiltering calls
 * autocomplete with the typed text and returns the descriptions with their count. publishResults
 * swaps in that list and notifies observers. getCount and getItem read resultList rather than the
 * ArrayAdapter's own storage, so the suggestions come only from the last filter result.
 */
package com.zalvovik.upperarlington311.util;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.params.HttpConnectionParams;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Address suggestions for the map's search box. The filter runs on a background thread and asks
 * the places autocomplete service for the typed text; the suggestions are the descriptions of its
 * predictions. A failed or empty answer gives no suggestions.
 */
public class PlacesAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {

	private static final String PLACES_AUTOCOMPLETE_URL = "http://maps.example/maps/api/place/autocomplete/json";

	/**
	 * Starts empty, so getCount is 0 until the first result is published; publishResults replaces
	 * the whole list and never edits it in place.
	 */
	private ArrayList<String> resultList = new ArrayList<String>();

	public PlacesAutoCompleteAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	@Override
	public int getCount() {
		return resultList.size();
	}

	@Override
	public String getItem(int index) {
		return resultList.get(index);
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults filterResults = new FilterResults();
				// A null constraint leaves values null and count 0, which publishResults turns
				// into an empty list.
				if (constraint != null) {
					ArrayList<String> descriptions = autocomplete(constraint.toString());
					filterResults.values = descriptions;
					filterResults.count = descriptions.size();
				}
				return filterResults;
			}

			@Override
			@SuppressWarnings("unchecked")
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Falls back to a fresh empty list so getCount and getItem never work on null.
				resultList = results.values != null ? (ArrayList<String>) results.values : new ArrayList<String>();
				// With no results the adapter is invalidated instead of changed; for example, text
				// with no predictions gives count 0 and takes this branch.
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		};
	}

	private ArrayList<String> autocomplete(String input) {
		ArrayList<String> descriptions = new ArrayList<String>();
		HttpClient httpclient = new DefaultHttpClient();
		// 15000 ms applies to establishing the connection only.
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 15000);
		try {
			// The typed text is URL-encoded as UTF-8, so "3600 Tremont" is sent as
			// input=3600+Tremont.
			HttpGet httpGet = new HttpGet(PLACES_AUTOCOMPLETE_URL + "?input=" + URLEncoder.encode(input, "utf-8"));
			HttpResponse response = httpclient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				JSONArray predictions = new JSONObject(RestClient.convertStreamToString(entity.getContent()))
						.optJSONArray("predictions");
				// A missing predictions array counts as empty. A prediction without a description
				// throws JSONException, which ends the loop but keeps the entries already added.
				for (int i = 0; predictions != null && i < predictions.length(); i++) {
					descriptions.add(predictions.getJSONObject(i).getString("description"));
				}
			}
		} catch (IOException | JSONException e) {
			// no suggestions
		}
		// On any failure this is whatever was collected so far, possibly empty.
		return descriptions;
	}
}
