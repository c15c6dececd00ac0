/*
 * Shows a web page in a WebView: the URL from the "url" extra, or the bundled info.html asset when
 * no URL is given.
 */
package com.velvira.ggdopreis.activities;

import android.os.Bundle;
import android.webkit.WebView;

import com.velvira.ggdopreis.GGDBaseActivity;
import com.velvira.ggdopreis.R;

public class GGDWebviewActivity extends GGDBaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);

		String urlstring = getIntent().getStringExtra("url");
		// Only an absent extra falls back; any given string is loaded as it is.
		if (urlstring==null) {
			urlstring=getInfoURLString();
		}
		WebView wv = (WebView)findViewById(R.id.webview);
		wv.loadUrl(urlstring);
	}
	private String getInfoURLString() {
		return "file:///android_asset/info.html";
	}
}
