// Stand-in for Firebase Auth (not served here): the result of a sign-in; the callers only ask whether
// its task succeeded.
package com.google.firebase.auth;

public interface AuthResult {
}
