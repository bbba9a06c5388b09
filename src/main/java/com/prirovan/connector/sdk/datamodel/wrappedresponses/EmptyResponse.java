package com.prirovan.connector.sdk.datamodel.wrappedresponses;

import android.util.Pair;

import com.prirovan.connector.sdk.remoting.ApiResponseStatus;

/**
 * The answer of the calls that return no content.
 */
public class EmptyResponse implements Wrapped<Void> {
    @Override
    public Pair<ApiResponseStatus, Void> unwrap() {
        // Any body parsed as this counts as OK; there is no data to hand on.
        return Pair.create(ApiResponseStatus.OK, null);
    }
}
