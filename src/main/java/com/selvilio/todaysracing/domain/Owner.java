/*
 * An Owner is a Person built either from explicit values or from JSON.
 */
package com.selvilio.todaysracing.domain;

import org.json.JSONException;
import org.json.JSONObject;

public class Owner extends Person {

	private static final long serialVersionUID = 2072336539090021953L;

	public Owner() {
		
	}
	
	public Owner(int identity, String type, String firstName, String middleName, String lastName) {
		super(identity, type, firstName, middleName, lastName);
	}
	
	public Owner(JSONObject json) throws JSONException {
		// JSON supplies only the three name parts; identity is fixed at 0 and type at null, and a
		// missing name key throws JSONException.
		this(0, null,json.getString("firstName"),json.getString("middleName"),json.getString("lastName"));
	}
	
}
