/*
 * Parses one race card from JSON into a Track, a race date and a day or evening marker. Every
 * string is trimmed, and a missing key makes getString throw JSONException.
 */
package com.selvilio.todaysracing.domain;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Card implements Serializable{
	private static final long serialVersionUID = -8151238819050319106L;
	
	private Track		track;
	private Calendar	raceDate;
	private String		dayEvening;
		
	public Card() {
	}

	public Card(JSONObject card) throws JSONException {
		Track track = new Track();
		// All five track keys are required; any one that is absent aborts the whole card.
		track.setIdentity(card.getString("identity").trim());
		track.setCountry(card.getString("country").trim());
		track.setName(card.getString("name").trim());
		track.setCity(card.getString("city").trim());
		track.setState(card.getString("state").trim());
		this.setTrack(track);

		Calendar date = Calendar.getInstance();
		// The raceDate text goes through the java.util.Date string constructor, which throws
		// IllegalArgumentException for text it cannot parse, and then into a Calendar in the
		// default time zone.
		date.setTime(new Date(card.getString("raceDate").trim()));
		this.setRaceDate(date);

		this.setDayEvening(card.getString("dayEvening").trim());
	}

	public void setDayEvening(String dayEvening) {
		this.dayEvening = dayEvening;
	}

	public String getDayEvening() {
		return dayEvening;
	}

	public void setTrack(Track track) {
		this.track = track;
	}

	public Track getTrack() {
		return track;
	}

	public void setRaceDate(Calendar raceDate) {
		this.raceDate = raceDate;
	}

	public Calendar getRaceDate() {
		return raceDate;
	}
}
