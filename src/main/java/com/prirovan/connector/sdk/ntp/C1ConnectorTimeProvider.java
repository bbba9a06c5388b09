package com.prirovan.connector.sdk.ntp;

import android.os.SystemClock;

import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorTimeResponse;
import com.prirovan.connector.sdk.ntp.mutime.Persistence;
import com.prirovan.connector.sdk.ntp.mutime.TimeData;
import com.prirovan.connector.sdk.remoting.C1ConnectorApi;
import com.velrotor.reader.base.ContextHolder;

import java.io.IOException;

import retrofit2.Response;

/**
 * The service's time on this device: synchronized once from the service's clock, kept as TimeData
 * (offsets of the wall clock and of the uptime clock) in Persistence, where TimeDataPreserver
 * repairs it after a reboot or a clock change.
 */
public class C1ConnectorTimeProvider {
    private final C1ConnectorApi api;

    public C1ConnectorTimeProvider(C1ConnectorApi api) {
        this.api = api;
    }

    private static Persistence persistence() {
        return new Persistence(ContextHolder.getInstance().getContext());
    }

    /**
     * Asks the service for its time when no TimeData is stored yet. Runs on the caller's thread.
     */
    public void synchronizeTimeIfNeeded() throws IOException {
        Persistence persistence = persistence();
        // Synchronizes once; while offsets are stored, later calls return without a request.
        if (persistence.getTimeData() != null) {
            return;
        }
        long sent = System.currentTimeMillis();
        // execute() blocks, so this must not run on the main thread.
        Response<C1ConnectorTimeResponse> response = api.getTime().execute();
        if (!response.isSuccessful() || response.body() == null) {
            throw new IOException("time synchronization failed: " + response.code());
        }
        long now = System.currentTimeMillis();
        // the service read its clock about half-way through the round trip
        long serverTime = response.body().getTime() + (now - sent) / 2;
        // E.g. sent 1000, now 1200, service says 5000: serverTime 5100, clock offset 3900.
        persistence.onSntpTimeData(new TimeData.Builder()
                .systemClockOffset(serverTime - now)
                .uptimeOffset(serverTime - SystemClock.elapsedRealtime())
                .build());
    }

    /**
     * @return the service's time by the stored offset; the device clock while none is stored
     */
    public long currentTimeMillis() {
        TimeData timeData = persistence().getTimeData();
        return System.currentTimeMillis() + (timeData == null ? 0 : timeData.getClockOffset());
    }
}
