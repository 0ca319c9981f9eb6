/*
 * Lists the stored favorite facts and lets the user remove one after a confirmation dialog.
 * updateFavoritesList loads favorites from DatabaseHelper, sorts them in reverse of FactEntity's
 * natural order and binds them through a SimpleAdapter that reads each entity as a map under
 * "message_key". The same favoriteFacts list backs the adapter, the click toast and the removal
 * lookup. A remove click finds the entity by its message, keeps it in activeFact and shows the
 * dialog. The dialog's OK button then deletes the entity from the database and from the list, and
 * refreshes the adapter.
 */
package com.prirovik.interest.facts.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.prirovik.interest.facts.widget.utils.DatabaseHelper;
import com.prirovik.interest.facts.widget.utils.FactEntity;

import java.util.ArrayList;
import java.util.Collections;

public class ViewFavoritesActivity extends ListActivity {
	private final String TAG="facts";
	Context ctx;
	SimpleAdapter factList;
	/**
	 * The adapter displays this exact list object, so removing from it and calling
	 * notifyDataSetChanged updates the screen.
	 */
	ArrayList<FactEntity> favoriteFacts= new ArrayList<FactEntity>();
	DatabaseHelper dbh;

	private static final int REMOVE_FAVORITE = 1;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		this.ctx = this;
		dbh= new DatabaseHelper(ctx);

		setContentView(R.layout.factlist);

		try {
			updateFavoritesList();
		} catch (NullPointerException e) {
			Log.v(TAG, e.getMessage());
		}
	}

	public void updateFavoritesList() {


		favoriteFacts=dbh.getFavorites();
		// Sort the list in reverse order
		Collections.sort(this.favoriteFacts, Collections.reverseOrder());
		factList = new SimpleAdapter(
				this,
				(ArrayList) favoriteFacts,
				R.layout.fact_item,
				new String[] { FactEntity.messageKey },
				new int[] { R.id.fact_message });

		setListAdapter(factList);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// position indexes favoriteFacts directly. This holds because the adapter was built on
		// this list with no header rows.
		Toast.makeText(ViewFavoritesActivity.this, favoriteFacts.get(position).getMessage(),
				Toast.LENGTH_SHORT).show();
	}

	public void removeFavoriteClickHandler(View view) {
		// Find the message view of the clicked list item
		View listItem = (View) view.getParent().getParent();
		TextView factMessage=(TextView) ((LinearLayout) listItem).getChildAt(0);

		//search fact by message
		for (FactEntity f : favoriteFacts){
			// The first entity with an equal message wins, so with duplicate messages the earliest
			// one in sorted order is chosen.
			if(f.getMessage().equals(""+factMessage.getText())){
				activeFact=f;
				showDialog(REMOVE_FAVORITE);
				break;
			}
		}

	}
	/**
	 * Set by removeFavoriteClickHandler and read when OK is pressed. It carries the selection
	 * across the dialog.
	 */
	FactEntity activeFact;

	private void removeFavoriteFact() {
		dbh.removeFromFavorites(activeFact.getId());
		// List.remove matches the entity by equals. The adapter then redraws from the shortened
		// list.
		favoriteFacts.remove(activeFact);
		factList.notifyDataSetChanged();

	}

	Dialog questionDialog;

	private AlertDialog createRemoveFavoriteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.ctx);
		builder.setMessage(getString(R.string.dialog_delete_favorite))
				.setCancelable(true)
				.setNegativeButton("Cancel", null)
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(
									final DialogInterface dialog,
									final int id) {
								removeFavoriteFact();
								dialog.cancel();
							}
						});

		return builder.create();
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;

		switch (id) {

			case REMOVE_FAVORITE:
				// Managed dialogs are built once per id and reused afterwards. Reuse still works
				// because the OK handler reads activeFact only at click time.
				questionDialog = createRemoveFavoriteDialog();
				dialog = questionDialog;
				break;
			default:
		}

		return dialog;
	}
}
