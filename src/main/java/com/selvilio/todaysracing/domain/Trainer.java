/*
 * A Person specialised as a trainer, built either from explicit identity and name values or from a
 * JSON object carrying the same five values.
 */
package com.selvilio.todaysracing.domain;

import org.json.JSONException;
import org.json.JSONObject;

public class Trainer extends Person {
	private static final long serialVersionUID = 930479270604286297L;

	public Trainer() {}
	
	public Trainer(int identity, String type, String firstName, String middleName, String lastName) {
		super(identity, type, firstName, middleName, lastName);
	}
	
	/**
	 * The identity, type, firstName, middleName and lastName keys are all required; a missing key,
	 * or an identity that is not a number, throws JSONException.
	 */
	public Trainer(JSONObject json) throws JSONException {
		this(
			json.getInt("identity"),
			json.getString("type"),
			json.getString("firstName"),
			json.getString("middleName"),
			json.getString("lastName")
		);
	}
}
