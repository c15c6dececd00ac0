/*
 * Checks the dashboard's opening texts and that its news arrows step through the news items in a
 * loop.
 */
package com.velvira.ggdopreis;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GGDDashboardActivityTest extends GGDTestCase {

	@Test
	public void showsPayoffAndFirstNewsAndBrowsesAround() {
		GGDDashboardActivity a = Robolectric.buildActivity(GGDDashboardActivity.class).setup().get();
		assertEquals("Goed voorbereid en gezond op reis", text(a, R.id.textview_payoff));
		assertEquals("Op tijd vaccineren", text(a, R.id.textview_newslabel));
		assertEquals("Regel uw vaccinaties zes weken voor vertrek.", text(a, R.id.textview_newscontent));

		a.findViewById(R.id.button_newsright).performClick();
		assertEquals("Muggen in de zomer", text(a, R.id.textview_newslabel));
		a.findViewById(R.id.button_newsright).performClick();
		// Three steps right lead back to the first item, and one step left from it shows the last
		// one, so the three items wrap around at both ends.
		a.findViewById(R.id.button_newsright).performClick();
		assertEquals("Op tijd vaccineren", text(a, R.id.textview_newslabel));
		a.findViewById(R.id.button_newsleft).performClick();
		assertEquals("Reisapotheek", text(a, R.id.textview_newslabel));
	}
}
