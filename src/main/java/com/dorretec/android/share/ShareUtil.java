/*
 * Holds the ad SDK's process-wide helper state (publisher, media and section codes, the
 * advertising id and device info) behind one lazily created singleton, and offers string, time and
 * preference helpers for building requests. The advertising id comes from the device's
 * advertising-id client on a background task, is cached under "ad_id" and is later appended to
 * requests. Callers first call setAdViewCode, which stores the ad codes and then runs requestConf.
 * requestConf decides from stored timestamps whether to fetch configuration, fetch the package
 * target list or finish at once. Once configuration succeeds, checkInterval decides whether enough
 * time has passed since the last ad for the same codes.
 */
package com.dorretec.android.share;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.dorretec.android.bean.DeviceInfoBean;
import com.mz.common.MzLog;
import com.mz.common.listener.AdvertisingIdListener;
import com.mz.common.network.SslConnect;
import com.mz.common.network.request.RequestNTCommon;
import com.mz.common.utils.AdPreferences;
import com.mz.common.utils.AdvertisingIdClient;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * The public fields below are shared, mutable state, read by requestConf and checkInterval after
 * setAdViewCode writes them.
 */
public class ShareUtil {

    private static ShareUtil mShareInstance;

    /**
     * Starts empty and is filled either from the "ad_id" preference or from a fresh advertising-id
     * lookup.
     */
    public String advertise_ID = "";
    public AdPreferences preference = null;

    public String m_media = "";
    public String m_section = "";
    public String m_publisher = "";

    public DeviceInfoBean DeviceBean = null;

    /**
     * Bound to the main thread's Looper, so anything posted to it runs on the UI thread whatever
     * thread posts it.
     */
    public Handler mConfhandler = new Handler(Looper.getMainLooper());


    /**
     * 구동 가능한 최소 API 버전 (KITKAT)
     */
    private final int NOT_SUPPORTED_VERSION = 19;


    /**
     * Creates the instance on first call; every later call returns that same object, so its fields
     * act as global state.
     */
    public static ShareUtil getInstance() {
        if (mShareInstance == null) {
            mShareInstance = new ShareUtil();
        }
        return mShareInstance;
    }

    /**
     * Creates the DeviceInfoBean lazily and delegates the lookup of the named device parameter to
     * it.
     */
    public String getDeviceInfo(Context context, String key) {

        if (DeviceBean == null) {
            DeviceBean = new DeviceInfoBean();
        }

        return DeviceBean.getDeviceParam(context, key);
    }

    /**
     * Reads the cached id from preferences on the calling thread; if no "ad_id" is stored, the id
     * already held in memory is returned unchanged, which may be empty.
     */
    public String getgoogleAdvertiseID(Context ctx) {

        preference = new AdPreferences(ctx);

        if (preference != null && preference.exist("ad_id")) {
            advertise_ID = preference.getString("ad_id");
        }

        return advertise_ID;
    }

    /**
     * Uses the same lazily created DeviceInfoBean as getDeviceInfo.
     */
    public String getResponseFormat(int responseKind) {

        if (DeviceBean == null) {
            DeviceBean = new DeviceInfoBean();
        }

        return DeviceBean.getResponseFormat(responseKind);
    }

    /**
     * Starts two independent jobs: a thread that loads the cached id, and a task that fetches a
     * fresh id. The order in which they finish is not fixed.
     */
    public void getAdvertisingId(final Context ctx) {

        new Thread(new Runnable() {

            @Override
            public void run() {

                // The cached id is taken only while no fresh id has arrived from the callback
                // below.
                preference = new AdPreferences(ctx);

                if (preference != null && preference.exist("ad_id") && "".equals(advertise_ID)) {
                    advertise_ID = preference.getString("ad_id");
                }
            }
        }).start();

        // A fresh id always overwrites advertise_ID and is saved in the background, so the next
        // start can use the cache.
        new GetAdvertisingIdTask(ctx, new AdvertisingIdListener() {
            @Override
            public void onReceivedAdvertisingId(final AdvertisingIdClient.AdInfo adInfo) {
                if (adInfo != null) {
                    advertise_ID = adInfo.getId();

                    new Thread(new Runnable() {
                        public void run() {
                            new AdPreferences(ctx).setString("ad_id", advertise_ID);
                        }
                    }).start();
                }

            }
        }).execute();

    }

    /**
     * The listener always receives the id. If the lookup succeeds, the id is saved off the calling
     * thread first and delivered through mainHandler. Otherwise the listener is called directly,
     * from the thread running this callback.
     */
    public void getAdvertisingIdForResult(final Handler mainHandler, final Context ctx, final OnAdvertisingIdListener listener) {

        new GetAdvertisingIdTask(ctx, new AdvertisingIdListener() {
            @Override
            public void onReceivedAdvertisingId(final AdvertisingIdClient.AdInfo adInfo) {

                // If adInfo is null the listener is called at once with the id already held.
                preference = new AdPreferences(ctx);
                if (adInfo != null) {

                    advertise_ID = adInfo.getId();

                    if (preference != null) {

                        new Thread(new Runnable() {

                            @Override
                            public void run() {

                                // Saving before posting means the listener only sees an id that
                                // has already been written to preferences.
                                preference.setString("ad_id", advertise_ID);

                                mainHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        listener.onAdvertisingId(advertise_ID);
                                    }
                                });
                            }
                        }).start();
                    }

                } else {
                    listener.onAdvertisingId(advertise_ID);
                }
            }

        }).execute();

    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called on a thread that
     * has one. The decision below runs on a worker thread and signals one of three handlers, so
     * the network calls and the listener run on the caller's thread.
     */
    public void requestConf(final Context ctx, final int media_type, final String codeType, final RequestConfCompleteListener confCompleteListener) {

        final Track track = new Track();

        // Each handler does its work in dispatchMessage, so sending any empty message triggers it;
        // the message content is ignored.
        final Handler requestConfHandler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {

                track.requestConf(ctx, m_publisher, m_media, m_section, media_type, codeType, new Track.TrackCompleteListener() {
                    @Override
                    public void onTrackComplete() {
                        confCompleteListener.onReqeustConfComplete();
                    }

                    @Override
                    public void onTrackError(RequestNTCommon.CONNECTION mConntype) {
                        confCompleteListener.onReqeustConfError(mConntype);
                    }
                });
                super.dispatchMessage(msg);
            }
        };

        final Handler sendTagetRequestHandler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {

                track.SendTagetRequest(ctx, m_publisher, m_media, codeType, new Track.TrackCompleteListener() {
                    @Override
                    public void onTrackComplete() {
                        confCompleteListener.onReqeustConfComplete();
                    }

                    @Override
                    public void onTrackError(RequestNTCommon.CONNECTION mConntype) {
                        confCompleteListener.onReqeustConfError(mConntype);
                    }
                });
                super.dispatchMessage(msg);
            }
        };

        final Handler requestConfCompleteHandler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                confCompleteListener.onReqeustConfComplete();
                super.dispatchMessage(msg);
            }
        };

        // Decision order: configuration is due, then package-target list is due, otherwise done.
        // If publisher or media is empty, no handler is signalled and the listener is never
        // called.
        new Thread(new Runnable() {
            public void run() {
                try {

                    // "conf_period" holds an absolute time in milliseconds for the next
                    // configuration fetch, not a duration. When it is missing, the next-fetch time
                    // equals now, so configuration is requested.
                    long currentTime = Calendar.getInstance().getTimeInMillis();
                    long currentTimeSumPeriod = currentTime;

                    if (track.getPreferences(ctx, "conf_period") != null
                            && !"".equals(track.getPreferences(ctx, "conf_period"))
                            && track.getPreferences(ctx, "conf_period").length() > 0) {

                        currentTimeSumPeriod = Long.parseLong(track.getPreferences(ctx, "conf_period"));
                    }

                    MzLog.i("config : currentTime : " + currentTime);
                    MzLog.i("config : currentTimeSumPeriod : " + currentTimeSumPeriod);

                    // A stored hostname list separated by '^' replaces the SslConnect host array
                    // before any request is sent; for example "a^b" becomes {"a", "b"}.
                    if (track.getPreferences(ctx, "hostname") != null && !"".equals(track.getPreferences(ctx, "hostname"))) {
                        SslConnect.MZHOSTNAME = track.getPreferences(ctx, "hostname").split("\\^");
                    }

                    boolean pkg_flag = false;

                    if (!"".equals(m_publisher) && !"".equals(m_media)) {
                        if (currentTime >= currentTimeSumPeriod) {
                            requestConfHandler.sendEmptyMessage(0);
                        } else {

                            MzLog.d("pkg_target_period : " + track.getPreferences(ctx, "pkg_target_period"));

                            // pkg_flag is only read once a package-target period has been stored;
                            // otherwise it stays false and the call finishes without a target
                            // request.
                            if (track.getPreferences(ctx, "pkg_target_period") != null && !"".equals(track.getPreferences(ctx, "pkg_target_period"))) {
                                MzLog.d("pkg_flag : " + track.getAppPreferencesBoolean(ctx, "pkg_flag"));
                                pkg_flag = track.getAppPreferencesBoolean(ctx, "pkg_flag");
                            }

                            if (pkg_flag) {

                                MzLog.i("패키지 타겟 리스트사용");

                                Calendar cale = Calendar.getInstance();

                                // Example: with a saved time of 1000 and a current time of 1500,
                                // the target list is requested; at exactly 1000 it is not, because
                                // the check is strictly greater.
                                if (track.getPreferences(ctx, "pkg_target_period") != null && !"".equals(track.getPreferences(ctx, "pkg_target_period"))) {
                                    long currentMille = cale.getTimeInMillis();
                                    long saveMille = Long.parseLong(track.getPreferences(ctx, "pkg_target_period"));

                                    MzLog.i("currentMille : " + currentMille);
                                    MzLog.i("saveMille : " + saveMille);

                                    if (currentMille > saveMille) {
                                        MzLog.i("패키지 타겟 리스트 요청");
                                        sendTagetRequestHandler.sendEmptyMessage(0);
                                    } else {
                                        MzLog.i("패키지 타겟 리스트 요청할 시간이 아님");
                                        requestConfCompleteHandler.sendEmptyMessage(0);
                                    }
                                } else {
                                    MzLog.i("아무값도 없어 패키지 타겟 리스트 요청");
                                    sendTagetRequestHandler.sendEmptyMessage(0);
                                }
                            } else {

                                MzLog.i("패키지 타겟 리스트 미사용");
                                requestConfCompleteHandler.sendEmptyMessage(0);

                            }
                        }
                    }

                } catch (Exception exception) {

                    if (MzLog.ISLOG)
                        exception.printStackTrace();

                    MzLog.i("Exception :패키지 타겟 리스트 요청");
                    sendTagetRequestHandler.sendEmptyMessage(0);

                }
            }
        }).start();

    }

    /**
     * Appends whatever id is cached, so the value after "=" is empty when no id is known yet.
     */
    public String getAdid(Context ctx) {
        return "&d_adid=" + getgoogleAdvertiseID(ctx);
    }

    /**
     * nextInt() covers the full int range, so the value may be negative.
     */
    public String getRandParam() {
        String rtn = "&na=";
        Random rand = new Random();
        rtn += Integer.toString(rand.nextInt());
        return rtn;
    }

    /**
     * Returns "" when the key is absent, so callers test for an empty string rather than null.
     */
    public String getPreferences(Context context, String fileName, String key) {
        final SharedPreferences pref = context.getSharedPreferences(fileName, Activity.MODE_PRIVATE);
        return pref.getString(key, "");
    }

    /**
     * commit() writes synchronously, so the value is on disk when this returns; avoid calling it
     * on the UI thread.
     */
    public void savePreferences(Context context, String fileName, String key, String value) {
        final SharedPreferences pref = context.getSharedPreferences(fileName, Activity.MODE_PRIVATE);
        final SharedPreferences.Editor spe = pref.edit();

        spe.putString(key, value);
        spe.commit();
    }

    public void removePreferences(Context context, String fileName, String key) {
        final SharedPreferences pref = context.getSharedPreferences(fileName, Activity.MODE_PRIVATE);
        final SharedPreferences.Editor spe = pref.edit();

        spe.remove(key);
        spe.commit();
    }

    /**
     * Clears every key in the named file, not just SDK keys.
     */
    public void removeAllPreferences(Context context, String fileName) {
        final SharedPreferences pref = context.getSharedPreferences(fileName, Activity.MODE_PRIVATE);
        final SharedPreferences.Editor spe = pref.edit();

        spe.clear();
        spe.commit();
    }

    public Account[] getAccount(Context ctx) {
        AccountManager am = AccountManager.get(ctx);
        Account[] accounts = am.getAccounts();

        return accounts;
    }

    /**
     * Returns the offset in seconds, or -1 for blank or unparsable input. Both times are parsed
     * with the same formatter and time zone, so the zone offset cancels out: "01:02:03" gives
     * 3723000 ms minus 0, which is 3723.
     */
    public long getHHtoSec(String creativeOffset) {

        if ("".equals(creativeOffset.trim())) {
            return -1;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        Date d1 = null;
        Date d2 = null;

        try {

            d1 = dateFormat.parse("00:00:00");
            d2 = dateFormat.parse(creativeOffset);

        } catch (ParseException e) {
            if (MzLog.ISLOG) e.printStackTrace();
            return -1;
        } catch (Exception exception) {
            if (MzLog.ISLOG) exception.printStackTrace();
            return -1;
        }

        long diff = d2.getTime() - d1.getTime();
        long diffSecond = diff / 1000;
        return diffSecond;
    }

    /**
     * Only the exact string "1" yields "1"; a missing key reads as "" and yields "0".
     */
    public String getIsGPS(Context ctx) {
        String gps = "0";
        String gpsSetting = getPreferences(ctx, "Loaction", "Loaction");
        if (gpsSetting != null && "1".equals(gpsSetting)) {
            gps = "1";
        } else {
            gps = "0";
        }
        return gps;
    }

    /**
     * Spaces are removed so the model forms one token in the space-separated device header.
     */
    public String getModel() {

        String model = Build.MODEL;

        model = model.replaceAll(" ", "");

        return model;

    }

    /**
     * Produces e.g. "Pixel7 13 Android MezzoSDKVer=2.0": model, release, then a fixed SDK tag.
     */
    public String getDeviceHeader() {

        String device = getModel()
                + " "
                + Build.VERSION.RELEASE
                + " Android MezzoSDKVer=2.0";
        return device;
    }


    public void getMemory() {
    }

    public interface OnAdvertisingIdListener {
        void onAdvertisingId(String advertising_id);
    }

    /**
     * Values passed as codeType; they become part of the interval preference key in checkInterval.
     */
    public static final class CODETYPE {
        public static final String CODE_HTML = "html";
        public static final String CODE_JAVA = "java";
    }

    public interface RequestConfCompleteListener {
        void onReqeustConfComplete();

        void onReqeustConfError(RequestNTCommon.CONNECTION mConntype);
    }

    /**
     * The codes are stored in shared fields before requestConf runs, because requestConf and
     * checkInterval read them from there instead of taking them as parameters.
     */
    public void setAdViewCode(final Context ctx, final String m_publisher, final String m_media, final String m_section,
                              final int media_type, final String codeType, final AdViewCodeCompleteListener listener) {

        this.m_publisher = m_publisher;
        this.m_media = m_media;
        this.m_section = m_section;

        // Created on the calling thread's Looper, so the listener's success callback runs on the
        // caller's thread; msg.obj carries the Boolean from checkInterval.
        final Handler adViewCodeCompleteHandler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                boolean isAdUse = (Boolean) msg.obj;
                listener.AdViewCodeComplete(isAdUse);
                super.dispatchMessage(msg);
            }
        };

        requestConf(ctx, media_type, codeType, new RequestConfCompleteListener() {

            @Override
            public void onReqeustConfComplete() {

                // checkInterval reads and writes preferences, so it runs on a worker thread, and
                // its result is handed back through the handler.
                new Thread(new Runnable() {
                    public void run() {
                        Message msg = new Message();
                        msg.obj = checkInterval(ctx, media_type, codeType);
                        adViewCodeCompleteHandler.sendMessage(msg);
                    }
                }).start();

            }

            @Override
            public void onReqeustConfError(RequestNTCommon.CONNECTION mConntype) {
                // Errors skip the interval check and go straight to the listener.
                listener.AdViewCodeError(mConntype);
            }
        });
    }

    /**
     * Returns false only when a positive interval is set and too few seconds have passed since the
     * last recorded ad for the same publisher, media, section, media type and code type. Otherwise
     * the current time is recorded and true is returned. On an exception the result stays true.
     */
    private boolean checkInterval(Context ctx, int media_type, String codeType) {

        Track track = new Track();
        boolean isAdUse = true;

        try {

            // Uses the 12-hour clock with an AM/PM marker in the default locale; the stored string
            // is parsed back with this same pattern.
            SimpleDateFormat dt1 = new SimpleDateFormat("yyyy-MM-dd a hh:mm:ss", Locale.getDefault());
            ParsePosition pos;

            String currentTime = dt1.format(new Date());
            // One timestamp is kept per combination, e.g. "ad_time" + "p1" + "m1" + "s1" +
            // "_2_java" for those codes.
            String key = "ad_time" + m_publisher + m_media + m_section + "_" + media_type + "_" + codeType;

            // When no time is stored yet, the block is skipped and the current time is saved
            // below, so the first ad always passes.
            if (!"".equals(track.getPreferences(ctx, key))) {

                String getTime = track.getPreferences(ctx, key);

                if (getTime == null || "".equals(getTime)) {
                    track.savePreferences(ctx, key, currentTime);
                    return isAdUse;
                }

                pos = new ParsePosition(0);

                long prevLongTime = dt1.parse(getTime, pos).getTime();
                long secondTime = Calendar.getInstance().getTime().getTime();

                // Example: saved 10:00:00, now 10:00:45, so sectime is 45; with ad_interval 60, 45
                // <= 60, so the call returns false and logs 15 seconds remaining, leaving the
                // saved time unchanged.
                long sectime = (secondTime - prevLongTime) / 1000;

                MzLog.d("interval_sec : " + m_publisher + ", " + m_media + ", " + m_section + ", " + media_type + ", " + codeType);

                // A non-numeric interval string throws here, which skips the save and returns
                // true.
                int ad_interval = Integer.parseInt(track.getInterval(ctx, m_publisher, m_media, m_section, media_type, codeType));
                MzLog.d("interval_sec : " + ad_interval);

                if (ad_interval > 0) {
                    if (sectime <= ad_interval) {
                        MzLog.i("It need interval Time (" + (ad_interval - sectime) + ")sec");
                        return false;
                    } else {
                        MzLog.i("sectime : " + sectime);
                    }
                } else {
                    MzLog.i("interval pass");
                }
            }

            // Reached only when the ad is allowed, so the interval always counts from the last
            // allowed ad.
            track.savePreferences(ctx, key, currentTime);

        } catch (Exception e) {

            if (MzLog.ISLOG)
                e.printStackTrace();
        }

        return isAdUse;

    }

    public interface AdViewCodeCompleteListener {
        void AdViewCodeComplete(boolean isAdUse);

        void AdViewCodeError(RequestNTCommon.CONNECTION mConntype);
    }

    /**
     * True for any non-null, non-empty string, including one made only of spaces.
     */
    public boolean stringCheck(String str) {
        if (str != null && !"".equals(str)) {
            return true;
        }
        return false;
    }

    /**
     * Compares only the API level; the release string is just logged. Returns true from KITKAT
     * (19) upward.
     */
    public boolean versionCheck() throws Exception {

        int apiVersion = android.os.Build.VERSION.SDK_INT;
        String releaseVersion = android.os.Build.VERSION.RELEASE;

        MzLog.d("★★★★★★★");
        MzLog.d("★ Release Version : 4.4이상에서만 구동 가능");
        MzLog.d("★ API Version : 19(KITKAT)이상에서만 구동 가능");
        MzLog.d("★ apiVersion : " + apiVersion);
        MzLog.d("★ releaseVersion : " + releaseVersion);
        MzLog.d("★★★★★★★");

        if (apiVersion > 0 && apiVersion >= NOT_SUPPORTED_VERSION) {
            return true;
        }

        return false;
    }

    /**
     * Logs the message and SDK details; if the package lookup fails, the app name stays "app".
     */
    public void version(Context ctx, String message) {

        String appName = "app";

        Log.d("MZ", message);

        String packageName = "app";

        try {
            packageName = ctx.getPackageName();
            appName = (String) ctx.getPackageManager().getApplicationLabel(ctx.getPackageManager()
                    .getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES));
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        Log.d("MZ", "appName : " + appName);
        Log.d("MZ", "packageName : " + packageName);
        Log.d("MZ", "version : " + AdInfoKey.SDK_VERSIONv2);
        Log.d("MZ", "release Date : " + AdInfoKey.SDK_RELEASEDATE);

    }

    /**
     * Returns the largest multiple of size that does not exceed width, for example size 50 and
     * width 175 gives 150, because 200 exceeds 175. For a positive size larger than width it
     * returns 0.
     */
    public int nearSize(int size, float width) {

        int rtn = 0;
        int cnt = 1;

        while (true) {

            int temp = size * cnt;
            if (temp <= width) {
                cnt++;
                rtn = temp;
            } else {
                return rtn;
            }

        }

    }

}
