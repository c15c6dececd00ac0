package com.velvira.ggdopreis;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telnerex.CoreData;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's tests: CoreData keeps its database in static fields, which outlive a test in
 * Robolectric's sandbox, so each test starts by letting the app open its fresh copy again. The
 * screen is tall enough for every list to show all its rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public abstract class GGDTestCase {

	@Before
	public void forgetDatabase() throws Exception {
		// Reads CoreData's private static field by name, so renaming that field breaks every
		// test's setup.
		Field field = CoreData.class.getDeclaredField("database");
		field.setAccessible(true);
		SQLiteDatabase db = (SQLiteDatabase) field.get(null);
		if (db != null) {
			db.close();
		}
		// The handle from the previous test is closed first. Null makes the app open its database
		// anew on next use.
		field.set(null, null);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits up to five seconds for an image from the image server's stand-in to be shown. */
	protected static void awaitImage(ImageView image) throws InterruptedException {
		// Up to 100 tries of 50 ms each, idling the main looper every time so a loaded image gets
		// shown. Returns quietly after the limit, and the caller's assertions then fail.
		for (int i = 0; i < 100 && (image.getVisibility() != View.VISIBLE || image.getDrawable() == null); i++) {
			Thread.sleep(50);
			idle();
		}
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the dashboard button with the given tag and starts the screen it opens. */
	protected static <T extends Activity> T openFromDashboard(int tag, Class<T> type) {
		GGDDashboardActivity dashboard = Robolectric.buildActivity(GGDDashboardActivity.class).setup().get();
		// Dashboard buttons carry their number as a String tag, e.g. "3". findViewWithTag compares
		// with equals, so an Integer 3 would not match.
		dashboard.getWindow().getDecorView().findViewWithTag("" + tag).performClick();
		return follow(dashboard, type);
	}

	/** The views that the given view group holds now. */
	protected static List<View> children(Activity a, int id) {
		ViewGroup group = (ViewGroup) a.findViewById(id);
		List<View> children = new ArrayList<View>();
		for (int i = 0; i < group.getChildCount(); i++) {
			children.add(group.getChildAt(i));
		}
		return children;
	}

	/** The rows that the list shows now, headers included. */
	protected static List<View> rows(Activity a) {
		// Pending main-looper work, e.g. after a changed search text, is run first so the rows are
		// current.
		idle();
		return children(a, R.id.listView);
	}

	/** The row of the list whose title is the given text. */
	protected static View row(Activity a, String title) {
		for (View row : rows(a)) {
			TextView v = (TextView) row.findViewById(R.id.title);
			// Rows without a title view are skipped.
			if (v != null && v.getText().toString().equals(title)) {
				return row;
			}
		}
		throw new AssertionError(title + " not listed");
	}

	/** Binds a row of the list to the item at the given position, as a scrolling list reuses it. */
	protected static void reuse(Activity a, View row, int position) {
		ListAdapter adapter = ((ListView) a.findViewById(R.id.listView)).getAdapter();
		// A ListView with header views wraps its adapter; the CursorAdapter is the one underneath.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		CursorAdapter items = (CursorAdapter) adapter;
		// Moves the adapter's own cursor, and it stays at that position afterwards.
		items.getCursor().moveToPosition(position);
		items.bindView(row, a, items.getCursor());
	}

	/** The texts of the given view in each row that has it visible. */
	protected static List<String> texts(List<View> rows, int id) {
		List<String> texts = new ArrayList<String>();
		for (View row : rows) {
			View v = row.findViewById(id);
			// Hidden or gone views are left out, so a row whose section header is not shown adds
			// nothing.
			if (v != null && v.getVisibility() == View.VISIBLE) {
				texts.add(((TextView) v).getText().toString());
			}
		}
		return texts;
	}

	/** The dialog shown last, after typing the text into its field if there is one. */
	protected static AlertDialog dialog(String typed) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (typed != null) {
			((EditText) shadowOf(dialog).getView()).setText(typed);
		}
		return dialog;
	}

	/** Presses one of the dialog's buttons, e.g. AlertDialog.BUTTON_POSITIVE. */
	protected static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	/** The mail that the screen's mail button hands to the chooser. */
	protected static Intent mail(Activity a) {
		a.findViewById(R.id.button_mail).performClick();
		// getNextStartedActivity removes the intent it returns, so a second call sees the next
		// one.
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the ACTION_SEND intent as its EXTRA_INTENT.
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	/** Starts the activity that the given one started last, as the system would. */
	protected static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// Fails on a wrong target before trying to build it.
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}
}
