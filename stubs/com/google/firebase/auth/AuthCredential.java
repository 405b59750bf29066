// Stand-in for Firebase Auth (not served here): a credential from another sign-in provider, naming the
// account it stands for and its address (null when not known).
package com.google.firebase.auth;

public class AuthCredential {
    final String account;
    final String email;

    AuthCredential(String account, String email) {
        this.account = account;
        this.email = email;
    }
}
