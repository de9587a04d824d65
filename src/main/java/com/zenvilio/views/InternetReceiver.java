/*
 * Turns connectivity broadcasts into a yes/no callback. On each receive it asks
 * ConnectivityManager for the active network. It reports true for Wi-Fi or mobile, and false
 * otherwise, including when there is no active network. With no listener set through the setter,
 * broadcasts are ignored.
 */
package com.zenvilio.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetReceiver extends BroadcastReceiver {
    OnNetworkChangeListener onNetworkChangeListener;

    @Override
    public void onReceive(Context context, Intent intent) {

        NetworkInfo activeNet = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

        if (activeNet != null && activeNet.getType() == ConnectivityManager.TYPE_WIFI) {
            if (onNetworkChangeListener != null) {
                onNetworkChangeListener.onNetworkChange(true);
            }
        } else if (activeNet != null && activeNet.getType() == ConnectivityManager.TYPE_MOBILE) {
            if (onNetworkChangeListener != null) {
                onNetworkChangeListener.onNetworkChange(true);
            }

        } else {

            if (onNetworkChangeListener != null) {
                onNetworkChangeListener.onNetworkChange(false);
            }
        }


    }

    public void setOnNetworkChangeListener(OnNetworkChangeListener onNetworkChangeListener) {
        this.onNetworkChangeListener = onNetworkChangeListener;

    }

}
