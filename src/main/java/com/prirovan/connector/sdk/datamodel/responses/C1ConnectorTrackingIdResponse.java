package com.prirovan.connector.sdk.datamodel.responses;

/**
 * The tracking id the service gave this device.
 */
public class C1ConnectorTrackingIdResponse {
    /**
     * Set by Moshi from the "trackingId" field; stays null when absent.
     */
    private String trackingId;

    public String getTrackingId() {
        return trackingId;
    }
}
