/*
 * Plain stand-in for Google Mobile Ads (not served by any registry, and no ad server is reachable
 * here): initialize completes, and every ad request reports no fill.
 */
package com.google.android.gms.ads;

public class AdRequest {
    /** The code an ad request gets when the server has no ad to give. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
