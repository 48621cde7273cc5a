/*
 * Adds null-tolerant JSON accessors for JSON parsers. Each accessor first checks that the key
 * exists and is not JSON null, logging which check failed, and otherwise returns a fixed fallback
 * instead of throwing.
 */
package com.mz.common.network.parser;

import android.content.Context;

import com.mz.common.MzLog;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ParserNTCommonJson extends ParserNTCommon {

	protected boolean has(JSONObject jo, String key) {
		if(jo.has(key)) {
			return true;
		} else {
			MzLog.datalog(key+" : don't has");
			return false;
		}
	}
	
	protected boolean isNotNull(JSONObject jo, String key) {
		if(!jo.isNull(key)) {
			return true;
		} else {
			MzLog.datalog(key+" : is null");
			return false;
		}
	}
	
	/**
	 * A missing key or a JSON null both yield "", so callers cannot tell these apart from an empty
	 * string value.
	 */
	protected String getString(JSONObject jo, String key) throws JSONException {
		if(has(jo, key) && isNotNull(jo, key)) {
			return jo.getString(key);
		}
		return "";
	}
	
	/**
	 * Falls back to -1. Callers such as ParserPkgAgList treat -1 as absent.
	 */
	protected int getInt(JSONObject jo, String key) throws JSONException {
		if(has(jo, key) && isNotNull(jo, key)) {
			return jo.getInt(key);
		}
		return -1;
	}
	
	/**
	 * Falls back to 0, unlike getInt.
	 */
	protected long getLong(JSONObject jo, String key) throws JSONException {
		if(has(jo, key) && isNotNull(jo, key)) {
			return jo.getLong(key);
		}
		return 0;
	}
	
	/**
	 * Missing or null yields null, so callers must null-check before calling length().
	 */
	protected JSONArray getJSONArray(JSONObject jo, String key) throws JSONException {
		if(has(jo, key) && isNotNull(jo, key)) {
			return jo.getJSONArray(key);
		}
		return null;
	}
	
	protected JSONObject getObject(JSONObject jo, String key) throws JSONException {
		if(has(jo, key) && isNotNull(jo, key)) {
			return jo.getJSONObject(key);
		}
		return null;
	}
	
	@Override
	public abstract boolean doParser(Context context, InputStream is) throws Exception;
	
	/**
	 * Returns null when the array is null or i is past the end, e.g. length 2 and i 2. A negative
	 * i passes the length check and reaches getJSONObject, which throws.
	 */
	protected JSONObject getObject(JSONArray ja, int i) throws JSONException {
		if(ja != null) {
			if(ja.length() > i) {
				return ja.getJSONObject(i);
			} else {
				MzLog.datalog("item : don't has.");
			}
		} else {
			MzLog.datalog("item : is null");
		}
		return null;
	}
	
	@Override
	public abstract Object getResult();
	
}
