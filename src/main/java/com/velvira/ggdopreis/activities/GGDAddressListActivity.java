/*
 * Lists addresses sorted either by region, city and street or by a stored distance to the device,
 * and opens GGDAddressDetailActivity for a tapped row. The header button toggles sortDistance.
 * Turning it on registers myLocationListener through LocationUtils, and each fix that has moved
 * more than 100 m rewrites zadistance for every address and requeries the cursor. Each sort or
 * search change rebuilds the managed cursor through createCursor and passes the mode flags to the
 * adapter. sortDistance survives recreation through the saved instance state, and the listener is
 * unregistered in onDestroy.
 */
package com.velvira.ggdopreis.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.telnerex.CoreData;
import com.telnerex.CoreDataCursor;
import com.telnerex.CoreDataEntity;
import com.velvira.ggdopreis.GGDBaseActivity;
import com.velvira.ggdopreis.R;
import com.velvira.ggdopreis.adapters.AddressAdapter;
import com.velvira.ggdopreis.model.CDAddress;
import com.velvira.ggdopreis.utils.LocationUtils;
import com.velvira.ggdopreis.utils.Log;

public class GGDAddressListActivity extends GGDBaseActivity {

	AddressAdapter adapter;
	CoreDataCursor<CDAddress> cursor;
	String query = "";
	boolean sortDistance = false;
	Button sortDistanceButton;
	Location lastLocation = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_list);
		setText(R.id.titlebar, "Adressen");
		
		// Restored before setHeaders so that the button label and location listening match the
		// saved mode.
		if (savedInstanceState != null) {
			sortDistance = savedInstanceState.getBoolean("sortDistance");
		}
		
		findViewById(R.id.searchbar).setVisibility(View.GONE);
		
		// setHeaders has to come first, because setSortDistance uses sortDistanceButton, which
		// setHeaders assigns, and the header is added before the adapter is set.
		setHeaders();
		setAdapter();
		setSearchFilter();
	}
	
	@Override
	public void onDestroy() {
		// Unregisters the listener so location updates stop reaching this activity once it is
		// destroyed.
		LocationUtils.stopInformingObject(myLocationListener);
		super.onDestroy();
	}
	
	@Override
	public void onSaveInstanceState(Bundle state) {
		state.putBoolean("sortDistance", sortDistance);
		super.onSaveInstanceState(state);
	}
	
	private void setHeaders() {
		ListView listview = (ListView) findViewById(R.id.listView);
		View v = getLayoutInflater().inflate(R.layout.sorting_button, null);
		sortDistanceButton = (Button) v.findViewById(R.id.button_sort);
		setSortDistance(sortDistance);
		listview.addHeaderView(v);
	}
	
	/**
	 * Flips the mode, then reuses onSearchTextChanged with the unchanged query to rebuild the
	 * cursor in the new order.
	 */
	public void sortPressed(View v) {
		setSortDistance(!sortDistance);
		onSearchTextChanged(query);
	}
	
	private void setSortDistance(boolean sortDist) {
		// With no location provider enabled, distance sorting is refused and DIALOG_NOGPS is shown;
		// sortDistance keeps its old value.
		if (sortDist && !LocationUtils.isSomeLocationProviderEnabled(this)) {
			// No location providers were found enabled.
			showDialog(DIALOG_NOGPS);
			
		} else {
			// The label names the other mode, the one that a press switches to.
			sortDistance = sortDist;		
			sortDistanceButton.setText(sortDistance? "Zoek op regio" : "Zoek in de buurt");
			if (sortDistance) {
				// Updates are requested only while distance sorting is on and are stopped
				// otherwise.
				LocationUtils.startInformingObject(this, myLocationListener);
			} else {
				LocationUtils.stopInformingObject(myLocationListener);
			}
		}
	}
	
	// location stuff
	LocationListener myLocationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			Log.v("ggd", "location changed: "+location);
			locationUpdated(location);
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

	};
	
	/**
	 * The starting value of 1000000 makes the first fix always pass the 100 m threshold. Later
	 * fixes within 100 m of the last accepted one are ignored, and lastLocation only moves when
	 * the table is rewritten.
	 */
	protected void locationUpdated(Location l) {
		float dist = 1000000;
		if (lastLocation != null) {
			dist = lastLocation.distanceTo(l);
		}
		Log.v("ggd", "location dist: "+dist);
		if (dist > 100) {
			String lat = ""+l.getLatitude();
			String lon = ""+l.getLongitude();
			// zadistance is a squared-degree ordering key, not metres: the squared longitude
			// difference is weighted by 0.372 and added to the squared latitude difference. For
			// example, an address 0.01 degrees north and 0.01 degrees east gives 0.0001 +
			// 0.0000372 = 0.0001372.
			CoreData.execSQL("update zcdaddress set zadistance = (zalat-"+lat+")*(zalat-"+lat+")+(zalon-"+lon+")*(zalon-"+lon+")*0.372");
			lastLocation = l;
			// Requery makes the current cursor re-read the updated column, so a distance-sorted
			// list reorders without a new cursor.
			cursor.requery();
		}
	}

	public void cellClicked(View v) {
		CoreDataEntity item = (CoreDataEntity) v.getTag();
		Intent i = new Intent(this, GGDAddressDetailActivity.class);
		i.putExtra("item", item.getPK());
		startActivity(i);
		logFlurry("kies ggd");
	}

	/**
	 * Builds the same flag pair as setAdapter, recomputed for the current query and mode.
	 */
	@Override
	protected void onSearchTextChanged(String txt) {
		query = txt;
		stopManagingCursor(cursor);
		cursor = createCursor();
		startManagingCursor(cursor);
		adapter.changeCursor(cursor, !sortDistance && query.equals(""), sortDistance);
	}

	private void setAdapter() {
		ListView listview = (ListView) findViewById(R.id.listView);
		cursor = createCursor();
		startManagingCursor(cursor);
		adapter = new AddressAdapter(this, cursor, true, !sortDistance && query.equals(""), sortDistance);

		listview.setFastScrollEnabled(false);
		listview.setAdapter(adapter);
		listview.setEnabled(true);
	}

	/**
	 * The field list includes zadistance and the _id alias that the adapter needs. A non-empty
	 * query matches city, street or region with the same %query% pattern. Distance mode orders
	 * ascending by zadistance, nearest first, once locationUpdated has filled that column.
	 */
	private CoreDataCursor<CDAddress> createCursor() {
		String fields[] = new String[] { "zaregion", "zacity", "zaname", "zanr", "zastreet", "zazipcode", "zadistance", "_rowid_ _id", "z_pk" };
		String where = null;
		String args[] = null;
		if (query.length() > 0) {
			where = "zacity LIKE ? OR zastreet LIKE ? OR zaregion LIKE ?";
			String q = "%" + query + "%";
			args = new String[] { q, q, q };
		}
		String s = sortDistance ? "zadistance" : "zaregion,zacity,zastreet";
		return CoreData.getEntityCursor(CDAddress.class, fields, where, args, s);
	}

	
	/**
	 * Builds the dialog shown when distance sorting is requested while no location provider is
	 * enabled. "Niet nu" only dismisses it, "Instellingen" opens the system location settings, and
	 * other ids go to the base class.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog;    
	    switch(id) {
	    case DIALOG_NOGPS:
	    	AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("Geen GPS");
			alert.setMessage(R.string.message_nogps);
			alert.setNeutralButton("Niet nu", null);
			
			DialogInterface.OnClickListener settingsClickListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
				}
			};
			alert.setPositiveButton("Instellingen", settingsClickListener);
	    	dialog = alert.create();
	    	break;
	    default:
	        dialog = super.onCreateDialog(id);
	    }
	    return dialog;
	}

}
