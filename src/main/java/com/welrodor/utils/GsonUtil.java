package com.welrodor.utils;

import com.google.gson.Gson;

/**
 * The one Gson of the app.
 */
public class GsonUtil {
    private static final Gson gson = new Gson();

    public static Gson getGson() {
        return gson;
    }
}
