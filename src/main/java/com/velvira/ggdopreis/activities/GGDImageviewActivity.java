/*
 * Shows the photo file stored for a vaccination, whose key arrives in the "item" extra. The
 * change-image button closes the screen with RESULT_NEWPICTURE so the caller can take a new
 * picture.
 */
package com.velvira.ggdopreis.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.telnerex.CoreData;
import com.velvira.ggdopreis.GGDBaseActivity;
import com.velvira.ggdopreis.R;
import com.velvira.ggdopreis.model.CDVaccination;

public class GGDImageviewActivity extends GGDBaseActivity
{
	public static final int RESULT_NEWPICTURE = 3;
	CDVaccination currentItem;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.imageview);
        
        this.currentItem = CoreData.getEntity(CDVaccination.class, getIntent().getIntExtra("item", -1));
        
        ImageView iv = (ImageView)findViewById(R.id.imageview);
        // BitmapFactory.decodeFile returns null for a missing or undecodable file, and
        // setImageBitmap(null) then leaves the view empty.
        Bitmap bm = BitmapFactory.decodeFile(currentItem.getAPhoto());
        iv.setImageBitmap(bm);
        
	}
	public void changeImageClicked(View v)
	{
		// Returning the incoming intent hands its "item" extra back, so the caller knows which
		// vaccination to update.
		setResult(RESULT_NEWPICTURE, getIntent());
		finish();
	}
}
