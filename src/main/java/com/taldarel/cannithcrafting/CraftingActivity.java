/*
 * Runs the crafting form screen. Tapping any of the four text fields opens a picker activity, and
 * when the picker returns, the chosen shard names are read back from the shared CannithApplication
 * fields rather than from the result Intent. Each check box writes its state straight into the
 * same application object. The craft button turns the prefix, suffix and plus choices into integer
 * ids and passes them to CraftingSteps as extras. The reset button clears the fields and puts
 * fresh shard details in place. A banner ad is added at the bottom of the layout and released in
 * onDestroy.
 */
package com.taldarel.cannithcrafting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class CraftingActivity extends Activity implements View.OnClickListener {

	/**
	 * Kept as a field so onDestroy can release the same ad view that onCreate built.
	 */
	private AdView adView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crafting);
		EditText itemTypeText = (EditText) findViewById(R.id.txtItemType);
		// Clicks on this and the other three text fields go to onClick, which opens the picker
		// that matches the field's id.
		itemTypeText.setOnClickListener(this);
		
		EditText plusText = (EditText) findViewById(R.id.txtPlusShard);
		plusText.setOnClickListener(this);
		
		EditText prefixText = (EditText) findViewById(R.id.txtPrefix);
		prefixText.setOnClickListener(this);
		
		EditText suffixText = (EditText) findViewById(R.id.txtSuffix);
		suffixText.setOnClickListener(this);
		
		ImageButton doCraftButton = (ImageButton) findViewById(R.id.btnDoCraft);
		doCraftButton.setOnClickListener(this);
		
		ImageButton resetButton = (ImageButton) findViewById(R.id.btnResetCrafting);
		resetButton.setOnClickListener(this);
		
		CheckBox masterful = (CheckBox) findViewById(R.id.cbMasterful);
		// Each check box listener copies its state into the application object as soon as it
		// changes, so other activities read the current value without it being passed to them.
		masterful.setOnCheckedChangeListener(new  CheckBox.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				((CannithApplication)getApplication()).masterful = isChecked;
					
			}
		});
		
		CheckBox unbound = (CheckBox) findViewById(R.id.cbUnbound);
		unbound.setOnCheckedChangeListener(new  CheckBox.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				((CannithApplication)getApplication()).unbound = isChecked;
					
			}
		});
		
		CheckBox colorlessBox = (CheckBox) findViewById(R.id.cbColorless);
		colorlessBox.setOnCheckedChangeListener(new  CheckBox.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				((CannithApplication)getApplication()).colorlessSlot = isChecked;
					
			}
		});
		
		CheckBox redBox = (CheckBox) findViewById(R.id.cbRed);
		redBox.setOnCheckedChangeListener(new  CheckBox.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				((CannithApplication)getApplication()).redSlot = isChecked;
					
			}
		});
		
		CheckBox yellowBox = (CheckBox) findViewById(R.id.cbYellow);
		yellowBox.setOnCheckedChangeListener(new  CheckBox.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				((CannithApplication)getApplication()).yellowSlot = isChecked;
					
			}
		});
		
		CheckBox blueBox = (CheckBox) findViewById(R.id.cbBlue);
		blueBox.setOnCheckedChangeListener(new  CheckBox.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				((CannithApplication)getApplication()).blueSlot = isChecked;
					
			}
		});
		
		CheckBox greenBox = (CheckBox) findViewById(R.id.cbGreen);
		greenBox.setOnCheckedChangeListener(new  CheckBox.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				((CannithApplication)getApplication()).greenSlot = isChecked;
					
			}
		});
		
		 // Create the adView
	    adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");

	    // Look up the RelativeLayout with the id mainCraftLayout
	    RelativeLayout layout = (RelativeLayout) findViewById(R.id.mainCraftLayout);

	    // Add the adView to it
	    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
	    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    // Pins the banner to the bottom edge of mainCraftLayout, below the form.
	    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

	    layout.addView(adView, lp);

	    // Initiate a generic request to load it with an ad
	    AdRequest adRequest = new AdRequest();
	    // Ad requests from the emulator are treated as test requests.
	    adRequest.addTestDevice(AdRequest.TEST_EMULATOR);
	    adView.loadAd(adRequest);
		 
	}
	
	@Override
	public void onDestroy() {
	  // adView is only set once onCreate reaches the ad setup, so the null check guards an early
	  // destroy.
	  if (adView != null) {
	    adView.destroy();
	  }
	  super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_crafting, menu);
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code, result code and data are ignored. Whatever picker returned, all four
		// fields are reloaded from the application object. Each field is handled in its own try
		// block, so a failure such as a null ShardName leaves that field as it was and the others
		// still refresh.
		try
		{
			EditText txtPref = (EditText) findViewById(R.id.txtPrefix);
			String curPref = ((CannithApplication) getApplication()).prefix.ShardName;
			// A name of "none", in any letter case, is shown as an empty field rather than the
			// word itself.
			if(curPref.equalsIgnoreCase("none"))
				txtPref.setText("");
			else 
				txtPref.setText(curPref);
				
		}
		catch (Exception e)
		{
			
		}
		
		try
		{
			EditText txtSuff = (EditText) findViewById(R.id.txtSuffix);
			String curSuff = ((CannithApplication) getApplication()).suffix.ShardName;
			if(curSuff.equalsIgnoreCase("none"))
				txtSuff.setText("");
			else 
				txtSuff.setText(curSuff);
				
		}
		catch (Exception e)
		{
			
		}
		
		try
		{
			EditText txtItemType = (EditText) findViewById(R.id.txtItemType);
			String curType = ((CannithApplication) getApplication()).type.ShardName;
			if(curType.equalsIgnoreCase("none"))
				txtItemType.setText("");
			else 
				txtItemType.setText(curType);
				
		}
		catch (Exception e)
		{
			
		}
		
		try
		{
			EditText txtPlus = (EditText) findViewById(R.id.txtPlusShard);
			String curPlus = ((CannithApplication) getApplication()).plus.ShardName;
			if(curPlus.equalsIgnoreCase("none"))
				txtPlus.setText("");
			else 
				txtPlus.setText(curPlus);
				
		}
		catch (Exception e)
		{
			
		}
			
		
	}

	public void onClick(View v)
	{ 
		if (v.getId() == R.id.txtItemType)
		{
			Intent i = new Intent(getApplicationContext(), SelectItemType.class);
			// Every picker is started with request code 0, and onActivityResult does not tell them
			// apart.
			startActivityForResult(i,0);
		} else if (v.getId() == R.id.txtSuffix)
		{
			Intent i = new Intent(getApplicationContext(), SelectSuffix.class);
			startActivityForResult(i,0);
		} else if (v.getId() == R.id.txtPrefix)
		{
			Intent i = new Intent(getApplicationContext(), SelectPrefix.class);
			startActivityForResult(i,0);
		}  else if (v.getId() == R.id.txtPlusShard)
		{
			Intent i = new Intent(getApplicationContext(), SelectPlus.class);
			startActivityForResult(i,0);
		} else  if (v.getId() == R.id.btnResetCrafting)
		{
			((EditText) findViewById(R.id.txtPrefix)).setText("");
			((CannithApplication) getApplication()).prefix = new ShardDetail();
			
			((EditText) findViewById(R.id.txtSuffix)).setText("");
			((CannithApplication) getApplication()).plus = new ShardDetail();
			
			((EditText) findViewById(R.id.txtPlusShard)).setText("");
			((CannithApplication) getApplication()).suffix = new ShardDetail();
			
			((EditText) findViewById(R.id.txtItemType)).setText("");
			((CannithApplication) getApplication()).type = new ShardDetail();
			
		} else if (v.getId() == R.id.btnDoCraft)
		{
			// Each id stays 0 when its shard name is "none". For example, prefix "none" with a
			// suffix id of 7 sends prefix=0 and suffix=7.
			int suffix = 0;
			int prefix=0;
			int plus = 0;
			// The id is only read after the name check, so a shard marked "none" never contributes
			// its id even if one is set.
			if (! ((CannithApplication) getApplication()).suffix.ShardName.equalsIgnoreCase("none"))
			{
				suffix = ((CannithApplication) getApplication()).suffix.id;
				
			}
			
			if (! ((CannithApplication) getApplication()).prefix.ShardName.equalsIgnoreCase("none"))
			{
				prefix = ((CannithApplication) getApplication()).prefix.id;
					
			}
			
			if (! ((CannithApplication) getApplication()).plus.ShardName.equalsIgnoreCase("none"))
			{
				plus = ((CannithApplication) getApplication()).plus.id;
			}
			// Only the prefix, suffix and plus ids are sent; the item type and the check box flags
			// stay in the application object. CraftingSteps is started without expecting a result,
			// unlike the pickers.
			Intent i = new Intent(getApplicationContext(), CraftingSteps.class);
			i.putExtra("prefix", prefix);
			i.putExtra("suffix", suffix);
			i.putExtra("plus", plus);
			startActivity(i);
		}
	}

}
