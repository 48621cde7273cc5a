/*
 * Binds the ending ad request to a new ParserEnd, so its parsed result is a DataNTEnd.
 */
package com.mz.common.network.request;

import android.content.Context;
import android.os.Message;

import com.mz.common.network.parser.ParserEnd;

/**
 * The ending ad request.
 */
public class RequestEnd extends RequestNTCommon {

    public RequestEnd(Context context, String url, Message message) {
        super(context, url, message, new ParserEnd());
    }
}
