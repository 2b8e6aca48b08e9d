package com.taldarel.cannithcrafting;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;
import android.widget.TextView;

/**
 * Detail screen for a single shard, selected by the "shardID" int extra.
 */
public class ShowDetail extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature must be called before setContentView, or the window rejects the
		// request; the custom title is only set if the feature was granted.
		Boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
        
        setContentView(R.layout.activity_show_detail);
        
        if ( customTitleSupported ) 
        { 
        	getWindow().setFeatureInt( Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar); 
        }
        
		this.loadDetails();
	}
	
	protected void loadDetails() {
		// This will load the shard details for the shard whose ID was passed in the intent
		Database DB = new Database(this);
		// pull back the ID of the shard being looked up
		Bundle extras = getIntent().getExtras(); 
		// getExtras() returns null when the intent carries no extras, so callers must always
		// supply "shardID".
		int shardID = extras.getInt("shardID");
		
		// this will find the shard with the ID and return a ShardDetail object with the info
		ShardDetail curShard = DB.getShard(shardID);
		
		TextView txtView;
		String tmpOutput;
		
		// load the shard specific information to the screen
		txtView = (TextView)findViewById(R.id.sdShardName);
		txtView.setText(curShard.ShardName);
		
		txtView = (TextView)findViewById(R.id.sdBoundLevel);
		txtView.setText(String.valueOf(curShard.BoundLevel));
		
		txtView = (TextView)findViewById(R.id.sdEssenceType);
		txtView.setText(curShard.EssenceType);
		
		txtView = (TextView)findViewById(R.id.sdPotential);
		txtView.setText(String.valueOf(curShard.Potential));
		
		txtView = (TextView)findViewById(R.id.sdSchool);
		txtView.setText(curShard.School);
		
		txtView = (TextView)findViewById(R.id.sdShardType);
		txtView.setText(curShard.ShardType);
		
		txtView = (TextView)findViewById(R.id.sdUnboundLevel);
		txtView.setText(String.valueOf(curShard.UnboundLevel));
		
		txtView = (TextView)findViewById(R.id.sdEffectDescription);
		txtView.setText(String.valueOf(curShard.EffectDescription));
		
		// load the bound ingredients
		tmpOutput = "";
		
		if (curShard.BoundGreater > 0) {
			tmpOutput += curShard.BoundGreater + " Greater";
		}
		if (curShard.BoundLesser > 0) {
			// The == comparison checks reference identity against the "" literal. It works here
			// only because tmpOutput stays the same interned "" object until something is
			// appended.
			tmpOutput += ((tmpOutput == "") ? "" : "\n") + curShard.BoundLesser + " Lesser";
		}
		// The dragonshard line is always added, even with a count of 0, unlike the optional
		// ingredient lines.
		tmpOutput += ((tmpOutput == "") ? "" : "\n") + curShard.BoundDragonShards + " " + curShard.DragonshardType;
		if (curShard.BoundOther > 0) {
			tmpOutput += ((tmpOutput == "") ? "" : "\n") + curShard.BoundOther + " " + curShard.OtherIngredient;
		}
		if (curShard.BoundSpecial > 0) {
			tmpOutput += ((tmpOutput == "") ? "" : "\n") + curShard.BoundSpecial + " " + curShard.SpecialIngredient;
		}
		txtView = (TextView)findViewById(R.id.sdBoundIngredients);
		txtView.setText(tmpOutput);
		
		// load the unbound ingredients
		if (curShard.UnboundLevel < 999) { // all shards not able to be un-bound are marked with an unbound level of 999
			tmpOutput = "";
			if (curShard.UnboundGreater > 0) {
				tmpOutput += curShard.UnboundGreater + " Greater";
			}
			if (curShard.UnboundLesser > 0) {
				tmpOutput += ((tmpOutput == "") ? "" : "\n") + curShard.UnboundLesser + " Lesser";
			}
			// DragonshardType is shared by both recipes; only the counts differ.
			tmpOutput += ((tmpOutput == "") ? "" : "\n") + curShard.UnboundDragonShards + " " + curShard.DragonshardType;
			if (curShard.UnboundOther > 0) {
				tmpOutput += ((tmpOutput == "") ? "" : "\n") + curShard.UnboundOther + " " + curShard.OtherIngredient;
			}
			if (curShard.UnboundSpecial > 0) {
				tmpOutput += ((tmpOutput == "") ? "" : "\n") + curShard.UnboundSpecial + " " + curShard.SpecialIngredient;
			}
		} else {
			tmpOutput = "Cannot make";
		}
		txtView = (TextView)findViewById(R.id.sdUnboundIngredients);
		txtView.setText(tmpOutput);
		
		// load the allowed items
		tmpOutput = curShard.AllowedItems.replace(", ", "\n").replace(",", "\n");	
		txtView = (TextView)findViewById(R.id.sdAllowedItems);
		txtView.setText(tmpOutput);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_show_detail, menu);
		return true;
	}

}
