/*
 * Robolectric tests for the country list and country detail screens. Before every test, openList
 * opens the list through openFromDashboard with index 1. The detail helper clicks a row by its
 * country name and follows the activity that click starts, so the detail tests build on that list.
 * Together the tests cover sorting, letter headers, flags on recycled rows, search, grouped
 * diseases, a one-time warning, the address button and the mail intent.
 */
package com.velvira.ggdopreis.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.velvira.ggdopreis.GGDTestCase;
import com.velvira.ggdopreis.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

public class CountryTest extends GGDTestCase {

	GGDCountryListActivity list;

	@Before
	public void openList() {
		list = openFromDashboard(1, GGDCountryListActivity.class);
	}

	private GGDCountryDetailActivity detail(String name) {
		row(list, name).performClick();
		return follow(list, GGDCountryDetailActivity.class);
	}

	@Test
	public void listsCountriesByNameWithLetterHeadersAndFlags() throws Exception {
		List<View> rows = rows(list);
		assertEquals(Arrays.asList("Bolivia", "Brazilië", "Egypte", "Kenia", "Peru"), texts(rows, R.id.title));
		// There are four headers for five rows because Bolivia and Brazilië share B, so each
		// starting letter gets one header.
		assertEquals(Arrays.asList("B", "E", "K", "P"), texts(rows, R.id.sectionHeader));
		assertNotNull(((ImageView) row(list, "Kenia").findViewById(R.id.image)).getDrawable());

		// Kenia's flag is there at once, while Peru's has to be awaited, so some flags are
		// expected to arrive later.
		ImageView peru = (ImageView) row(list, "Peru").findViewById(R.id.image);
		awaitImage(peru);
		assertNotNull(peru.getDrawable());
	}

	@Test
	public void aRowReusedWhileItsFlagDownloadsKeepsTheFlagOfItsNewCountry() throws Exception {
		View row = row(list, "Kenia");
		// Positions follow the sorted list above: 4 is Peru and 3 is Kenia. The row is shown for
		// Peru while that flag may still be loading, then handed back to Kenia.
		reuse(list, row, 4);
		reuse(list, row, 3);
		ImageView image = (ImageView) row.findViewById(R.id.image);
		Drawable kenia = image.getDrawable();
		// Polls for up to 40 × 50 ms = 2 s and stops early once the drawable changes. A late Peru
		// flag landing on this row would end the loop and fail the assertion below.
		for (int i = 0; i < 40 && image.getDrawable() == kenia; i++) {
			Thread.sleep(50);
			idle();
		}
		assertSame(kenia, image.getDrawable());
	}

	@Test
	public void searchNarrowsToNamesThatContainTheText() {
		((EditText) list.findViewById(R.id.searchfield)).setText("ia");
		List<View> rows = rows(list);
		assertEquals(Arrays.asList("Bolivia", "Kenia"), texts(rows, R.id.title));
		// No letter headers are shown while a search narrows the list.
		assertEquals(0, texts(rows, R.id.sectionHeader).size());
	}

	@Test
	public void detailGroupsTheDiseasesByStatus() {
		GGDCountryDetailActivity detail = detail("Kenia");
		assertEquals("Kenia", text(detail, R.id.textview_title));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.textview_body).getVisibility());
		assertNotNull(((ImageView) detail.findViewById(R.id.imageview_header)).getDrawable());

		List<View> cells = children(detail, R.id.content);
		assertEquals(Arrays.asList("Epidemieën", "Verplichte vaccinaties", "Aanbevolen vaccinaties", "Malariagebied"), texts(cells, R.id.sectionHeader));
		assertEquals(Arrays.asList("Cholera", "Gele koorts", "Buiktyfus", "Hepatitis A", "Malaria"), texts(cells, R.id.title));

		// Index 4 is the fifth cell, the Malaria one. Clicking it opens a dialog with that
		// disease's title and advice.
		cells.get(4).performClick();
		ShadowAlertDialog dialog = shadowOf(dialog(null));
		assertEquals("Malaria", dialog.getTitle().toString());
		assertEquals("Neem malariatabletten en bescherm u tegen muggen.", dialog.getMessage().toString());
	}

	@Test
	public void emptyDetailsAreHidden() {
		assertEquals(View.GONE, detail("Bolivia").findViewById(R.id.textview_body).getVisibility());
	}

	@Test
	public void warningShowsOnTheFirstVisitOnly() {
		detail("Egypte");
		assertEquals(list.getString(R.string.warning_country), shadowOf(dialog(null)).getMessage().toString());
		// Counts the dialogs shown so far, so the test can check that opening a second country
		// shows none.
		int shown = ShadowDialog.getShownDialogs().size();
		detail("Kenia");
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void appointmentButtonOpensTheAddressList() {
		GGDCountryDetailActivity detail = detail("Kenia");
		detail.findViewById(R.id.button_detail_action).performClick();
		assertEquals("Adressen", text(follow(detail, GGDAddressListActivity.class), R.id.titlebar));
	}

	@Test
	public void mailCarriesTheCountryWithItsDiseases() {
		Intent mail = mail(detail("Kenia"));
		assertEquals("Reisadvies: Kenia", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		for (String part : new String[] {"Reisinformatie landen: Kenia", "In grote delen van Kenia komt malaria voor.", "Gele koorts (Verplicht)", "Malaria (Malariagebied)"}) {
			// The snippet doubles as the failure message, so a failing run names the missing part.
			assertEquals(part, true, body.contains(part));
		}
	}
}
