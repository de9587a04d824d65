/*
 * Robolectric tests of push handling. MyFirebaseMessagingService turns data messages into posted
 * notifications, PayloadReceiver stores a JSON payload and posts it, and the main screen shows a
 * message from its launch intent in a dialog. setUp creates the service and takes the shadow
 * NotificationManager, which records every notification posted so tests can count and inspect
 * them. message builds a RemoteMessage with a type, another app's package and optional text, plus
 * a notification block with a title and body.
 */
package com.zenvilio.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.zenvilio.persistence.PreferenceManager;
import com.zenvilio.pushnotification.MyFirebaseMessagingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.Map;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Application app;
    private MyFirebaseMessagingService service;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        app = Device.start();
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void tearDown() throws Exception {
        Device.stop();
    }

    private static RemoteMessage message(String type, String text) {
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put("packageName", "com.example.other");
        // A null text leaves out the firebasemessage key, which lets a test check what happens
        // without it.
        if (text != null) {
            data.put("firebasemessage", text);
        }
        return new RemoteMessage(data, new RemoteMessage.Notification("Block title", "Block body"));
    }

    private Notification latest() {
        // The last recorded notification is the newest. With none posted, get(-1) throws.
        return notifications.getAllNotifications().get(notifications.size() - 1);
    }

    @Test
    public void eachTypeOfDataMessagePostsItsNotification() {
        service.onMessageReceived(message("googleplay", "Try our new app"));
        assertEquals(1, notifications.size());
        // The title comes from the notification block and the text from the firebasemessage data
        // entry.
        assertEquals("Block title", latest().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Try our new app", latest().extras.getString(Notification.EXTRA_TEXT));
        // A googleplay message opens the market page of the packageName it carries.
        assertEquals("market://details?id=com.example.other",
                shadowOf(latest().contentIntent).getSavedIntent().getDataString());

        service.onMessageReceived(message("rateapp", "Rate us"));
        assertEquals("Rate us", latest().extras.getString(Notification.EXTRA_TEXT));

        // The googleplay, rateapp and news messages each post one notification, three in all.
        service.onMessageReceived(message("news", "Version 2 is out"));
        assertEquals(3, notifications.size());
        assertEquals("Block title", latest().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Version 2 is out", latest().extras.getString(Notification.EXTRA_TEXT));

        // A news message without text posts nothing, so the count stays at 3.
        service.onMessageReceived(message("news", null));
        assertEquals(3, notifications.size());

        Map<String, String> untitled = new HashMap<>();
        untitled.put("type", "googleplay");
        untitled.put("firebasemessage", "Try our new app");
        // A block without a title posts nothing, even with type and text present.
        service.onMessageReceived(new RemoteMessage(untitled, new RemoteMessage.Notification(null, "Block body")));
        assertEquals(3, notifications.size());
    }

    @Test
    public void withAScreenInFrontTheMessageOpensThatScreen() {
        // Once a StartingScreens activity has been set up, the notification opens StartingScreens
        // and carries the message text as an extra.
        Robolectric.buildActivity(StartingScreens.class).setup();
        service.onMessageReceived(message("news", "Version 2 is out"));
        assertEquals("Version 2 is out", latest().extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(latest().contentIntent).getSavedIntent();
        assertEquals(StartingScreens.class.getName(), open.getComponent().getClassName());
        assertEquals("Version 2 is out", open.getStringExtra("firebasemessage"));
    }

    @Test
    public void aPushPayloadIsKeptAndNotified() {
        // The receiver shows T as the notification title and D as its text, and stores the whole
        // payload string unchanged.
        String payload = "{\"T\":\"Sale\",\"D\":\"All apps half price\",\"A\":\"1\",\"P\":\"com.example.other\"}";
        new PayloadReceiver().onReceive(app, new Intent("com.parse.push.intent.RECEIVE")
                .putExtra("com.parse.Channel", "news").putExtra("com.parse.Data", payload));
        assertEquals(payload, new PreferenceManager(app).getPushnotificationstring());
        // The payload notification is posted under id 100.
        Notification notification = notifications.getNotification(100);
        assertEquals("Sale", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("All apps half price", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(SplashScreenActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void theMainScreenShowsTheMessageItWasLaunchedWith() {
        // A launch intent carrying a title and firebasemessage makes the main screen show both in
        // an alert dialog during setup.
        Intent launch = new Intent(app, InterPreterWithAnimation.class)
                .putExtra("title", "News").putExtra("firebasemessage", "Version 2 is out");
        Robolectric.buildActivity(InterPreterWithAnimation.class, launch).setup();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("News", dialog.getTitle().toString());
        assertEquals("Version 2 is out", dialog.getMessage().toString());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
