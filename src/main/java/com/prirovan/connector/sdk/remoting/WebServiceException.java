package com.prirovan.connector.sdk.remoting;

/**
 * A failed connector call as the callbacks get it: the HTTP status and the service's error text.
 */
public class WebServiceException extends Exception {
    /**
     * The HTTP status code, not the service's OK/ERROR status.
     */
    private final int status;

    public WebServiceException(int status, String message) {
        super(message);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
