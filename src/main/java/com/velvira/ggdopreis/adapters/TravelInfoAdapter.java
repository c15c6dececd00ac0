/*
 * Shows travel-information chapters by name with a chevron, tagging the row and the chevron with
 * the chapter entity so tap handlers can read it from either view.
 */
package com.velvira.ggdopreis.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnerex.CoreDataCursor;
import com.velvira.ggdopreis.R;
import com.velvira.ggdopreis.model.CDTravelInfoChapter;

public class TravelInfoAdapter extends CursorAdapter {

	Context mContext = null;
	
	public TravelInfoAdapter(Context context, Cursor cursor, boolean autoRequery) {
		super(context, cursor, autoRequery);
		mContext = context;
		
	}
	
	@Override
	public void bindView(View layout, Context context, Cursor dbCursor) {
		// Rows must come from a CoreDataCursor whose current entity is a chapter; other types fail
		// the casts.
		CoreDataCursor cursor = (CoreDataCursor)dbCursor;
		CDTravelInfoChapter chapter = (CDTravelInfoChapter)cursor.getCurrentEntity();
		
		TextView titleView;
		ImageView accessoryView;
		
		titleView = (TextView)layout.findViewById(R.id.title);		
		titleView.setText(chapter.getAName());
		layout.setTag(chapter);
		
		accessoryView = (ImageView)layout.findViewById(R.id.chevron);
		if(accessoryView != null) {		
			accessoryView.setTag(chapter);		
		}
		
		
		return;
	}
	
	
	@Override
	public View newView(Context context, Cursor dbCursor, ViewGroup parent) {
		View layout;
		layout = LayoutInflater.from(mContext).inflate(R.layout.common_listitem, null);

		// Made visible once per inflated row; bindView only sets its tag, and recycled rows keep
		// it visible.
		layout.findViewById(R.id.chevron).setVisibility(View.VISIBLE);
		
		return layout;
	}
	

	
}
