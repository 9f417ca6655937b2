/*
 * Binds five parallel string lists, one entry per customer, to ListView rows, with a ViewHolder
 * caching each row's text views so recycled rows skip the lookups.
 */
package com.erp.lys.lybiz.CustomerInfo;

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
	private LayoutInflater inflater;
	/**
	 * Replaced by the caller's lists in the constructor; the adapter keeps those references, so
	 * changes to them appear after notifyDataSetChanged.
	 */
	private List<String> customerNos = new ArrayList<String>();
	private List<String> names = new ArrayList<String>();
	private List<String> contacts = new ArrayList<String>();
	private List<String> phones = new ArrayList<String>();
	private List<String> addresses = new ArrayList<String>();

	public CustomerInfoAdapter(Context context,List<String> customerNos, List<String> names, List<String> contacts, List<String> phones, List<String> addresses) {
		this.inflater = LayoutInflater.from(context) ;
		this.customerNos = customerNos;
		this.names = names;
		this.contacts = contacts;
		this.phones = phones;
		this.addresses = addresses;
	}

	/**
	 * ListView 的 Item 个数
	 */
	public int getCount() {
		// The row count comes from customerNos alone; the other four lists must each hold at least
		// as many entries, or getView throws.
		return customerNos.size() ;
	}

	/**
	 * 某个 Item 的对象
	 */
	public Object getItem(int position) {
		return customerNos.get(position) ;
	}

	/**
	 * 某个 Item 的 id
	 */
	public long getItemId(int position) {
		// The index of the first number equal to this row's, which is the position itself when the
		// numbers are unique.
		return customerNos.indexOf(getItem(position)) ;
	}
	private class ViewHolder
	{
		TextView nameView;
		TextView distanceView ;
		TextView phoneView;
		TextView contactView;
		TextView addressView;

		public ViewHolder(TextView nameView, TextView distanceView, TextView phoneView, TextView contactView, TextView addressView) {
			this.nameView = nameView;
			this.distanceView = distanceView;
			this.phoneView = phoneView;
			this.contactView = contactView;
			this.addressView = addressView;
		}
	}
	/**
	 *  ListView 的Item
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holdView ;
		//convertView Item 对象
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.customerinfo_list_item, null) ;
			holdView = new ViewHolder((TextView)convertView.findViewById(R.id.name)
					, (TextView)convertView.findViewById(R.id.distance)
					,(TextView)convertView.findViewById(R.id.phone1)
					,(TextView)convertView.findViewById(R.id.contact)
					,(TextView)convertView.findViewById(R.id.addr));
			convertView.setTag(holdView) ;
		}
		else {
			holdView = (ViewHolder)convertView.getTag() ;
		}
		// Each field is set on every call, since a reused row still shows the previous row's text.
		holdView.contactView.setText(contacts.get(position));
		holdView.nameView.setText(names.get(position));
		holdView.phoneView.setText(phones.get(position));
		holdView.addressView.setText(addresses.get(position));
		return convertView ;
	}
}
