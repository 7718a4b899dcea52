package com.selvilio.todaysracing.domain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A handicapping product offered for a race card, opened in the browser.
 * JSON: { "name": str, "url": str (with a query string) }.
 */
public class Product {

	private final String name;
	private final String url;

	public Product(JSONObject json) throws JSONException {
		this.name = json.getString("name");
		this.url = json.getString("url");
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}
}
