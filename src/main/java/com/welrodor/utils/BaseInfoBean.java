package com.welrodor.utils;

/**
 * The fax server's answers are JSON objects with the payload under "data".
 */
public class BaseInfoBean<T> {
    private T data;

    public T getData() {
        return data;
    }
}
