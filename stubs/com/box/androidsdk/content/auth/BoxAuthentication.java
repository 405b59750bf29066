// Stand-in for the Box Android SDK (not served): the sign-in listener and the signed-in account's info.
// Sign-in itself is BoxSession.authenticate, which succeeds at once for a local test account.
package com.box.androidsdk.content.auth;

import com.box.androidsdk.content.models.BoxUser;

public class BoxAuthentication {

    public interface AuthListener {
        void onRefreshed(BoxAuthenticationInfo info);

        void onAuthCreated(BoxAuthenticationInfo info);

        void onAuthFailure(BoxAuthenticationInfo info, Exception ex);

        void onLoggedOut(BoxAuthenticationInfo info, Exception ex);
    }

    public static class BoxAuthenticationInfo {
        private final BoxUser user;

        public BoxAuthenticationInfo(BoxUser user) {
            this.user = user;
        }

        public BoxUser getUser() {
            return user;
        }
    }
}
