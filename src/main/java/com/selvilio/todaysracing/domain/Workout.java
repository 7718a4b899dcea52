/*
 * Holds one workout record's breed, surface, distance, course and track-condition details, read
 * from JSON in a single constructor and exposed only through getters.
 */
package com.selvilio.todaysracing.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Workout implements Serializable {
	private String breedTypeCode;
	private String surface;
	private String distance;
	private String conditionCode;
	private String trackCondition;
	private int distanceId;
	private String distanceUnit;
	private String courseType;
	private String breedType;
	
	public String getBreedTypeCode() {
		return breedTypeCode;
	}
	public String getSurface() {
		return surface;
	}
	public String getDistance() {
		return distance;
	}
	public String getConditionCode() {
		return conditionCode;
	}
	public String getTrackCondition() {
		return trackCondition;
	}
	public int getDistanceId() {
		return distanceId;
	}
	public String getBreedType() {
		return breedType;
	}
	public String getDistanceUnit() {
		return distanceUnit;
	}
	public String getCourseType() {
		return courseType;
	}
	/**
	 * Every string field is read with optString and trimmed, so a missing key yields "" rather
	 * than null. distanceId is the one value that must be present: its trimmed text must parse as
	 * an int, so " 7 " gives 7, while a missing or non-numeric value makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public Workout(JSONObject json) throws JSONException {
		breedTypeCode = json.optString("breedTypeCode").trim();
		surface = json.optString("surface").trim();
		distance = json.optString("distance").trim();
		conditionCode = json.optString("conditionCode").trim();
		trackCondition = json.optString("trackCondition").trim();
		distanceId = Integer.parseInt(json.optString("distanceId").trim());
		distanceUnit = json.optString("distanceUnit").trim();
		courseType = json.optString("courseType").trim();
		breedType = json.optString("breedType").trim();
	}
}
