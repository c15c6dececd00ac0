/*
 * Home screen: shows a configured payoff line and cycles through news items sorted by "asort" with
 * left and right buttons. Dashboard tiles open the other sections, with each tile's tag picking
 * the target. Other screens return here through the RESULT_HOMEPRESSED chain in GGDBaseActivity.
 */
package com.velvira.ggdopreis;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telnerex.CoreData;
import com.velvira.ggdopreis.activities.GGDABCListActivity;
import com.velvira.ggdopreis.activities.GGDAddressListActivity;
import com.velvira.ggdopreis.activities.GGDChooseCheckListActivity;
import com.velvira.ggdopreis.activities.GGDCountryListActivity;
import com.velvira.ggdopreis.activities.GGDNewsDetailActivity;
import com.velvira.ggdopreis.activities.GGDPersonListActivity;
import com.velvira.ggdopreis.activities.GGDTravelInfoListActivity;
import com.velvira.ggdopreis.activities.GGDWebviewActivity;
import com.velvira.ggdopreis.model.CDNews;

import java.util.ArrayList;

public class GGDDashboardActivity extends GGDBaseActivity {

	/**
	 * Index into news of the item on screen.
	 */
	int newsIdx;
	ArrayList<CDNews> news;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard);
        
        newsIdx = 0;
        
        GGDData data = new GGDData(this);
        String payoff = data.getConfigValue("payoff");
        setText(R.id.textview_payoff,payoff);
        
        loadNews();
        
        logFlurry("home");
	}
	
	private void loadNews() {
		news = CoreData.sort(CoreData.getEntities(CDNews.class),"asort");
		loadNewsItem(0);
	}
	
	private void loadNewsItem(int diff) {
		int cnt = news.size();
		if (cnt != 0) {
			// Wraps around at both ends: with 3 items, -1 from index 0 gives 2 and +1 from index 2
			// gives 0. An empty list changes nothing.
			newsIdx = newsIdx + diff;
			if (newsIdx < 0) {
				newsIdx = cnt - 1;
			} else if (newsIdx >= cnt) {
				newsIdx = 0;
			}
					
			CDNews item = news.get(newsIdx);
			setText(R.id.textview_newslabel,item.getATitle());
			setText(R.id.textview_newscontent,item.getAIntrotext());
		}
	}
	
	public void newsLeftClicked(View v) {
		loadNewsItem(-1);
	}
	public void newsRightClicked(View v) {
		loadNewsItem(1);
	}
	public void openNewsClicked(View v) {
		// Opens the item currently shown; the detail screen receives its primary key as the "item"
		// extra.
		CDNews item = news.get(newsIdx);
		Intent intent = new Intent(this,GGDNewsDetailActivity.class);
		intent.putExtra("item", item.getPK());
		startActivity(intent);
	}
	 
	public void onDashboardClick(View v) {
    	Class[] items = new Class[] {GGDWebviewActivity.class, GGDCountryListActivity.class, 
    								 GGDTravelInfoListActivity.class, GGDAddressListActivity.class,
    								 GGDChooseCheckListActivity.class, GGDABCListActivity.class, GGDPersonListActivity.class};
    	String[] flurryEvents = new String[] {"info", "kies een land", "algemene reisinfo", "Maak een afspraak", "Checklist", "ABC", "Uw vaccinaties"};
    	// The tag holds an index into the two parallel arrays: tag "1" opens
    	// GGDCountryListActivity and logs "kies een land".
    	int idx = Integer.parseInt(v.getTag().toString());
		logFlurry(flurryEvents[idx]);
		Intent intent = new Intent(this,items[idx]);
    	startActivity(intent);
    }
}
