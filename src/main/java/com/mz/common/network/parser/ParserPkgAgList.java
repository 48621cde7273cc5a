/*
 * Parses a package-targeting ad list from JSON into a DataNTPkgAgList. It reads pkginfo, then each
 * entry in its section array, and each section's ad array, building DataSection and DataAD
 * objects. The result object is reused across calls and cleared each time.
 */
package com.mz.common.network.parser;

import android.content.Context;

import com.mz.common.MzLog;
import com.mz.common.network.data.DataAD;
import com.mz.common.network.data.DataListAD;
import com.mz.common.network.data.DataListSection;
import com.mz.common.network.data.DataNTPkgAgList;
import com.mz.common.network.data.DataSection;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParserPkgAgList extends ParserNTCommonResponse {

	private DataNTPkgAgList data;
	
	@Override
	public boolean doParser(Context context, InputStream is) throws Exception {
		// Reuses the same result object on later calls, so a reference from an earlier getResult
		// sees the new contents.
		if(data == null) {
			data = new DataNTPkgAgList();
		} else {
			data.clear();
		}
		
		String jsonToString = convertStreamToString(is);
		MzLog.ntlog("jsonToString : "+jsonToString);
		
		JSONObject jo = new JSONObject(jsonToString);
		
		JSONObject pkginfo = getObject(jo, "pkginfo");
		// The raw JSON is stored before pkginfo is checked, so even a false return leaves it set.
		data.setPackage_info(jsonToString);
		
		// Without pkginfo, no version, error code or sections are set and the method returns
		// false.
		if(pkginfo == null || "".equals(pkginfo)) {
			MzLog.datalog(data.toString());
			return false;
		}
		data.setVersion(getString(pkginfo, "version"));
		data.setError_code(getString(pkginfo, "error_code"));
		data.setSection_count(getString(pkginfo, "section_count"));
		
		JSONArray sectionArray = getJSONArray(pkginfo, "section");
		DataListSection listSection = new DataListSection();
		// A missing section array still results in an empty section list being set, never a null
		// one.
		if (sectionArray != null) {
			int size = sectionArray.length();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					DataSection section = new DataSection();

					// The index is always in range here. A non-object element makes getJSONObject
					// throw out of doParser.
					JSONObject item = getObject(sectionArray, i);
					section.setPublisher_no(getString(item, "publisher_no"));
					section.setMedia_no(getString(item, "media_no"));
					section.setSection_no(getString(item, "section_no"));
					section.setAd_count(getString(item, "ad_count"));
					
					JSONArray adJSONArray = getJSONArray(item, "ad");
					DataListAD listAD = new DataListAD();
					if(adJSONArray != null) {
						int len2 = adJSONArray.length();
						if (len2 > 0) {
							for (int ii = 0; ii < len2; ii++) {
								JSONObject adItem = getObject(adJSONArray, ii);
								// Ad entries that getObject cannot return are skipped rather than
								// added as empty ads.
								if(adItem != null) {
									DataAD ad = new DataAD();
									
									ad.setAd_group_no(getString(adItem, "ad_group_no"));
									ad.setPkg_target(getString(adItem, "pkg_target"));
									ad.setPkg_target_list(getString(adItem, "pkg_target_list"));
									ad.setPkg_filter(getString(adItem, "pkg_filter"));
									ad.setPkg_filter_list(getString(adItem, "pkg_filter_list"));
									
									// An absent or null flag (-1) counts as true, just like 1. Any
									// other number, e.g. 0, gives false.
									int and_yn = getInt(adItem, "and_yn");
									if(and_yn == -1) {
										ad.setAnd_yn(true);
									} else if(and_yn == 1) {
										ad.setAnd_yn(true);
									} else {
										ad.setAnd_yn(false);
									}
									
									listAD.add(ad);
								}
							}
						}
					}
					// A section without ads gets an empty list, not null.
					section.setListAD(listAD);
					listSection.add(section);
				}
			}
		}
		
		data.setListSection(listSection);

		MzLog.datalog(data.toString());
		return true;
	}

	@Override
	public Object getResult() {
		return data;
	}

}
