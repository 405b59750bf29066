// Stand-in for the Phaxio Java client (not served): the fax service could not be reached. See Phaxio.
package com.phaxio.exceptions;

public class ApiConnectionException extends RuntimeException {
    public ApiConnectionException(String message) {
        super(message);
    }
}
