package com.mz.common.network;

/**
 * The ad hosts named by the server's configuration. Connections are checked by the platform's
 * own certificate and hostname rules; nothing here trusts more than the platform does.
 */
public class SslConnect {

    /**
     * Public and mutable. It starts empty, so no host is listed until something assigns it.
     */
    public static String[] MZHOSTNAME = new String[0];
}
