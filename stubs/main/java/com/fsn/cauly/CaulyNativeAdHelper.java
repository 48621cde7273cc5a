/*
 * Stand-in for the Cauly SDK's native ad list helper (see CaulyAdView): keeps the native ad
 * view of each list row and hands it to the list's adapter.
 */
package com.fsn.cauly;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class CaulyNativeAdHelper {
    private static final CaulyNativeAdHelper instance = new CaulyNativeAdHelper();
    private final SparseArray<CaulyNativeAdView> rows = new SparseArray<>();

    public static CaulyNativeAdHelper getInstance() {
        return instance;
    }

    public void add(Context context, ListView listView, int position, CaulyNativeAdView view) {
        if (view.getParent() != null)
            ((ViewGroup) view.getParent()).removeView(view);
        rows.put(position, view);
    }

    public View getView(ListView listView, int position, View convertView) {
        return rows.get(position);
    }

    public void destroy() {
        rows.clear();
    }
}
