/*
 * Fills list rows from a cursor of title entities and, when headers are on, shows the title's
 * first letter above the first row of each letter group. An AlphabetIndexer over the ZATITLE
 * column answers all section lookups, and bindView uses them to decide where headers go.
 * changeCursor(cursor, flag) must be used for new data so the indexer is rebuilt for the new
 * cursor.
 */
package com.velvira.ggdopreis.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.CursorAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.telnerex.CoreDataCursor;
import com.velvira.ggdopreis.R;
import com.velvira.ggdopreis.model.CDABCItem;

public class ABCAdapter extends CursorAdapter implements SectionIndexer{

	Context mContext = null;
	boolean showHeaders = true;
	SectionIndexer indexer;
	
	public ABCAdapter(Context context, Cursor cursor, boolean autoRequery) {
		super(context, cursor, autoRequery);
		mContext = context;
		
		int nameColumn = cursor.getColumnIndex("ZATITLE");		
		// The indexer expects the cursor sorted by this column; section 0 is the space and
		// sections 1 to 26 are the letters.
		indexer = new AlphabetIndexer(cursor, nameColumn, " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
	
	}
	
	public void changeCursor(Cursor cursor, boolean show_headers) {
		showHeaders = show_headers;
		super.changeCursor(cursor);
		
		// Replaced because the previous indexer still reads the old cursor, which
		// super.changeCursor has closed.
		int nameColumn = cursor.getColumnIndex("ZATITLE");		
		indexer = new AlphabetIndexer(cursor, nameColumn, " ABCDEFGHIJKLMNOPQRSTUVWXYZ");

	}
	
	@Override
	public void bindView(View layout, Context context, Cursor dbCursor) {
		CoreDataCursor cursor = (CoreDataCursor)dbCursor;
		CDABCItem abc = (CDABCItem)cursor.getCurrentEntity();

		TextView headerTextView = (TextView)layout.findViewById(R.id.sectionHeader);
		if (showHeaders  && isFirstOfSection(cursor.getPosition())) {
			headerTextView.setVisibility(View.VISIBLE);
			headerTextView.setText(abc.getATitle().substring(0,1));
		} else {
			headerTextView.setVisibility(View.GONE);
		}	
		
		TextView titleView;
		titleView = (TextView)layout.findViewById(R.id.title);
		titleView.setText(abc.getATitle());
		
		layout.setTag(abc);
		
	}
	

	@Override
	public View newView(Context context, Cursor dbCursor, ViewGroup parent) {
		View layout;
		layout = LayoutInflater.from(mContext).inflate(R.layout.common_listitem, null);
		return layout;
	}

	/**
	 * True only for the first row of its letter: with titles Apple, Avocado, Banana, position 1
	 * maps to section A whose first position is 0, so only rows 0 and 2 get a header.
	 */
	public boolean isFirstOfSection(int position) {
	    int curSection = getSectionForPosition(position);
	    int lastSectionItem = getPositionForSection(curSection);
	    return position == lastSectionItem;
	}
	
	public int getPositionForSection(int section) {
	    return indexer.getPositionForSection(section);
	}

	public int getSectionForPosition(int position) {
	    return indexer.getSectionForPosition(position);
	}
	
	public Object[] getSections() {
		return indexer.getSections();
	}

}
