package com.mz.common.network.request;

import android.content.Context;
import android.os.Message;

/**
 * Told on the request's Handler thread how a request ended.
 */
public interface OnConnectionListener {
    /**
     * message is the Message given to the request's constructor, passed back unchanged.
     */
    void onConnection(Context context, RequestNTCommon.CONNECTION _enmConnection, RequestNTCommon _reqCommon, Message message);

    /**
     * Posted to the main thread rather than to the request's Handler.
     */
    void onInternetNotSupport(Context context, RequestNTCommon _reqCommon, Message message);
}
