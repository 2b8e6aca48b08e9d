/*
 * Lets the user pick an item type that fits the shards already chosen, and hands it back through
 * the shared CannithApplication state. loadItemTypes turns the current prefix, suffix and plus
 * selections into ids and asks Database.getTypes for the matching types. A tap stores the chosen
 * ShardDetail as the application's type, sets RESULT_OK and closes the screen.
 */
package com.taldarel.cannithcrafting;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

public class SelectItemType extends Activity {
	protected ShardRow shardList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Boolean canSetTitle = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_select_item_type);

		if ( canSetTitle ) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar);
		}

		this.loadItemTypes();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_select_item_type, menu);
		return true;
	}

	private void loadItemTypes() {
		Database DB = new Database(this);
		ListView itemTypes = (ListView)findViewById(R.id.lstItemTypes);

		// Zero stands for an empty slot. A slot whose ShardName is "none", in any letter case,
		// keeps its zero instead of passing its id.
		int suffix = 0;
		int prefix = 0;
		int plus = 0;

		if ( !((CannithApplication)getApplication()).suffix.ShardName.equalsIgnoreCase("none") ) {
			suffix = ((CannithApplication)getApplication()).suffix.id;
		}

		if ( !((CannithApplication)getApplication()).prefix.ShardName.equalsIgnoreCase("none") ) {
			prefix = ((CannithApplication)getApplication()).prefix.id;
		}

		if ( !((CannithApplication)getApplication()).plus.ShardName.equalsIgnoreCase("none") ) {
			plus = ((CannithApplication)getApplication()).plus.id;
		}

		// The third ShardRow argument is -1 here. The shard pickers pass 0 or 1 instead, taken
		// from the unbound flag.
		shardList = new ShardRow(this, DB.getTypes(prefix, suffix, plus), -1);

		itemTypes.setClickable(true);
		itemTypes.setAdapter(shardList);
		itemTypes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// The calling screen reads the choice from CannithApplication.type, so the field
				// is set before finish.
				setResult(RESULT_OK);
				((CannithApplication)getApplication()).type = (ShardDetail)shardList.getItem(position);
				finish();
			}
		});
	}
}
