/*
 * Parses one change entry from JSON and exposes it through getters and setters. ChangesRace builds
 * its list of these from a "changes" array. A program number is kept only for category "S", and
 * getProgramNumberInt derives an int from it by taking its leading digits. Every key read here is
 * required, but a non-integer reference_number leaves referenceNumber at -1 instead of failing.
 */
package com.selvilio.todaysracing.domain;

import android.util.Log;

import com.selvilio.todaysracing.util.FormatHelper;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Change  implements Serializable {

	private static final long serialVersionUID = 7615590720531384313L;
	private static final String TAG = "Change";

	// The compiled reg ex pattern to extract the program number int or 0 from
	// char program number
	// Program numbers are usually ints, but they can contain chars e.g. 2X
	private static final Pattern PROGRAM_NUMBER_INT_PATTERN = Pattern
			.compile("([0-9]*).*");

	private String	 		type;
	private Calendar 		date;
	private String	 		category;
	private int 	 		raceNumber;
	private String 			programNumber;
	private String	 		horseName;
	private String	 		oldValue;
	private String	 		newValue;
	private String	 		user;
	private String	 		descriptionShort;
	private String	 		descriptionLong;
	private String	 		registrationNumber;
	private int		 		sortValue;
	private int 			referenceNumber = -1;//-1 indicates unspecified reference number
	private String 			registry;			//The registry with which the change is associated


	public Change() {
	}

	public Change(JSONObject change) throws JSONException, ParseException {
		
		try {
			// The value is read as text and parsed: "12" gives 12, while "A1" is logged and leaves
			// -1; a missing key still throws JSONException from getString.
			this.referenceNumber = Integer.parseInt(change.getString("reference_number"));
		} catch (NumberFormatException ex) {
			Log.i(TAG, "Change reference number is not an integer", ex);
		}
		this.registry		 	= change.getString("registry");
		this.raceNumber 		= change.getInt("raceNumber");
		this.sortValue 		 	= change.getInt("sortValue");
		this.oldValue 		 	= change.getString("oldValue");
		this.newValue 		 	= change.getString("newValue");
		this.user 		     	= change.getString("user");
		this.category		 	= change.getString("category");
		// Only category "S" keeps a program number, cut at the first dot: "2.0" becomes "2" and
		// "1A.5" becomes "1A". Every other category stores "", which getProgramNumberInt maps to
		// 0.
		if (this.category.equals("S")) {
			String progNumberStr = change.getString("programNumber").trim();
			if (progNumberStr.indexOf(".") != -1) {
				progNumberStr = progNumberStr.substring(0, progNumberStr.indexOf("."));
			}
			this.programNumber 	= progNumberStr;
		} else {
			this.programNumber 	= "";
		}
		this.descriptionShort 	= change.getString("descriptionShort");
		this.descriptionLong 	= change.getString("descriptionLong");
		// This is the only call that can raise the declared ParseException, since the JSON reads
		// throw JSONException and the parseInt failure above is caught.
		this.date 		 	 	= FormatHelper.formatToCalendar(
													change.getString("date"), 
													"MMMM, dd yyyy HH:mm:ss");
		this.horseName 			= change.getString("horseName");
		this.registrationNumber = change.getString("registrationNumber");
		this.type 		 	 	= change.getString("type");

	}

	public int getRaceNumber() {
		return this.raceNumber;
	}

	public void setRaceNumber(int raceNumber) {
		this.raceNumber = raceNumber;
	}

	public int getSortValue() {
		return this.sortValue;
	}

	public void setSortValue(int sortValue) {
		this.sortValue = sortValue;
	}

	public String getOldValue() {
		return this.oldValue;
	}

	public void setOldValue(String oldValue) {
		this.oldValue = oldValue;
	}

	public String getNewValue() {
		return this.newValue;
	}

	public void setNewValue(String newValue) {
		this.newValue = newValue;
	}

	public String getUser() {
		return this.user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getProgramNumber() {
		return this.programNumber;
	}
	
	public int getProgramNumberInt() {
		
		// The pattern matches any single-line string and captures its leading digits: "2X" gives
		// 2, "X2" and "" give 0. programNumber must be non-null, and a run of digits beyond int
		// range makes parseInt throw NumberFormatException.
		Matcher numberMatcher = PROGRAM_NUMBER_INT_PATTERN.matcher(this.programNumber);
		
		if (numberMatcher.matches() && numberMatcher.group(1).length() > 0) {
			
			return Integer.parseInt(numberMatcher.group(1));
			
		} else {
			
			return 0;
			
		}
			
	}

	public void setProgramNumber(String programNumber) {
		this.programNumber = programNumber;
	}

	public String getCategory() {
		return this.category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getDescriptionShort() {
		return this.descriptionShort;
	}

	public void setDescriptionShort(String descriptionShort) {
		this.descriptionShort = descriptionShort;
	}

	public String getDescriptionLong() {
		return this.descriptionLong;
	}

	public void setDescriptionLong(String descriptionLong) {
		this.descriptionLong = descriptionLong;
	}

	public Calendar getDate() {
		return this.date;
	}

	public void setDate(Calendar date) {
		this.date = date;
	}

	public String getHorseName() {
		return this.horseName;
	}

	public void setHorseName(String horseName) {
		this.horseName = horseName;
	}

	public String getRegistrationNumber() {
		return this.registrationNumber;
	}

	public void setRegistrationNumber(String registrationNumber) {
		this.registrationNumber = registrationNumber;
	}

	public String getType() {
		return this.type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getReferenceNumber() {
		return this.referenceNumber;
	}

	public void setReferenceNumber(int referenceNumber) {
		this.referenceNumber = referenceNumber;
	}

	public String getRegistry() {
		return this.registry;
	}

	public void setRegistry(String registry) {
		this.registry = registry;
	}
}
