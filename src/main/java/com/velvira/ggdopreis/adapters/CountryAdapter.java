/*
 * Lists countries with a flag image and name, heading the first row of each initial letter with
 * that letter when headers are on. Section lookups go through an AlphabetIndexer over the ZANAME
 * column, rebuilt in changeCursor(cursor, flag) for each new cursor. bindView first asks the
 * country for a local bitmap; when none is returned it starts a background download whose result
 * is posted back to the thread that bound the row.
 */
package com.velvira.ggdopreis.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.telnerex.CoreDataCursor;
import com.velvira.ggdopreis.GGDData;
import com.velvira.ggdopreis.R;
import com.velvira.ggdopreis.model.CDCountry;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CountryAdapter extends CursorAdapter implements SectionIndexer {

	Context mContext = null;
	boolean showHeaders = true;
	SectionIndexer indexer;
	
	public CountryAdapter(Context context, Cursor cursor, boolean autoRequery) {
		super(context, cursor, autoRequery);
		mContext = context;
		
		int nameColumn = cursor.getColumnIndex("ZANAME");		
		// Section 0 is the space and 1 to 26 the letters; the cursor must be sorted by name for
		// the indexer's positions to hold.
		indexer = new AlphabetIndexer(cursor, nameColumn, " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
	
	}
	
	public void changeCursor(Cursor cursor, boolean show_headers) {
		showHeaders = show_headers;
		super.changeCursor(cursor);
		
		int nameColumn = cursor.getColumnIndex("ZANAME");		
		// Replaced because the previous indexer reads the old cursor, which super.changeCursor has
		// closed.
		indexer = new AlphabetIndexer(cursor, nameColumn, " ABCDEFGHIJKLMNOPQRSTUVWXYZ");

	}
	
	@Override
	public void bindView(View layout, Context context, Cursor dbCursor) {
		CoreDataCursor cursor = (CoreDataCursor)dbCursor;
		CDCountry country = (CDCountry)cursor.getCurrentEntity();

		TextView headerTextView = (TextView)layout.findViewById(R.id.sectionHeader);
		if (showHeaders  && isFirstOfSection(cursor.getPosition())) {
			headerTextView.setVisibility(View.VISIBLE);
			headerTextView.setText(country.getAName().substring(0,1));
		} else {
			headerTextView.setVisibility(View.GONE);
		}	

		ImageView imageview = (ImageView)layout.findViewById(R.id.image);
		Bitmap bitmap = country.getImage(mContext);
		
		
		// Set even when null so a recycled row does not keep the previous country's image. The tag
		// names the image the row shows now, so a download for an earlier country is dropped.
		imageview.setImageBitmap(bitmap);
		imageview.setTag(country.getAImage());
		if(bitmap == null) {  // try to download image
			loadImageBackground(country.getAImage(), imageview);
		}
		
		TextView titleView;
		titleView = (TextView)layout.findViewById(R.id.title);
		titleView.setText(country.getAName());

		layout.setTag(country);
		
	}
	

	@Override
	public View newView(Context context, Cursor dbCursor, ViewGroup parent) {
		View layout;
		layout = LayoutInflater.from(mContext).inflate(R.layout.common_listitem, null);
		
		ImageView imageView = (ImageView)layout.findViewById(R.id.image);
		// Each row made here shows the image view; bindView only fills it.
		imageView.setVisibility(View.VISIBLE);
		return layout;
	}
	
	
	/**
	 * True only when the row is the indexer's first position for its letter, so for Albania,
	 * Austria, Belgium only rows 0 and 2 get a header.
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
	
	private void loadImageBackground(final String filename, final ImageView imageView) {
      
        // Created on the thread calling this method, the one running bindView, so the posted
        // runnable touches the view there rather than on the download thread.
        final Handler mHandler = new Handler();
        // A new thread is started for each call, so binding the same missing image again starts
        // another download.
        Thread thread = new Thread() {
            public void run() {
                try {
                	GGDData data = new GGDData(mContext);
                	URL url = data.urlForImage(filename);	
                	HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                	connection.setDoInput(true);
                	connection.connect();
                	InputStream input = connection.getInputStream();
                	final Bitmap bitmap = BitmapFactory.decodeStream(input);
                	input.close();
                	connection.disconnect();
                	
                    Runnable runnable = new Runnable() {
                        public void run() {
                        	// A row recycled meanwhile for another country keeps that country's image.
                        	if (filename.equals(imageView.getTag()))
                        		imageView.setImageBitmap(bitmap);
                        }
                    };
                	mHandler.post(runnable);
                    
                } catch (Exception e) {
                	e.printStackTrace();
                }
            }
        };
        thread.start();
		
	}

}
