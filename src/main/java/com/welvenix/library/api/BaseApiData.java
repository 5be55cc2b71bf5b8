package com.welvenix.library.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Fields every server reply carries. result_code is 0 on success, 1 for an error that
 * result_message explains and 2 for an unknown or expired session token. Subclasses map only
 * their own keys, so unknown keys are ignored. Serializable so a reply can cross an Intent.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseApiData implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final int RESULT_SUCCESS = 0;
	private static final int RESULT_SESSION_INVALID = 2;

	@JsonProperty("result_code")
	public int resultCode;

	@JsonProperty("result_message")
	public String resultMessage;

	public boolean isResultCodeError() {
		return resultCode != RESULT_SUCCESS;
	}

	public boolean isSessionInvalid() {
		return resultCode == RESULT_SESSION_INVALID;
	}

	public String getApiMessage() {
		return resultMessage;
	}

}
