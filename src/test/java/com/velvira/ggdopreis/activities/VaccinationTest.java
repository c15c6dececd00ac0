/*
 * Robolectric tests for the vaccination screens: the person list opened through openFromDashboard
 * with index 6, each person's vaccination list, date picking, photos from the camera or gallery,
 * and the mail intent. Tests build their state through the UI. The add helper confirms the
 * new-person dialog and follows into the vaccination list, and vaccinated also ticks vaccines and
 * reopens that list from the person's chevron. Stored data is then checked in CoreData, where
 * stored requires exactly one vaccination. Results from the camera, gallery and photo viewer are
 * fed back to the list by hand with receiveResult, and later steps depend on that.
 */
package com.velvira.ggdopreis.activities;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.telnerex.CoreData;
import com.velvira.ggdopreis.GGDTestCase;
import com.velvira.ggdopreis.R;
import com.velvira.ggdopreis.model.CDPerson;
import com.velvira.ggdopreis.model.CDVaccination;

import org.junit.Test;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class VaccinationTest extends GGDTestCase {

	/**
	 * The vaccines in alphabetical order: the full list a new person's vaccination list shows
	 * right after add.
	 */
	private static final List<String> VACCINES = Arrays.asList("Buiktyfus", "DTP", "Gele koorts", "Hepatitis A", "Hondsdolheid");

	/** Adds a person in the person list and returns the vaccination list that "Opslaan" opens. */
	private static GGDVaccinationListActivity add(GGDPersonListActivity persons, String name) {
		persons.findViewById(R.id.button_itemtoevoegen).performClick();
		assertEquals("Nieuw persoon", shadowOf(dialog(null)).getTitle().toString());
		press(dialog(name), BUTTON_POSITIVE);
		return follow(persons, GGDVaccinationListActivity.class);
	}

	/** A person with the given vaccines ticked, seen in their vaccination list. */
	private static GGDVaccinationListActivity vaccinated(GGDPersonListActivity persons, String name, String... vaccines) {
		// add leaves this list showing every vaccine with a checkbox, and ticking one here stores
		// a vaccination.
		GGDVaccinationListActivity selecting = add(persons, name);
		for (String vaccine : vaccines) {
			row(selecting, vaccine).findViewById(R.id.checkbox).performClick();
		}
		// The list reopened through the chevron is expected to hold only the ticked vaccines,
		// alphabetically, for example DTP at position 0 and Gele koorts at 1.
		row(persons, name).findViewById(R.id.chevron).performClick();
		return follow(persons, GGDVaccinationListActivity.class);
	}

	private static CDVaccination stored() {
		HashSet<CDVaccination> all = CoreData.getEntities(CDVaccination.class);
		// Fails unless exactly one vaccination exists, so checks on its date or photo can't pass
		// by reading some other record.
		assertEquals(1, all.size());
		return all.iterator().next();
	}

	private static GGDPersonListActivity persons() {
		return openFromDashboard(6, GGDPersonListActivity.class);
	}

	@Test
	public void addKeepsANamedPersonAndDropsOneWithoutNameOrCancelled() {
		GGDPersonListActivity persons = persons();
		GGDVaccinationListActivity anna = add(persons, "Anna");
		assertEquals(VACCINES, texts(rows(anna), R.id.title));
		persons.findViewById(R.id.button_itemtoevoegen).performClick();
		// Confirms an empty name, which the assertions below expect to create no person and open
		// no list.
		press(dialog(""), BUTTON_POSITIVE);
		persons.findViewById(R.id.button_itemtoevoegen).performClick();
		press(dialog("Piet"), BUTTON_NEGATIVE);
		// Neither the empty name nor the cancelled Piet started an activity, and only Anna is kept
		// in CoreData.
		assertNull(shadowOf(persons).getNextStartedActivity());
		assertEquals(Arrays.asList("Anna"), texts(rows(persons), R.id.title));
		assertEquals(1, CoreData.getEntities(CDPerson.class).size());
	}

	@Test
	public void tappingANameRenamesThePerson() {
		GGDPersonListActivity persons = persons();
		add(persons, "Anna");
		row(persons, "Anna").findViewById(R.id.title).performClick();
		assertEquals("Wijzig naam", shadowOf(dialog(null)).getTitle().toString());
		press(dialog("Anneke"), BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Anneke"), texts(rows(persons), R.id.title));
	}

	@Test
	public void deleteRemovesThePersonWithTheirVaccinations() {
		GGDPersonListActivity persons = persons();
		vaccinated(persons, "Anna", "DTP", "Gele koorts");
		View anna = row(persons, "Anna");
		ListView list = (ListView) persons.findViewById(R.id.listView);
		// Calls the list's long-click listener directly with the row's position. The negative
		// button of the dialog that follows is the one that deletes.
		list.getOnItemLongClickListener().onItemLongClick(list, anna, list.getPositionForView(anna), 0);
		press(dialog(null), BUTTON_NEGATIVE);
		assertEquals(0, texts(rows(persons), R.id.title).size());
		assertEquals(0, CoreData.getEntities(CDPerson.class).size());
		// Deleting the person also removed both of their ticked vaccinations.
		assertEquals(0, CoreData.getEntities(CDVaccination.class).size());
	}

	@Test
	public void warningShowsOnTheFirstVisitOnly() {
		GGDPersonListActivity first = persons();
		assertEquals(first.getString(R.string.warning_vaccination), shadowOf(dialog(null)).getMessage().toString());
		// Counts the dialogs shown so far, so the test can check that reopening the person list
		// does not show the warning again.
		int shown = ShadowDialog.getShownDialogs().size();
		persons();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void selectingModeTicksAndUnticksVaccines() {
		GGDPersonListActivity persons = persons();
		GGDVaccinationListActivity list = add(persons, "Anna");
		row(list, "Gele koorts").findViewById(R.id.checkbox).performClick();
		row(list, "DTP").findViewById(R.id.checkbox).performClick();
		assertTrue(row(list, "DTP").findViewById(R.id.checkbox).isSelected());
		// A second click unticks DTP, and stored() then finds only the Gele koorts record, so
		// unticking removes what ticking stored.
		row(list, "DTP").findViewById(R.id.checkbox).performClick();
		assertFalse(row(list, "DTP").findViewById(R.id.checkbox).isSelected());
		assertEquals("Gele koorts", stored().getRVaccin().getAVaccinName());

		// The button toggles the mode. After this click only ticked vaccines are listed, with
		// their controls visible, and the button reads Vaccinaties selecteren; the next click
		// shows all five again under Gereed.
		list.findViewById(R.id.button_itemtoevoegen).performClick();
		assertEquals("Vaccinaties selecteren", text(list, R.id.button_itemtoevoegen));
		assertEquals(Arrays.asList("Gele koorts"), texts(rows(list), R.id.title));
		assertEquals(View.VISIBLE, row(list, "Gele koorts").findViewById(R.id.controls).getVisibility());
		list.findViewById(R.id.button_itemtoevoegen).performClick();
		assertEquals("Gereed", text(list, R.id.button_itemtoevoegen));
		assertEquals(VACCINES, texts(rows(list), R.id.title));
	}

	@Test
	public void pickedDateIsSavedAndShown() {
		GGDPersonListActivity persons = persons();
		GGDVaccinationListActivity list = vaccinated(persons, "Anna", "Gele koorts");
		row(list, "Gele koorts").findViewById(R.id.textview_date).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so month 2 is March and the date reads 5-3-2012:
		// day-month-year without leading zeros.
		picker.updateDate(2012, 2, 5);
		press(picker, BUTTON_POSITIVE);
		assertEquals("5-3-2012", texts(rows(list), R.id.textview_date).get(0));
		assertEquals("5-3-2012", stored().getADateFormatted());
		assertTrue(mail(list).getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("\u2022 Gele koorts op 5-3-2012"));
		// Reopening from the person list shows the same date, so the date comes from the stored
		// record.
		row(persons, "Anna").findViewById(R.id.chevron).performClick();
		assertEquals("5-3-2012", texts(rows(follow(persons, GGDVaccinationListActivity.class)), R.id.textview_date).get(0));
	}

	@Test
	public void aRowReusedForAVaccinationWithoutADateAsksForOne() {
		GGDVaccinationListActivity list = vaccinated(persons(), "Anna", "DTP", "Gele koorts");
		View dtp = row(list, "DTP");
		dtp.findViewById(R.id.textview_date).performClick();
		// Confirms the picker unchanged, so DTP gets a date while Gele koorts keeps none.
		press((DatePickerDialog) ShadowDialog.getLatestDialog(), BUTTON_POSITIVE);
		// Binds the DTP row view to position 1, Gele koorts. It must then show that title and the
		// Kies datum prompt, not DTP's date.
		reuse(list, dtp, 1);
		assertEquals(Arrays.asList("Gele koorts"), texts(Arrays.asList(dtp), R.id.title));
		assertEquals(Arrays.asList("Kies datum"), texts(Arrays.asList(dtp), R.id.textview_date));
	}

	@Test
	public void descendingDateSortPutsTheNewestFirst() {
		persons();
		// The years are inserted out of order so the sort can't pass by keeping insertion order.
		for (int year : new int[] {2010, 2012, 2011}) {
			// The deprecated Date constructor takes years since 1900 and a zero-based month, so
			// 2010 gives 110 and 1 January 2010.
			CoreData.insertEntityForType(CDVaccination.class).setADate(new Date(year - 1900, 0, 1));
		}
		CoreData.saveAll();
		List<String> dates = new ArrayList<String>();
		// A leading minus in the key gives descending order, as the expected list shows.
		for (CDVaccination v : CoreData.sort(CoreData.getEntities(CDVaccination.class), "-adate")) {
			dates.add(v.getADateFormatted());
		}
		assertEquals(Arrays.asList("1-1-2012", "1-1-2011", "1-1-2010"), dates);
	}

	private static GGDCamera camera(GGDVaccinationListActivity list) {
		row(list, "Gele koorts").findViewById(R.id.button_photo).performClick();
		assertEquals("Foto toevoegen", shadowOf(dialog(null)).getTitle().toString());
		// The positive button of the Foto toevoegen dialog opens the camera; pick uses the
		// negative one, which opens the gallery.
		press(dialog(null), BUTTON_POSITIVE);
		return follow(list, GGDCamera.class);
	}

	private static int background(Activity a, int id) {
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void cameraKeepsThePictureTakenAfterARetake() {
		GGDVaccinationListActivity list = vaccinated(persons(), "Anna", "Gele koorts");
		GGDCamera camera = camera(list);
		// Only the _l buttons are visible here, so the test drives those.
		assertEquals(View.VISIBLE, camera.findViewById(R.id.takePicture_l).getVisibility());
		assertEquals(View.GONE, camera.findViewById(R.id.takePicture_p).getVisibility());
		// The first click takes a picture and turns the backgrounds into camera_btn_gebruik and
		// camera_btn_opnieuw. cancel_l then restores camera_btn_foto, and the next two clicks take
		// a new picture and use it.
		camera.findViewById(R.id.takePicture_l).performClick();
		assertEquals(R.drawable.camera_btn_gebruik, background(camera, R.id.takePicture_l));
		assertEquals(R.drawable.camera_btn_opnieuw, background(camera, R.id.cancel_l));
		camera.findViewById(R.id.cancel_l).performClick();
		assertEquals(R.drawable.camera_btn_foto, background(camera, R.id.takePicture_l));
		camera.findViewById(R.id.takePicture_l).performClick();
		camera.findViewById(R.id.takePicture_l).performClick();

		assertTrue(camera.isFinishing());
		// Using the picture finishes the camera with RESULT_PICTURE and stores a file under the
		// app's files directory ending in _orig.jpg.
		assertEquals(GGDCamera.RESULT_PICTURE, shadowOf(camera).getResultCode());
		String photo = stored().getAPhoto();
		assertTrue(photo.startsWith(camera.getFilesDir().getAbsolutePath()) && photo.endsWith("_orig.jpg"));
		assertTrue(new File(photo).exists());

		// Hands the camera's result to the list as the system would on finish; only after that
		// does the photo button show as selected.
		shadowOf(list).receiveResult(camera.getIntent(), shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
		assertTrue(row(list, "Gele koorts").findViewById(R.id.button_photo).isSelected());
	}

	@Test
	public void cameraGoesBackWithoutAPicture() {
		GGDCamera camera = camera(vaccinated(persons(), "Anna", "Gele koorts"));
		camera.findViewById(R.id.cancel_l).performClick();
		assertTrue(camera.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
		// Cancelling before any picture returns RESULT_CANCELED and stores no photo.
		assertNull(stored().getAPhoto());
	}

	/** Picks the file as the gallery would hand it back. */
	private static void pick(GGDVaccinationListActivity list, final String path) {
		pick(list, new BaseCursor() {
			public boolean moveToFirst() { return true; }
			// Answers index 0 only for the MediaStore DATA column and returns the path for any
			// column, like a gallery row that has a file path.
			public int getColumnIndex(String column) { return MediaStore.Images.Media.DATA.equals(column) ? 0 : -1; }
			public String getString(int column) { return path; }
			public void close() {}
		});
	}

	/** Picks an image from a provider that answers with the given cursor. */
	private static void pick(GGDVaccinationListActivity list, BaseCursor found) {
		press(dialog(null), BUTTON_NEGATIVE);
		Intent picker = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		Uri picked = Uri.parse("content://gallery/images/7");
		// Registers the cursor for the picked URI, so a query on that URI from the list receives
		// it; the result intent carries the URI as its data.
		shadowOf(list.getContentResolver()).setCursor(picked, found);
		shadowOf(list).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
	}

	@Test
	public void pickedImageIsStoredByItsFilePath() {
		GGDVaccinationListActivity list = vaccinated(persons(), "Anna", "Gele koorts");
		row(list, "Gele koorts").findViewById(R.id.button_photo).performClick();
		pick(list, "/sdcard/DCIM/boekje.jpg");
		assertEquals("/sdcard/DCIM/boekje.jpg", stored().getAPhoto());
		assertTrue(row(list, "Gele koorts").findViewById(R.id.button_photo).isSelected());
	}

	@Test
	public void imageWithoutAFilePathLeavesThePhotoAsItWas() {
		GGDVaccinationListActivity list = vaccinated(persons(), "Anna", "Gele koorts");
		row(list, "Gele koorts").findViewById(R.id.button_photo).performClick();
		final boolean[] closed = {false};
		pick(list, new BaseCursor() {
			public boolean moveToFirst() { return true; }
			// Every column lookup fails, so no file path can be read, and close records the call
			// checked below.
			public int getColumnIndex(String column) { return -1; }
			public void close() { closed[0] = true; }
		});
		assertNull(stored().getAPhoto());
		assertTrue(closed[0]);
		assertFalse(row(list, "Gele koorts").findViewById(R.id.button_photo).isSelected());
	}

	/** Opens the photo viewer from the photo button and asks it for another photo. */
	private static GGDImageviewActivity another(GGDVaccinationListActivity list) {
		row(list, "Gele koorts").findViewById(R.id.button_photo).performClick();
		GGDImageviewActivity viewer = follow(list, GGDImageviewActivity.class);
		ArrayList<View> another = new ArrayList<View>();
		// The viewer's Andere foto button is found by its visible text.
		viewer.getWindow().getDecorView().findViewsWithText(another, "Andere foto", View.FIND_VIEWS_WITH_TEXT);
		another.get(0).performClick();
		assertTrue(viewer.isFinishing());
		// Hands the viewer's result to the list, which then shows the Foto toevoegen dialog again.
		shadowOf(list).receiveResult(viewer.getIntent(), shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
		assertEquals("Foto toevoegen", shadowOf(dialog(null)).getTitle().toString());
		return viewer;
	}

	@Test
	public void photoViewerShowsThePhotoAndAsksForAnother() throws Exception {
		GGDVaccinationListActivity list = vaccinated(persons(), "Anna", "Gele koorts");
		File file = new File(list.getFilesDir(), "boekje.png");
		// Copies a bundled PNG into the files directory so the viewer has an image to show.
		try (InputStream in = list.getAssets().open("images/vaccineren.png"); FileOutputStream out = new FileOutputStream(file)) {
			out.write(in.readAllBytes());
		}
		row(list, "Gele koorts").findViewById(R.id.button_photo).performClick();
		pick(list, file.getAbsolutePath());
		assertNotNull(((ImageView) another(list).findViewById(R.id.imageview)).getDrawable());
	}

	@Test
	public void newPictureDeletesTheCamerasOwnFileButNotAPickedOne() throws Exception {
		GGDVaccinationListActivity list = vaccinated(persons(), "Anna", "Gele koorts");
		File picked = new File(list.getFilesDir(), "boekje.jpg");
		// An empty file is enough here, since only its existence is checked.
		picked.createNewFile();
		row(list, "Gele koorts").findViewById(R.id.button_photo).performClick();
		pick(list, picked.getAbsolutePath());

		another(list);
		press(dialog(null), BUTTON_POSITIVE);
		GGDCamera camera = follow(list, GGDCamera.class);
		camera.findViewById(R.id.takePicture_l).performClick();
		camera.findViewById(R.id.takePicture_l).performClick();
		File first = new File(stored().getAPhoto());
		// The camera picture replaced the picked one as the stored photo, yet the picked file is
		// kept.
		assertTrue(picked.exists() && first.exists());

		// Keeps the two captures at least 2 ms apart. The assertions below need the second picture
		// stored at a path other than the first, since one must exist while the other is gone.
		Thread.sleep(2);
		another(list);
		press(dialog(null), BUTTON_POSITIVE);
		camera = follow(list, GGDCamera.class);
		camera.findViewById(R.id.takePicture_l).performClick();
		camera.findViewById(R.id.takePicture_l).performClick();
		// Replacing a camera picture deletes that earlier camera file.
		assertFalse(first.exists());
		assertTrue(new File(stored().getAPhoto()).exists());
	}

	@Test
	public void mailCarriesOnePersonOrASectionForEach() {
		GGDPersonListActivity persons = persons();
		persons.findViewById(R.id.button_mail).performClick();
		// With no persons, mail starts no activity.
		assertNull(shadowOf(persons).getNextStartedActivity());

		GGDVaccinationListActivity anna = vaccinated(persons, "Anna", "Gele koorts");
		Intent one = mail(anna);
		assertEquals("Reisadvies: Vaccinaties van Anna", one.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(one.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Anna heeft de volgende vaccinaties gekregen:\n\n\u2022 Gele koorts"));
		// With one person, mailing from the person list gives the same subject as mailing from
		// that person's own list.
		assertEquals("Reisadvies: Vaccinaties van Anna", mail(persons).getStringExtra(Intent.EXTRA_SUBJECT));

		vaccinated(persons, "Bert", "DTP");
		Intent several = mail(persons);
		// With two persons the subject drops the name, and the body holds one section per person.
		assertEquals("Reisadvies: Vaccinaties", several.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = several.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(body.contains("Anna heeft de volgende vaccinaties gekregen:\n\n\u2022 Gele koorts"));
		assertTrue(body.contains("Bert heeft de volgende vaccinaties gekregen:\n\n\u2022 DTP"));
		// No field may end up in the body as the text null.
		assertFalse(body.contains("null"));
	}
}
