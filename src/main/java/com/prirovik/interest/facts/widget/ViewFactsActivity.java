/*
 * Shows one fact at a time and lets the user act on it from the options menu. onCreate connects a
 * FactsReader and InternetUtils to the text view, and the new-fact button swaps in the reader's
 * next fact. onStart restores the fact last stored for a reader id, or draws a new one when there
 * is none. Every menu action reads the text currently in the view, so favoriting, disliking and
 * sharing always act on what is on screen. Favorite and dislike also report that text through
 * InternetUtils, and dislike deletes it from the reader.
 */
package com.prirovik.interest.facts.widget;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.prirovik.interest.facts.widget.utils.FactsReadable;
import com.prirovik.interest.facts.widget.utils.FactsReader;
import com.prirovik.interest.facts.widget.utils.InternetUtils;

import java.util.List;

/**
 * Implements FactsReadable by returning "activity" from getFactReaderId. onStart uses this as the
 * default id when no launch extras are present.
 */
public class ViewFactsActivity extends Activity implements FactsReadable{
	Context ctx;
	static final String TAG = "facts";
	
	InternetUtils iu;
	ImageButton newFactButton;
	FactsReader factsReader;
	TextView fact;
	/**
	 * Extra key under which a widget service passes its own reader id when it opens the app.
	 * onStart reads it from the parent activity's intent.
	 */
	public static final String PARENT_ID_KEY="PARENT_ID_KEY";

	/**
	 * Menu item ids matched by the switch in onOptionsItemSelected, so each must stay distinct. No
	 * item uses id 1.
	 */
	private final int ADD_TO_FAVORITES		= 0, SHARE_TWITTER		= 2,
			DISLIKE_FACT	= 3, SEND_SMS			= 4, SEND_EMAIL 		= 5;

	/**
	 * Activity class name compared case-insensitively against the plain-text share targets to
	 * decide whether the tweet item is offered.
	 */
	private final String twitterActivity	= "com.twitter.android.PostActivity";
	/**
	 * Appended after the fact text in the prefilled tweet.
	 */
	private static String HOST 				= "http://4pda.ru/forum/index.php?showforum=212";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		setContentView(R.layout.view_facts_lay);
		fact = (TextView)findViewById(R.id.show_fact);
		factsReader = new FactsReader(this);
		iu = new InternetUtils(this.ctx);
		newFactButton =  (ImageButton) findViewById(R.id.new_fact_btn);
					
		// A click only replaces the shown text. The menu actions later pick the new fact up by
		// reading the view.
		newFactButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
						fact.setText(factsReader.getNewFact());
			}
		});	
	}

    @Override
    public void onStart() {
        super.onStart();
        FactsReader.refreshLang(ctx);


        // The extras come from the enclosing parent activity's intent, not from this activity's
        // own intent.
        Bundle extra = getParent().getIntent().getExtras();
        String parentId = getFactReaderId();
        // When a bundle exists, its PARENT_ID_KEY value replaces the default, so a view opened
        // from a widget resumes that widget's fact. Bundle.getString yields null for a missing
        // key.
        if(extra != null) {parentId = extra.getString(PARENT_ID_KEY);}
        String fact = factsReader.getCurrentFact(parentId);
        // No current fact is stored for this id, so fall back to a freshly drawn one.
        if ( fact == null ){
            fact=factsReader.getNewFact();
        }
        this.fact.setText(fact);

    }
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Check if the twitter app is installed on the phone.
		boolean isTwitterAppInstalled = false;
		PackageManager pManager = this.getPackageManager();
		Intent appIntent = new Intent(Intent.ACTION_SEND);
		appIntent.setType("text/plain");
		appIntent.addCategory(Intent.CATEGORY_DEFAULT);

		// Lists every activity that accepts a plain-text SEND in the default category. The loop
		// below then scans their class names.
		List<ResolveInfo> appsList = pManager.queryIntentActivities(appIntent,
				PackageManager.MATCH_DEFAULT_ONLY);

		for (int i = 0; i < appsList.size(); i++) {
			ResolveInfo info = appsList.get(i);
			ActivityInfo aInfo = info.activityInfo;
			if (aInfo.name.equalsIgnoreCase(twitterActivity)) {
				isTwitterAppInstalled = true;
			}
		}
		menu.add(Menu.NONE, ADD_TO_FAVORITES, Menu.NONE,
				getString(R.string.menu_favorite_label)).setIcon(
				R.drawable.menu_favorite);
		menu.add(Menu.NONE, DISLIKE_FACT, Menu.NONE,
				getString(R.string.menu_disliked_label)).setIcon(
				R.drawable.menu_dislike);
		// The tweet item is added only when the scan found the share activity. shareTwitter
		// addresses that component explicitly, and startActivity throws when the target is not
		// installed.
		if (isTwitterAppInstalled) {
			menu.add(Menu.NONE, SHARE_TWITTER, Menu.NONE,
					getString(R.string.menu_tweet_label)).setIcon(
					R.drawable.menu_twitter);
		}

		menu.add(Menu.NONE, SEND_SMS, Menu.NONE, getString(R.string.send_sms))
				.setIcon(R.drawable.menu_sms);
		menu.add(Menu.NONE, SEND_EMAIL, Menu.NONE,
				getString(R.string.send_email)).setIcon(R.drawable.menu_email);

		return true;
	}
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case ADD_TO_FAVORITES:
			addToFavorites();
			break;
		case DISLIKE_FACT:
			dislikeFact();
			break;
		case SEND_SMS:
			sendSms();
			break;
		case SEND_EMAIL:
			sendEmail();
			break;
		case SHARE_TWITTER:
			shareTwitter();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	private void addToFavorites(){
        // Concatenating with an empty string turns the view's CharSequence into a String before it
        // is stored.
        factsReader.addToFavorites(""+fact.getText());
		Toast.makeText(ctx, getString(R.string.fact_added_to_favorite),
		Toast.LENGTH_SHORT).show();
		// Report the liked fact
		iu.likeFact(""+fact.getText());
	}
	private void shareTwitter(){

		ComponentName comp = new ComponentName("com.twitter.android",
				twitterActivity);
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");

		// Prefill the tweet
		i.putExtra(Intent.EXTRA_TEXT, fact.getText() + ", " + HOST);
		i.setComponent(comp);
		startActivity(i);
	}
	private void dislikeFact(){
		Toast.makeText(ctx, getString(R.string.fact_disliked),
				Toast.LENGTH_SHORT).show();
        iu.dislikeFact(""+fact.getText());
        // Both calls receive the same text. The view keeps showing the disliked fact until the
        // user asks for another one.
        factsReader.deleteFact(""+fact.getText());

	}
	private void sendSms(){
        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
		// The raw CharSequence goes under the "sms_body" extra, which messaging apps read as the
		// prefilled body.
		smsIntent.putExtra("sms_body", fact.getText());
		smsIntent.setType("vnd.android-dir/mms-sms");
		startActivity(smsIntent);
	}	
	private void sendEmail(){
		Intent email = new Intent(Intent.ACTION_SEND);
		email.setType("plain/text");

		email.putExtra(Intent.EXTRA_SUBJECT, "4pda.ru");
		email.putExtra(Intent.EXTRA_TEXT, this.fact.getText());
		// Wrapping the intent in a chooser makes the user pick the sending app each time.
		ctx.startActivity(Intent.createChooser(email, "Send mail..."));
	}

    public String getFactReaderId() {
        return   "activity";
    }
}
