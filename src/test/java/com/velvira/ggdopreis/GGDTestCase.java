package com.velvira.ggdopreis;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;

import com.telnerex.CoreData;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * Base of the app's tests: CoreData keeps its database in static fields, which outlive a test in
 * Robolectric's sandbox, so each test starts by letting the app open its fresh copy again.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GGDTestCase {

	@Before
	public void forgetDatabase() throws Exception {
		Field field = CoreData.class.getDeclaredField("database");
		field.setAccessible(true);
		SQLiteDatabase db = (SQLiteDatabase) field.get(null);
		if (db != null) {
			db.close();
		}
		field.set(null, null);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Starts the activity that the given one started last, as the system would. */
	protected static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}
}
