package com.prirovan.connector.sdk.exception;

/**
 * A call needs a value the connector should have kept from an earlier step, and has none.
 */
public class PreferencesException extends Exception {
    /**
     * Thrown before any request is made, by the connector's require check.
     */
    public PreferencesException(String message) {
        super(message);
    }
}
