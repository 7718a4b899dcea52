/*
 * Immutable pairing of a resource id with an optional data object; the one-argument constructor
 * leaves data null.
 */
package com.selvilio.todaysracing.util;

public final class AdapterItem {

	public final int resource;
	public final Object data;

	public AdapterItem(int resource) {
		this(resource, null);
	}

	public AdapterItem(int resource, Object data) {
		this.resource = resource;
		this.data = data;
	}
}
