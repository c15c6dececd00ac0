/*
 * Shows one address, looked up by the integer primary key in the "item" intent extra. The city is
 * the title, and an inflated address block holds the region, street and number, postcode and city,
 * phone and opening hours. The detail action button is made visible and labelled "Bellen";
 * pressing it opens the dialer with the address's phone number. A logo is shown only when the
 * entity names an image.
 */
package com.velvira.ggdopreis.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.telnerex.CoreData;
import com.velvira.ggdopreis.GGDBaseActivity;
import com.velvira.ggdopreis.R;
import com.velvira.ggdopreis.model.CDAddress;
import com.velvira.ggdopreis.model.MailableCoreDataEntity;

public class GGDAddressDetailActivity extends GGDBaseActivity {
	
	
	/**
	 * Fetched from CoreData again on every call, and a missing extra yields key 0.
	 */
	public CDAddress currentItem() {
		int pk = getIntent().getIntExtra("item", 0);
		return CoreData.getEntity(CDAddress.class, pk);
	}
	
	@Override
	protected MailableCoreDataEntity itemForSharing() {
		logFlurry("mailgegevens");
		return currentItem();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_detail);
		
		CDAddress item= currentItem();
		setText(R.id.titlebar, "Adressen");
		setText(R.id.textview_title, item.getACity());
		findViewById(R.id.textview_body).setVisibility(View.GONE);
		// The address block is added to the shared detail layout's content area, and the text_*
		// views set below are found in it.
		View address = getLayoutInflater().inflate(R.layout.address, null);
		LinearLayout content = (LinearLayout) findViewById(R.id.content);
		content.addView(address);
		findViewById(R.id.button_detail_action).setVisibility(View.VISIBLE);
		setText(R.id.button_detail_action, "Bellen");
		
		setText(R.id.text_city, item.getARegion());
		setText(R.id.text_street, item.getAStreet()+" "+item.getANr());
		setText(R.id.text_zipcity, item.getAZipcode()+" "+item.getACity());
		setText(R.id.text_phone, item.getAPhoneNumber());
		setText(R.id.text_openinghours, item.getAOpeningHours());
		
		String imagename = item.getAImage();
		// A null or empty image name skips the logo entirely. Otherwise a bitmap that is available
		// locally is used, and failing that the image is loaded in the background.
		if (imagename != null && imagename.length()>0) {
			Bitmap img = item.getImage(this);
			if (img != null)
				setImage(img, R.id.ggd_logo);
			else
				loadImageBackground(item.getAImage(), R.id.ggd_logo);
		}
	}
	
    /**
     * Re-reads the entity to build the tel: URI; ACTION_DIAL only fills in the dialer and does not
     * place the call.
     */
    public void detailActionPressed(View button) {
    	logFlurry("maak afspraak telefonisch");
    	startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+currentItem().getAPhoneNumber())));
    }

}
