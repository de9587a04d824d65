/*
 * Robolectric tests of the main screen's loop: listen, recognize, translate, speak, save, then
 * listen again. Unit checks of recognition results, TextToSpeech and ServiceConnector follow. open
 * stores both languages in PreferenceManager before building InterPreterWithAnimation, so they are
 * in place during setup, and listen then waits until Device.service reports RECORDING.
 * Device.speak feeds a phrase to that recognizer. The tests poll with Device.runUntil for the
 * screen's fields, the history row count and the return to recording. Several expectations come
 * from a second ServiceConnector call, so they hold only if the translation service answers the
 * same input the same way twice.
 */
package com.zenvilio.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbeza.businessobject.ServiceConnector;
import com.calbeza.speechrecognition.businessobject.SpeechRecognizerResultItem;
import com.calbeza.texttospeech.TextToSpeech;
import com.calbeza.texttospeech.TextToSpeechListener;
import com.zenvilio.persistence.DBAccess;
import com.zenvilio.persistence.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class InterpretTest {

    private ActivityController<InterPreterWithAnimation> screen;
    private InterPreterWithAnimation main;

    @Before
    public void setUp() throws Exception {
        Device.start();
    }

    @After
    public void tearDown() throws Exception {
        // screen stays null in tests that never open the activity, so there is nothing to pause.
        if (screen != null) {
            screen.pause();
        }
        Device.stop();
    }

    private void open(String languageOne, String languageTwo) {
        PreferenceManager preferences = new PreferenceManager(Device.service);
        preferences.setLanguageOne(languageOne);
        preferences.setLanguageTwo(languageTwo);
        screen = Robolectric.buildActivity(InterPreterWithAnimation.class).setup();
        main = screen.get();
    }

    private static boolean recording() {
        return Device.service.getState() == RecognizerIntentService.State.RECORDING;
    }

    /** Opens the main screen with the two languages and waits until it listens. */
    private void listen(String languageOne, String languageTwo) {
        open(languageOne, languageTwo);
        assertTrue(Device.runUntil(InterpretTest::recording, 5000));
    }

    @Test
    public void interpretsWhatItHearsSpeaksTheTranslationSavesItAndListensAgain() throws Exception {
        listen("en", "fr");
        Device.speak("thank you very much");
        TextView response = main.findViewById(R.id.txtview_response);

        // The response view first shows the recognized text, and this waits until that text is
        // visible there.
        assertTrue(Device.runUntil(() -> main.InputText != null && response.getText().toString().equals(main.InputText)
                && response.getVisibility() == View.VISIBLE, 30000));
        assertEquals("en", main.InputLanguage);
        assertEquals("fr", main.OutPutLanguage);
        String recognized = main.InputText;
        assertEquals("thank you very much", recognized);

        // One history row marks the end of translating and speaking. By then the response view
        // holds the translation.
        assertTrue(Device.runUntil(() -> Device.historyRows(main) == 1, 30000));
        String translation = response.getText().toString();
        assertEquals(new ServiceConnector().getResponse(recognized, "en", "fr"), translation);
        Cursor row = DBAccess.getInstance(main).getTransData();
        row.moveToFirst();
        // Columns 1 and 2 hold the language pair, 3 the source text, 4 the translation and 6 the
        // spoken audio, which must be over 1000 bytes.
        assertEquals("en", row.getString(1));
        assertEquals("fr", row.getString(2));
        assertEquals(recognized, row.getString(3));
        assertEquals(translation, row.getString(4));
        assertTrue(row.getBlob(6).length > 1000);
        row.close();

        // After saving, the screen builds a new recognizer in voi and returns to recording.
        assertTrue(Device.runUntil(() -> main.voi != null && recording(), 10000));
    }

    @Test
    public void aLanguageChosenWhileListeningTakesTheNextPhrase() throws Exception {
        listen("en", "fr");
        // Tapping the bottom flag while listening opens its language strip, and the screen then
        // holds two recognizers. The child at index 3 is the choice the saved row later shows as
        // "es".
        main.findViewById(R.id.img_bottom).performClick();
        assertTrue(Device.runUntil(() -> main.arrayListSpeechRecognizer.size() == 2, 2000));
        ((ViewGroup) main.findViewById(R.id.linlay_bottom)).getChildAt(1 + 2).performClick();
        // The choice restarts listening, and the next phrase is translated into the newly chosen
        // language.
        assertTrue(Device.runUntil(InterpretTest::recording, 10000));
        Device.speak("good morning");

        assertTrue(Device.runUntil(() -> Device.historyRows(main) == 1, 30000));
        Cursor row = DBAccess.getInstance(main).getTransData();
        row.moveToFirst();
        assertEquals("en", row.getString(1));
        assertEquals("es", row.getString(2));
        assertEquals("good morning", row.getString(3));
        assertEquals(new ServiceConnector().getResponse(row.getString(3), "en", "es"), row.getString(4));
        row.close();
    }

    @Test
    public void recognitionThatFindsNothingListensAgainWithoutTranslating() {
        listen("en", "fr");
        // Stopping the recognizer with nothing spoken gives an empty result. InputText becomes "",
        // the speech task is never executed and stays PENDING, no row is saved, and listening
        // resumes.
        Device.service.stop();
        assertTrue(Device.runUntil(() -> !recording(), 1000));
        assertTrue(Device.runUntil(InterpretTest::recording, 20000));
        assertEquals("", main.InputText);
        assertEquals(AsyncTask.Status.PENDING, main.textToSpeech.getStatus());
        assertEquals(0, Device.historyRows(main));
    }

    @Test
    public void theSameLanguageOnBothSidesRecordsNothing() {
        open("de", "de");
        // A condition that never holds just lets 1500 of the time budget pass. Even then, with one
        // language on both sides nothing records and the overlay stays visible.
        Device.runUntil(() -> false, 1500);
        assertFalse(recording());
        assertEquals(View.VISIBLE, main.findViewById(R.id.lay_over_cdrawer).getVisibility());
    }

    @Test
    public void aPairNoServiceTranslatesEndsInAnErrorAndListensAgain() throws Exception {
        listen("en", "de");
        Device.speak("hello how are you");
        // For en to de the test expects no translation: translatedText ends "" and no row is
        // saved, yet the screen goes back to recording.
        assertTrue(Device.runUntil(() -> main.textToSpeech != null, 30000));
        assertTrue(Device.runUntil(InterpretTest::recording, 30000));
        assertEquals("en", main.InputLanguage);
        assertEquals("de", main.OutPutLanguage);
        assertEquals("", main.translatedText);
        assertEquals(0, Device.historyRows(main));
    }

    @Test
    public void tappingTheSpinnerCancelsTheUtterance() throws Exception {
        listen("en", "fr");
        Device.speak("hello how are you");
        View spinner = main.findViewById(R.id.progressBar);
        assertTrue(Device.runUntil(() -> spinner.getVisibility() == View.VISIBLE, 30000));
        // Tapping the spinner cancels the utterance. Even after 3000 more of waiting, textToSpeech
        // is null and nothing was saved.
        spinner.performClick();
        assertTrue(Device.runUntil(InterpretTest::recording, 5000));
        Device.runUntil(() -> false, 3000);
        assertNull(main.textToSpeech);
        assertEquals(0, Device.historyRows(main));
    }

    @Test
    public void theMoreConfidentLanguageIsTranslatedIntoTheOther() {
        listen("en", "fr");
        // A single result at 0.2 starts nothing. When the fr result at 0.7 arrives, 0.7 beats 0.2,
        // so fr becomes the input language and en the output.
        main.onComplete(result("en", "bone jury", 0.2));
        assertNull(main.textToSpeech);
        main.onComplete(result("fr", "bonjour", 0.7));
        assertNotNull(main.textToSpeech);
        assertEquals("fr", main.InputLanguage);
        assertEquals("bonjour", main.InputText);
        assertEquals("en", main.OutPutLanguage);
    }

    @Test
    public void aRecognitionResultCrossesAParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(result("fr", "bonjour", 0.7), 0);
        // Reading has to start from position 0; after the write the position sits at the end.
        parcel.setDataPosition(0);
        SpeechRecognizerResultItem item = parcel.readParcelable(SpeechRecognizerResultItem.class.getClassLoader());
        parcel.recycle();
        assertEquals("fr", item.language_code);
        assertEquals("bonjour", item.output);
        // A delta of 0 demands that the double comes back exactly as written.
        assertEquals(0.7, item.confidence, 0);
    }

    @Test
    public void aLongReplyWithoutSpacesIsSpokenInPiecesAndAFailedSpeechRequestIsAnError() {
        final List<String> heard = new ArrayList<>();
        TextToSpeech speech = new TextToSpeech(Device.service);
        speech.setInterpreterListener(new TextToSpeechListener() {
            // Each result is logged as "audio true" when its voice bytes exceed 1000, so the list
            // records the order and kind of callbacks.
            public void onTranslated(String strResponse, byte[] voiceScript) {
                heard.add("audio " + (voiceScript.length > 1000));
            }
            public void onInterpreterCanceled() {
            }
            public void onError() {
                heard.add("error");
            }
            public void onMediaPlayerStarted() {
            }
            public void onMediaPlayerStoped() {
            }
        });
        // 30 copies of a five-character run give 150 characters with no spaces. The list still
        // holds exactly one onTranslated entry, and it is filled by the time the call returns.
        StringBuilder reply = new StringBuilder();
        for (int i = 0; i < 30; i++) {
            reply.append("\u4f60\u597d\u4e16\u754c\u3002");
        }
        speech.getResponseTranslated(reply.toString(), "zh");
        assertEquals("[audio true]", heard.toString());

        // The language code "xx" ends in onError, which is appended after the earlier audio entry.
        speech.getResponseTranslated("hello", "xx");
        assertEquals("[audio true, error]", heard.toString());
    }

    @Test
    public void aRegionCodeTheMicrosoftServiceRefusesIsTranslatedByGoogle() throws Exception {
        // A region-qualified target such as pt-PT must still come back translated, that is,
        // non-null and different from the input.
        String translation = new ServiceConnector().getResponse("good morning", "en", "pt-PT");
        assertNotNull(translation);
        assertNotEquals("good morning", translation);
    }

    /**
     * The result's public fields are filled directly, with no constructor arguments.
     */
    private static SpeechRecognizerResultItem result(String language, String output, double confidence) {
        SpeechRecognizerResultItem item = new SpeechRecognizerResultItem();
        item.language_code = language;
        item.output = output;
        item.confidence = confidence;
        return item;
    }
}
