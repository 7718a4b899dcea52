/*
 * Parses one race of a changes card: its number, its day or evening marker and a list of Change
 * objects built in array order. Unlike the races array in ChangesCard, the "changes" array is
 * required here, so a missing key throws JSONException.
 */
package com.selvilio.todaysracing.domain;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangesRace implements Serializable {

	
	private static final long serialVersionUID = 8882383087746538640L;
	
	private int 					raceNumber;
	private String 					dayEvening;
	private ArrayList<Change> 		changes;
	
	
	public ChangesRace() {

	}
	
	public ChangesRace(JSONObject jobj) throws JSONException, ParseException {
		// The JSON key is "number", not "raceNumber" as in Change.
		this.raceNumber = jobj.getInt("number");
		this.dayEvening = jobj.getString("dayEvening");

		this.changes = new ArrayList<Change>();

		// A single bad entry makes its Change constructor throw, which aborts this race and the
		// card that contains it.
		JSONArray jarray = jobj.getJSONArray("changes");
		for (int i = 0; i < jarray.length(); i++) {
			this.changes.add(new Change(jarray.getJSONObject(i)));
		}
	}

	public int getRaceNumber() {
		return this.raceNumber;
	}

	public void setRaceNumber(int raceNumber) {
		this.raceNumber = raceNumber;
	}

	public String getDayEvening() {
		return this.dayEvening;
	}

	public void setDayEvening(String dayEvening) {
		this.dayEvening = dayEvening;
	}

	public ArrayList<Change> getChanges() {
		return this.changes;
	}

	public void setChanges(ArrayList<Change> changes) {
		this.changes = changes;
	}
	
	
}
