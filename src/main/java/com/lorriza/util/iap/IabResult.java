package com.lorriza.util.iap;

/**
 * Outcome of a billing operation: the billing response code (0 is success, negative codes are
 * IabHelper's own) and a message.
 */
public class IabResult {
	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public int getResponse() {
		return mResponse;
	}

	/**
	 * Only BILLING_RESPONSE_RESULT_OK counts as success. Every other code is a failure, including
	 * IabHelper's own negative ones.
	 */
	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public String toString() {
		return "IabResult: " + mMessage + " (response " + mResponse + ")";
	}
}
