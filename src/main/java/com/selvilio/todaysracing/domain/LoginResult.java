package com.selvilio.todaysracing.domain;

/**
 * Answer of a subscriber or virtual-stable login: whether it was valid, the server's message and
 * the token to store, with the credentials that were sent.
 */
public class LoginResult {

	private String userName;
	private String password;
	private boolean valid;
	private String message;
	private String token;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
