/*
 * Robolectric tests that drive the navigation drawer of the main interpreter screen. Each test
 * opens the drawer, fires one menu item through choose, and checks the dialog, started intent or
 * billing log that follows. setUp builds and resumes a fresh InterPreterWithAnimation on the
 * Application that Device.start returns. tearDown pauses it, stops Device and clears the static
 * billing singleton. The last test feeds a purchase straight into BillingDataSource and checks
 * that both the main screen and the history list stop showing ads.
 */
package com.zenvilio.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.calbeza.interpreter.billingutils.BillingDataSource;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.zenvilio.persistence.DBAccess;
import com.zenvilio.persistence.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Collections;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    private Application app;
    private ActivityController<InterPreterWithAnimation> screen;
    private InterPreterWithAnimation main;

    @Before
    public void setUp() throws Exception {
        app = Device.start();
        screen = Robolectric.buildActivity(InterPreterWithAnimation.class).setup();
        main = screen.get();
    }

    @After
    public void tearDown() throws Exception {
        screen.pause();
        Device.stop();
        // BillingDataSource keeps its singleton in the static sInstance. Nulling it by reflection
        // makes getInstance in a later test build a new source rather than reuse one tied to this
        // test's Application.
        Field instance = BillingDataSource.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * The drawer opens without animation (false), so it is already open when the item's action
     * runs with no extra flags, much as a user tap would run it.
     */
    private void choose(int item) {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    @Test
    public void removeAdsAsksBillingForThePurchaseAndTheAppStaysUnpaid() {
        choose(R.id.nav_removeads);
        // The cast assumes the remove-ads item shows a MaterialDialog; any other latest dialog
        // fails here with a ClassCastException.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.pro_content), dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Billing work posted to the main looper runs only when the looper is idled, so the log
        // check below needs this step first.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the launch of the flow is logged; no purchase callback follows, so the removeads
        // preference must still read false.
        assertTrue(ShadowLog.getLogsForTag("BillingDataSource").stream()
                .anyMatch(log -> log.msg.startsWith("launchBillingFlow removeads")));
        assertFalse(new PreferenceManager(app).isAddRemoved());
    }

    @Test
    public void shareSendsTheStoreLink() {
        choose(R.id.nav_share_app);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.zenvilio.views"));
    }

    @Test
    public void feedbackWritesToSupportWithTheSystemInfo() {
        choose(R.id.nav_feedback);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // Feedback starts a chooser, and the mail intent itself travels inside it as EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("support@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        // The body records the Android release, API level, version name and version code. These
        // exact strings hold only for the SDK level and build this test runs under.
        assertTrue(body.contains("Android: 15 (API 35)"));
        assertTrue(body.contains("App version: 1.14 (114)"));
    }

    @Test
    public void rateOpensTheStorePageOrElseTheBrowser() {
        // With checkActivities(true), Robolectric makes startActivity fail when no installed
        // activity resolves the intent, so the installed handlers decide which link each call
        // falls back to.
        shadowOf(app).checkActivities(true);
        // With only a browser for http and https, the drawer item opens the http store page and
        // the static openAppRating opens the https one.
        handles("com.example.browser", "http", "https");
        choose(R.id.nav_rateapp);
        assertEquals("http://play.google.com/store/apps/details?id=com.zenvilio.views",
                shadowOf(main).getNextStartedActivity().getDataString());
        InterPreterWithAnimation.openAppRating(main);
        assertEquals("https://play.google.com/store/apps/details?id=com.zenvilio.views",
                shadowOf(main).getNextStartedActivity().getDataString());

        // Once a handler for market links is installed, the drawer opens the market link and
        // openAppRating targets that package's Store activity directly.
        handles("com.android.vending", "market");
        choose(R.id.nav_rateapp);
        assertEquals("market://details?id=com.zenvilio.views", shadowOf(main).getNextStartedActivity().getDataString());
        InterPreterWithAnimation.openAppRating(main);
        assertEquals(new ComponentName("com.android.vending", "Store"), shadowOf(main).getNextStartedActivity().getComponent());
    }

    /** Installs an app whose activity Store views links of the schemes. */
    private void handles(String packageName, String... schemes) {
        ComponentName store = new ComponentName(packageName, "Store");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // Implicit intents sent through startActivity carry CATEGORY_DEFAULT, so the filter must
        // declare it or the Store activity would never match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String scheme : schemes) {
            filter.addDataScheme(scheme);
        }
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, filter);
    }

    @Test
    public void aPurchaseOfRemoveAdsHidesTheAdsOnTheNextResume() throws Exception {
        // A user who has not bought removeads sees the ad container.
        assertEquals(View.VISIBLE, main.findViewById(R.id.adv_rlv).getVisibility());
        // A removeads purchase is built by hand with an OK result and handed to the listener, as
        // if the store had just reported it; the null arguments are parts of the source this test
        // never uses.
        BillingDataSource.getInstance(app, null, null, null, app).onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(new Purchase(
                        "{\"productId\":\"removeads\",\"purchaseToken\":\"token\",\"purchaseState\":0}", "signature")));
        shadowOf(Looper.getMainLooper()).idle();
        // The ads are hidden only on the next resume, so the activity is paused and resumed to run
        // that path again.
        screen.pause().resume();

        assertEquals(View.GONE, main.findViewById(R.id.adv_rlv).getVisibility());
        assertFalse(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_removeads).isVisible());
        // One saved translation gives HistoryActivity a row to list. Once ads are removed,
        // position 0 is no longer an AdView; without a purchase, HistoryTest finds an AdView
        // there.
        DBAccess.getInstance(app).insertOrUpdateTrans("en", "fr", "bonjour", "hello", "0", new byte[]{1});
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        assertTrue(Device.runUntil(() -> history.adapter.getItemCount() == 1, 2000));
        assertFalse(history.translateddbitems.get(0) instanceof AdView);
    }
}
