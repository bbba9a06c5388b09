/*
 * Runs one Retrofit call off the main thread and reports the outcome to a WebServiceCallback on
 * the main thread. doInBackground syncs time, executes the call, unwraps the Wrapped body into a
 * status and payload pair, and records any failure in the exc field instead of throwing.
 * onPostExecute then reads the call's cancel flag, exc and the result, in that order, to choose
 * between onCancel, onFailure and onSuccess. When API output is enabled in the settings, a success
 * also opens a debug dialog through DialogUtils showing the printed payload.
 */
package com.prirovan.connector.sdk.remoting;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import com.prirovan.connector.sdk.datamodel.wrappedresponses.Wrapped;
import com.prirovan.connector.sdk.logging.C1Logger;
import com.prirovan.connector.sdk.model.C1ConnectorSettings;
import com.prirovan.connector.sdk.ntp.C1ConnectorTimeProvider;
import com.prirovan.connector.sdk.util.DialogUtils;
import com.prirovan.connector.sdk.util.ModelPrinter;
import com.squareup.moshi.JsonDataException;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.SocketException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * An AsyncTask to run a Retrofit API call and call the provided callback method depending on the result.
 */
public class ErrorHandlingAsyncTask<E extends Wrapped<F>, F> extends CommonAsyncTask<F> {
    /**
     * Written by doInBackground and read by onPostExecute; AsyncTask runs the latter after the
     * former, so a non-null value here always means the background step failed.
     */
    private Exception exc;
    private WebServiceCallback<F> callback;
    private Call<E> call;
    /**
     * With the default of 200 the extra code adds nothing beyond the 200 to 399 range, so only the
     * second constructor changes which codes count as success.
     */
    private int additionalSuccessCode = HttpURLConnection.HTTP_OK;
    private C1ConnectorTimeProvider timeProvider;
    private C1ConnectorSettings connectorSettings;
    /**
     * Held weakly so a pending task does not keep the Context alive; it is only needed for the
     * optional result dialog.
     */
    private WeakReference<Context> weakContext;

    public ErrorHandlingAsyncTask(Call<E> call,
                                  C1ConnectorTimeProvider timeProvider,
                                  C1ConnectorSettings connectorSettings,
                                  Context context,
                                  WebServiceCallback<F> callback) {
        this.callback = callback;
        this.call = call;
        this.timeProvider = timeProvider;
        this.connectorSettings = connectorSettings;
        this.weakContext = new WeakReference<>(context);
    }

    /**
     * Same as the first constructor, but one more status code, even an error code such as 404, is
     * treated as success.
     */
    public ErrorHandlingAsyncTask(Call<E> call,
                                  int additionalSuccessCode,
                                  C1ConnectorTimeProvider timeProvider,
                                  C1ConnectorSettings connectorSettings,
                                  Context context,
                                  WebServiceCallback<F> callback) {
        this.callback = callback;
        this.call = call;
        this.additionalSuccessCode = additionalSuccessCode;
        this.timeProvider = timeProvider;
        this.connectorSettings = connectorSettings;
        this.weakContext = new WeakReference<>(context);
    }

    /**
     * Executes the current async task.
     */
    @Override
    public void executeTask() {
        // SERIAL_EXECUTOR runs tasks started this way one at a time, in the order they were
        // submitted.
        this.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Calls the API via the provided Retrofit object. Sets a success flag depending on the result.
     */
    @Override
    protected Pair<ApiResponseStatus, F> doInBackground(Void... params) {
        try {
            // A call cancelled before the task runs is never sent; onPostExecute sees the cancel
            // flag and reports onCancel.
            if (call.isCanceled()) {
                return null;
            }
            // Time sync happens before the request so that time-based values used for this call
            // are up to date.
            timeProvider.synchronizeTimeIfNeeded();
            C1Logger.verbose(call.request().url().toString());

            Response<E> response = call.execute();
            int code = response.code();

            // if API returned success, unwrap response object and return it
            if (code == HttpURLConnection.HTTP_NO_CONTENT) {
                // 204 carries no body, so nothing is unwrapped and the payload is null.
                return Pair.create(ApiResponseStatus.OK, null);
            } else if (code >= HttpURLConnection.HTTP_OK && code < HttpURLConnection.HTTP_BAD_REQUEST
                    || code == additionalSuccessCode) { // some API return errors but they are actually success
                // Only when the extra code is an error status can an empty body appear here; e.g.
                // additionalSuccessCode 404 with an empty 404 response yields OK with a null
                // payload.
                if (additionalSuccessCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
                    if (response.body() == null) {
                        return Pair.create(ApiResponseStatus.OK, null);
                    }
                }

                Pair<ApiResponseStatus, F> unwrappedResponse = response.body().unwrap();
                // An unwrapped ERROR status falls through and is turned into an exception below,
                // even though the HTTP code looked successful.
                if (unwrappedResponse.first != ApiResponseStatus.ERROR) {
                    return Pair.create(ApiResponseStatus.OK, unwrappedResponse.second);
                }
            }
            // if API returned error, throw it; a 2xx answer has no error body, its printed wrapped body is the error
            exc = new C1ConnectorWebServiceException(response.errorBody() != null ? response.errorBody().string()
                    : ModelPrinter.printCompleteObject(response.body()), response.message(), response.code());
        } catch (Exception e) {
            // Any exception from the time sync, the network call or reading a body is stored, so
            // the task itself never fails.
            exc = e;
        }
        // A null result never reaches the success branch: each path to here either sets exc or
        // leaves the call cancelled.
        return null;
    }

    /**
     * Called once the task is finished.
     */
    @Override
    protected void onPostExecute(Pair<ApiResponseStatus, F> result) {
        if (callback == null) {
            return;
        }

        // Cancellation is checked before exc, so a cancelled call reports onCancel even if the
        // request also failed.
        if (call.isCanceled()) {

            C1Logger.verbose("call is canceled");
            callback.onCancel();
            return;
        }

        if (exc != null) {
            if (exc instanceof WebServiceException) {
                C1Logger.verbose("failure - webserviceException");
                callback.onFailure(exc);
            } else if (exc instanceof SocketException || exc instanceof JsonDataException) {
                C1Logger.verbose("call canceled  -  " + exc.getMessage());
                callback.onCancel();
            } else if (exc instanceof C1ConnectorWebServiceException) {
                C1Logger.verbose("failure - bad request  -  " + ((C1ConnectorWebServiceException) exc).getErrorString());
                // The error body or printed wrapped body and the HTTP code are repackaged as a
                // WebServiceException for the callback.
                callback.onFailure(new WebServiceException(((C1ConnectorWebServiceException) exc).responseCode,
                        ((C1ConnectorWebServiceException) exc).getErrorString()));
            } else {
                C1Logger.verbose("failure - bad request  -  " + exc.getMessage());
                // Exceptions without an HTTP code are reported as 400 with the exception message.
                callback.onFailure(new WebServiceException(HttpURLConnection.HTTP_BAD_REQUEST, exc.getMessage()));
            }
        } else {
            C1Logger.verbose("success");
            callback.onSuccess(result.first, result.second);
            // The dialog is shown only if the Context has not been collected, since the task may
            // finish after the screen is gone.
            if (connectorSettings.isApiOutputEnabled()) {
                Context context = weakContext != null ? weakContext.get() : null;
                if (context != null) {
                    DialogUtils.showApiResultDialog(context, result.first.name(), ModelPrinter.printCompleteObject(result.second));
                }
            }
        }
    }
}
