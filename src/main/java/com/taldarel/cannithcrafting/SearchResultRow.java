/*
 * Adapter that shows a list of ShardDetail entries as search_result_row views, reusing recycled
 * views where the list supplies them. The item id is simply the position. An entry with id -1
 * keeps its row but hides every child view. Any other entry makes all children visible again and
 * fills five text fields from the shard.
 */
package com.taldarel.cannithcrafting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class SearchResultRow extends BaseAdapter {

	private Context _context;
	/**
	 * Held as passed in and read directly by every adapter method, so it must not be null.
	 */
	private List<ShardDetail> listData;
	
	public SearchResultRow(Context context, List<ShardDetail> listData) {
		this._context = context;
		this.listData = listData;
		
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
		// The id equals the position, so ids change whenever entries are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ShardDetail curShard =  listData.get(position);
		RelativeLayout myLayout;
		if ( convertView == null ) {
			LayoutInflater mInflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflation happens only when there is no recycled view to reuse.
			convertView = mInflater.inflate(R.layout.search_result_row, null);
		}
		
		// A placeholder entry (id -1) keeps the row but hides its contents
		if ( curShard.id == -1 ) {
			myLayout = (RelativeLayout) convertView.findViewById(R.id.srMainRow);
			for (int i = 0; i < myLayout.getChildCount();i++) {
				myLayout.getChildAt(i).setVisibility(View.INVISIBLE);
			}
			return convertView;
		} else {
			myLayout = (RelativeLayout) convertView.findViewById(R.id.srMainRow);
			// A recycled view may come from a hidden placeholder row, so without this reset real
			// data would stay invisible.
			for (int i = 0; i < myLayout.getChildCount();i++) {
				myLayout.getChildAt(i).setVisibility(View.VISIBLE);
			}
		}
		
		TextView txtView = (TextView)convertView.findViewById(R.id.srShardName);
		txtView.setText(curShard.ShardName);
		txtView = (TextView)convertView.findViewById(R.id.srPotential);
		// Numeric fields go through String.valueOf so that setText receives text.
		txtView.setText(String.valueOf(curShard.Potential));
		txtView = (TextView)convertView.findViewById(R.id.srShardType);
		txtView.setText(curShard.ShardType);
		txtView = (TextView)convertView.findViewById(R.id.srBoundLevel);
		txtView.setText(String.valueOf(curShard.BoundLevel));
		txtView = (TextView)convertView.findViewById(R.id.srUnboundLevel);
		txtView.setText(String.valueOf(curShard.UnboundLevel));
		return convertView;
	}

}
