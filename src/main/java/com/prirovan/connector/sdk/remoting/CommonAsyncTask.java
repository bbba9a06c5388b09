package com.prirovan.connector.sdk.remoting;

import android.os.AsyncTask;
import android.util.Pair;

/**
 * A connector call run in the background, answering with a status and the unwrapped result.
 */
public abstract class CommonAsyncTask<F> extends AsyncTask<Void, Void, Pair<ApiResponseStatus, F>> {
    /**
     * Starts the task; a task runs only once, so each call needs a new one.
     */
    public abstract void executeTask();
}
