/*
 * Lets the user pick a suffix shard that fits the prefix, plus, item type and bound setting held
 * in CannithApplication. onCreate reads the showDescriptions preference and wires the search
 * button, the shard-type radio group and both filter checkboxes. Each of these reruns
 * loadSuffixShards, which queries Database.getSuffixes and swaps in a new ShardRow. The tapped
 * ShardDetail becomes the application's suffix, and the screen finishes with RESULT_OK. This
 * happens directly, or after a confirmation dialog that shows the effect description when
 * descriptions are enabled.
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

public class SelectSuffix extends Activity {
	/**
	 * Rebuilt on each reload. The click listeners always go through this field to reach the
	 * adapter currently shown.
	 */
	protected ShardRow shardList;
	/**
	 * Holds the tapped row until the dialog's Select button runs, which is after onItemClick has
	 * returned.
	 */
	private int lastPosition;
	/**
	 * Taken from CannithPrefs once per creation of this screen, defaulting to false when the key
	 * is absent.
	 */
	private Boolean showDescriptions;
	/**
	 * Stays null until the search button is pressed. After that, every reload uses the last
	 * submitted text.
	 */
	private String filter;
	/**
	 * SelectPrefix uses the same preferences file name.
	 */
	public static final String PREFS_NAME = "CannithPrefs";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Boolean canSetTitle = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_select_suffix);

		if ( canSetTitle ) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar);
		}

		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		showDescriptions = settings.getBoolean("showDescriptions", false);

		filter = null;

		ImageButton searchButton = (ImageButton)findViewById(R.id.btnFilterSuffix);
		searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText searchBox = (EditText)findViewById(R.id.txtSuffixSearch);
				// The text is stored in the field, so later reloads triggered by the radio group
				// or the checkboxes keep it.
				filter = searchBox.getText().toString();
				InputMethodManager imm = (InputMethodManager)getSystemService(
						Context.INPUT_METHOD_SERVICE);
				// The search box's window token, as no view may hold the focus.
				imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
				loadSuffixShards();
			}
		});

		// Changing the shard type reloads the list using the new button's position.
		RadioGroup shardType = (RadioGroup)findViewById(R.id.sufShardType);
		shardType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				loadSuffixShards();
			}
		});

		CheckBox sufFilterCaster = (CheckBox)findViewById(R.id.sufFilterCaster);
		sufFilterCaster.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				loadSuffixShards();
			}
		});
		
		CheckBox sufFilterSkills = (CheckBox)findViewById(R.id.sufFilterSkills);
		sufFilterSkills.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				loadSuffixShards();
			}
		});

		// Loads the list once all the listeners are in place, using the initial state of the
		// controls.
		this.loadSuffixShards();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_select_suffix, menu);
		return true;
	}

	private void loadSuffixShards() {
		Database DB = new Database(this);
		ListView suffixes = (ListView)findViewById(R.id.lstSuffixes);
		// An empty prefix slot, or one named "none" in any letter case, is passed as 0.
		int prefix = 0;

		if ( !((CannithApplication)getApplication()).prefix.ShardName.equalsIgnoreCase("none") ) {
			prefix = ((CannithApplication)getApplication()).prefix.id;
		}

		int plus = 0;

		if ( !((CannithApplication)getApplication()).plus.ShardName.equalsIgnoreCase("none") ) {
			plus = ((CannithApplication)getApplication()).plus.id;
		}

		RadioGroup shardType = (RadioGroup)findViewById(R.id.sufShardType);
		int radioID = shardType.getCheckedRadioButtonId();
		// The position of the checked button among the group's children is what selects the shard
		// type. For example, the first button gives idx 0.
		View radioButton = shardType.findViewById(radioID);
		int idx = shardType.indexOfChild(radioButton);

		// Stays null when the chosen item type is named "none". Otherwise the type's name, not its
		// id, goes to the query.
		String itemType = null;

		if ( !((CannithApplication)getApplication()).type.ShardName.equalsIgnoreCase("none") ) {
			itemType = ((CannithApplication)getApplication()).type.ShardName;
		}

		// For example, unbound true gives boundType 1 for ShardRow, while getSuffixes receives the
		// boolean itself.
		int boundType = 0;
		if ( ((CannithApplication)getApplication()).unbound ) {
			boundType = 1;
		}

		CheckBox sufCaster = (CheckBox)findViewById(R.id.sufFilterCaster);
		CheckBox sufSkill = (CheckBox)findViewById(R.id.sufFilterSkills);
		
		// The caster and skills filters are read afresh from their checkboxes on every reload.
		shardList = new ShardRow(this, DB.getSuffixes(itemType, idx, prefix, plus, filter, sufCaster.isChecked(), sufSkill.isChecked(),
				((CannithApplication)getApplication()).unbound), boundType);

		suffixes.setClickable(true);
		suffixes.setAdapter(shardList);
		suffixes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// Recorded so the dialog's Select button can find this row later.
				lastPosition = position;
				// Choosing the "None" row skips the description dialog and returns at once.
				if ( ((ShardDetail)shardList.getItem(position)).ShardName == "None" ) {
					((CannithApplication)getApplication()).suffix = (ShardDetail)shardList.getItem(position);
					setResult(RESULT_OK);
					finish();
				}
				else {
					if (showDescriptions) {
						AlertDialog ad = new AlertDialog.Builder(view.getContext()).create();
						// Not cancelable, so only Cancel or Select can close it.
						ad.setCancelable(false);
						ad.setMessage(((ShardDetail)shardList.getItem(position)).EffectDescription);
						ad.setButton(DialogInterface.BUTTON2, "Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Cancel closes the dialog and leaves the stored suffix unchanged.
								dialog.dismiss();
							}
						});
						ad.setButton(DialogInterface.BUTTON1, "Select", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								((CannithApplication)getApplication()).suffix = (ShardDetail)shardList.getItem(lastPosition);
								setResult(RESULT_OK);
								dialog.dismiss();
								finish();
							}
						});
						ad.show();						
					}
					else {
						((CannithApplication)getApplication()).suffix = (ShardDetail)shardList.getItem(position);
						setResult(RESULT_OK);
						finish();						
					}
				}
			}
		});
	}
}
