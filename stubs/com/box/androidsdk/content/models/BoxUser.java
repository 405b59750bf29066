// Stand-in for the Box Android SDK (not served): the signed-in account.
package com.box.androidsdk.content.models;

public class BoxUser {
    private final String login;

    public BoxUser(String login) {
        this.login = login;
    }

    public String getLogin() {
        return login;
    }
}
