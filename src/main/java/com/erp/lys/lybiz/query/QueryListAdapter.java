/*
 * Feeds a ListView with two-column rows, a code and a name, taken at the same index from two
 * parallel lists. getView inflates query_list_item once per row view, caches its two TextViews in
 * a QueryViewHolder set as the view tag, and reuses that holder when the list passes back a
 * recycled view.
 */
package com.erp.lys.lybiz.query;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.erp.lys.lybiz.R;

import java.util.ArrayList;
import java.util.List;

public class QueryListAdapter extends BaseAdapter {
	private List<String> codes = new ArrayList<String>();
	private List<String> names = new ArrayList<String>();
	private LayoutInflater inflater;
	public List<String> extraItems=new ArrayList<String>();

	/**
	 * 构造方法
	 * 
	 */
	public QueryListAdapter(Context context, List<String> codes,
			List<String> names) {
		this.inflater = LayoutInflater.from(context);
		// The caller's lists are kept as given rather than copied, so changes to them appear on
		// the next getView; codes sets the row count and names must be at least as long.
		this.codes = codes;
		this.names = names;
	}

	@Override
	public int getCount() {
		return codes.size();
	}

	@Override
	public Object getItem(int i) {
		return codes.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Uses the same first-match lookup, so equal codes all get the id of their first
		// occurrence.
		return codes.indexOf(getItem(i));
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		QueryViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.query_list_item,
					null);
			holder = new QueryViewHolder(
					(TextView) convertView.findViewById(R.id.code_txt),
					(TextView) convertView.findViewById(R.id.name_txt));
			convertView.setTag(holder);
		} else {
			holder = (QueryViewHolder) convertView.getTag();
		}
			holder.codeText.setText(codes.get(i));
			holder.nameText.setText(names.get(i));
			
		return convertView;
	}

	private class QueryViewHolder {
		TextView codeText;
		TextView nameText;

		public QueryViewHolder(TextView code, TextView name) {
			this.nameText = name;
			this.codeText = code;
		}
	}
}
