/*
 * Holds a horse's workout summary read from one JSON entry: name, age, sex, breed, timing and
 * ranking text, workout type, pedigree names and details of the last race. Every value is read
 * with a default, so the constructor does not fail on a missing key. getLastTrainerName and
 * getLastFinish format their values for display, while the other getters return what was read.
 */
package com.selvilio.todaysracing.domain;

import java.io.Serializable;

import org.json.JSONObject;

public class WorkoutHorseInfo implements Serializable {

    private String nextTrainerName;
    private String nextRaceDate;
    private String horseName;
    private int horseAge;
    private String horseBreedType;
    private String rankingDisplay;
    private String horseSex;
    private int timing;
    private String lastTrainerName;
    private String lastRaceDate;
    private String lastTrackId;
    private String lastRaceType;
    private int lastFinish;
    private String typeOfWorkout;
    private int referenceNumber;
    private String registry;

    private String sireHorseName;
    private String damHorseName;
    private String damOfSireHorseName;
    private String dogIndicator;
    private String gateIndicator;
    private String lastRaceName;
    private String lastRaceNumber;
    private String nextRaceName;
    private String nextRaceNumber;
    private String areaId;
    private String lastTrainerId;
    private Integer registrationNumber;
    private String nextTrackId;
    private String nextTrainerId;
    private String lastTrainerType;
    private String nextTrainerType;
    private String nextRaceType;
    private String lastCountry;
    private String nextCountry;
    private String horseCompressedName;
    private String horseSexDescription;
    private String lastDayEvening;
    private String nextDayEvening;

    /**
     * Most missing strings default to a single space, so the getters rarely return an empty
     * string. lastTrainerName and lastRaceDate default to "" instead. Missing numbers become 0,
     * including referenceNumber, whose optInt call has no explicit default.
     */
    public WorkoutHorseInfo(JSONObject jsonEntry) {
        nextTrainerName = jsonEntry.optString("nextTrainerName", " ");
        nextRaceDate = jsonEntry.optString("nextRaceDate", " ");
        horseName = jsonEntry.optString("horseName", " ");
        horseAge = jsonEntry.optInt("horseAge", 0);
        horseBreedType = jsonEntry.optString("horseBreedType", " ");
        // typeOfWorkout, dogIndicator and gateIndicator are lower-cased on read, so an incoming
        // "Y" is returned as "y".
        typeOfWorkout = jsonEntry.optString("typeOfWorkout", " ").toLowerCase();
        horseSex = jsonEntry.optString("horseSex", " ");
        timing = jsonEntry.optInt("timing", 0);
        rankingDisplay = jsonEntry.optString("rankingDisplay", " ");
        lastTrainerName = jsonEntry.optString("lastTrainerName", "");
        lastRaceDate = jsonEntry.optString("lastRaceDate", "");
        lastTrackId = jsonEntry.optString("lastTrackId", " ");
        lastRaceType = jsonEntry.optString("lastRaceType", " ");
        lastRaceName = jsonEntry.optString("lastRaceName", " ");
        lastFinish = jsonEntry.optInt("lastFinish", 0);
        referenceNumber = jsonEntry.optInt("referenceNumber");
        registry = jsonEntry.optString("registry", " ");
        
        sireHorseName =  jsonEntry.optString("sireHorseName", " ");
        damHorseName = jsonEntry.optString("damHorseName", " ");
        damOfSireHorseName =  jsonEntry.optString("damOfSireHorseName", " ");
        dogIndicator = jsonEntry.optString("dogIndicator", " ").toLowerCase();
        gateIndicator = jsonEntry.optString("gateIndicator", " ").toLowerCase();
    }

    /**
     * Returns the trainer name trimmed, with each run of whitespace collapsed to one space, so "
     * X   Y " gives "X Y". A null, empty or all-space value gives "N/A".
     */
    public String getLastTrainerName() {
        if (lastTrainerName != null && lastTrainerName.trim().length() > 0) {
            return lastTrainerName.trim().replaceAll("\\s+", " ");
        } else {
            return "N/A";
        }

    }

    public String getRegistry() {
        return registry;
    }

    public int getReferenceNumber() {
        return referenceNumber;
    }

    public String getHorseName() {
        return horseName;
    }

    public int getHorseAge() {
        return horseAge;
    }

    public String getHorseBreedType() {
        return horseBreedType;
    }

    public String getRankingDisplay() {
        return rankingDisplay;
    }

    public String getHorseSex() {
        return horseSex;
    }

    public int getTiming() {
        return timing;
    }

    /**
     * Returns "" rather than a single space when the key was missing, unlike most other getters
     * here.
     */
    public String getLastRaceDate() {
        return lastRaceDate;

    }

    public String getNextTrainerName() {
        return nextTrainerName;
    }

    public String getNextRaceDate() {
        return nextRaceDate;
    }

    public String getLastRaceType() {
        return lastRaceType;
    }

    public String getLastRaceName() {
        return lastRaceName;
    }

    /**
     * Builds an HTML ordinal for the last finishing position: 1, 2 and 3 get st, nd and rd, and
     * every other positive value gets th, so 4 gives "4<sup><small>th</small></sup>". Zero, which
     * is also the default for a missing value, or a negative number returns null.
     */
    public String getLastFinish() {
        if(lastFinish > 0) {
            if(lastFinish == 1) {
                return lastFinish + "<sup><small>st</small></sup>";
            } else if(lastFinish == 2) {
                return lastFinish + "<sup><small>nd</small></sup>";
            } else if(lastFinish == 3) {
                return lastFinish + "<sup><small>rd</small></sup>";
            } else {
                return lastFinish + "<sup><small>th</small></sup>";
            }
        } else {
            return null;    
        }
    }

    public String getTypeOfWorkout() {
        return typeOfWorkout;
    }

    public String getGateIndicator() {
        return gateIndicator;
    }

    public String getDogIndicator() {
        return dogIndicator;
    }

    public String getLastTrackId() {
        return lastTrackId;
    }
    public String getSireHorseName() {
		return sireHorseName;
	}

	public void setSireHorseName(String sireHorseName) {
		this.sireHorseName = sireHorseName;
	}

	public String getDamHorseName() {
		return damHorseName;
	}

	public void setDamHorseName(String damHorseName) {
		this.damHorseName = damHorseName;
	}

	public String getDamOfSireHorseName() {
		return damOfSireHorseName;
	}

	public void setDamOfSireHorseName(String damOfSireHorseName) {
		this.damOfSireHorseName = damOfSireHorseName;
	}
}
