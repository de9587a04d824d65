/*
 * Plain stand-in for Firebase Cloud Messaging (not served by any registry): the service base class
 * that receives a push message. Nothing delivers messages here but a caller of onMessageReceived.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
