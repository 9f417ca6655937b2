/*
 * Feeds a list view with one row per entry in codes, each row inflated from query_list_item and
 * showing a code next to the name at the same position in names. Recycled rows reuse the TextViews
 * kept in a ViewHolder in the row's tag.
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

public class CustomerListAdapter extends BaseAdapter {

    private List<String> codes = new ArrayList<String>();  // 客户编码集合
    private List<String> names = new ArrayList<String>();  // 用户名字集合
    private LayoutInflater inflater;

    /**
     * Both lists are kept by reference. names must hold at least one entry, and at least as many
     * as codes, because getView reads names by position and always reads names.get(0).
     */
    public CustomerListAdapter(Context context, List<String> codes,
                               List<String> names) {
        inflater = LayoutInflater.from(context);
        this.codes = codes;
        this.names = names;
    }

    @Override
    public int getCount() {
        return codes.size();
    }

    @Override
    public Object getItem(int position) {
        return codes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // indexOf returns the first equal code, so with codes ["A","B","A"] position 2 gets id 0.
        return codes.indexOf(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.query_list_item, null);
            holder = new ViewHolder(
                    (TextView) convertView.findViewById(R.id.code_txt),
                    (TextView) convertView.findViewById(R.id.name_txt));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // When the first name is "1", each name text wraps that row's name plus the first code in
        // brackets: names ["1","n"] and codes ["x","y"] give "(1x)" for row 0 and "(nx)" for row
        // 1.
        if (names.get(0).equals("1")) {
            holder.codeText.setText(codes.get(position));
            holder.nameText.setText("(" + names.get(position)
                    + codes.get(0) + ")");
        } else {
            holder.codeText.setText(codes.get(position));
            holder.nameText.setText(names.get(position));
        }

        return convertView;
    }

    private class ViewHolder {
        TextView nameText;
        TextView codeText;

        public ViewHolder(TextView codeText, TextView nameText) {
            this.nameText = nameText;
            this.codeText = codeText;
        }
    }

}
