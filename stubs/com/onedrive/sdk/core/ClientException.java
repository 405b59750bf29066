// Stand-in for the OneDrive SDK (not served): the error a OneDrive request reports. See extensions/OneDriveClient.
package com.onedrive.sdk.core;

public class ClientException extends RuntimeException {
    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
