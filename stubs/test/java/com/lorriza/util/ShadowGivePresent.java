/*
 * Native-game stand-in for GivePresent's native methods (see net.calreto.hanpango.NativeGame).
 */
package com.lorriza.util;

import net.calreto.hanpango.NativeGame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Methods only record calls; the game's native handlers never run.
 */
@Implements(GivePresent.class)
public class ShadowGivePresent {
    @Implementation
    protected static void nativeGivePresentFail(int reason) {
        NativeGame.record("nativeGivePresentFail", reason);
    }

    @Implementation
    protected static void nativeGivePresentSuccess(String itemCode, String recipientPhone, String recipientName) {
        NativeGame.record("nativeGivePresentSuccess", itemCode, recipientPhone, recipientName);
    }
}
