/*
 * Tests the dashboard's news and info paths. These are the info page loaded from its asset, a news
 * item with its image from the assets or from the image server, the mail for a news item, and the
 * menu key leading back to the dashboard. Each test starts from a fresh dashboard showing its
 * first news item. It reaches the detail screen by tapping the news text and starting the intent
 * the dashboard fired.
 */
package com.velvira.ggdopreis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.velvira.ggdopreis.activities.GGDNewsDetailActivity;
import com.velvira.ggdopreis.activities.GGDWebviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.util.Scanner;

public class NewsInfoMailHomeTest extends GGDTestCase {

	GGDDashboardActivity dashboard;

	@Before
	public void startDashboard() {
		dashboard = Robolectric.buildActivity(GGDDashboardActivity.class).setup().get();
	}

	/**
	 * Tapping the news text opens the item that is shown now, so a test moves the arrows first to
	 * pick another item.
	 */
	private GGDNewsDetailActivity openNews() {
		dashboard.findViewById(R.id.textview_newscontent).performClick();
		return follow(dashboard, GGDNewsDetailActivity.class);
	}

	@Test
	public void infoButtonOpensThePageFromItsAsset() throws Exception {
		// Dashboard buttons are found by their tag; tag 0 opens the info page.
		dashboard.getWindow().getDecorView().findViewWithTag("0").performClick();
		GGDWebviewActivity info = follow(dashboard, GGDWebviewActivity.class);
		assertEquals("file:///android_asset/info.html", shadowOf((WebView) info.findViewById(R.id.webview)).getLastLoadedUrl());
		InputStream page = info.getAssets().open("info.html");
		// The \A delimiter makes Scanner return the whole stream as one token, so the check covers
		// the full page.
		assertTrue(new Scanner(page).useDelimiter("\\A").next().contains("vaccinaties"));
	}

	@Test
	public void newsDetailShowsTheItemWithItsAssetImage() {
		GGDNewsDetailActivity detail = openNews();
		assertEquals("Nieuws", text(detail, R.id.titlebar));
		assertEquals("Op tijd vaccineren", text(detail, R.id.textview_title));
		assertTrue(text(detail, R.id.textview_body).startsWith("Sommige vaccinaties"));
		ImageView image = (ImageView) detail.findViewById(R.id.imageview_main);
		assertEquals(View.VISIBLE, image.getVisibility());
		assertNotNull(image.getDrawable());
	}

	@Test
	public void newsImageComesFromTheImageServerWhenTheAssetsLackIt() throws Exception {
		// The second item's image is not among the assets, so it is fetched from the image server.
		// awaitImage polls because that image arrives later than the screen is built.
		dashboard.findViewById(R.id.button_newsright).performClick();
		GGDNewsDetailActivity detail = openNews();
		assertEquals("Muggen in de zomer", text(detail, R.id.textview_title));
		ImageView image = (ImageView) detail.findViewById(R.id.imageview_main);
		awaitImage(image);
		assertEquals(View.VISIBLE, image.getVisibility());
		assertNotNull(image.getDrawable());
	}

	@Test
	public void mailChooserCarriesSubjectBodyAndFooter() {
		Intent send = mail(openNews());
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Reisadvies: Op tijd vaccineren", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The text is cast to Spanned because the mail body is passed as formatted text that
		// carries link spans, not as a plain string.
		Spanned body = (Spanned) send.getCharSequenceExtra(Intent.EXTRA_TEXT);
		assertTrue(body.toString().contains("Nieuws: Op tijd vaccineren"));
		assertTrue(body.toString().contains("Sommige vaccinaties hebben meerdere prikken nodig."));
		URLSpan[] links = body.getSpans(0, body.length(), URLSpan.class);
		// Exactly two links are expected, both in the footer, and their order is checked.
		assertEquals(2, links.length);
		assertEquals("https://www.apple.com/nl/app-store/", links[0].getURL());
		assertEquals("https://play.google.com/store/apps/details?id=com.velvira.ggdopreis", links[1].getURL());
	}

	@Test
	public void menuKeyOnNewsDetailGoesBackToTheDashboard() {
		GGDNewsDetailActivity detail = openNews();
		// Opening the options menu is expected to finish the detail screen with RESULT_HOMEPRESSED
		// rather than show a menu.
		detail.openOptionsMenu();
		idle();
		assertTrue(detail.isFinishing());
		assertEquals(GGDBaseActivity.RESULT_HOMEPRESSED, shadowOf(detail).getResultCode());

		// The dashboard is where the home path ends, so receiving that result must not finish it
		// as well.
		shadowOf(dashboard).receiveResult(detail.getIntent(), GGDBaseActivity.RESULT_HOMEPRESSED, null);
		assertFalse(dashboard.isFinishing());
	}
}
