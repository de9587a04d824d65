package com.zenvilio.views;

/**
 * Told by RecognizerIntentService of each buffer read from the microphone, and of the end of a
 * recording once the WAV file is complete.
 */
public interface RecordingListener {

    /** Called on the main thread. */
    void onStopRecording();

    /** Called on the recording thread. */
    void onAmplitudeChanges(short[] buffer);
}
