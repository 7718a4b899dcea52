/*
 * Parses one carryover entry from JSON: a track name, an entry date string, a carryover amount and
 * a description, with matching getters and setters. Unlike Card, these strings are stored
 * untrimmed.
 */
package com.selvilio.todaysracing.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Carryovers implements Serializable {
	private static final long serialVersionUID = 6082545690113338273L;
	
	private String mTrackName = null;

	private String mEntryDate = null;

	/**
	 * Stays 0.0 when built with the no-argument constructor.
	 */
	private double mCarryover = 0.0;

	private String mDescription = null;

	public Carryovers() {
	}

	public Carryovers(JSONObject carryoverJSON) throws JSONException {
		mTrackName = carryoverJSON.getString("trackName");
		mEntryDate = carryoverJSON.getString("entryDate");
		// getDouble also accepts a numeric string, so "1500.50" yields 1500.5; any other text
		// throws JSONException.
		mCarryover = carryoverJSON.getDouble("carryover");
		mDescription = carryoverJSON.getString("description");
	}

	/**
	 * Returns the track name field.
	 */
	public String getTrack() {
		return this.mTrackName;
	}

	public void setTrack(String mTrackName)
	{
		this.mTrackName = mTrackName;
	}

	public String getEntryDate() {
		return this.mEntryDate;
	}

	public void setEntryDate(String mEntryDate)
	{
		this.mEntryDate = mEntryDate;
	}
	
	public double getCarryover()
	{
		return mCarryover;
	}
	
	public void setCarryover(double mCarryover)
	{
		this.mCarryover = mCarryover;
	}
	
	public String getDescription()
	{
		return this.mDescription;
	}

	public void setDescription(String mDescription)
	{
		this.mDescription = mDescription;
	}

}
