package com.prirovan.connector.sdk.datamodel.wrappedresponses;

import android.util.Pair;

import com.prirovan.connector.sdk.remoting.ApiResponseStatus;

/**
 * The C1 services' answer: {"status": "OK" | "ERROR", "data": {...}}, an error with its "description".
 */
public class WrappedResponse<F> implements Wrapped<F> {
    private String status;
    private F data;
    private String description;

    @Override
    public Pair<ApiResponseStatus, F> unwrap() {
        // status must be exactly "OK" or "ERROR"; valueOf throws on any other text, null included.
        return Pair.create(ApiResponseStatus.valueOf(status), data);
    }
}
