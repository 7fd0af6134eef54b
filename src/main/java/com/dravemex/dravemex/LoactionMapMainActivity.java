package com.dravemex.dravemex;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabHost;

/**
 * Two-tab screen: a location-address tab and a map tab. Both tabs receive the same two extras that
 * this activity was started with.
 */
public class LoactionMapMainActivity extends TabActivity {

	public static final String EXTRA_TRACKID = "gt";
	public static final String EXTRA_WEBID = "webt";
	public String exTrackID, exWebID;
	
	SessionsMgmt session;
	private static String webschoolid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loaction_map_main);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		// The launching intent must carry extras. Both values are only read here and passed on
		// unchanged to the tabs.
		Bundle extras = getIntent().getExtras();
		exTrackID = extras.getString(EXTRA_TRACKID);
		exWebID = extras.getString(EXTRA_WEBID);
		
		session = new SessionsMgmt(getApplicationContext());
		session.checkLogin();
		
		webschoolid = session.pref.getString("schoolid", null);
		
		TabHost tabHost = getTabHost();
		
		// Tab for the location address
		TabHost.TabSpec locationspec = tabHost.newTabSpec("Location");
		// setting Title for the Tab
		locationspec.setIndicator("Location");
		Intent locationaddIntent = new Intent(this, LocationAddressActivity.class);
		// The address tab gets the values under the same keys this screen reads them with.
		locationaddIntent.putExtra("gt", exTrackID);
		locationaddIntent.putExtra("webt", exWebID);
		locationspec.setContent(locationaddIntent);
		 
		// Tab for the map
		TabHost.TabSpec mapspec = tabHost.newTabSpec("Map");        
		mapspec.setIndicator("Map");
		Intent mapIntent = new Intent(this, MapActivity.class);
		// The map tab gets the values under "gt2" and "webt2" instead. These keys must match what
		// MapActivity reads.
		mapIntent.putExtra("gt2", exTrackID);
		mapIntent.putExtra("webt2", exWebID);
		mapspec.setContent(mapIntent);
				 
		    // Adding all TabSpec to TabHost
		tabHost.addTab(locationspec); // Adding location tab
		tabHost.addTab(mapspec);      // Adding map tab
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_top, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		//Action in action bar on click
		if (id == R.id.action_close) {
			
			Intent clsintent = new Intent(this, SchoolMainActivity.class);
			// NEW_TASK with CLEAR_TASK empties the task, so the main screen becomes its only
			// activity. Back does not return here.
			clsintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
		            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(clsintent);
		}
		return super.onOptionsItemSelected(item);
	}

}
