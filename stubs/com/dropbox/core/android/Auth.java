// Stand-in for the Dropbox SDK's Android sign-in (com.dropbox.core.android.Auth of dropbox-core-sdk, served but
// written in Kotlin, whose runtime is not on the class path, and whose token exchange trusts only the SDK's
// pinned certificates, so that it can't reach a replacement server). This class comes before the served one
// on the class path. startOAuth2PKCE opens AuthActivity, which signs in the local account with the SDK's own
// DbxPKCEWebAuth at Dropbox's authorize and token endpoints (the replacement server in stubs/replacement);
// getDbxCredential hands on the credential it got.
package com.dropbox.core.android;

import android.content.Context;
import android.content.Intent;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.oauth.DbxCredential;

public class Auth {

    public static void startOAuth2PKCE(Context context, String appKey, DbxRequestConfig requestConfig) {
        context.startActivity(new Intent(context, AuthActivity.class)
                .putExtra(AuthActivity.APP_KEY, appKey)
                .putExtra(AuthActivity.CLIENT, requestConfig.getClientIdentifier()));
    }

    /** The credential of the last sign-in, null when there was none or it failed. */
    public static DbxCredential getDbxCredential() {
        Intent result = AuthActivity.result;
        if (result == null) {
            return null;
        }
        return new DbxCredential(result.getStringExtra(AuthActivity.ACCESS_TOKEN), result.getLongExtra(AuthActivity.EXPIRES_AT, 0),
                result.getStringExtra(AuthActivity.REFRESH_TOKEN), result.getStringExtra(AuthActivity.APP_KEY));
    }
}
