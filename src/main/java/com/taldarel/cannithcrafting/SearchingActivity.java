/*
 * Collects search criteria and starts SearchResults with them. The shard-type spinner is filled
 * from the shard_types array resource, and the item-type spinner from Database.getStringTypes.
 * When the search button is pressed, the click handler reads both spinners, the two filter
 * checkboxes and the text box as they are at that moment. It puts them in the Intent under the
 * keys that SearchResults reads back. A banner ad is added at the bottom of the layout and
 * released in onDestroy.
 */
package com.taldarel.cannithcrafting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class SearchingActivity extends Activity {
	/**
	 * Held so that onDestroy can release the ad created in onCreate.
	 */
	private AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searching);

		//Setup the "Shard Type" Spinner
		Spinner shardTypes = (Spinner)findViewById(R.id.shardType);
        // createFromResource gives CharSequence items, while the search click casts the selected
        // item to String.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.shard_types, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        shardTypes.setAdapter(adapter);
        
        //Setup the "Item Type" Spinner
		Database DB = new Database(this);
        Spinner itemTypes = (Spinner)findViewById(R.id.itemType);
        // Item types are read from the database each time this screen is created, so the spinner
        // follows the table's current contents.
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, DB.getStringTypes());
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        itemTypes.setAdapter(typeAdapter);
        
        //Setup the "Search Button"
        ImageButton search = (ImageButton)findViewById(R.id.btnSearch);
        search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), SearchResults.class);
				// These extra keys must match the ones SearchResults.loadSearchResults reads. The
				// values are read when the button is clicked, not when the screen is built.
				i.putExtra("filterCaster", ((CheckBox)findViewById(R.id.searchFilterCaster)).isChecked());
				i.putExtra("filterSkills", ((CheckBox)findViewById(R.id.searchFilterSkills)).isChecked());
				// The cast relies on the spinners holding strings. getSelectedItem returns null
				// when a spinner is empty.
				i.putExtra("itemType", (String)((Spinner)findViewById(R.id.itemType)).getSelectedItem());
				i.putExtra("shardType", (String)((Spinner)findViewById(R.id.shardType)).getSelectedItem());
				i.putExtra("filter", ((TextView)findViewById(R.id.searchFilterText)).getText().toString());
				startActivity(i);
			}
		});
        
        adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.mainSearchLayout);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Bottom alignment pins the banner below the search controls in the RelativeLayout.
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layout.addView(adView, lp);
		AdRequest adRequest = new AdRequest();
		adRequest.addTestDevice(AdRequest.TEST_EMULATOR);
		adView.loadAd(adRequest);
	}

	// The ad view lives only as long as this screen.
	@Override
	public void onDestroy() {
		adView.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_searching, menu);
		return true;
	}

}
