/*
 * Lets the user pick a prefix shard that fits the suffix, plus, item type and bound setting
 * already held in CannithApplication. onCreate reads the showDescriptions preference and wires the
 * search button, the shard-type radio group and the two filter checkboxes. Each of these reruns
 * loadPrefixShards, which requeries Database.getPrefixes and replaces the list adapter. A tap on a
 * row stores its ShardDetail as the application's prefix and finishes with RESULT_OK. This happens
 * at once, or, when descriptions are on, after the user confirms in a dialog that shows the row's
 * effect description.
 */
package com.taldarel.cannithcrafting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;

public class SelectPrefix extends Activity {
	/**
	 * Replaced on every reload. The listeners read the current adapter through this field.
	 */
	protected ShardRow shardList;
	/**
	 * The position of the last tapped row. The dialog's Select button reads it after the item
	 * click handler has already returned.
	 */
	private int lastPosition;
	/**
	 * The search box text, set only when the search button is pressed. It stays null until then,
	 * so the first load runs without a text filter.
	 */
	private String filter;
	/**
	 * Read once in onCreate, so a change to the preference takes effect the next time this screen
	 * is created.
	 */
	private Boolean showDescriptions;
	/**
	 * SelectSuffix reads the same preferences file name.
	 */
	public static final String PREFS_NAME = "CannithPrefs";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Boolean canSetTitle = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_select_prefix);

		if ( canSetTitle ) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar);
		}

		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		showDescriptions = settings.getBoolean("showDescriptions", false);

		filter = null;

		ImageButton searchButton = (ImageButton)findViewById(R.id.btnFilterPrefix);
		searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText searchBox = (EditText)findViewById(R.id.txtPrefixSearch);
				// The captured text is reused by later reloads from the radio group or the
				// checkboxes, until the button is pressed again.
				filter = searchBox.getText().toString();
				InputMethodManager imm = (InputMethodManager)getSystemService(
						Context.INPUT_METHOD_SERVICE);
				// The search box's window token, as no view may hold the focus.
				imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
				loadPrefixShards();
			}
		});

		// Any change of shard type reloads the list with the newly checked button's index.
		RadioGroup shardType = (RadioGroup)findViewById(R.id.preShardType);
		shardType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				loadPrefixShards();
			}
		});
		
		CheckBox preFilterCaster = (CheckBox)findViewById(R.id.preFilterCaster);
		preFilterCaster.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				loadPrefixShards();
			}
		});
		
		CheckBox preFilterSkills = (CheckBox)findViewById(R.id.preFilterSkills);
		preFilterSkills.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				loadPrefixShards();
			}
		});

		// The first load runs after every listener is attached. It uses whichever radio button and
		// checkbox states the layout starts with.
		this.loadPrefixShards();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_select_prefix, menu);
		return true;
	}

	private void loadPrefixShards() {
		Database DB = new Database(this);
		ListView prefixes = (ListView)findViewById(R.id.lstPrefixes);
		// Zero means no suffix. A suffix named "none", in any letter case, is treated the same
		// way.
		int suffix = 0;

		if ( !((CannithApplication)getApplication()).suffix.ShardName.equalsIgnoreCase("none") ) {
			suffix = ((CannithApplication)getApplication()).suffix.id;
		}

		int plus = 0;

		if ( !((CannithApplication)getApplication()).plus.ShardName.equalsIgnoreCase("none") ) {
			plus = ((CannithApplication)getApplication()).plus.id;
		}

		RadioGroup shardType = (RadioGroup)findViewById(R.id.preShardType);
		// The query receives the checked button's position within the group, not its view id. For
		// example, the third button gives idx 2.
		int radioID = shardType.getCheckedRadioButtonId();
		View radioButton = shardType.findViewById(radioID);
		int idx = shardType.indexOfChild(radioButton);

		String itemType = null;

		if ( !((CannithApplication)getApplication()).type.ShardName.equalsIgnoreCase("none") ) {
			itemType = ((CannithApplication)getApplication()).type.ShardName;
		}

		// boundType is 1 when unbound is set and 0 otherwise. The same flag also goes to
		// getPrefixes as a boolean.
		int boundType = 0;
		if ( ((CannithApplication)getApplication()).unbound ) {
			boundType = 1;
		}
		
		CheckBox preCaster = (CheckBox)findViewById(R.id.preFilterCaster);
		CheckBox preSkill = (CheckBox)findViewById(R.id.preFilterSkills);
		
		// Both checkboxes are read again on each reload, so the query always uses their current
		// state.
		shardList = new ShardRow(this, DB.getPrefixes(itemType, idx, suffix, plus, filter, preCaster.isChecked(), preSkill.isChecked(), 
				((CannithApplication)getApplication()).unbound), boundType);

		prefixes.setClickable(true);
		prefixes.setAdapter(shardList);
		prefixes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// Saved for the dialog's Select button, which fires later.
				lastPosition = position;
				// The "None" row is stored and returned straight away, without a description
				// dialog.
				if ( ((ShardDetail)shardList.getItem(position)).ShardName == "None" ) {
					((CannithApplication)getApplication()).prefix = (ShardDetail)shardList.getItem(position);
					setResult(RESULT_OK);
					finish();
				}
				else {
					if (showDescriptions) {
						AlertDialog ad = new AlertDialog.Builder(view.getContext()).create();
						// Because the dialog is not cancelable, it closes only through Cancel or
						// Select.
						ad.setCancelable(false);
						ad.setMessage(((ShardDetail)shardList.getItem(position)).EffectDescription);
						ad.setButton(DialogInterface.BUTTON2, "Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Cancel only closes the dialog, leaving the list and the stored
								// prefix as they were.
								dialog.dismiss();
							}
						});
						ad.setButton(DialogInterface.BUTTON1, "Select", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								((CannithApplication)getApplication()).prefix = (ShardDetail)shardList.getItem(lastPosition);
								setResult(RESULT_OK);
								dialog.dismiss();
								finish();
							}
						});
						ad.show();						
					}
					else {
						((CannithApplication)getApplication()).prefix = (ShardDetail)shardList.getItem(position);
						setResult(RESULT_OK);
						finish();						
					}
				}
			}
		});
	}
}
