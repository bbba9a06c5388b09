package com.prirovan.connector.sdk;

/**
 * The C1 connector: signs the user in to the C1 services and keeps the user's ids.
 */
public class C1Connector {
    private String trackingId = "";

    public String getTrackingId() {
        return trackingId;
    }
}
