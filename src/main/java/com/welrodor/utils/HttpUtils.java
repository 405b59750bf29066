package com.welrodor.utils;

import android.util.Log;

import com.blankj.utilcode.util.SPStaticUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Response;
import com.phaxio.Phaxio;

/**
 * Calls to the app's own fax server. Its base address is the setting (Java system property)
 * topscanner.fax.server; without it there is no server and each call fails.
 */
public class HttpUtils {

    static String faxServer() {
        return System.getProperty("topscanner.fax.server");
    }

    /**
     * Fetches the white list of users (a JSON array of WhiteUserInfoBean) into SPStaticUtils'
     * WHITE_USER_LIST. On failure the list kept from before stays.
     */
    public static void getWhiteUserInfo() {
        if (faxServer() == null) {
            Log.i("HttpUtils", "getWhiteUserInfo: no fax server");
            return;
        }
        OkGo.<String>get(faxServer() + "/getWhiteUserInfo").execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                SPStaticUtils.put("WHITE_USER_LIST", response.body());
            }

            @Override
            public void onError(Response<String> response) {
                Log.i("HttpUtils", "getWhiteUserInfo failed: " + response.body());
            }
        });
    }

    /** The headers of every call to the fax server: it answers JSON. */
    public static HttpHeaders httpHeaders() {
        HttpHeaders headers = new HttpHeaders();
        headers.put("Accept", "application/json");
        return headers;
    }

    /** Keeps the Phaxio key pair the fax server handed out, for sending and for polling later. */
    public static void savePhaxioInfo(String secret, String key) {
        SPStaticUtils.put("PHAXIO_SECRET", secret);
        SPStaticUtils.put("PHAXIO_KEY", key);
    }

    /** A Phaxio client with the key pair kept last. */
    public static Phaxio phaxioInfo() {
        return new Phaxio(SPStaticUtils.getString("PHAXIO_KEY"), SPStaticUtils.getString("PHAXIO_SECRET"));
    }
}
