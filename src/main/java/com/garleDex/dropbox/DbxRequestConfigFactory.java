package com.garleDex.dropbox;

import com.dropbox.core.DbxRequestConfig;

/**
 * The one Dropbox request configuration of the app.
 */
public class DbxRequestConfigFactory {
    private static DbxRequestConfig sDbxRequestConfig;

    public static DbxRequestConfig getRequestConfig() {
        if (sDbxRequestConfig == null) {
            sDbxRequestConfig = DbxRequestConfig.newBuilder("TopScanner").build();
        }
        return sDbxRequestConfig;
    }
}
