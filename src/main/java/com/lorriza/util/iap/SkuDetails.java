/*
 * Parses one catalogue item's JSON into four immutable strings in the constructor.
 */
package com.lorriza.util.iap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One item of the store's catalogue, from its JSON.
 */
public class SkuDetails {
	private final String mSku;
	private final String mTitle;
	private final String mDescription;
	private final String mPrice;

	public SkuDetails(String json) throws JSONException {
		// Malformed JSON throws JSONException; an absent key becomes an empty string through
		// optString.
		JSONObject o = new JSONObject(json);
		mSku = o.optString("productId");
		mTitle = o.optString("title");
		mDescription = o.optString("description");
		mPrice = o.optString("price");
	}

	public String getSku() {
		return mSku;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getDescription() {
		return mDescription;
	}

	public String getPrice() {
		return mPrice;
	}
}
