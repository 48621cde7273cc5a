/*
 * Parses the configuration response into DataNTConf. It reads two periods as numbers, then the
 * host name and package flag as strings. It then fills a map of per-placement intervals from the
 * "interval" array. If getResponse rejects the JSON, doParser returns false and none of these
 * fields are read. getResult returns the object made by the last doParser call, whichever way that
 * call ended.
 */
package com.mz.common.network.parser;

import android.content.Context;

import com.mz.common.MzLog;
import com.mz.common.network.data.DataNTConf;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParserConf extends ParserNTCommonResponse {

	private DataNTConf data;

	@Override
	public boolean doParser(Context context, InputStream is) throws Exception {
		data = new DataNTConf();

		String jsonToString = convertStreamToString(is);
		MzLog.ntlog("jsonToString : "+jsonToString);

		JSONObject jo = new JSONObject(jsonToString);

		if(getResponse(jo, data)) {
			data.setConf_period(getLong(jo, "conf_period"));
			data.setHostname(getString(jo, "hostname"));
			data.setPkg_flag(getString(jo, "pkg_flag"));
			data.setPkg_target_period(getLong(jo, "pkg_target_period"));

			// e.g. publisher "p", media "m", section "s", media type 1 and code type "java" are
			// kept under "pms_1_java", the key checkInterval uses for the placement.
			JSONArray intervalArray = getJSONArray(jo, "interval");
			// A missing array leaves the interval map as DataNTConf made it, and null items are
			// skipped one by one.
			if(intervalArray != null) {
				for(int i = 0; i < intervalArray.length(); i++) {
					JSONObject item = getObject(intervalArray, i);
					if(item != null) {
						// The interval is stored as the string read from interval_sec, not as a
						// number.
						data.getInterval().put(getString(item, "publisher") + getString(item, "media")
								+ getString(item, "section") + "_" + getString(item, "media_type")
								+ "_" + getString(item, "code_type"), getString(item, "interval_sec"));
					}
				}
			}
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
