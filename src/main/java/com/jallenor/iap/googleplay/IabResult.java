/*
 * An immutable pair of a response code and a message. isSuccess is true only for
 * BILLING_RESPONSE_RESULT_OK, so every negative helper code and every other Google Play code
 * counts as a failure.
 */
package com.jallenor.iap.googleplay;

/**
 * The outcome of a billing call: Google Play's response code, or one of IabHelper's own negative
 * codes, and a message.
 */
public class IabResult {

	private final int response;
	private final String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public int getResponse() {
		return response;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}
}
