// Stand-in for the Dropbox SDK's sign-in screen (see Auth): there is no browser sign-in here. The local
// account approves at once: the screen asks Dropbox's authorize page for a code (no redirect, so the page
// answers with the code), exchanges it at the token endpoint with the SDK's DbxPKCEWebAuth, keeps the result in
// `result` and closes. Its requests trust the platform's certificates (the replacement server's), not the
// SDK's pinned ones.
package com.dropbox.core.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dropbox.core.DbxAppInfo;
import com.dropbox.core.DbxAuthFinish;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.DbxPKCEWebAuth;
import com.dropbox.core.DbxWebAuth;
import com.dropbox.core.TokenAccessType;
import com.dropbox.core.http.StandardHttpRequestor;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

public class AuthActivity extends Activity {
    static final String APP_KEY = "CONSUMER_KEY";
    static final String CLIENT = "CLIENT_IDENTIFIER";
    static final String ACCESS_TOKEN = "ACCESS_TOKEN";
    static final String EXPIRES_AT = "EXPIRES_AT";
    static final String REFRESH_TOKEN = "REFRESH_TOKEN";

    /** The result of the last sign-in: the credential's parts, or null. */
    public static Intent result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        result = null;
        final String appKey = getIntent().getStringExtra(APP_KEY);
        final DbxRequestConfig config = DbxRequestConfig.newBuilder(getIntent().getStringExtra(CLIENT))
                .withHttpRequestor(new StandardHttpRequestor(StandardHttpRequestor.Config.DEFAULT_INSTANCE) {
                    @Override
                    protected void configureConnection(HttpsURLConnection connection) {
                        connection.setSSLSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
                    }
                }).build();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent credential = null;
                try {
                    DbxPKCEWebAuth webAuth = new DbxPKCEWebAuth(config, new DbxAppInfo(appKey));
                    String page = webAuth.authorize(DbxWebAuth.newRequestBuilder().withNoRedirect()
                            .withTokenAccessType(TokenAccessType.OFFLINE).build());
                    String code;
                    try (InputStream in = new URL(page).openStream()) {
                        code = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
                    }
                    DbxAuthFinish finish = webAuth.finishFromCode(code);
                    credential = new Intent().putExtra(APP_KEY, appKey).putExtra(ACCESS_TOKEN, finish.getAccessToken())
                            .putExtra(EXPIRES_AT, (long) finish.getExpiresAt()).putExtra(REFRESH_TOKEN, finish.getRefreshToken());
                } catch (IOException | DbxException | RuntimeException e) {
                    e.printStackTrace();
                }
                final Intent signedIn = credential;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        result = signedIn;
                        finish();
                    }
                });
            }
        }).start();
    }
}
