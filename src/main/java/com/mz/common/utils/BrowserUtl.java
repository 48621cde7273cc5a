package com.mz.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BrowserUtl {

    /**
     * Opens the url in the device's browser, in a task of its own; callable from any thread.
     */
    public static void callBrowser(Context context, boolean isNewTask, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a context that is not an Activity start the browser.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
