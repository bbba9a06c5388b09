package com.prirovan.connector.sdk.datamodel.wrappedresponses;

import android.util.Pair;

import com.prirovan.connector.sdk.remoting.ApiResponseStatus;

/**
 * A service answer that carries its status beside the result.
 */
public interface Wrapped<F> {
    /**
     * First the service's status, second the result, which may be null.
     */
    Pair<ApiResponseStatus, F> unwrap();
}
