/*
 * Lets the user pick a plus shard that fits the current prefix, suffix, item type and bound
 * setting, all read from CannithApplication. loadPlusShards turns those selections into arguments
 * for Database.getPlusses and wraps the result in a ShardRow. A tap stores the chosen ShardDetail
 * as the application's plus, sets RESULT_OK and closes the screen.
 */
package com.taldarel.cannithcrafting;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

public class SelectPlus extends Activity {
	protected ShardRow shardList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Boolean canSetTitle = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_select_plus);
		
		if ( canSetTitle ) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar);
		}

		this.loadPlusShards();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_select_plus, menu);
		return true;
	}

	private void loadPlusShards() {
		Database DB = new Database(this);
		ListView plusShards = (ListView)findViewById(R.id.lstPlusShards);
		// A slot named "none" is passed as 0, and an unset item type as null, instead of its own
		// id or name.
		int suffix = 0;
		int prefix = 0;
		String itemType = null;

		if ( !((CannithApplication)getApplication()).suffix.ShardName.equalsIgnoreCase("none") ) {
			suffix = ((CannithApplication)getApplication()).suffix.id;
		}

		if ( !((CannithApplication)getApplication()).prefix.ShardName.equalsIgnoreCase("none") ) {
			prefix = ((CannithApplication)getApplication()).prefix.id;
		}

		// Unlike the shard slots, the item type is passed by its name rather than by its id.
		if ( !((CannithApplication)getApplication()).type.ShardName.equalsIgnoreCase("none") ) {
			itemType = ((CannithApplication)getApplication()).type.ShardName;
		}

		// The unbound flag goes to the query as a boolean and to ShardRow as an int. For example,
		// unbound true gives boundType 1.
		int boundType = 0;
		if ( ((CannithApplication)getApplication()).unbound ) {
			boundType = 1;
		}

		shardList = new ShardRow(this, DB.getPlusses(itemType, suffix, prefix, ((CannithApplication)getApplication()).unbound), boundType);

		plusShards.setClickable(true);
		plusShards.setAdapter(shardList);
		plusShards.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				setResult(RESULT_OK);
				((CannithApplication)getApplication()).plus = (ShardDetail)shardList.getItem(position);
				finish();
			}
		});
	}
}
