package com.mz.common.network.request;

import android.content.Context;
import android.os.Message;

import com.mz.common.network.parser.ParserSimple;

/**
 * A tracking url (impression, click): only that it was reached counts.
 */
public class RequestSimple extends RequestNTCommon {

    /**
     * The body goes to ParserSimple; a body it rejects still reports PARSER_FAIL.
     */
    public RequestSimple(Context context, String url, Message message) {
        super(context, url, message, new ParserSimple());
    }
}
