/*
 * Sends form-encoded POST requests to a fixed server and reads the replies. getNewFacts blocks the
 * caller, parses the reply as a JSON array and collects each element's "message" string, while
 * sendNewFact, likeFact and dislikeFact each start a new thread that posts a "fact" parameter and
 * drops the reply. Every request goes through sendPostRequest, which calls getEncodedParams to add
 * the user ID and app version from ApplicationUtils before URL-encoding each pair. The Context
 * sits in a static field that the constructor sets.
 */
package com.prirovik.interest.facts.widget.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONObject;

public class InternetUtils {
	private static String TAG = "facts";
	private static String HOST = "http://4pda.ru/forum/index.php?showforum=212/";
	
	private static String GET_NEW_FACTS = "api/v2/get_new_facts";
	private static String SEND_FACT = "api/v2/create_fact";
	private static String LIKE_FACT = "api/v2/like_fact";
	private static String DISLIKE_FACT = "api/v2/dislike_fact";
	
	private static String MESSAGE = "message";
	
	private static String API_ID = "api_id";
	private static String LANG = "lang";
	private static String APP_VERSION = "app_version";
	
	/**
	 * Static, so the Context from the most recently constructed instance is used by every
	 * instance.
	 */
	private static Context ctx;
	
	public InternetUtils(Context _ctx) {
		ctx = _ctx;
	}
	
	public Stack<String> getNewFacts(String lang) {
		Stack<String> res = new Stack<String>();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(LANG, lang);
		String response = sendPostRequest(HOST + GET_NEW_FACTS, params);
		// A null or malformed reply ends in the catch block. If element 2 lacks "message", the
		// stack keeps elements 0 and 1 and is returned.
		try {
			JSONArray arr = new JSONArray(response);
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				// Pushed in array order, so pop() yields the last array element first.
				res.add(obj.getString(MESSAGE));
				Log.i(TAG, obj.getString(MESSAGE));
			}
		} catch (Exception e) {
			Log.e(TAG, "error: " + e.getMessage());
		}
		return res;
	}

	public void sendNewFact(final String fact) {
		// A separate thread keeps the caller from waiting on the network. Any failure is only
		// logged inside sendPostRequest.
		Thread thread = new Thread() {
			
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("fact", fact);
				sendPostRequest(HOST + SEND_FACT, params);}
		};
		thread.start();
	}
	
	public void likeFact(final String fact) {
		Thread thread = new Thread() {
			
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("fact", fact);
				sendPostRequest(HOST + LIKE_FACT, params);}};
		thread.start();
	}
	
	public void dislikeFact(final String fact) {
		Thread thread = new Thread() {
			
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("fact", fact);
				sendPostRequest(HOST + DISLIKE_FACT, params);}};
		thread.start();
	}

	private String getEncodedParams(HashMap<String, String> params) {
		boolean first = true;
		String res = "";
		// Adds entries to the caller's map. HashMap order is unspecified, so {lang=en} may encode
		// as "lang=en&api_id=…&app_version=…" in any key order.
		params.put(API_ID, ApplicationUtils.getUserID(ctx));
		params.put(APP_VERSION, ApplicationUtils.getAppVersion(ctx));
		for (String key : params.keySet()) {
			String value = params.get(key);
			if (!first) res += "&";
			res += encode(key) + "=" + encode(value);
			first = false;
		}
		Log.i(TAG, res);
		return res;
	}
	
	public String sendPostRequest(String spec, HashMap<String, String> params){
		try {
			String res = "";
			URL url = new URL(spec);
			URLConnection connection = url.openConnection();
			Log.d(TAG, "opened connection: " + spec);
			connection.setDoOutput(true);

			// Both timeouts are 10 000 ms.
			connection.setConnectTimeout(10 * 1000);
			connection.setReadTimeout(10 * 1000);

			OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
			// The body must be written before getInputStream, which sends the request and waits
			// for the reply.
			wr.write(getEncodedParams(params));
			wr.flush();

			String conn_res = "";
			BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			while ((conn_res = rd.readLine()) != null) {
				Log.i(TAG, "received: " + conn_res);
				res += conn_res;
			}
			wr.close();
			rd.close();
			return res;
		}
		catch (Exception e) {
			Log.e(TAG, "error: " + e.getMessage());
		}
		// Reached only after an exception, so callers receive null.
		return null;
	}
	
	public static String encode(String msg) {
		String res = msg;
		Log.e(TAG, msg);
		try {
		    // If UTF-8 is unsupported, the unencoded text is returned instead.
		    res = URLEncoder.encode(msg, "UTF-8");
		    Log.e(TAG, "encoded:" + res);
		}
		catch (UnsupportedEncodingException e) {
			Log.e(TAG, e.getMessage());
		}
		return res;
	}
}
