package com.selvilio.todaysracing.domain;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The replay video of a results race, from its "video" object: { "available": bool,
 * "provider": str }, both optional.
 */
public class Replay implements Serializable {

	private static final long serialVersionUID = 7419260853341723329L;

	private final boolean available;
	private final String provider;

	public Replay(JSONObject videoJson) {
		this.available = videoJson.optBoolean("available");
		this.provider = videoJson.optString("provider");
	}
}
