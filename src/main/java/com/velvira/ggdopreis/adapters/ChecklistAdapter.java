/*
 * Binds checklist items to rows with a title and a checkbox-style image button whose selected
 * state mirrors the item's checked flag. Both views carry the item as their tag so their click
 * handlers can find it, and long clicks on the title go to the activity given through
 * setOnItemLongClickListener.
 */
package com.velvira.ggdopreis.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telnerex.CoreDataCursor;
import com.velvira.ggdopreis.R;
import com.velvira.ggdopreis.activities.GGDCheckListActivity;
import com.velvira.ggdopreis.model.CDChecklistItem;

public class ChecklistAdapter  extends CursorAdapter {

	Context mContext = null;
	GGDCheckListActivity onItemLongClickListener;
	
	public ChecklistAdapter(Context context, Cursor cursor, boolean autoRequery) {
		super(context, cursor, autoRequery);
		mContext = context;
		
	}
		
	@Override
	public void bindView(View layout, Context context, Cursor dbCursor) {
		CoreDataCursor cursor = (CoreDataCursor)dbCursor;
		CDChecklistItem clItem = (CDChecklistItem)cursor.getCurrentEntity();
		TextView titleView;
		ImageButton checkbox;
		titleView = (TextView)layout.findViewById(R.id.title);
		checkbox = (ImageButton)layout.findViewById(R.id.checkbox);
		
		titleView.setText(clItem.getAEditedName());
		
		checkbox.setEnabled(true);
		// Selected is the checked look; the flag is read again on every bind so recycled rows show
		// the current item.
		checkbox.setSelected(clItem.getAChecked());

		titleView.setTag(clItem);
		checkbox.setTag(clItem);
	}
	

	@Override
	public View newView(Context context, Cursor dbCursor, ViewGroup parent) {
		View layout;
		layout = LayoutInflater.from(mContext).inflate(R.layout.common_checklistitem, null);
		
		TextView titleView = (TextView)layout.findViewById(R.id.title);
		ImageButton checkbox = (ImageButton)layout.findViewById(R.id.checkbox);
		checkbox.setVisibility(View.VISIBLE);
		
		titleView.setClickable(true);
		// The listener is read when a row is inflated, so setOnItemLongClickListener must be
		// called before rows are created; rows made earlier keep the earlier value, which starts
		// as null.
		titleView.setOnLongClickListener(onItemLongClickListener);
	
		return layout;
	}
	
	public void setOnItemLongClickListener(GGDCheckListActivity listener) {
		onItemLongClickListener = listener;
	}

}
