package com.garleDex.dropbox;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.StandardHttpRequestor;

import javax.net.ssl.HttpsURLConnection;

/**
 * The one Dropbox request configuration of the app. With the setting (system property)
 * topscanner.dropbox.platformtrust=true its requests trust the platform's certificates instead of the
 * SDK's pinned ones, so that a Dropbox replacement server on this machine can answer them (the tests).
 */
public class DbxRequestConfigFactory {
    private static DbxRequestConfig sDbxRequestConfig;

    public static DbxRequestConfig getRequestConfig() {
        if (sDbxRequestConfig == null) {
            DbxRequestConfig.Builder builder = DbxRequestConfig.newBuilder("TopScanner");
            if (Boolean.getBoolean("topscanner.dropbox.platformtrust")) {
                builder.withHttpRequestor(new StandardHttpRequestor(StandardHttpRequestor.Config.DEFAULT_INSTANCE) {
                    @Override
                    protected void configureConnection(HttpsURLConnection connection) {
                        connection.setSSLSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
                    }
                });
            }
            sDbxRequestConfig = builder.build();
        }
        return sDbxRequestConfig;
    }
}
