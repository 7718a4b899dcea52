package com.selvilio.todaysracing.domain;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The replay video of a results race, made from its "video" object. The screens read none of
 * its fields, so none is kept.
 */
public class Replay implements Serializable {

	private static final long serialVersionUID = 7419260853341723329L;

	public Replay(JSONObject videoJson) {
	}
}
