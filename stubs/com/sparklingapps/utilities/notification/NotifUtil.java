/*
 * Stand-in for the sparklingapps utilities library (not served by any registry): shows push
 * messages, as a notification for the activity in front or as a dialog in the activity that a
 * notification opened.
 */
package com.sparklingapps.utilities.notification;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.messaging.RemoteMessage;
import com.sparklingapps.utilities.UtilitiesBaseApp;
import com.sparklingapps.utilities.notification.notification.NotifCreator;

import java.util.Map;

public class NotifUtil {

    /**
     * Posts the message as a notification that opens the given activity's screen with the message's
     * data as launch extras. The data's title and firebasemessage take the place of the
     * notification block's title and body.
     */
    public static void sendNotification(Activity activity, RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String title = data.get("title");
        String message = data.get("firebasemessage");
        if (remoteMessage.getNotification() != null) {
            if (TextUtils.isEmpty(title)) {
                title = remoteMessage.getNotification().getTitle();
            }
            if (TextUtils.isEmpty(message)) {
                message = remoteMessage.getNotification().getBody();
            }
        }
        Bundle extras = new Bundle();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            extras.putString(entry.getKey(), entry.getValue());
        }
        int icon = getIconRes(activity.getApplication());
        NotifCreator.with(activity).load().title(title).message(message).bigTextStyle(message)
                .smallIcon(icon).largeIcon(icon).autoCancel(true).extras(extras)
                .open(activity.getClass(), null).simple().build();
    }

    /** The application's icon, or the platform's info icon when there is no application. */
    public static int getIconRes(android.app.Application app) {
        if (app == null || app.getApplicationInfo().icon == 0) {
            return android.R.drawable.ic_dialog_info;
        }
        return app.getApplicationInfo().icon;
    }

    /**
     * Shows the message that launch extras carry (title and firebasemessage) in the activity. For
     * the googleplay and rateapp types a button opens packageName's store page.
     */
    public static void showNotification(final Activity activity, Bundle bundle) {
        String type = bundle.getString("type", "");
        final String packageName = bundle.getString("packageName");
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(bundle.getString("title"))
                .setMessage(bundle.getString("firebasemessage"))
                .setNegativeButton(android.R.string.cancel, null);
        if ((type.equalsIgnoreCase("googleplay") || type.equalsIgnoreCase("rateapp"))
                && !TextUtils.isEmpty(packageName)) {
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + packageName)));
                    } catch (ActivityNotFoundException e) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                    }
                }
            });
        }
        builder.show();
    }
}
