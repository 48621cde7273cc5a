package com.mz.common.om;

import android.content.Context;

/**
 * Measurement session of an html creative shown in a WebView.
 */
public class OMBanner_Webview extends OMCommon {

    /**
     * Behaves exactly as OMCommon; only the type differs.
     */
    public OMBanner_Webview(Context context) {
        super(context);
    }
}
