/*
 * Shows one country, chosen by the primary key in the launching intent's "item" extra. The screen
 * holds its name, an optional details text, a header image and its diseases grouped by status,
 * plus a button that opens the address list. Tapping a disease row stores it in lastDisease and
 * shows one shared alert dialog. onPrepareDialog refills that dialog's title and message from
 * lastDisease each time, so lastDisease is set before the dialog is shown and is kept across
 * instance-state saves under the "item" key. A warning dialog appears on create whenever GGDData
 * asks for one for "Country".
 */
package com.velvira.ggdopreis.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnerex.CoreData;
import com.velvira.ggdopreis.GGDBaseActivity;
import com.velvira.ggdopreis.GGDData;
import com.velvira.ggdopreis.R;
import com.velvira.ggdopreis.model.CDCountry;
import com.velvira.ggdopreis.model.CDDisease;
import com.velvira.ggdopreis.model.MailableCoreDataEntity;
import com.velvira.ggdopreis.utils.Log;

import java.util.ArrayList;
import java.util.HashSet;

public class GGDCountryDetailActivity extends GGDBaseActivity implements View.OnClickListener
{
	private static final int DIALOG_COUNTRYWARNING = 1;
	private static final int DIALOG_DISEASEDETAILS = 2;
	CDDisease lastDisease;
	
	public CDCountry currentItem()
	{
		// The extra defaults to 0 when the launching intent does not carry it.
		int i = getIntent().getIntExtra("item", 0);
		return CoreData.getEntity(CDCountry.class, i);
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
		
		CDCountry item = currentItem();
		
		setText(R.id.titlebar, "Kies een land");

		setText(R.id.textview_title, item.getAName());
		
		String details = item.getADetails();
		// Details that are null or only whitespace hide the body view rather than leaving an empty
		// block.
		if (details == null || details.trim().length() == 0)
			findViewById(R.id.textview_body).setVisibility(View.GONE);
		else
			setText(R.id.textview_body, details);
		
		// A bitmap the item already provides is shown directly; otherwise the item's image
		// reference is handed to loadImageBackground for the same view.
		Bitmap img = item.getImage(this);
		if (img != null)
			setImage(img, R.id.imageview_header);
		else
			loadImageBackground(item.getAImage(), R.id.imageview_header);	
		
		findViewById(R.id.button_detail_action).setVisibility(View.VISIBLE);
		setText(R.id.button_detail_action, "Maak een afspraak");
		
		GGDData data = new GGDData(this);
		if (data.shouldGiveWarning("Country"))
			showDialog(DIALOG_COUNTRYWARNING);
		
		showDiseases(item);
		logFlurry("land");
	}

	public void onSaveInstanceState(Bundle state)
	{
		// Only a tapped disease is saved, because onPrepareDialog for the detail dialog reads
		// lastDisease when the dialog is shown again after recreation.
		if(lastDisease != null)
		{
			state.putInt("item", lastDisease.getPK());
		}
		
		super.onSaveInstanceState(state);
	}

	public void onRestoreInstanceState(Bundle state)
	{
		int id = state.getInt("item", -1);
		// The default of -1 for a missing key, and any id of 0 or less, leave lastDisease
		// unchanged.
		if(id > 0)
		{
			lastDisease = CoreData.getEntity(CDDisease.class, id);
		}
		
		super.onRestoreInstanceState(state);
	}
	
	private void showDiseases(CDCountry country)
	{
		HashSet<CDDisease> items_set = country.getRDiseases();
		String[] keys = {"astatus", "aname"};
		// The diseases are sorted by status and then by name, so rows inside each status section
		// come out in name order.
		ArrayList<CDDisease> items = CoreData.sort(items_set, keys);
		
		LinearLayout list = (LinearLayout) findViewById(R.id.content);
		LayoutInflater inflater = getLayoutInflater();

		String lastStatus = null;
		
		// The three known statuses always come first in this fixed order, and any other status is
		// appended in first-seen order. For example, statuses {Aanbevolen, Reizen, Epidemie} give
		// the passes Epidemie, Verplicht, Aanbevolen, Reizen, and the Verplicht pass adds no rows.
		ArrayList<String> filters = new ArrayList<String>();
		filters.add("Epidemie");
		filters.add("Verplicht");
		filters.add("Aanbevolen");
		
		for (CDDisease disease : items) 
		{
			if (!filters.contains(disease.getAStatus()))
				filters.add(disease.getAStatus());
		}
		
		// Each pass rescans the whole sorted list, so all rows of one status are added together.
		for (String filter : filters)
		{
			for (CDDisease disease : items) 
			{
				if (disease.getAStatus().equals(filter))
				{
					
					View cell = inflater.inflate(R.layout.common_listitem, null);
					// A header is shown only on the first row of each status, because a status's
					// rows are added consecutively. Later rows keep the layout's default header
					// visibility.
					if (lastStatus == null || !lastStatus.equals(disease.getAStatus()))
					{
						lastStatus = disease.getAStatus();
						TextView sh = (TextView)cell.findViewById(R.id.sectionHeader);
						if (lastStatus.equals("Epidemie"))
							sh.setText("Epidemieën");
						else if (lastStatus.equals("Verplicht"))
							sh.setText("Verplichte vaccinaties");
						else if (lastStatus.equals("Aanbevolen"))
							sh.setText("Aanbevolen vaccinaties");
						else
							sh.setText(lastStatus);
						sh.setVisibility(View.VISIBLE);
					}
					
					TextView tv = (TextView) cell.findViewById(R.id.title);
					tv.setText(disease.getAName());
					
					View chevron = cell.findViewById(R.id.chevron);
					chevron.setVisibility(View.VISIBLE);
					// A non-clickable chevron lets taps on it reach the cell's own click listener.
					chevron.setClickable(false);
					
					cell.findViewById(R.id.spacer).setVisibility(View.VISIBLE);
					
					// The tag carries the disease to onClick, which casts it back.
					cell.setTag(disease);
					cell.setOnClickListener(this);
					
					list.addView(cell);
				}
			}
		}
	}
	
	public void onClick(View v)
	{
		lastDisease = (CDDisease)v.getTag();
		
		Log.v("ggd", "disaese: " + lastDisease);
		showDialog(DIALOG_DISEASEDETAILS);
	}

	public void detailActionPressed(View button)
	{
		startActivity(new Intent(this, GGDAddressListActivity.class));
	}
	
	/**
	 * Android keeps the dialog that onCreateDialog built for this id, so its placeholder title and
	 * message are replaced here on every showing.
	 */
	public void onPrepareDialog(int id, Dialog d)
	{
		if(id == DIALOG_DISEASEDETAILS)
		{
			AlertDialog alert = (AlertDialog) d;
			alert.setTitle(lastDisease.getAName());
			alert.setMessage(lastDisease.getABodytext());
		}
		else
		{
			super.onPrepareDialog(id, d);
		}
	}

	protected Dialog onCreateDialog(int type)
	{
		Dialog dialog;

		if(type == DIALOG_COUNTRYWARNING)
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("Waarschuwing");
			alert.setMessage(R.string.warning_country);
        	alert.setNeutralButton("OK", null);
        	dialog = alert.create();
		}
		else if(type == DIALOG_DISEASEDETAILS)
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("Vaccinatie");
			// This is a placeholder; onPrepareDialog overwrites it with lastDisease's body text.
			alert.setMessage("Info");
        	alert.setNeutralButton("OK", null);
        	dialog = alert.create();
		}
		else
		{
			dialog = super.onCreateDialog(type);
		}
		
		return dialog;
	}
}
