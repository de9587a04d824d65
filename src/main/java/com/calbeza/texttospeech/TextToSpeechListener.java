/*
 * Callbacks from TextToSpeech for finished audio, cancellation, errors, and player start and stop.
 */
package com.calbeza.texttospeech;

public interface TextToSpeechListener {

    void onTranslated(String strResponse, byte[] voiceScript);

    void onInterpreterCanceled();

    void onError();

    void onMediaPlayerStarted();

    void onMediaPlayerStoped();
}
