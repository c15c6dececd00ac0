/*
 * Fills rows with a person's name and a visible chevron image, tagging both the title and the
 * chevron with the person entity so click handlers on those views can tell which person was
 * chosen.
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
import com.velvira.ggdopreis.model.CDPerson;

public class PersonAdapter extends CursorAdapter {

	Context mContext = null;
	
	public PersonAdapter(Context context, Cursor cursor, boolean autoRequery) {
		super(context, cursor, autoRequery);
		mContext = context;
		
	}
	
	@Override
	public void bindView(View layout, Context context, Cursor dbCursor) {
		// The adapter must be given a CoreDataCursor; any other cursor fails this cast.
		CoreDataCursor cursor = (CoreDataCursor)dbCursor;
		CDPerson person = (CDPerson)cursor.getCurrentEntity();
		
		TextView titleView;
		ImageView accessoryView;
		
		titleView = (TextView)layout.findViewById(R.id.title);
		accessoryView = (ImageView)layout.findViewById(R.id.chevron);	
		titleView.setText(person.getAName());
		titleView.setTag(person);
		accessoryView.setTag(person);		
		
		return;
	}
	
	
	@Override
	public View newView(Context context, Cursor dbCursor, ViewGroup parent) {
		View layout;
		layout = LayoutInflater.from(mContext).inflate(R.layout.common_listitem, null);
		
		ImageView chevronView = (ImageView)layout.findViewById(R.id.chevron);
		chevronView.setVisibility(View.VISIBLE);
		
		TextView titleView;
		titleView = (TextView)layout.findViewById(R.id.title);
		// Clicks are taken by the title view, not the row, which is made non-clickable below.
		titleView.setClickable(true);
		
		layout.setClickable(false);
		
		return layout;
	}
	

	
}
