/*
 * Binds the interstitial request to a new ParserMutiInter, so its parsed result is a
 * DataNTMutiInter.
 */
package com.mz.common.network.request;

import android.content.Context;
import android.os.Message;

import com.mz.common.network.parser.ParserMutiInter;

/**
 * The interstitial request.
 */
public class RequestMutiInter extends RequestNTCommon {

    public RequestMutiInter(Context context, String url, Message message) {
        super(context, url, message, new ParserMutiInter());
    }
}
