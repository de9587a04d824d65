/*
 * Fetches a response text for the input, turns that text into audio bytes and plays them on
 * request. doInBackground passes its three strings to getresponseSpeech, which asks
 * ServiceConnector for the response and hands it to getResponseTranslated; that strips HTML,
 * requests speech in pieces cut near 100-character boundaries, joins the audio and reports it
 * through onTranslated. Playback is driven separately by the caller: Indicator(true) plays the
 * stored bytes, Indicator1(false) stops them, and voicePlayHistory plays bytes passed in. Each
 * play path writes the bytes to a temporary cache file, gives its descriptor to the player and
 * deletes the file; most paths call the listener without a null check.
 */
package com.calbeza.texttospeech;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;

import com.calbeza.businessobject.ServiceConnector;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.ByteArrayBuffer;

public class TextToSpeech extends AsyncTask<String, Void, Void> {

    /**
     * Audio from the last voicePlay call; Indicator plays it and does nothing but report a stop
     * while it is null.
     */
    byte[] audioBytes;
    String TAG = "TextToSpeech";
    /**
     * Set by Indicator, cleared by Indicator1 or when playback completes; the player's listeners
     * are only attached while it is true.
     */
    boolean flag = false;
    /**
     * Tracks playback started by voicePlayHistory; Indicator1(false) also clears it.
     */
    public boolean playingflag = false;
    /**
     * The current player; each play path releases the previous one before creating a new one, and
     * completion in Indicator's path sets it back to null.
     */
    MediaPlayer mp;
    Context context;
    TextToSpeechListener speechInterpreterListener;

    /**
     * Kept so voicePlay can hand the response text to onTranslated together with the audio.
     */
    String response;

    public TextToSpeech(Context context) {
        this.context = context;
    }

    public void setInterpreterListener(TextToSpeechListener interpreterListener) {
        this.speechInterpreterListener = interpreterListener;
    }


    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (speechInterpreterListener != null) {
            speechInterpreterListener.onInterpreterCanceled();
        }
        Log.d(TAG, "onCancelled()");
    }

    @Override
    protected Void doInBackground(String... params) {
        try {
            // Expects the input text, source language and target language in that order; fewer
            // than three parameters throw, which is caught and reported through onError.
            getresponseSpeech(params[0], params[1], params[2]);
        } catch (Exception e) {
            Log.e("error on doIn background", "some error in do in backgroud");
            speechInterpreterListener.onError();
        }
        return null;
    }

    public void getresponseSpeech(String responseText, String sourceLanguage, String language_code) {

        try {

            // Both service calls run on the calling thread; a failure in either reports onError
            // and no audio is produced.
            response = new ServiceConnector().getResponse(responseText, sourceLanguage, language_code);
            getResponseTranslated(response, language_code);
        } catch (Exception e) {
            speechInterpreterListener.onError();
        }

    }

    public void getResponseTranslated(String strResponse, String language_code) {
        try {
            String check = "";
            String content = "";
            // Tags and entities are turned into plain text first, so the length checks below count
            // visible characters.
            strResponse = Html.fromHtml(strResponse).toString();

            ServiceConnector serviceConnector = new ServiceConnector();
            // baf collects the audio of every piece in order, so a single onTranslated call
            // receives the whole text's audio; 150 is only its starting capacity.
            ByteArrayBuffer baf = new ByteArrayBuffer(150);
            int next_limit = 100;
            InputStream in = null;
            if (strResponse.length() > 100) {
                // Long text is requested in pieces of up to 100 characters, cut at the last space
                int start = 0;
                check = strResponse.substring(0, 100).trim();
                // request_count is the ceiling of length over 100, e.g. 250 characters give 2 + 1
                // = 3 requests; the final request takes all text left, so it can exceed 100
                // characters when earlier cuts fell short.
                int request_count = strResponse.length() / 100;
                int remaining_request = strResponse.length() % 100;
                if (remaining_request > 0) {
                    request_count = request_count + 1;
                }
                // Each chunk ends just before the last space in its window, and the next start
                // skips that space. A window with no space is taken whole.
                int character_limit = check.contains(" ") ? check.lastIndexOf(" ") : check.length();
                int counter = 1;
                while (counter <= request_count) {
                    if (counter == request_count) {
                        content = strResponse.substring(start, strResponse.length());
                    } else {
                        content = strResponse.substring(start, start + character_limit);
                    }

                    in = serviceConnector
                            .getResponseSpeech(content, language_code);
                    BufferedInputStream responSpeech = new BufferedInputStream(in);
                    try {
                        int current = 0;
                        while ((current = responSpeech.read()) != -1) {
                            baf.append((byte) current);
                        }
                    } catch (IOException e) {
                        // A read error sends the audio gathered so far and ends the request, so
                        // onTranslated fires once.
                        voicePlay(baf.toByteArray());
                        return;
                    } finally {
                        responSpeech.close();
                    }

                    // Trace for a 150-character text whose first 100 characters have their last
                    // space at index 95: the first request sends characters 0 to 94, start becomes
                    // 95 + 1 = 96 because a space sits there, and the last request sends 96 to
                    // 149.
                    start = start + character_limit + (strResponse.startsWith(" ", start + character_limit) ? 1 : 0);
                    next_limit = start + 100;
                    // When the next request is the last, the window runs to the end of the text;
                    // its limit then goes unused because that request takes the rest.
                    if (counter == request_count - 1) {
                        next_limit = strResponse.length();
                    }
                    if (counter != request_count) {
                        String tmp_str = strResponse.substring(start, next_limit)
                                .trim();
                        character_limit = tmp_str.contains(" ") ? tmp_str.lastIndexOf(" ") : tmp_str.length();
                    }
                    counter++;
                }
                // Audio is reported once, after every piece has been appended.
                if ((in != null)) {
                    voicePlay(baf.toByteArray());
                }
            } else {

                in = serviceConnector
                        .getResponseSpeech(strResponse, language_code);
                // A null stream from the service is reported as an error with no onTranslated
                // call.
                if (in != null) {
                    BufferedInputStream responSpeech = new BufferedInputStream(in);
                    try {
                        int current = 0;
                        while ((current = responSpeech.read()) != -1) {
                            baf.append((byte) current);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        responSpeech.close();
                    }
                    voicePlay(baf.toByteArray());
                } else {
                    speechInterpreterListener.onError();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any other failure, such as a service call throwing, ends in onError.
            speechInterpreterListener.onError();
        }

    }

    /**
     * Stores the bytes for a later Indicator(true) and passes them with the response text to the
     * listener; when reached from doInBackground this call runs on the background thread.
     */
    public void voicePlay(byte[] voiceScript) {
        this.audioBytes = voiceScript;
        speechInterpreterListener.onTranslated(response, voiceScript);
    }

    /**
     * Indicator(true) plays audioBytes; Indicator(false), or true before any audio exists, only
     * reports onMediaPlayerStoped.
     */
    public void Indicator(boolean status) {
        this.flag = status;
        if (audioBytes != null && status) {
            if (mp != null) {
                mp.release();
            }
            mp = new MediaPlayer();
            mp.reset();
            FileInputStream fis = null;
            File temp;
            try {
                // The bytes pass through a temporary cache file because the player here is fed a
                // file descriptor rather than a byte array.
                temp = File.createTempFile("voice", "", context.getCacheDir());
            } catch (IOException e) {
                temp = null;
                e.printStackTrace();
                speechInterpreterListener.onError();
                return;
            }
            temp.deleteOnExit();
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(temp);

            } catch (FileNotFoundException e) {
                fos = null;
                e.printStackTrace();
            }
            try {
                fos.write(audioBytes);
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                fis = new FileInputStream(temp);
            } catch (FileNotFoundException e) {
                fis = null;
                e.printStackTrace();
            }

            mp.setLooping(false);
            try {
                mp.setDataSource(fis.getFD());
                fis.close();
            } catch (IllegalArgumentException e) {
                speechInterpreterListener.onMediaPlayerStoped();
                e.printStackTrace();
            } catch (IllegalStateException e) {
                speechInterpreterListener.onMediaPlayerStoped();
                e.printStackTrace();
            } catch (IOException e) {
                speechInterpreterListener.onMediaPlayerStoped();
                e.printStackTrace();
            }
            // The temporary file is removed as soon as the data source is set, before preparation.
            temp.delete();
            if (flag) {
                try {
                    // Preparation is asynchronous; the player only starts, and
                    // onMediaPlayerStarted only fires, once onPrepared is called.
                    mp.prepareAsync();
                    mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            TextToSpeech.this.mp.start();
                            speechInterpreterListener.onMediaPlayerStarted();
                        }
                    });
                } catch (IllegalStateException e) {
                    speechInterpreterListener.onMediaPlayerStoped();
                    e.printStackTrace();
                }
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Releasing and clearing the player here means the next Indicator call
                        // builds a fresh one.
                        speechInterpreterListener.onMediaPlayerStoped();
                        flag = false;
                        mp.release();
                        TextToSpeech.this.mp = null;
                    }
                });

                mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        speechInterpreterListener.onMediaPlayerStoped();
                        return false;
                    }
                });
            }
        }
        else
        {
            speechInterpreterListener.onMediaPlayerStoped();
        }
    }

    /**
     * Plays the given bytes with a blocking prepare() on the calling thread, unlike Indicator, and
     * tracks progress in playingflag instead of the listener; an empty array still replaces the
     * old player but plays nothing.
     */
    public void voicePlayHistory(byte[] voiceScript) {
        if (mp != null) {
            mp.release();
        }
        mp = new MediaPlayer();
        FileInputStream fis = null;
        File temp;
        try {
            temp = File.createTempFile("voice", "", context.getCacheDir());
        } catch (IOException e) {
            temp = null;
            e.printStackTrace();
            return;
        }
        temp.deleteOnExit();
        if (voiceScript.length > 0) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(temp);

            } catch (FileNotFoundException e) {
                fos = null;
                e.printStackTrace();
            }
            try {
                fos.write(voiceScript);
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                fis = new FileInputStream(temp);
            } catch (FileNotFoundException e) {
                fis = null;
                e.printStackTrace();
            }

            mp.setLooping(false);
            try {
                mp.setDataSource(fis.getFD());
                fis.close();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            temp.delete();

            try {
                mp.prepare();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // playingflag becomes true when start is called and false only on completion or
            // Indicator1(false).
            playingflag = true;
            mp.start();
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    playingflag = false;

                }
            });
        }
    }

    /**
     * Always clears flag; with false it stops the current player, if any, and reports
     * onMediaPlayerStoped, leaving the release to the next play path.
     */
    public void Indicator1(boolean status) {
        flag = false;
        if (!status) {
            if (mp != null) {
                mp.stop();
                playingflag = false;
                speechInterpreterListener.onMediaPlayerStoped();
            }
        }
    }
}
