package com.dorretec.android.share;

import android.content.Context;

/**
 * Reads the app's R.styleable entries by name, so the SDK needs no compile-time R.
 */
public class ParcelHelper {

    /**
     * The package whose generated R class is read; it never changes after construction.
     */
    private final String packageName;

    /**
     * "" means the context's own package.
     */
    public ParcelHelper(String packageName, Context context) {
        this.packageName = "".equals(packageName) ? context.getPackageName() : packageName;
    }

    public int[] getStyleableArray(String styleable) {
        return (int[]) getField(styleable);
    }

    public int getStyleableId(String styleable, String attr) {
        // The generated field for one attribute is named styleable + "_" + attr, for example
        // "MyView_textColor".
        return (Integer) getField(styleable + "_" + attr);
    }

    private Object getField(String name) {
        try {
            // Any lookup failure, from a missing R class to a missing field, is rethrown as
            // IllegalArgumentException naming the field.
            return Class.forName(packageName + ".R$styleable").getField(name).get(null);
        } catch (Exception e) {
            throw new IllegalArgumentException("R.styleable." + name, e);
        }
    }
}
