/*
 * Tests the checklist screens opened by dashboard tag 4: choosing a list, ticking, adding,
 * renaming, deleting and resetting. open starts a fresh chooser and taps the first view showing
 * the list's name. items reads the visible titles, add answers the new-item dialog, and stored
 * maps every saved item by its aname. Reopening a list checks that a change was stored, not only
 * shown.
 */
package com.velvira.ggdopreis.activities;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.telnerex.CoreData;
import com.velvira.ggdopreis.GGDTestCase;
import com.velvira.ggdopreis.R;
import com.velvira.ggdopreis.model.CDChecklistItem;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ChecklistTest extends GGDTestCase {

	/**
	 * The given items of the Wintersport list, in the alphabetical order in which the list shows
	 * them.
	 */
	private static final List<String> WINTERSPORT = Arrays.asList("Handschoenen", "Paspoort", "Reisverzekering", "Skibril", "Thermokleding");

	private static GGDCheckListActivity open(String name) {
		GGDChooseCheckListActivity choose = openFromDashboard(4, GGDChooseCheckListActivity.class);
		ArrayList<View> found = new ArrayList<View>();
		choose.getWindow().getDecorView().findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		return follow(choose, GGDCheckListActivity.class);
	}

	private static List<String> items(GGDCheckListActivity list) {
		return texts(rows(list), R.id.title);
	}

	private static void add(GGDCheckListActivity list, String name, int button) {
		list.findViewById(R.id.button_itemtoevoegen).performClick();
		assertEquals("Nieuw item", shadowOf(dialog(null)).getTitle().toString());
		// The dialog is fetched again with the name typed into its field, then one of its buttons
		// is pressed.
		press(dialog(name), button);
	}

	private static HashMap<String, CDChecklistItem> stored() {
		// Keys carry a suffix for their list, such as Skibril#W, so they differ from the titles
		// shown.
		return CoreData.getEntities(CDChecklistItem.class, "aname");
	}

	@Test
	public void choosingAListShowsThatListOnly() {
		GGDCheckListActivity list = open("Wintersport");
		assertEquals("Wintersport", text(list, R.id.titlebar));
		assertEquals(list.getString(R.string.checklist_header), text(list, R.id.textview_headertext));
		assertEquals(WINTERSPORT, items(list));
		assertEquals(Arrays.asList("Laptop", "Paspoort", "Reisverzekering", "Visitekaartjes"), items(open("Zakenreis")));
	}

	@Test
	public void tickAndUntickAreKeptAfterLeavingTheList() {
		row(open("Zonvakantie"), "Paspoort").findViewById(R.id.checkbox).performClick();
		View box = row(open("Zonvakantie"), "Paspoort").findViewById(R.id.checkbox);
		// A ticked item shows as the checkbox's selected state.
		assertTrue(box.isSelected());
		box.performClick();
		assertFalse(row(open("Zonvakantie"), "Paspoort").findViewById(R.id.checkbox).isSelected());
	}

	@Test
	public void addKeepsANamedItemAndDropsOneWithoutNameOrCancelled() {
		GGDCheckListActivity list = open("Backpacken");
		add(list, "Zaklamp", BUTTON_POSITIVE);
		// An empty name and a cancelled dialog add nothing, so only Zaklamp joins the list.
		add(list, "", BUTTON_POSITIVE);
		add(list, "Kompas", BUTTON_NEGATIVE);
		assertEquals(Arrays.asList("Klamboe", "Muggenmiddel", "Paspoort", "Reisverzekering", "Rugzak", "Zaklamp", "Zonnebrand"), items(open("Backpacken")));
		// The 12 items stored before, plus Zaklamp, give 13 across all lists.
		assertEquals(13, CoreData.getEntities(CDChecklistItem.class).size());
	}

	@Test
	public void tappingANameRenamesTheItem() {
		GGDCheckListActivity list = open("Zonvakantie");
		row(list, "Zwemkleding").findViewById(R.id.title).performClick();
		assertEquals("Wijzig naam", shadowOf(dialog(null)).getTitle().toString());
		press(dialog("Badpak"), BUTTON_POSITIVE);
		assertTrue(items(open("Zonvakantie")).contains("Badpak"));
	}

	@Test
	public void deleteHidesAGivenItemAndRemovesAnAddedOne() {
		GGDCheckListActivity list = open("Wintersport");
		add(list, "Sokken", BUTTON_POSITIVE);
		// A long press on a name asks whether to delete; the negative button is the one that
		// deletes.
		row(list, "Skibril").findViewById(R.id.title).performLongClick();
		press(dialog(null), BUTTON_NEGATIVE);
		row(list, "Sokken").findViewById(R.id.title).performLongClick();
		press(dialog(null), BUTTON_NEGATIVE);
		assertEquals(Arrays.asList("Handschoenen", "Paspoort", "Reisverzekering", "Thermokleding"), items(list));
		// Skibril is a given item, so it stays stored with its deleted flag set, while the added
		// Sokken is removed. That leaves 12 items, as before the add.
		assertTrue(stored().get("Skibril#W").getADeleted());
		assertEquals(12, stored().size());
	}

	@Test
	public void deleteRemovesAnItemWithoutAnId() {
		open("Wintersport");
		// Sjaal is stored with only a name, an edited name and a deleted flag, so it has no id.
		// Deleting it must remove it from the store entirely.
		CDChecklistItem item = CoreData.insertEntityForType(CDChecklistItem.class);
		item.setAName("Sjaal#W");
		item.setAEditedName("Sjaal");
		item.setADeleted(false);
		CoreData.saveAll();
		GGDCheckListActivity list = open("Wintersport");
		row(list, "Sjaal").findViewById(R.id.title).performLongClick();
		press(dialog(null), BUTTON_NEGATIVE);
		assertEquals(WINTERSPORT, items(list));
		assertEquals(12, stored().size());
	}

	@Test
	public void resetRemovesAddedItemsAndRestoresTheGivenOnes() {
		GGDCheckListActivity list = open("Wintersport");
		add(list, "Sokken", BUTTON_POSITIVE);
		row(list, "Paspoort").findViewById(R.id.checkbox).performClick();
		row(list, "Handschoenen").findViewById(R.id.title).performClick();
		press(dialog("Wanten"), BUTTON_POSITIVE);
		row(list, "Skibril").findViewById(R.id.title).performClick();
		// In the rename dialog the negative button cancels, so Skibril keeps its name.
		press(dialog(null), BUTTON_NEGATIVE);

		// The title bar button asks whether to reset the list. Answering yes removes Sokken, gives
		// Handschoenen its name back and clears the tick on Paspoort.
		list.findViewById(R.id.button_titlebar).performClick();
		press(dialog(null), BUTTON_POSITIVE);
		assertEquals(WINTERSPORT, items(list));
		for (View row : rows(list)) {
			View box = row.findViewById(R.id.checkbox);
			// Rows without a checkbox, such as headers, pass this check.
			assertTrue(box == null || !box.isSelected());
		}
	}
}
