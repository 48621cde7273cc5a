/*
 * Adds a shared step for JSON responses that carry version and error_code at the top level of the
 * object.
 */
package com.mz.common.network.parser;

import android.content.Context;

import com.mz.common.network.data.DataNTCommon;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ParserNTCommonResponse extends ParserNTCommonJson {

	/**
	 * Clears the old response fields before anything else, so a null object still wipes them.
	 * Returns false only for a null object. Missing keys become "".
	 */
	protected boolean getResponse(JSONObject jo, DataNTCommon data) throws JSONException {
		data.clearResponse();
		if(jo != null) {
			data.setVersion(getString(jo, "version"));
			data.setError_code(getString(jo, "error_code"));
		} else {
			return false;
		}
		return true;
	}
	
	@Override
	public abstract boolean doParser(Context context, InputStream is) throws Exception;
	
	@Override
	public abstract Object getResult();
}
