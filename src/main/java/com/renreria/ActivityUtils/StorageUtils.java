package com.renreria.ActivityUtils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings store and its storage folders.
 */
public class StorageUtils {

    /** The one settings file of the app, "TopScanner" (the fax settings screen names it too). */
    public static SharedPreferences getpreferences(Context context) {
        return context.getSharedPreferences("TopScanner", Context.MODE_PRIVATE);
    }
}
