/*
 * Stand-in for the Cauly SDK's logger (see CaulyAdView).
 */
package com.fsn.cauly;

public class Logger {
    public enum LogLevel { Debug, Info, Warn, Error, None }

    public static void setLogLevel(LogLevel level) {
    }
}
