/*
 * Native-game stand-in for HanpanGo's native methods (see NativeGame).
 */
package net.calreto.hanpango;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Every method here only records its call; none enters the game's native code as the real native
 * methods do.
 */
@Implements(HanpanGo.class)
public class ShadowHanpanGo extends ShadowActivity {
    @Implementation
    protected static void nativeCloseFullAd(boolean closed) {
        NativeGame.record("nativeCloseFullAd", closed);
    }

    @Implementation
    protected static void nativeClickFullAd(int network) {
        NativeGame.record("nativeClickFullAd", network);
    }

    @Implementation
    protected static void nativeClickBannerAd(int network) {
        NativeGame.record("nativeClickBannerAd", network);
    }

    @Implementation
    protected static void nativeCacheFullAd(int network, int value) {
        NativeGame.record("nativeCacheFullAd", network, value);
    }

    @Implementation
    protected static void nativeCompleteVideoAd() {
        NativeGame.record("nativeCompleteVideoAd");
    }

    @Implementation
    protected static void nativeAbortVideoAd() {
        NativeGame.record("nativeAbortVideoAd");
    }
}
