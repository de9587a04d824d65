/*
 * Fetches translation, speech and transliteration responses over HTTP GET and hands the text
 * responses to ObjectConstructor for parsing. getResponse and getTransliterationResponse build a
 * URL, download it with downloadUrl and parse the stream. downloadUrl returns null on any
 * exception, and that null drives both the fallback and the null results. Results and streams are
 * kept in instance fields that each call overwrites.
 */
package com.calbeza.businessobject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class ServiceConnector {
	InputStream ip;
	String RespondsData;
	String bingUrl;
	String googleUrl;
	String voiceUrl;
	public String getResponse(String SourceText, String SourceLanguage,String TargetLanguage) throws Exception 
	{
		ObjectConstructor oBjectConstructor = new ObjectConstructor();
		// Only the source text is URL-encoded, as UTF-8; the language codes are appended as given.
		String str = URLEncoder.encode(SourceText, "UTF-8");
		bingUrl = "https://api.microsofttranslator.com/v2/Http.svc/Translate?appId=YOUR_BING_APP_ID&text=" + str+ "&from=" + SourceLanguage + "&to=" + TargetLanguage;
		ip = downloadUrl(bingUrl);
		// The second endpoint is tried only when the first download fails. A successful first
		// download is always parsed with BingData.
		if (ip == null)
		{
			googleUrl = "https://www.googleapis.com/language/translate/v2?key=YOUR_GOOGLE_API_KEY&q=" + str + "&source="+ SourceLanguage +"&target="+ TargetLanguage;
			ip = downloadUrl(googleUrl);
			if (ip != null) 
			{
				RespondsData = oBjectConstructor.GoogleData(ip);
	
			}
		}

		else 
		{
			RespondsData = oBjectConstructor.BingData(ip);
		}
		
		// At this point ip is null only when both downloads failed, and then RespondsData was not
		// assigned in this call. Resetting it keeps a previous call's result from being returned.
		if (ip == null) 
			RespondsData = null;
		
		return RespondsData;
	}

	public InputStream getResponseSpeech(String ConvertedText,String language) throws Exception {

		String url = "https://translate.google.com/translate_tts?tl="+language+"&q="+ URLEncoder.encode(ConvertedText, "UTF-8")+ "&client=tw-ob";
		try {
			URL TTS_Url = new URL(url);
			HttpURLConnection urlConnection = (HttpURLConnection) TTS_Url.openConnection();
			
			urlConnection.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.0)");
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoInput(true);
			urlConnection.connect();

			return urlConnection.getInputStream();

		} catch (IOException e) {

			// A failure gives null rather than an exception. A success hands the open stream to
			// the caller to read.
			return null;
		}

	}

	String transliteration_url;
	String transliteration_respdata;
	InputStream transliteration_ip;
	private InputStream downloadUrl(String str) {
		InputStream ip;
		try {
			URL url = new URL(str);
			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();
			 urlConnection.setDefaultUseCaches(true);
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoInput(true);
			urlConnection.connect();
			// getInputStream throws an IOException for an error status, so a 4xx or 5xx reply also
			// ends in the null return.
			urlConnection.getResponseMessage();
			ip = urlConnection.getInputStream();

			return ip;
		} catch (Exception e) {

			return null;
		}

	}
	
	/**
	 * An empty word returns null without a request, and so does a failed request. The word is
	 * URL-encoded.
	 */
	public String getTransliterationResponse(String transliterationWord, String targetLanguage) throws Exception {
		
		ObjectConstructor oBjectConstructor=new ObjectConstructor();
		if(transliterationWord.equals(""))
			transliteration_respdata=null;
		else{
		transliteration_url = "https://www.google.com/transliterate?text="+URLEncoder.encode(transliterationWord, "UTF-8")+"&langpair=en|"+targetLanguage+"&tlqt=1&version=2&num=5&tl_app=3";
		transliteration_ip = downloadUrl(transliteration_url);
		transliteration_respdata = transliteration_ip == null ? null : oBjectConstructor.transliterateData(transliteration_ip);
		}
		
				return transliteration_respdata;
	}
	
	

}
