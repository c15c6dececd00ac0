/*
 * Tests the glossary screens opened by dashboard tag 5. It covers the list and its search field,
 * the detail screen with its related entries, the HTML the detail loads into its web view, and the
 * mail of an entry. It also checks the joined many-to-many cursor that links entries of the same
 * type. Each test opens a fresh list. detail taps a listed title and starts the intent the list
 * fired, and seeAlso reads the cells in the detail's content group.
 */
package com.velvira.ggdopreis.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.telnerex.CoreData;
import com.telnerex.CoreDataCursor;
import com.velvira.ggdopreis.GGDTestCase;
import com.velvira.ggdopreis.R;
import com.velvira.ggdopreis.model.CDABCItem;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ABCTest extends GGDTestCase {

	GGDABCListActivity list;

	@Before
	public void openList() {
		list = openFromDashboard(5, GGDABCListActivity.class);
	}

	private GGDABCDetailActivity detail(String title) {
		row(list, title).performClick();
		return follow(list, GGDABCDetailActivity.class);
	}

	private static List<View> seeAlso(Activity detail) {
		return children(detail, R.id.content);
	}

	private static String html(Activity detail) {
		// Reads back the HTML string last loaded into the body web view, so the assertions check
		// the markup itself.
		return shadowOf((WebView) detail.findViewById(R.id.webview_body)).getLastLoadData().data;
	}

	@Test
	public void listsEntriesByTitleWithLetterHeaders() {
		List<View> rows = rows(list);
		// Titles are in alphabetical order, with a header only for each first letter in use, so
		// four headers cover seven entries.
		assertEquals(Arrays.asList("Cholera", "DEET", "Dengue", "Hepatitis A", "Hoogteziekte", "Malaria", "Muggenbeten"), texts(rows, R.id.title));
		assertEquals(Arrays.asList("C", "D", "H", "M"), texts(rows, R.id.sectionHeader));
	}

	@Test
	public void searchNarrowsToTitlesThatContainTheText() {
		((EditText) list.findViewById(R.id.searchfield)).setText("te");
		List<View> rows = rows(list);
		assertEquals(Arrays.asList("Hoogteziekte", "Muggenbeten"), texts(rows, R.id.title));
		assertEquals(0, texts(rows, R.id.sectionHeader).size());
	}

	@Test
	public void detailListsItsRelatedEntriesInTitleOrder() {
		GGDABCDetailActivity detail = detail("Malaria");
		assertEquals("Malaria", text(detail, R.id.textview_title));
		List<View> cells = seeAlso(detail);
		assertEquals(Arrays.asList("Zie ook:"), texts(cells, R.id.sectionHeader));
		// The related entries sit under a single "Zie ook:" header, in title order.
		assertEquals(Arrays.asList("Dengue", "Muggenbeten"), texts(cells, R.id.title));
	}

	@Test
	public void tappingARelatedEntryOpensItWithItsImage() {
		GGDABCDetailActivity malaria = detail("Malaria");
		// Clicking the first cell of the content group opens Dengue, the first related entry.
		seeAlso(malaria).get(0).performClick();
		GGDABCDetailActivity dengue = follow(malaria, GGDABCDetailActivity.class);
		assertEquals("Dengue", text(dengue, R.id.textview_title));
		assertEquals(View.VISIBLE, dengue.findViewById(R.id.imageview_main).getVisibility());
		// The link works both ways: Dengue lists Malaria in turn.
		assertEquals(Arrays.asList("Malaria"), texts(seeAlso(dengue), R.id.title));
	}

	@Test
	public void plainTextKeepsItsLineBreaksAndHtmlStaysAsItIs() {
		// Plain text is wrapped in a paragraph with its line break as <br>. Text that already
		// holds tags is wrapped unchanged, which gives the nested paragraph seen for Dengue.
		assertTrue(html(detail("Malaria")).contains("<p>Malaria is een ziekte die door muggen wordt overgebracht.<br>Klachten zijn koorts en koude rillingen.</p>"));
		assertTrue(html(detail("Dengue")).contains("<p><p>Dengue of <b>knokkelkoorts</b> wordt overgebracht door muggen die overdag steken.</p></p>"));
	}

	@Test
	public void mailCarriesTheEntryWithItsRelatedTitles() {
		Intent mail = mail(detail("Malaria"));
		assertEquals("Reisadvies: Malaria", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		for (String part : new String[] {"Woordenlijst: Malaria", "Klachten zijn koorts", "Zie ook:", "Dengue", "Muggenbeten"}) {
			assertTrue(part, body.contains(part));
		}
	}

	@Test
	public void joinedCursorOfTheEntryTypeGivesTheEntriesLinkedToOne() {
		// getEntities keyed by atitle maps each title to its entity; Malaria's primary key then
		// selects its links.
		int malaria = CoreData.getEntities(CDABCItem.class, "atitle").get("Malaria").getPK();
		// Joining the entry type with itself reads the link table under the alias l. The REFLEXIVE
		// filter keeps the entries linked to Malaria.
		CoreDataCursor<CDABCItem> c = CoreData.getMMJoinedEntityCursor(CDABCItem.class, CDABCItem.class, null, "l.REFLEXIVE=?", new String[] {"" + malaria}, null);
		List<String> titles = new ArrayList<String>();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			titles.add(c.getCurrentEntity().getATitle());
		}
		c.close();
		// No order is passed to the cursor, so the titles are sorted before they are compared.
		Collections.sort(titles);
		assertEquals(Arrays.asList("Dengue", "Muggenbeten"), titles);
	}
}
