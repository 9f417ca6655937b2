/*
 * Feeds a ListView with document rows, each holding a code, date, price and company from four
 * parallel lists. Every row carries the same kind label. The kind passed to the constructor picks
 * the label text and its background color for all rows, and decides whether prices get a "$ "
 * prefix. getView inflates quote_query_list_item once per row view, caches the five TextViews in a
 * QuoteViewHolder kept in the view tag, and reuses that holder on recycled views.
 */
package com.erp.lys.lybiz.query;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.erp.lys.lybiz.R;

import java.util.ArrayList;
import java.util.List;

public class QuoteQueryAdapter extends BaseAdapter {
	private List<String> codes = new ArrayList<String>();
	private List<String> companies = new ArrayList<String>();
	private List<String> dates = new ArrayList<String>();
	private List<String> prices = new ArrayList<String>();
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Fixed for the adapter's lifetime; values 0 to 6 select a label, and any other value leaves
	 * the label as the layout defines it.
	 */
	private int kind = 0;

	/**
	 * 构造方法
	 * 
	 */
	public QuoteQueryAdapter(Context context, List<String> codes,
			List<String> dates, List<String> prices, List<String> companies,
			int kind) {
		// Parameters come in the order codes, dates, prices, companies, which differs from the
		// field order, so callers must pass them in this order or columns are swapped.
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		// Copies, so rows that a worker thread adds to the caller's lists show only with the next
		// adapter, built on the UI thread.
		this.codes = new ArrayList<String>(codes);
		this.dates = new ArrayList<String>(dates);
		this.prices = new ArrayList<String>(prices);
		this.companies = new ArrayList<String>(companies);
		this.kind=kind;
	}

	@Override
	public int getCount() {
		// codes sets the row count; dates, prices and companies must be at least as long or
		// getView throws IndexOutOfBoundsException.
		return codes.size();
	}

	@Override
	public Object getItem(int i) {
		return codes.get(i);
	}

	@Override
	public long getItemId(int i) {
		// indexOf finds the first equal code, so duplicate codes share the id of their first
		// occurrence.
		return codes.indexOf(getItem(i));
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		QuoteViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.quote_query_list_item,
					null);
			holder = new QuoteViewHolder(
					(TextView) convertView.findViewById(R.id.code),
					(TextView) convertView.findViewById(R.id.date),
					(TextView) convertView.findViewById(R.id.price),
					(TextView) convertView.findViewById(R.id.company),
					(TextView) convertView.findViewById(R.id.kind_title));
			convertView.setTag(holder);
		} else {
			holder = (QuoteViewHolder) convertView.getTag();
		}
		holder.codeText.setText(codes.get(i));
		holder.dateText.setText(dates.get(i));
		// Kind 6 shows the price as given; every other kind prefixes "$ ", so "12.5" shows as "$
		// 12.5".
		if(kind==6){
			holder.priceText.setText(prices.get(i));
		}else{
			holder.priceText.setText("$ "+prices.get(i));
		}
		
		holder.companyText.setText(companies.get(i));
		// Kinds 0 and 1 share one background color, 5 has its own, and 2, 3, 4 and 6 share a
		// third; text and color are set on every call, so a recycled view is always repainted for
		// kinds 0 to 6.
		switch (kind) {
		case 0:
			holder.kindText.setText(context.getResources().getString(
					R.string.kind_title_sale));
			holder.kindText.setBackgroundColor(Color.parseColor("#39856A"));
			break;
		case 1:
			holder.kindText.setText(context.getResources().getString(
					R.string.kind_title_in));
			holder.kindText.setBackgroundColor(Color.parseColor("#39856A"));
			break;
		case 2:
			holder.kindText.setText(context.getResources().getString(
					R.string.kind_title_quoted));
			holder.kindText.setBackgroundColor(Color.parseColor("#AB8E0A"));
			break;
		case 3:
			holder.kindText.setText(context.getResources().getString(
					R.string.kind_title_purchase));
			holder.kindText.setBackgroundColor(Color.parseColor("#AB8E0A"));
			break;
		case 4:
			holder.kindText.setText(context.getResources().getString(
					R.string.kind_title_order));
			holder.kindText.setBackgroundColor(Color.parseColor("#AB8E0A"));
			break;
		case 5:
			holder.kindText.setText(context.getResources().getString(
					R.string.kind_title_out));
			holder.kindText.setBackgroundColor(Color.parseColor("#CC5F4D"));
			break;
		case 6:
			holder.kindText.setText(context.getResources().getString(
					R.string.kind_title_make));
			holder.kindText.setBackgroundColor(Color.parseColor("#AB8E0A"));
			break;
		default:
			break;
		}
		return convertView;
	}

	private class QuoteViewHolder {
		TextView codeText;
		TextView dateText;
		TextView priceText;
		TextView companyText;
		TextView kindText;

		public QuoteViewHolder(TextView code, TextView date, TextView price,
				TextView company, TextView kind) {
			this.codeText = code;
			this.dateText = date;
			this.priceText = price;
			this.companyText = company;
			this.kindText = kind;
		}
	}
}
