/*
 * Feeds a ListView with customer rows built from five parallel string lists, where the entries at
 * one index make one row. getView inflates customerinfo_list_item the first time a row view is
 * needed and caches its TextViews in a CustomerViewHolder stored as the view tag. When the list
 * hands back a recycled view, the holder is read back from the tag. Name, phone and address for
 * position i are then written into it.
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

public class CustomerInfoAdapter extends BaseAdapter {
	/**
	 * Row count comes from this list alone, so names, phones and addresses must hold at least as
	 * many entries or getView throws IndexOutOfBoundsException.
	 */
	private List<String> ids = new ArrayList<String>();
	private List<String> names = new ArrayList<String>();
	private List<String> distances = new ArrayList<String>();
	private List<String> phones = new ArrayList<String>();
	private List<String> addresses = new ArrayList<String>();
	private LayoutInflater inflater;

	/**
	 * 构造方法
	 * 
	 */
	public CustomerInfoAdapter(Context context, List<String> ids,
			List<String> names, List<String> distances, List<String> phones,
			List<String> addresses) {
		super();
		this.inflater = LayoutInflater.from(context);
		// Copies, so rows that a worker thread adds to the caller's lists show only with the next
		// adapter, built on the UI thread.
		this.ids = new ArrayList<String>(ids);
		this.names = new ArrayList<String>(names);
		this.distances = new ArrayList<String>(distances);
		this.phones = new ArrayList<String>(phones);
		this.addresses = new ArrayList<String>(addresses);
	}

	@Override
	public int getCount() {
		return ids.size();
	}

	@Override
	public Object getItem(int i) {
		return ids.get(i);
	}

	@Override
	public long getItemId(int i) {
		// indexOf returns the first position holding an equal id, so for ids "A","B","A" position
		// 2 gets id 0; with distinct ids the id equals the position.
		return ids.indexOf(getItem(i));
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		CustomerViewHolder holder = null;
		// A null convertView means no recycled row exists, so one is inflated with a null parent
		// and its holder kept as the tag; later calls on that view skip the findViewById lookups.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.customerinfo_list_item, null);
			holder = new CustomerViewHolder(
					(TextView) convertView.findViewById(R.id.name),
					(TextView) convertView.findViewById(R.id.distance),
					(TextView) convertView.findViewById(R.id.phone1),
					(TextView) convertView.findViewById(R.id.phone1),
					(TextView) convertView.findViewById(R.id.addr));
			convertView.setTag(holder);
		} else {
			holder = (CustomerViewHolder) convertView.getTag();
		}
		holder.nameText.setText(names.get(i));
		holder.phoneText.setText(phones.get(i));
		holder.addressText.setText(addresses.get(i));
		return convertView;
	}

	private class CustomerViewHolder {
		TextView nameText;
		TextView distanceText;	
		TextView phoneText;
		TextView phone2Text;
		TextView addressText;

		public CustomerViewHolder(TextView name, TextView distance, TextView phone, TextView phone2, TextView address) {
			this.nameText = name;
			this.distanceText = distance;
			this.phoneText = phone;
			this.phone2Text = phone2;
			this.addressText = address;
		}
	}
}
