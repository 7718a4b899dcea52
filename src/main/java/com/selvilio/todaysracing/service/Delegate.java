/*
 * Builds request URLs from format templates, sends HTTPS calls to a racing data service and a
 * content host, and returns parsed JSON, raw text, PDF bytes or domain objects such as Horse and
 * LoginResult. Each public method fills a template with the scheme and host read in the
 * constructor. It then passes the URI to a getResponseAs helper, or directly to getResponse or
 * postResponse, which open the connection. Those openers attach a client TLS socket factory that
 * getSslSocketFactory builds fresh from a keystore in raw resources, optionally add one token
 * header, and throw HttpException for any status other than 200. getResponseMsg is the exception:
 * it uses a plain HttpURLConnection and never reads the body.
 */
package com.selvilio.todaysracing.service;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.util.Log;

import com.selvilio.todaysracing.R;
import com.selvilio.todaysracing.domain.Horse;
import com.selvilio.todaysracing.domain.Jockey;
import com.selvilio.todaysracing.domain.LoginResult;
import com.selvilio.todaysracing.domain.Owner;
import com.selvilio.todaysracing.domain.RaceRecord;
import com.selvilio.todaysracing.domain.Trainer;
import com.selvilio.todaysracing.domain.Workout;
import com.selvilio.todaysracing.exception.HttpException;
import com.selvilio.todaysracing.util.FormatHelper;
import com.selvilio.todaysracing.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Delegates all calls to the back end service and returns json or a domain object.
 */
public class Delegate extends ContextWrapper {

    /* Logging */
    private static final String TAG = "Delegate";

    /* URIs of the service */
    private static final String LOGIN_AUTHENTICATE_DATA_SERVICE = "%s://%s/Data.cfm/TodaysRacing/Customer/Authenticate?un=%s&pw=%s";
    /**
     * Every template begins with a scheme placeholder followed by a host placeholder, and the
     * remaining placeholders are filled by position, so each caller's argument order must match
     * the query order in its template. The %d-%02d-%02d date pattern pads month and day, so month
     * 3 and day 7 are sent as 03 and 07, while the year prints as given.
     */
    private static final String LOGIN_AUTHENTICATE_TOKEN_VALIDITY_DATA_SERVICE = "%s://%s/Data.cfm/TodaysRacing/Customer/Authenticate/Token/Validity?t=%s";
    private static final String CHANGES_TRACKS_DATA_SERVICE = "%s://%s/Data.cfm/TodaysRacing/LateChanges/Tracks?dt=%d-%02d-%02d";
    /**
     * These two international templates take year, month and day through %s rather than %02d, so
     * the numbers are sent unpadded: month 3 goes out as 3, not 03.
     */
    private static final String INT_ENTRIES_TRACKS_DATA_SERVICE = "%s://%s/Data.cfm/TodaysRacing/Foreign/Entries/Tracks?dt=%s-%s-%s";
    private static final String INT_RESULTS_TRACKS_DATA_SERVICE = "%s://%s/Data.cfm/TodaysRacing/Foreign/Results/Tracks?dt=%s-%s-%s";
    private static final String CHANGES_TRACK_DATA_SERVICE = "%s://%s/Data.cfm/TodaysRacing/LateChanges/Changes?tk=%s&cy=%s&dt=%d-%02d-%02d";
    private static final String ENTRIES_TRACKS_DATA_SERVICE = "%s://%s/Data.cfm/TodaysRacing/Entries/Tracks?dt=%d-%02d-%02d";
    private static final String ENTRIES_RACES_DATA_SERVICE = "%s://%s/Data.cfm/TodaysRacing/Entries/Races?tk=%s&cy=%s&dt=%d-%02d-%02d";
    /**
     * The race number is an int but fills a %s slot, which prints it the same way %d would, so
     * race 5 is sent as 5.
     */
    private static final String ENTRIES_RACE_DATA_SERVICE = "%s://%s/Data.cfm/TodaysRacing/Entries/Race?tk=%s&cy=%s&dt=%d-%02d-%02d&de=%s&rn=%s";
    private static final String ENTRIES_PRODUCTS = "%s://%s/Data.cfm/TodaysRacing/Entries/Products?tk=%s&cy=%s&dt=%d-%02d-%02d";
    private static final String RESULTS_TRACKS_DATA_SERVICE = "%s://%s/Data.cfm/TodaysRacing/Results/Tracks?dt=%d-%02d-%02d";
    private static final String RESULTS_RACES_DATA_SERVICE = "%s://%s/Data.cfm/TodaysRacing/Results/Races/Video?tk=%s&cy=%s&dt=%d-%02d-%02d";
    private static final String RESULTS_RACE_DATA_SERVICE = "%s://%s/Data.cfm/TodaysRacing/Results/Race?tk=%s&cy=%s&dt=%d-%02d-%02d&de=%s&rn=%s";
    /**
     * Parameters here run track, date, race number, designator, country, so getResultsChart passes
     * its arguments in that order rather than in the order used by the entries and results race
     * templates.
     */
    private static final String RESULTS_CHART_DATA_SERVICE = "%s://%s/Data.cfm/TodaysRacing/Results/Chart?tk=%s&dt=%d-%02d-%02d&rn=%d&de=%s&cy=%s";
    /**
     * pf=A is fixed; yr receives the subscription flag as the text true or false, and cs receives
     * the replay double through %s, so 2.0 is sent as 2.0.
     */
    private static final String RESULTS_VIDEO_DATA_SERVICE = "%s://%s/Data.cfm/TodaysRacing/Video/Replay?tk=%s&cy=%s&dt=%d-%02d-%02d&de=%s&rn=%s&yr=%s&cs=%s&pf=A";
    /**
     * di uses %d, so the distance id from Workout must be an integral type, or String.format
     * throws IllegalFormatConversionException.
     */
    private static final String WORKOUTS_DATA_SERVICE = "%s://%s/Data.cfm/TodaysRacing/Workouts/Workouts?dt=%d-%02d-%02d&tk=%s&cy=%s&di=%d&du=%s&bt=%s&ct=%s&cc=%s";
    private static final String WORKOUTS_HEADER_SERVICE = "%s://%s/Data.cfm/TodaysRacing/Workouts/Headers?dt=%02d/%02d/%d&tk=%s&cy=%s";
    private static final String WORKOUTS_TRACKS_DATA_SERVICE = "%s://%s/Data.cfm/TodaysRacing/Workouts/Tracks?dt=%d-%02d-%02d";
    private static final String SUBSCRIPTION_VIDEO_CHECK_DATA_SERVICE = "%s://%s/Data.cfm/TodaysRacing/Customer/Subscription?un=%s&tk=%s&rd=%d-%02d-%02d&rn=%s&de=%s&cy=%s";
    private static final String CURRENT_WEATHER_DATA_SERVICE = "%s://%s/Data.cfm/TodaysRacing/CurrentWeather/Weather?tk=%s&cy=%s";
    private static final String RACE_SCHEDULE_DATA_SERVICE = "%s://%s/Data.cfm/TodaysRacing/Schedule";
    /**
     * This path is under Yearbook rather than TodaysRacing, and rn uses %d, so the race number
     * must be an int.
     */
    private static final String VIDEO_REPLAY_DATA_SERVICE = "%s://%s/Data.cfm/Yearbook/Video/Replay?tk=%s&rd=%d-%02d-%02d&rn=%d&de=%s&cy=%s";
    private static final String NEWS_FEED_SERVICE = "%s://%s/service/news-feed.json";
    private static final String NEWS_DETATIL_SERVICE = "%s://%s/service/news.json?feed=%s";
    private static final String VIRTUAL_STABLE_AUTHENTICATE_SERVICE = "%s://%s/Data.cfm/TodaysRacing/VirtualStable/Customer/Authenticate?un=%s&pw=%s";
    private static final String VIRTUAL_STABLE_TOKEN_VALIDITY = "%s://%s/Data.cfm/TodaysRacing/VirtualStable/Customer/Authenticate/Token/Validity?t=%s";
    /**
     * Name of the request header that carries the virtual stable token; the virtual stable calls
     * and every postResponse send the token in it, and the token validity check also repeats the
     * token in the query.
     */
    private static final String VIRTUAL_STABLE_AUTHENTICATION_HEADER = "virtual-stable-authentication";
    private static final String HORSE_SERVICE = "%s://%s/Data.cfm/TodaysRacing/HorseDetail?refno=%s&registry=%s";
    private static final String VIRTUAL_STABLE_ADD_HORSE = "%s://%s/Data.cfm/TodaysRacing/VirtualStable/AddHorse?refno=%s&registry=%s";
    private static final String VIRTUAL_STABLE_REMOVE_HORSE = "%s://%s/Data.cfm/TodaysRacing/VirtualStable/DeleteHorse?refno=%s&registry=%s";
    private static final String VIRTUAL_STABLE_IS_HORSE_STABLED = "%s://%s/Data.cfm/TodaysRacing/VirtualStable/IsHorseInStable?refno=%s&registry=%s";
    private static final String CARRYOVERS_DATA_SERVICE = "%s://%s/data.cfm/TodaysRacing/Carryovers";
    /**
     * dt=A is sent unchanged on every device token set, and the clear template below carries the
     * same fixed pair.
     */
    private static final String SET_DEVICE_TOKEN_SERVICE = "%s://%s/Data.cfm/TodaysRacing/VirtualStable/SetDeviceToken?tid=%s&dt=A";

    private static final String EXIST_DEVICE_TOKEN_SERVICE = "%s://%s/Data.cfm/TodaysRacing/VirtualStable/DoesCustomerDeviceExist";
    private static final String CLEAR_DEVICE_TOKEN_SERVICE = "%s://%s/Data.cfm/TodaysRacing/VirtualStable/ClearDeviceToken?tid=%s&dt=A";
    /**
     * eid is filled through %d, so the event id is printed as a plain decimal integer.
     */
    private static final String EVENT_ID_SERVICE = "%s://%s/Data.cfm/TodaysRacing/VirtualStable/GetRaceByEventId?eid=%d";
    /**
     * A page on the full site rather than the data service; getRodDateTrack returns it as raw text
     * without JSON parsing.
     */
    private static final String ROD_DATE_TRACK = "%s://%s/trackmaster/tca_rod_date_trk.htm";

    /**
     * sid=1 is fixed in both push preference templates; the four preference values are appended to
     * the query without encoding.
     */
    private static final String SET_PUSH_NOTIFICATION_SERVICE = "%s://%s/Data.cfm/TodaysRacing/VirtualStable/SetCustomerPushPrefs?sid=1&ee=%s&fe=%s&day=%s&res=%s";
    private static final String GET_PUSH_NOTIFICATION_SERVICE = "%s://%s/Data.cfm/TodaysRacing/VirtualStable/GetCustomerPushPrefs?sid=1";

    /**
     * Host of the data service, read once from resources; most calls use it, while the news calls
     * use cmsHost and getRodDateTrack looks up its own host.
     */
    private final String serviceHost;
    /**
     * Scheme placed in front of every formatted template; getResponse and postResponse cast each
     * connection to HttpsURLConnection, so this must resolve to https or those calls fail with
     * ClassCastException.
     */
    private final String secureScheme;

    /**
     * Host used only by the news feed and news detail requests.
     */
    private final String cmsHost;

    /**
     * Wraps the given context so the resource lookups in getSslSocketFactory and getRodDateTrack
     * go through it; the scheme and both hosts are copied into final fields here and never read
     * again, so a changed resource needs a new Delegate.
     */
    public Delegate(Context context) {
        super(context);
        this.serviceHost = context.getString(R.string.http_host_mobile_site);
        this.secureScheme = context.getString(R.string.http_scheme_secure);
        this.cmsHost = context.getString(R.string.http_host_cms_site);
    }

    /**
     * Fetches the news feed list from the content host; the top-level JSON must be an array, or
     * the cast in getResponseAsJsonArray throws ClassCastException.
     */
    public JSONArray getNewsFeed() throws IOException, JSONException, HttpException {
        return getResponseAsJsonArray(String.format(Locale.ENGLISH,
                NEWS_FEED_SERVICE,
                secureScheme, cmsHost));
    }

    /**
     * The feed value is inserted into the query without encoding, so callers must pass a value
     * that is already safe for a query string.
     */
    public JSONArray getNewsDetatil(String feed) throws IOException, JSONException, HttpException {
        return getResponseAsJsonArray(String.format(Locale.ENGLISH,
                NEWS_DETATIL_SERVICE,
                secureScheme, cmsHost, feed));
    }

    /**
     * Month and day are printed exactly as given, so a caller holding a zero-based Calendar.MONTH
     * value must add one before calling.
     */
    public JSONArray getChangesTracks(int year, int month, int day) throws Exception {
        return getResponseAsJsonArray(String.format(Locale.ENGLISH,
                CHANGES_TRACKS_DATA_SERVICE,
                secureScheme, serviceHost, year, month, day));
    }

    public JSONObject getChangesTrack(
            String trackKey,
            String countryCode,
            int year,
            int month,
            int day) throws Exception {
        // The track key and country code go into the query unencoded, and the body must parse to a
        // JSON object for the cast to succeed.
        return getResponseAsJsonObject(String.format(Locale.ENGLISH,
                CHANGES_TRACK_DATA_SERVICE,
                secureScheme, serviceHost, trackKey, countryCode, year, month, day));
    }

    /**
     * Authenticates the user name and password and returns the result, exceptions will be thrown if the
     * response from the API was invalid.
     */
    public LoginResult authenticateLogin(String userName, String password) throws Exception {
        // The user name and password are percent-encoded before formatting, so characters such as
        // & or a space cannot split the query: a b&c is sent as a+b%26c.
        JSONObject authenticationResponse = getResponseAsJsonObject(String.format(Locale.ENGLISH,
                LOGIN_AUTHENTICATE_DATA_SERVICE,
                secureScheme, serviceHost, encodeQueryValue(userName), encodeQueryValue(password)));

        // The result keeps the caller's unencoded user name and password. The keys valid, message
        // and token must all be present in the response, or getBoolean and getString throw
        // JSONException.
        LoginResult loginResult = new LoginResult();
        loginResult.setUserName(userName);
        loginResult.setPassword(password);
        loginResult.setValid(authenticationResponse.getBoolean("valid"));
        loginResult.setMessage(authenticationResponse.getString("message"));
        loginResult.setToken(authenticationResponse.getString("token"));

        return loginResult;
    }

    /**
     * The token travels both as the t query parameter and in an Authentication header, and the raw
     * JSON object is returned for the caller to read.
     */
    public JSONObject isValidAuthenticationToken(String authenticationToken) throws Exception {
        return getResponseAsJsonObject(String.format(Locale.ENGLISH,
                LOGIN_AUTHENTICATE_TOKEN_VALIDITY_DATA_SERVICE,
                secureScheme, serviceHost, authenticationToken),
                "Authentication",
                authenticationToken);
    }

    public JSONArray getEntriesTracks(int year, int month, int day) throws Exception {
        return getResponseAsJsonArray(String.format(Locale.ENGLISH,
                ENTRIES_TRACKS_DATA_SERVICE,
                secureScheme, serviceHost, year, month, day));
    }

    public JSONArray getEntriesRaces(
            String trackKey,
            String countryCode,
            int year,
            int month,
            int day) throws Exception {
        return getResponseAsJsonArray(String.format(Locale.ENGLISH,
                ENTRIES_RACES_DATA_SERVICE,
                secureScheme, serviceHost, trackKey, countryCode, year, month, day));
    }

    public JSONObject getEntriesRace(
            String trackKey,
            String countryCode,
            int year,
            int month,
            int day,
            String raceDesignator,
            int raceNumber) throws Exception {
        return getResponseAsJsonObject(String.format(Locale.ENGLISH,
                ENTRIES_RACE_DATA_SERVICE,
                secureScheme, serviceHost, trackKey, countryCode, year, month, day, raceDesignator, raceNumber));
    }

    public JSONArray getEntriesProducts(
            String trackKey,
            String countryCode,
            int year,
            int month,
            int day) throws Exception {
        return getResponseAsJsonArray(String.format(Locale.ENGLISH,
                ENTRIES_PRODUCTS,
                secureScheme, serviceHost, trackKey, countryCode, year, month, day));
    }

    public JSONArray getResultsTracks(
            int year,
            int month,
            int day) throws Exception {
        // Returns an array of tracks with results for the given date; the padded date rules from
        // the template apply.
        return getResponseAsJsonArray(String.format(Locale.ENGLISH,
                RESULTS_TRACKS_DATA_SERVICE,
                secureScheme, serviceHost, year, month, day));
    }

    public JSONArray getResultsRaces(
            String trackKey,
            String countryCode,
            int year,
            int month,
            int day) throws Exception {
        // The races list for results is requested from the Video variant of the path, and its body
        // must be a JSON array.
        return getResponseAsJsonArray(String.format(Locale.ENGLISH,
                RESULTS_RACES_DATA_SERVICE,
                secureScheme, serviceHost, trackKey, countryCode, year, month, day));
    }

    public JSONObject getResultsRace(
            String trackKey,
            String countryCode,
            int year,
            int month,
            int day,
            String raceDesignator,
            int raceNumber) throws Exception {
        return getResponseAsJsonObject(String.format(Locale.ENGLISH,
                RESULTS_RACE_DATA_SERVICE,
                secureScheme, serviceHost, trackKey, countryCode, year, month, day, raceDesignator, raceNumber));
    }

    /**
     * Downloads a race chart as PDF bytes. The server must answer 200 and report a content type
     * equal to application/pdf, ignoring case; a type with parameters appended, such as a charset,
     * does not match and raises IllegalArgumentException.
     */
    public byte[] getResultsChart(
            String trackKey,
            int year,
            int month,
            int day,
            int raceNumber,
            String raceDesignator,
            String countryCode) throws Exception {
        // Arguments follow the chart template's own order of track, year, month, day, race number,
        // designator, country, which differs from the parameter order of this method's signature.
        HttpsURLConnection connection = getResponse(String.format(Locale.ENGLISH,
                RESULTS_CHART_DATA_SERVICE,
                secureScheme,
                serviceHost,
                trackKey,
                year,
                month,
                day,
                raceNumber,
                raceDesignator,
                countryCode));

        // Make sure the content type is pdf
        if (!connection.getContentType().equalsIgnoreCase("application/pdf")) {
            throw new IllegalArgumentException("Content type returned from server is not application/pdf");
        }

        // try-with-resources closes the stream, and the finally block disconnects even if reading
        // fails; IOUtils.toByteArray holds the whole PDF in memory.
        try (InputStream chartStream = connection.getInputStream()) {
            return IOUtils.toByteArray(chartStream);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The date parts are sent unpadded, as the international template uses %s for them.
     */
    public JSONArray getInernationalEntriesTracks(int year, int month, int day) throws Exception {
        return getResponseAsJsonArray(String.format(Locale.ENGLISH,
                INT_ENTRIES_TRACKS_DATA_SERVICE,
                secureScheme, serviceHost, year, month, day));
    }

    public JSONArray getInternationalResultsTracks(int year, int month, int day) throws Exception {
        return getResponseAsJsonArray(String.format(Locale.ENGLISH,
                INT_RESULTS_TRACKS_DATA_SERVICE,
                secureScheme, serviceHost, year, month, day));
    }

    /**
     * Takes a complete URL instead of a template. It must use https, because getResponse casts the
     * connection to HttpsURLConnection, and the same PDF content type check as getResultsChart
     * applies.
     */
    public byte[] getRaceOfTheDayChart(String raceOfDayUrl) throws Exception {
        HttpsURLConnection connection = getResponse(raceOfDayUrl);

        // Make sure the content type is pdf
        if (!connection.getContentType().equalsIgnoreCase("application/pdf")) {
            throw new IllegalArgumentException("Content type returned from server is not application/pdf");
        }

        try (InputStream chartStream = connection.getInputStream()) {
            return IOUtils.toByteArray(chartStream);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * base64 is sent as the Authentication header value, while the boolean and the replay double
     * are written into the query as text.
     */
    public JSONObject getResultsVideo(
            String trackKey,
            int year,
            int month,
            int day,
            int raceNumber,
            String raceDesignator,
            String countryCode,
            boolean subscriptionBase,
            String base64,
            double replayCS) throws Exception {
        return getResponseAsJsonObject(String.format(Locale.ENGLISH,
                RESULTS_VIDEO_DATA_SERVICE,
                secureScheme, serviceHost, trackKey, countryCode, year, month, day, raceDesignator, raceNumber,
                subscriptionBase ? "true" : "false", replayCS),
                "Authentication",
                base64);
    }

    public JSONArray getWorkoutTracks(int year, int month, int day) throws Exception {
        return getResponseAsJsonArray(String.format(Locale.ENGLISH,
                WORKOUTS_TRACKS_DATA_SERVICE,
                secureScheme, serviceHost, year, month, day));
    }

    public JSONArray getWorkoutList(
            int year,
            int month,
            int day,
            String trackKey,
            String countryCode) throws Exception {
        return getResponseAsJsonArray(String.format(Locale.ENGLISH,
                WORKOUTS_HEADER_SERVICE,
                secureScheme, serviceHost, year, month, day, trackKey, countryCode));
    }

    /**
     * The Workout's distance id, distance unit, breed type code, course type and condition code
     * fill di, du, bt, ct and cc in that order; a null workout throws NullPointerException before
     * any request is made.
     */
    public JSONArray getWorkoutHorseInfo(
            int year,
            int month,
            int day,
            String trackKey,
            String countryCode,
            Workout workout) throws Exception {
        return getResponseAsJsonArray(String.format(Locale.ENGLISH,
                WORKOUTS_DATA_SERVICE,
                secureScheme, serviceHost, year, month, day, trackKey, countryCode, workout.getDistanceId(),
                workout.getDistanceUnit(), workout.getBreedTypeCode(), workout.getCourseType(), workout.getConditionCode()));
    }

    /**
     * The user name is inserted unencoded here, unlike in the login calls, and base64 is sent in
     * the Authentication header.
     */
    public JSONObject checkVideoSubscription(
            String userName,
            String trackKey,
            int year,
            int month,
            int day,
            int raceNumber,
            String raceDesignator,
            String countryCode,
            String base64) throws Exception {
        return getResponseAsJsonObject(String.format(Locale.ENGLISH,
                SUBSCRIPTION_VIDEO_CHECK_DATA_SERVICE,
                secureScheme, serviceHost, userName, trackKey, year, month, day, raceNumber, raceDesignator, countryCode),
                "Authentication",
                base64);
    }

    public JSONObject getCurrentWeather(
            String trackKey,
            String countryCode) throws Exception {
        return getResponseAsJsonObject(String.format(Locale.ENGLISH,
                CURRENT_WEATHER_DATA_SERVICE,
                secureScheme, serviceHost, trackKey, countryCode));
    }

    public JSONObject getVideoReplay(
            String trackKey,
            int year,
            int month,
            int day,
            int raceNumber,
            String raceDesignator,
            String countryCode) throws Exception {
        return getResponseAsJsonObject(String.format(Locale.ENGLISH,
                VIDEO_REPLAY_DATA_SERVICE,
                secureScheme, serviceHost, trackKey, year, month, day, raceNumber, raceDesignator, countryCode));
    }

    public JSONArray getRaceSchedule() throws IOException, JSONException, HttpException {
        return getResponseAsJsonArray(String.format(Locale.ENGLISH,
                RACE_SCHEDULE_DATA_SERVICE,
                secureScheme, serviceHost));
    }

    public JSONArray getCarryovers() throws IOException, JSONException, HttpException {
        return getResponseAsJsonArray(String.format(Locale.ENGLISH,
                CARRYOVERS_DATA_SERVICE,
                secureScheme, serviceHost));
    }

    /**
     * Reads the scheme and the full-site host from resources on each call instead of using the
     * cached fields, and returns the page body as text.
     */
    public String getRodDateTrack() throws IOException, HttpException {
        return getResponseAsString(String.format(Locale.ENGLISH,
                ROD_DATE_TRACK,
                getString(R.string.http_scheme_secure), getString(R.string.http_host_full_site)));
    }

    /**
     * Requests the given URI over a plain HttpURLConnection without the client socket factory. It
     * returns a one-element array whose object holds statusCode and uri, and the body is never
     * read. Any status other than 200 throws HttpException.
     */
    public JSONArray validateUri(String uri) throws IOException, HttpException, JSONException {
        return (JSONArray) getResponseMsg(uri);
    }

    /* Virtual Stable Specific Methods */

    /**
     * Get Horse Object
     */
    public Horse getHorse(int referenceNumber, String registry) throws Exception {
        // The response must be a JSON object whose horse, result, summary and yearlySummary keys
        // are read below.
        JSONObject horseInformationResponse = getResponseAsJsonObject(String.format(Locale.ENGLISH,
                HORSE_SERVICE,
                secureScheme, serviceHost, referenceNumber, registry));
        // isNull is true for both a missing key and a JSON null, so either case ends in this
        // generic Exception.
        if (horseInformationResponse.isNull("horse")) {
            throw new Exception("Horse does not exist.");
        }

        Horse horse = new Horse();

        JSONObject horseInformation = horseInformationResponse.getJSONObject("horse");

        // The reference number and registry come from the arguments, not the response, and padded
        // text fields are trimmed before they are stored.
        horse.setReferenceNumber(referenceNumber);
        horse.setRegistry(registry);
        horse.setName(horseInformation.getString("name"));
        horse.setAreaFoaled(horseInformation.getString("areaId").trim());
        horse.setSex(horseInformation.getString("sex").trim());

        // Get foaling date
        Calendar foalingDate = Calendar.getInstance();
        // The trimmed foalingDate text is parsed with the formatter from Util.formatDate(); text
        // it cannot parse makes the call throw, which ends getHorse.
        foalingDate.setTime(Util.formatDate().parse(horseInformation.getString("foalingDate").trim()));
        horse.setFoalingDate(foalingDate);

        horse.setColor(horseInformation.getString("color").trim());
        horse.setDomesticFoaled(horseInformation.getBoolean("isDomesticFoaled"));
        horse.setBreederName(FormatHelper.formatBreederName(horseInformation.getString("breederLine1"),
                horseInformation.getString("breederLine2")));

        // sexDescription and colorDescription are optional, so has() guards them and their absence
        // leaves those fields unset instead of throwing.
        if (horseInformation.has("sexDescription")) {
            horse.setSexDescription(horseInformation.getString("sexDescription"));
        }
        if (horseInformation.has("colorDescription")) {
            horse.setColorDescription(horseInformation.getString("colorDescription"));
        }


        // Gets parent information
        Horse sire = new Horse();
        // The sire, dam and broodmare sire are stub Horse objects that hold only a reference
        // number, registry and name. The broodmare sire is taken from the damSire keys. Each RefNo
        // key must be present and numeric, or getInt throws JSONException.
        sire.setReferenceNumber(horseInformation.getInt("sireRefNo"));
        sire.setRegistry(horseInformation.getString("sireRegistry"));
        sire.setName(horseInformation.getString("sire"));
        horse.setSire(sire);

        Horse dam = new Horse();
        dam.setReferenceNumber(horseInformation.getInt("damRefNo"));
        dam.setRegistry(horseInformation.getString("damRegistry"));
        dam.setName(horseInformation.getString("dam"));
        horse.setDam(dam);

        Horse broodmareSire = new Horse();
        broodmareSire.setReferenceNumber(horseInformation.getInt("damSireRefNo"));
        broodmareSire.setRegistry(horseInformation.getString("damSireRegistry"));
        broodmareSire.setName(horseInformation.getString("damSire"));
        horse.setBroodmareSire(broodmareSire);

        // Get last jockey, trainer, owner information
        if (!horseInformationResponse.isNull("result") &&
                horseInformationResponse.getJSONArray("result").length() > 0) {
            // Only the first entry of result is read. Each person is set only when its id is
            // present and nonzero, so an id of 0 leaves that role unset.
            JSONObject lastRace = horseInformationResponse.getJSONArray("result").getJSONObject(0);

            // Set Jockey
            if (!lastRace.isNull("jockeyId") && lastRace.getInt("jockeyId") != 0) {
                horse.setLastJockey(new Jockey(
                        lastRace.getInt("jockeyId"),
                        lastRace.getString("jockeyType"),
                        StringUtils.trim(lastRace.getString("jockeyFirst")),
                        StringUtils.trim(lastRace.getString("jockeyMiddle")),
                        StringUtils.trim(lastRace.getString("jockeyLast"))
                ));
            }

            // Set trainer
            if (!lastRace.isNull("trainerId") && lastRace.getInt("trainerId") != 0) {
                horse.setLastTrainer(new Trainer(
                        lastRace.getInt("trainerId"),
                        lastRace.getString("trainerType"),
                        StringUtils.trim(lastRace.getString("trainerFirst")),
                        StringUtils.trim(lastRace.getString("trainerMiddle")),
                        StringUtils.trim(lastRace.getString("trainerLast"))
                ));
            }

            // Set owner
            if (!lastRace.isNull("ownerId") && lastRace.getInt("ownerId") != 0) {
                horse.setLastOwner(new Owner(
                        lastRace.getInt("ownerId"),
                        lastRace.getString("ownerType"),
                        StringUtils.trim(lastRace.getString("ownerFirst")),
                        StringUtils.trim(lastRace.getString("ownerMiddle")),
                        StringUtils.trim(lastRace.getString("ownerLast"))
                ));
            }
        }


        // Get life time summary
        if (!horseInformationResponse.isNull("summary")) {
            JSONObject summary = horseInformationResponse.getJSONObject("summary");
            // The lifetime record uses year 0 because the summary carries no year. org.json getInt
            // truncates a fractional number, so an earningsUsa of 1234.9 is stored as 1234.
            horse.setLifeTimeStatistics(
                    new RaceRecord(
                            0, // There is no year here
                            summary.getInt("starts"),
                            summary.getInt("firsts"),
                            summary.getInt("seconds"),
                            summary.getInt("thirds"),
                            summary.getInt("earningsUsa")
                    )
            );
        }

        // Get yearly summaries
        if (!horseInformationResponse.isNull("yearlySummary")) {
            // Each yearlySummary entry becomes one RaceRecord, kept in array order. An empty array
            // still sets an empty list, while a missing or null key leaves the yearly statistics
            // unset.
            ArrayList<RaceRecord> yearlyRaceRecords = new ArrayList<RaceRecord>();
            JSONArray yearlySummary = horseInformationResponse.getJSONArray("yearlySummary");
            for (int i = 0; i < yearlySummary.length(); ++i) {
                JSONObject raceRecordJSON = yearlySummary.getJSONObject(i);
                RaceRecord raceRecord = new RaceRecord(
                        raceRecordJSON.getInt("racingYear"),
                        raceRecordJSON.getInt("starts"),
                        raceRecordJSON.getInt("firsts"),
                        raceRecordJSON.getInt("seconds"),
                        raceRecordJSON.getInt("thirds"),
                        raceRecordJSON.getInt("earningsUsa")
                );
                yearlyRaceRecords.add(raceRecord);
            }

            horse.setYearlyStatistics(yearlyRaceRecords);
        }

        return horse;
    }

    /**
     * Authenticates the user name and password against the virtual stable and returns the result, exceptions
     * will be thrown if the response from the API was invalid.
     */
    public LoginResult virtualStableAuthenticateLogin(String userName, String password) throws IOException, JSONException, HttpException {
        // Uses the same encoding and field rules as authenticateLogin, against the virtual stable
        // path; message, token and valid must all be present.
        JSONObject authenticationResponse = getResponseAsJsonObject(String.format(Locale.ENGLISH,
                VIRTUAL_STABLE_AUTHENTICATE_SERVICE,
                secureScheme, serviceHost, encodeQueryValue(userName), encodeQueryValue(password)));

        LoginResult loginResult = new LoginResult();
        loginResult.setUserName(userName);
        loginResult.setPassword(password);
        loginResult.setMessage(authenticationResponse.getString("message"));
        loginResult.setToken(authenticationResponse.getString("token"));
        loginResult.setValid(authenticationResponse.getBoolean("valid"));

        return loginResult;
    }

    /**
     * This method is used to validate if the token is a valid token.
     */
    public LoginResult virtualStableIsValidAuthenticationToken(String authenticationToken) throws IOException, JSONException, HttpException {
        // The token goes both in the query and in the virtual stable header. The returned
        // LoginResult holds the caller's token plus the username, password and valid flag taken
        // from the response.
        JSONObject authenticationTokenValidityResponse = getResponseAsJsonObject(String.format(Locale.ENGLISH,
                VIRTUAL_STABLE_TOKEN_VALIDITY,
                secureScheme, serviceHost, authenticationToken),
                VIRTUAL_STABLE_AUTHENTICATION_HEADER,
                authenticationToken);

        LoginResult loginResult = new LoginResult();
        loginResult.setToken(authenticationToken);
        loginResult.setUserName(authenticationTokenValidityResponse.getString("username"));
        loginResult.setPassword(authenticationTokenValidityResponse.getString("password"));
        loginResult.setValid(authenticationTokenValidityResponse.getBoolean("valid"));

        return loginResult;
    }

    /**
     * This method returns true if the horse is stabled, false if the horse is not stabled
     */
    public boolean isHorseStabled(String authenticationToken, int referenceNumber, String registry) throws IOException, JSONException, HttpException {
        // The response must contain isStabled, or getBoolean throws JSONException.
        return getResponseAsJsonObject(String.format(Locale.ENGLISH,
                VIRTUAL_STABLE_IS_HORSE_STABLED,
                this.secureScheme, this.serviceHost, referenceNumber, registry),
                VIRTUAL_STABLE_AUTHENTICATION_HEADER,
                authenticationToken).getBoolean("isStabled");
    }

    /**
     * This method is used to add a horse to the stable
     */
    public void addHorseToStable(String authenticationToken, int referenceNumber, String registry) throws IOException, HttpException {
        // Only the status matters: getResponse throws HttpException on anything but 200, and on
        // success the connection is disconnected without reading the body.
        getResponse(String.format(Locale.ENGLISH,
                VIRTUAL_STABLE_ADD_HORSE,
                this.secureScheme, this.serviceHost, referenceNumber, registry),
                VIRTUAL_STABLE_AUTHENTICATION_HEADER,
                authenticationToken).disconnect();
    }

    /**
     * This method is used to remove a horse from the stable
     */
    public void removeHorseFromStable(String authenticationToken, int referenceNumber, String registry) throws IOException, HttpException {
        // Follows the same status-only rule as addHorseToStable, using the delete path.
        getResponse(String.format(Locale.ENGLISH,
                VIRTUAL_STABLE_REMOVE_HORSE,
                this.secureScheme, this.serviceHost, referenceNumber, registry),
                VIRTUAL_STABLE_AUTHENTICATION_HEADER,
                authenticationToken).disconnect();
    }

    /* Generic Helper Methods */

    /**
     * Encodes a value for use as a single query string parameter.
     */
    private static String encodeQueryValue(String value) throws IOException {
        // A null value passes through, and String.format then prints it as the text null.
        if (value == null) {
            return null;
        }
        // UTF-8 is a standard charset, and the UnsupportedEncodingException this call declares is
        // a subclass of IOException, so the method's throws clause covers it.
        return URLEncoder.encode(value, "UTF-8");
    }

    /**
     * Returns the uri without its query string, which may carry credentials or tokens, for logging.
     */
    private static String withoutQuery(String uri) {
        if (uri == null) {
            return null;
        }
        // Everything from the first ? onward is dropped: a/b?x=1 becomes a/b, and a uri with no ?
        // is returned unchanged.
        int queryStart = uri.indexOf('?');
        return queryStart < 0 ? uri : uri.substring(0, queryStart);
    }

    /**
     * This method is used to return the response from a URI as a JSONArray. Exceptions will be thrown
     * if the response from the server is improper such as a server error or errors converting the response into
     * JSON.
     */
    private JSONArray getResponseAsJsonArray(String uri) throws IOException, JSONException, HttpException {
        // The cast throws ClassCastException when the body parses to a different JSON type, for
        // example an object where an array is expected.
        return (JSONArray) getResponseAsJson(uri);
    }

    private JSONObject getResponseAsJsonObject(String uri) throws IOException, JSONException, HttpException {
        return (JSONObject) getResponseAsJson(uri);
    }

    /**
     * Works like the one-argument form but sends one extra request header, which the
     * token-carrying calls use.
     */
    private JSONObject getResponseAsJsonObject(String uri, String additionalHeader, String headerValue) throws IOException, JSONException, HttpException {
        return (JSONObject) getResponseAsJson(uri, additionalHeader, headerValue);
    }

    private Object getResponseMsg(final String uri) throws IOException, JSONException, HttpException {
        // Unlike getResponse, this opens a plain HttpURLConnection without the client socket
        // factory, so the URI may be http or https and certificates are checked against the
        // platform defaults.
        Log.v(Delegate.class.getSimpleName(), "getResponseAsJson url : " + withoutQuery(uri));

        URL url = new URL(uri);
        HttpURLConnection con = (HttpURLConnection) url.openConnection();

        Log.i(Delegate.class.getSimpleName(), "getResponse url == '" + withoutQuery(uri) + "'");

        con.setRequestMethod("GET");

        // Reading the response code sends the request, and any status other than 200 throws before
        // a result is built.
        if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new HttpException("Server did not return a status of 200, returned " + con.getResponseCode());
        }

        try {
            if (con != null && con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                JSONObject obj;
                JSONArray array = new JSONArray();

                obj = new JSONObject();

                // Only the status code and the connection's URL are recorded.
                obj.put("statusCode", con.getResponseCode());
                obj.put("uri", con.getURL());

                array.put(obj);
                return array;
            } else {
                return null;
            }
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    /**
     * This method retrieves and returns the JSON response as either a JSONObject or a JSONArray.
     */
    private Object getResponseAsJson(String uri) throws IOException, JSONException, HttpException {
        Log.v(Delegate.class.getSimpleName(), "getResponseAsJson url : " + withoutQuery(uri));

        // getResponse has already thrown for any status other than 200, so in practice this branch
        // reads the body.
        HttpsURLConnection con = getResponse(uri);
        try {
            if (con != null && con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream responseStream = con.getInputStream();
                // IOUtils.toString without a charset decodes with the platform default charset,
                // and the whole body is held in memory before parsing.
                String response = IOUtils.toString(responseStream);
                responseStream.close();
                con.disconnect();
                // Setting con to null after disconnecting stops the finally block from
                // disconnecting again; if an exception occurs before this point, finally still
                // disconnects.
                con = null;
                // nextValue returns a JSONObject or JSONArray for object or array bodies, but
                // other top-level values yield a String, number, Boolean or JSONObject.NULL, which
                // the casting callers reject.
                return new JSONTokener(response).nextValue();
            } else {
                return null;
            }
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    private Object getResponseAsJson(String uri, String additionalHeader, String headerValue) throws IOException, JSONException, HttpException {
        Log.v(Delegate.class.getSimpleName(), "getResponseAsJson url : " + withoutQuery(uri));
        // Identical to the one-argument form except that the connection is opened with the extra
        // header.
        HttpsURLConnection con = getResponse(uri, additionalHeader, headerValue);
        try {
            if (con != null && con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream responseStream = con.getInputStream();
                String response = IOUtils.toString(responseStream);
                responseStream.close();
                con.disconnect();
                con = null;
                return new JSONTokener(response).nextValue();
            } else {
                return null;
            }
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    /**
     * Returns the body as text without JSON parsing, using the same single-disconnect pattern as
     * getResponseAsJson.
     */
    private String getResponseAsString(String uri) throws IOException, HttpException {
        Log.v(Delegate.class.getSimpleName(), "getResponseAsJson url : " + withoutQuery(uri));

        HttpsURLConnection con = getResponse(uri);
        try {
            if (con != null && con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream responseStream = con.getInputStream();
                String response = IOUtils.toString(responseStream);
                responseStream.close();
                con.disconnect();
                con = null;
                return response;
            } else {
                return null;
            }
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }


    /**
     * This method is used to retrieve the response and open up the HttpsURLConnection given a URI.
     */
    private HttpsURLConnection getResponse(final String uri) throws IOException, HttpException {
        URL url = new URL(uri);
        // The cast requires an https URL; an http URL yields a plain HttpURLConnection and fails
        // here with ClassCastException.
        HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
        // The socket factory must be set before the request is sent at getResponseCode below, and
        // it is rebuilt from the keystore on every call.
        con.setSSLSocketFactory(getSslSocketFactory());

        Log.i(Delegate.class.getSimpleName(), "getResponse url == '" + withoutQuery(uri) + "'");

        con.setRequestMethod("GET");

        // getResponseCode sends the request and blocks until the status arrives. On 200 the caller
        // receives the open connection and must read and disconnect it.
        if (con.getResponseCode() != HttpsURLConnection.HTTP_OK) {
            throw new HttpException("Server did not return a status of 200, returned " + con.getResponseCode());
        }

        return con;
    }

    private HttpsURLConnection getResponse(final String uri, final String additionalHeader, final String headerValue) throws IOException, HttpException {
        Log.v(Delegate.class.getSimpleName(), "getResponse url : " + withoutQuery(uri));

        URL url = new URL(uri);
        HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
        // The header and socket factory are set before the request is sent, because request
        // properties cannot be changed once the connection is made.
        con.setRequestProperty(additionalHeader, headerValue);
        con.setSSLSocketFactory(getSslSocketFactory());

        Log.i(Delegate.class.getSimpleName(), "getResponse url == '" + withoutQuery(uri) + "'");

        con.setRequestMethod("GET");

        if (con.getResponseCode() != HttpsURLConnection.HTTP_OK) {
            throw new HttpException("Server did not return a status of 200, returned " + con.getResponseCode());
        }

        return con;
    }

    /**
     * This method is used to load the keystore and load key from a raw resource.
     */
    private SSLSocketFactory getSslSocketFactory() {
        // Rebuilds the keystore, key managers, trust managers and TLS context for every request,
        // so each connection presents the client key and trusts only certificates held in the same
        // keystore.
        try {
            final String KEY_STORE_PASSWORD = getApplicationContext().getString(R.string.keystore_pwd);
            final char[] KEY_STORE_PASSWORD_CHARARRAY = KEY_STORE_PASSWORD.toCharArray();
            final KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());

            int keyStoreResId = R.raw.keystore;
            // Devices at API 17 (JELLY_BEAN_MR1) or newer load R.raw.keystore, and older ones load
            // R.raw.keystore_v1.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                keyStoreResId = R.raw.keystore;
            } else {
                keyStoreResId = R.raw.keystore_v1;
            }
            final InputStream keyStoreStream = getApplicationContext().getResources().openRawResource(keyStoreResId);
            // The same password opens the store here and unlocks its private key in the key
            // manager setup below.
            keyStore.load(keyStoreStream, KEY_STORE_PASSWORD_CHARARRAY);

            final KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("X509");
            keyManagerFactory
                    .init(keyStore, KEY_STORE_PASSWORD_CHARARRAY);
            final KeyManager[] keyManagers = keyManagerFactory.getKeyManagers();

            final TrustManagerFactory trustManagerFactory = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Because the same keystore serves as the trust store, the server certificate must
            // chain to a certificate held in it for the handshake to succeed.
            trustManagerFactory.init(keyStore);
            final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

            final SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(keyManagers, trustManagers, new SecureRandom());
            return sslContext.getSocketFactory();

        } catch (final NoSuchAlgorithmException | KeyManagementException
                | KeyStoreException | UnrecoverableKeyException
                | CertificateException | IOException e) {
            // On any listed failure the message is logged and null is returned;
            // HttpsURLConnection.setSSLSocketFactory rejects null with IllegalArgumentException,
            // so the calling request fails there.
            Log.e(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * The four preference values go into the query unencoded, and the request is a POST with no
     * body. OK is returned only after a 200 status; any other status throws HttpException from
     * postResponse.
     */
    public String setPushNotification(
            String authenticationToken,
            String earlyEntries,
            String finalEntries,
            String raceDay,
            String results) throws IOException, JSONException, HttpException {
        final HttpsURLConnection con = postResponse(String.format(Locale.ENGLISH,
                SET_PUSH_NOTIFICATION_SERVICE, secureScheme, serviceHost, earlyEntries, finalEntries, raceDay, results), authenticationToken);
        con.disconnect();
        return "OK";
    }

    /**
     * Reads the preferences with a GET that carries the token in the virtual stable header, and
     * returns the parsed JSON object.
     */
    public JSONObject getPushNotification(String authenticationToken) throws IOException, JSONException, HttpException {
        return getResponseAsJsonObject(String.format(Locale.ENGLISH,
                GET_PUSH_NOTIFICATION_SERVICE,
                secureScheme, serviceHost),
                VIRTUAL_STABLE_AUTHENTICATION_HEADER,
                authenticationToken);

    }

    /**
     * Sends a POST whose parameters are all in the query string, without enabling output or
     * writing a body. Unlike getResponse, its HttpException message does not include the status
     * code.
     */
    private HttpsURLConnection postResponse(final String uri, final String authToken) throws IOException, HttpException {
        Log.v(Delegate.class.getSimpleName(), "getResponse url : " + withoutQuery(uri));

        URL url = new URL(uri);
        HttpsURLConnection con = (HttpsURLConnection) url.openConnection();

        // The virtual stable header is always used here, so every POST in this class is
        // authenticated the same way.
        con.setRequestProperty(VIRTUAL_STABLE_AUTHENTICATION_HEADER, authToken);
        con.setSSLSocketFactory(getSslSocketFactory());

        con.setRequestMethod("POST");

        if (con.getResponseCode() != HttpsURLConnection.HTTP_OK) {
            throw new HttpException("Server did not return a status of 200");
        }

        return con;

    }

    /**
     * Registers the device token with a POST; the token is inserted into tid unencoded and the
     * response body is ignored.
     */
    public String setDeviceToken(String authToken, String awsDeviceToken) throws IOException, JSONException, HttpException {
        final HttpsURLConnection con = postResponse(String.format(Locale.ENGLISH,
                SET_DEVICE_TOKEN_SERVICE, secureScheme, serviceHost, awsDeviceToken), authToken);
        con.disconnect();
        return "OK";
    }

    /**
     * The result reflects only the status: a 200 answer returns true, any other status throws
     * HttpException from getResponse, and the body is not read.
     */
    public boolean getCustomExistDevice(String authToken) throws IOException, HttpException, JSONException {
        final HttpsURLConnection con = getResponse(String.format(Locale.ENGLISH,
                EXIST_DEVICE_TOKEN_SERVICE, secureScheme, serviceHost),
                VIRTUAL_STABLE_AUTHENTICATION_HEADER,
                authToken);
        return true;
    }

    /**
     * eventId fills a %d placeholder, and the response must be a JSON object.
     */
    public JSONObject getEventIdResponse(int eventId) throws IOException, JSONException, HttpException {
        return getResponseAsJsonObject(String.format(Locale.ENGLISH,
                EVENT_ID_SERVICE,
                secureScheme, serviceHost, eventId));
    }

    /**
     * Works like setDeviceToken against the clear path, with the same POST, header and status
     * rules.
     */
    public String clearDeviceToken(String authToken, String awsDeviceToken) throws IOException, JSONException, HttpException {
        final HttpsURLConnection con = postResponse(String.format(Locale.ENGLISH,
                CLEAR_DEVICE_TOKEN_SERVICE, secureScheme, serviceHost, awsDeviceToken), authToken);
        con.disconnect();
        return "OK";
    }
}
