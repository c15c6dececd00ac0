/*
 * Shows addresses with the name as title and street, number, postcode and city as subtitle,
 * optionally followed by a distance. Each run of rows sharing a region is headed with the region
 * text. The adapter is its own SectionIndexer: initSectionIndexer walks the whole cursor once and
 * fills three parallel lists that getPositionForSection, getSectionForPosition and getSections
 * read, and bindView uses those to place headers. Every new cursor must go through
 * changeCursor(cursor, flags) so the lists are rebuilt; an empty cursor at construction shows a
 * no-results toast.
 */
package com.velvira.ggdopreis.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.telnerex.CoreDataCursor;
import com.velvira.ggdopreis.R;
import com.velvira.ggdopreis.model.CDAddress;
import com.velvira.ggdopreis.utils.Log;

import java.util.ArrayList;

public class AddressAdapter extends CursorAdapter implements SectionIndexer {

	Context mContext = null;
	SectionIndexer indexer = null;
	boolean showHeaders = true;
	boolean showDistance = false;
	ArrayList<Integer> cum_positions = null;
	ArrayList<Integer> sections = null;
	ArrayList<String> sectiontitles = null;
	
	public AddressAdapter(Context context, Cursor cursor, boolean autoRequery, boolean showSectionHeaders, boolean _showDistance) {
		super(context, cursor, autoRequery);
		mContext = context;
		showHeaders = showSectionHeaders;
		showDistance = _showDistance;
		// Must run before any row is bound, because isFirstOfSection reads the lists it fills.
		initSectionIndexer(cursor);
		indexer = this;
		if(cursor.getCount() == 0) {
		    Toast.makeText(context, R.string.geen_zoekresultaat, Toast.LENGTH_LONG).show();
		}
	}
	
	public void changeCursor(Cursor cursor, boolean show_headers, boolean _showDistance) {		
		showHeaders = show_headers;
		showDistance = _showDistance;		
		super.changeCursor(cursor);
		initSectionIndexer(cursor);
	}
	
	@Override
	public void bindView(View layout, Context context, Cursor dbCursor) {
		CoreDataCursor cursor = (CoreDataCursor)dbCursor;
		CDAddress address = (CDAddress)cursor.getCurrentEntity();		
		TextView headerTextView = (TextView)layout.findViewById(R.id.sectionHeader);
		TextView titleView = (TextView)layout.findViewById(R.id.title);
		TextView subtitleView = (TextView)layout.findViewById(R.id.subtitle);
		
		
		boolean show_header = false;
		
		if(showHeaders && isFirstOfSection(cursor.getPosition())) {
		    // The header shows the whole region string, while getSections offers only one
		    // character of it.
		    headerTextView.setText(address.getARegion());
		    show_header = true;
		}
	
		headerTextView.setVisibility((show_header ? View.VISIBLE : View.GONE));		
		titleView.setText(address.getAName());
		StringBuilder subtitle = new StringBuilder();
	
		subtitle.append(address.getAStreet()).append(' ').append(address.getANr()).append(' ').append(address.getAZipcode()).append(' ').append(address.getACity());
		if(showDistance) {
		    subtitle.append(' ');
		    float dist = address.getADistance();
		    // A zero distance is treated as not yet known and shown as a placeholder instead of a
		    // number.
		    if(dist == 0) {
		        subtitle.append("(... km)");
		    } else {
    		    // Example: dist 0.0001 gives sqrt 0.01, divided by 90 about 0.000111, times
    		    // 10000000 about 1111, so the label is (1.1 km); at or above 5000 the km value is
    		    // rounded to a whole number.
    		    double dist_m = (Math.sqrt(dist)/90)*10000000;
    		    if(dist_m < 100) {
    		        subtitle.append(String.format("(%d m)", (int)dist_m));
    		    } else if(dist_m < 5000) {
    		        subtitle.append(String.format("(%.1f km)", dist_m/1000));
    		    } else {
    		        subtitle.append(String.format("(%.0f km)", dist_m/1000));
    		    }
		    }
		}

		subtitleView.setText(subtitle);
		layout.setTag(address);
	}
	
	@Override
	public View newView(Context context, Cursor dbCursor, ViewGroup parent) {
		View layout;
		layout = LayoutInflater.from(mContext).inflate(R.layout.common_listitem, null);
		layout.setClickable(true);
		
		TextView subtitle = (TextView)layout.findViewById(R.id.subtitle);
		subtitle.setVisibility(View.VISIBLE);
		
		return layout;
	}

	public boolean isFirstOfSection(int position) {
	    int curSection = getSectionForPosition(position);
	    int lastSectionItem = getPositionForSection(curSection);
	    return position == lastSectionItem;
	}
		
	/**
	 * Consecutive rows with an equal region form one section, so the cursor must be ordered by
	 * region; a region seen again later opens a new section. For regions X, X, Y the result is
	 * cum_positions [0, 2] and sections [0, 0, 1]. Each region needs at least four characters,
	 * since its fourth character becomes the section title.
	 */
	public void initSectionIndexer(Cursor addressCursor) {

	
	    cum_positions = new ArrayList<Integer>();
	    sections = new ArrayList<Integer>();
	    sectiontitles = new ArrayList<String>();
	    int regionColumnIndex = addressCursor.getColumnIndex("ZAREGION");
	    int position = 0;
	    int section = 0;
	    String last_region = null;
	
	    // Leaves the cursor past its last row; CursorAdapter moves it to each row's position
	    // before bindView.
	    addressCursor.moveToFirst();
	    while(addressCursor.isAfterLast() == false) {
	        String region = addressCursor.getString(regionColumnIndex);
	
	        if(last_region == null || (region.equals(last_region) == false)) {
	            cum_positions.add(Integer.valueOf(position));
	            sectiontitles.add(region.substring(3, 4));
	            if(last_region != null) {
	                section++;
	            }
	            Log.v("ggd", "region: "+region+ " " + section+"/"+position);
	            last_region = region;
	        }
	        sections.add(Integer.valueOf(section));
	        position++;
	        addressCursor.moveToNext();
	    }
	    Log.v("ggd", "sections: "+sections);
	    Log.v("ggd", "positions: "+cum_positions);
	
	
	}
	
	
	@Override
	public int getPositionForSection(int section) {
		// Throws IndexOutOfBoundsException for a section outside the lists built above, including
		// any section when the cursor is empty.
		return cum_positions.get(section).intValue();
	}
	
	@Override
	public int getSectionForPosition(int position) {
		return sections.get(position).intValue();
	}
	
	@Override
	public Object[] getSections() {
		return sectiontitles.toArray();
	}

}
