package com.prirovan.connector.sdk.datamodel.responses;

/**
 * A login ticket: the first step of a sign-in.
 */
public class C1ConnectorGetLoginTicketResponse {
    /**
     * Set by Moshi from the "loginTicket" field; stays null when absent.
     */
    private String loginTicket;

    public String getLoginTicket() {
        return loginTicket;
    }
}
