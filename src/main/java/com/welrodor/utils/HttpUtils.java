package com.welrodor.utils;

import android.util.Log;

import com.blankj.utilcode.util.SPStaticUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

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
}
