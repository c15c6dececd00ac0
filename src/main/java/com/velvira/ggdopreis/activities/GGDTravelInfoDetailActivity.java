/*
 * Shows a travel information chapter, chosen by the key in the "item" extra. Its title and image
 * are shown, and the full chapter text is loaded into a WebView as HTML in place of the plain body
 * text view. The chapter is offered for sharing.
 */
package com.velvira.ggdopreis.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.telnerex.CoreData;
import com.velvira.ggdopreis.GGDBaseActivity;
import com.velvira.ggdopreis.R;
import com.velvira.ggdopreis.model.CDTravelInfoChapter;
import com.velvira.ggdopreis.model.MailableCoreDataEntity;

public class GGDTravelInfoDetailActivity extends GGDBaseActivity
{
	public CDTravelInfoChapter currentItem()
	{
		int i = getIntent().getIntExtra("item", 0);
		return CoreData.getEntity(CDTravelInfoChapter.class, i);
	}

	@Override
	protected MailableCoreDataEntity itemForSharing()
	{
		return currentItem();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_detail);
		
		CDTravelInfoChapter item = currentItem();
		
		setText(R.id.titlebar, "Reisinformatie");

		setText(R.id.textview_title, item.getAName());
		
		// The plain body view is hidden because the chapter text is shown only in the WebView.
		findViewById(R.id.textview_body).setVisibility(View.GONE);
		WebView wv = (WebView)findViewById(R.id.webview_body);
		wv.setVisibility(View.VISIBLE);
				
		// WebView.loadData reads non-base64 data as URL-encoded, so each % is replaced by its HTML
		// entity to keep it from being read as an escape. For example, "50%" becomes "50&#37;".
		// The meta tag and the MIME type both declare UTF-8.
		wv.loadData("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"></head><body>" + 
					item.getFullBodyText().replace("%", "&#37;") + "</body></html>", "text/html; charset=utf-8", null);
		
		((TextView)findViewById(R.id.textview_body)).setMovementMethod(LinkMovementMethod.getInstance());
		
		// A ready bitmap is shown directly; otherwise the chapter's image reference goes to
		// loadImageBackground.
		Bitmap img = item.getImage(this);
		if (img != null)
			setImage(img, R.id.imageview_main);
		else
			loadImageBackground(item.getAImage(), R.id.imageview_main);	
	}

}
