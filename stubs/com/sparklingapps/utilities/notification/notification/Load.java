/*
 * Stand-in for the sparklingapps notification builder (not served by any registry): collects a
 * notification's parts and posts it through androidx's NotificationCompat, as a simple
 * notification or as an app notification with a banner picture.
 */
package com.sparklingapps.utilities.notification.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Load {
    private static final String CHANNEL_ID = "notifications";
    private static int nextId = 1;

    private Context context;
    private final NotificationCompat.Builder builder;
    private int largeIcon;
    private Class<?> activityClass;
    private String packageName;
    private Bundle extras;

    Load(Context context) {
        this.context = context;
        this.builder = new NotificationCompat.Builder(context, CHANNEL_ID);
    }

    public Load title(String title) {
        builder.setContentTitle(title);
        return this;
    }

    public Load message(String message) {
        builder.setContentText(message);
        return this;
    }

    public Load setContext(Context context) {
        this.context = context;
        return this;
    }

    public Load bigTextStyle(String bigText) {
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(bigText));
        return this;
    }

    public Load bigTextStyle(String bigText, String summary) {
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(bigText).setSummaryText(summary));
        return this;
    }

    public Load smallIcon(int icon) {
        builder.setSmallIcon(icon);
        return this;
    }

    public Load largeIcon(int icon) {
        largeIcon = icon;
        return this;
    }

    public Load autoCancel(boolean autoCancel) {
        builder.setAutoCancel(autoCancel);
        return this;
    }

    /** The notification defaults (sound, vibration, lights); -1 is all of them. */
    public Load flags(int defaults) {
        builder.setDefaults(defaults);
        return this;
    }

    public Load color(int colorRes) {
        builder.setColor(ContextCompat.getColor(context, colorRes));
        return this;
    }

    public Load extras(Bundle extras) {
        this.extras = extras;
        return this;
    }

    /** A tap opens packageName's store page when one is given, else the activity, else the app. */
    public Load open(Class<?> activityClass, String packageName) {
        this.activityClass = activityClass;
        this.packageName = packageName;
        return this;
    }

    public Load setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public Simple simple() {
        return new Simple();
    }

    public AppNotification appNotification() {
        return new AppNotification();
    }

    private void post(Bitmap picture) {
        if (largeIcon != 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon));
        }
        if (picture != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(picture));
        }
        Intent intent;
        if (!TextUtils.isEmpty(packageName)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        } else if (activityClass != null) {
            intent = new Intent(context, activityClass);
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        }
        if (intent != null) {
            if (extras != null) {
                intent.putExtras(extras);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            builder.setContentIntent(PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(nextId++, builder.build());
    }

    public class Simple {
        public void build() {
            post(null);
        }
    }

    public class AppNotification {
        private String url;
        private int placeholder;

        public AppNotification background(String url) {
            this.url = url;
            return this;
        }

        public AppNotification setPlaceholder(int placeholder) {
            this.placeholder = placeholder;
            return this;
        }

        /** The banner at the URL when it loads, else the placeholder. */
        public void build() {
            Bitmap picture = null;
            if (!TextUtils.isEmpty(url)) {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    InputStream in = connection.getInputStream();
                    picture = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (Exception e) {
                    picture = null;
                }
            }
            if (picture == null && placeholder != 0) {
                picture = BitmapFactory.decodeResource(context.getResources(), placeholder);
            }
            post(picture);
        }
    }
}
