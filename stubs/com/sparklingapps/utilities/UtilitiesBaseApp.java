/*
 * Stand-in for the sparklingapps utilities library (not served by any registry): the Application
 * base class that knows its own instance and the activity currently in front.
 */
package com.sparklingapps.utilities;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class UtilitiesBaseApp extends Application implements Application.ActivityLifecycleCallbacks {
    private static UtilitiesBaseApp instance;
    private Activity currentActivity;

    public static UtilitiesBaseApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(this);
    }

    /** The activity that was last resumed, until it is paused. */
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
