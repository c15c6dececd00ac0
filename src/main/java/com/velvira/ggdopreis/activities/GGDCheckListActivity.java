/*
 * Shows and edits one checklist: the CDChecklistItem rows whose name holds "#" followed by the
 * subset character from the intent. Items are listed through a managed cursor sorted by edited
 * name. Long-pressing a row or pressing add makes that item currentItem and opens a dialog whose
 * EditText writes every keystroke straight into the item. Items whose id is null or "local" are
 * deleted outright, while other items are flagged deleted or reset instead. After each change
 * CoreData.saveAll runs and the cursor is requeried to refresh the list.
 */
package com.velvira.ggdopreis.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.telnerex.CoreData;
import com.telnerex.CoreDataCursor;
import com.velvira.ggdopreis.GGDBaseActivity;
import com.velvira.ggdopreis.R;
import com.velvira.ggdopreis.adapters.ChecklistAdapter;
import com.velvira.ggdopreis.model.CDChecklistItem;
import com.velvira.ggdopreis.utils.Log;

public class GGDCheckListActivity extends GGDBaseActivity implements View.OnLongClickListener {

	private static final int DIALOG_EDITTEXT = 1;

	private static final int DIALOG_NEWITEM = 2;

	private static final int DIALOG_RESET = 3;

	CoreDataCursor<CDChecklistItem> cursor;
	/**
	 * This is the item that the open dialog and the text filter act on.
	 */
	CDChecklistItem currentItem;
	/**
	 * Defaults to '0' when the intent carries no "subset" extra.
	 */
	char subset;
	ChecklistAdapter adapter;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_list);
		findViewById(R.id.searchbar).setVisibility(View.GONE);
		setHeaders();

		String title = getIntent().getStringExtra("title");
		setText(R.id.titlebar, title);
		setText(R.id.button_titlebar, "Reset");
		findViewById(R.id.button_titlebar).setVisibility(View.VISIBLE);

		subset = getIntent().getCharExtra("subset", '0');
		setAdapter();
	}

	public void onSaveInstanceState(Bundle state) {
		// Only the primary key is saved; onRestoreInstanceState reloads the entity from it.
		if (currentItem != null)
			state.putInt("item", currentItem.getPK());
		super.onSaveInstanceState(state);
	}

	public void onRestoreInstanceState(Bundle state) {
		int id = state.getInt("item", -1);
		// The default of -1 means nothing was saved, so currentItem is left as it is.
		if (id > 0)
			currentItem = CoreData.getEntity(CDChecklistItem.class, id);
		super.onRestoreInstanceState(state);
	}

	private void setHeaders() {
		ListView listview = (ListView) findViewById(R.id.listView);
		View header = getLayoutInflater().inflate(R.layout.checklist_header, null);
		// The header is added before setAdapter runs, because older ListView versions reject
		// headers added after an adapter is set.
		listview.addHeaderView(header);
		listview.setCacheColorHint(Color.TRANSPARENT);
	}

	private void setAdapter() {
		ListView listview = (ListView) findViewById(R.id.listView);
		cursor = createCursor();
		// The activity manages the cursor, so the cursor follows the activity's lifecycle.
		startManagingCursor(cursor);

		adapter = new ChecklistAdapter(this, cursor, true);

		listview.setFastScrollEnabled(false);
		listview.setAdapter(adapter);
		listview.setEnabled(true);

		listview.setOnItemLongClickListener(listener);

		// Long clicks arrive by two routes, the list's item listener and the adapter's own
		// listener, and both end in textviewClicked.
		adapter.setOnItemLongClickListener(this);
	}

	@Override
	public boolean onLongClick(View v) {
		// The title view's tag must hold the row's CDChecklistItem, because textviewClicked casts
		// it.
		textviewClicked(v.findViewById(R.id.title));
		return true;
	}

	AdapterView.OnItemLongClickListener listener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			textviewClicked(view.findViewById(R.id.title));
			return true;
		}
	};

	private CoreDataCursor<CDChecklistItem> createCursor() {
		// "_rowid_ _id" aliases SQLite's row id as _id, the column that a CursorAdapter needs.
		String[] fields = new String[] { "zaeditedname", "zaname", "zachecked", "zaid", "_rowid_ _id", "z_pk" };
		// Example with subset 'S': the pattern '%#%S%' matches a name like "Item #BS", and also
		// "#S" as created by addClicked.
		return CoreData.getEntityCursor(CDChecklistItem.class, fields, "zadeleted=0 AND zaname LIKE '%#%" + subset + "%'", null, "zaeditedname");
	}

	public void rightBarButtonClick(View v) {
		showDialog(DIALOG_RESET);
	}

	protected void resetChecklist() {
		for (CDChecklistItem i : CoreData.getEntities(CDChecklistItem.class)) {
			// The regex needs a "#" followed only by capitals around the subset letter up to the
			// end, so for 'S' it matches "Item #BS" but not "Item #S x".
			if (!i.getAName().matches(".*#[A-Z]*" + subset + "[A-Z]*")) {
				continue;
			}
			Log.v("ggd", "item: " + i);
			// Items with no id or with "local" exist only on the device and are deleted; all other
			// items are reset.
			if (i.getAID() == null || i.getAID().equals("local")) {
				// local item, remove
				i.delete();
			}
			else
				i.reset();
		}
		CoreData.saveAll();
		// The requery runs after saveAll so the list shows the reset state.
		cursor.requery();
	}

	public void deleteCurrentItem() {
		if (currentItem != null) {
			// Local items and items without an id are deleted; other items are only flagged
			// deleted, which the cursor query filters out.
			if (currentItem.getAID() == null || currentItem.getAID().equals("local"))
				currentItem.delete();
			else
				currentItem.setADeleted(true);
			CoreData.saveAll();
		}
		// Cleared in every case, so no dialog keeps acting on a deleted item.
		currentItem = null;
	}

	public void checkboxClicked(View c) {
		ImageButton checkbox = (ImageButton) c;
		Log.v("ggd", "Checkbox clicked " + checkbox);
		CDChecklistItem item = (CDChecklistItem) c.getTag();
		// The view and the stored flag are both flipped from the same old value, then the change
		// is saved and the list refreshed.
		checkbox.setSelected(!item.getAChecked());
		item.setAChecked(!item.getAChecked());
		CoreData.saveAll();
		cursor.requery();
	}

	public void textviewClicked(View c) {
		// Must be set before showDialog, because onPrepareDialog reads currentItem.
		currentItem = (CDChecklistItem) c.getTag();
		Log.v("ggd", "item: " + currentItem);
		showDialog(DIALOG_EDITTEXT);
	}

	public void addClicked(View v) {
		Log.v("ggd", "Add pressed");
		// The new item is saved at once with the name "#" + subset (e.g. "#S"), so the cursor
		// query already lists it while its edited name is being typed.
		currentItem = CoreData.insertEntityForType(CDChecklistItem.class);
		currentItem.setAID("local");
		currentItem.setAName("#" + subset);
		currentItem.setADeleted(false);
		CoreData.saveAll();
		showDialog(DIALOG_NEWITEM);
	}

	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// Rebuilds the text the edit will produce: dest up to dstart, then source[start,end), then
		// dest from dend onward. Example: with dest "Tas" and "k" typed at the end
		// (dstart=dend=3), the result is "Task".
		SpannableStringBuilder ssb = new SpannableStringBuilder(source, start, end);
		ssb.insert(0, dest, 0, dstart);
		ssb.append(dest, dend, dest.length());
		String str = ssb.toString();
		Log.v("ggd", "string: " + str);
		currentItem.setAEditedName(str);
		CoreData.saveAll();
		cursor.requery();
		// Returning null accepts the edit unchanged; the filter only records it.
		return null; // no change required
	}

	InputFilter filter = new InputFilter() {
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			return GGDCheckListActivity.this.filter(source, start, end, dest, dstart, dend);
		}
	};

	InputFilter[] filters = new InputFilter[] { filter };
	/**
	 * Indexed directly by dialog id (1 or 2), so the length must exceed the largest id; slot 0
	 * stays empty.
	 */
	EditText[] alertEditText = new EditText[3];

	@Override
	public void onPrepareDialog(int id, Dialog d) {
		Log.v("ggd", "onpreparedialog " + id + " " + d);
		if (id == DIALOG_EDITTEXT || id == DIALOG_NEWITEM) {
			final AlertDialog alert = (AlertDialog) d;
			alert.setTitle(id == DIALOG_EDITTEXT ? "Wijzig naam" : "Nieuw item");
			if (id == DIALOG_EDITTEXT) {
				String aid = currentItem.getAID();
				// Local items show their edited name, and all other items show their original
				// name.
				String aName = aid == null || aid.equals("local") ? currentItem.getAEditedName() : currentItem.getAName();
				alert.setMessage("Wijzig de tekst voor " + (aName != null && aName.length() > 0 ? aName : "leeg item"));
			}
			// onCreateDialog stored this EditText, and Android runs it once per id before the
			// first onPrepareDialog.
			EditText input = alertEditText[id];

			input.setText(currentItem.getAEditedName());
			// Once the filter is installed, every later edit is saved to currentItem.
			input.setFilters(filters);
		}
		else
			super.onPrepareDialog(id, d);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog result;
		if (id == DIALOG_EDITTEXT || id == DIALOG_NEWITEM) {
			DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Log.v("ggd", "dismiss with button " + which);
					boolean empty = currentItem.getAEditedName() == null || currentItem.getAEditedName().length() == 0;
					// The negative button deletes or cancels; an item left with no name is also
					// deleted.
					if (which == DialogInterface.BUTTON_NEGATIVE || empty)
						deleteCurrentItem();
					dialog.dismiss();
					// Refreshes the list after any deletion.
					cursor.requery();
				}
			};

			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("title");
			// The dialog is not cancelable, so it closes only through a button and the empty-name
			// check always runs.
			alert.setCancelable(false);
			if (id == DIALOG_NEWITEM) {
				alert.setPositiveButton("Opslaan", dismissListener);
				alert.setNegativeButton("Afbreken", dismissListener);
			}
			else {
				alert.setPositiveButton("Opslaan", dismissListener);
				alert.setNegativeButton("Verwijderen", dismissListener);
			}
			alertEditText[id] = new EditText(this);
			alert.setView(alertEditText[id]);
			result = alert.create();
			final Dialog ret = result;

			// Show the keyboard when the text field gets focus
			alertEditText[id].setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Forces the keyboard open as soon as the field gets focus.
					if (hasFocus)
						ret.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			});
		}
		else if (id == DIALOG_RESET) {
			DialogInterface.OnClickListener resetListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only the positive button resets the checklist; the other button just closes
					// the dialog.
					if (which == DialogInterface.BUTTON_POSITIVE) {
						resetChecklist();
					}
					dialog.dismiss();
				}

			};
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("Reset checklist?");
			alert.setMessage("Weet u zeker dat u de checklist wilt resetten?");
			alert.setCancelable(false);
			alert.setPositiveButton("Reset", resetListener);
			alert.setNegativeButton("Terug", resetListener);
			result = alert.create();
		}
		else
			result = super.onCreateDialog(id);
		return result;
	}

}
