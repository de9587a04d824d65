/*
 * A single callback that receives one SpeechRecognizerResultItem per finished recognition run.
 */
package com.calbeza.speechrecognition;

import com.calbeza.speechrecognition.businessobject.SpeechRecognizerResultItem;

/**
 * Told of each finished SpeechRecognizer run, failed ones included (empty output, confidence -1).
 */
public interface SpeechRecogniserOncompleteListener {

    void onComplete(SpeechRecognizerResultItem item);
}
