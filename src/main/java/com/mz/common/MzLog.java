/*
 * Wraps android.util.Log under one fixed tag, with all output gated by the static ISLOG flag,
 * which starts as false. Every level method routes to logLargeString, which splits long text into
 * 3000-character pieces, and mylog then picks the Log level from a one-letter flag. toast does
 * nothing unless ISLOG is set, and getTime returns an empty string unless ISLOG is set.
 */
package com.mz.common;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MzLog {
    private static final String TAG = "MZ";
	/**
	 * Mutable switch that other classes also check before printing stack traces; setting it to
	 * true enables every output in this class.
	 */
	public static boolean ISLOG = false;
    static public Context con = null;
    
    private static final boolean ISFILEPOSITION = false;
    public static final String BROADCAST_ACTION = "com.broadcast.aplus.log";
    public static final String BROADCAST_KEY = "mzlog_key";
    private static final boolean ISBROADCAST = false;
    
    public static final void ntlog(String msg) {
        if (ISLOG) logLargeString(msg,"d");
    }
	public static final void datalog(String msg) {
        if (ISLOG) logLargeString(msg,"d");
    }
    public static final void filelog(String msg) {
        if (ISLOG) logLargeString(msg,"d");
    }
    public static final void e(String msg) {
        if (ISLOG) logLargeString(msg,"e");
    }
    public static final void d(String msg) {
        if (ISLOG) logLargeString(msg,"d");
    }
    public static final void i(String msg) {
        if (ISLOG) logLargeString(msg,"i");
    }
    public static final void v(String msg) {
        if (ISLOG) logLargeString(msg,"v");
    }
    public static final void w(String msg) {
        if (ISLOG) logLargeString(msg,"w");
    }
    public static final void log(String msg) {
        if (ISLOG) logLargeString(msg,"v");
    }
    
    private static String buildLogInfo() {
        StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[4];
        return "[ " + stackTraceElement.getFileName() + " / " + stackTraceElement.getMethodName() + " / " + stackTraceElement.getLineNumber() + " ] ";
    }
	
	public static final void toast(Context c, String text) {
        // Duration 0 is Toast.LENGTH_SHORT.
        if (ISLOG) Toast.makeText(c, text, 0).show();
    }
    
    public static final String getTime() {
        if (ISLOG) {
            SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
            return sdfNow.format(new Date(System.currentTimeMillis()));
        } else return "";
    }
	
	public static void logLargeString(String str, String flag) { // message size : 4000 limit(AOS)
        // Recurses on the remainder, so a 7000-character message is logged as pieces of 3000, 3000
        // and 1000.
        if(str.length() > 3000) {
            mylog(str.substring(0, 3000), flag);
            logLargeString(str.substring(3000), flag);
        } else {
            mylog(str, flag);
        }
    }
    
    private static void mylog(String msg, String flag) {
        if (ISLOG) {
            // A flag other than the five listed logs nothing.
            if ("i".equals(flag)) Log.i(TAG,msg);
            else if ("v".equals(flag)) Log.v(TAG,msg);
            else if ("w".equals(flag)) Log.w(TAG,msg);
            else if ("e".equals(flag)) Log.e(TAG,msg);
            else if ("d".equals(flag)) Log.d(TAG,msg);
        }
    }
}
