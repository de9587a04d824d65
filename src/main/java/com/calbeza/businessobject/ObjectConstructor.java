/*
 * Turns the body of an HTTP response from a translation or transliteration service into one result
 * string. Each method first reads the stream line by line into a single string, dropping line
 * breaks, and closes the reader. A read error is only printed, and whatever was read is still
 * parsed. The methods differ only in how they extract the result: cutting text between delimiter
 * characters, wrapping the body in brackets to parse it as a JSON array and walking nested keys,
 * or stripping brackets and taking one comma-separated field.
 */
package com.calbeza.businessobject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ObjectConstructor {
	String BingData(InputStream IN) {

		BufferedReader reader = new BufferedReader(
				new InputStreamReader(IN), 4096);
		StringBuilder builder = new StringBuilder();
		String output;
		try {
			while ((output = reader.readLine()) != null) {
				builder.append(output);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		output = builder.toString();

		// Returns the text between the first '>' and the next '<'. For the body
		// <string>Hola</string>, splitting on '>' gives "<string" and "Hola</string", and
		// splitting the second part on '<' gives "Hola".
		Pattern p = Pattern.compile(">");
		String s[] = p.split(output);
		p = Pattern.compile("<");
		s =p.split(s[1]);
		return s[0];
		
	}
		
	public String GoogleData(InputStream IN)
	{
		JSONArray jsonarray = null;
		BufferedReader reader = new BufferedReader(
				new InputStreamReader(IN), 4096);
		StringBuilder builder = new StringBuilder();
		String output;
		try {
			while ((output = reader.readLine()) != null) {
				builder.append(output);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		
		try {	 
			// Wrapping the object in brackets lets it be read as a one-element array, so element 0
			// is the response object. A parse failure returns null.
			output = "[" + builder.toString() + "]";
			  jsonarray=new JSONArray(output);
			
		} catch (JSONException e1) {
			e1.printStackTrace();
			return null;
		}
		
		JSONObject jsonobject=null;
		
		try {
			jsonobject = jsonarray.getJSONObject(0);
		} catch (JSONException e) {
			e.printStackTrace(); 
			return null;
		}
		String responds = null;
		// The result is data, then translations[0], then translatedText. Each level is read with
		// getString, wrapped in brackets and parsed again. For
		// {"data":{"translations":[{"translatedText":"Hola"}]}} this returns "Hola". A body
		// without "data" gives null.
		if(jsonobject.has("data"))
		{
			try {
				responds=jsonobject.getString("data");
				responds = "[" + responds + "]";
				responds = new JSONArray(responds).getJSONObject(0).getString("translations");
				responds = new JSONArray(responds).getJSONObject(0).getString("translatedText");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else
		responds = null;
		return responds;
	
	}
	
	public String UruduData(InputStream IN)
	{
		BufferedReader reader = new BufferedReader(
				new InputStreamReader(IN), 4096);
		StringBuilder builder = new StringBuilder();
		String input;
		try {
			while ((input = reader.readLine()) != null) {
				builder.append(input);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		input = builder.toString();

		// Returns the text between the first two double quotes. For "abc" the first split gives ""
		// and "abc", and the second split leaves "abc" whole.
		Pattern p = Pattern.compile("\"");
		String s[] = p.split(input);
		p = Pattern.compile("\"");
		s =p.split(s[1]);
		return s[0];
	
	}
	public String transliterateData(InputStream In)
	{
		BufferedReader reader = new BufferedReader(
				new InputStreamReader(In), 4096);
		StringBuilder builder = new StringBuilder();
		String output;
		try {
			while ((output = reader.readLine()) != null) {
				builder.append(output);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		 
		try {
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
		  // Removes every bracket, splits on commas and keeps field 1. For [["abc",["xyz","xy"]]]
		  // the stripped text is "abc","xyz","xy", and field 1 is "xyz". Parsing {trans:"xyz"}
		  // then returns xyz without quotes. A parse failure gives null.
		  output = "[{trans:" +builder.toString().replace("[[","").replace("]]","").replace("]","").replace("[","").split(",")[1]+"}]";
		  output =new JSONArray(output).getJSONObject(0).getString("trans");

		}catch (JSONException e1) {
			e1.printStackTrace();
			output = null;
		}
		return output;
	}

	public String getSystranData(InputStream In)
	{
		BufferedReader reader = new BufferedReader(
				new InputStreamReader(In), 4096);
		StringBuilder builder = new StringBuilder();
		String output;
		try {
			while ((output = reader.readLine()) != null) {
				builder.append(output);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		JSONArray jsonarray = null;
		try {
			// Uses the same bracket wrapping and reads outputs[0].output. The result is "" when
			// "output" is absent or the body cannot be parsed.
			output = "[" + builder.toString() + "]";
			jsonarray=new JSONArray(output);

		} catch (JSONException e1) {
			e1.printStackTrace();
			return "";
		}

		JSONObject jsonobject = null;
		try {
			// A missing or empty outputs array also lands in this catch and returns "".
			jsonobject = jsonarray.getJSONObject(0).getJSONArray("outputs").getJSONObject(0);
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
		if(jsonobject.has("output"))
		{
			try {
				return jsonobject.getString("output");
			} catch(Exception e){
				e.printStackTrace();
			}
		}
		return "";
	}
		
	
	
	
	
}
