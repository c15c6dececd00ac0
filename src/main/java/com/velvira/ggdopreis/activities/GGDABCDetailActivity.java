/*
 * Shows one ABC entry, looked up by the integer primary key in the "item" intent extra, with its
 * title, an HTML body in a WebView, an image and a "Zie ook:" list of related entries. Each
 * related row stores its entity as its view tag. Tapping a row or its chevron reads that tag and
 * starts another instance of this activity for the related entry, so entries can be followed one
 * after another. currentItem fetches the entity from CoreData on every call, and itemForSharing
 * hands that entity to the base class for sharing.
 */
package com.velvira.ggdopreis.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnerex.CoreData;
import com.telnerex.CoreDataEntity;
import com.velvira.ggdopreis.GGDBaseActivity;
import com.velvira.ggdopreis.R;
import com.velvira.ggdopreis.model.CDABCItem;
import com.velvira.ggdopreis.model.MailableCoreDataEntity;
import com.velvira.ggdopreis.utils.Log;

import java.util.ArrayList;
import java.util.HashSet;

public class GGDABCDetailActivity extends GGDBaseActivity implements View.OnClickListener {
	
	
	/**
	 * Reads the key from the "item" extra, which falls back to 0 when absent, and looks the entity
	 * up again each time instead of caching it.
	 */
	public CDABCItem currentItem() {
		int pk = getIntent().getIntExtra("item", 0);
		return CoreData.getEntity(CDABCItem.class, pk);
	}
	
	@Override
	protected MailableCoreDataEntity itemForSharing() {
		logFlurry("mail details");
		return currentItem();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_detail);
		
		CDABCItem item= currentItem();
		setText(R.id.titlebar, "ABC");
		setText(R.id.textview_title, item.getATitle());
		findViewById(R.id.textview_body).setVisibility(View.GONE);
		WebView wv = (WebView) findViewById(R.id.webview_body);
		wv.setVisibility(View.VISIBLE);
		
		// Each percent sign becomes the entity &#37; so WebView.loadData does not read it as the
		// start of a percent-escape; the UTF-8 meta tag and MIME type keep non-ASCII text intact.
		wv.loadData("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"></head><body>"+item.getFullBodyText().replace("%", "&#37;")+"</body></html>", "text/html; charset=utf-8", null);
		showDiseases(item);

		logFlurry("begrip");
		// A bitmap that is available locally is shown directly; otherwise the image named by
		// getAImage is loaded in the background into the same view.
		Bitmap img = item.getImage(this);
		if (img != null)
			setImage(img, R.id.imageview_main);
		else
			loadImageBackground(item.getAImage(), R.id.imageview_main);
	}
	
	/**
	 * Related entries are sorted by atitle before rows are inflated. lastStatus only records
	 * whether the header has been shown, so only the first row gets the visible "Zie ook:" section
	 * header. With no related entries nothing is added, not even the header.
	 */
	private void showDiseases(CDABCItem item) {
        HashSet<CDABCItem> items_set = item.getRSeeAlso();
        String[] keys = {"atitle"};
        ArrayList<CDABCItem> items = CoreData.sort(items_set, keys);
        Log.v("ggd", "see also: "+items);
		LinearLayout list = (LinearLayout) findViewById(R.id.content);
		LayoutInflater inflater = getLayoutInflater();
		String lastStatus = null;
		for (CDABCItem seealso : items) {
			View cell;
			cell = inflater.inflate(R.layout.common_listitem, null);

			if (lastStatus == null) {
				lastStatus = "Zie ook:";
				TextView sh = (TextView) cell.findViewById(R.id.sectionHeader);
				sh.setText(lastStatus);
				sh.setVisibility(View.VISIBLE);
			}

			TextView tv = (TextView) cell.findViewById(R.id.title);
			tv.setText(seealso.getATitle());
			cell.findViewById(R.id.chevron).setVisibility(View.VISIBLE);
			cell.findViewById(R.id.spacer).setVisibility(View.VISIBLE);
			// The entity goes on both the row and its chevron because onClick reads the tag from
			// whichever view it receives.
			cell.setTag(seealso);
			cell.findViewById(R.id.chevron).setTag(seealso);
			cell.setOnClickListener(this);
			list.addView(cell);
		}

	}
	
	/**
	 * Passes the chevron itself to onClick, which works because the chevron carries the same tag
	 * as its row.
	 */
	public void chevronClicked(View v) {
		onClick(v);
	}
	
	@Override
	public void onClick(View v) {
		CoreDataEntity item = (CoreDataEntity) v.getTag();
		Intent i = new Intent(this, GGDABCDetailActivity.class);
		i.putExtra("item", item.getPK());
		startActivity(i);
	}
	
	
}
