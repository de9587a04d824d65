/*
 * Application subclass that sets up process-wide state in onCreate. It stores the application
 * context and itself in static fields, starts Mobile Ads, and creates the open-app ad manager only
 * when preferences say ads are not removed. It then wires billing through AppContainer. It also
 * holds an on-screen flag and an InterPreterWithAnimation reference that other components set and
 * read. getDirectory chooses where app files go and relies on onCreate having already filled the
 * statics.
 */
package com.zenvilio.views;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.zenvilio.persistence.PreferenceManager;
import com.zenvilio.utils.OpenAppAdsManager;
import com.calbeza.interpreter.billingutils.BillingDataSource;
import com.calbeza.interpreter.billingutils.InterPreterInAppRepository;
import com.sparklingapps.utilities.UtilitiesBaseApp;

import java.io.File;

public class InterpreterApplication extends UtilitiesBaseApp {
    public static final String TAG = "InterpreterApplication";
    /**
     * Set in onCreate together with instance; getDirectory dereferences both, so it only works
     * after onCreate has run.
     */
    private static Context mContext;
    private static final String EXTERNAL_STORAGE_PERMISSION =
            "android.permission.WRITE_EXTERNAL_STORAGE";
    private static InterpreterApplication instance;
    /**
     * Stays null whenever preferenceManager.isAddRemoved() was true at startup, so readers must
     * allow for null.
     */
    public static OpenAppAdsManager openAppAdsManager;
    InterPreterWithAnimation interPreterWithAnimation;
    boolean is_homepage_displayed = false;
    /**
     * Read by PayloadReceiver to decide whether to post a notification; it is false until
     * something calls setApplicationOnscreen(true).
     */
    private boolean isApplicationOnscreen = false;
    private PreferenceManager preferenceManager;

    @Override
    public void onCreate() {
        super.onCreate();

        mContext = getApplicationContext();
        instance = this;
        MultiDex.install(this);
        preferenceManager = new PreferenceManager(InterpreterApplication.this);

        MobileAds.initialize(InterpreterApplication.this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.d(TAG, "onInitializationComplete: " + initializationStatus);
            }
        });
        if (!preferenceManager.isAddRemoved()) {
            openAppAdsManager = new OpenAppAdsManager(this);
        }
        // The container is not kept; its constructor does the billing wiring as a side effect.
        AppContainer appContainer = new AppContainer(preferenceManager);

    }


    public boolean isApplicationOnscreen() {
        return isApplicationOnscreen;
    }

    public void setApplicationOnscreen(boolean isApplicationOnscreen) {
        this.isApplicationOnscreen = isApplicationOnscreen;
    }

    public InterPreterWithAnimation getinterPreterWithAnimation() {
        return interPreterWithAnimation;
    }

    public void setVoiceanswer(
            InterPreterWithAnimation interPreterWithAnimation) {
        this.interPreterWithAnimation = interPreterWithAnimation;
    }

    public static File getDirectory() {
        return instance.getFilesDir(mContext);
    }

    /**
     * Uses the external files dir only when media is mounted and WRITE_EXTERNAL_STORAGE is
     * granted. If either check fails, or the external lookup yields null, it uses the internal
     * context.getFilesDir().
     */
    private File getFilesDir(Context context) {
        File appFilesDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && hasExternalStoragePermission(context)) {
            appFilesDir = getExternalFilesDir(context);
        }

        if (appFilesDir == null) {
            appFilesDir = context.getFilesDir();
        }

        return appFilesDir;
    }

    private boolean hasExternalStoragePermission(Context context) {
        int perm = context.checkCallingOrSelfPermission(EXTERNAL_STORAGE_PERMISSION);
        return perm == PackageManager.PERMISSION_GRANTED;
    }

    private File getExternalFilesDir(Context context) {
        // True on API 8 (FROYO) and later, where the platform supplies the app's external files
        // dir directly.
        if (hasExternalFilesDir()) {
            return context.getExternalFilesDir(null);
        } else {
            return new File(getDirectory().getPath() + "/Android/data/" + context.getPackageName() + "/files/");
        }
    }

    private static boolean hasExternalFilesDir() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    public static InterpreterApplication getInstance() {
        return instance;
    }


    /**
     * Obtains a BillingDataSource through getInstance with the INAPP_SKUS list, then hands it with
     * the preferences to a new InterPreterInAppRepository.
     */
    public class AppContainer {
        BillingDataSource billingDataSource = null;

        public AppContainer(PreferenceManager preferenceManager) {
            billingDataSource = com.calbeza.interpreter.billingutils.BillingDataSource
                    .getInstance(InterpreterApplication.this,
                            InterPreterInAppRepository.INAPP_SKUS,
                            null, null, getApplicationContext());
            new InterPreterInAppRepository(billingDataSource, preferenceManager);
        }
    }
}
