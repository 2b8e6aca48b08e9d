/*
 * Shows the shard search results for the filters that SearchingActivity puts in the launching
 * Intent, with a banner ad pinned to the bottom of the screen. onCreate sets up the custom title
 * bar and the ad, then calls loadSearchResults. That method reads the five extras, queries
 * Database.searchShards and binds the rows to the list. Tapping a row whose id is not -1 opens
 * ShowDetail for that shard.
 */
package com.taldarel.cannithcrafting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class SearchResults extends Activity {
	/**
	 * Kept as a field so the click listener can look up the tapped ShardDetail by its position.
	 */
	protected SearchResultRow shardList;
	private AdView adView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView. Its result says whether the
		// custom title layout can be applied below.
		Boolean canSetTitle = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_search_results);
		
		if ( canSetTitle ) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar);
		}
		
		adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.mainResultsLayout);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Bottom alignment places the banner under the layout's other children.
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layout.addView(adView, lp);
		AdRequest adRequest = new AdRequest();
		// Runs on the emulator receive test ads.
		adRequest.addTestDevice(AdRequest.TEST_EMULATOR);
		adView.loadAd(adRequest);
		
		this.loadSearchResults();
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
		getMenuInflater().inflate(R.menu.activity_search_results, menu);
		return true;
	}

	private void loadSearchResults() {
		Database DB = new Database(this);
		ListView searchResults = (ListView)findViewById(R.id.lstSrchResults);
		// These keys must match the extras that SearchingActivity puts. getExtras() is used
		// without a null check, so this screen expects to be started with them.
		boolean filterCaster = this.getIntent().getExtras().getBoolean("filterCaster");
		boolean filterSkills = this.getIntent().getExtras().getBoolean("filterSkills");
		String itemType = this.getIntent().getExtras().getString("itemType");
		String shardType = this.getIntent().getExtras().getString("shardType");
		String filter = this.getIntent().getExtras().getString("filter");
		
		shardList = new SearchResultRow(this, DB.searchShards(filterCaster, filterSkills, itemType, shardType, filter));
		
		searchResults.setClickable(true);
		searchResults.setAdapter(shardList);
		searchResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// A row with id -1 opens no detail screen. Any other id is passed on under
				// "shardID".
				if ( ((ShardDetail)shardList.getItem(position)).id != -1 ) {
					Intent i = new Intent(getApplicationContext(), ShowDetail.class);
					i.putExtra("shardID", ((ShardDetail)shardList.getItem(position)).id);
					startActivity(i);
				}
			}
		});
	}
}
