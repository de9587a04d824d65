/*
 * Robolectric tests of the saved-translation history. save writes rows through DBAccess, and
 * HistoryActivity is built over them. The tests then check its adapter, context menu and options
 * menu against the row count that Device.historyRows reports. The second test works on the
 * database alone, covering how a repeated translation is refreshed and how the table is trimmed to
 * its newest 29 rows.
 */
package com.zenvilio.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.zenvilio.persistence.DBAccess;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    private Application app;
    private DBAccess db;

    @Before
    public void setUp() throws Exception {
        app = Device.start();
        db = DBAccess.getInstance(app);
    }

    @After
    public void tearDown() throws Exception {
        Device.stop();
    }

    /** Saves a translation a moment after the one before, as rows are stamped with the wall clock. */
    private void save(String from, String to, String source, String translation) throws InterruptedException {
        // Waiting 10 ms between inserts gives each row a distinct stamp, so the newest-first order
        // the tests assert cannot tie.
        Thread.sleep(10);
        DBAccess.getInstance(app).insertOrUpdateTrans(from, to, translation, source, "0", new byte[]{1, 2, 3});
    }

    @Test
    public void showsTheHistoryNewestFirstAndPlaysCopiesDeletesSendsAndClearsIt() throws Exception {
        save("en", "fr", "good morning", "bonjour");
        save("fr", "es", "merci", "gracias");
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        // Two saves yield three adapter items because position 0 holds an AdView. The newer
        // "gracias" is at 1 and "bonjour" at 2.
        assertTrue(Device.runUntil(() -> history.adapter.getItemCount() == 3, 2000));
        assertTrue(history.translateddbitems.get(0) instanceof AdView);
        assertEquals("gracias", history.adapter.getItem(1).text_to);
        assertEquals("bonjour", history.adapter.getItem(2).text_to);

        RecyclerView list = history.list;
        // A measure spec of 0 is UNSPECIFIED. After an explicit 720x1280 layout the RecyclerView
        // binds view holders, and findViewHolderForAdapterPosition finds them.
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        // Tapping a row plays its stored audio, which sets playingflag.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(history.textToSpeech.playingflag);

        // No long press is simulated, so the context-menu position is set directly. The copy, send
        // and delete actions below all act on item 1, "gracias".
        history.adapter.setContextMenuPosition(1);
        history.onContextItemSelected(new RoboMenuItem(R.id.context_menu_item_copy));
        assertEquals("gracias", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

        history.onContextItemSelected(new RoboMenuItem(R.id.context_menu_item_send));
        Intent chooser = shadowOf(history).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("gracias", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // Deleting "gracias" shrinks the adapter to the ad plus "bonjour" and leaves one database
        // row.
        history.onContextItemSelected(new RoboMenuItem(R.id.context_menu_item_delete));
        assertTrue(Device.runUntil(() -> history.adapter.getItemCount() == 2, 2000));
        assertEquals("bonjour", history.adapter.getItem(1).text_to);
        assertEquals(1, Device.historyRows(app));
        // The test waits until the earlier playback has stopped and lays the list out again after
        // the adapter change before it taps the new item 1.
        assertTrue(Device.runUntil(() -> !history.textToSpeech.playingflag, 2000));
        list.layout(0, 0, 720, 1280);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(history.textToSpeech.playingflag);

        history.onOptionsItemSelected(new RoboMenuItem(R.id.action_clear_all));
        // Clear-all first asks for confirmation. The positive button runs the delete, and idling
        // the main looper lets it finish, emptying the table and the adapter (the ad item
        // included).
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, Device.historyRows(app));
        assertEquals(0, history.adapter.getItemCount());

        history.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(history.isFinishing());
    }

    @Test
    public void savingAgainRefreshesARowAndTheHistoryKeepsTheNewest29() throws Exception {
        save("en", "fr", "one", "un");
        save("en", "fr", "two", "deux");
        // Saving the same pair and text again refreshes the existing row, so three saves leave two
        // rows, and the refreshed "un" becomes the newest.
        save("en", "fr", "one", "un");
        // After closeDatabase, the next access must reopen the database without logging "Can not
        // open database".
        db.closeDatabase();
        assertEquals(2, Device.historyRows(app));
        assertTrue(ShadowLog.getLogsForTag("DBAccessClass").stream().noneMatch(log -> log.msg.equals("Can not open database")));
        Cursor newest = db.getTransData();
        newest.moveToFirst();
        assertEquals("un", newest.getString(4));
        newest.close();

        // 30 new saves on top of "two" and "one" make 32 rows. Keeping the newest 29 drops "two",
        // "one" and "word 0", so the oldest row left is "word 1".
        for (int i = 0; i < 30; i++) {
            save("en", "fr", "word " + i, "mot " + i);
        }
        assertEquals(29, Device.historyRows(app));
        Cursor oldest = db.getId();
        oldest.moveToFirst();
        assertEquals("word 1", oldest.getString(3));
        oldest.close();

        // Called with 0, deleteTransData leaves the table empty.
        db.deleteTransData(0);
        assertEquals(0, Device.historyRows(app));
    }
}
