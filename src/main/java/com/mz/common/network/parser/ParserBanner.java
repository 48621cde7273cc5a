/*
 * Turns a banner ad response into a DataNTBanner. The body is read as one string, logged, and
 * parsed as a JSON object. If getResponse accepts it, the ad type, SSP flag, rotate time and
 * creative list are filled in. Otherwise doParser returns false. getResult hands back the object
 * made by the last doParser call.
 */
package com.mz.common.network.parser;

import android.content.Context;

import com.mz.common.MzLog;
import com.mz.common.network.data.DataBannerAD;
import com.mz.common.network.data.DataNTBanner;

import java.io.InputStream;

import org.json.JSONObject;

public class ParserBanner extends ParserNTCommonAD {

	private DataNTBanner data;

	@Override
	public boolean doParser(Context context, InputStream is) throws Exception {
		// A fresh object on each call keeps an earlier response's creatives out of this result.
		data = new DataNTBanner();

		String jsonToString = convertStreamToString(is);
		MzLog.ntlog("jsonToString : "+jsonToString);

		JSONObject jo = new JSONObject(jsonToString);

		if(getResponse(jo, data)) {
			data.setAd_type(getString(jo, "ad_type"));
			data.setUse_ssp(getString(jo, "use_ssp"));
			data.setRotatetime(getString(jo, "rotatetime"));

			// Banner creatives add no fields of their own, so the factory returns a bare object
			// for getADList to fill.
			getADList(jo, data.getListBannerAD(), new ADFactory<DataBannerAD>() {
				public DataBannerAD create(JSONObject item) {
					return new DataBannerAD();
				}
			});
		} else {
			return false;
		}
		return true;
	}

	@Override
	public Object getResult() {
		return data;
	}
}
