/*
 * Turns a recorded WAV file in the app's files directory into text: the background step encodes it
 * to FLAC, posts the FLAC bytes to a speech recognition endpoint and reads the first transcript
 * and its confidence out of the JSON reply. Results are kept in the task's fields rather than
 * returned; onPostExecute copies them into a SpeechRecognizerResultItem for the listener, which is
 * called without a null check, so it must be set before the task finishes. The returned string
 * only flags a network failure, which also shows a toast.
 */
package com.calbeza.speechrecognition;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.calbeza.flacEncoder.FLAC_FileEncoder;
import com.calbeza.speechrecognition.businessobject.SpeechRecognizerResultItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpeechRecognizer extends AsyncTask<Void, Void, String> {
    /**
     * Transcript of the first alternative; it stays empty when the reply holds no result and is
     * reset to empty on any exception.
     */
    private String output = "";
    Context mContext;
    /**
     * -1.0 marks no recognition: it stays at -1.0 when the result array is empty and is reset to
     * it on any exception.
     */
    double confidence_level = -1.0;
    /**
     * Goes straight into the lang query parameter and into the result item; the one-argument
     * constructor keeps en-US.
     */
    String language_code = "en-US";
    private SpeechRecogniserOncompleteListener speechRecogniserOncompleteListener = null;

    public SpeechRecognizer(Context context, String language_code) {
        mContext = context;
        this.language_code = language_code;
    }

    public SpeechRecognizer(Context context) {
        mContext = context;
    }

    public void setSpeechRecogniserOncompleteListener(SpeechRecogniserOncompleteListener speechRecogniserOncompleteListener) {
        this.speechRecogniserOncompleteListener = speechRecogniserOncompleteListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.e("Testing ", "testing");
    }

    @Override
    protected String doInBackground(Void... params) {
        String url = "https://www.google.com/speech-api/v2/recognize?output=json&lang=" + language_code + "&key=YOUR_API_KEY";
        // The API key is left out of the log
        Log.e("SpeechRecognizer url : ", url.substring(0, url.indexOf("&key=")));
        try {
            Log.e("", "started speech to text");
            FLAC_FileEncoder encoder = new FLAC_FileEncoder();
            // The WAV must already exist under SpeechLibrary in the files directory; encoding
            // writes the FLAC beside it, and that same path is read back below.
            File inputFile = new File(mContext.getFilesDir().getPath() + "/SpeechLibrary/speech.wav");
            File outputFile = new File(mContext.getFilesDir().getPath() + "/SpeechLibrary/speech.flac");

            encoder.encode(inputFile, outputFile);

            URL endpoint = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) endpoint.openConnection();
            connection.setDefaultUseCaches(true);
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(60000);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setInstanceFollowRedirects(true);
            connection.setRequestMethod("POST");
            // The header tells the service the body is FLAC sampled at 16000 Hz.
            connection.setRequestProperty("Content-Type", "audio/x-flac;rate=16000");

            File audioFile = new File(mContext.getFilesDir().getPath() + "/SpeechLibrary/speech.flac");
            byte[] bytes = new byte[(int) audioFile.length()];
            FileInputStream fis = new FileInputStream(audioFile);
            fis.read(bytes);
            fis.close();

            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(bytes);
            outputStream.close();
            connection.connect();
            connection.getResponseMessage();

            InputStream in = connection.getInputStream();
            InputStreamReader inputStreamReader = new InputStreamReader(in, "UTF-8");

            BufferedReader bufferedReader = new BufferedReader(
                    inputStreamReader);
            StringBuilder stringBuilder = new StringBuilder();

            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line + "\n");
            }
            bufferedReader.close();
            connection.disconnect();

            Log.e("tag for something good", "is it ok" + stringBuilder.toString());

            // Removes every empty {"result":[]} object from the reply so that the remaining object
            // can be parsed; if nothing else came back, the leftover text is blank, new JSONObject
            // throws, and the catch leaves output empty and confidence at -1.0.
            String stringgotten = stringBuilder.toString().replace("{\"result\":[]}", "");
            JSONObject jsonObject = new JSONObject(stringgotten);
            JSONArray jsonArray = jsonObject.getJSONArray("result");
            Log.e("Response String: ", stringBuilder.toString());
            if (jsonArray.length() != 0) {
                // Only the first alternative of the first result is read, i.e.
                // result[0].alternative[0].transcript.
                jsonObject = jsonArray.getJSONObject(0).getJSONArray("alternative").getJSONObject(0);
                output = jsonObject.getString("transcript");
                // A reply without "confidence" keeps its transcript with confidence 0, which
                // still ranks above a failed run's -1.0.
                confidence_level = jsonObject.optDouble("confidence", 0);
            }

        } catch (Exception exception) {
            output = "";
            confidence_level = -1.0;
            exception.printStackTrace();
            Log.e("ERROR IN PARSING:", exception.toString());
            // Network failures are recognised from the exception text; only UnknownHostException
            // and SocketException return NETWORK ISSUE, while other errors return null just as
            // success does.
            if (exception.toString().contains("java.net.UnknownHostException:") || exception.toString().contains("java.net.SocketException")) {
                return "NETWORK ISSUE";
            }
        }
        return null;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // When not cancelled, the listener gets an item even after a failure, carrying empty
        // output and confidence -1.0.
        if (!isCancelled()) {
            SpeechRecognizerResultItem item = new SpeechRecognizerResultItem();
            item.output = output;
            item.language_code = language_code;
            item.confidence = confidence_level;
            speechRecogniserOncompleteListener.onComplete(item);

        }
        if (result != null && result.equals("NETWORK ISSUE")) {
            Toast.makeText(mContext, "The Operation could not be completed", Toast.LENGTH_LONG).show();
        }
        Log.e("", "speech  " + output + "$");
    }
}
