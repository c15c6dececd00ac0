/*
 * Shows the vaccines for one person, whose key comes in the "item" extra, and records which of
 * them the person has had, on what date and with what photo. The list comes from a join of
 * vaccines with vaccinations. In editing mode a checkbox creates or deletes the person's
 * vaccination for a vaccine; otherwise the rows are filtered to those with a linked person. Date
 * and photo taps first set currentItem, which the date dialog, the photo-source dialog, the camera
 * and the gallery result all read, so its key is saved and restored when the activity is
 * recreated.
 */
package com.velvira.ggdopreis.activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.telnerex.CoreData;
import com.telnerex.CoreDataCursor;
import com.velvira.ggdopreis.GGDBaseActivity;
import com.velvira.ggdopreis.R;
import com.velvira.ggdopreis.adapters.VaccinationAdapter;
import com.velvira.ggdopreis.model.CDPerson;
import com.velvira.ggdopreis.model.CDVaccin;
import com.velvira.ggdopreis.model.CDVaccination;
import com.velvira.ggdopreis.model.MailableCoreDataEntity;
import com.velvira.ggdopreis.utils.Log;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

public class GGDVaccinationListActivity extends GGDBaseActivity implements
		DialogInterface.OnClickListener {
	VaccinationAdapter adapter;
	CoreDataCursor<CDVaccin> cursor;
	CDPerson currentPerson;
	CDVaccination currentItem;
	TextView lastDateTextView;
	
	boolean editing = false;
	/**
	 * Dialog ids and request codes are separate numbering spaces, so DIALOG_PICKDATE sharing 1
	 * with REQUEST_TAKEPICTURE and DIALOG_CHOOSE_SOURCE sharing 3 with REQUEST_PICK_IMAGE do not
	 * clash; the three request codes themselves are distinct.
	 */
	static private final int DIALOG_PICKDATE = 1;
	static private final int REQUEST_SHOWPICTURE = 2;
	static private final int REQUEST_PICK_IMAGE = 3;

	private static final int REQUEST_TAKEPICTURE = 1;
	private static final int DIALOG_CHOOSE_SOURCE = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentPerson = CoreData.getEntity(CDPerson.class, getIntent().getIntExtra("item", -1));

		setContentView(R.layout.common_list);
		findViewById(R.id.searchbar).setVisibility(View.GONE);

		setHeaders();
		
		HashSet<CDVaccination> vacc = currentPerson.getRVaccination();
		Log.v("ggd","vacc for "+currentPerson.getAName()+" "+vacc);
		// A person with no vaccinations starts in editing mode so vaccines can be ticked; the
		// adapter does not exist yet, so setEditing only sets the flag and the button text here.
		setEditing(vacc.size()==0);
		
		
		setAdapter();
		setText(R.id.titlebar, "Vaccinaties");
		setText(R.id.textview_title, currentPerson.getAName());
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		// Only the vaccination's key is kept, so that after recreation a pending date or photo
		// result still finds its target.
		if (currentItem!=null) {
			Log.v("GGD","on save instance "+currentItem.getPK());
			state.putInt("edititem", currentItem.getPK());
		}
		super.onSaveInstanceState(state);
	}

	@Override
	public void onRestoreInstanceState(Bundle state) {
		int id = state.getInt("edititem",-1);
		Log.v("GGD","on restore instance "+id);
		// Keys are taken as positive; the -1 default for an absent key leaves currentItem
		// unchanged.
		if (id>0) 
			currentItem = CoreData.getEntity(CDVaccination.class, id);
		super.onRestoreInstanceState(state);
	}

	private CoreDataCursor<CDVaccin> createCursor() {

		String fields[] = { "zavaccinname",
				"l.z_pk",
				"zrperson",
				"zadate", "zaphoto",
				"l._rowid_ _id"};

		// The person condition goes into the join. Outside editing mode the extra post-join
		// condition drops vaccines without a linked person; in editing mode none is passed, so
		// unlinked vaccines appear too.
		String where = "zrperson=" + currentPerson.getPK();
		String whereafterjoin = editing ? null : "zrperson is not null";
		return CoreData.getOMJoinedEntityCursor(CDVaccin.class, CDVaccination.class, "zrvaccin",  
						where,
						fields, whereafterjoin, null, "zavaccinname");
	}

	private void setEditing(boolean tf) {
		editing = tf;
		// Before setAdapter has run there is no cursor to swap. After that the list is rebuilt,
		// because the cursor's filter depends on the editing flag.
		if (adapter!=null) {
			adapter.setEditing(editing);
			stopManagingCursor(cursor);
			cursor = createCursor();
			startManagingCursor(cursor);
			adapter.changeCursor(cursor);
		}
		setText(R.id.button_itemtoevoegen,editing?"Gereed":"Vaccinaties selecteren");
		
	}
	
	private void setHeaders() {
		ListView listview = (ListView) findViewById(R.id.listView);

		View header1 = getLayoutInflater().inflate(R.layout.persons_header,
				null);

		listview.addHeaderView(header1);

		View header2 = getLayoutInflater().inflate(R.layout.checklist_header,
				null);
		((TextView) header2.findViewById(R.id.textview_headertext))
				.setText(R.string.vaccination_header);
		listview.addHeaderView(header2);
	}

	private void setAdapter() {
		ListView listview = (ListView) findViewById(R.id.listView);

		cursor = createCursor();
		startManagingCursor(cursor);
		adapter = new VaccinationAdapter(this, cursor, true);
		adapter.setEditing(editing);
		listview.setCacheColorHint(Color.TRANSPARENT);
		listview.setFastScrollEnabled(false);
		listview.setAdapter(adapter);
		listview.setEnabled(true);
	}

	public void deleteCurrentItem() {
		Log.v("ggd", "delete " + currentItem);
	}

	public void checkboxClicked(View v) {
		ImageButton checkbox = (ImageButton) v;
		CDVaccin item = (CDVaccin) v.getTag();
		Log.v("ggd", "item: " + item + " " + Thread.currentThread().getName());

		// A zero person reference in the joined row means this person has no vaccination for the
		// vaccine yet, so one is created; otherwise the matching one is deleted. Saving before the
		// requery makes the list show the change.
		if (item.getIntField("rperson") == 0) { // niet vink
			CDVaccination vac = CoreData
					.insertEntityForType(CDVaccination.class);
			vac.setRVaccin(item);
			vac.setRPerson(currentPerson);
			checkbox.setSelected(true);
		} else {
			CDVaccination vac = findVaccination(item);
			if (vac != null)
				vac.delete();
			checkbox.setSelected(false);
		}
		CoreData.saveAll();
		cursor.requery();
	}

	private CDVaccination findVaccination(CDVaccin item) {
		// Linear scan of the vaccine's vaccinations for the one belonging to the current person;
		// returns null when there is none.
		Iterator<CDVaccination> iterator = item.getRVaccinations().iterator();

		while (iterator.hasNext()) {
			CDVaccination vacc = iterator.next();
			if (vacc.getRPerson().equals(currentPerson)) {
				return vacc;
			}
		}
		return null;
	}

	public void addClicked(View v) {
		setEditing(!editing);
	}
	
	
	public void photoClicked(View v) {
		CDVaccination item = findVaccination((CDVaccin) v.getTag());
		String photo = item.getAPhoto();
		currentItem = item;
		// Without a photo the source dialog opens; otherwise the stored photo is shown, and that
		// viewer can return RESULT_NEWPICTURE to pick a replacement.
		if (photo==null || photo.length()==0) {
			showDialog(DIALOG_CHOOSE_SOURCE);
		} else {
			
			Intent i = new Intent(this, GGDImageviewActivity.class);
			i.putExtra("item", item.getPK());
			startActivityForResult(i, REQUEST_SHOWPICTURE);
			
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other camera result leaves the list as it is.
		if (requestCode == REQUEST_TAKEPICTURE) {
			// A photo was stored and the list needs refreshing.
			if(resultCode == GGDCamera.RESULT_PICTURE) {
				cursor.requery();
			}
		} else
		if (requestCode == REQUEST_PICK_IMAGE ) {
			Log.v("ggd","result -1");
		     if (resultCode == RESULT_OK) {  
		         // the address of the chosen image
		         Uri selectedImage = data.getData();
		         Log.v("ggd","sel image: "+selectedImage);
		         // The gallery returns a content URI; its file path is read from the media store's
		         // DATA column and stored as the photo.
		         String[] filePathColumn = {MediaStore.Images.Media.DATA};
			    Cursor image_cursor = getContentResolver().query(
			    		selectedImage, filePathColumn, null, null, null);
			    // A provider that gives no row or no file path for the image leaves the photo as
			    // it was.
			    String filePath = null;
			    if (image_cursor != null) {
			    	int columnIndex = image_cursor.getColumnIndex(filePathColumn[0]);
			    	if (image_cursor.moveToFirst() && columnIndex >= 0)
			    		filePath = image_cursor.getString(columnIndex);
			    	image_cursor.close();
			    }
			    Log.v("ggd","filepath: "+filePath);

			    if (filePath != null) {
			    	currentItem.setAPhoto(filePath);
			    	CoreData.saveAll();
			    	cursor.requery();
			    }
		     }
		}
		else if (requestCode == REQUEST_SHOWPICTURE) {
			if(resultCode == GGDImageviewActivity.RESULT_NEWPICTURE) {
				 showDialog(DIALOG_CHOOSE_SOURCE);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void dateClicked(View v) {
		currentItem = findVaccination((CDVaccin) v.getTag());
		lastDateTextView = (TextView) v;
		showDialog(DIALOG_PICKDATE);
	}

	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
		Log.v("ggd", "onpreparedialog " + id + " " + dialog);
		// onCreateDialog builds the picker only once per id, so each time it is shown it is reset
		// here to currentItem's date, or to today. Calling the listener with a null view then
		// stores that date on the vaccination right away and writes it to the tapped text view.
		if (id == DIALOG_PICKDATE) {
			Date date = currentItem.getADate();
			if (date == null)
				date = new Date();
			DatePickerDialog datepicker = (DatePickerDialog) dialog;
			// Date.getYear counts from 1900, so 1900 is added for the picker, and both use
			// zero-based months.
			datepicker.updateDate(date.getYear() + 1900, date.getMonth(),
					date.getDate());
			mDateSetListener.onDateSet(null, date.getYear() + 1900,
					date.getMonth(), date.getDate());
		} else
			super.onPrepareDialog(id, dialog);
	}


	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog;
		if (id == DIALOG_PICKDATE) {
			Date date = currentItem.getADate();
			if (date == null)
				date = new Date();
			dialog = new DatePickerDialog(this, mDateSetListener, date
					.getYear() + 1900, date.getMonth(), date.getDate());
		} else if (id == DIALOG_CHOOSE_SOURCE) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("Foto toevoegen");
			alert.setNegativeButton("Kies uit bibliotheek", this);
			alert.setPositiveButton("Foto maken", this);


			dialog = alert.create();


		} else
			dialog = super.onCreateDialog(id);
		return dialog;
	}

	DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int month, int day) {
			// Starting from the current time keeps today's time of day while year, month and day
			// are replaced; for example picking 5 March 2020 arrives as month 2 and is shown as
			// "5-3-2020".
			Date date = new Date();
			date.setYear(year - 1900);
			date.setMonth(month);
			date.setDate(day);
			if (view != null)
				view.updateDate(date.getYear() + 1900, date.getMonth(), date
						.getDate());
			currentItem.setADate(date);
			CoreData.saveAll();
			// Without a remembered text view the whole list is refreshed instead.
			if (lastDateTextView!=null)
				lastDateTextView.setText(day+"-"+(month+1)+"-"+year);
			else
				cursor.requery();
		}
	};

	@Override
	protected MailableCoreDataEntity itemForSharing() {
		// The person, not a single vaccination, is the entity offered for sharing.
		return this.currentPerson;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The negative button, "Kies uit bibliotheek", opens the picker; any other button starts
		// the camera.
		if(which == DialogInterface.BUTTON_NEGATIVE) {
			// Start Image picker
			Intent i = new Intent(
					Intent.ACTION_GET_CONTENT);
			i.setType("image/jpeg");
			startActivityForResult(i, REQUEST_PICK_IMAGE);
		} else {
			Intent i = new Intent(this, GGDCamera.class);
			// The camera is told by key which vaccination the photo belongs to.
			i.putExtra("item",currentItem.getPK());
			startActivityForResult(i, REQUEST_TAKEPICTURE);				
		}
	}


}
