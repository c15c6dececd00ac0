/*
 * Lists all ABC entries from CoreData in a fast-scroll ListView sorted by title, and opens
 * GGDABCDetailActivity for a tapped row. The query field drives createCursor. Each change of
 * search text replaces the managed cursor with a new one that filters titles with LIKE, and hands
 * that cursor to the adapter.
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
import com.velvira.ggdopreis.adapters.ABCAdapter;
import com.velvira.ggdopreis.model.CDABCItem;

public class GGDABCListActivity extends GGDBaseActivity {
	ABCAdapter adapter;
	CoreDataCursor<CDABCItem>cursor;
	String query="";
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_list);
		setText(R.id.titlebar, "ABC");
 		setAdapter();
 		setSearchFilter();
    }
    
	/**
	 * The row's tag holds its entity, and its primary key goes into the "item" extra that the
	 * detail activity reads.
	 */
	public void cellClicked(View v) {
		CoreDataEntity item = (CoreDataEntity) v.getTag();
		Intent i = new Intent(this, GGDABCDetailActivity.class);
		i.putExtra("item", item.getPK());
		startActivity(i);
	}
	
	
	/**
	 * The old cursor leaves activity management before the new one is created and managed, so only
	 * the current cursor follows the activity lifecycle. The second changeCursor argument is true
	 * only for an empty query, and only a non-empty query logs a search event.
	 */
	@Override
	protected void onSearchTextChanged(String txt) {
		query = txt;
		stopManagingCursor(cursor);
		cursor = createCursor();
		startManagingCursor(cursor);
		adapter.changeCursor(cursor, query.equals(""));
		if (!query.equals(""))
			logFlurry("zoeken");
	}
    
    private void setAdapter() {
        ListView listview = (ListView) findViewById(R.id.listView);		
		cursor = createCursor();
		startManagingCursor(cursor);
		adapter = new ABCAdapter(this, cursor, true);

		listview.setFastScrollEnabled(true);
		listview.setAdapter(adapter);
		listview.setEnabled(true);
    }
    
    /**
     * Selects the title, the row id aliased as _id, which cursor adapters expect, and z_pk. For
     * example, the query "griep" gives zatitle LIKE ? with the argument %griep%, while an empty
     * query passes null for both and returns every row, ordered by zatitle.
     */
    private CoreDataCursor<CDABCItem> createCursor() {
        String fields[] = new String[] {"zatitle", "_rowid_ _id", "z_pk"}; 
        String where=null;
        String args[]=null;
        if (query.length()>0) {
            where = "zatitle LIKE ?";
            args = new String[] {"%"+query+"%"};
        }
        return CoreData.getEntityCursor(CDABCItem.class, fields, where, args, "zatitle");
    }

}
