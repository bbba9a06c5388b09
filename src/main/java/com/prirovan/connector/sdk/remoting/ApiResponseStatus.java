package com.prirovan.connector.sdk.remoting;

/**
 * The status a C1 service reports in its answer.
 */
public enum ApiResponseStatus {
    /**
     * Names must match the answer's status text exactly, as valueOf reads it.
     */
    OK,
    ERROR
}
