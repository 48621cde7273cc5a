/*
 * Keeps the ad SDK's server settings in one private preferences file, as strings except for the
 * boolean pkg_flag. requestConf and SendTagetRequest each build a URL from UrlManager and
 * ParamManager and hand it to request, together with a parser and a storing step. request sends it
 * through Nt and runs the storing step only on a clean answer, before it tells the listener.
 * requestConf should run first, because it stores pkg_target_term, the seconds that
 * SendTagetRequest adds to set the next due time; without it the term reads as 0 and the list is
 * due again at once.
 */
package com.dorretec.android.share;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.dorretec.android.network.ParamManager;
import com.dorretec.android.network.UrlManager;
import com.mz.common.MzLog;
import com.mz.common.network.Nt;
import com.mz.common.network.data.DataAD;
import com.mz.common.network.data.DataNTCommon;
import com.mz.common.network.data.DataNTConf;
import com.mz.common.network.data.DataNTPkgAgList;
import com.mz.common.network.data.DataSection;
import com.mz.common.network.parser.ParserConf;
import com.mz.common.network.parser.ParserNTCommon;
import com.mz.common.network.parser.ParserPkgAgList;
import com.mz.common.network.request.OnConnectionListener;
import com.mz.common.network.request.RequestNTCommon;

import java.util.Calendar;
import java.util.Map;

/**
 * Fetches the SDK configuration and the package-targeting list from the ad server and keeps
 * what ShareUtil and ParamManager read back. Every request ends in exactly one callback.
 */
public class Track {

    /**
     * Every Track instance reads and writes this same file, so values stored by one request are
     * seen by any later reader.
     */
    private static final String PREFERENCES = "mz_track";

    public interface TrackCompleteListener {
        void onTrackComplete();

        /**
         * Gets the connection outcome as it came, SERVER_FAIL when the server answered with an
         * error code other than "0", or NETWORK_FAIL when the URL could not be built or the device
         * has no internet.
         */
        void onTrackError(RequestNTCommon.CONNECTION mConntype);
    }

    /**
     * "" when the key is not stored.
     */
    public String getPreferences(Context context, String key) {
        return context.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE).getString(key, "");
    }

    public void savePreferences(Context context, String key, String value) {
        context.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public boolean getAppPreferencesBoolean(Context context, String key) {
        return context.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE).getBoolean(key, false);
    }

    /**
     * Seconds that must pass between two shows of the placement; "0" when the server set none.
     */
    public String getInterval(Context context, String pub, String med, String sec, int mediaType, String codeType) {
        // Example: pub "1", med "2", sec "3", mediaType 0 and codeType "b" give the key
        // "interval123_0_b". It is found only when the server sent an interval whose map key is
        // "123_0_b", since requestConf stores each interval under "interval" plus its key.
        String interval = getPreferences(context, "interval" + pub + med + sec + "_" + mediaType + "_" + codeType);
        return "".equals(interval) ? "0" : interval;
    }

    /**
     * Asks for the configuration and stores when it is next due (conf_period, absolute ms), the
     * trusted hosts, package targeting and the intervals.
     */
    public void requestConf(final Context ctx, String pub, String med, String sec, int mediaType, String codeType,
                            final TrackCompleteListener listener) {
        String url;
        try {
            // If either manager fails, no request is sent and the listener gets NETWORK_FAIL once.
            url = UrlManager.getInstance().urlPkgConf(ctx) + new ParamManager(ctx).getParamInitInfo();
        } catch (Exception e) {
            MzLog.e("requestConf : " + e);
            listener.onTrackError(RequestNTCommon.CONNECTION.NETWORK_FAIL);
            return;
        }
        request(ctx, url, new ParserConf(), listener, new OnResult() {
            @Override
            public void onResult(Object result) {
                DataNTConf conf = (DataNTConf) result;
                long now = Calendar.getInstance().getTimeInMillis();
                // conf_period is in seconds: with now at 1,000,000 ms and a period of 3600,
                // 4,600,000 is stored as the absolute time the configuration is next due.
                savePreferences(ctx, "conf_period", String.valueOf(now + conf.getConf_period() * 1000));
                savePreferences(ctx, "hostname", conf.getHostname());
                // Only the exact text "1" sets the flag; any other value, or none, stores false.
                ctx.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE).edit()
                        .putBoolean("pkg_flag", "1".equals(conf.getPkg_flag())).commit();
                savePreferences(ctx, "pkg_target_term", String.valueOf(conf.getPkg_target_period()));
                // Until a list was fetched, the package target list is due at once.
                if ("".equals(getPreferences(ctx, "pkg_target_period"))) {
                    savePreferences(ctx, "pkg_target_period", String.valueOf(now));
                }
                // Intervals are overwritten key by key; keys that the new configuration leaves out
                // keep their older value.
                for (Map.Entry<String, String> interval : conf.getInterval().entrySet()) {
                    savePreferences(ctx, "interval" + interval.getKey(), interval.getValue());
                }
            }
        });
    }

    /**
     * Asks for the ad groups of the media's sections, keeps those whose package lists match the
     * installed packages, '$'-joined under "ad_group_no" + publisher + media + section, and sets
     * when the list is next due.
     */
    public void SendTagetRequest(final Context ctx, String pub, String med, String codeType,
                                 final TrackCompleteListener listener) {
        String url;
        try {
            url = UrlManager.getInstance().urlPkgList(ctx) + new ParamManager(ctx).getParamPkgList(pub, med);
        } catch (Exception e) {
            MzLog.e("SendTagetRequest : " + e);
            listener.onTrackError(RequestNTCommon.CONNECTION.NETWORK_FAIL);
            return;
        }
        request(ctx, url, new ParserPkgAgList(), listener, new OnResult() {
            @Override
            public void onResult(Object result) {
                // Each section's entry is rewritten on every fetch; a section with no targeted
                // group stores "", which getPreferences cannot tell from a missing key.
                for (DataSection section : ((DataNTPkgAgList) result).getListSection()) {
                    StringBuilder groups = new StringBuilder();
                    for (DataAD ad : section.getListAD()) {
                        if (isTargeted(ctx, ad)) {
                            // The "$" goes only before the second and later numbers, so targeted
                            // groups 7 and 9 give "7$9".
                            groups.append(groups.length() > 0 ? "$" : "").append(ad.getAd_group_no());
                        }
                    }
                    savePreferences(ctx, "ad_group_no" + section.getPublisher_no() + section.getMedia_no()
                            + section.getSection_no(), groups.toString());
                }
                // The leading "0" lets a missing term parse as 0, which makes the list due again
                // at once, while a stored "30" reads as "030", still 30 seconds.
                long term = Long.parseLong("0" + getPreferences(ctx, "pkg_target_term"));
                // A term of 86400, for example, sets the next fetch one day after now.
                savePreferences(ctx, "pkg_target_period",
                        String.valueOf(Calendar.getInstance().getTimeInMillis() + term * 1000));
            }
        });
    }

    private interface OnResult {
        void onResult(Object result);
    }

    private void request(Context ctx, String url, ParserNTCommon parser, final TrackCompleteListener listener,
                         final OnResult onResult) {
        RequestNTCommon request = new RequestNTCommon(ctx, url, null, parser);
        request.setConnectionListener(new OnConnectionListener() {
            @Override
            public void onConnection(Context context, RequestNTCommon.CONNECTION _enmConnection, RequestNTCommon _reqCommon, Message message) {
                if (_enmConnection != RequestNTCommon.CONNECTION.NETWORK_SUCCESS) {
                    listener.onTrackError(_enmConnection);
                } else if (!"0".equals(((DataNTCommon) _reqCommon.getResult()).getError_code())) {
                    listener.onTrackError(RequestNTCommon.CONNECTION.SERVER_FAIL);
                } else {
                    // Storing comes before onTrackComplete so that the listener already reads the
                    // new values.
                    onResult.onResult(_reqCommon.getResult());
                    listener.onTrackComplete();
                }
            }

            @Override
            public void onInternetNotSupport(Context context, RequestNTCommon _reqCommon, Message message) {
                listener.onTrackError(RequestNTCommon.CONNECTION.NETWORK_FAIL);
            }
        });
        // new Handler() binds to the calling thread's Looper, so request needs a thread that has
        // one.
        new Nt(ctx, new Handler(), false, false).request(request);
    }

    /**
     * A group is kept when its targeted packages are installed (all of them, or any one when
     * and_yn is off) and none of its filtered packages is.
     */
    private boolean isTargeted(Context ctx, DataAD ad) {
        // With targeting off (pkg_target not "1") the group passes; otherwise and_yn chooses
        // all-installed over any-installed.
        boolean target = !"1".equals(ad.getPkg_target()) || isInstalled(ctx, ad.getPkg_target_list(), ad.isAnd_yn());
        // The filter list is checked in any-mode: one installed filtered package drops the group.
        boolean filtered = "1".equals(ad.getPkg_filter()) && isInstalled(ctx, ad.getPkg_filter_list(), false);
        return target && !filtered;
    }

    /**
     * With all=true the loop stops with false at the first missing package; with all=false it
     * stops with true at the first installed one; if it runs out of names it returns all. Example:
     * "a, b" with all=false, a missing and b installed returns true at b. An empty or blank-only
     * list gives true in all-mode and false in any-mode.
     */
    private boolean isInstalled(Context ctx, String packages, boolean all) {
        for (String pkg : packages.split(",")) {
            if (pkg.trim().length() == 0) {
                continue;
            }
            boolean installed;
            try {
                // getPackageInfo throws NameNotFoundException for a package that is not installed;
                // names are trimmed, so spaces after the commas do not matter.
                ctx.getPackageManager().getPackageInfo(pkg.trim(), 0);
                installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                installed = false;
            }
            if (installed != all) {
                return installed;
            }
        }
        return all;
    }
}
