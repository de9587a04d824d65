/*
 * A bound service that records microphone audio to a WAV file and detects the end of speech. start
 * creates an AudioRecord and a worker thread that writes samples to the file after 44 reserved
 * bytes, measures each buffer's loudness and updates the pausing flag. stop clears the running
 * flag and joins that thread, so the real header is written over the reserved bytes with the final
 * sizes. It then releases the recorder and notifies the listener on the main thread. A second
 * start while recording is ignored.
 */
package com.zenvilio.views;

import android.app.Service;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Records 16-bit mono PCM from the microphone on a worker thread into
 * files/SpeechLibrary/speech.wav, the file SpeechRecognizer encodes, and watches for the end of
 * speech: isPausing turns true once speech loud enough has been followed by enough silence.
 */
public class RecognizerIntentService extends Service {

    private static final String TAG = "RecognizerIntentService";
    /**
     * Root mean square of a buffer, in 16-bit sample units, from which it counts as speech.
     */
    private static final int SPEECH_LEVEL = 1000;
    /**
     * Silence after speech, in milliseconds, that ends an utterance.
     */
    private static final int PAUSE_MILLIS = 800;
    /**
     * Size of the canonical WAV header; the file begins with this many zero bytes until
     * writeHeader fills them in.
     */
    private static final int HEADER_SIZE = 44;

    public enum State {
        IDLE, RECORDING
    }

    public class RecognizerBinder extends Binder {
        public RecognizerIntentService getService() {
            return RecognizerIntentService.this;
        }
    }

    private final IBinder binder = new RecognizerBinder();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * state, running and pausing are volatile because the worker thread and calling threads share
     * them.
     */
    private volatile State state = State.IDLE;
    private volatile boolean running = false;
    private volatile boolean pausing = false;
    private AudioRecord audioRecord;
    private Thread recordingThread;
    /**
     * The worker reads this once per buffer into a local, so the null check and the call use the
     * same listener.
     */
    private RecordingListener recordingListener;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Tells the system not to recreate the service if it is killed.
        return START_NOT_STICKY;
    }

    public void setSpeechRecognitionListener(RecordingListener recordingListener) {
        this.recordingListener = recordingListener;
    }

    public State getState() {
        return state;
    }

    public boolean isWorking() {
        return state != State.IDLE;
    }

    public boolean isPausing() {
        return pausing;
    }

    /**
     * Starts a new recording unless one is running; the previous WAV is overwritten.
     */
    public void start(final int sampleRate) {
        if (isWorking()) {
            return;
        }
        final File wav = new File(getFilesDir(), "SpeechLibrary/speech.wav");
        // Creates the SpeechLibrary folder on first use; a folder that already exists is left as
        // it is.
        wav.getParentFile().mkdirs();
        int bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        // getMinBufferSize counts bytes, and each 16-bit sample takes two, so the short buffer
        // holds half as many entries.
        final short[] buffer = new short[bufferSize / 2];
        audioRecord.startRecording();
        pausing = false;
        running = true;
        // The state is set before the thread starts, so a start called right after this one
        // returns early.
        state = State.RECORDING;
        recordingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                record(wav, sampleRate, buffer);
            }
        }, "Recorder");
        recordingThread.start();
    }

    private void record(File wav, int sampleRate, short[] buffer) {
        boolean heardSpeech = false;
        long silentSamples = 0;
        // Silence limit in samples: at 16000 Hz, 800 ms is 16000 * 800 / 1000 = 12800 samples. The
        // long cast keeps the product from overflowing an int.
        long pauseSamples = (long) sampleRate * PAUSE_MILLIS / 1000;
        try {
            OutputStream out = new FileOutputStream(wav);
            // Reserves the header's space so the sample data lands at its final offset.
            out.write(new byte[HEADER_SIZE]);
            byte[] bytes = new byte[buffer.length * 2];
            while (running) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                // Zero or negative results, which AudioRecord uses for error codes, write nothing,
                // and the loop reads again.
                if (read <= 0) {
                    continue;
                }
                double sum = 0;
                for (int i = 0; i < read; i++) {
                    // Stores each sample little-endian, low byte first, as WAV requires: 0x1234
                    // becomes 0x34 then 0x12.
                    bytes[2 * i] = (byte) buffer[i];
                    bytes[2 * i + 1] = (byte) (buffer[i] >> 8);
                    sum += (double) buffer[i] * buffer[i];
                }
                out.write(bytes, 0, read * 2);
                // Root mean square: a buffer whose samples are all at plus or minus 1000 gives
                // exactly 1000 and counts as speech.
                if (Math.sqrt(sum / read) >= SPEECH_LEVEL) {
                    heardSpeech = true;
                    silentSamples = 0;
                } else {
                    // Quiet buffers add up, and any loud buffer resets the count.
                    silentSamples += read;
                }
                // Silence before any speech never sets the flag; after speech, 12800 quiet samples
                // at 16000 Hz do, and the next loud buffer clears it again.
                pausing = heardSpeech && silentSamples >= pauseSamples;
                RecordingListener listener = recordingListener;
                if (listener != null) {
                    // The listener gets a copy because the next read refills the same buffer.
                    short[] copy = new short[read];
                    System.arraycopy(buffer, 0, copy, 0, read);
                    listener.onAmplitudeChanges(copy);
                }
            }
            // The stream is closed before the header is written, so the file length includes all
            // of the data.
            out.close();
            writeHeader(wav, sampleRate);
        } catch (IOException e) {
            Log.e(TAG, "Recording failed", e);
        }
    }

    /**
     * The canonical 44-byte header of a 16-bit mono PCM WAV whose data follows it.
     */
    private static void writeHeader(File wav, int sampleRate) throws IOException {
        RandomAccessFile file = new RandomAccessFile(wav, "rw");
        // Data size is the file length minus the reserved header; e.g. a 32044-byte file holds
        // 32000 bytes, one second at 16000 Hz mono.
        int dataSize = (int) file.length() - HEADER_SIZE;
        file.writeBytes("RIFF");
        // The RIFF size counts everything after these first 8 bytes: 36 header bytes plus the
        // data.
        file.writeInt(Integer.reverseBytes(36 + dataSize));
        file.writeBytes("WAVEfmt ");
        // A 16-byte fmt chunk, then audio format 1 (PCM) and 1 channel.
        file.writeInt(Integer.reverseBytes(16));
        file.writeShort(Short.reverseBytes((short) 1));
        file.writeShort(Short.reverseBytes((short) 1));
        file.writeInt(Integer.reverseBytes(sampleRate));
        // Byte rate is 2 bytes per sample times one channel, e.g. 32000 at 16000 Hz; the block
        // align below is likewise 2.
        file.writeInt(Integer.reverseBytes(sampleRate * 2));
        file.writeShort(Short.reverseBytes((short) 2));
        file.writeShort(Short.reverseBytes((short) 16));
        file.writeBytes("data");
        file.writeInt(Integer.reverseBytes(dataSize));
        file.close();
    }

    /**
     * Ends a running recording and completes its WAV, then tells the listener on the main thread.
     */
    public void stop() {
        if (!isWorking()) {
            return;
        }
        running = false;
        try {
            // Waiting for the worker makes sure the file and its header are complete before the
            // recorder is released and the listener is told.
            recordingThread.join();
        } catch (InterruptedException e) {
            // Restores the interrupt flag, since catching the exception cleared it.
            Thread.currentThread().interrupt();
        }
        audioRecord.stop();
        audioRecord.release();
        audioRecord = null;
        state = State.IDLE;
        final RecordingListener listener = recordingListener;
        if (listener != null) {
            // Posted to the main looper, so the listener runs on the main thread whichever thread
            // called stop.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onStopRecording();
                }
            });
        }
    }

    public void releaseResources() {
        stop();
    }

    @Override
    public void onDestroy() {
        releaseResources();
        super.onDestroy();
    }
}
