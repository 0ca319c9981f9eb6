/*
 * Drives the favourites tab over rows marked directly in the database. The tests cover the tab's
 * order, the toast on an item tap, and removal, which happens only after confirmation. tag writes
 * the tags column of the matching rows, and listed reads the messages in the activity's
 * favoriteFacts list.
 */
package com.prirovik.interest.facts.widget;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.prirovik.interest.facts.widget.utils.DatabaseHelper;
import com.prirovik.interest.facts.widget.utils.FactEntity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

public class FavoritesTest extends AppTestCase {
    SQLiteDatabase db;

    /**
     * Updates every row whose message equals fact; if no row matches, nothing changes.
     */
    void tag(String fact, String tags) {
        db.execSQL("update facts set tags = ? where message = ?", new Object[] {tags, fact});
    }

    List<String> listed(ViewFavoritesActivity favorites) {
        List<String> messages = new ArrayList<>();
        for (FactEntity fact : favorites.favoriteFacts) messages.add(fact.getMessage());
        return messages;
    }

    @Test
    public void favoritesAreListedNewestFirstAndRemovedAfterConfirmation() throws Exception {
        LauncherActivity launcher = launch();
        // Rows tagged through this separate helper are seen by the favourites tab when it opens
        // afterwards.
        db = new DatabaseHelper(context).getDb();
        List<String> facts = AssetFacts.russian(context);
        // The favourite=<millis> mark with the larger number sorts first: 1800000000000 is newer
        // than 1700000000000. The row marked favorite=bad is still listed, after the timestamped
        // rows. The row without the mark is not listed.
        tag(facts.get(0), "favorite=1700000000000");
        tag(facts.get(1), "favorite=1800000000000");
        tag(facts.get(2), "favorite=bad");
        tag(facts.get(3), "tags without the mark");
        ViewFavoritesActivity favorites = tab(launcher, 2);
        assertEquals(List.of(facts.get(1), facts.get(0), facts.get(2)), listed(favorites));

        ListView list = favorites.getListView();
        // Measuring and laying out the list makes it create child views; the item click and
        // getChildAt below depend on them.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        // Position 1 in newest-first order is facts.get(0), and tapping it toasts that fact's
        // text.
        shadowOf(list).performItemClick(1);
        assertEquals(facts.get(0), ShadowToast.getTextOfLatestToast());

        // Child 0 is the newest favourite, facts.get(1).
        list.getChildAt(0).findViewById(R.id.remove_from_favorites).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.dialog_delete_favorite), shadowOf(ask).getMessage().toString());
        // The negative button leaves all three favourites in place.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(3, listed(favorites).size());

        list.getChildAt(0).findViewById(R.id.remove_from_favorites).performClick();
        // The positive button removes the favourite; idling the main looper runs any posted work
        // before the check.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of(facts.get(0), facts.get(2)), listed(favorites));
        // The adapter count is checked as well, so the displayed list matches the activity's list.
        assertEquals(2, list.getAdapter().getCount());
        // Selecting the tab again still gives the two remaining favourites.
        assertEquals(List.of(facts.get(0), facts.get(2)), listed(tab(launcher, 2)));
    }
}
