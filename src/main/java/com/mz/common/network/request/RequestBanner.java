/*
 * Binds the banner request to a new ParserBanner, so its parsed result is a DataNTBanner.
 */
package com.mz.common.network.request;

import android.content.Context;
import android.os.Message;

import com.mz.common.network.parser.ParserBanner;

/**
 * The banner request.
 */
public class RequestBanner extends RequestNTCommon {

    public RequestBanner(Context context, String url, Message message) {
        super(context, url, message, new ParserBanner());
    }
}
