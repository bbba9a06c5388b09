package com.prirovan.connector.sdk.remoting;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An error answer of a C1 service: its status code and body, before it is handed on as a
 * WebServiceException.
 */
public class C1ConnectorWebServiceException extends Exception {
    /**
     * The HTTP status code of the answer.
     */
    public final int responseCode;
    private final String errorBody;

    public C1ConnectorWebServiceException(String errorBody, String message, int code) {
        super(message);
        this.errorBody = errorBody;
        this.responseCode = code;
    }

    /**
     * The service's JSON error as "C1Error{status=404, description='...'}"; any other body as it is.
     */
    public String getErrorString() {
        // A body that is not JSON, or has no "description" string, raises JSONException and comes
        // back unchanged.
        try {
            return "C1Error{status=" + responseCode + ", description='"
                    + new JSONObject(errorBody).getString("description") + "'}";
        } catch (JSONException e) {
            return errorBody;
        }
    }
}
