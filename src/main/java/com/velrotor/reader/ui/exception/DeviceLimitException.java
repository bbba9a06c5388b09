package com.velrotor.reader.ui.exception;

/**
 * A C1 log-in refused at the service session although the user signed in: the account's device
 * limit is reached (status 404) or the service refused otherwise.
 */
public class DeviceLimitException extends Exception {
    private final int status;
    private final String userid;

    /**
     * The message goes to Exception, so getMessage returns it.
     */
    public DeviceLimitException(int status, String userid, String message) {
        super(message);
        this.status = status;
        this.userid = userid;
    }

    public int getStatus() {
        return status;
    }

    public String getUserid() {
        return userid;
    }
}
