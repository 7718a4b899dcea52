/*
 * Holds a race person's numeric identity, type text and three name parts, set by the full
 * constructor or left null and zero by the empty one; only the names can be read back, and
 * getDisplayName builds the shown name from them through FormatHelper.
 */
package com.selvilio.todaysracing.domain;

import com.selvilio.todaysracing.util.FormatHelper;

import java.io.Serializable;

/**
 * A named person connected with a race: jockey, trainer or owner.
 */
public abstract class Person implements Serializable {

	private static final long serialVersionUID = -2496165339618384415L;

	private int identity;
	private String type;
	private String firstName;
	private String middleName;
	private String lastName;

	public Person() {

	}

	public Person(int identity, String type, String firstName, String middleName, String lastName) {
		this.identity = identity;
		this.type = type;
		this.firstName = firstName;
		this.middleName = middleName;
		this.lastName = lastName;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getMiddleName() {
		return middleName;
	}

	public String getLastName() {
		return lastName;
	}

	/** First, middle and last name, skipping empty parts. */
	public String getDisplayName() {
		// The last name is passed first in this call.
		return FormatHelper.formatAsFullName(lastName, firstName, middleName);
	}
}
