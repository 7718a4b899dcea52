/*
 * Holds a track's current weather reading and forecast, parsed from a JSON object, together with
 * an Android raw resource id for the current sky icon. The constructor reads the track and
 * location keys, converts lastUpdated into a Calendar through FormatHelper, and takes the numeric
 * readings with defaults of 0. It then passes the icon name to loadWeatherIcon, which maps it
 * through the Icons enum to a resource id. A resource id of 0 stands for no icon.
 */
package com.selvilio.todaysracing.domain;

import com.selvilio.todaysracing.R;
import com.selvilio.todaysracing.util.FormatHelper;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class Weather implements Serializable {
    private static final long serialVersionUID = 7697368610920972718L;

    /**
     * The constant names are the upper-cased icon strings expected in the JSON. loadWeatherIcon
     * relies on valueOf, so an icon value with no matching constant makes construction fail.
     */
    public enum Icons {
        CHANCEFLURRIES, CHANCERAIN, CHANCESLEET, CHANCESNOW, CHANCETSTORMS, CLEAR, CLOUDY, FLURRIES, FOG, HAZY, MOSTLYCLOUDY, MOSTLYSUNNY, PARTLYCLOUDY, PARTLYSUNNY, SLEET, RAIN, SNOW, SUNNY, TSTORMS, UNKNOWN;
    }

    private String trackId;
    private String country;
    private String locationCode;
    /**
     * Set from the lastUpdated text during JSON construction; it stays null after the no-argument
     * constructor.
     */
    private Calendar lastUpdated;

    private int currentTemperature;
    private int currentWindGusts;
    private String currentWindDirection;
    private int currentWindSpeed;
    private String currentSky;

    private int currentHumidity;

    private int forecastLowTemperature;
    private int forecastHighTemperature;
    private String forecastSky;
    private int forecastPrecipitationPercentage;

    // Store the weather as the corresponding android resource
    private int currentWeatherIcon;

    /**
     * @return the currentWeatherIcon
     */
    public int getCurrentWeatherIcon() {
        return currentWeatherIcon;
    }

    /**
     * @param currentWeatherIcon
     *            the currentWeatherIcon to set
     */
    public void setCurrentWeatherIcon(int currentWeatherIcon) {
        this.currentWeatherIcon = currentWeatherIcon;
    }

    public Weather() {

    }

    /**
     * Loads the weather from JSON object.
     * 
     * @param json
     *            the JSON object
     * @throws JSONException
     * @throws ParseException
     */
    public Weather(JSONObject json) throws JSONException, ParseException {
        trackId = json.getString("trackId");
        country = json.getString("country");
        locationCode = json.getString("locationCode");
        // The timestamp text must follow the given pattern: full month name, a comma, a two-digit
        // day, a four-digit year and a 24-hour time. The constructor declares ParseException for
        // text that does not fit.
        lastUpdated = FormatHelper.formatToCalendar(json.getString("lastUpdated"),
                "MMMM, dd yyyy HH:mm:ss");

        // optInt falls back to 0 for a missing or non-numeric value, so a reading of 0 cannot be
        // told apart from an absent one.
        currentTemperature = json.optInt("currentTemp", 0);
        currentWindGusts = json.optInt("currentWindGusts", 0);
        // Wind direction, current sky and forecast sky are required strings, unlike the numeric
        // readings, and a missing one throws JSONException.
        currentWindDirection = json.getString("currentWindDir");
        currentWindSpeed = json.optInt("currentWindSpeed", 0);
        currentSky = json.getString("currentSky");
        currentHumidity = json.optInt("currentHumidity", 0);
        forecastLowTemperature = json.optInt("forecastLowTemp", 0);
        forecastHighTemperature = json.optInt("forecastHighTemp", 0);
        forecastSky = json.getString("forecastSky");
        forecastPrecipitationPercentage = json.optInt("forecastPrecipPct", 0);

        // Resolves the icon name. A missing or blank currentIcon becomes "unknown", which maps to
        // UNKNOWN. Otherwise the raw value is used untrimmed, so "partlycloudy" selects
        // PARTLYCLOUDY.
        String weatherIcon = json.optString("currentIcon", "unknown") == null ? "unknown"
                : json.optString("currentIcon", "unknown").trim().isEmpty() ? "unknown" :
                        json.optString("currentIcon", "unknown");

        loadWeatherIcon(weatherIcon);
    }

    /**
     * Upper-cases the name, looks up the matching Icons constant and stores that constant's
     * resource id. A name with no matching constant, including one with surrounding spaces, makes
     * valueOf throw IllegalArgumentException, which escapes the constructor.
     */
    private void loadWeatherIcon(String weatherIcon) {
        Icons icons = Icons.valueOf(weatherIcon.toUpperCase());
        switch (icons) {
        case CLEAR:
            this.setCurrentWeatherIcon(R.raw.clear);
            break;
        case CHANCEFLURRIES:
            this.setCurrentWeatherIcon(R.raw.chanceflurries);
            break;
        case CHANCERAIN:
            this.setCurrentWeatherIcon(R.raw.chancerain);
            break;
        case CHANCESLEET:
            this.setCurrentWeatherIcon(R.raw.chancesleet);
            break;
        case CHANCESNOW:
            this.setCurrentWeatherIcon(R.raw.chancesnow);
            break;
        case CHANCETSTORMS:
            this.setCurrentWeatherIcon(R.raw.chancetstorms);
            break;
        case CLOUDY:
            this.setCurrentWeatherIcon(R.raw.cloudy);
            break;
        case FLURRIES:
            this.setCurrentWeatherIcon(R.raw.flurries);
            break;
        case FOG:
            this.setCurrentWeatherIcon(R.raw.fog);
            break;
        case HAZY:
            this.setCurrentWeatherIcon(R.raw.hazy);
            break;
        case MOSTLYCLOUDY:
            this.setCurrentWeatherIcon(R.raw.mostlycloudy);
            break;
        case MOSTLYSUNNY:
            this.setCurrentWeatherIcon(R.raw.mostlysunny);
            break;
        case PARTLYCLOUDY:
            this.setCurrentWeatherIcon(R.raw.partlycloudy);
            break;
        case PARTLYSUNNY:
            this.setCurrentWeatherIcon(R.raw.partlysunny);
            break;
        case RAIN:
            this.setCurrentWeatherIcon(R.raw.rain);
            break;
        case SLEET:
            this.setCurrentWeatherIcon(R.raw.sleet);
            break;
        case SNOW:
            this.setCurrentWeatherIcon(R.raw.snow);
            break;
        case SUNNY:
            this.setCurrentWeatherIcon(R.raw.sunny);
            break;
        case TSTORMS:
            this.setCurrentWeatherIcon(R.raw.tstorms);
            break;
        // UNKNOWN and the default both store 0. The default is reached only if a constant is added
        // to Icons without a case of its own.
        case UNKNOWN:
            this.setCurrentWeatherIcon(0);
            break;
        default:
            this.setCurrentWeatherIcon(0);
            break;
        }
    }

    /**
     * @return the trackId
     */
    public String getTrackId() {
        return trackId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getLocationCode() {
        return locationCode;
    }

    public void setLocationCode(String locationCode) {
        this.locationCode = locationCode;
    }

    public Calendar getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(Calendar lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public int getCurrentTemperature() {
        return currentTemperature;
    }

    public void setCurrentTemperature(int currentTemperature) {
        this.currentTemperature = currentTemperature;
    }

    public int getCurrentWindGusts() {
        return currentWindGusts;
    }

    public void setCurrentWindGusts(int currentWindGusts) {
        this.currentWindGusts = currentWindGusts;
    }

    public String getCurrentWindDirection() {
        return currentWindDirection;
    }

    public void setCurrentWindDirection(String currentWindDirection) {
        this.currentWindDirection = currentWindDirection;
    }

    public int getCurrentWindSpeed() {
        return currentWindSpeed;
    }

    public void setCurrentWindSpeed(int currentWindSpeed) {
        this.currentWindSpeed = currentWindSpeed;
    }

    public String getCurrentSky() {
        return currentSky;
    }

    public void setCurrentSky(String currentSky) {
        this.currentSky = currentSky;
    }

    public int getCurrentHumidity() {
        return currentHumidity;
    }

    public void setCurrentHumidity(int currentHumidity) {
        this.currentHumidity = currentHumidity;
    }

    public int getForecastLowTemperature() {
        return forecastLowTemperature;
    }

    public void setForecastLowTemperature(int forecastLowTemperature) {
        this.forecastLowTemperature = forecastLowTemperature;
    }

    public int getForecastHighTemperature() {
        return forecastHighTemperature;
    }

    public void setForecastHighTemperature(int forecastHighTemperature) {
        this.forecastHighTemperature = forecastHighTemperature;
    }

    public String getForecastSky() {
        return forecastSky;
    }

    public void setForecastSky(String forecastSky) {
        this.forecastSky = forecastSky;
    }

    public int getForecastPrecipitationPercentage() {
        return forecastPrecipitationPercentage;
    }

    public void setForecastPrecipitationPercentage(int forecastPrecipitationPercentage) {
        this.forecastPrecipitationPercentage = forecastPrecipitationPercentage;
    }

}
