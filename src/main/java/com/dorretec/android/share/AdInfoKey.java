/*
 * Shared constants for the ad SDK: version and type tags, feature switches, result and player
 * event codes, overlay label text, display and creative modes, network timeouts, touch directions
 * and broadcast and intent key names. Fields declared in an interface are implicitly public static
 * final, and nested classes are implicitly static, so callers read every value as AdInfoKey.NAME
 * or AdInfoKey.GROUP.NAME without any instance. Many groups chain each value off the one before,
 * so inserting a member renumbers everything after it.
 */
package com.dorretec.android.share;

public interface AdInfoKey {
    public final static String SDK_VERSIONv2 = "108";
    public final static String SDK_TYPE = "BASE";
    public final static String SDK_RELEASEDATE = "20200917";

    /**
     * Compile-time boolean switches; code that tests them against these literal values can have
     * its disabled branches removed by the compiler.
     */
    public final static boolean ISSECURITY = true;
    public final static boolean ISCONF = true;
    public final static boolean ISTHIRDPARTY = true;
    public final static boolean ISCLOSECONTROL = false;
    public final static boolean ISTIMEOUT = false;
    public final static boolean ISFIRSTMUTE = false;
    public final static boolean ISSOUNDCONTROL = false;
    public final static String KEY_CODE_ERROR = "error_code";

    /**
     * Event codes are zero or positive, running 0 to 8. AD_SUCCESS and AD_PLAYER_SUCCESS share 0,
     * so a received 0 alone cannot tell which one was meant.
     */
    public final static int AD_SUCCESS = 0;
    public final static int AD_PLAYER_SUCCESS = 0;
    public final static int AD_PLAYER_COMPLETE = 1;
    public final static int AD_PLAYER_SKIP = 2;
    public final static int AD_ADCLICK = 3;
    public final static int AD_PLAYER_INCOMING_CALL = 4;
    public final static int AD_PLAYER_DESTORY = 5;
    public final static int AD_PLAYER_BREAK = 6;
    public final static int AD_PLAYER_AD_START = 7;
    public final static int AD_PLAYER_AD_LOGO_CLICK = 8;

    /**
     * Error codes are negative: hundreds from -100 to -900, then thousands from -1000 to -8000,
     * with -1 kept apart for a player finish that has another reason.
     */
    public final static int NETWORK_ERROR = -100;
    public final static int AD_SERVER_ERROR = -200;
    public final static int AD_API_TYPE_ERROR = -300;
    public final static int AD_APP_ID_ERROR = -400;
    public final static int AD_WINDOW_ID_ERROR = -500;
    public final static int AD_ID_BAD = -600;
    public final static int AD_ID_NO_AD = -700;
    public final static int AD_ETC_ERROR = -800;
    public final static int AD_BACKGROUND_CALL = -8000;

    public final static int AD_CREATIVE_ERROR = -900;
    public final static int AD_INTERVAL = -1000;
    public final static int AD_TIMEOUT = -2000;

    public final static int CREATIVE_FILE_ERROR = -3000;
    public final static int NOT_SUPPORT_VERSION = -4000;
    public final static int NOT_UNZIP_TIMEOUT = -5000;
    public final static int NOT_SUPPORTED_DEVICE = -6000;

    public final static int AD_NOT_REQUIRED_VALUE = -7000;

    public final static int AD_PLAYER_FINISH_OTHER_REASON = -1;

    /**
     * Chained indices, giving T_MCC 0, T_MNC 1 and T_NETWORKTYPE 2.
     */
    public final static int T_MCC = 0;
    public final static int T_MNC = T_MCC + 1;
    public final static int T_NETWORKTYPE = T_MNC + 1;

    /**
     * Korean overlay labels; each one ends with a space.
     */
    public final static String AD_T_AD = "광고 ";
    public final static String AD_T_CLICK = "광고정보 더보기 ";
    public final static String AD_T_SKIP = "광고 건너뛰기 ";

    public final static String AD_T_S_END = "잠시 후 광고가 종료됩니다 ";
    public final static String AD_T_A_S_END = "초 후 광고가 종료됩니다 ";
    public final static String AD_T_SEC = "초 ";

    /**
     * Chained display modes, giving MODE_NORMAL 0 through MODE_ORIGNAL 3.
     */
    public final static int MODE_NORMAL = 0;
    public final static int MODE_WIDE = MODE_NORMAL+1;
    public final static int MODE_STRETCH = MODE_WIDE+1;
    public final static int MODE_ORIGNAL = MODE_STRETCH+1;

    public final static int TYPE_HTML = 0;
    public final static int TYPE_IMAGE = TYPE_HTML+1;
    public final static int TYPE_VIDEO = TYPE_IMAGE+1;
    public final static int TYPE_3D = TYPE_VIDEO+1;
    /**
     * TYPE_SSP_ADM equals TYPE_VIDEO (2), so one switch cannot list both as case labels; Java
     * rejects duplicate case constants.
     */
    public final static int TYPE_SSP_ADM = TYPE_VIDEO;

    public final static String m_e_version = "2";
    public final static String m_strOS = "3";

    public final static int mReadTimeOut = 3000;
    public final static int mConnectTimeOut = 4000;
    /**
     * Chained values from TOUCH_DIRECTION_NONE 0 up to TOUCH_DIRECTION_BOTTOM 4.
     */
    public final static int TOUCH_DIRECTION_NONE = 0;
    public final static int TOUCH_DIRECTION_TOP = TOUCH_DIRECTION_NONE + 1;
    public final static int TOUCH_DIRECTION_LEFT = TOUCH_DIRECTION_TOP + 1;
    public final static int TOUCH_DIRECTION_RIGHT = TOUCH_DIRECTION_LEFT + 1;
    public final static int TOUCH_DIRECTION_BOTTOM = TOUCH_DIRECTION_RIGHT + 1;

    /**
     * Choice between GET and POST requests.
     */
    public enum Type{
        GET, POST
    }

    /**
     * Broadcast action strings, then the names of their extras and the two finish values 0 and 1.
     */
    final class BROADCASTEVENT {
        public static final String CHARGEABLE = "com.dorretec.android.action.CHARGEABLE";
        public static final String ADCLICK = "com.dorretec.android.action.ADCLICK";
        public static final String ADFINISH = "com.dorretec.android.action.FINISH";
        public static final String ADERROR = "com.dorretec.android.action.ADERROR";
        public static final String ADFINISH_VALUE = "adfinish_value";
        public static final String ADERROR_VALUE = "aderror_type";

        public static final int ADFINISH_CLOSE = 0;
        public static final int ADFINISH_DESTROY = 1;
    }

    /**
     * Close button positions numbered across a three by three grid with no middle center: top row
     * 1 to 3, middle left 4 and right 5, bottom row 6 to 8. Every number is unique across the
     * three groups, so an int alone identifies a slot.
     */
    class CLOSEPOS {
        public static class MIDDLE {
            public static final int LEFT = 4;
            public static final int RIGHT = 5;
        }

        public static class TOP {
            public static final int LEFT = 1;
            public static final int CENTER = 2;
            public static final int RIGHT = 3;
        }

        public static class BOTTOM {
            public static final int LEFT = 6;
            public static final int CENTER = 7;
            public static final int RIGHT = 8;
        }
    }

    /**
     * NONE is 0 and RESIZE is 1.
     */
    final class VIEWSTYLE {
        public static final int NONE = 0;
        public static final int RESIZE = NONE + 1;
    }

    /**
     * Yes or no flags held as the lowercase strings "y" and "n" instead of booleans.
     */
    final class SSPMODE {
        public static final String Y = "y";
        public static final String N = "n";
    }

    /**
     * Key strings for intent data; senders and readers must use the same constant for a value to
     * be found.
     */
    final class INTER_INTENT {
        public static final String ISDIALOG = "isdialog";
        public static final String CLOSEPOSTION = "closePostion";
        public static final String AUTOFINISH = "autoFinish";
        public static final String BGCOLOR = "bgcolor";

        public static final String WIDTH = "width";
        public static final String HEIGHT = "height";
        public static final String DSPIMP = "dspimp";
        public static final String DSPCLICK = "dspclick";
        public static final String USEDSSP = "used_ssp";
        public static final String SSPIMP = "sspimp";
        public static final String SSPCLICK = "sspclick";
        public static final String CHKSSPCLICK = "chksspclick";
        public static final String LANDINGURL = "landingurl";

        public static final String LOGOPOSITION = "logoposition";

        public static final String MEDIATYPE = "mediatype";
        public static final String RESPONSE_TIME = "response_time";
        public static final String VIEWINFO = "viewinfo";
        public static final String PRODUCT_ATTR = "product_attr";
        public static final String VIEWABILITY_API = "viewability_api";
        public static final String VIEWABILITY_TIME = "viewability_time";
        public static final String VERIFICATION = "verification";
    }
}
