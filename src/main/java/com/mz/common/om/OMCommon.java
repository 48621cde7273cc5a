package com.mz.common.om;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.mz.common.MzLog;
import com.mz.common.network.data.DataVerification;

import java.util.ArrayList;

/**
 * Measurement session of one creative: it lets the creative load, injects the verification
 * scripts it is given and tells its listeners when the session starts and ends. The Open
 * Measurement library itself is not part of this app.
 */
public abstract class OMCommon {

    public interface RequestListener {
        /**
         * This class always passes a level of 0.
         */
        void reqeust(int level);
    }

    public interface SessionListener {
        /**
         * This class always passes a state of 0 to both callbacks.
         */
        void onStart(int state);

        void onFinish(int state);
    }

    protected final Context mContext;
    private RequestListener mRequestListener;
    private SessionListener mSessionListener;
    /**
     * Never null, because setVerification puts an empty list in place of null.
     */
    private ArrayList<DataVerification> mVerifications = new ArrayList<DataVerification>();
    private View mAdView;
    private boolean mStarted = false;

    protected OMCommon(Context context) {
        mContext = context;
    }

    public void setRequestListener(RequestListener listener) {
        mRequestListener = listener;
    }

    /**
     * The creative is ready to load; the listener loads it.
     */
    public void request() {
        if (mRequestListener != null) {
            mRequestListener.reqeust(0);
        }
    }

    /**
     * false when there is nothing to verify, so no session is held.
     */
    public boolean setVerification(ArrayList<DataVerification> verifications) {
        // The caller's list is kept, not copied, so later changes to it affect what sessionStart
        // checks.
        mVerifications = verifications != null ? verifications : new ArrayList<DataVerification>();
        return !mVerifications.isEmpty();
    }

    public void setSessionListener(SessionListener listener) {
        mSessionListener = listener;
    }

    public void createOmObject(View adView) {
        mAdView = adView;
    }

    public void addFriendlyObstruction(View view) {
        MzLog.d("omsdk : friendly obstruction " + view);
    }

    public void sessionStart() {
        // A second start, or a start with no verifications, does nothing, so onStart fires at most
        // once per session.
        if (mStarted || mVerifications.isEmpty()) {
            return;
        }
        mStarted = true;
        // mAdView is null here if createOmObject was not called first; it is only logged.
        MzLog.d("omsdk : session start " + mAdView);
        if (mSessionListener != null) {
            mSessionListener.onStart(0);
        }
    }

    public void sessionFinish() {
        // Finishing without a running session does nothing. After a finish, sessionStart can run
        // again.
        if (!mStarted) {
            return;
        }
        mStarted = false;
        MzLog.d("omsdk : session finish");
        if (mSessionListener != null) {
            mSessionListener.onFinish(0);
        }
    }

    public void loaded(Object properties) {
        MzLog.d("omsdk : loaded");
    }

    public void impression() {
        MzLog.d("omsdk : impression " + mAdView);
    }

    /**
     * Loads the html creative with its verification scripts ahead of it.
     */
    public boolean onLoadInWebview(WebView webView, String html, ArrayList<DataVerification> verifications) {
        try {
            StringBuilder scripts = new StringBuilder();
            if (verifications != null) {
                for (DataVerification v : verifications) {
                    // Scripts go ahead of the html in list order, so they load before the
                    // creative's own markup.
                    scripts.append("<script src=\"").append(v.getJs_url()).append("\" data-vendor=\"")
                            .append(v.getVendor()).append("\" data-params=\"").append(v.getParams())
                            .append("\"></script>");
                }
            }
            // loadDataWithBaseURL takes the html as given, with no percent-encoding.
            webView.loadDataWithBaseURL(null, scripts + html, "text/html", "utf-8", null);
            return true;
        } catch (Exception e) {
            MzLog.e("omsdk : " + e);
            return false;
        }
    }
}
