/*
 * Records a scratched horse and the reason for the scratch; both JSON keys are required.
 */
package com.selvilio.todaysracing.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Scratch implements Serializable {

	private static final long serialVersionUID = 2739711232749438829L;
	
	private Horse horse;
	private String scratchReason;
	
	public Scratch() {
		
	}
	
	public Scratch(JSONObject json) throws JSONException {
		// Uses Horse's JSON constructor, so only the horse's identity fields and foaling date are
		// filled.
		this.horse = new Horse(json.getJSONObject("horse"));
		this.scratchReason = json.getString("scratchReason");
	}

	public Horse getHorse() {
		return horse;
	}

	public void setHorse(Horse horse) {
		this.horse = horse;
	}

	public String getScratchReason() {
		return scratchReason;
	}

	public void setScratchReason(String scratchReason) {
		this.scratchReason = scratchReason;
	}
}
