package com.taldarel.cannithcrafting;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

/**
 * Shows a fixed layout and menu and keeps no state of its own.
 */
public class CraftingBuild extends Activity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crafting_build);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_crafting_build, menu);
		return true;
	}

}
