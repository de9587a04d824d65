/*
 * Robolectric tests of the first-run flow and of the flag language pickers. SplashScreenActivity
 * waits, then starts StartingScreens, a paged walkthrough that leads to InterPreterWithAnimation.
 * Once the walkthrough's box has been ticked, a later launch goes straight to the main screen.
 * Device.follow hands back the screen started next, which lets a test chain screens, and launch
 * adds a campaign extra whose passage through each screen is checked. Other tests cover the
 * permission dialog and choosing languages from the flag strips.
 */
package com.zenvilio.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zenvilio.persistence.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Device.start();
    }

    @After
    public void tearDown() throws Exception {
        Device.stop();
    }

    private SplashScreenActivity launch() {
        Intent intent = new Intent(app, SplashScreenActivity.class).putExtra("campaign", "winter");
        return Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
    }

    @Test
    public void aFreshInstallGoesFromTheSplashThroughTheWalkthroughToTheMainScreen() {
        SplashScreenActivity splash = launch();
        // For 1500 of the time budget the splash starts nothing. It then finishes within a further
        // 1000.
        Device.runUntil(() -> false, 1500);
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertTrue(Device.runUntil(splash::isFinishing, 1000));

        StartingScreens walkthrough = (StartingScreens) Device.follow(app);
        assertEquals("winter", walkthrough.getIntent().getStringExtra("campaign"));
        // The walkthrough has 7 pages, but the pager creates only the current and neighbouring
        // pages, so only the first two headings can be found among its children.
        assertEquals(7, walkthrough.adapter.getCount());
        ViewPager pager = walkthrough.findViewById(R.id.myfivepanelpager);
        String[] headings = app.getResources().getStringArray(R.array.txt_starting_screen);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            shown.add(((TextView) pager.getChildAt(i).findViewById(R.id.txt_heading_starting_screen)).getText().toString());
        }
        assertTrue(shown.containsAll(Arrays.asList(headings[0], headings[1])));

        walkthrough.findViewById(R.id.button_skip).performClick();
        // Skip jumps to page index 5, where the checkbox and start button appear.
        assertEquals(5, pager.getCurrentItem());
        CheckBox box = walkthrough.findViewById(R.id.check_box);
        assertEquals(View.VISIBLE, box.getVisibility());
        assertEquals(View.VISIBLE, walkthrough.findViewById(R.id.button_start).getVisibility());
        // Ticking the box before Start records that the walkthrough is done. That is why the
        // second launch below goes straight to InterPreterWithAnimation.
        box.setChecked(true);
        walkthrough.findViewById(R.id.button_start).performClick();
        assertTrue(walkthrough.isFinishing());

        InterPreterWithAnimation main = (InterPreterWithAnimation) Device.follow(app);
        assertEquals("winter", main.getIntent().getStringExtra("campaign"));
        assertTrue(Device.runUntil(() -> Device.service.getState() == RecognizerIntentService.State.RECORDING, 5000));

        launch();
        assertTrue(Device.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 3000));
        assertEquals(InterPreterWithAnimation.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void skipThenStartWithoutTheBoxKeepsTheWalkthrough() {
        StartingScreens walkthrough = Robolectric.buildActivity(StartingScreens.class).setup().get();
        walkthrough.findViewById(R.id.button_skip).performClick();
        // Start without the box still opens the main screen but leaves the walkthrough flag false,
        // so the walkthrough will show again.
        walkthrough.findViewById(R.id.button_start).performClick();
        assertFalse(new PreferenceManager(app).isStartingscreensRemoved());
        assertEquals(InterPreterWithAnimation.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void swipingOnToTheLastPageStarts() {
        StartingScreens walkthrough = Robolectric.buildActivity(StartingScreens.class).setup().get();
        ((ViewPager) walkthrough.findViewById(R.id.myfivepanelpager)).setCurrentItem(6);
        assertTrue(walkthrough.isFinishing());
        assertEquals(InterPreterWithAnimation.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDeniedPermissionIsNamedInTheDialogWhoseButtonsOpenSettingsOrClose() {
        // Both permissions are denied, and a rationale is enabled for audio only. The splash asks
        // for both under request code 100.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        SplashScreenActivity splash = controller.get();
        String[] permissions = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertEquals(100, shadowOf(splash).getLastRequestedPermission().requestCode);

        // With only audio denied, the dialog names audio alone. A pause and resume must not stack
        // a second dialog, so exactly one stays showing.
        splash.onRequestPermissionsResult(100, permissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals("You need to allow permission for recording audio", dialogText());
        assertEquals(1, showing());
        controller.pause().resume();
        assertEquals(1, showing());

        // With both denied, the text names audio and storage.
        splash.onRequestPermissionsResult(100, permissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("You need to allow permission for recording audio and storage", dialogText());

        // The settings button opens the app's details settings for a result, addressed with a
        // package URI.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.settings).performClick();
        Intent settings = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cancel).performClick();
        assertTrue(splash.isFinishing());
    }

    private static long showing() {
        // distinct counts a dialog shown more than once only once, and the filter keeps only
        // dialogs still on screen.
        return ShadowDialog.getShownDialogs().stream().distinct().filter(Dialog::isShowing).count();
    }

    private static String dialogText() {
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.text_view)).getText().toString();
    }

    @Test
    public void tappingAFlagOpensItsStripWhereALanguageIsChosen() {
        InterPreterWithAnimation main = Robolectric.buildActivity(InterPreterWithAnimation.class).setup().get();
        PreferenceManager preferences = new PreferenceManager(app);

        main.findViewById(R.id.img_top).performClick();
        // Tapping a flag starts its animation. The root stops taking clicks while it runs, and the
        // position becomes TOP.
        assertTrue(Device.runUntil(() -> !main.findViewById(R.id.lay_root).isClickable(), 2000));
        assertEquals("TOP", main.flag_animation_position);
        ViewGroup strip = main.findViewById(R.id.linlay_top);
        // The child at index 4 of the top strip stores "de" as language one, shows flag_de on the
        // top flag and brings the position back to CENTER.
        strip.getChildAt(1 + 3).performClick();
        assertEquals("de", preferences.getLanguageOne());
        assertEquals(R.drawable.flag_de, shadowOf(((ImageView) main.findViewById(R.id.img_top)).getDrawable()).getCreatedFromResId());
        assertEquals("CENTER", main.flag_animation_position);

        // Time is let pass so the previous animation is over before the next flag tap.
        Device.runUntil(() -> false, 1000);
        main.findViewById(R.id.img_bottom).performClick();
        assertEquals("BOTTOM", main.flag_animation_position);
        Device.runUntil(() -> false, 1000);
        // Tapping the center closes the bottom strip with no choice made, so language two stays
        // "fr".
        main.findViewById(R.id.lay_center).performClick();
        assertEquals("CENTER", main.flag_animation_position);
        assertEquals("fr", preferences.getLanguageTwo());
    }
}
