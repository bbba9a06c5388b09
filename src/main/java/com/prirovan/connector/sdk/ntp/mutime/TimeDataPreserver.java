package com.prirovan.connector.sdk.ntp.mutime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.prirovan.connector.sdk.logging.C1Logger;

/**
 * A BroadcastReceiver classes to mend time in the android system when phone reboot or
 * if user change the device clock.
 */
public final class TimeDataPreserver extends BroadcastReceiver {

    private static final String TAG = BroadcastReceiver.class.getSimpleName();

    private Persistence persistence;

    /**
     * All values updated from TimeDataPreserver will be handed to the given persistence.
     *
     * @param persistence Persistence to be used in TimeDataPreserver.
     */
    public TimeDataPreserver(final Persistence persistence) {
        this.persistence = persistence;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // A receiver created by the system through the no-argument constructor has no persistence
        // yet, so one is built lazily from the broadcast's context.
        if (this.persistence == null) {
            this.persistence = new Persistence(context);
        }
        final TimeData timeData = this.persistence.getTimeData();
        C1Logger.info("TimeDataPreserver [onReceive] action \"" + intent.getAction()
                + "\" detected. Repairing TimeData: " + (timeData == null));

        // With no stored time data there is nothing to repair, and the log line above reports true
        // in this case.
        if (timeData == null) {
            return;
        }

        // Both clocks are read together so the repair below uses one consistent pair of readings.
        final long now = System.currentTimeMillis();
        // elapsedRealtime = time since boot in millis
        final long elapsedRealtime = SystemClock.elapsedRealtime();

        TimeData.Builder builder = new TimeData.Builder(timeData);

        switch (intent.getAction()) {
            // After a reboot elapsedRealtime restarts near zero while the wall clock still holds,
            // so the uptime offset is rebuilt from the clock. Example: now 1000000, clock offset
            // 50, elapsed 2000 gives 1000000 + 50 - 2000 = 998050.
            case Intent.ACTION_BOOT_COMPLETED:
                //calc new values
                final long newUpTimeOffset = now + timeData.getClockOffset() - elapsedRealtime;

                //to save new values we create new TimeData obj
                TimeData timeDataUptimeRepaired = builder
                        .uptimeOffset(newUpTimeOffset)
                        .build();

                //and save it
                this.persistence.onSntpTimeData(timeDataUptimeRepaired);
                break;
            // After a manual clock change the uptime is still valid, so the clock offset is
            // rebuilt from it. Example: elapsed 2000, uptime offset 998050, now 999000 gives 2000
            // + 998050 - 999000 = 1050.
            case Intent.ACTION_TIME_CHANGED:
                //calc new values
                final long newClockOffset = elapsedRealtime + timeData.getUptimeOffset() - now;

                //to save new values we create new TimeData obj
                TimeData timeDataClockRepaired = builder
                        .systemClockOffset(newClockOffset)
                        .build();

                //and save it
                this.persistence.onSntpTimeData(timeDataClockRepaired);
                break;
            // Other actions leave the stored time data untouched.
            default:
                // if not handled, just pass and return
                return;
        }
    }

    /**
     * To handle any broadcast that was registered without passing in the persistence.
     */
    @SuppressWarnings("unused")
    public TimeDataPreserver() {
    }
}
