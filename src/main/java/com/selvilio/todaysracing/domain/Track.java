/*
 * Holds a racetrack's identity, country code, name, city, state and country name, and builds a
 * display location label from them. The JSON constructor accepts either identity/name or
 * trackId/trackName keys and trims each value. It computes locationLabel after all the other
 * fields are set, because the label is assembled from city, state and country.
 */
package com.selvilio.todaysracing.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Track implements Serializable {

    private static final long serialVersionUID = -6158851702643956132L;
    private String identity;
    private String country;
    private String name;
    private String city;
    private String state;
    private String countryName;
    /**
     * Display text derived in the constructor; setLocationLabel replaces it without looking at the
     * other fields.
     */
    private String locationLabel;

    public Track() {
    }

    public Track(JSONObject jsonTrack) throws JSONException {
        // When identity is missing or blank, the value is read from trackId instead, and if both
        // keys are missing the identity becomes an empty string. The name field below falls back
        // to trackName in the same way.
        this.setIdentity(
                jsonTrack.optString(jsonTrack.optString("identity").trim().isEmpty() ? "trackId" : "identity")
                        .trim());
        this.setCountry(jsonTrack.optString("country").trim());
        this.setName(jsonTrack.optString(jsonTrack.optString("name").trim().isEmpty() ? "trackName" : "name").trim());

        // isNull is true both for an absent key and for an explicit JSON null, so either case
        // leaves city or state null.
        if (!jsonTrack.isNull("city")) {
            this.setCity(jsonTrack.getString("city").trim());
        }

        if (!jsonTrack.isNull("state")) {
            this.setState(jsonTrack.getString("state").trim());
        }

        // The label set here is provisional: it is the country-name text when that is non-blank,
        // otherwise the country code. It survives into the final label only through the branch
        // below for countries other than USA and CAN.
        if (!jsonTrack.isNull("countryName")) {
            String countryName = jsonTrack.optString("countryName").trim().isEmpty() ? null
                    : jsonTrack.optString("countryName").trim();
            this.setCountryName(jsonTrack.optString("countryName").trim());
            this.setLocationLabel(countryName != null ? countryName : this.getCountry());
        } else {
            this.setLocationLabel(this.getCountry());
        }

        // country comes from optString and is never null, so these equals calls run for every
        // track. Example: USA with city Springfield and state IL gives "Springfield, IL"; CAN
        // appends the code, giving "Springfield, ON, CAN"; any other country gives the city plus
        // the provisional label. A null city or state is formatted as the text null.
        if (this.getCountry().equals("USA")) {
            this.setLocationLabel(String.format("%s, %s", this.getCity(), this.getState()));
        } else if (this.getCountry().equals("CAN")) {
            this.setLocationLabel(String.format("%s, %s, %s", this.getCity(), this.getState(), this.getCountry()));
        } else {
            this.setLocationLabel(String.format("%s, %s", this.getCity(), this.getLocationLabel()));
        }
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getLocationLabel() {
        return locationLabel;
    }

    public void setLocationLabel(String locationLabel) {
        this.locationLabel = locationLabel;
    }

}
