/*
 * Shows a news item loaded by the primary key in the "item" extra, with its title, body text and
 * main image. A ready bitmap is used when the item has one, and loadImageBackground is used
 * otherwise. The same item is offered for sharing.
 */
package com.velvira.ggdopreis.activities;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.telnerex.CoreData;
import com.velvira.ggdopreis.GGDBaseActivity;
import com.velvira.ggdopreis.R;
import com.velvira.ggdopreis.model.CDNews;
import com.velvira.ggdopreis.model.MailableCoreDataEntity;

public class GGDNewsDetailActivity extends GGDBaseActivity
{
	public CDNews currentItem()
	{
		int i = getIntent().getIntExtra("item", 0);
		return CoreData.getEntity(CDNews.class, i);
	}

	@Override
	protected MailableCoreDataEntity itemForSharing()
	{
		// An analytics event is recorded each time sharing asks for the item.
		logFlurry("mail nieuwsitem");
		return currentItem();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_detail);
		
		CDNews item = currentItem();
		
		setText(R.id.titlebar, "Nieuws");

		setText(R.id.textview_title, item.getATitle());
		setText(R.id.textview_body, item.getABodytext());
		
		Bitmap img = item.getImage(this);
		if (img != null)
			setImage(img, R.id.imageview_main);
		else
			loadImageBackground(item.getAImage(), R.id.imageview_main);	
	}

}
