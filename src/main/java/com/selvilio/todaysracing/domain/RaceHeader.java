/*
 * Holds header values for a race as fourteen fields read from one JSON object. All but purse are
 * strings, so grade, claim, post time, distance and temporary rail are kept as the text received,
 * not as numbers. Race builds a header only for final entries whose JSON has a "header" key. This
 * grade is a required string, while Race's own grade is an int read with optInt and defaulting to
 * 0.
 */
package com.selvilio.todaysracing.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RaceHeader implements Serializable{
	
	/**
	 * Needed because a Race that holds a header is serialized with it; changing the value breaks
	 * reading earlier serialized forms.
	 */
	private static final long serialVersionUID = 4970641334424731411L;
	
	private String distance;
	private String temporaryRail;
	private String grade;
	private String wagers;
	/**
	 * The race description arrives in two separate parts, and each is stored and returned on its
	 * own.
	 */
	private String raceDescription1;
	private String raceDescription2;
	private String postTime;
	private String claim;
	/**
	 * The only numeric field; it is read with getDouble, so the JSON value must be numeric or a
	 * numeric string.
	 */
	private double purse;
	private String surface;
	private String raceName;
	private String raceType;
	private String purseEnhancements;
	private String ageRestriction;
	
	/**
	 * Leaves every string null and purse at 0, for callers that fill the header through setters.
	 */
	public RaceHeader()	{
		
	}
	
	/**
	 * Every one of the fourteen keys is required. A missing key throws JSONException, and inside
	 * Race's constructor that aborts building the whole race.
	 */
	public RaceHeader(JSONObject json) throws JSONException {
		this.distance = json.getString("distance");
		this.temporaryRail = json.getString("temporaryRail");
		this.grade = json.getString("grade");
		this.wagers = json.getString("wagers");
		this.raceDescription1 = json.getString("raceDescription1");
		this.raceDescription2 = json.getString("raceDescription2");
		this.postTime = json.getString("postTime");
		this.claim = json.getString("claim");
		this.purse = json.getDouble("purse");
		this.surface = json.getString("surface");
		this.raceName = json.getString("raceName");
		this.raceType = json.getString("raceType");
		this.purseEnhancements = json.getString("purseEnhancements");
		this.ageRestriction = json.getString("ageRestriction");
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getTemporaryRail() {
		return temporaryRail;
	}

	public void setTemporaryRail(String temporaryRail) {
		this.temporaryRail = temporaryRail;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getWagers() {
		return wagers;
	}

	public void setWagers(String wagers) {
		this.wagers = wagers;
	}

	public String getRaceDescription1() {
		return raceDescription1;
	}

	public void setRaceDescription1(String raceDescription1) {
		this.raceDescription1 = raceDescription1;
	}

	public String getRaceDescription2() {
		return raceDescription2;
	}

	public void setRaceDescription2(String raceDescription2) {
		this.raceDescription2 = raceDescription2;
	}

	public String getPostTime() {
		return postTime;
	}

	public void setPostTime(String postTime) {
		this.postTime = postTime;
	}

	public String getClaim() {
		return claim;
	}

	public void setClaim(String claim) {
		this.claim = claim;
	}

	public double getPurse() {
		return purse;
	}

	public void setPurse(double purse) {
		this.purse = purse;
	}

	public String getSurface() {
		return surface;
	}

	public void setSurface(String surface) {
		this.surface = surface;
	}

	public String getRaceName() {
		return raceName;
	}

	public void setRaceName(String raceName) {
		this.raceName = raceName;
	}

	public String getRaceType() {
		return raceType;
	}

	public void setRaceType(String raceType) {
		this.raceType = raceType;
	}

	public String getPurseEnhancements() {
		return purseEnhancements;
	}

	public void setPurseEnhancements(String purseEnhancements) {
		this.purseEnhancements = purseEnhancements;
	}

	public String getAgeRestriction() {
		return ageRestriction;
	}

	public void setAgeRestriction(String ageRestriction) {
		this.ageRestriction = ageRestriction;
	}

}
