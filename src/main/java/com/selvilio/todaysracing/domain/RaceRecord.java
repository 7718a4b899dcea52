package com.selvilio.todaysracing.domain;

import java.io.Serializable;

/**
 * Starts, wins, places, shows and earnings (USD) of a horse for one racing year, or for its whole
 * career when the year is 0.
 */
public class RaceRecord implements Serializable {

	private static final long serialVersionUID = 4311093373215618417L;

	private final int year;
	private final int starts;
	private final int wins;
	private final int places;
	private final int shows;
	private final int earnings;

	public RaceRecord(int year, int starts, int firsts, int seconds, int thirds, int earningsUsa) {
		this.year = year;
		this.starts = starts;
		this.wins = firsts;
		this.places = seconds;
		this.shows = thirds;
		this.earnings = earningsUsa;
	}

	public int getYear() {
		return year;
	}

	public int getStarts() {
		return starts;
	}

	public int getWins() {
		return wins;
	}

	public int getPlaces() {
		return places;
	}

	public int getShows() {
		return shows;
	}

	public int getEarnings() {
		return earnings;
	}
}
