package com.welrodor.utils;

/**
 * The fax server's answer to a key request: resultType 0 with the Phaxio key (data_k) and secret
 * (data_s), or another resultType with errorMessage.
 */
public class PHAKeyInfoBean {
    private int resultType;
    private String data_k;
    private String data_s;
    private String errorMessage;

    public int getResultType() {
        return resultType;
    }

    public String getData_k() {
        return data_k;
    }

    public String getData_s() {
        return data_s;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
