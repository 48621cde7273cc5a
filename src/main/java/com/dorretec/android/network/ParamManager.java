/*
 * Builds the encrypted query strings that the ad SDK appends to its request URLs. Each public
 * builder starts from getParamStart, which puts the advertising ID first as d_adid, then appends
 * its own key=value pairs to a plain string. That string goes to getSecurityParam for AES
 * encryption, and the ciphertext becomes the single m_i parameter, with e_version appended after
 * it outside the encryption. The ad-request builders share commonParam, which adds user, location,
 * placement and package-group fields and reads or clears the stored group list through Track
 * preferences. The Context given at construction serves preferences, device info and the
 * advertising ID, so it must be set before any builder runs.
 */
package com.dorretec.android.network;

import android.content.Context;

import com.dorretec.android.share.AdInfoKey;
import com.dorretec.android.share.InterBannerKey;
import com.dorretec.android.share.ShareUtil;
import com.dorretec.android.share.Track;
import com.mz.common.AES256Cipher;
import com.mz.common.MZUtils;
import com.mz.common.MzLog;
import com.mz.common.TraceGPS;

import java.net.URLEncoder;

/**
 * m_strOS and m_e_version are not declared here and there are no static imports, so they come from
 * the implemented AdInfoKey or InterBannerKey interfaces.
 */
public class ParamManager  implements AdInfoKey, InterBannerKey {

    private Context context;

    public ParamManager(Context context) {
        setContext(context);
	}
	/**
	 * Returns AES256Cipher.AES_Encode(mi) unchanged. The plaintext, the ciphertext and a
	 * round-trip decode are written to MzLog along the way. Any exception from the cipher
	 * propagates, so every public builder declares throws Exception.
	 */
	public String getSecurityParam(String mi) throws Exception {

        MzLog.ntlog(">>>암호화 적용 전 :" + mi + "\n\n");

		String result = AES256Cipher.AES_Encode(mi);

        MzLog.ntlog(">>>암호화 :" + result + "\n\n");
        MzLog.ntlog(">>>복호화 :" + AES256Cipher.AES_Decode(result) + "\n\n");

		return result;
	}

    /**
     * 초기 설정 정보 요청 파라미터
     */
    public String getParamInitInfo() throws Exception {

        MzLog.ntlog("getParamInitInfo");

        StringBuilder sbMi = new StringBuilder(getParamStart());

        sbMi.append("&d_os_index=" + m_strOS);
        sbMi.append("&" + ShareUtil.getInstance().getResponseFormat(0));

        // The result has the shape "/?m_i=<ciphertext>&e_version=<m_e_version>", which every
        // builder except getParamPlayer also returns.
        StringBuilder sb =  new StringBuilder("/?m_i=" + getSecurityParam(sbMi.toString()));
        sb.append("&e_version=" + m_e_version);

        return sb.toString();
    }

    /**
     * 패키지 목록 요청 파라미터
     */
    public String getParamPkgList(String pub, String med) throws Exception {

        MzLog.ntlog("getParamPkgList");

        StringBuilder sbMi = new StringBuilder(getParamStart());

        sbMi.append("&d_os_index=" + m_strOS);
        sbMi.append("&" + ShareUtil.getInstance().getResponseFormat(0));
        sbMi.append("&a_publisher=" + pub);
        sbMi.append("&a_media=" + med);

        StringBuilder sb =  new StringBuilder("/?m_i=" + getSecurityParam(sbMi.toString()));
        sb.append("&e_version=" + m_e_version);

        return sb.toString();
    }


    /**
     * i_request_id joins a fresh UUID directly to the device info for kind "4", with no separator
     * between them.
     */
    public String getParamPlayer(String variorum, String vcode, String v_pgm_category_value, String pub, String med, String sec) throws Exception {

        String id = MZUtils.getUUIDKey();
        String deviceInfo = ShareUtil.getInstance().getDeviceInfo(getContext(), "4");

        StringBuilder sbMi = new StringBuilder(getParamStart());

        sbMi.append("&d_os_index=" + m_strOS);
        sbMi.append("&i_video_category=" + v_pgm_category_value);
        sbMi.append("&i_request_id=" + id + deviceInfo);
        sbMi.append("&a_publisher=" + pub);
        sbMi.append("&a_media=" + med);
        sbMi.append("&a_section=" + sec);
        sbMi.append("&" + ShareUtil.getInstance().getResponseFormat(0));

        // variorum must be non-null because it is trimmed below. With variorum "" and vcode "V1"
        // the path is "/V1/?m_i=...", and e_version carries m_e_version. With a non-blank
        // variorum, e_version is sent empty.
        StringBuilder sb =  new StringBuilder("/"+ variorum + vcode +"/?m_i=" + getSecurityParam(sbMi.toString()));
        // variorum 이 비어 있을 때만 e_version 값을 채운다
        sb.append("&e_version=" + ("".equals(variorum.trim())?m_e_version:""));

        return sb.toString();
    }

    /**
     * Sends the banner size and passes flex kind "6" with response format 0 to commonParam, which
     * adds the rest of the fields and performs the encryption.
     */
    public String getParamSSP(String u_age
            , String email
            , String mlid
            , String gender
            , String pub, String med, String sec
            , String rich
            , String variorum
            , String banner_w
            , String banner_h
            , String storeUrl
            , String ageLevel
            , String keyword
            , String keywordena
    ) throws Exception {

        StringBuilder sbMi = new StringBuilder(getParamStart());

        sbMi.append("&i_banner_w=" + banner_w);
        sbMi.append("&i_banner_h=" + banner_h);

        return  commonParam(sbMi, u_age, email, mlid,  gender, pub, med, sec, "6", rich, variorum, 0, storeUrl, ageLevel, keyword, keywordena);
    }

    public String getParamInterstitial(String u_age
            , String email
            , String mlid
            , String gender
            , String pub, String med, String sec
            , String variorum
            , String banner_w
            , String banner_h
            , boolean isMulti
            , String storeUrl
            , String ageLevel
            , String keyword
            , String keywordena
    ) throws Exception {

        StringBuilder sbMi = new StringBuilder(getParamStart());

        sbMi.append("&i_banner_w=" + banner_w);
        sbMi.append("&i_banner_h=" + banner_h);


        // The flag is always sent, as Y or N, never omitted.
        if(isMulti){
            sbMi.append("&i_inter_multi=Y");
        } else {
            sbMi.append("&i_inter_multi=N");
        }

        // rich is fixed at "0", so interstitial requests always carry i_rich_flag=0.
        return  commonParam(sbMi, u_age, email, mlid,  gender, pub, med, sec, "2", "0", variorum, 0, storeUrl, ageLevel, keyword, keywordena);

    }

    public String getParamBanner(String u_age
            , String email
            , String mlid
            , String gender
            , String pub, String med, String sec
            , String rich
            , String variorum
            , String banner_w
            , String banner_h
            , String storeUrl
            , String ageLevel
            , String keyword
            , String keywordena
    ) throws Exception {

        StringBuilder sbMi = new StringBuilder(getParamStart());

        sbMi.append("&i_banner_w=" + banner_w);
        sbMi.append("&i_banner_h=" + banner_h);

        return  commonParam(sbMi, u_age, email, mlid, gender, pub, med, sec, "1",  rich, variorum, 0, storeUrl, ageLevel, keyword, keywordena);
    }

    /**
     * The only ad builder that sends no banner width or height.
     */
    public String getParam3D(String u_age
            , String email
            , String mlid
            , String gender
            , String pub, String med, String sec
            , String rich
            , String variorum
            , String storeUrl
            , String ageLevel
            , String keyword
            , String keywordena
    ) throws Exception {

        StringBuilder sbMi = new StringBuilder(getParamStart());
        return  commonParam(sbMi,u_age, email, mlid, gender, pub, med, sec, "5",  rich, variorum, 0, storeUrl, ageLevel, keyword, keywordena);
    }

    public String getParamEnding(String u_age
            , String email
            , String mlid
            , String gender
            , String pub, String med, String sec
            , String rich
            , String variorum
            , String banner_w
            , String banner_h
            , String storeUrl
            , String ageLevel
            , String keyword
            , String keywordena
    ) throws Exception {

        StringBuilder sbMi = new StringBuilder(getParamStart());

        sbMi.append("&i_banner_w=" + banner_w);
        sbMi.append("&i_banner_h=" + banner_h);

        return  commonParam(sbMi,u_age, email, mlid, gender, pub, med, sec, "3",  rich, variorum, 0, storeUrl, ageLevel, keyword, keywordena);
    }


    /**
     * return Video parameter
     */
    public String getParamVideo(String u_age
            , String email
            , String mlid
            , String gender
            , String flex_category_key
            ,String i_video_category_value
            , String vcode
            , String pub, String med, String sec
            , String variorum
            , String storeUrl
            , String ageLevel
            , String keyword
            , String keywordena
    ) throws Exception {

        // A non-empty flex_category_key adds a second pair named by the caller with the same
        // category value. For example, key "c_cat" and value "7" give
        // "&i_video_category=7&c_cat=7".
        String appendParam = "";
        if(!"".equals(flex_category_key)){
            appendParam = "&" + flex_category_key + "=" + i_video_category_value;
        }

        StringBuilder sbMi = new StringBuilder(getParamStart());

        sbMi.append("&i_video_category=" + i_video_category_value  + appendParam);
        sbMi.append("&m_vcode=" + vcode);
        // Only getParamVideo sends vast_ver. getParamSSPVideo builds the same fields without it.
        sbMi.append("&vast_ver=4.1");

        // rich is "" here, so commonParam omits i_rich_flag for video.
        return  commonParam(sbMi, u_age, email, mlid, gender, pub, med, sec, "4",  "", variorum, 0, storeUrl, ageLevel, keyword, keywordena);
    }

    /**
     * return Video parameter
     */
    public String getParamSSPVideo(String u_age
            , String email
            , String mlid
            , String gender
            , String flex_category_key
            ,String i_video_category_value
            , String vcode
            , String pub, String med, String sec
            , String variorum
            , String storeUrl
            , String ageLevel
            , String keyword
            , String keywordena
            ) throws Exception {

        String appendParam = "";
        if(!"".equals(flex_category_key)){
            appendParam = "&" + flex_category_key + "=" + i_video_category_value;
        }

        StringBuilder sbMi = new StringBuilder(getParamStart());

        sbMi.append("&i_video_category=" + i_video_category_value  + appendParam);
        sbMi.append("&m_vcode=" + vcode);

        // The only caller that asks ShareUtil for response format 1 instead of 0.
        return  commonParam(sbMi, u_age, email, mlid, gender, pub, med, sec, "4",  "", variorum, 1, storeUrl, ageLevel, keyword, keywordena);
    }

    /**
     * Appends the fields shared by every ad request to stringBuilder, which must already begin
     * with getParamStart's d_adid, then encrypts it. rich, storeUrl and the placement parts are
     * used in string comparisons and concatenation, so rich must be non-null.
     */
    private String commonParam(StringBuilder stringBuilder, String u_age
            , String email
            , String mlid
            , String gender
            , String pub, String med, String sec
            , String flex_kind
            , String rich
            , String variorum
            , int    response
            , String storeUrl
            , String ageLevel
            , String keyword
            , String keywordena
    ) throws Exception {

        Track track = new Track();
        // pkg_flag is read from app preferences on every call.
        boolean pkgFlag = track.getAppPreferencesBoolean(getContext(), "pkg_flag");
        String enCodingUrl = "";

        // pkg_flag 가 꺼져 있으면 저장된 광고 그룹 목록을 비운다
        if(!pkgFlag) {
            // The key joins the placement parts without separators. pub "p1", med "m2" and sec
            // "s3" give "ad_group_nop1m2s3". Clearing it means a later run with the flag on starts
            // from an empty list.
            track.savePreferences(getContext(), "ad_group_no" + pub + med + sec, "");
        }

        MzLog.ntlog("★★★★★★★★★★★★★★★★★★★★★★★★★★★★");
        MzLog.ntlog("★ pub ★ " + pub);
        MzLog.ntlog("★ med ★ " + med);
        MzLog.ntlog("★ sec ★ " + sec);
        MzLog.ntlog("★★★★★★★★★★★★★★★★★★★★★★★★★★★★");
        MzLog.ntlog("★ pkgflag  ★ " + pkgFlag);
        MzLog.ntlog("★ ad_group_no  ["+pub+" , "+med+" , "+sec+"] ★ " + track.getPreferences(getContext(), "ad_group_no" + pub + med + sec));
        MzLog.ntlog("★★★★★★★★★★★★★★★★★★★★★★★★★★★★");

        String PACKAGE;

        if(pkgFlag){
            PACKAGE = track.getPreferences(getContext(), "ad_group_no" + pub + med + sec);
        } else {
            PACKAGE = "";
        }

        // "1" only when the flag is on and a non-empty group list is stored. A flag with an empty
        // list still sends "0".
        String i_pkg_ag_flag = pkgFlag && PACKAGE.length() > 0 ? "1" : "0";

        // flex_kind, the code each builder passes ("1" to "6"), selects the device info suffix
        // appended to i_pkg_ag_list.
        String deviceInfo = ShareUtil.getInstance().getDeviceInfo(getContext(), flex_kind);

        stringBuilder.append("&d_os_index=" + m_strOS);

        stringBuilder.append("&u_age=" + u_age);
        stringBuilder.append("&m2_ml_email=" + email);
        stringBuilder.append("&u_ml_id=" + mlid);
        stringBuilder.append("&u_gender=" + gender);
        stringBuilder.append("&u_age_level=" + ageLevel);
        // The coordinates come from static TraceGPS fields, so they are whatever was last stored
        // there when this runs.
        stringBuilder.append("&d_geo_lat=" + TraceGPS.m_strlatitude);
        stringBuilder.append("&d_geo_lon=" + TraceGPS.m_strlongitude);

        // A new UUID is generated for each request, so repeated calls never share a request id.
        stringBuilder.append("&i_request_id=" + MZUtils.getUUIDKey());

        stringBuilder.append("&i_pkg_ag_flag=" + i_pkg_ag_flag);
        stringBuilder.append("&i_pkg_ag_list=" + PACKAGE + deviceInfo);

        if(!rich.equals("")){
            stringBuilder.append("&i_rich_flag=" + rich);
        }
        stringBuilder.append("&" + ShareUtil.getInstance().getResponseFormat(response));
        stringBuilder.append("&a_publisher=" + pub);
        stringBuilder.append("&a_media=" + med);
        stringBuilder.append("&a_section=" + sec);

        // When encoding throws, the exception is swallowed, enCodingUrl stays "", and
        // "&i_app_storeurl=" is still appended with an empty value.
        if(!"".equals(storeUrl)){
            try {
                enCodingUrl = URLEncoder.encode(storeUrl, "EUC-KR");
            } catch (Exception ignored) {

            }
            stringBuilder.append("&i_app_storeurl=" + enCodingUrl);
        }

        // keywordena is appended as-is, so the caller must pass an already formed key=value pair.
        if(!MZUtils.checkNullString(keywordena)){
            stringBuilder.append("&" + keywordena);
        }

        if(!MZUtils.checkNullString(keyword)){
            stringBuilder.append("&keyword=" + keyword);
        }

        StringBuilder sb =  new StringBuilder("/?m_i=" + getSecurityParam(stringBuilder.toString()));
        sb.append("&e_version=" + m_e_version);

        return sb.toString();
    }

    /**
     * d_adid carries no leading "&", which is why every later append starts with one.
     */
    private String getParamStart(){

        String googleAdvertiseID = ShareUtil.getInstance().getgoogleAdvertiseID(getContext());

        StringBuilder sbStart = new StringBuilder();
        sbStart.append("d_adid=" + googleAdvertiseID);

        return sbStart.toString();
    }

	public Context getContext() {
		return context;
	}
	/**
	 * Replacing the context changes which preferences and device info all later builders read.
	 */
	public void setContext(Context context) {
		this.context = context;
	}
}
