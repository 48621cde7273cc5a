/*
 * Stand-in for the offer-wall ad network's SDK (an ad service, not rebuilt): the wall shows as
 * a plain dialog of offers for the user the app named; closing it closes the wall.
 */
package offerwall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class OfferWall {
    private static String appId;
    private static String user = "";
    private static Dialog wall;

    private OfferWall() {
    }

    public static void init(Context context, String applicationId) {
        appId = applicationId;
    }

    public static void setUser(String userName) {
        user = userName;
    }

    public static void show(Activity activity, int type) {
        close();
        wall = new AlertDialog.Builder(activity).setTitle("Offer wall " + type)
                .setMessage("Offers of " + appId + " for " + user).setPositiveButton("닫기", null).show();
    }

    public static void close() {
        if (wall != null)
            wall.dismiss();
        wall = null;
    }
}
