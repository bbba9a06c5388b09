/* Google Mobile Ads stand-in (no registry serves the called API generation): why an ad request got
 * no ad. Codes as in the ads SDK: 0 internal error, 1 invalid request, 2 network error, 3 no fill. */
package com.google.android.gms.ads;

public final class LoadAdError {
    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "LoadAdError{code=" + code + ", message=" + message + "}";
    }
}
