/*
 * Lists persons by name under two header rows. The user can add, rename or delete a person through
 * two text dialogs, and can open a person's vaccination list. currentItem is the shared state: row
 * taps, long presses and the add button set it before showing a dialog. onPrepareDialog loads that
 * person's name into the dialog's field, and the field's input filter writes each edit straight
 * into the person and saves it. Closing with the negative button or with an empty name deletes the
 * person, while saving a new person opens its vaccination list. The mail subject and body are
 * built from the persons in the cursor.
 */
package com.velvira.ggdopreis.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telnerex.CoreData;
import com.telnerex.CoreDataCursor;
import com.velvira.ggdopreis.GGDBaseActivity;
import com.velvira.ggdopreis.GGDData;
import com.velvira.ggdopreis.R;
import com.velvira.ggdopreis.adapters.PersonAdapter;
import com.velvira.ggdopreis.model.CDPerson;
import com.velvira.ggdopreis.utils.Log;

public class GGDPersonListActivity extends GGDBaseActivity
{
	private static final int DIALOG_EDITTEXT = 1;
	private static final int DIALOG_NEWITEM = 2;
	private static final int DIALOG_VACCINATIONWARNING = 3;
	PersonAdapter adapter;
	CDPerson currentItem;
	CoreDataCursor<CDPerson> cursor;
	/**
	 * The array is indexed directly by dialog id (1 or 2), so slot 0 stays unused.
	 */
	EditText[] alertEditText = new EditText[3];
	AdapterView.OnItemLongClickListener listener = new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) 
		{
			// A long press acts like tapping the row's title view and opens the rename dialog.
			// Returning true consumes the press.
			textviewClicked(view.findViewById(R.id.title));

			return true;
		}
	};
	
	InputFilter filter = new InputFilter()
	{
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			return GGDPersonListActivity.this.filter(source, start, end, dest, dstart, dend);
		}
	};
	
	/**
	 * One filter instance is installed on the input fields of both name dialogs.
	 */
	InputFilter[] filters = {filter};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_list);
		
		// No search on this page
		findViewById(R.id.searchbar).setVisibility(View.GONE);
		
		setHeaders();

		setText(R.id.titlebar, "Vaccinaties");
		
		setAdapter();

		setText(R.id.textview_title, "Mail uw vaccinaties");
		setText(R.id.button_itemtoevoegen, "Persoon toevoegen");
		
		GGDData data = new GGDData(this);
		if (data.shouldGiveWarning("Vaccination"))
			showDialog(DIALOG_VACCINATIONWARNING);
	}
	
	public void onSaveInstanceState(Bundle state)
	{
		if(currentItem != null)
		{
			// The person's key is saved so onRestoreInstanceState can reload currentItem for a
			// dialog that is shown again.
			state.putInt("item", currentItem.getPK());
		}
		
		super.onSaveInstanceState(state);
	}

	public void onRestoreInstanceState(Bundle state)
	{
		int id = state.getInt("item", -1);
		if(id > 0)
		{
			currentItem = CoreData.getEntity(CDPerson.class, id);
		}
		
		super.onRestoreInstanceState(state);
	}
	
	private void setHeaders()
	{
		// The headers are added before setAdapter runs in onCreate, which older Android versions
		// require for addHeaderView.
		ListView listview = (ListView) findViewById(R.id.listView);
		
		{
			View header = getLayoutInflater().inflate(R.layout.persons_header, null);
			listview.addHeaderView(header);
		}

		{
			View header = getLayoutInflater().inflate(R.layout.checklist_header, null);
			TextView tv = (TextView)header.findViewById(R.id.textview_headertext);
			tv.setText(R.string.personlist_header);
			listview.addHeaderView(header);
		}
	}

	private void setAdapter()
	{
		ListView listview = (ListView) findViewById(R.id.listView);
		cursor = createCursor();
		startManagingCursor(cursor);		
		adapter = new PersonAdapter(this, cursor, true);
		// A transparent cache color hint keeps the list background showing while scrolling.
		listview.setCacheColorHint(Color.TRANSPARENT);
		listview.setFastScrollEnabled(false);
		listview.setAdapter(adapter);
		listview.setEnabled(true);
		listview.setOnItemLongClickListener(listener);
	}
	
	private CoreDataCursor<CDPerson> createCursor()
	{
		String[] fields = {"zaname", "z_pk", "_rowid_ _id"};
		return CoreData.getEntityCursor(CDPerson.class,
				fields, null, null, "zaname");
	}

	/**
	 * Delete the current item (if any)
	 */
	public void deleteCurrentItem()
	{
		// With no current person nothing is deleted, but the selection is still cleared and the
		// list is requeried.
		if(currentItem != null)
		{
			currentItem.delete();
			CoreData.saveAll();
		}
		
		currentItem = null;
		cursor.requery();
	}
	
	/**
	 * Called when a textview in a cell is clicked.
	 * 
	 * @param c	The view that was clicked.
	 */
	public void textviewClicked(View c)
	{
		// The view's tag is cast to CDPerson, so the row layout must tag its title view with the
		// person.
		currentItem = (CDPerson) c.getTag();
		Log.v("ggd", "item: " + currentItem);
		showDialog(DIALOG_EDITTEXT);
	}

	/**
	 * Called when a chevron in a cell is clicked.
	 * 
	 * @param c	The view that was clicked.
	 */
	public void chevronClicked(View c)
	{
		currentItem = (CDPerson) c.getTag();
		Log.v("ggd", "item: " + currentItem);
		Intent i = new Intent(this, GGDVaccinationListActivity.class);
		i.putExtra("item", currentItem.getPK());
		startActivity(i);
	}

	/**
	 * Called when the "itemtoevoegen" button is pushed.
	 * 
	 * @param v	the view that was clicked
	 */
	public void addClicked(View v)
	{
		logFlurry("voer naam in");
		Log.v("ggd", "Add pressed");
		// The new person is inserted and saved with no name before the dialog opens. The dialog's
		// listener deletes it again if the user aborts or leaves the name empty.
		currentItem = CoreData.insertEntityForType(CDPerson.class);
		CoreData.saveAll();
		showDialog(DIALOG_NEWITEM);
	}
	
	public CDPerson getCurrentItem()
	{
		return currentItem;
	}
	
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend)
	{
		// This rebuilds the text the field will hold after the edit: the part of dest before
		// dstart, then the new source slice, then the part of dest after dend. For example, dest
		// "Ann" with dstart = dend = 3 and source "a" gives "Anna".
		SpannableStringBuilder ssb = new SpannableStringBuilder(source, start, end);
		ssb.insert(0, dest, 0, dstart);
		ssb.append(dest, dend, dest.length());
		
		String text = ssb.toString();
		Log.v("ggd", "string: " + text);
		// Every keystroke renames the current person and saves all data. Returning null keeps the
		// typed text unchanged.
		currentItem.setAName(text);
		
		CoreData.saveAll();
		return null;
	}
	
	public void onPrepareDialog(int id, Dialog d)
	{
		if(id == DIALOG_EDITTEXT || id == DIALOG_NEWITEM)
		{
			// With no current person there is nothing to name, so the activity closes instead of
			// showing the dialog.
			if(currentItem == null)
			{
				finish();
			}
			else
			{
				// onCreateDialog stored this field under the same id, and Android runs it before
				// the first onPrepareDialog for that id.
				EditText input = alertEditText[id];
				input.setText(currentItem.getAName());
				input.setFilters(filters);
			}
		}
		else
		{
			super.onPrepareDialog(id, d);
		}
	}

	public Dialog onCreateDialog(int id)
	{
		Dialog result;
		if(id == DIALOG_VACCINATIONWARNING)
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("Waarschuwing");
			alert.setMessage(R.string.warning_vaccination);
        	alert.setNeutralButton("Akkoord", null);
        	result = alert.create();
		}
		else if(id == DIALOG_EDITTEXT || id == DIALOG_NEWITEM)
		{
			DialogInterface.OnClickListener dismissListener = 
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						Log.v("ggd", "dismiss with button " + which);
						boolean noname = currentItem.getAName() == null || currentItem.getAName().length() == 0;
						// Either negative button ("Afbreken" or "Verwijderen") deletes the person.
						// "Opslaan" with an empty name deletes it too, so no unnamed person stays
						// in the list.
						if(which == DialogInterface.BUTTON_NEGATIVE || noname)
						{
							deleteCurrentItem();
						}
						else if(id == DIALOG_NEWITEM)
						{
							Intent i = new Intent(GGDPersonListActivity.this,
									GGDVaccinationListActivity.class);
							i.putExtra("item", getCurrentItem().getPK());
							startActivity(i);
						}
						
						dialog.dismiss();
						// The requery makes the list show a renamed or deleted person.
						cursor.requery();
					}
				};
			
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(id == DIALOG_EDITTEXT ? "Wijzig naam" : "Nieuw persoon");
			// A non-cancelable dialog can only be closed through the buttons, so the deletion
			// check above always runs.
			alert.setCancelable(false);
			if(id == DIALOG_NEWITEM)
			{
				alert.setPositiveButton("Opslaan", dismissListener);
				alert.setNegativeButton("Afbreken", dismissListener);
			}
			else
			{
				alert.setPositiveButton("Opslaan", dismissListener);
				alert.setNegativeButton("Verwijderen", dismissListener);
			}
			// The field is kept per dialog id so onPrepareDialog can fill it later.
			alertEditText[id] = new EditText(this);
			alert.setView(alertEditText[id]);
			final Dialog ret = result = alert.create();
			alertEditText[id].setOnFocusChangeListener(new View.OnFocusChangeListener()
			{
				public void onFocusChange(View v, boolean hasFocus)
				{
					if(hasFocus)
					{
						// When the field gains focus, the dialog window is set to keep the soft
						// keyboard visible.
						ret.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				}
			});
		}
		else
		{
			result = super.onCreateDialog(id);
		}
		
		return result;
	}	

	@Override
	public void mailButtonClick(View v)
	{
		// With no persons the mail action does nothing.
		if(this.cursor.getCount() == 0)
			return;
			
		logFlurry("mail gegevens");
		
		super.mailButtonClick(v);
	}

	@Override
	protected String mailBody()
	{
		String ret;
		// A single person uses its own body. Otherwise a grouped heading is followed by each
		// person's section in cursor order.
		if (cursor.getCount() == 1)
		{
			CDPerson e = cursor.getEntityAtPosition(0);
			ret = e.mailBody();
		}
		else
		{
			ret = CDPerson.groupedMailBody();
			
			// This loop walks every row and leaves the cursor after the last one.
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
			{
				CDPerson e = cursor.getCurrentEntity();
				ret += e.personMailBody();
			}
		}
		
		return ret;
	}

	@Override
	protected String mailSubject()
	{
		String s;
		
		// The subject follows the same one-person versus grouped choice as mailBody.
		if (cursor.getCount() == 1)
		{
			CDPerson e = cursor.getEntityAtPosition(0);
			s = e.mailSubject();
		}
		else
		{
			s = CDPerson.groupedMailSubject();
		}
		
		return s;
	}

}
