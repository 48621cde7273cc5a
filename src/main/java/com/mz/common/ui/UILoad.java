/*
 * Decodes a drawable resource, looked up by name, into a Bitmap. It then sends the Bitmap as a
 * message to the given Handler, so the image arrives on that Handler's thread. The logo and close
 * methods differ only in the drawable name they pass. The ad type and root layout they take do not
 * change the result.
 */
package com.mz.common.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;

import com.mz.common.MZUtils;

/**
 * Hands the ad badge and the close button image to the caller's Handler as Message.obj.
 */
public class UILoad {

    public enum ImageBaseUrl {
        BANNER, INTER
    }

    public void requestLogoImageLoader(ImageBaseUrl type, Context context, Handler handler) {
        deliver(context, "mz_ad_logo", handler);
    }

    public void requestCloseImageLoader(Context context, RelativeLayout root, Handler handler) {
        deliver(context, "mz_close", handler);
    }

    private void deliver(Context context, String drawable, Handler handler) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), MZUtils.getIdentifierDrawable(context, drawable));
        // obtainMessage takes the message from the Handler's pool and targets that Handler, so
        // sendMessage needs no other setup.
        Message msg = handler.obtainMessage();
        msg.obj = bitmap;
        handler.sendMessage(msg);
    }
}
