/*
 * Holds the condition text for a track's dirt, all-weather and turf surfaces, read from a JSON
 * object.
 */
package com.selvilio.todaysracing.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackCondition implements Serializable {
    private static final long serialVersionUID = 2470484396641932065L;
    private String dirt;
    private String allWeather;
    private String turf;

    public TrackCondition() {

    }

    /**
     * Each surface defaults to an empty string, so a missing or JSON-null key leaves "" rather
     * than null, and the getters return non-null values after this constructor. The no-argument
     * constructor leaves all three fields null.
     */
    public TrackCondition(JSONObject json) throws JSONException {
        dirt = "";
        allWeather = "";
        turf = "";

        if(!json.isNull("dirt")) {
            dirt = json.getString("dirt");
        }

        if(!json.isNull("allWeather")) {
            allWeather = json.getString("allWeather");
        }

        if(!json.isNull("turf")) {
            turf = json.getString("turf");
        }
    }

    public String getDirt() {
        return dirt;
    }

    public void setDirt(String dirt) {
        this.dirt = dirt;
    }

    public String getAllWeather() {
        return allWeather;
    }

    public void setAllWeather(String allWeather) {
        this.allWeather = allWeather;
    }

    public String getTurf() {
        return turf;
    }

    public void setTurf(String turf) {
        this.turf = turf;
    }
}
