package com.zenvilio.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.zenvilio.persistence.PreferenceManager;
import com.zenvilio.views.InterPreterWithAnimation;
import com.zenvilio.views.InterpreterApplication;

import java.util.Date;

/**
 * Loads and shows app-open ads. The constructor registers both activity and process lifecycle
 * callbacks, so a second instance would register a second set.
 */
public class OpenAppAdsManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    private static final String AD_UNIT_ID = "YOUR_APP_OPEN_AD_UNIT_ID";
    private static final String LOG_TAG = "AppOpenManager";
    private final InterpreterApplication myApplication;
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback = null;
    private Activity currentActivity;
    private AdRequest request;
    private boolean isLoadingAd = false;
    private boolean isShowingAd = false;
    private long loadTime = 0;
    private PreferenceManager preferenceManager;

    public OpenAppAdsManager(InterpreterApplication myApplication) {
        this.myApplication = myApplication;
        this.myApplication.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        preferenceManager = new PreferenceManager(this.myApplication);
        // The load callback is created only if ads were not removed at construction time.
        if (!preferenceManager.isAddRemoved()) {
            loadCallback =
                    new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdLoaded(AppOpenAd ad) {
                            // Called when an app open ad has loaded.
                            Log.d(LOG_TAG, "onAdLoaded: " + ad);

                            OpenAppAdsManager.this.appOpenAd = ad;
                            isLoadingAd = false;
                            // Records when the ad arrived, for wasLoadTimeLessThanNHoursAgo.
                            loadTime = (new Date()).getTime();
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // Called when an app open ad has failed to load.
                            Log.d(LOG_TAG, "onAdFailedToLoad: " + loadAdError);
                            isLoadingAd = false;
                        }

                    };
        }

    }

    /**
     * Runs each time the process comes to the foreground. Unlike fetchAd, it does not check
     * isLoadingAd or an existing ad before loading.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        if (!preferenceManager.isAddRemoved()) {
            request = getAdRequest();
            AppOpenAd.load(
                    myApplication, AD_UNIT_ID, request,
                    AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
        }
    }

    /**
     * Shows the ad if one isn't already showing.
     */
    public void showAdsIfAvailable() {
        // Only show ad if there is not already an app open ad currently showing
        // and an ad is available.
        if (!preferenceManager.isAddRemoved()) {
            // isShowingAd is set as the show is asked for, so a second call before the SDK reports
            // the ad as shown does not show it again.
            if (!isShowingAd && isAdAvailable()) {
                FullScreenContentCallback fullScreenContentCallback =
                        new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Set the reference to null so isAdAvailable() returns false.
                                OpenAppAdsManager.this.appOpenAd = null;
                                isShowingAd = false;
                                // The ad reference must be cleared first, or fetchAd would see an
                                // ad available and return without loading.
                                fetchAd();
                            }

                            // After a failed show, the ad stays set and isShowingAd is false again,
                            // so the same ad is tried on the next call.
                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                isShowingAd = false;
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                isShowingAd = true;

                            }
                        };

                // With no current activity, nothing is shown and no fetch starts; the loaded ad
                // stays cached.
                if (currentActivity != null) {
                    appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
                    isShowingAd = true;
                    appOpenAd.show(currentActivity);
                }
            } else {
                fetchAd();
            }
        }
    }

    /**
     * Checks whether the ad was loaded less than the given number of seconds ago.
     */
    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        // loadTime stays 0 until the first load, so before then the difference is the whole epoch
        // time.
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 1000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    /*
     * Request an ad
     */
    public void fetchAd() {
        // Have unused ad, no need to fetch another.
        if (isAdAvailable() || isLoadingAd) {
            return;
        }
        // Set before loading so repeated calls don't start parallel loads. Both load callbacks
        // clear it.
        isLoadingAd = true;
        request = getAdRequest();
        AppOpenAd.load(
                myApplication, AD_UNIT_ID, request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    /**
     * Creates and returns ad request.
     */
    private AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Utility method that checks if ad exists and can be shown.
     */
    public boolean isAdAvailable() {
        return appOpenAd != null;
    }

    @Override
    public void onActivityCreated(final Activity activity, Bundle savedInstanceState) {
        // Tracks the latest created activity. Ads are shown only over InterPreterWithAnimation.
        currentActivity = activity;
        if (!preferenceManager.isAddRemoved()) {
            if (currentActivity instanceof InterPreterWithAnimation) {
                showAdsIfAvailable();
            }
        }
        Log.d(LOG_TAG, "onActivityCreated: " + activity);
    }

    @Override
    public void onActivityStarted(final Activity activity) {
        // A start also updates the tracked activity and may show an ad.
        currentActivity = activity;
        if (!preferenceManager.isAddRemoved()) {
            if (currentActivity instanceof InterPreterWithAnimation) {
                showAdsIfAvailable();
            }
        }
        Log.d(LOG_TAG, "onActivityStarted: " + activity);
    }

    @Override
    public void onActivityResumed(final Activity activity) {
        Log.d(LOG_TAG, "onActivityResumed: " + activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.d(LOG_TAG, "onActivityPaused: " + activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.d(LOG_TAG, "onActivityStopped: " + activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        Log.d(LOG_TAG, "onActivitySaveInstanceState: " + activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared on any destroy, even if a different activity is current. A later show then waits
        // for the next create or start.
        currentActivity = null;
        Log.d(LOG_TAG, "onActivityDestroyed: " + activity);
    }

    private interface OnAdsListener {
        void onAdLoaded();

        void onAdDismissed();
    }
}
