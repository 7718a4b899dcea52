/*
 * Parses one exotic wager result from JSON: a name, the winning numbers as a single unsplit
 * string, the number of rights, and the payoff and wager amounts as doubles. All five keys are
 * required, so a missing one makes the constructor throw JSONException. The setters and the
 * no-argument constructor allow building an instance by hand, where unset numbers stay 0.
 */
package com.selvilio.todaysracing.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ExoticPayoff implements Serializable {
	private static final long serialVersionUID = 8590798898640081178L;

	private String 	name;
	private String 	winningNumbers;
	private int 	numberOfRights;
	private double 	payoffAmount;
	private double	wagerAmount;

	public ExoticPayoff() {
		
	}

	public ExoticPayoff(JSONObject jsonPayoff) throws JSONException {
		this.name 			 = jsonPayoff.getString("name");
		this.winningNumbers  = jsonPayoff.getString("winningNumbers");
		// getInt also accepts a numeric string and truncates a fractional value, so 2.9 becomes 2.
		this.numberOfRights  = jsonPayoff.getInt("numberOfRights");
		// Both amounts are stored as read, without rounding.
		this.payoffAmount    = jsonPayoff.getDouble("payoffAmount");
		this.wagerAmount    = jsonPayoff.getDouble("wagerAmount");
	}

	public String getName() {
		return this.name;
	}

	public void setName( String name ) {
		this.name = name;
	}
	
	public String getWinningNumbers() {
		return this.winningNumbers;
	}
	
	public void setWinningNumbers( String winningNumbers ) {
		this.winningNumbers = winningNumbers;
	}
	
	public int getNumberOfRights() {
		return this.numberOfRights;
	}
	
	public void setNumberOfRights( int numberOfRights ) {
		this.numberOfRights = numberOfRights;
	}
	
	public double getPayoffAmount() {
		return this.payoffAmount;
	}

	public void setPayoffAmount(double payoff ) {
		this.payoffAmount  = payoff;
	}
	
	public void setWagerAmount(double dblWagerAmount) {
		this.wagerAmount = dblWagerAmount;
	}
	
	public double getWagerAmount() {
		return wagerAmount;
	}
	

}
