/*
 * Drives the C1 sign-in chain through a Retrofit API. Each public call builds a request and passes
 * it to run with a callback; on success a keeping wrapper first writes the answer's ticket or id
 * into UserModel, then calls the caller. State between steps lives only in the UserModel
 * preferences, so the steps must run in order: createLoginTicket, createGlobalSession,
 * createServiceTicket, createServiceSession. A step whose stored input is missing throws
 * PreferencesException before any request is sent.
 */
package com.prirovan.connector.sdk;

import android.content.Context;
import android.os.Build;

import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorGetLoginTicketResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorGetServiceTicketResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorSessionResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorTrackingIdResponse;
import com.prirovan.connector.sdk.datamodel.wrappedresponses.Wrapped;
import com.prirovan.connector.sdk.exception.PreferencesException;
import com.prirovan.connector.sdk.model.C1ConnectorSettings;
import com.prirovan.connector.sdk.model.UserModel;
import com.prirovan.connector.sdk.ntp.C1ConnectorTimeProvider;
import com.prirovan.connector.sdk.remoting.ApiResponseStatus;
import com.prirovan.connector.sdk.remoting.C1ConnectorApi;
import com.prirovan.connector.sdk.remoting.ErrorHandlingAsyncTask;
import com.prirovan.connector.sdk.remoting.WebServiceCallback;
import com.velrotor.reader.base.ContextHolder;

import java.io.IOException;
import java.util.function.Consumer;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;

/**
 * The C1 connector: signs the user in to the C1 services (login ticket, global session, service
 * ticket, service session, each step using what the one before kept in the UserModel), validates
 * and ends sessions. Every call runs through an ErrorHandlingAsyncTask, carries the service's time
 * and answers its callback on the main thread.
 */
public class C1Connector {
    /**
     * Passed to every ErrorHandlingAsyncTask together with the time provider.
     */
    private final C1ConnectorSettings settings;
    private final C1ConnectorApi api;
    private final C1ConnectorTimeProvider timeProvider;

    protected C1Connector(C1ConnectorSettings settings) {
        this.settings = settings;
        // The interceptor reads timeProvider only when a request runs, after the constructor has
        // set it. The provider's own time request also passes through it and, while no offset is
        // stored, carries the device clock.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(this::withTimestamp).build();
        api = new Retrofit.Builder()
                .baseUrl(settings.getBaseUrl())
                .client(client)
                .addConverterFactory(MoshiConverterFactory.create())
                .build()
                .create(C1ConnectorApi.class);
        // Shares the api, so its time request goes through the same client and interceptor.
        timeProvider = new C1ConnectorTimeProvider(api);
    }

    /** Each request tells the service the time it was sent at, by the service's clock. */
    private okhttp3.Response withTimestamp(Interceptor.Chain chain) throws IOException {
        // Rebuilds the URL with one added "timestamp" query parameter; the rest of the request is
        // left as it was.
        return chain.proceed(chain.request().newBuilder().url(chain.request().url().newBuilder()
                .addQueryParameter("timestamp", String.valueOf(timeProvider.currentTimeMillis())).build()).build());
    }

    /**
     * Every UserModel and task gets its context from ContextHolder, so the lambdas below need no
     * Activity.
     */
    private static Context context() {
        return ContextHolder.getInstance().getContext();
    }

    /**
     * A fresh UserModel each time. All of them read and write the same preferences, so a value
     * kept through one is seen by the next.
     */
    public UserModel getUserModel() {
        return new UserModel(context());
    }

    public String getUserId() {
        return getUserModel().getUserId();
    }

    /**
     * Empty when no tracking id is stored, which createServiceSession tests for.
     */
    public String getTrackingId() {
        return getUserModel().getTrackingId();
    }

    /**
     * The bound E extends Wrapped<F> ties the call's answer to the callback's type, e.g.
     * Call<EmptyResponse> (a Wrapped<Void>) to WebServiceCallback<Void>.
     */
    private <E extends Wrapped<F>, F> void run(Call<E> call, WebServiceCallback<F> callback) {
        new ErrorHandlingAsyncTask<>(call, timeProvider, settings, context(), callback).executeTask();
    }

    /** Hands the answer on after keeping what it carries. */
    private static <F> WebServiceCallback<F> keeping(WebServiceCallback<F> callback, Consumer<F> keep) {
        return new WebServiceCallback<F>() {
            @Override
            public void onSuccess(ApiResponseStatus status, F data) {
                // Keeping first means the caller's onSuccess already finds the new value in
                // UserModel; cancel and failure keep nothing.
                keep.accept(data);
                callback.onSuccess(status, data);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onFailure(Exception error) {
                callback.onFailure(error);
            }
        };
    }

    private static String require(String value, String name) throws PreferencesException {
        // Empty counts as missing because UserModel returns "" for a key never stored.
        if (value == null || value.isEmpty()) {
            throw new PreferencesException("no " + name + " stored");
        }
        return value;
    }

    public void createLoginTicket(WebServiceCallback<C1ConnectorGetLoginTicketResponse> callback) {
        // The kept login ticket is what createGlobalSession requires.
        run(api.createLoginTicket(), keeping(callback, data -> getUserModel().setLoginTicket(data.getLoginTicket())));
    }

    /**
     * Signs in with e-mail and password on the stored login ticket; keeps the global session and the
     * user id.
     */
    public void createGlobalSession(String email, String password, boolean permanent,
                                    WebServiceCallback<C1ConnectorSessionResponse> callback) throws PreferencesException {
        // Checked before the request, so a missing ticket throws here instead of reaching the
        // callback.
        String loginTicket = require(getUserModel().getLoginTicket(), "login ticket");
        run(api.createGlobalSession(loginTicket, email, password, permanent), keeping(callback, data -> {
            UserModel userModel = getUserModel();
            // The kept session id is what createServiceTicket requires.
            userModel.setSessionId(data.getSession().getId());
            userModel.setUserId(data.getSession().getUser().getId());
        }));
    }

    public void validateGlobalSession(String sessionId, WebServiceCallback<C1ConnectorSessionResponse> callback) {
        run(api.validateGlobalSession(sessionId), callback);
    }

    /** Ends a global session and its service sessions; ending the own one forgets its ids. */
    public void terminateGlobalSSOSession(String sessionId, WebServiceCallback<Void> callback) {
        run(api.terminateGlobalSession(sessionId), keeping(callback, data -> {
            UserModel userModel = getUserModel();
            // Only ending the stored session clears it; ending another id leaves the stored
            // tickets and ids alone. clearSessions keeps the user, device and tracking ids.
            if (sessionId.equals(userModel.getSessionId())) {
                userModel.clearSessions();
            }
        }));
    }

    public void createServiceTicket(String serviceId, WebServiceCallback<C1ConnectorGetServiceTicketResponse> callback)
            throws PreferencesException {
        // Needs the global session id kept by createGlobalSession.
        String sessionId = require(getUserModel().getSessionId(), "global session");
        run(api.createServiceTicket(sessionId, serviceId),
                keeping(callback, data -> getUserModel().setServiceTicket(data.getServiceTicket())));
    }

    public void registerDeviceForService(String serviceId, WebServiceCallback<C1ConnectorTrackingIdResponse> callback) {
        // The device id is made once and then reused. The name joins manufacturer and model with a
        // space, and the kept tracking id is what createServiceSession sends.
        run(api.registerDevice(serviceId, getUserModel().getDeviceId(), Build.MANUFACTURER + " " + Build.MODEL),
                keeping(callback, data -> getUserModel().setTrackingId(data.getTrackingId())));
    }

    /**
     * Opens the service session on the stored service ticket, for this device's tracking id (the
     * device is registered first when it has none yet); keeps the service session id.
     */
    public void createServiceSession(String serviceId, WebServiceCallback<C1ConnectorSessionResponse> callback)
            throws PreferencesException {
        // Read once here; the registration branch reuses this value inside its callback.
        String serviceTicket = require(getUserModel().getServiceTicket(), "service ticket");
        WebServiceCallback<C1ConnectorSessionResponse> keepingSession =
                keeping(callback, data -> getUserModel().setSessionServiceId(data.getSession().getId()));
        // A stored tracking id skips registration.
        if (!getTrackingId().isEmpty()) {
            run(api.createServiceSession(serviceTicket, serviceId, getTrackingId()), keepingSession);
            return;
        }
        // The caller's onSuccess fires once, for the session only; a failed or cancelled
        // registration goes straight to the caller.
        registerDeviceForService(serviceId, new WebServiceCallback<C1ConnectorTrackingIdResponse>() {
            @Override
            public void onSuccess(ApiResponseStatus status, C1ConnectorTrackingIdResponse data) {
                // The keeping wrapper in registerDeviceForService has stored the new tracking id
                // before this runs, so getTrackingId returns it.
                run(api.createServiceSession(serviceTicket, serviceId, getTrackingId()), keepingSession);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onFailure(Exception error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * @param keepSession on success, keep sessionServiceId as the connector's service session
     */
    public void validateServiceSSOSession(String serviceId, String sessionServiceId, boolean keepSession,
                                          WebServiceCallback<Void> callback) {
        run(api.validateServiceSession(serviceId, sessionServiceId), keeping(callback, data -> {
            // Without keepSession the call only validates, and the stored service session id stays
            // as it was.
            if (keepSession) {
                getUserModel().setSessionServiceId(sessionServiceId);
            }
        }));
    }
}
