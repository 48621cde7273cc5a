/*
 * Native-game stand-in for AMGSMSManager's native methods (see net.calreto.hanpango.NativeGame).
 */
package com.lorriza.util;

import net.calreto.hanpango.NativeGame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Methods only record calls; the game's native handlers never run.
 */
@Implements(AMGSMSManager.class)
public class ShadowAMGSMSManager {
    @Implementation
    protected static void nativeSMSSendSuccess(String ticket) {
        NativeGame.record("nativeSMSSendSuccess", ticket);
    }

    @Implementation
    protected static void nativeSMSSendFail(String ticket, boolean isCancel) {
        NativeGame.record("nativeSMSSendFail", ticket, isCancel);
    }
}
