// Stand-in for Firebase Auth (not served here): settings of e-mail action links; only declared by the
// callers, never built.
package com.google.firebase.auth;

public class ActionCodeSettings {
    private ActionCodeSettings() {
    }
}
