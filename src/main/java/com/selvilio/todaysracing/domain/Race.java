/*
 * Models one race, built from JSON whose expected keys depend on objectType ("entry" or "result")
 * and on the isRaceFinal flag. The constructor always reads track, date, number, name, purse,
 * type, distance and surface, then reads further groups for each combination. Fields outside the
 * chosen groups keep their defaults. The starters list is built only when isRaceFinal is true,
 * exotic payoffs and scratches only for final results, and the replay only for non-final results.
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

public class Race implements Serializable {

	private static final long serialVersionUID = 9211320960525063616L;
	
	private Track track;
	private int year;
	private int month;
	private int day;
	private String stakesId;
	private String stakesIndicator;
	private int number;
	private String dayEvening;
	private String name;
	private int grade;
	private double purse;
	private String type;
	private String distance;
	private String surface;
	/**
	 * Set only for entries, by parsing the "post" text; null for results.
	 */
	private Calendar postTime;
	private double minimumClaimPrice;
	private double maximumClaimPrice;
	/**
	 * Null unless the race was built with isRaceFinal true.
	 */
	private ArrayList<Starter> starters;
	private boolean raceFinal;
	private String description;
	private String purseEnhancements;
	private String wagers;
	private String distanceWebDescription;
	/**
	 * Read for entries and for non-final results; otherwise it stays 0.
	 */
	private int temporaryRailDistance;
	private ArrayList<ExoticPayoff> exoticPayoffs;
	private ArrayList<Scratch> scratches;
	private RaceHeader header;
	/**
	 * Holds "entry" or "result"; the constructor compares against these to choose which keys to
	 * read.
	 */
	private String objectType;

	/** replay used for video url*/
	private Replay replay;
	/**true if the race is a yearbook race*/
	private boolean yearbookRace;

	public Race(){

	}

	/**
	 * Throws JSONException when a key required for the chosen combination is missing. objectType
	 * must not be null because equals is called on it. Example: "result" with isRaceFinal false
	 * reads minclaim, maxclaim, purseEnhancements, raceDescription, yearbook,
	 * distanceWebDescription, temporaryRailDistance and video, and leaves starters null.
	 */
	public Race(JSONObject json, String objectType, boolean isRaceFinal) throws JSONException, ParseException{
		setObjectType(objectType);
		this.track = new Track(json.getJSONObject("track"));
		JSONObject date = json.getJSONObject("date");
		this.year = date.getInt("year");
		this.month = date.getInt("month");
		this.day = date.getInt("day");
		// Optional keys with fallbacks: stakesId becomes "", stakesIndicator becomes "N", and
		// grade below becomes 0 when absent.
		this.stakesId = json.optString("stakesId","");
		this.stakesIndicator = json.optString("stakesIndicator","N");
		this.number = json.getInt("number");
		this.dayEvening = json.getString("dayEvening").trim();
		this.name = json.getString("name");
		this.grade = json.optInt("grade");
		this.purse = json.getDouble("purse");
		this.type = json.getString("type");
		this.distance = json.getString("distance");
		this.surface = json.getString("surface");

		if(objectType.equals("entry")){
			// The post time text is converted by FormatHelper.formatToCalendar with the pattern
			// "MMMM, dd yyyy HH:mm:ss".
			this.postTime = FormatHelper.formatToCalendar(json.getString("post"), "MMMM, dd yyyy HH:mm:ss");
			this.minimumClaimPrice = json.getDouble("minclaim");
			this.maximumClaimPrice = json.getDouble("maxclaim");
			this.description = json.getString("raceDescription");
			// wagers is optional for entries and stays null when the key is absent.
			if(json.has("wagers"))
			this.wagers = json.getString("wagers");
			this.purseEnhancements = json.getString("purseEnhancements");
			this.temporaryRailDistance = json.getInt("temporaryRailDistance");
			// A final entry reads "final" and an optional "header"; a non-final entry reads
			// "distanceWebDescription" instead.
			if(isRaceFinal){
				// raceFinal is set only here, so for results it stays false even when isRaceFinal
				// is true.
				this.raceFinal = json.getBoolean("final");
				if(json.has("header"))
					this.header = new RaceHeader(json.getJSONObject("header"));
			}else{
				this.distanceWebDescription = json.getString("distanceWebDescription");
			}
			
		}
		// These keys are required for both live and past results.
		if(objectType.equals("result")){
			this.minimumClaimPrice = json.getDouble("minclaim");
			this.maximumClaimPrice = json.getDouble("maxclaim");
			this.purseEnhancements = json.getString("purseEnhancements");
			this.description = json.getString("raceDescription");
			this.setYearbookRace(json.getBoolean("yearbook"));
		}

		//parse data only for live results or replay
		if(objectType.equals("result") && !isRaceFinal){
			this.distanceWebDescription = json.getString("distanceWebDescription");
			this.temporaryRailDistance = json.getInt("temporaryRailDistance");
			// The "video" object is required here, so a non-final result without it throws
			// JSONException.
			setReplay(new Replay(json.getJSONObject("video")));
		}

		//parse only for past results
		if(objectType.equals("result") && isRaceFinal){
			// Each list keeps the payload's order, and an empty JSON array yields an empty list
			// rather than null.
			this.exoticPayoffs = new ArrayList<ExoticPayoff>();
			JSONArray payoffs = json.getJSONArray("exoticPayoffs");
			for (int i = 0; i < payoffs.length(); i++) {
				this.exoticPayoffs.add(new ExoticPayoff(payoffs.getJSONObject(i)));
			}

			this.scratches = new ArrayList<Scratch>();
			JSONArray scratchHorses = json.getJSONArray("scratches");
			for (int i = 0; i < scratchHorses.length(); i++) {
				this.scratches.add(new Scratch(scratchHorses.getJSONObject(i)));
			}

		}

		// Runs for any objectType when isRaceFinal is true, and passes objectType on to each
		// Starter.
		if(isRaceFinal){
			this.starters = new ArrayList<Starter>();
			JSONArray starters = json.getJSONArray("starters");
			for (int i = 0; i < starters.length(); i++) {
				Starter starter = new Starter(starters.getJSONObject(i), objectType);
				this.starters.add(starter);
			}
		}
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public String getObjectType() {
		return objectType;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public int getNumber() {
		return number;
	}

	public String getStakesId() {
		return stakesId;
	}

	public void setStakesId(String stakesId) {
		this.stakesId = stakesId;
	}

	public String getStakesIndicator() {
		return stakesIndicator;
	}

	public void setStakesIndicator(String stakesIndicator) {
		this.stakesIndicator = stakesIndicator;
	}

	public void setDayEvening(String dayEvening) {
		this.dayEvening = dayEvening;
	}

	public String getDayEvening() {
		return dayEvening;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public int getGrade() {
		return grade;
	}

	public void setPurse(double purse) {
		this.purse = purse;
	}

	public double getPurse() {
		return purse;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
	
	public void setPostTime(Calendar postTime) {
		this.postTime = postTime;
	}

	public Calendar getPostTime() {
		return postTime;
	}
	
	public String getWagers() {
		return wagers;
	}

	public void setWagers(String wagers) {
		this.wagers = wagers;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistanceWebDescription(String distanceWebDescription) {
		this.distanceWebDescription = distanceWebDescription;
	}

	public String getDistanceWebDescription() {
		return distanceWebDescription;
	}
	
	public void setSurface(String surface) {
		this.surface = surface;
	}

	public String getSurface() {
		return surface;
	}

	public Track getTrack() {
		return track;
	}

	public void setTrack(Track track) {
		this.track = track;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public boolean isRaceFinal() {
		return raceFinal;
	}

	public void setRaceFinal(boolean raceFinal) {
		this.raceFinal = raceFinal;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPurseEnhancements() {
		return purseEnhancements;
	}

	public void setPurseEnhancements(String purseEnhancements) {
		this.purseEnhancements = purseEnhancements;
	}

	public int getTemporaryRailDistance() {
		return temporaryRailDistance;
	}

	public void setTemporaryRailDistance(int temporaryRailDistance) {
		this.temporaryRailDistance = temporaryRailDistance;
	}
	
	public double getMinimumClaimPrice() {
		return minimumClaimPrice;
	}

	public void setMinimumClaimPrice(double minimumClaimPrice) {
		this.minimumClaimPrice = minimumClaimPrice;
	}

	/**
	 * Null unless the race was built with isRaceFinal true.
	 */
	public ArrayList<Starter> getStarters() {
		return starters;
	}

	public void setStarters(ArrayList<Starter> starters) {
		this.starters = starters;
	}

	public RaceHeader getHeader() {
		return header;
	}

	public void setHeader(RaceHeader header) {
		this.header = header;
	}

	public double getMaximumClaimPrice() {
		return maximumClaimPrice;
	}

	public void setMaximumClaimPrice(double maximumClaimPrice) {
		this.maximumClaimPrice = maximumClaimPrice;
	}

	public ArrayList<ExoticPayoff> getExoticPayoffs() {
		return exoticPayoffs;
	}

	public void setExoticPayoffs(ArrayList<ExoticPayoff> exoticPayoffs) {
		this.exoticPayoffs = exoticPayoffs;
	}

	public ArrayList<Scratch> getScratches() {
		return scratches;
	}

	public void setScratches(ArrayList<Scratch> scratches) {
		this.scratches = scratches;
	}

	public void setReplay(Replay replay) {
		this.replay = replay;
	}

	public Replay getReplay() {
		return replay;
	}

	public void setYearbookRace(boolean yearbookRace) {
		this.yearbookRace = yearbookRace;
	}

	public boolean isYearbookRace() {
		return yearbookRace;
	}

	
}
