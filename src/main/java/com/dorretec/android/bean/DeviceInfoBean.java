/*
 * Collects app, device, network, carrier, locale and optional location details into public string
 * fields and turns them into an ampersand-prefixed key=value string for an ad request.
 * getDeviceParam fills most fields only while they are still empty, so values a caller sets first,
 * or that an earlier call on the same instance stored, are reused. It then calls makeDeviceParam,
 * which writes a fixed subset of the fields in a fixed order. The helper methods query
 * PackageManager, TelephonyManager, ConnectivityManager and WindowManager, and fall back to "",
 * "-" or "0" when a lookup throws. The params list is joined separately by getUrl.
 */
package com.dorretec.android.bean;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.dorretec.android.network.ParamKey;
import com.dorretec.android.share.AdInfoKey;
import com.dorretec.android.share.InterBannerKey;
import com.dorretec.android.share.ShareUtil;
import com.mz.common.MZUtils;
import com.mz.common.MzLog;
import com.mz.common.TraceGPS;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * SDK_VERSIONv2 and SDK_RELEASEDATE, which makeDeviceParam reads unqualified, are not declared in
 * this class, so they are inherited from AdInfoKey or InterBannerKey.
 */
public class DeviceInfoBean implements AdInfoKey, InterBannerKey {

    /**
     * Joined by getUrl; the constructor makes sure it is never null there.
     */
    private        List<String> params;

    /**
     * Indexed by getResponseFormat, so the valid indexes are 0 to 3.
     */
    public         String[]     format             = {"json", "xml", "html", "js"};
    /**
     * Only element 0 is read, as the default for i_product.
     */
    public         String[]     videoformat        = {"video/mp4", "video/x-ms-wmv", "video/x-flv"};

    //App Environment
    public         String       d_app_name         = "";
    public         String       d_app_ver          = "";
    public         String       d_app_id           = "";
    public         String       a_sspid            = "";

    public         String       i_request_id       = "";
    public         String       i_product_type     = "";
    public         String       i_product_attr     = "";
    public         String       i_product          = "";
    public         String       i_banner_w         = "";
    public         String       i_banner_h         = "";
    public         String       i_video_mims       = "";
    public         String       i_video_maxduration = "";
    public         String       i_video_minduration = "";
    public         String       i_video_w          = "";
    public         String       i_video_h          = "";
    public         String       i_video_startdelay = "";
    public         String       i_video_maxbitrate = "";
    public         String       i_video_minbitrate = "";
    public         String       i_video_delivery   = "";
    public         String       i_video_category   = "";

    public         String       d_adid             = "";
    public         String       d_geo_country      = "";
    public         String       d_geo_city         = "";
    public         String       d_geo_region       = "";
    public         String       d_geo_zip          = "";
    public         String       d_geo_lat          = "";
    public         String       d_geo_lon          = "";
    public         String       u_gps_flag         = "";

    public         String       d_screen           = "";
    public         String       d_maker            = "";
    public         String       d_model            = "";
    public         String       d_network          = "";
    public         String       d_network_index    = "";
    public         String       device_network    = "";
    public         String       d_carrier          = "";
    public         String       d_os               = "Android";
    public         String       d_osv              = "";

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //Device
    public         String       d_w                = ""; // Width of the display.
    public         String       d_h                = ""; // Height of the display.
    /**
     * 0 marks "not filled yet"; getDeviceParam reads densityDpi only while it is 0.
     */
    public         int          d_densty           = 0; // Display density in dpi.
    public         String       d_orientation      = "";
    public         String       d_language         = "";
    
    public         String       d_sdk_v            = "1";

    //Network operator
    public         String       d_mcc              = "";
    public         String       d_mnc              = "";

    //User Environment
    public         String       u_age              = "";
    public         String       u_gender           = "";

    /**
     * Creates an empty params list so getUrl can iterate without a null check.
     */
    public         DeviceInfoBean() {
        if (this.params == null)
            this.params = new ArrayList<>();
    }

    /**
     * Example: idx 0 gives "i_response_format=json". An idx outside 0 to 3 throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getResponseFormat(int idx) {
        return ParamKey.I_RESPONSE_FORMAT + "=" + this.format[idx];
    }

    //To make device param URL
    public String getDeviceParam(Context ctx, String productAttr) {

        // d_app_name is stored already URL-encoded by getAppName, so makeDeviceParam can append it
        // as is.
        if (MZUtils.checkNullString(d_app_name))
            d_app_name = getAppName(ctx).trim();
        if (MZUtils.checkNullString(d_app_ver))
            d_app_ver = getPackageType(ctx, 0);
        if (MZUtils.checkNullString(d_app_id))
            d_app_id = getPackageType(ctx, 1);

        if (MZUtils.checkNullString(a_sspid))
            a_sspid         = "";

        // A productAttr of "4" gives product type "2", and any other value, null included, gives
        // "1". Because of the empty check, the first call decides this for the life of the
        // instance.
        if (MZUtils.checkNullString(i_product_type)) {
            //4 : video
            if ("4".equals(productAttr))
                this.i_product_type = "2";
            else
                this.i_product_type = "1";
        }

        // Keeps the first productAttr seen. makeDeviceParam still uses the argument of the current
        // call to decide whether to send video size.
        if (MZUtils.checkNullString(this.i_product_attr))
            this.i_product_attr = productAttr;
        if (MZUtils.checkNullString(i_product))
            i_product           = videoformat[0];

        if (MZUtils.checkNullString(i_video_mims))
            i_video_mims        = "";
        if (MZUtils.checkNullString(i_video_maxduration))
            i_video_maxduration = "";
        if (MZUtils.checkNullString(i_video_minduration))
            i_video_minduration = "";

        // This block is the only place d_w and d_h are filled. If a caller sets both video sizes
        // beforehand, the display size is never read. A null display leaves all four fields
        // unchanged.
        if (MZUtils.checkNullString(i_video_w) || MZUtils.checkNullString(i_video_h)) {
            WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            Display display  = wm.getDefaultDisplay();
            if (display != null) {
                int mWidth  = display.getWidth();
                int mHeight = display.getHeight();

                // Video size is fixed; the real display size goes to d_w / d_h.
                i_video_w   = Integer.toString(854);
                i_video_h   = Integer.toString(480);

                d_w         = Integer.toString(mWidth);
                d_h         = Integer.toString(mHeight);

                MzLog.ntlog("i_video_w : " + i_video_w);
                MzLog.ntlog("i_video_h : " + i_video_h);
            }
        }

        if (MZUtils.checkNullString(i_video_startdelay))
            i_video_startdelay  = "";
        if (MZUtils.checkNullString(i_video_maxbitrate))
            i_video_maxbitrate  = "";
        if (MZUtils.checkNullString(i_video_minbitrate))
            i_video_minbitrate  = "";

        // The location fields are copied from the static TraceGPS values only when the stored
        // setting is exactly "1". u_gps_flag is rewritten on every call, but makeDeviceParam sends
        // only that flag from this group.
        if ("1".equals(ShareUtil.getInstance().getIsGPS(ctx))) {

            if (MZUtils.checkNullString(d_geo_zip))
                d_geo_zip = TraceGPS.mUzipcode;
            if (MZUtils.checkNullString(d_geo_lat))
                d_geo_lat = TraceGPS.m_strlatitude;
            if (MZUtils.checkNullString(d_geo_lon))
                d_geo_lon = TraceGPS.m_strlongitude;

            u_gps_flag = "1";
        } else {
            u_gps_flag = "0";
        }

        if (MZUtils.checkNullString(d_screen))
            d_screen    = "1";

        // Spaces are stripped so the value needs no encoding in the query. Example: "My Maker"
        // becomes "MyMaker".
        if (MZUtils.checkNullString(d_maker))
            d_maker = android.os.Build.MANUFACTURER.replaceAll(" ", "");

        if (MZUtils.checkNullString(d_model))
            d_model = android.os.Build.MODEL.replaceAll(" ", "");

        // getSystemService can return null. In that case d_network and d_network_index keep
        // whatever they held before.
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            // d_network starts as the numeric data network type from getTeleInfo, or "-". A "-"
            // makes the branches below fall back to a type or subtype name.
            d_network = getTeleInfo(ctx, 2);

            NetworkInfo.State wifi;
            // Wi-Fi is checked before mobile, so when both are up, the mobile branch overwrites
            // d_network_index with the telephony network type.
            // A device without Wi-Fi has no Wi-Fi network info; it counts as not connected.
            NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            wifi = wifiInfo == null ? null : wifiInfo.getState();
            // A network that is still connecting counts as up, giving index "2".
            if (wifi==NetworkInfo.State.CONNECTED || wifi==NetworkInfo.State.CONNECTING) {
                d_network_index    = "2";
                if ("-".equals(d_network))
                    d_network      = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getTypeName();
            }

            // getNetworkInfo returns null for a network type the device does not support. The
            // resulting NullPointerException is caught here, which leaves the Wi-Fi result in
            // place.
            try {
                NetworkInfo.State mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
                if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
                    // The index becomes the numeric TelephonyManager network type as a string, for
                    // example "13", or "0" if that lookup fails.
                    d_network_index     = getNetworkClass(ctx);
                    if ("-".equals(d_network))
                        d_network       = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getSubtypeName();
                }
            } catch (Exception e) {
                if (MzLog.ISLOG) e.printStackTrace();
            }
        }

        if (MZUtils.checkNullString(d_carrier))
            d_carrier = getCarrier(ctx);

        // getLanguage gives the lowercase ISO 639 code, e.g. "en". The country part is dropped.
        if (MZUtils.checkNullString(d_language))
            d_language = ctx.getResources().getConfiguration().locale.getLanguage();

        if (MZUtils.checkNullString(d_osv))
            d_osv = android.os.Build.VERSION.RELEASE;

        // MCC and MNC are cut from the same operator string, e.g. "12345" gives mcc "123" and mnc
        // "45". A lookup that fails leaves "-" in the field, and that value is not empty, so it is
        // not retried.
        if (MZUtils.checkNullString(d_mcc))
            d_mcc = getTeleInfo(ctx, 0);
        if (MZUtils.checkNullString(d_mnc))
            d_mnc = getTeleInfo(ctx, 1);

        if (d_densty == 0)
            d_densty = ctx.getResources().getDisplayMetrics().densityDpi;
        // Orientation is recomputed on every call, so it follows rotation between requests.
        d_orientation = getOrientations(ctx);

        return makeDeviceParam(ctx, productAttr);
    }

    /**
     * Every pair starts with "&", so the result is meant to be appended after existing query
     * parameters. Values other than d_app_name are appended raw, without URL encoding.
     */
    private String makeDeviceParam(Context ctx, String productAttr) {

        StringBuffer sb1 = new StringBuffer();

        // App
        sb1.append("&" + ParamKey.D_APP_NAME     + "=");
        sb1.append(d_app_name);
        sb1.append("&" + ParamKey.D_APP_ID       + "=");
        sb1.append(d_app_id);
        sb1.append("&" + ParamKey.D_APP_VER      + "=");
        sb1.append(d_app_ver);

        // Video size is sent only for productAttr "4", the same value that selects product type
        // "2".
        if ("4".equals(productAttr)) {
            sb1.append("&" + ParamKey.I_VIDEO_W          + "=");
            sb1.append(i_video_w);
            sb1.append("&" + ParamKey.I_VIDEO_H          + "=");
            sb1.append(i_video_h);
        }

        sb1.append("&" + ParamKey.D_SCREEN   + "=");
        sb1.append(d_screen);
        sb1.append("&" + ParamKey.D_MAKER    + "=");
        sb1.append(d_maker);
        sb1.append("&" + ParamKey.D_MODEL    + "=");
        sb1.append(d_model);
        sb1.append("&" + ParamKey.D_NETWORK_INDEX    + "=");
        sb1.append(d_network_index);
        sb1.append("&" + ParamKey.D_NETWORK  + "=");
        sb1.append(d_network);
        sb1.append("&" + ParamKey.D_CARRIER  + "=");
        sb1.append(d_carrier);
        sb1.append("&" + ParamKey.D_OS       + "=");
        sb1.append(d_os);
        sb1.append("&" + ParamKey.D_OSV      + "=");
        sb1.append(d_osv);

        // Device
        sb1.append("&" + ParamKey.D_W        + "=");
        sb1.append(d_w);
        sb1.append("&" + ParamKey.D_H        + "=");
        sb1.append(d_h);

        sb1.append("&" + ParamKey.D_DENSTY      + "=");
        // An int is appended here, so an unread density shows up as "0" rather than empty.
        sb1.append(d_densty);
        sb1.append("&" + ParamKey.D_ORIENTATION + "=");
        sb1.append(d_orientation); // 1: rotation 0/180, 2: rotation 90/270
        sb1.append("&" + ParamKey.D_LANGUAGE    + "=");
        sb1.append(d_language);

        sb1.append("&" + ParamKey.D_MCC         + "=");
        sb1.append(d_mcc);
        sb1.append("&" + ParamKey.D_MNC         + "=");
        sb1.append(d_mnc);
        sb1.append("&" + ParamKey.D_SDK_V       + "=");
        // The usage type and SDK type are fixed literals. The d_sdk_v field is not used here.
        sb1.append(SDK_VERSIONv2);

        sb1.append("&" + ParamKey.D_SDK_RELEASEDATE   + "=");
        sb1.append(SDK_RELEASEDATE);

        sb1.append("&" + ParamKey.D_USED_TYPE   + "=");
        sb1.append("and_sdk");

        sb1.append("&" + ParamKey.D_SDK_TYPE    + "=");
        sb1.append("omsdk");

        sb1.append("&" + ParamKey.U_GPS_FLAG    + "=");
        sb1.append(u_gps_flag);

        // trim removes only surrounding whitespace. The leading "&" stays.
        return sb1.toString().trim();
    }

    /**
     * Joins the entries with "&" and drops the trailing separator. ["a=1","b=2"] gives "a=1&b=2",
     * and an empty list gives "".
     */
    public String getUrl() {

        StringBuilder   sb = new StringBuilder();
        for (String param : params) {
            sb.append(param);
            sb.append("&");
        }
        if (sb.length() > 0)
            sb.deleteCharAt(sb.length() - 1);

        return sb.toString();
    }

    public String getAppName(Context ctx){
         String label = "";
         try {
            // getApplicationLabel returns a CharSequence. A label that is not a String fails the
            // cast, is caught below, and leaves "".
            label = (String) ctx.getPackageManager().getApplicationLabel(ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES));
         } catch(Exception e) {	}
         
         // The label is form-encoded, e.g. "My App" becomes "My+App".
         return getEncode(label.trim());
    }
    
    /**
     * Each call returns a new random 36-character UUID string. Nothing is cached.
     */
    public String getUUIDKey() {
    	    UUID uniqueKey = UUID.randomUUID();

    	    return uniqueKey.toString();
    }

    public String getPackageType(Context ctx, int kind){
        
        try {
            // kind 0 selects versionName. Any other value selects packageName.
            if(kind == 0) {
                return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
            } else {
                return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).packageName;
            }
            
        } catch (PackageManager.NameNotFoundException e) {
            if (MzLog.ISLOG) e.printStackTrace();
        } catch (Exception e) {
            if (MzLog.ISLOG) e.printStackTrace();
        }
       
       // Reached only after an exception, so the caller gets "" instead of a failure.
       return "";
    }

    public String getCarrier(Context ctx) {

         String carrier;

         try
         {
             TelephonyManager tempManager = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE));
             if (tempManager != null) {
                 carrier = tempManager.getNetworkOperatorName();
                 if (carrier != null && carrier.length() > 0) {
                     // Spaces are removed and the name is uppercased in the default locale, e.g.
                     // "my tel" becomes "MYTEL". A null or empty name, or an exception, gives "".
                     return carrier.replaceAll(" ", "").toUpperCase(Locale.getDefault());
                 }
             }
         } catch (Exception e) {
         }

         return "";

    }

    //To Change bad string exceptionally
    public String getEncode(String content) {

        String encode_content = "";
        
        try {
            // URLEncoder uses form encoding: a space becomes "+" and non-ASCII characters become
            // UTF-8 percent escapes. Null content throws, is caught, and gives "".
            encode_content = URLEncoder.encode(content.trim(), "UTF-8");
            return encode_content.trim();
        } catch (Exception e) {
            return "";
        }
    }
    
    public String getNetworkClass(Context ctx) {
        
        try {
           TelephonyManager mTelephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

           // The int network type is returned as a decimal string.
           return String.valueOf(mTelephonyManager.getNetworkType());

        } catch (Exception ex) {
            MzLog.e("getNetworkClass : " + ex);
            // "0" matches the value of TelephonyManager.NETWORK_TYPE_UNKNOWN, so a failure looks
            // like an unknown network.
            return "0";
        }
    }

    public String getOrientations(Context ctx) {
        int orientation     = 0;
        WindowManager wm    = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display display     = wm.getDefaultDisplay();
        // The rotation is measured from the display's natural orientation, not from portrait. On a
        // device whose natural orientation is landscape, rotation 0 still yields "1".
        orientation         = display.getOrientation();

        if (orientation != Surface.ROTATION_90 && orientation != Surface.ROTATION_270)
            return "1";

        return "2";
    }

    public String getTeleInfo(Context ctx, int type) {

        TelephonyManager manager;
        String operatorString;

        try {

            manager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            operatorString = manager.getNetworkOperator();

            // Every result needs a non-empty operator string. With an empty one, each type returns
            // "-".
            if (!TextUtils.isEmpty(operatorString)) {
                if (type == 0)
                    return operatorString.substring(0, 3);
                else if (type == 1)
                    return operatorString.substring(3);
                else if (type == 2) {
                    // The test is greater than 24, so API level 24 itself also returns "-" for
                    // type 2.
                    if (Build.VERSION.SDK_INT > 24) {
                        return String.valueOf(manager.getDataNetworkType());
                    }
                }
            }
        } catch (Exception e) {
            if (MzLog.ISLOG) e.printStackTrace();
            // An operator string shorter than 3 characters makes substring throw, and that also
            // ends up as "-".
            return "-";
        }
        return "-";
    }
}
