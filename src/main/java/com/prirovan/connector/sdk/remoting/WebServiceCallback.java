package com.prirovan.connector.sdk.remoting;

/**
 * Receives the outcome of one connector call, on the main thread.
 */
public interface WebServiceCallback<T> {
    /**
     * Callbacks can be wrapped to chain steps, as C1Connector does to store values first.
     */
    void onSuccess(ApiResponseStatus status, T data);

    void onCancel();

    void onFailure(Exception error);
}
