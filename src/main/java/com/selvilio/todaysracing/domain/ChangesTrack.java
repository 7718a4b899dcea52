package com.selvilio.todaysracing.domain;

import com.selvilio.todaysracing.util.FormatHelper;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangesTrack implements Serializable {
	private static final long serialVersionUID = 5191593797630436993L;

	private String		identity;				//The Track Identity
	private String 		country;				//The country code of the track
	private String 		name;					//The name of the track
	private String 		update;					//Indicates if an update has been received for the track
	private Calendar 	lastUpdate;	//The time when the last update was received
	private String 		lateChangeParticipation;
	private Calendar 	noLateChangesReported;		//Time of last late change status
	private boolean 	changesExist;		//Y/N flag  - indicates if there are any changes at all to the track
	private boolean 	noChanges;		//Y/N flag from "noChanges"
	private Weather 	weather;		//weather
	
	public ChangesTrack() {
	}

	/**
	 * Every key is required, even the optional-looking ones. identity, country and name are
	 * trimmed, but the other strings are kept as given.
	 */
	public ChangesTrack(JSONObject jtrack) throws JSONException, ParseException {
		this.identity = jtrack.getString("identity").trim();
		this.country = jtrack.getString("country").trim();
		this.name = jtrack.getString("name").trim();
		this.update = jtrack.getString("update");
		// Uses the same pattern as Change dates. A mismatch throws ParseException.
		this.lastUpdate = FormatHelper.formatToCalendar(jtrack.getString("lastUpdate"), "MMMM, dd yyyy HH:mm:ss");
		this.lateChangeParticipation = jtrack.getString("lateChangeParticipation");
		String noChangesReported = jtrack.getString("noLateChangesReported");
		// An empty value leaves noLateChangesReported null. Callers must treat null as "never
		// reported".
		if (!noChangesReported.equals("")) {
			this.noLateChangesReported = FormatHelper.formatToCalendar(jtrack.getString("noLateChangesReported"), "MMMM, dd yyyy HH:mm:ss");
		}
		// Only an exact "Y" counts as true. Case, spaces or any other value read as false.
		this.setChangesExist(jtrack.getString("changeStatus").equals("Y"));
		// Read separately from changeStatus, so both flags can be true or both false at once.
		this.noChanges = jtrack.getString("noChanges").equals("Y");
		this.weather = new Weather(jtrack.getJSONObject("weather"));
	}

	public String getIdentity() {
		return this.identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public String getCountry() {
		return this.country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUpdate() {
		return this.update;
	}

	public void setUpdate(String update) {
		this.update = update;
	}

	public Calendar getLastUpdate() {
		return this.lastUpdate;
	}

	public void setLastUpdate(Calendar lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public String getLateChangeParticipation() {
		return this.lateChangeParticipation;
	}

	public void setLateChangeParticipation(String lateParticipation) {
		this.lateChangeParticipation = lateParticipation;
	}

	public Calendar getNoLateChangesReported() {
		return this.noLateChangesReported;
	}

	public void setNoLateChangesReported(Calendar noLateChangesReported) {
		this.noLateChangesReported = noLateChangesReported;
	}

	/**
	 * @param changesExist the changesExist to set
	 */
	public void setChangesExist(boolean changesExist) {
		this.changesExist = changesExist;
	}

	/**
	 * @return the changesExist
	 */
	public boolean changesExist() {
		return changesExist;
	}
	
	
	/**
	 * @return the noChanges
	 */
	public boolean isNoChanges() {
		return noChanges;
	}

	/**
	 * @param noChanges the noChanges to set
	 */
	public void setNoChanges(boolean noChanges) {
		this.noChanges = noChanges;
	}

	public Weather getWeather() {
		return this.weather;
	}

	public void setWeather(Weather weather) {
		this.weather = weather;
	}
}
