/*
 * Lists countries from a managed cursor sorted by name and narrows them as the search text
 * changes, using a LIKE match on the name column. Tapping a row opens GGDCountryDetailActivity
 * with that country's primary key in the "item" extra.
 */
package com.velvira.ggdopreis.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.telnerex.CoreData;
import com.telnerex.CoreDataCursor;
import com.telnerex.CoreDataEntity;
import com.velvira.ggdopreis.GGDBaseActivity;
import com.velvira.ggdopreis.R;
import com.velvira.ggdopreis.adapters.CountryAdapter;
import com.velvira.ggdopreis.model.CDCountry;

public class GGDCountryListActivity extends GGDBaseActivity
{
	CountryAdapter adapter;
	CoreDataCursor<CDCountry> cursor;
	String query = "";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_list);
		
		setText(R.id.titlebar, "Kies een land");
		
		setAdapter();
		setSearchFilter();
	}

	public void cellClicked(View v)
	{
		CoreDataEntity item = (CoreDataEntity) v.getTag();
		Intent i = new Intent(this, GGDCountryDetailActivity.class);
		i.putExtra("item", item.getPK());
		startActivity(i);
	}
	
	@Override
	protected void onSearchTextChanged(String txt)
	{
		query = txt;
		// The old cursor stops being managed before its replacement is created and handed to the
		// adapter, so only the current cursor follows the activity lifecycle.
		stopManagingCursor(cursor);
		cursor = createCursor();
		startManagingCursor(cursor);
		adapter.changeCursor(cursor, query.equals(""));
	}

	private void setAdapter()
	{
		ListView listview = (ListView) findViewById(R.id.listView);
		cursor = createCursor();
		startManagingCursor(cursor);
		
		adapter = new CountryAdapter(this, cursor, true);
		listview.setFastScrollEnabled(true);
		listview.setAdapter(adapter);
		listview.setEnabled(true);
	}
	
	private CoreDataCursor<CDCountry> createCursor()
	{
		// The "_rowid_ _id" entry aliases the row id as _id, a column that Android cursor adapters
		// require.
		String[] fields = {"zaname","zaimage", "_rowid_ _id", "z_pk"};
		
		String where = null;
		String[] whereArgs = null;
		if(query.length() > 0)
		{
			where = "zaname LIKE ?";
			// The query is bound as an argument and wrapped in wildcards, so "ne" becomes "%ne%"
			// and matches any name containing "ne".
			whereArgs = new String[] { "%" + query + "%" };
		}
		
		return CoreData.getEntityCursor(CDCountry.class,
				fields, where, whereArgs, "zaname");
	}
}
