// Stand-in for the Box Android SDK (not served): a request that runs against the local "cloud" folder
// when it is sent. See models/BoxSession.
package com.box.androidsdk.content;

public interface BoxRequest<T> {
    T send() throws BoxException;
}
