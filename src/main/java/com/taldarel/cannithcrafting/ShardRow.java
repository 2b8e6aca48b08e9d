/*
 * Turns a list of ShardDetail records into list rows and colours each shard name by its chance of
 * being crafted at the user's saved levels. The constructor reads those levels once from the
 * preferences file that SettingsActivity writes. Rows therefore reflect the settings as they were
 * when the adapter was built. For each row, getView picks the bound or unbound level and the skill
 * for the shard's school, then turns the shortfall into a percentage.
 */
package com.taldarel.cannithcrafting;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class ShardRow extends BaseAdapter {
	// constant used for internal app storage of preferences
	public static final String PREFS_NAME = "CannithPrefs";
	
	// storage space for the users input (stored in SharedPreferences)
	private int arcLevel, divLevel, eleLevel, anyLevel;

	private Context _context;
	private List<ShardDetail> listData;
	private int _boundType;

	public ShardRow(Context context, List<ShardDetail> listData, int boundType) {
		this._context = context;
		this.listData = listData;
		this._boundType = boundType; // 1 = unbound, other non-negative = bound, negative = no craft chance
		loadSettings();
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ShardDetail curShard = listData.get(position);

		// A passed-in view is reused, so both branches below set the text colour to keep a
		// recycled row from showing the old colour.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) _context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.shard_row, null);
		}
		
		TextView txtShardName = (TextView) convertView
				.findViewById(R.id.txtShardName);
		txtShardName.setText(curShard.ShardName);
		
		if (curShard.ShardName.equalsIgnoreCase("none") || (_boundType < 0)) {
			// either "None" or don't display craft chance information
			txtShardName.setTextColor(Color.WHITE);
		} else {
			int levelDiff;
			if (_boundType == 1) {
				// unbound shard
				if (curShard.School.equalsIgnoreCase("arcane")) {
					levelDiff = arcLevel - curShard.UnboundLevel;
				} else if (curShard.School.equalsIgnoreCase("divine")) {
					levelDiff = divLevel - curShard.UnboundLevel;
				} else if (curShard.School.equalsIgnoreCase("elemental")) {
					levelDiff = eleLevel - curShard.UnboundLevel;
				} else {
					// A school not matched above is compared against anyLevel, which
					// SettingsActivity saves as the highest of the three levels.
					levelDiff = anyLevel - curShard.UnboundLevel;
				}
			} else {
				// bound shard
				if (curShard.School.equalsIgnoreCase("arcane")) {
					levelDiff = arcLevel - curShard.BoundLevel;
				} else if (curShard.School.equalsIgnoreCase("divine")) {
					levelDiff = divLevel - curShard.BoundLevel;
				} else if (curShard.School.equalsIgnoreCase("elemental")) {
					levelDiff = eleLevel - curShard.BoundLevel;
				} else {
					levelDiff = anyLevel - curShard.BoundLevel;
				}
			}
			// Each level short costs 5 percent, and surplus levels cost nothing: at skill 140
			// against level 145, levelDiff is -5 and the chance is 75. The next line floors the
			// result at 0.
			int craftChance = 100 - (Math.min(0, levelDiff) * -1 * 5);
			craftChance = Math.max(0, craftChance);
			
			// Yellow covers shortfalls of 1 or 2 levels, orange 3 to 5, and red anything beyond
			// that.
			if (craftChance == 100) {
				txtShardName.setTextColor(Color.GREEN);
			} else if (craftChance >= 90) {
				txtShardName.setTextColor(Color.YELLOW);
			} else if (craftChance >= 75) {
				txtShardName.setTextColor(Color.parseColor("#FF9900")); // ORANGE
			} else {
				txtShardName.setTextColor(Color.RED);
			}
			txtShardName.setText(txtShardName.getText() + "\r\n    " + Integer.toString(craftChance) + "% craft chance ML " + Integer.toString(curShard.Potential)); 
		}
		return convertView;
	}
	
	/**
	 * With no saved settings, the defaults of 150 give full chance unless the shard's level
	 * exceeds 150.
	 */
	protected void loadSettings() {
		// retrieves user settings from SharedPreferences
		SharedPreferences settings = _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		arcLevel 			= settings.getInt("arcLevel", 150);
		divLevel 			= settings.getInt("divLevel", 150);
		eleLevel 			= settings.getInt("eleLevel", 150);
		anyLevel 			= settings.getInt("anyLevel", 150);
	}
}
