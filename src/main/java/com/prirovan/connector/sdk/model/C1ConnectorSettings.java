package com.prirovan.connector.sdk.model;

/**
 * How an app configures its connector: the service's base URL and whether each call's result is
 * shown in a dialog.
 */
public class C1ConnectorSettings {
    private final String baseUrl;
    private final boolean apiOutputEnabled;

    /**
     * Retrofit needs baseUrl to end in "/" so the relative call paths resolve under it.
     */
    public C1ConnectorSettings(String baseUrl, boolean apiOutputEnabled) {
        this.baseUrl = baseUrl;
        this.apiOutputEnabled = apiOutputEnabled;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public boolean isApiOutputEnabled() {
        return apiOutputEnabled;
    }
}
