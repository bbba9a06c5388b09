package com.prirovan.connector.sdk.datamodel.responses;

/**
 * The service's clock, in milliseconds since the epoch.
 */
public class C1ConnectorTimeResponse {
    /**
     * Milliseconds since the epoch; 0 when absent. This answer has no status wrapper.
     */
    private long time;

    public long getTime() {
        return time;
    }
}
