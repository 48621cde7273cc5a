/*
 * Parses a single SSP ad response from JSON into a DataNTSSP. The common version and error_code
 * are read first. The ad fields are filled only when the error code is "0". The result object is
 * reused and cleared on each call.
 */
package com.mz.common.network.parser;

import android.content.Context;

import com.mz.common.MzLog;
import com.mz.common.network.data.DataNTSSP;

import java.io.InputStream;

import org.json.JSONObject;

public class ParserSSP extends ParserNTCommonResponse {

	private DataNTSSP data;
	
	@Override
	public boolean doParser(Context context, InputStream is) throws Exception {
		if(data == null) {
			data = new DataNTSSP();
		} else {
			data.clear();
		}
		
		String jsonToString = convertStreamToString(is);
		MzLog.ntlog("jsonToString : "+jsonToString);
		
		// Text that is not valid JSON makes this constructor throw out of doParser.
		JSONObject jo = new JSONObject(jsonToString);
		
		// getResponse fails only for a null object, which cannot happen after a successful
		// construction, so this branch normally succeeds.
		if(getResponse(jo, data)) {
			// For a nonzero error code the method still returns true, with only version and
			// error_code filled.
			if(data.getError_code().equalsIgnoreCase("0")) {
				data.setAd_pd_attr(getString(jo, "ad_pd_attr"));
				data.setCode_type(getString(jo, "code_type"));
				data.setImg_path(getString(jo, "img_path"));
				data.setLanding_url(getString(jo, "landing_url"));
				data.setWidth(getString(jo, "width"));
				data.setHeight(getString(jo, "height"));
				
				data.setSsp_imp(getString(jo, "ssp_imp"));
				data.setDsp_imp(getString(jo, "dsp_imp"));
				data.setSsp_click(getString(jo, "ssp_click"));
				// The click-sent flag is reset to NO for each new ad, whatever the response
				// contains.
				data.setChk_ssp_click(DataNTSSP.SSPCLICK.NO);
				data.setDsp_click(getString(jo, "dsp_click"));
				
				data.setHtml(getString(jo, "html"));
				
				data.setAdm(getString(jo, "adm"));
				data.setBg_color(getString(jo, "bg_color"));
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
