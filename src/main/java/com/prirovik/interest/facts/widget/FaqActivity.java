/*
 * Shows help text in a WebView. onCreate first loads a small styled page holding the loading
 * string. ShowFaqTask then reads the faq.txt asset off the UI thread through getFaqHtml and
 * replaces the page with that text.
 */
package com.prirovik.interest.facts.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;

/**
 *	Activity that shows application help
 */
public class FaqActivity extends Activity
{
	private static final String TAG = "facts";

	WebView faq;
	
	Context ctx;
	public void onCreate(Bundle icicle) 
	{
		super.onCreate(icicle);
		
		ctx = this;
		setContentView(R.layout.faq_lay);
		faq = (WebView)findViewById(R.id.faq);
		String data = "<html><body><head><meta http-equiv='content-type' content='text/html; charset=utf-8'/></head>" +
				"<style type='text/css'>body{background: #383838;color: #65e51e;font-family: Tahoma;}</style>" +
				getString(R.string.loading) +
				"</body></html>";
		faq.setVerticalScrollBarEnabled(false);
		faq.loadData(data, "text/html", "utf-8");
		
		new ShowFaqTask().execute(1);
    }
	
	/**
	 * Joins every line of the faq.txt asset with no separator, so the file's own markup must
	 * supply any layout. If opening or reading fails, the text read so far is returned, which may
	 * be empty.
	 */
	private StringBuilder getFaqHtml()
	{
		StringBuilder res = new StringBuilder();
		AssetManager assets = ctx.getResources().getAssets();
		try
		{
			InputStream is = assets.open("faq.txt");
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line = null;
			while((line = br.readLine()) != null)
			{
				// Percent-encodes each line for loadData, then turns the encoder's '+' back into
				// spaces. A literal '+' in the text is encoded as %2B, so the replace leaves it
				// alone.
				String encodedLine = URLEncoder.encode(line, "utf-8").replaceAll("\\+", " ");
				res.append(encodedLine);
			}
			br.close();
		}
		catch(Exception e)
		{
		}
		return res;
	}
	
	/**
	 * Loads faq.txt in background and shows html content 
	 */
	private class ShowFaqTask extends AsyncTask
	{
		@Override
		protected Object doInBackground(Object... obj) 
		{
			// Reads the FAQ on the background thread; the WebView is only touched on the UI thread.
			return getFaqHtml().toString();
		}
		
		@Override
		protected void onPostExecute(Object html)
		{
			// Replaces the loading page shown in onCreate.
			faq.loadData((String) html, "text/html", "utf-8");
		}
		
	}
}
