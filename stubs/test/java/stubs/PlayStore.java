/*
 * Stand-in for the Play Store's in-app billing service (a host program, not rebuilt). Bound for
 * the billing intent under Robolectric, it keeps a catalogue and the items owned. Its purchase
 * screen answers unpaid (the user cancelled) unless a test's own call lets a purchase through,
 * and it cannot sign: the signature it hands out never verifies against the app's key.
 */
package stubs;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static org.robolectric.Shadows.shadowOf;

public class PlayStore extends IInAppBillingService.Stub {
    private final Application app;
    /** Catalogue: sku to {title, description, price}. */
    public final Map<String, String[]> catalogue = new ConcurrentHashMap<>();
    /** Owned purchases: sku to purchase JSON. */
    public final Map<String, String> owned = new ConcurrentHashMap<>();
    private final Set<String> letThrough = ConcurrentHashMap.newKeySet();
    private volatile String pendingSku, pendingPayload;

    private PlayStore(Application app) {
        this.app = app;
    }

    /** Installs the store on the device: binding the billing intent reaches it. */
    public static PlayStore install(Application app) {
        PlayStore store = new PlayStore(app);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"), store);
        return store;
    }

    /** The next purchase of the item is paid. */
    public void letPurchaseThrough(String sku) {
        letThrough.add(sku);
    }

    public String pendingPayload() {
        return pendingPayload;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // The real store on API 3 also supports "subs". This one answers 3 for every type but
        // inapp.
        return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            String[] item = catalogue.get(sku);
            if (item != null)
                details.add(new JSONObject(Map.of("productId", sku, "type", type, "title", item[0],
                        "description", item[1], "price", item[2])).toString());
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        if (owned.containsKey(sku)) {
            answer.putInt("RESPONSE_CODE", 7);
        } else if (!catalogue.containsKey(sku)) {
            answer.putInt("RESPONSE_CODE", 4);
        } else {
            pendingSku = sku;
            pendingPayload = developerPayload;
            answer.putInt("RESPONSE_CODE", 0);
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0,
                    new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku), PendingIntent.FLAG_IMMUTABLE));
        }
        return answer;
    }

    /** What the purchase screen gives back to the app for the pending purchase. */
    public Instrumentation.ActivityResult purchaseScreenResult() throws Exception {
        String sku = pendingSku;
        pendingSku = null;
        Intent data = new Intent();
        if (sku == null || !letThrough.remove(sku)) {
            data.putExtra("RESPONSE_CODE", 1);
            return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, data);
        }
        String json = new JSONObject(Map.of("orderId", "GPA." + UUID.randomUUID(), "packageName", app.getPackageName(),
                "productId", sku, "purchaseTime", System.currentTimeMillis(), "purchaseState", 0,
                "developerPayload", pendingPayload, "purchaseToken", UUID.randomUUID().toString())).toString();
        owned.put(sku, json);
        data.putExtra("RESPONSE_CODE", 0);
        data.putExtra("INAPP_PURCHASE_DATA", json);
        data.putExtra("INAPP_DATA_SIGNATURE", signature());
        return new Instrumentation.ActivityResult(Activity.RESULT_OK, data);
    }

    /** The store holds no key of the app's, so its signature is only random bytes. */
    private static String signature() {
        byte[] bytes = new byte[256];
        new SecureRandom().nextBytes(bytes);
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        // Every owned item is listed whatever type is asked, and INAPP_CONTINUATION_TOKEN is never
        // set. The real store lists only the type asked and pages long lists.
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(owned.keySet()));
        ArrayList<String> data = new ArrayList<>(), signatures = new ArrayList<>();
        for (String json : owned.values()) {
            data.add(json);
            signatures.add(signature());
        }
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Map.Entry<String, String> entry : owned.entrySet()) {
            if (purchaseToken.equals(token(entry.getValue()))) {
                owned.remove(entry.getKey());
                return 0;
            }
        }
        return 8;
    }

    private static String token(String json) {
        try {
            return new JSONObject(json).getString("purchaseToken");
        } catch (Exception e) {
            return null;
        }
    }
}
