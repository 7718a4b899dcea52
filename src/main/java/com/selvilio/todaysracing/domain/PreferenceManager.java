/*
 * Wraps one app-private SharedPreferences file named "preferences" that stores login data, a
 * second authentication token, a register id and notification state. getInstance must run before
 * any other call, because it stores the Context in a static field that the static
 * getSharedPreferences reads; calling before that throws NullPointerException. Each update method
 * opens an editor, writes or removes its keys and commits synchronously. The navigation-from value
 * lives only in the singleton's memory and is never written to the file.
 */
package com.selvilio.todaysracing.domain;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceManager {

	public static final String NAME = "preferences";
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";
	public static final String AUTHENTICATION_TOKEN = "authentication-token";
	private static final String VIRTUAL_STABLE_AUTHENTICATION_TOKEN = "virtual-stable-authentication-token";
	public static final String VIRTUAL_STABLE_USERNAME = "virtual-stable-username";
	private static final String REGISTER_ID = "register-id";
	private static final String NOTICATION_BOOLEAN = "booleanvalue";
	private static final String NOTICATION_COUNT = "notificationcount";

	private static PreferenceManager instance;
	/**
	 * Static and shared by every caller; it is assigned only when the first instance is created.
	 */
	private static Context context;
	private String type = null;

	private PreferenceManager(Context context) {
		PreferenceManager.context = context;
	}

	/**
	 * The instance is created on first call with that call's context; later calls return the same
	 * instance and ignore their context argument.
	 */
	public static PreferenceManager getInstance(Context context) {
		if (instance == null) {
			instance = new PreferenceManager(context);
		}
		return instance;
	}

	public static SharedPreferences getSharedPreferences() {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}
	
	/**
	 * The readers return "", false or 0 when a key is absent, so an absent key and a stored empty
	 * value look the same; the has methods tell them apart.
	 */
	private String getSharedPreferenceString(String key) {
		return getSharedPreferences().getString(key, "");
	}
	
	private boolean getSharedPreferenceboolean(String key) {
		return getSharedPreferences().getBoolean(key, false);
	}
	
	private int getSharedPreferenceNotificationCount(String key) {
		return getSharedPreferences().getInt(key, 0);
	}

	public String getAuthenticationToken() {
		return getSharedPreferenceString(AUTHENTICATION_TOKEN);
	}
	
	public String getVirtualStableAuthenticationToken() {
		return getSharedPreferenceString(VIRTUAL_STABLE_AUTHENTICATION_TOKEN);
	}
	
	public String getUserName(){
		return getSharedPreferenceString(USERNAME);
	}

	/**
	 * Checks key presence only, so a token stored as an empty string still counts as present.
	 */
	public boolean hasAuthenticationToken() {
		return getSharedPreferences().contains(AUTHENTICATION_TOKEN);
	}
	
	public boolean hasVirtualStableAuthenticationToken() {
		return getSharedPreferences().contains(VIRTUAL_STABLE_AUTHENTICATION_TOKEN);
	}

	public String getRegisterId() {
		return getSharedPreferenceString(REGISTER_ID);
	}

	public boolean getupdateBoolean() {
		return getSharedPreferenceboolean(NOTICATION_BOOLEAN);
	}

	public boolean hasRegisterId() {
		return getSharedPreferences().contains(REGISTER_ID);
	}
	
	public int getNotificationCount(){
		return getSharedPreferenceNotificationCount(NOTICATION_COUNT);
	}

	/**
	 * Username and token are written and PASSWORD is removed in a single commit, so all three
	 * changes land together.
	 */
	public void updateAuthenticationInformation(String username, String authenticationToken) {
		SharedPreferences.Editor editor = PreferenceManager.getSharedPreferences().edit();
		editor.putString(USERNAME, username);
		editor.remove(PASSWORD);
		editor.putString(AUTHENTICATION_TOKEN, authenticationToken);
		editor.commit();
	}
	
	public void updateVirtualStableAuthenticationInformation(String username, String authenticationToken) {
		SharedPreferences.Editor editor = PreferenceManager.getSharedPreferences().edit();
		editor.putString(VIRTUAL_STABLE_USERNAME, username);
		editor.putString(VIRTUAL_STABLE_AUTHENTICATION_TOKEN, authenticationToken);
		editor.commit();
	}

	/**
	 * Clears both login sets but keeps the register id and the notification flag and count.
	 */
	public void removePreferences() {
		SharedPreferences.Editor editor = PreferenceManager.getSharedPreferences().edit();
		editor.remove(USERNAME);
		editor.remove(PASSWORD);
		editor.remove(AUTHENTICATION_TOKEN);
		editor.remove(VIRTUAL_STABLE_AUTHENTICATION_TOKEN);
		editor.remove(VIRTUAL_STABLE_USERNAME);
		editor.commit();
	}

	public void updateRegisterId(String registerId) {
		SharedPreferences.Editor editor = PreferenceManager.getSharedPreferences().edit();
		editor.putString(REGISTER_ID, registerId);
		editor.commit();
	}

	public void updateNotificationBoolean(boolean value) {
		SharedPreferences.Editor editor = PreferenceManager.getSharedPreferences().edit();
		editor.putBoolean(NOTICATION_BOOLEAN, value);
		editor.commit();
	}
	
	public void updateNotificationCount(int count){
		SharedPreferences.Editor editor = PreferenceManager.getSharedPreferences().edit();
		editor.putInt(NOTICATION_COUNT, count);
		editor.commit();
		
	}
	
	/**
	 * Held in memory on the singleton, so every caller shares it and it is lost when the process
	 * ends.
	 */
	public void setNavigationFrom(String type) {
		this.type = type;
	}

	public String getNavigationFrom() {
		return type;
	}


}
