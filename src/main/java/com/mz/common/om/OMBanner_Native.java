package com.mz.common.om;

import android.content.Context;

/**
 * Measurement session of an image creative.
 */
public class OMBanner_Native extends OMCommon {

    /**
     * Behaves exactly as OMCommon; only the type differs.
     */
    public OMBanner_Native(Context context) {
        super(context);
    }
}
