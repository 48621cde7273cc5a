/*
 * Defines the query-parameter names used when ad requests are built, as public static string
 * constants. The class is final and has only static fields, so it is used only through its
 * constants. For example, DeviceInfoBean writes ParamKey.D_MAKER as "&d_maker=..." and
 * ParamKey.I_RESPONSE_FORMAT through getResponseFormat. The values are the literal keys placed in
 * the request, so renaming a constant is safe but changing its string changes what is sent.
 */
package com.dorretec.android.network;

public final class ParamKey {

	// 광고 요청정보
	public final static String	E_VERSION			= "e_version";
	
	// Advertisement
	public final static String	M_I					= "m_i";
	public final static String	M_VCODE				= "m_vcode";
	public final static String	M2_ML_EMAIL			= "m2_ml_email";
	public final static String	U_ML_ID				= "u_ml_id";
	public final static String	A_SECTION			= "a_section";
	public final static String	A_MEDIA				= "a_media";
	public final static String	A_PUBLISHER			= "a_publisher";
	public final static String	I_REQUEST_ID		= "i_request_id"; 
	/**
	 * Paired with one of "json", "xml", "html" or "js" by DeviceInfoBean.getResponseFormat.
	 */
	public final static String	I_RESPONSE_FORMAT	= "i_response_format";
	/**
	 * The constant names lack the I_ prefix, but their values carry it.
	 */
	public final static String	BANNER_W			= "i_banner_w";
	public final static String	BANNER_H			= "i_banner_h";
	public final static String	I_INTER_MULTI		= "i_inter_multi";
	public final static String	I_RICH_FLAG			= "i_rich_flag";

	// Product List
	public final static String I_PKG_AG_LIST = "i_pkg_ag_list";
	public final static String I_PKG_AG_FLAG = "i_pkg_ag_flag";

	// Application Environment
	public final static String	D_APP_NAME			= "d_app_name";
	public final static String	D_APP_ID			= "d_app_id";
	public final static String	D_APP_VER			= "d_app_ver";

	// Device
	public final static String	D_W					= "d_w";
	public final static String	D_H					= "d_h";

	/**
	 * The value is spelled "d_densty" to match the field and the request key, so it must not be
	 * corrected on one side alone.
	 */
	public final static String	D_DENSTY			= "d_densty";
	public final static String	D_ORIENTATION		= "d_orientation";
	public final static String	D_LANGUAGE			= "d_language";

	public final static String	D_ADID				= "d_adid";
	public final static String	D_SCREEN			= "d_screen";
	public final static String	D_MAKER				= "d_maker";
	public final static String	D_MODEL				= "d_model";
	public final static String	D_NETWORK_INDEX		= "d_network_index";
	public final static String	D_NETWORK			= "d_network";
	public final static String	D_CARRIER			= "d_carrier";
	public final static String	D_OS				= "d_os";
	public final static String	D_OSV				= "d_osv";
	public final static String	D_GEO_LAT			= "d_geo_lat";
	public final static String	D_GEO_LON			= "d_geo_lon";
	public final static String	U_GPS_FLAG			= "u_gps_flag"; // 1: GPS on, 0: off

	// Network operator
	public final static String	D_MCC				= "d_mcc";
	public final static String	D_MNC				= "d_mnc";

	// User Environment
	public final static String	U_AGE				= "u_age";
	public final static String	U_GENDER			= "u_gender";
	public final static String	U_AGE_LEVEL			= "u_age_level";

	
	/**
	 * Sent only when productAttr is "4". The values are fixed at 854 by 480.
	 */
	public final static String	I_VIDEO_W			= "i_video_w";
	public final static String	I_VIDEO_H			= "i_video_h";
	public final static String	I_VIDEO_CATEGORY	= "i_video_category";
	
	public final static String	KEYWORD				= "keyword";

	public final static String D_OS_INDEX			= "d_os_index";
	
	/**
	 * This key is written with the SDK_VERSIONv2 constant.
	 */
	public final static String D_SDK_V			    = "d_sdk_v";

	public final static String D_SDK_RELEASEDATE	= "d_sdk_releasedate";
	public final static String D_USED_TYPE			= "d_used_type";
	public final static String D_SDK_TYPE  			= "d_sdk_type";

	/**
	 * The constant name starts with D_, but the value is "i_app_storeurl".
	 */
	public final static String D_APP_STOREURL		= "i_app_storeurl";
	
	public final static String VAST_VER				= "vast_ver";
}
