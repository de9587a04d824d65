/*
 * Handles push broadcasts whose "com.parse.Data" extra holds JSON. It stores that raw string in
 * preferences and copies the "A", "T", "D" and "P" values into fields, logging every key. A JSON
 * error is logged, and execution still reaches the notification step with whatever fields are set.
 * A notification that opens SplashScreenActivity is posted only when the application is not marked
 * on-screen.
 */
package com.zenvilio.views;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zenvilio.persistence.PreferenceManager;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PayloadReceiver extends BroadcastReceiver {

    private static final String TAG = "PayloadReceiver";
    /**
     * A key missing from the payload leaves its field unchanged, so the title or text can be null
     * in the notification.
     */
    private String flag;
    private String title;
    private String description;
    private String packageName;
    private Notification myNotication;
    PreferenceManager preferenceManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        preferenceManager=new PreferenceManager(context);
        try {
            String action = intent.getAction();
            String channel = intent.getExtras().getString("com.parse.Channel");
            JSONObject json = new JSONObject(intent.getExtras().getString("com.parse.Data"));
            // Runs only after the JSON parses, because a parse failure on the line above jumps
            // straight to the catch.
            preferenceManager.setPushnotificationstring(intent.getExtras().getString("com.parse.Data"));
            Log.d(TAG, "got action " + action + " on channel " + channel + " with:");

            Iterator<String> itr = json.keys();
            while (itr.hasNext()) {
                String key = itr.next();
                // Keys are matched one by one; any other key is only logged.
                if (key.equals("A")) {
                    flag = json.getString(key);
                }
                if (key.equals("T")) {
                    title = json.getString(key);
                }
                if (key.equals("D")) {
                    description = json.getString(key);
                }
                if (key.equals("P")) {
                    packageName = json.getString(key);
                }

                Log.d(TAG, "..." + key + " => " + json.getString(key));

            }
        } catch (JSONException e) {
            Log.d(TAG, "JSONException: " + e.getMessage());
        }


        InterpreterApplication interpreterApplication = (InterpreterApplication) context.getApplicationContext();
        // Skips the notification while the app reports itself on-screen through
        // setApplicationOnscreen.
        if (!interpreterApplication.isApplicationOnscreen()) {

            NotificationManager notificationManger = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            Notification.Builder notificationBuilder = new Notification.Builder(
                    context);


            // With auto-cancel off, tapping the notification does not remove it.
            notificationBuilder.setAutoCancel(false);
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setSmallIcon(R.drawable.icon);
            notificationBuilder.setContentText(description);

            Intent notificationIntent = new Intent(context,
                    SplashScreenActivity.class);

            // Request code 1 with no flags.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 1,
                    notificationIntent, 0);
            notificationBuilder.setContentIntent(pendingIntent);

            myNotication = notificationBuilder.getNotification();

            // The fixed id 100 makes each new push replace the previous notification instead of
            // stacking.
            notificationManger.notify(100, myNotication);
        }

    }
}
