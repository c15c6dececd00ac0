/*
 * Lists travel-information chapters from the CoreData store and lets the user drill down through
 * them. Without search text the list shows the children of the chapter whose key came in the
 * "item" extra, or the top-level chapters when no key came. Typing a search switches to a text
 * match across all chapters. Tapping a row opens this same activity again for a chapter with
 * subchapters, or the detail screen for a leaf, and passes the chapter's key along.
 */
package com.velvira.ggdopreis.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.telnerex.CoreData;
import com.telnerex.CoreDataCursor;
import com.velvira.ggdopreis.GGDBaseActivity;
import com.velvira.ggdopreis.R;
import com.velvira.ggdopreis.adapters.TravelInfoAdapter;
import com.velvira.ggdopreis.model.CDTravelInfoChapter;

import java.util.HashSet;

public class GGDTravelInfoListActivity extends GGDBaseActivity {
	TravelInfoAdapter adapter;
	CoreDataCursor<CDTravelInfoChapter> cursor;
	String query = "";

	public CDTravelInfoChapter currentItem() {
		int i = getIntent().getIntExtra("item", -1);
		// A missing "item" extra reads as -1 and yields null instead of a lookup.
		return i == -1 ? null : CoreData.getEntity(CDTravelInfoChapter.class, i);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_list);
		setText(R.id.titlebar, "Reisinformatie");
		setAdapter();
		setSearchFilter();
	}

	public void cellClicked(View v) {
		CDTravelInfoChapter item = (CDTravelInfoChapter) v.getTag();
		HashSet<?> subchapters = item.getRSubChapters();
		Class<?> c;
		if (subchapters != null && subchapters.size() > 0) {
			logFlurry("hoofdstuk");
			c = GGDTravelInfoListActivity.class;
		} else {
			logFlurry("detailpagina");
			c = GGDTravelInfoDetailActivity.class;
		}
		Intent i = new Intent(this, c);
		i.putExtra("item", item.getPK());
		startActivity(i);
	}

	@Override
	protected void onSearchTextChanged(String txt) {
		query = txt;
		// The old cursor is released from activity management before it is replaced, so only the
		// live cursor is managed.
		stopManagingCursor(cursor);
		cursor = createCursor();
		startManagingCursor(cursor);
		adapter.changeCursor(cursor);
	}

	private void setAdapter() {
		ListView listview = (ListView) findViewById(R.id.listView);

		cursor = createCursor();

		startManagingCursor(cursor);
		adapter = new TravelInfoAdapter(this, cursor, true);
		listview.setFastScrollEnabled(true);
		listview.setAdapter(adapter);
		listview.setEnabled(true);
	}

	private CoreDataCursor<CDTravelInfoChapter> createCursor() {
		String fields[] = { "zaname",
				"zaimage", "_rowid_ _id",
				"z_pk" };

		String where;
		String[] whereArgs = null;
		// A non-empty query ignores the parent chapter and matches any of four text columns; for
		// example "malaria" becomes the argument "%malaria%" for each placeholder.
		if (query.length() > 0) {
			where = "zaname LIKE ? or zabodytext LIKE ? or zaintrotext LIKE ? or zatitle LIKE ?";
			String pctquery = "%" + query + "%";
			whereArgs = new String[] { pctquery, pctquery, pctquery, pctquery };

		} else {
			// Here a missing extra defaults to 0, which selects chapters with a null parent, that
			// is, the top level.
			int parentid = getIntent().getIntExtra("item", 0);
			where = "zrparentchapter is "
					+ (parentid == 0 ? "null" : parentid);
		}
		return CoreData.getEntityCursor(CDTravelInfoChapter.class, fields,
				where, whereArgs, "zasort");
	}

	public void chevronClicked(View v) {
		cellClicked(v);
	}

}
