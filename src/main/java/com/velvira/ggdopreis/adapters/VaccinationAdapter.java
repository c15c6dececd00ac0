/*
 * Binds vaccination records to rows showing the vaccine name, a date, a checkbox-style button and
 * a photo button, each tagged with the record for its click handler. The editing flag set by
 * setEditing decides whether the checkbox is enabled and whether the controls block is shown. It
 * is read only in bindView, so rows already on screen change only when they are bound again.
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
import com.velvira.ggdopreis.model.CDVaccin;
import com.velvira.ggdopreis.utils.Log;

import java.util.Date;

public class VaccinationAdapter extends CursorAdapter {

	Context mContext;
	boolean editing;
	
	public VaccinationAdapter(Context context, Cursor cursor, boolean autoRequery) {
		super(context, cursor, autoRequery);
		mContext = context;
	}

	public void setEditing(boolean e) {
		editing = e;
	}
	
	public void bindView(View layout, Context context, Cursor dbCursor) {
		CoreDataCursor cursor = (CoreDataCursor)dbCursor;
		CDVaccin vaccin = (CDVaccin)cursor.getCurrentEntity();
		
		Log.v("ggd", "name "+vaccin.getAVaccinName()+" "+vaccin.getField("rperson")+" "+Thread.currentThread().getName());
		
		TextView titleView, dateView;
		ImageButton checkbox, button_photo;
		dateView = (TextView)layout.findViewById(R.id.textview_date);		
		titleView = (TextView)layout.findViewById(R.id.title);
		checkbox = (ImageButton)layout.findViewById(R.id.checkbox);
		button_photo = (ImageButton)layout.findViewById(R.id.button_photo);
		
		titleView.setText(vaccin.getAVaccinName());
		titleView.setClickable(false);
		
		checkbox.setEnabled(editing);
		// Any non-zero rperson value shows the button selected; zero leaves it clear.
		checkbox.setSelected(vaccin.getIntField("rperson") != 0);
		
		Date date = vaccin.getDateField("adate");
		if(date != null) {			
			// Date.getMonth counts from 0 and getYear counts years since 1900, hence the +1 and
			// +1900, giving day-month-year without zero padding.
			dateView.setText(new StringBuilder().append(date.getDate()).append("-").append(date.getMonth()+1).append("-").append(date.getYear()+1900).toString());
		} else {
			dateView.setText("Kies datum");
		}
		
		String photostring = vaccin.getField("aphoto");
		
		boolean hasphoto;
		// Selected only for a non-null, non-empty photo field.
		if(photostring == null)
			hasphoto = false;
		else {
			hasphoto = photostring.length() > 0;
		}
		button_photo.setSelected(hasphoto);

		titleView.setTag(vaccin);
		checkbox.setTag(vaccin);
		dateView.setTag(vaccin);
		button_photo.setTag(vaccin);
		
		// Controls are hidden while editing and shown otherwise, the opposite of the checkbox's
		// enabled state.
		layout.findViewById(R.id.controls).setVisibility(editing ? View.GONE : View.VISIBLE);
	}
	
	
	@Override
	public View newView(Context context, Cursor dbCursor, ViewGroup parent) {
		View layout;
		layout = LayoutInflater.from(mContext).inflate(R.layout.common_checklistitem, null);
		
		TextView titleView = (TextView)layout.findViewById(R.id.title);
		ImageButton checkbox = (ImageButton)layout.findViewById(R.id.checkbox);
		checkbox.setVisibility(View.VISIBLE);
		
		titleView.setClickable(false);
		layout.setClickable(false);
	
		return layout;
	}
	
	
	
}
