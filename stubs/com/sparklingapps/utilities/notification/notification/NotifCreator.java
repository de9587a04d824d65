/*
 * Stand-in for the sparklingapps notification builder (not served by any registry): the entry of
 * the fluent builder, NotifCreator.with(context).load().
 */
package com.sparklingapps.utilities.notification.notification;

import android.content.Context;

public class NotifCreator {
    private final Context context;

    private NotifCreator(Context context) {
        this.context = context;
    }

    public static NotifCreator with(Context context) {
        return new NotifCreator(context);
    }

    public Load load() {
        return new Load(context);
    }
}
