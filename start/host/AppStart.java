/*
 * The start: launches the app under Robolectric the way a device does that has granted the
 * permissions and has a network, follows each screen that is started, and for each screen prints
 * its visible texts and saves a PNG under target/screens/. With -Dphrase="..." the microphone then
 * hears that phrase (spoken by flite) and each step of the interpretation is printed.
 *   mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false [-Dphrase="good morning"]
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvilio.persistence.DBAccess;
import com.zenvilio.persistence.PreferenceManager;
import com.zenvilio.views.R;
import com.zenvilio.views.RecognizerIntentService;
import com.zenvilio.views.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/**
 * Runs under Robolectric with native graphics, so view.draw paints real pixels into the saved
 * PNGs. The qualifiers fix a 360 by 640 dp screen at xhdpi, which has a density of 2, so a full
 * screen is 720 by 1280 pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    /**
     * Counts the pictures actually saved in this run, so the file names sort in the order the
     * screens were shown: 01-SplashScreenActivity.png, then 02-..., and so on. The %02d pads the
     * number up to 99.
     */
    private int screens = 0;

    @Test
    public void start() throws Exception {
        // Device.start has to come before any activity is built, so that the permissions, the
        // network broadcast, the service binding and the microphone source are in place when the
        // screens are created.
        Application app = Device.start();
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        show(splash);
        // Waits up to 5 s of real time and looper time for the splash to finish itself. The result
        // is ignored, and follow then takes whichever activity the splash started.
        Device.runUntil(() -> splash.isFinishing(), 5000);

        // Robolectric only records startActivity calls and starts nothing itself, so follow takes
        // the recorded intent and builds that activity through resume.
        Activity screen = Device.follow(app);
        show(screen);
        // A skip button marks the introductory screen. The code presses skip, lets a second pass
        // so the view changes settle, saves a picture, then presses start and follows to the next
        // activity.
        if (screen.findViewById(R.id.button_skip) != null) {
            System.out.println("> Skip");
            screen.findViewById(R.id.button_skip).performClick();
            // A condition that never holds makes runUntil simply run the looper and real time for
            // 1 s and then return false.
            Device.runUntil(() -> false, 1000);
            show(screen);
            System.out.println("> Start");
            screen.findViewById(R.id.button_start).performClick();
            screen = Device.follow(app);
            show(screen);
        }

        PreferenceManager languages = new PreferenceManager(screen);
        System.out.println("Languages: " + languages.getLanguageOne() + " (top flag), "
                + languages.getLanguageTwo() + " (bottom flag)");
        // Without -Dphrase the run ends after the screens. An empty value is treated the same way.
        String phrase = System.getProperty("phrase", "");
        if (!phrase.isEmpty()) {
            interpret(screen, phrase);
        }
    }

    /**
     * Feeds the phrase to the microphone and expects txtview_response to show two different texts
     * in turn, each within 60 s: first the recognized words, then the translation. It then checks
     * that speech playback started, prints the saved history rows and waits for the service to
     * record again.
     */
    private void interpret(Activity main, String phrase) throws Exception {
        TextView response = main.findViewById(R.id.txtview_response);
        System.out.println("> The microphone hears: " + phrase);
        Device.speak(phrase);
        // A one-element array, because the lambda below has to read the last text while the loop
        // updates it, and a lambda can only capture effectively final locals.
        String[] shown = {""};
        for (int step = 0; step < 2; step++) {
            // Both texts appear in the same view, so a step counts only when the text differs from
            // the one before it. Step 0 compares against the empty string.
            boolean changed = Device.runUntil(() -> response.getVisibility() == View.VISIBLE
                    && !response.getText().toString().equals(shown[0]), 60000);
            if (!changed) {
                System.out.println("Nothing more was shown.");
                return;
            }
            shown[0] = response.getText().toString();
            System.out.println((step == 0 ? "Recognized: " : "Translated: ") + shown[0]);
        }
        show(main);
        // Reaches the private textToSpeech field of the screen, and then its private mp player, by
        // reflection. A renamed field throws NoSuchFieldException and ends the run.
        Object textToSpeech = field(main, "textToSpeech");
        MediaPlayer player = (MediaPlayer) field(textToSpeech, "mp");
        // PLAYBACK_COMPLETED is accepted as well as STARTED, because the 800 ms duration set in
        // Device.start may already have run out by the time the state is read.
        if (player != null && Device.runUntil(() -> shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED
                || shadowOf(player).getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED, 5000)) {
            System.out.println("Speaking: the player prepared and plays the speech audio");
        }
        // The history row may be saved after the translation is shown, so this waits up to 5 s for
        // at least one row.
        Device.runUntil(() -> Device.historyRows(main) > 0, 5000);
        Cursor rows = DBAccess.getInstance(main).getTransData();
        while (rows.moveToNext()) {
            System.out.println("History: " + rows.getString(1) + " -> " + rows.getString(2) + ": "
                    + rows.getString(3) + " / " + rows.getString(4) + " (" + rows.getBlob(6).length + " bytes of speech)");
        }
        rows.close();
        // After speaking, the service is expected to return to RECORDING by itself. The wait is up
        // to 10 s.
        if (Device.runUntil(() -> Device.service.getState() == RecognizerIntentService.State.RECORDING, 10000)) {
            System.out.println("Listening again");
        }
    }

    /**
     * getDeclaredField looks only at the object's own class and not at its superclasses, so a
     * field that is inherited throws NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Prints the screen's visible texts (and an open dialog's) and saves its picture. */
    private void show(Activity activity) throws Exception {
        System.out.println("== " + activity.getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        save(root, activity.getClass().getSimpleName());
        // getLatestDialog keeps the last dialog created in the run, which may belong to an earlier
        // screen. That is why the isShowing check is needed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            printTexts(dialog.getWindow().getDecorView());
            save(dialog.getWindow().getDecorView(), "dialog");
        }
    }

    private static void printTexts(View view) {
        // A view is skipped together with its whole subtree when it is not visible, when it lies
        // fully off screen (getGlobalVisibleRect returns false), or when a later sibling covers
        // it.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect()) || covered(view)) {
            return;
        }
        // Buttons and EditTexts are TextViews too, so their texts print as well.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Whether a sibling drawn later hides the view behind its background. */
    private static boolean covered(View view) {
        // The decor view's parent is not a ViewGroup, so the root view never counts as covered.
        if (!(view.getParent() instanceof ViewGroup)) {
            return false;
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        Rect area = new Rect();
        view.getHitRect(area);
        // Only children after this one are checked, since by default a ViewGroup draws its
        // children in index order and later ones paint over earlier ones. Both hit rects are in
        // the parent's coordinates. Only a full cover counts, and a sibling without a background
        // is taken as see-through.
        for (int i = parent.indexOfChild(view) + 1; i < parent.getChildCount(); i++) {
            View sibling = parent.getChildAt(i);
            Rect cover = new Rect();
            sibling.getHitRect(cover);
            if (sibling.getVisibility() == View.VISIBLE && sibling.getBackground() != null && cover.contains(area)) {
                return true;
            }
        }
        return false;
    }

    private void save(View view, String name) throws Exception {
        // A view that has not been laid out has zero size, and Bitmap.createBitmap rejects a zero
        // width or height. Such a view is skipped without using up a picture number.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The counter is raised before the name is formatted, so the first picture is
        // 01-<name>.png. mkdirs creates target/screens under the working directory on first use.
        File file = new File("target/screens", String.format("%02d-%s.png", ++screens, name));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  [picture: " + file.getPath() + "]");
    }
}
