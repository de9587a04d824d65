/*
 * Plain stand-in for Google Mobile Ads (not served by any registry, and no ad server is reachable
 * here): initialize completes, and every ad request reports no fill.
 */
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "AdError{code=" + code + ", message=" + message + "}";
    }
}
