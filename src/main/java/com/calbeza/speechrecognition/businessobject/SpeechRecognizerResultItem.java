/*
 * Carries one recognition result (transcript, language code and confidence) so it can travel in an
 * Android Parcel. writeToParcel writes the three fields in a fixed order and the Parcel
 * constructor reads them back in that same order, so both must change together; CREATOR is what
 * Android calls to rebuild items and arrays of them.
 */
package com.calbeza.speechrecognition.businessobject;

import android.os.Parcel;
import android.os.Parcelable;

public class SpeechRecognizerResultItem implements Parcelable {
    public String output;
    public String language_code;
    /**
     * Set to -1.0 by SpeechRecognizer when recognition failed.
     */
    public double confidence;

    public SpeechRecognizerResultItem() {
    }

    public SpeechRecognizerResultItem(Parcel in) {
        output = in.readString();
        language_code = in.readString();
        confidence = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(output);
        dest.writeString(language_code);
        dest.writeDouble(confidence);
    }

    public static final Creator<SpeechRecognizerResultItem> CREATOR = new Creator<SpeechRecognizerResultItem>() {

        @Override
        public SpeechRecognizerResultItem createFromParcel(Parcel source) {
            return new SpeechRecognizerResultItem(source);
        }

        @Override
        public SpeechRecognizerResultItem[] newArray(int size) {
            return new SpeechRecognizerResultItem[size];
        }
    };
}
