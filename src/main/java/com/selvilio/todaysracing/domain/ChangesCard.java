/*
 * Parses a track's changes card from JSON: track identity, country, name and condition come from a
 * nested "track" object, and weather and the last update time sit at the top level. Each entry of
 * the optional "races" array becomes a ChangesRace, which in turn builds its Change list. A
 * failure in any nested constructor aborts the whole card.
 */
package com.selvilio.todaysracing.domain;

import com.selvilio.todaysracing.util.FormatHelper;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangesCard implements Serializable {
	private static final long serialVersionUID = 8259337021906291751L;
	
	private String 						trackId;
	private String 						country;
	private String 						trackName;
	private TrackCondition 				trackCondition;
	private Calendar 					lastUpdate;
	private Weather 					weather;
	private ArrayList<ChangesRace>		races;
	
	public ChangesCard() {
		
	}

	public ChangesCard(JSONObject jobj) throws JSONException, ParseException {
		JSONObject track = jobj.getJSONObject("track");
		this.trackId = track.getString("identity");
		this.country = track.getString("country");
		this.trackName =  track.getString("name");
		this.trackCondition =  new TrackCondition(track.getJSONObject("condition"));
		// optString means a missing lastUpdate reaches FormatHelper as an empty string instead of
		// throwing here.
		this.lastUpdate = FormatHelper.formatToCalendar(jobj.optString("lastUpdate", ""), "MMMM, dd yyyy HH:mm:ss");
		this.weather = new Weather(jobj.getJSONObject("weather"));
		// The list is created before the null check, so a card parsed from JSON never has null
		// races, only an empty list; the no-argument constructor leaves it null.
		this.races = new ArrayList<ChangesRace>();
		// isNull is true both for an absent key and for an explicit JSON null, so either case
		// leaves the list empty.
		if (!jobj.isNull("races")) {
			JSONArray jraces = jobj.getJSONArray("races");
			for (int i = 0; i < jraces.length(); i++) {
				// Races keep the order of the JSON array.
				this.races.add(new ChangesRace(jraces.getJSONObject(i)));
			}
		}
	}

	public String getTrackId() {
		return this.trackId;
	}

	public void setTrackId(String trackId) {
		this.trackId = trackId;
	}

	public String getCountry() {
		return this.country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getTrackName() {
		return this.trackName;
	}

	public void setTrackName(String trackName) {
		this.trackName = trackName;
	}

	public TrackCondition getTrackCondition() {
		return this.trackCondition;
	}

	public void setTrackCondition(TrackCondition trackCondition) {
		this.trackCondition = trackCondition;
	}

	public Calendar  getLastUpdate() {
		return this.lastUpdate;
	}

	public void setLastUpdate(Calendar lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public Weather getWeather() {
		return this.weather;
	}

	public void setWeather(Weather weather) {
		this.weather = weather;
	}

	public ArrayList<ChangesRace> getRaces() {
		return this.races;
	}

	public void setRaces(ArrayList<ChangesRace> races) {
		this.races = races;
	}
	

}
