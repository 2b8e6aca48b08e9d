/*
 * Builds a three-tab home screen in which the Crafting, Searching and Settings tabs each host
 * their own activity, then starts a database update handler. The custom title bar layout is
 * applied only when the window grants the custom-title feature.
 */
package com.taldarel.cannithcrafting;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

public class EntryPage extends TabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The feature request has to come before setContentView; its result decides whether the
		// custom title layout is set below.
		Boolean createdFeature = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_entry_page);
		if ( createdFeature ) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar);
		}
		
		TabHost tabHost = getTabHost();
		Intent intent;
		TabSpec craftSpec;
		TabSpec searchSpec;
		TabSpec settingsSpec;
		
		craftSpec = tabHost.newTabSpec("Crafting");
		craftSpec.setIndicator("Crafting");
		intent = new Intent(this, CraftingActivity.class);
		craftSpec.setContent(intent);

		searchSpec = tabHost.newTabSpec("Searching");
		searchSpec.setIndicator("Searching");
		intent = new Intent(this, SearchingActivity.class);
		searchSpec.setContent(intent);
		
		settingsSpec = tabHost.newTabSpec("Settings");
		settingsSpec.setIndicator("Settings");
		intent = new Intent(this, SettingsActivity.class);
		settingsSpec.setContent(intent);
		
		
		// Tabs appear in the order they are added, so Crafting is the first tab and the one shown
		// at start.
		tabHost.addTab(craftSpec);
		tabHost.addTab(searchSpec);
		tabHost.addTab(settingsSpec);
		
		// The update starts only after all three tabs exist, and is passed the single argument
		// "DBUpdates".
		DBUpdateHandler dbUpdate = new DBUpdateHandler(this);
		dbUpdate.execute("DBUpdates");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_entry_page, menu);
		return true;
	}

}
