/*
 * Callback through which InternetReceiver reports whether Wi-Fi or mobile is active.
 */
package com.zenvilio.views;

public interface OnNetworkChangeListener {
    void onNetworkChange(Boolean isConnected);
}
