/*
 * Pairs a track with its meets, both read from the same JSON object. The Track is built from the
 * top-level object itself, and each element of the "meets" array becomes a Meet in array order.
 */
package com.selvilio.todaysracing.domain;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RaceSchedule implements Serializable {
	
	private static final long serialVersionUID = 6470684905852856770L;
	
	private Track track;
	private ArrayList<Meet> meets;
	
	public RaceSchedule() {
		
	}
	
	public RaceSchedule(JSONObject json) throws JSONException {
		this.track = new Track(json);
		this.meets = new ArrayList<Meet>();
		// "meets" is required and is looked up again on each pass; an element that is not a JSON
		// object makes the cast throw ClassCastException.
		for (int i = 0; i < json.getJSONArray("meets").length(); i++) {
			Meet meet = new Meet((JSONObject) json.getJSONArray("meets").get(i));	
			this.meets.add(meet);
		}
	}

	public Track getTrack() {
		return track;
	}

	public void setTrack(Track track) {
		this.track = track;
	}

	public ArrayList<Meet> getMeets() {
		return meets;
	}

	public void setMeets(ArrayList<Meet> meets) {
		this.meets = meets;
	}

}
