/*
 * Lets the user pick a checklist and opens GGDCheckListActivity with the button's text as title
 * and its first letter as subset.
 */
package com.velvira.ggdopreis.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velvira.ggdopreis.GGDBaseActivity;
import com.velvira.ggdopreis.R;

public class GGDChooseCheckListActivity extends GGDBaseActivity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_checklist);
		setText(R.id.titlebar, "Checklists");
	}

	public void chooseChecklist(View v) {
		TextView tv = (TextView) v;
		String txt = tv.getText().toString();
		Intent i = new Intent(this, GGDCheckListActivity.class);
		i.putExtra("title", txt);
		char subset = txt.charAt(0);
		// "Zakenreis" uses 'S' instead of its first letter, 'Z'.
		if (txt.equals("Zakenreis"))
			subset = 'S';
		i.putExtra("subset", subset);
		startActivity(i);
	}

}
