package com.velvira.ggdopreis;

import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;

import com.telnerex.CoreData;

import org.junit.Before;
import org.junit.runner.RunWith;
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

	protected static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
