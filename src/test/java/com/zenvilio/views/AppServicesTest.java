/*
 * Robolectric tests that drive the app's screens through host.Device, whose start supplies the
 * application before each test and whose stop runs after each one. They cover the app-open ad
 * path, how listening reacts to losing and regaining the network, the Play Services dialog,
 * transliteration and the device-state helpers. The helpers read the recogniser service's state
 * through Device.service, and they change the active network through the ConnectivityManager
 * shadow, announcing each change with a broadcast.
 */
package com.zenvilio.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.TextView;

import com.calbeza.businessobject.ServiceConnector;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.zenvilio.utils.OpenAppAdsManager;
import com.zenvilio.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class AppServicesTest {

    private Application app;
    private ActivityController<InterPreterWithAnimation> screen;

    @Before
    public void setUp() throws Exception {
        app = Device.start();
    }

    @After
    public void tearDown() throws Exception {
        // Tests that build no screen leave it null, so the pause is skipped for them.
        if (screen != null) {
            screen.pause();
        }
        Device.stop();
    }

    private static boolean recording() {
        // Recording means the service is in RECORDING, the state that
        // RecognizerIntentService.start sets and stop clears.
        return Device.service.getState() == RecognizerIntentService.State.RECORDING;
    }

    private void network(NetworkInfo network) {
        // A null NetworkInfo means no active network; the broadcast tells registered receivers
        // that connectivity changed.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void theProcessStartAsksForAnAppOpenAdAndShowsNoneWithoutFill() {
        screen = Robolectric.buildActivity(InterPreterWithAnimation.class).setup();
        // The condition never holds, so this lets the run go on for the 200 ms limit before the
        // logs are read.
        Device.runUntil(() -> false, 200);
        // Passes when any line logged under the AppOpenManager tag starts with onAdFailedToLoad.
        assertTrue(ShadowLog.getLogsForTag("AppOpenManager").stream()
                .anyMatch(log -> log.msg.startsWith("onAdFailedToLoad")));
        assertFalse(InterpreterApplication.openAppAdsManager.isAdAvailable());
    }

    @Test
    public void aLoadedAppOpenAdIsShownOnceOverTheMainScreen() throws Exception {
        final int[] shows = {0};
        // The private loadCallback is reached by reflection, so an ad object can be delivered as
        // if loaded without any request.
        Field loadCallback = OpenAppAdsManager.class.getDeclaredField("loadCallback");
        loadCallback.setAccessible(true);
        ((AppOpenAd.AppOpenAdLoadCallback) loadCallback.get(InterpreterApplication.openAppAdsManager)).onAdLoaded(new AppOpenAd() {
            public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            }
            public void show(Activity activity) {
                shows[0]++;
            }
        });
        screen = Robolectric.buildActivity(InterPreterWithAnimation.class).setup();
        // Building the main screen with a loaded ad must show it exactly once.
        assertEquals(1, shows[0]);
    }

    @Test
    public void losingTheNetworkStopsListeningWithTheNoNetworkDialogAndWifiBringsItBack() {
        screen = Robolectric.buildActivity(InterPreterWithAnimation.class).setup();
        // The screen starts listening on its own, and the service gets up to 5000 ms to reach
        // RECORDING.
        assertTrue(Device.runUntil(AppServicesTest::recording, 5000));

        network(null);
        // Losing the network must end recording first; the dialog is then awaited separately with
        // a longer limit.
        assertTrue(Device.runUntil(() -> !recording(), 3000));
        assertTrue(Device.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000));
        assertEquals("No Network", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Recording stays off while the dialog is showing.
        assertFalse(recording());

        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                0, true, NetworkInfo.State.CONNECTED));
        // With Wi-Fi connected, listening is expected back after the screen is paused and resumed.
        screen.pause().resume();
        assertTrue(Device.runUntil(AppServicesTest::recording, 5000));
    }

    @Test
    public void withoutPlayServicesTheCheckFailsAndItsUpdateDialogOpensTheStorePage() {
        StartingScreens activity = Robolectric.buildActivity(StartingScreens.class).setup().get();
        // The test device has no Play Services package, so the check fails.
        assertFalse(PlayServicesUtils.checkGooglePlaySevices(activity));

        // The library verifies Google's signature before the version, so an outdated package can't
        // be installed here: the dialog is shown as the check shows it for SERVICE_VERSION_UPDATE_REQUIRED.
        PlayServicesUtils.showErrorDialog(activity, activity.getString(R.string.update_play_services),
                activity.getString(R.string.update_dialog_head), activity.getString(R.string.update),
                activity.getString(R.string.cancel));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The title view must show the same string resource that was passed as the head.
        assertEquals(app.getString(R.string.update_dialog_head), ((TextView) dialog.findViewById(R.id.alertTitle)).getText());
        // Clicking OK must start an activity for the Play Services store page and close the
        // dialog.
        dialog.findViewById(R.id.okButton).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.google.android.gms",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aWordIsTransliteratedIntoTheTargetScript() throws Exception {
        // The result must consist only of characters from U+0900 to U+097F, and an empty word or
        // the code de must give null.
        assertTrue(new ServiceConnector().getTransliterationResponse("namaste", "hi").matches("[\\u0900-\\u097F]+"));
        assertNull(new ServiceConnector().getTransliterationResponse("", "hi"));
        assertNull(new ServiceConnector().getTransliterationResponse("namaste", "de"));
    }

    @Test
    public void theDeviceChecksFollowTheDevice() {
        Utils utils = new Utils();
        com.calbeza.businessobject.Utils businessUtils = new com.calbeza.businessobject.Utils();
        // Both Utils classes are checked against the same device state at every step.
        assertTrue(utils.isInternetAvailable(app));
        assertTrue(businessUtils.isInternetAvailable(app));
        network(null);
        assertFalse(utils.isInternetAvailable(app));
        assertFalse(businessUtils.isInternetAvailable(app));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(utils.isSdCardPresent());
        assertTrue(businessUtils.isSdCardPresent());
        // Registers 1000 blocks for each location, 100 of them free for the app directory and 10
        // for external storage; for these numbers the two sdCardFreeSpace implementations give
        // opposite answers.
        ShadowStatFs.registerStats(InterpreterApplication.getDirectory(), 1000, 100, 100);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 10, 10);
        assertTrue(utils.sdCardFreeSpace());
        assertFalse(businessUtils.sdCardFreeSpace());

        // A read-only mount counts as no card for both classes.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        assertFalse(utils.isSdCardPresent());
        assertFalse(businessUtils.isSdCardPresent());
        assertEquals(12, utils.selectParseString().size());
    }
}
