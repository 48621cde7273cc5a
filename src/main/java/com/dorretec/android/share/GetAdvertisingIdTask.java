/*
 * Fetches the device advertising id on an AsyncTask worker thread and hands it to the listener on
 * the main thread in onPostExecute. Any exception from the lookup is logged and turns into a null
 * result.
 */
package com.dorretec.android.share;

import android.content.Context;
import android.os.AsyncTask;

import com.mz.common.MzLog;
import com.mz.common.listener.AdvertisingIdListener;
import com.mz.common.utils.AdvertisingIdClient;

public class GetAdvertisingIdTask extends AsyncTask<Void, Integer, AdvertisingIdClient.AdInfo> {

    private Context context;
    private AdvertisingIdListener listener;

    public GetAdvertisingIdTask(Context context, AdvertisingIdListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected AdvertisingIdClient.AdInfo doInBackground(Void... params) {
        AdvertisingIdClient.AdInfo adInfo = null;

        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (Exception ed) {
            MzLog.i(ed.getMessage());
        }

        return adInfo;
    }

    @Override
    protected void onPostExecute(AdvertisingIdClient.AdInfo adInfo) {
        super.onPostExecute(adInfo);
        // Called even when the lookup failed, so adInfo here may be null.
        listener.onReceivedAdvertisingId(adInfo);
    }
}
