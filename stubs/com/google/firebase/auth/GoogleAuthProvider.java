// Stand-in for Firebase Auth (not served here): turns a Google ID token into a credential. The token is
// a JWT whose payload names the account ("sub") and its address ("email"); a token that is not one names
// an account by itself. Nothing is verified, as there is no server to verify against.
package com.google.firebase.auth;

import android.util.Base64;

import org.json.JSONObject;

public class GoogleAuthProvider {
    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        try {
            JSONObject claims = new JSONObject(new String(Base64.decode(idToken.split("\\.")[1],
                    Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP), "UTF-8"));
            return new AuthCredential(claims.getString("sub"), claims.optString("email", null));
        } catch (Exception notJwt) {
            return new AuthCredential(idToken, null);
        }
    }
}
