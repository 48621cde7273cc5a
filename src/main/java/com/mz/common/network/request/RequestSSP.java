/*
 * Binds the SSP banner request to a new ParserSSP; sending and delivery stay in RequestNTCommon.
 */
package com.mz.common.network.request;

import android.content.Context;
import android.os.Message;

import com.mz.common.network.parser.ParserSSP;

/**
 * The SSP banner request.
 */
public class RequestSSP extends RequestNTCommon {

    public RequestSSP(Context context, String url, Message message) {
        super(context, url, message, new ParserSSP());
    }
}
