package com.zenvilio.utils;

import android.content.Context;

/**
 * App-wide credentials, billing identifiers and a shared context.
 */
public class Constants {

    /**
     * Used together with PARSE_APP_ID.
     */
    public static final String PARSE_CLIENT_KEY = "YOUR_PARSE_CLIENT_KEY";
    public static final String PARSE_APP_ID = "YOUR_PARSE_APP_ID";
    /**
     * Starts null and nothing in this class assigns it, so readers must allow for null.
     */
    public static Context context = null;
    /**
     * Constant used to hold the base64 encoded public key to be used in communication with the
     * in-app billing service.
     */
    public static final String PUBLIC_LICENSE_KEY = "YOUR_BASE64_PUBLIC_LICENSE_KEY";

    /**
     * SKU of the product that removes ads.
     */
    public static final String REMOVE_ADDS_SKU = "removeads";

    /**
     * Request code for the purchase flow.
     */
    public static final int RC_REQUEST = 1234;

}
