package com.welrodor.utils;

/**
 * A user of the fax server's white list (Activity_IapCredits reads the list as JSON of these).
 */
public class WhiteUserInfoBean {
    private String userId;

    public String getUserId() {
        return userId;
    }
}
