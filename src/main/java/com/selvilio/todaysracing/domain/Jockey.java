/*
 * A Person subtype that adds only a JSON constructor; its fields and accessors all come from
 * Person.
 */
package com.selvilio.todaysracing.domain;

import org.json.JSONException;
import org.json.JSONObject;

public class Jockey extends Person {

	private static final long serialVersionUID = -8082401137087297763L;

	public Jockey() {
		
	}
	
	public Jockey(int identity, String type, String firstName, String middleName, String lastName) {
		super(identity, type, firstName, middleName, lastName);
	}
	
	/** Use to construct a lightweight jockey */
	public Jockey(JSONObject json) throws JSONException {
		// All five keys are required; a missing one throws JSONException before Person's
		// constructor runs.
		this(json.getInt("identity"), json.getString("type"),json.getString("firstName"),json.getString("middleName"),json.getString("lastName"));
	}
	
}
