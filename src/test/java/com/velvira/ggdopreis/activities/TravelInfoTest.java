/*
 * Robolectric tests for the travel information chapters, starting from a top-level list opened
 * through openFromDashboard with index 2 before each test. A chapter row opens either a further
 * list of subchapters or, when it has none, a detail screen. The pharmacy helper walks two levels,
 * Voor vertrek and then Reisapotheek, to reach a detail with text, source and image.
 */
package com.velvira.ggdopreis.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.velvira.ggdopreis.GGDTestCase;
import com.velvira.ggdopreis.R;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class TravelInfoTest extends GGDTestCase {

	GGDTravelInfoListActivity top;

	@Before
	public void openTopLevel() {
		top = openFromDashboard(2, GGDTravelInfoListActivity.class);
	}

	private GGDTravelInfoDetailActivity pharmacy() {
		row(top, "Voor vertrek").performClick();
		GGDTravelInfoListActivity sub = follow(top, GGDTravelInfoListActivity.class);
		row(sub, "Reisapotheek").performClick();
		return follow(sub, GGDTravelInfoDetailActivity.class);
	}

	@Test
	public void topLevelChaptersInSortOrderWithChevrons() {
		List<View> rows = rows(top);
		// Chapters follow a sort order, not the alphabet: Voor vertrek comes before Onderweg.
		assertEquals(Arrays.asList("Voor vertrek", "Onderweg", "Terug thuis"), texts(rows, R.id.title));
		for (View row : rows) {
			// Every top-level row shows the chevron, including Onderweg, which has no subchapters.
			assertEquals(View.VISIBLE, row.findViewById(R.id.chevron).getVisibility());
		}
	}

	@Test
	public void chevronOfAChapterWithSubchaptersOpensThem() {
		row(top, "Voor vertrek").findViewById(R.id.chevron).performClick();
		GGDTravelInfoListActivity sub = follow(top, GGDTravelInfoListActivity.class);
		assertEquals(Arrays.asList("Reisapotheek", "Vaccinaties"), texts(rows(sub), R.id.title));
	}

	@Test
	public void chapterWithoutSubchaptersOpensItsDetail() {
		row(top, "Onderweg").performClick();
		assertEquals("Onderweg", text(follow(top, GGDTravelInfoDetailActivity.class), R.id.textview_title));
	}

	@Test
	public void searchFindsChaptersAtEveryLevel() {
		((EditText) top.findViewById(R.id.searchfield)).setText("koorts");
		// Vaccinaties is a subchapter and Terug thuis a top-level chapter, so one search lists
		// matches from both levels.
		assertEquals(Arrays.asList("Vaccinaties", "Terug thuis"), texts(rows(top), R.id.title));
	}

	@Test
	public void detailShowsTextSourceAndImage() {
		GGDTravelInfoDetailActivity detail = pharmacy();
		assertEquals("Reisapotheek", text(detail, R.id.textview_title));
		String html = shadowOf((WebView) detail.findViewById(R.id.webview_body)).getLastLoadData().data;
		// The source follows the text after a rule, in a smaller font.
		assertTrue(html.contains("<p>Neem pleisters, zonnebrand, ORS en uw eigen medicijnen mee.</p><hr><p style=\"font-size: 0.75em;\">Bron: Apothekersadvies</p>"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.imageview_main).getVisibility());
	}

	@Test
	public void mailCarriesTheChapter() {
		Intent mail = mail(pharmacy());
		// The mail uses the title De reisapotheek, not the row text Reisapotheek.
		assertEquals("Reisadvies: De reisapotheek", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(body.contains("Algemene Reisinformatie: De reisapotheek"));
		assertTrue(body.contains("Bron: Apothekersadvies"));
	}
}
