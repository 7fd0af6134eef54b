/*
 * Shows a two-tab screen for one exam. It reads three string extras from the launching intent,
 * creates a session and runs its login check. It then hosts one activity per tab, passing each the
 * same three extras under the same keys. The options menu is rebuilt each time it is prepared. Its
 * close item restarts the task at SchoolMainActivity.
 */
package com.dravemex.dravemex;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

public class GraphMainActivity extends TabActivity {

	/**
	 * Copied from the launching intent's extras and forwarded unchanged to both tab activities.
	 */
	public String esName, examstartDate, graphaction;
	private TabHost tabHost;
	private static String webschoolid;
	/**
	 * These keys are used both to read the incoming extras and to write the tab intents' extras,
	 * so each child activity must read them under the same names.
	 */
	public static final String EXTRA_ESNAME = "gt";
	public static final String EXTRA_EXAMSTARTDATE = "gm";
	public static final String EXTRA_ACTION = "Action";
	/**
	 * Session Management Class
	 */
	SessionsMgmt session;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_graph_main);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		// set up intent
		Intent intent = getIntent();
		// The three reads below expect the launching intent to carry these extras.
		Bundle extras = intent.getExtras();
		// get data from intent
		esName = extras.getString(EXTRA_ESNAME);
		examstartDate = extras.getString(EXTRA_EXAMSTARTDATE);
		graphaction = extras.getString(EXTRA_ACTION);
		// Session class instance
		session = new SessionsMgmt(getApplicationContext());
		// get school id
		webschoolid = session.pref.getString("schoolid", null);
		// call to check login status
		session.checkLogin();

		// The tabs are built only after the session is created and checkLogin has run.
		tabHost = getTabHost();

		// Tab for graph
		TabSpec examspec = tabHost.newTabSpec("Graph");
		// setting title for the Tab
		examspec.setIndicator("Graph");
		// Each tab hosts a full activity whose intent carries the same exam name, start date and
		// action.
		Intent examIntent = new Intent(this, GraphViewActivity.class);
		// intent pass data
		examIntent.putExtra(EXTRA_ESNAME, esName);
		examIntent.putExtra(EXTRA_EXAMSTARTDATE, examstartDate);
		examIntent.putExtra(EXTRA_ACTION, graphaction);
		examspec.setContent(examIntent);

		// Tab for graph by subject
		TabSpec subjectspec = tabHost.newTabSpec("Marks Obtained");
		// The tag given to newTabSpec identifies the tab, while this string is only the visible
		// label.
		subjectspec.setIndicator("Marks Optained");

		// intent pass data
		Intent subjectIntent = new Intent(this, GraphSubjectViewActivity.class);
		subjectIntent.putExtra(EXTRA_ESNAME, esName);
		subjectIntent.putExtra(EXTRA_EXAMSTARTDATE, examstartDate);
		subjectIntent.putExtra(EXTRA_ACTION, graphaction);
		subjectspec.setContent(subjectIntent);

		// This tab is added first, so it sits at index 0 and is the one shown when the screen
		// opens.
		tabHost.addTab(subjectspec);
		tabHost.addTab(examspec);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		tabHost.getCurrentTab();
		// This method runs each time the menu is about to be shown. Clearing before inflating
		// stops menu_top_graph's items from being added again on every pass.
		menu.clear();
		inflater.inflate(R.menu.menu_top_graph, menu);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case R.id.action_close:
			Intent intent = new Intent(this, SchoolMainActivity.class);
			// CLEAR_TASK together with NEW_TASK drops every activity in the current task, this one
			// included, and makes SchoolMainActivity the new root.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			break;
		}
		// Every item, close included, still reaches the superclass handler after the switch.
		return super.onOptionsItemSelected(item);
	}
}
