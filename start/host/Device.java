/*
 * The device under Robolectric, for the start and the tests: the permissions and network a device
 * has, the bound recognizer service, a microphone that hears phrases spoken by flite (silence
 * otherwise, at the pace of real time), a speaker that plays, and the local web-service stand-in.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.zenvilio.persistence.DBAccess;
import com.zenvilio.views.RecognizerIntentService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;

import localservices.LocalWebServices;

public class Device {

    /**
     * Paces the microphone: a read of 3200 samples lasts 3200 * 1000 / 16000 = 200 ms.
     */
    public static final int SAMPLE_RATE = 16000;
    /** Samples the microphone has yet to hear; silence once it is empty. */
    private static final ConcurrentLinkedQueue<Short> speech = new ConcurrentLinkedQueue<>();
    /** The recognizer service that binding the app's screens reaches. */
    public static RecognizerIntentService service;

    /** A device that has granted the app's permissions and has a network. */
    public static Application start() throws Exception {
        // DBAccess.getInstance hands out a shared instance. Its database is closed here, before
        // any screen of this run uses it.
        Application app = RuntimeEnvironment.getApplication();
        DBAccess.getInstance(app).closeDatabase();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A sticky broadcast stays with the application, so a receiver that registers later still
        // gets CONNECTIVITY_ACTION at the moment it registers.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        // One service object is created here, and binding to RecognizerIntentService returns its
        // binder from onBind(null). Every screen and the tests therefore share the same service.
        service = Robolectric.buildService(RecognizerIntentService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, RecognizerIntentService.class), service.onBind(null));
        // Drops samples left over from an earlier run, so the microphone starts out silent.
        speech.clear();
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean isBlocking) {
                // Each read fills the whole request, taking queued speech first and zeros once the
                // queue is empty. A phrase that ends partway through a buffer is padded with
                // silence.
                for (int i = 0; i < size; i++) {
                    Short sample = speech.poll();
                    buffer[offset + i] = sample == null ? 0 : sample;
                }
                // Sleeps for as long as the samples would last, so the recording thread hears
                // audio no faster than real time. With integer division, a request of fewer than
                // 16 samples sleeps 0 ms.
                sleep(size * 1000L / SAMPLE_RATE);
                return size;
            }
        });
        // Every media source gets an 800 ms duration and no preparation delay, so the player
        // prepares and completes without needing a real file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(800, 0));
        LocalWebServices.install();
        return app;
    }

    /**
     * Ends the recording that the test left running, telling no screen of it, and lets the process
     * lifecycle (a static of androidx that outlives a test's application) come to rest, as when a
     * process's screens have all stopped.
     */
    public static void stop() throws Exception {
        if (service != null) {
            service.setSpeechRecognitionListener(null);
            service.releaseResources();
        }
        LifecycleOwner process = ProcessLifecycleOwner.get();
        for (String counter : new String[]{"mStartedCounter", "mResumedCounter"}) {
            Field field = ProcessLifecycleOwner.class.getDeclaredField(counter);
            field.setAccessible(true);
            field.setInt(process, 0);
        }
        // With both counters at 0 and both flags set, the next activity's start and resume
        // dispatch ON_START and ON_RESUME again, as they would for a fresh process.
        for (String sent : new String[]{"mPauseSent", "mStopSent"}) {
            Field field = ProcessLifecycleOwner.class.getDeclaredField(sent);
            field.setAccessible(true);
            field.setBoolean(process, true);
        }
        ((LifecycleRegistry) process.getLifecycle()).setCurrentState(Lifecycle.State.CREATED);
    }

    /**
     * The microphone will hear the English phrase, spoken by flite's slt voice, then silence. flite
     * writes 16 kHz mono WAV, the microphone's own rate.
     */
    public static void speak(String phrase) throws Exception {
        File wav = File.createTempFile("phrase", ".wav");
        // The exit status of flite is not checked. Only the file it wrote is read.
        new ProcessBuilder("flite", "-voice", "slt", "-t", phrase, "-o", wav.getPath()).start().waitFor();
        // The little-endian order set here carries over to the asShortBuffer view taken below.
        ByteBuffer bytes = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        wav.delete();
        // Skips the 44-byte WAV header and reads the rest as 16-bit samples. For example, a file
        // of 32,044 bytes gives 16,000 samples, which is one second of audio.
        short[] samples = new short[(bytes.capacity() - 44) / 2];
        bytes.position(44);
        bytes.asShortBuffer().get(samples);
        for (short sample : samples) {
            // New samples queue behind any that have not been heard yet, so two phrases play one
            // after the other.
            speech.add(sample);
        }
    }

    /**
     * Lets the main looper's clock and real time run together, in steps of 50 ms, until the
     * condition holds or the time is up; returns whether it holds.
     */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMillis) {
        // The timeout is measured on the wall clock. Each pass moves the looper's clock 50 ms
        // forward and also sleeps 50 ms, so background threads such as the recorder get real time
        // too. With a 1000 ms limit, a condition that never holds runs about 20 passes.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(50);
        }
        // Once the condition holds, the tasks that are already due are run, so the looper is idle
        // when this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    /** The number of translations saved in the history. */
    public static int historyRows(Context context) {
        // A fresh cursor is opened and closed on every call, so polling inside runUntil leaves no
        // cursor open.
        Cursor cursor = DBAccess.getInstance(context).getTransData();
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /** Creates, starts and resumes the activity that was last started, if any. */
    public static Activity follow(Application app) {
        // getNextStartedActivity removes the intent it returns from Robolectric's record. An
        // implicit intent, which has no component, gives null here.
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // setup takes the activity through create, start, postCreate, resume and visible. The
            // started intent is passed along, so its extras arrive.
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of losing it. The sleep just ends early.
            Thread.currentThread().interrupt();
        }
    }
}
