/*
 * Holds app-wide integer codes for screens and requests, in-app billing response codes, list and
 * ad sizing limits, and a shared static splash flag.
 */
package com.selvilio.todaysracing.util;

public class Constants {

	public static final int RESULTS = 1;
	public static final int WORKOUTS = 2;
	public static final int SCHEDULE = 3;
	public static final int CARRYOVERS = 5;
	public static final int CHANGES_AND_WEATHER = 4;
	public static final int NEWS = 6;
	public static final int BET_CALCULATOR = 7;
	public static final int VIRTUAL_STABLE = 8;
	public static final int NOTIFICATIONS = 9;
	public static final int YEAR_BOOK = 10;
	/**
	 * LOCATION and WRITE_PERMISSION reuse 3 and 4, and PREMIUM_PURCHASE and ENTRIES_RESULTS share
	 * 14, so each pair is told apart only by the place that compares them.
	 */
	public static final int LOCATION = 3;
	public static final int WRITE_PERMISSION = 4;
	public static final int POCKET_HANDICAPPER = 11;
	public static final int LEARN_MORE = 12;
	public static final int CONTACT_US = 13;
	public static final int PREMIUM_PURCHASE = 14;
	public static final int ENTRIES_RESULTS = 14;
	public static final int ABOUT = 15;
	public static final int PRIVACY_POLICY = 16;
	public static final int VIDEO_LOGIN = 16; //multi-purpose
	public static final int NOTICATION_SCREEN = 17;
	public static final int LOG_OUT = 17; //multi-purpose
	public static final int HORSE_INFO = 18;
	public static final int ENTRIES = 0;
	public static final int RC_REQUEST = 10001;

	public static final String SAVED_STATE = "saved_state";

    public static final String LOGOUT_STATUS = "logout";

	/**
	 * Mutable and static, so any class can set it and every reader sees the same value for the
	 * life of the process.
	 */
	public static boolean ISSPLASHBOOLEAN;

	/**
	 * Numbered like the Google Play in-app billing response codes, from 0 for success through 8
	 * for an item that is not owned.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0; // Success
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE = 2;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3; //Billing API version is not supported for the type requested
	public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4; //Requested product is not available for purchase
	public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5; //Invalid arguments provided to the API
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	//TRACK LIST SIZE
	public static final int MAX_TRACKS_lIST_SIZE = 18;
	public static final int MIN_TRACKS_lIST_SIZE = 10;

	//MIN HORSE LIST SIZE
	public static final int MIN_HORSE_LIST_SIZE = 4;

	//ADS
	public static final int MIN_NO_OF_ADS = 2;
	public static final int MAX_NO_OF_ADS = 4;
	public static final int MAX_NO_OF_ADS_TRACKS = 3;

	/**
	 * These are declared float though they hold whole numbers, so division by them is done in
	 * floating point: for example, 7 / RACES_AD_PLACEMENT gives about 2.33 rather than 2.
	 */
	public static final float RACES_AD_PLACEMENT = 3;
	public static final float SCHEDULE_AD_PLACEMENT = 10;
	public static final float TRACKS_AD_PLACEMENT = 5;

}
