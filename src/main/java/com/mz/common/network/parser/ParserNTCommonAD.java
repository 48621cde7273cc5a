package com.mz.common.network.parser;

import com.mz.common.network.data.DataBannerAD;
import com.mz.common.network.data.DataVerification;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the creative fields that banner, interstitial and ending responses share.
 */
public abstract class ParserNTCommonAD extends ParserNTCommonResponse {

	/**
	 * Makes the creative of one item of the "ad" array, with the fields of its own kind set.
	 */
	protected interface ADFactory<T extends DataBannerAD> {
		/**
		 * Called before the shared fields are read, so getAD overwrites any shared field set here.
		 */
		T create(JSONObject item) throws JSONException;
	}

	/**
	 * Adds each item of the "ad" array to the list, its shared fields read.
	 */
	protected <T extends DataBannerAD> void getADList(JSONObject jo, List<T> list, ADFactory<T> factory) throws JSONException {
		// A response without an "ad" array adds nothing and is not an error. Items that are not
		// objects are skipped, so list positions need not match array positions.
		JSONArray adArray = getJSONArray(jo, "ad");
		if(adArray != null) {
			for(int i = 0; i < adArray.length(); i++) {
				JSONObject item = getObject(adArray, i);
				if(item != null) {
					T ad = factory.create(item);
					getAD(item, ad);
					// Added only once all its fields are read. A JSONException on a later item
					// leaves the earlier items in the list.
					list.add(ad);
				}
			}
		}
	}

	private void getAD(JSONObject item, DataBannerAD ad) throws JSONException {
		ad.setImg_path(getString(item, "img_path"));
		ad.setImg_name(getString(item, "img_name"));
		ad.setHtml(getString(item, "html"));
		ad.setBg_color(getString(item, "bg_color"));
		ad.setClick_api(getString(item, "click_api"));
		ad.setClick_tracking_api(getString(item, "click_tracking_api"));
		ad.setLanding_url(getString(item, "landing_url"));
		ad.setImpression_api(getString(item, "impression_api"));
		ad.setEnd_datetime(getString(item, "end_datetime"));
		// viewability_time is read as a number; the other fields stay strings.
		ad.setViewability_time(getLong(item, "viewability_time"));
		ad.setViewability_imp_api(getString(item, "viewability_imp_api"));
		// A missing flag reads as -1 in getInt; only a given non-zero value turns measurement on.
		ad.setIsomsdk(Math.max(getInt(item, "isomsdk"), 0));

		// Verifications are appended to the creative's list rather than replacing it.
		JSONArray verificationArray = getJSONArray(item, "verification");
		if (verificationArray != null) {
			for (int i = 0; i < verificationArray.length(); i++) {
				JSONObject v = getObject(verificationArray, i);
				if (v != null) {
					DataVerification verification = new DataVerification();
					verification.setVendor(getString(v, "vendor"));
					verification.setJs_url(getString(v, "js_url"));
					verification.setParams(getString(v, "params"));
					ad.getVerificationList().add(verification);
				}
			}
		}
	}
}
