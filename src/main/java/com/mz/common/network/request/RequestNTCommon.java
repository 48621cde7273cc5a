package com.mz.common.network.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dorretec.android.share.AdInfoKey;
import com.mz.common.MzLog;
import com.mz.common.network.parser.ParserNTCommon;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * One GET request that Nt runs: its url and timeouts, the parser for its response, and the
 * listener told of the outcome through the Handler Nt was given.
 */
public class RequestNTCommon {

    /**
     * Only process sets PARSER_FAIL, and only in place of a NETWORK_SUCCESS whose body did not
     * parse. The other states pass through as given.
     */
    public enum CONNECTION {
        NETWORK_SUCCESS, NETWORK_FAIL, SERVER_FAIL, TIMEOUT,
        /**
         * The server answered with an empty or unreadable body.
         */
        PARSER_FAIL
    }

    private final Context context;
    private final String url;
    private final Message message;
    private final ParserNTCommon parser;
    private OnConnectionListener connectionListener;
    /**
     * Set only by a successful parse and never cleared here.
     */
    private Object result;

    public RequestNTCommon(Context context, String url, Message message, ParserNTCommon parser) {
        this.context = context;
        this.url = url;
        this.message = message;
        this.parser = parser;
    }

    /**
     * null when the url is malformed.
     */
    public URL getUrl() {
        try {
            // Built anew on each call, so a malformed url is logged every time it is asked for.
            return new URL(url);
        } catch (MalformedURLException e) {
            MzLog.ntlog("bad url : " + url);
            return null;
        }
    }

    public String getUrlString() {
        return url;
    }

    public String getMethod() {
        return "GET";
    }

    public String getBody() {
        return "";
    }

    /**
     * Read from AdInfoKey on each call, so a change there applies to connections opened after it.
     */
    public int getConnectionTimeOut() {
        return AdInfoKey.mConnectTimeOut;
    }

    public int getReadTimeout() {
        return AdInfoKey.mReadTimeOut;
    }

    /**
     * The parsed response; set whenever the listener is told NETWORK_SUCCESS.
     */
    public Object getResult() {
        return result;
    }

    public void setConnectionListener(OnConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    /**
     * Runs on Nt's worker thread: parses a successful response, then tells the listener through
     * the handler.
     */
    public void process(final Context ctx, InputStream is, Handler handler, boolean isError, CONNECTION state) {
        // Only a success is parsed; any other state is passed on with the stream left unread.
        if (state == CONNECTION.NETWORK_SUCCESS) {
            try {
                // A false return and an exception both become PARSER_FAIL, so NETWORK_SUCCESS
                // always reaches the listener with the parser's result set.
                if (parser.doParser(ctx, is)) {
                    result = parser.getResult();
                } else {
                    state = CONNECTION.PARSER_FAIL;
                }
            } catch (Exception e) {
                MzLog.ntlog("parse fail : " + e);
                state = CONNECTION.PARSER_FAIL;
            }
        }
        // The posted Runnable can capture only final or effectively final values, and state is
        // reassigned above.
        final CONNECTION connection = state;
        // The listener is read when the Runnable runs, so a listener set or cleared before then is
        // the one that counts.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (connectionListener != null) {
                    connectionListener.onConnection(ctx, connection, RequestNTCommon.this, message);
                }
            }
        });
    }

    /**
     * Nt found the device offline; the listener is told on the main thread.
     */
    public void onInternetNotSupport() {
        // Uses the main looper rather than Nt's handler, so the listener always hears this on the
        // main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (connectionListener != null) {
                    connectionListener.onInternetNotSupport(context, RequestNTCommon.this, message);
                }
            }
        });
    }
}
