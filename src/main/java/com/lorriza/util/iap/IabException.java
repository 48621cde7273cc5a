package com.lorriza.util.iap;

/**
 * A billing operation that failed, with its result.
 */
public class IabException extends Exception {
	private final IabResult mResult;

	public IabException(int response, String message) {
		super(message);
		// The message serves both the exception and the result.
		mResult = new IabResult(response, message);
	}

	public IabResult getResult() {
		return mResult;
	}
}
