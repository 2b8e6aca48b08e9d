package com.taldarel.cannithcrafting;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.widget.CheckBox;
import android.widget.TextView;

/**
 * Lets the user set crafting levels per school and two display toggles, all persisted in the
 * "CannithPrefs" SharedPreferences file that ShardRow also reads.
 */
public class SettingsActivity extends Activity {
	// constant used for internal app storage of preferences
	public static final String PREFS_NAME = "CannithPrefs";
	
	// data used to store user's inputs and what to display to user
	private int arcLevel, divLevel, eleLevel, anyLevel;
	private String dbVersion;
	private Boolean hideUncraftable, showDescriptions;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_settings, menu);
		return true;
	}
	

	@Override
	public void onStart() {
		super.onStart();
		
		// retrieves last settings used (or default settings if first time opened) from SharedPreferences
		loadSettings();
		
		// Fields are filled in onStart rather than onCreate so values saved elsewhere since the
		// last visit are shown again when the screen returns.
		TextView txtArcane = (TextView)findViewById(R.id.txtArcane);
        txtArcane.setText(Integer.toString(arcLevel));

        TextView txtDivine = (TextView)findViewById(R.id.txtDivine);
        txtDivine.setText(Integer.toString(divLevel));
        
        TextView txtElemental = (TextView)findViewById(R.id.txtElemental);
        txtElemental.setText(Integer.toString(eleLevel));
        
        TextView txtDBVersion = (TextView)findViewById(R.id.txtDBVersion);
        txtDBVersion.setText("Data Last Updated: " + dbVersion);
        
        CheckBox cb_hideUncraftable = (CheckBox)findViewById(R.id.cb_hideUncraftable);
        cb_hideUncraftable.setChecked(hideUncraftable);
        
        CheckBox showDescriptionsCB = (CheckBox)findViewById(R.id.cb_showDescriptions);
        showDescriptionsCB.setChecked(showDescriptions);
	}
	
	protected void loadSettings() {
		// retrieves user settings from SharedPreferences
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// Every level defaults to 150, the cap applied on save, so a first run treats every shard
		// as fully craftable.
		arcLevel 			= settings.getInt("arcLevel", 150);
		divLevel 			= settings.getInt("divLevel", 150);
		eleLevel 			= settings.getInt("eleLevel", 150);
		anyLevel 			= settings.getInt("anyLevel", 150);
		// dbVersion is only read and shown here; this screen never writes "lastDBUpdate".
		dbVersion 			= settings.getString("lastDBUpdate", "Jan 01, 1970");
		hideUncraftable		= settings.getBoolean("hideUncraftable", false);
		showDescriptions 	= settings.getBoolean("showDescriptions", false);
	}
	
	// Reads a level field; empty or non-numeric text gives back the level held before.
	private int readLevel(TextView field, int level) {
		try {
			return Integer.parseInt(field.getText().toString());
		} catch (NumberFormatException e) {
			return level;
		}
	}
	
	@Override
    public void onPause() {
		super.onPause();
		
		// retrieves last settings from SharedPreferences and sets up saving the values
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // retrieves the last entered values from the screen on pause
        TextView txtArcane 		= (TextView)findViewById(R.id.txtArcane);
        arcLevel 				= readLevel(txtArcane, arcLevel);
        
        TextView txtDivine 		= (TextView)findViewById(R.id.txtDivine);
        divLevel 				= readLevel(txtDivine, divLevel);
        
        TextView txtElemental 	= (TextView)findViewById(R.id.txtElemental);
        eleLevel 				= readLevel(txtElemental, eleLevel);
        
        CheckBox cb_hideUncraftable = (CheckBox)findViewById(R.id.cb_hideUncraftable);
        hideUncraftable	= cb_hideUncraftable.isChecked();
        
        CheckBox showDescriptionsCB = (CheckBox)findViewById(R.id.cb_showDescriptions);
        showDescriptions = showDescriptionsCB.isChecked();

        // makes sure that the values are no bigger than the max level available
        arcLevel 	= Math.min(150, arcLevel);
        divLevel 	= Math.min(150, divLevel);
        eleLevel 	= Math.min(150, eleLevel);
        // anyLevel is derived, never edited directly: it is the highest of the three levels. For
        // example, 120, 90 and 150 give 150. It is used for shards whose school is none of the
        // three.
        anyLevel	= Math.max(arcLevel, Math.max(divLevel, eleLevel));
        
        // saves the levels to shared preferences
        editor.putInt("arcLevel", arcLevel);
        editor.putInt("divLevel", divLevel);
        editor.putInt("eleLevel", eleLevel);
        editor.putInt("anyLevel", anyLevel);
        editor.putBoolean("hideUncraftable", hideUncraftable);
        editor.putBoolean("showDescriptions", showDescriptions);
        
        // Don't forget to commit your edits!!!
        editor.commit();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		// retrieves last settings from SharedPreferences and sets up saving the values
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // retrieves the last entered values from the screen on stop
        TextView txtArcane 		= (TextView)findViewById(R.id.txtArcane);
        // This repeats the onPause save; onStop normally follows onPause, so both writes store the
        // same values.
        arcLevel 				= readLevel(txtArcane, arcLevel);
        
        TextView txtDivine 		= (TextView)findViewById(R.id.txtDivine);
        divLevel 				= readLevel(txtDivine, divLevel);
        
        TextView txtElemental 	= (TextView)findViewById(R.id.txtElemental);
        eleLevel 				= readLevel(txtElemental, eleLevel);
        
        CheckBox cb_hideUncraftable = (CheckBox)findViewById(R.id.cb_hideUncraftable);
        hideUncraftable	= cb_hideUncraftable.isChecked();
        
        CheckBox showDescriptionsCB = (CheckBox)findViewById(R.id.cb_showDescriptions);
        showDescriptions = showDescriptionsCB.isChecked();

        // makes sure that the values are no bigger than the max level available
        arcLevel 	= Math.min(150, arcLevel);
        divLevel 	= Math.min(150, divLevel);
        eleLevel 	= Math.min(150, eleLevel);
        anyLevel	= Math.max(arcLevel, Math.max(divLevel, eleLevel));
        
        // saves the levels to shared preferences
        editor.putInt("arcLevel", arcLevel);
        editor.putInt("divLevel", divLevel);
        editor.putInt("eleLevel", eleLevel);
        editor.putInt("anyLevel", anyLevel);
        editor.putBoolean("hideUncraftable", hideUncraftable);
        editor.putBoolean("showDescriptions", showDescriptions);
        
        // Don't forget to commit your edits!!!
        editor.commit();
	}
}
