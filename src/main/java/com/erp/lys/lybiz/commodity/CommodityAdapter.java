/*
 * Turns parallel lists of commodity fields into list rows. The constructor snapshots each list,
 * and getCount follows the codes. getView fills a recycled row's views from the same position in
 * every list, showing or hiding the quantity block by a flag fixed at construction.
 */
package com.erp.lys.lybiz.commodity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.erp.lys.lybiz.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Commodity rows from parallel lists: code, name, spec, price and, when showQuantity is set, the
 * current quantity. The lists are copied, so rows that a worker thread adds to the caller's lists
 * show only with the next adapter, built on the UI thread.
 */
public class CommodityAdapter extends BaseAdapter {

    private List<String> codes;
    private List<String> names;
    private List<String> specs;
    private List<String> prices;
    private List<String> quantities;
    private boolean showQuantity;
    private LayoutInflater inflater;

    public CommodityAdapter(Context context, List<String> codes, List<String> names, List<String> specs,
                            List<String> prices, List<String> quantities, boolean showQuantity) {
        inflater = LayoutInflater.from(context);
        // Every list must be at least as long as codes, or getView throws
        // IndexOutOfBoundsException at the later positions. quantities must be a list even when
        // showQuantity is false, since it is copied too.
        this.codes = new ArrayList<String>(codes);
        this.names = new ArrayList<String>(names);
        this.specs = new ArrayList<String>(specs);
        this.prices = new ArrayList<String>(prices);
        this.quantities = new ArrayList<String>(quantities);
        this.showQuantity = showQuantity;
    }

    @Override
    public int getCount() {
        return codes.size();
    }

    @Override
    public Object getItem(int position) {
        // The item is the code at that position, and the id is the position itself.
        return codes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row's views are looked up once and kept in a ViewHolder tag, and a recycled row
        // reuses them.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.commodity_list_item, parent, false);
            holder = new ViewHolder();
            holder.codeText = (TextView) convertView.findViewById(R.id.code_txt);
            holder.nameText = (TextView) convertView.findViewById(R.id.name_txt);
            holder.specText = (TextView) convertView.findViewById(R.id.spec_txt);
            holder.priceText = (TextView) convertView.findViewById(R.id.price_txt);
            holder.qtyText = (TextView) convertView.findViewById(R.id.qty_txt);
            // Kept apart from qtyText because this is the view that is shown or hidden.
            holder.qtyLayout = convertView.findViewById(R.id.qty_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.codeText.setText(codes.get(position));
        holder.nameText.setText(names.get(position));
        holder.specText.setText(specs.get(position));
        holder.priceText.setText(prices.get(position));
        // Visibility is set on both branches, so a recycled row never keeps the state it had at
        // its last position.
        if (showQuantity) {
            holder.qtyText.setText(quantities.get(position));
            holder.qtyLayout.setVisibility(View.VISIBLE);
        } else {
            holder.qtyLayout.setVisibility(View.GONE);
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView codeText;
        TextView nameText;
        TextView specText;
        TextView priceText;
        TextView qtyText;
        View qtyLayout;
    }
}
