package com.prirovan.connector.sdk.datamodel.responses;

/**
 * A service ticket: a global session's pass to open a session for one service.
 */
public class C1ConnectorGetServiceTicketResponse {
    /**
     * Set by Moshi from the "serviceTicket" field; stays null when absent.
     */
    private String serviceTicket;

    public String getServiceTicket() {
        return serviceTicket;
    }
}
