/*
 * Drives the facts tab from launch. The tests cover the order in which the new-fact button shows
 * the Russian assets, the favourite and dislike menu items and their effect on the facts table,
 * and the intents started by the share items. The short helpers bind AppTestCase's shown and
 * choose helpers to the activity held in the facts field, which each test sets before using them.
 */
package com.prirovik.interest.facts.widget;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.prirovik.interest.facts.widget.utils.DatabaseHelper;
import com.prirovik.interest.facts.widget.utils.FactsReader;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Stack;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class FactsTabTest extends AppTestCase {
    /**
     * Set at the start of each test; shown() and choose() read it, so it must be set before they
     * are called.
     */
    ViewFactsActivity facts;

    String shown() {
        return shown(facts);
    }

    void choose(int item) {
        choose(facts, item);
    }

    /** Waits while the reader refills its buffer in the background, as a user's pause does. */
    static void awaitRefill() throws InterruptedException {
        // Reads FactsReader's private factsInBuffer stack by reflection. Polls up to 100 times, 20
        // ms apart (about 2 seconds), while the stack is empty, and returns without failing if it
        // is still empty after that.
        for (int i = 0; i < 100 && ((Stack<?>) ReflectionHelpers.getStaticField(FactsReader.class, "factsInBuffer")).isEmpty(); i++)
            Thread.sleep(20);
    }

    @Test
    public void newFactButtonShowsLeastViewedFactsAndRefillsPastTheBuffer() throws Exception {
        // The launcher opens on the facts tab, so its current activity can be cast directly.
        facts = (ViewFactsActivity) launch().getCurrentActivity();
        List<String> assets = AssetFacts.russian(context);
        // The fact shown at launch counts as the first view.
        List<String> seen = new ArrayList<>(List.of(shown()));
        // Forty views in total: the launch plus 39 clicks.
        for (int click = 2; click <= 40; click++) {
            facts.findViewById(R.id.new_fact_btn).performClick();
            assertTrue(click + ": " + shown(), assets.contains(shown()));
            seen.add(shown());
            // Gives the background refill time to finish before the next click, as a user's pause
            // would.
            awaitRefill();
        }
        // The first assets.size() views must be exactly the set of asset facts. With 30 facts,
        // views 1 to 30 must cover all 30 before any fact repeats. subList needs the asset list to
        // hold at most 40 facts.
        assertEquals("every fact is shown before any twice", new HashSet<>(assets), new HashSet<>(seen.subList(0, assets.size())));
    }

    @Test
    public void menuFavoriteAndDislikeActOnTheShownFact() throws Exception {
        LauncherActivity launcher = launch();
        facts = (ViewFactsActivity) launcher.getCurrentActivity();
        String liked = shown();
        // The favourite is recorded for the fact shown at the moment the item is chosen, and a
        // toast confirms it.
        choose(ADD_TO_FAVORITES);
        assertEquals(context.getString(R.string.fact_added_to_favorite), ShadowToast.getTextOfLatestToast());
        // Tab 2 is the favourites tab; the fact just liked is its first entry.
        ViewFavoritesActivity favorites = tab(launcher, 2);
        assertEquals(liked, favorites.favoriteFacts.get(0).getMessage());

        facts = tab(launcher, 0);
        // Moves on to another fact so that the dislike acts on a row other than the favourite.
        facts.findViewById(R.id.new_fact_btn).performClick();
        String disliked = shown();
        choose(DISLIKE_FACT);
        assertEquals(context.getString(R.string.fact_disliked), ShadowToast.getTextOfLatestToast());
        // The disliked fact's row is gone from the facts table, while the favourite's row is still
        // there.
        assertEquals(0, count(disliked));
        assertEquals(1, count(liked));
    }

    /**
     * A new helper on the app context reads the same table the app writes. The count is the number
     * of rows whose message matches exactly.
     */
    int count(String message) {
        return new DatabaseHelper(context).getDb()
                .rawQuery("select id from facts where message = ?", new String[] {message}).getCount();
    }

    @Test
    public void menuSharesTheShownFactBySmsEmailAndTwitterWhenInstalled() {
        facts = (ViewFactsActivity) launch().getCurrentActivity();
        // While no app resolves a text/plain send intent, the tweet item is not in the menu, so
        // findItem gives null.
        assertNull("no tweet item without the twitter app", menu(facts).findItem(SHARE_TWITTER));
        choose(SEND_SMS);
        // startedActivity takes started intents in order, so each check reads the intent that the
        // preceding choose started.
        Intent sms = startedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals(shown(), sms.getCharSequenceExtra("sms_body").toString());
        choose(SEND_EMAIL);
        // The email intent is wrapped in a chooser; the send intent itself travels in the
        // chooser's EXTRA_INTENT.
        Intent chooser = startedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals(shown(), email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());

        // Registers an activity that resolves a default-category text/plain send intent, so the
        // tweet item appears on the next menu and targets that package and activity.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").addCategory(Intent.CATEGORY_DEFAULT);
        ResolveInfo twitter = new ResolveInfo();
        twitter.activityInfo = new ActivityInfo();
        twitter.activityInfo.packageName = "com.twitter.android";
        twitter.activityInfo.name = "com.twitter.android.PostActivity";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(share, twitter);
        choose(SHARE_TWITTER);
        Intent tweet = startedActivity();
        assertEquals(new ComponentName("com.twitter.android", "com.twitter.android.PostActivity"), tweet.getComponent());
        // startsWith allows the app to append text after the fact.
        assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT).startsWith(shown()));
    }
}
