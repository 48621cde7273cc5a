/*
 * Stand-in for Google Play services on the device, which is not rebuilt: answers the
 * advertising id client with this device's id, made once per run, or fails as on a device
 * without Play services while a test sets AVAILABLE false.
 */
package stubs;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.UUID;

@Implements(AdvertisingIdClient.class)
public class ShadowAdvertisingIdClient {
    private static final String DEVICE_AD_ID = UUID.randomUUID().toString();
    public static volatile boolean AVAILABLE = true;

    /**
     * The real client throws on the main thread; this stub doesn't.
     */
    @Implementation
    public static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) throws IOException {
        if (!AVAILABLE) {
            throw new IOException("Google Play services not available");
        }
        return new AdvertisingIdClient.Info(DEVICE_AD_ID, false);
    }
}
