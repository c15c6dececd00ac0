/*
 * Tests the address screens opened by dashboard tag 3. It covers the list grouped by region, the
 * nearby mode ordered by distance from location updates, the cases with no location provider or no
 * addresses, and the detail screen with its logo, call button and mail. locations sets the shadow
 * location manager so that only GPS can be on. at builds a GPS fix for a coordinate, and detail
 * opens an address from a fresh list.
 */
package com.velvira.ggdopreis.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import com.telnerex.CoreData;
import com.velvira.ggdopreis.GGDDashboardActivity;
import com.velvira.ggdopreis.GGDTestCase;
import com.velvira.ggdopreis.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class AddressTest extends GGDTestCase {

	/**
	 * The region-mode order sorts by region, then city, then street, not by name, so Reizigerspoli
	 * Rotterdam comes before GGD Rotterdam.
	 */
	private static final List<String> BY_REGION = Arrays.asList("GGD Delfzijl", "GGD Groningen", "GGD Amersfoort",
			"GGD regio Utrecht", "Reizigerspoli Rotterdam", "GGD Rotterdam");

	private static ShadowLocationManager locations(boolean on) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		ShadowLocationManager shadow = shadowOf(lm);
		shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		// Network stays off in every test, so the GPS switch alone decides whether any provider is
		// enabled.
		shadow.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		return shadow;
	}

	private static Location at(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	private static GGDAddressDetailActivity detail(String name) {
		GGDAddressListActivity list = openFromDashboard(3, GGDAddressListActivity.class);
		row(list, name).performClick();
		return follow(list, GGDAddressDetailActivity.class);
	}

	@Test
	public void listsAddressesByRegionCityAndStreetUnderRegionHeaders() {
		GGDAddressListActivity list = openFromDashboard(3, GGDAddressListActivity.class);
		// The sort button names the mode it switches to, so in region mode it shows the nearby
		// label.
		assertEquals("Zoek in de buurt", text(list, R.id.button_sort));
		List<View> rows = rows(list);
		assertEquals(BY_REGION, texts(rows, R.id.title));
		assertEquals(Arrays.asList("01 Groningen", "02 Utrecht", "03 Zuid-Holland"), texts(rows, R.id.sectionHeader));
		// The subtitle joins street, zip code and city with spaces.
		assertEquals("Zeebadweg 5 9933 AV Delfzijl", texts(rows, R.id.subtitle).get(0));
	}

	@Test
	public void nearbyOrdersByDistanceFromEachLocationMovedMoreThan100m() {
		ShadowLocationManager gps = locations(true);
		GGDAddressListActivity list = openFromDashboard(3, GGDAddressListActivity.class);
		list.findViewById(R.id.button_sort).performClick();
		assertEquals("Zoek op regio", text(list, R.id.button_sort));
		// Until a location arrives, nearby mode shows a placeholder in place of a distance.
		assertTrue(texts(rows(list), R.id.subtitle).get(0).endsWith(" (... km)"));

		// From this fix in Utrecht, the Utrecht address comes first at 3.2 km and Amersfoort
		// follows at 19 km. The short distance keeps a decimal, the longer one does not, and the
		// Groningen check below shows metres for 65 m.
		gps.simulateLocation(at(52.0907, 5.1214));
		List<View> rows = rows(list);
		assertEquals(Arrays.asList("GGD regio Utrecht", "GGD Amersfoort"), texts(rows, R.id.title).subList(0, 2));
		assertEquals(Arrays.asList("Zambesidreef 21 3584 AA Utrecht (3.2 km)", "Stadsring 10 3811 HN Amersfoort (19 km)"),
				texts(rows, R.id.subtitle).subList(0, 2));
		// Nearby mode drops the region headers.
		assertEquals(0, texts(rows, R.id.sectionHeader).size());

		gps.simulateLocation(at(53.2220, 6.5770));
		List<String> fromGroningen = texts(rows(list), R.id.subtitle);
		assertEquals("Hanzeplein 120 9713 GW Groningen (65 m)", fromGroningen.get(0));
		// This fix lies about 56 m from the last one: 0.0004 degrees north is about 44 m, and
		// 0.0005 degrees east at this latitude is about 33 m. That is under 100 m, so the
		// distances shown stay unchanged.
		gps.simulateLocation(at(53.2224, 6.5775));
		assertEquals(fromGroningen, texts(rows(list), R.id.subtitle));

		// Switching back restores the region order.
		list.findViewById(R.id.button_sort).performClick();
		assertEquals("Zoek in de buurt", text(list, R.id.button_sort));
		assertEquals(BY_REGION, texts(rows(list), R.id.title));
	}

	@Test
	public void nearbyModeSurvivesRecreation() {
		locations(true);
		ActivityController<GGDAddressListActivity> controller = Robolectric.buildActivity(GGDAddressListActivity.class).setup();
		controller.get().findViewById(R.id.button_sort).performClick();
		// recreate destroys and rebuilds the activity, so the nearby mode has to be saved and
		// restored across it.
		controller.recreate();
		assertEquals("Zoek op regio", text(controller.get(), R.id.button_sort));
	}

	@Test
	public void withoutProviderNearbyAsksToOpenTheSettings() {
		locations(false);
		GGDAddressListActivity list = openFromDashboard(3, GGDAddressListActivity.class);
		// With no provider enabled the mode stays the same and a dialog is shown instead. Its
		// positive button opens the system location settings.
		list.findViewById(R.id.button_sort).performClick();
		assertEquals("Zoek in de buurt", text(list, R.id.button_sort));
		AlertDialog dialog = dialog(null);
		assertEquals("Geen GPS", shadowOf(dialog).getTitle().toString());
		assertEquals(list.getString(R.string.message_nogps), shadowOf(dialog).getMessage().toString());
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(list).getNextStartedActivity().getAction());
	}

	@Test
	public void emptyListShowsNoResultsToast() {
		// The dashboard is set up first so that the app's database is open again when the rows are
		// deleted.
		Robolectric.buildActivity(GGDDashboardActivity.class).setup();
		CoreData.execSQL("DELETE FROM zcdaddress");
		openFromDashboard(3, GGDAddressListActivity.class);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.geen_zoekresultaat), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void detailShowsTheAddressWithItsOwnImage() {
		GGDAddressDetailActivity detail = detail("GGD regio Utrecht");
		assertEquals("Utrecht", text(detail, R.id.textview_title));
		assertEquals("02 Utrecht", text(detail, R.id.text_city));
		assertEquals("Zambesidreef 21", text(detail, R.id.text_street));
		assertEquals("3584 AA Utrecht", text(detail, R.id.text_zipcity));
		assertEquals("030 630 5400", text(detail, R.id.text_phone));
		assertEquals("ma-vr 8.00-17.00", text(detail, R.id.text_openinghours));
		ImageView logo = (ImageView) detail.findViewById(R.id.ggd_logo);
		// An address with its own logo shows a drawable other than logo_small; GGD Rotterdam shows
		// logo_small.
		assertNotEquals(R.drawable.logo_small, shadowOf(logo.getDrawable()).getCreatedFromResId());

		logo = (ImageView) detail("GGD Rotterdam").findViewById(R.id.ggd_logo);
		assertEquals(R.drawable.logo_small, shadowOf(logo.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void callButtonOpensTheDialerWithThePhoneNumber() {
		GGDAddressDetailActivity detail = detail("GGD Rotterdam");
		assertEquals("Bellen", text(detail, R.id.button_detail_action));
		detail.findViewById(R.id.button_detail_action).performClick();
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The tel: URI carries the number as it is stored, spaces included.
		assertEquals("tel:010 433 9966", dial.getData().toString());
	}

	@Test
	public void mailCarriesTheAddress() {
		Intent mail = mail(detail("GGD Rotterdam"));
		assertEquals("Reisadvies: GGD Rotterdam", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(body.contains("GGD Adresinformatie: GGD Rotterdam"));
		assertTrue(body.contains("Telefoon: 010 433 9966"));
	}
}
