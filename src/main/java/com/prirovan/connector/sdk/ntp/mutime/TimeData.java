package com.prirovan.connector.sdk.ntp.mutime;

/**
 * One synchronized time reading: the offset of the wall clock and of the uptime clock against the
 * server's time. Immutable; changed copies are made with the Builder.
 */
public final class TimeData {
    /**
     * Milliseconds to add to System.currentTimeMillis() for the service's time.
     */
    private final long clockOffset;
    /**
     * Milliseconds to add to SystemClock.elapsedRealtime(), a clock that restarts at boot.
     */
    private final long uptimeOffset;

    private TimeData(long clockOffset, long uptimeOffset) {
        this.clockOffset = clockOffset;
        this.uptimeOffset = uptimeOffset;
    }

    public long getClockOffset() {
        return clockOffset;
    }

    public long getUptimeOffset() {
        return uptimeOffset;
    }

    public static final class Builder {
        private long clockOffset;
        private long uptimeOffset;

        /**
         * Both offsets start at 0.
         */
        public Builder() {
        }

        /**
         * Starts from a copy of timeData's offsets, to change one of them.
         */
        public Builder(TimeData timeData) {
            this.clockOffset = timeData.clockOffset;
            this.uptimeOffset = timeData.uptimeOffset;
        }

        public Builder systemClockOffset(long clockOffset) {
            this.clockOffset = clockOffset;
            return this;
        }

        public Builder uptimeOffset(long uptimeOffset) {
            this.uptimeOffset = uptimeOffset;
            return this;
        }

        public TimeData build() {
            return new TimeData(clockOffset, uptimeOffset);
        }
    }
}
