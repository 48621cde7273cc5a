/*
 * Turns an interstitial ad response into a DataNTMutiInter. After getResponse accepts the JSON,
 * the SSP flag, ad type, product attribute, response time and close location are copied. The
 * creative list is then built through getADList. Each creative's width and height are read first,
 * by the factory, and the shared fields follow on the same object. A rejected response makes
 * doParser return false.
 */
package com.mz.common.network.parser;

import android.content.Context;

import com.mz.common.MzLog;
import com.mz.common.network.data.DataMutiInterAD;
import com.mz.common.network.data.DataNTMutiInter;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ParserMutiInter extends ParserNTCommonAD {

	private DataNTMutiInter data;

	@Override
	public boolean doParser(Context context, InputStream is) throws Exception {
		data = new DataNTMutiInter();

		String jsonToString = convertStreamToString(is);
		MzLog.ntlog("jsonToString : "+jsonToString);

		JSONObject jo = new JSONObject(jsonToString);

		if(getResponse(jo, data)) {
			data.setUse_ssp(getString(jo, "use_ssp"));
			data.setAd_type(getString(jo, "ad_type"));
			data.setProduct_attr(getString(jo, "product_attr"));
			data.setResponse_time(getString(jo, "response_time"));
			data.setClose_location(getString(jo, "close_location"));

			getADList(jo, data.getListInterAD(), new ADFactory<DataMutiInterAD>() {
				// The size is read here, before getADList sets the shared fields, and both sets of
				// fields land on the one object returned.
				public DataMutiInterAD create(JSONObject item) throws JSONException {
					DataMutiInterAD ad = new DataMutiInterAD();
					ad.setWidth(getString(item, "width"));
					ad.setHeight(getString(item, "height"));
					return ad;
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
