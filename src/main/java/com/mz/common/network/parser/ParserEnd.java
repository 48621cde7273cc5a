/*
 * Turns an ending ad response into a DataNTEnd. Once getResponse accepts the JSON, five top-level
 * strings are copied, including the logo location and response time. The "ad" array then becomes
 * the creative list through getADList. A rejected response makes doParser return false. getResult
 * returns the object made by the last call.
 */
package com.mz.common.network.parser;

import android.content.Context;

import com.mz.common.MzLog;
import com.mz.common.network.data.DataEndAD;
import com.mz.common.network.data.DataNTEnd;

import java.io.InputStream;

import org.json.JSONObject;

public class ParserEnd extends ParserNTCommonAD {

	private DataNTEnd data;

	@Override
	public boolean doParser(Context context, InputStream is) throws Exception {
		data = new DataNTEnd();

		String jsonToString = convertStreamToString(is);
		MzLog.ntlog("jsonToString : "+jsonToString);

		JSONObject jo = new JSONObject(jsonToString);

		if(getResponse(jo, data)) {
			data.setUse_ssp(getString(jo, "use_ssp"));
			data.setAd_type(getString(jo, "ad_type"));
			data.setLogo_location(getString(jo, "logo_location"));
			data.setProduct_attr(getString(jo, "product_attr"));
			data.setResponse_time(getString(jo, "response_time"));

			// Ending creatives add no fields of their own here, so only the shared ones that
			// getADList reads are set.
			getADList(jo, data.getListEndAD(), new ADFactory<DataEndAD>() {
				public DataEndAD create(JSONObject item) {
					return new DataEndAD();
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
