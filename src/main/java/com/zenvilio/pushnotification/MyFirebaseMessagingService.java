/*
 * Shows push notifications for incoming Firebase data messages that carry a "firebasemessage"
 * entry. When the app has a current activity, NotifUtil displays the message through that
 * activity. Otherwise the service builds the notification itself and chooses between a store-style
 * layout and a plain one by the "type" entry. Both builders skip the notification when its title
 * or text ends up empty.
 */
package com.zenvilio.pushnotification;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zenvilio.views.R;
import com.sparklingapps.utilities.UtilitiesBaseActivity;
import com.sparklingapps.utilities.UtilitiesBaseApp;
import com.sparklingapps.utilities.notification.NotifUtil;
import com.sparklingapps.utilities.notification.notification.Load;
import com.sparklingapps.utilities.notification.notification.NotifCreator;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, "onMessage");
        // Messages with an empty data map, such as notification-only ones, stop here, and the next
        // check also requires the "firebasemessage" key.
        if (remoteMessage.getData().size() > 0) {
            if (remoteMessage.getData().containsKey("firebasemessage")) {
                notifyMessage(remoteMessage);
            }
        }
    }


    private void notifyMessage(RemoteMessage remoteMessage) {
        UtilitiesBaseApp baseApp = UtilitiesBaseApp.getInstance();

        // The else branch runs both when no app instance exists and when no activity is current,
        // and it takes the icon from the app.
        if (baseApp != null && baseApp.getCurrentActivity() != null) {
            Activity currentActivity = baseApp.getCurrentActivity();
            if (currentActivity != null) {
                NotifUtil.sendNotification(currentActivity, remoteMessage);
            }
        } else {
            int icon = NotifUtil.getIconRes(baseApp);
            sendNotification(remoteMessage, icon);
        }
    }

    public void sendNotification(RemoteMessage entity, int icon) {

        // These start as empty strings so that a message without a notification block still has
        // non-null values for the fallbacks below.
        String title = "", message = "", packageName = "", type = "";
        if (entity.getNotification() != null) {
            title = entity.getNotification().getTitle();
            message = entity.getNotification().getBody();
        }
        Map<String, String> msgRecieved = entity.getData();
        // A message without a "type" entry shows nothing.
        if (msgRecieved.containsKey("type")) {
            type = msgRecieved.get("type");
            // For "googleplay" (case ignored), the data values take priority and the notification
            // title and body are used only when those are empty.
            if (type.equalsIgnoreCase("googleplay")) {
                String bigLogoUrl = msgRecieved.get("bannerUrl");
                String notifTitle = msgRecieved.get("title");
                if (TextUtils.isEmpty(notifTitle)) {
                    notifTitle = title;
                }
                String dynamicMsg = msgRecieved.get("firebasemessage");
                if (TextUtils.isEmpty(dynamicMsg)) {
                    dynamicMsg = message;
                }
                packageName = msgRecieved.get("packageName");
                showGooglePlayStoreNotification(notifTitle, dynamicMsg, packageName, bigLogoUrl, icon);
            } else if (type.equalsIgnoreCase("rateapp")) {
                String bigLogoUrl = msgRecieved.get("bannerUrl");
                String notifTitle = msgRecieved.get("title");
                if (TextUtils.isEmpty(notifTitle)) {
                    notifTitle = title;
                }
                String dynamicMsg = msgRecieved.get("firebasemessage");
                if (TextUtils.isEmpty(dynamicMsg)) {
                    dynamicMsg = message;
                }
                packageName = msgRecieved.get("packageName");
                showGooglePlayStoreNotification(notifTitle, dynamicMsg, packageName, bigLogoUrl, icon);
            } else {
                // For any other type, the data title and text replace the notification ones only
                // when non-empty, and the text is passed as both the short and the expanded body.
                String dynamicTitle = msgRecieved.get("title");
                if (!TextUtils.isEmpty(dynamicTitle)) {
                    title = dynamicTitle;
                }
                String dynamicMsg = msgRecieved.get("firebasemessage");
                if (!TextUtils.isEmpty(dynamicMsg)) {
                    message = dynamicMsg;
                }
                showNotification(title, message, message, icon);
            }
        }
    }

    private void showGooglePlayStoreNotification(String title, String msg, String appPackageName, String bigLogoUrl, int icon) {

        // For example, a message with no title anywhere builds no notification.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(msg)) {

            NotifCreator.with(this).load().title(title).setContext(this).message(msg).bigTextStyle(msg)
                    .smallIcon(icon).largeIcon(icon).open(UtilitiesBaseActivity.class, appPackageName).color(android.R.color.background_dark)
                    .setPackageName(appPackageName).appNotification().background(bigLogoUrl)
                    .setPlaceholder(R.drawable.ic_notif_placeholder)
                    .build();
        }
    }

    public void showNotification(String title, String des, String bigDescription, int icon) {

        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(des)) {

            Load load = NotifCreator.with(this).load().smallIcon(icon).autoCancel(true).largeIcon(icon).title(title).message(des)
                    .flags(-1);

            // Called from sendNotification, bigDescription equals des, which was already checked
            // to be non-empty, so on that path the notification is always built.
            if (bigDescription.length() > 0) {
                load.bigTextStyle(bigDescription, des).simple().build();
            }
        }
    }
}
