/*
 * Callback interface for one listening turn, with one method per event: errors arrive as a bare
 * integer code and amplitudes as the raw 16-bit sample buffer.
 */
package com.calbeza.speechrecognition;

import android.os.Bundle;

/**
 * Callbacks of one listening turn: the end of speech, the recognized results, the microphone's
 * amplitude, a cancel, or an error code.
 */
public interface SpeechRecognitionListener {

    void onError(int errorCode);

    void onEndOfSpeech();

    /**
     * Carries RESULTS_LIST (the SpeechRecognizerResultItem of each language) and
     * TOTAL_RESPONSE_COUNT.
     */
    void onResults(Bundle data);

    void onAmplitudeChanges(short[] buffer);

    void onCanceled();
}
