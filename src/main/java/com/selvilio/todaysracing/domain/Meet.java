package com.selvilio.todaysracing.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One race meet of a track's schedule, from its first to its last racing day. Months are 1-12.
 * JSON: { "beginYear", "beginMonth", "beginDay", "endYear", "endMonth", "endDay" }, all int.
 */
public class Meet implements Serializable {

	private static final long serialVersionUID = -3022377402420307213L;

	private final int beginYear;
	private final int beginMonth;
	private final int beginDay;
	private final int endYear;
	private final int endMonth;
	private final int endDay;

	public Meet(JSONObject json) throws JSONException {
		this.beginYear = json.getInt("beginYear");
		this.beginMonth = json.getInt("beginMonth");
		this.beginDay = json.getInt("beginDay");
		this.endYear = json.getInt("endYear");
		this.endMonth = json.getInt("endMonth");
		this.endDay = json.getInt("endDay");
	}

	public int getBeginYear() {
		return beginYear;
	}

	public int getBeginMonth() {
		return beginMonth;
	}

	public int getBeginDay() {
		return beginDay;
	}

	public int getEndYear() {
		return endYear;
	}

	public int getEndMonth() {
		return endMonth;
	}

	public int getEndDay() {
		return endDay;
	}
}
