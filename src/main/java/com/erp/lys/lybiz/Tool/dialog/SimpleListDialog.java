/*
 * Shows a plain list of strings in a dialog, one text row per entry. onCreate sets the layout
 * first and then builds the list. After that, callers can reach the list view through getListView
 * and map a row position back to its string with getEntry.
 */
package com.erp.lys.lybiz.Tool.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.erp.lys.lybiz.R;

import java.util.ArrayList;
import java.util.List;

public class SimpleListDialog extends Dialog {
    private static int theme = R.style.CustomDialog;
    private Context context;
    private StringListAdapter adapter;
    private ListView listView;
    private List<String> items = new ArrayList<String>();

    public SimpleListDialog(Context context, List<String> items) {
        super(context, theme);
        this.context = context;
        this.items = items;
    }

    /**
     * Must run after setContentView, because findViewById searches the dialog's content view;
     * onCreate keeps that order.
     */
    private void initList() {
        listView = findViewById(R.id.infolistview);
        adapter = new StringListAdapter(context, items);
        listView.setAdapter(adapter);
    }

    public ListView getListView() {
        return listView;
    }

    /**
     * Reads the same list the adapter shows, so a position taken from the list view maps straight
     * to its string.
     */
    public String getEntry(int i) {
        return items.get(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.curt_list);
        initList();
    }

    /**
     * Adapter over the dialog's strings. Rows are recycled through a view holder stored in each
     * row's tag.
     */
    class StringListAdapter extends BaseAdapter {
        private List<String> items = new ArrayList<String>();
        private LayoutInflater inflater;

        public StringListAdapter(Context context, List<String> items) {
            inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // indexOf returns the first match, so duplicate strings share an id: for
            // ["A","B","A"], position 2 gets id 0.
            return items.indexOf(getItem(position));
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            CodeViewHolder holder;
            // A new row is inflated and its text view cached in the tag; a recycled row reuses
            // that cached holder and skips another lookup.
            if (view == null) {
                view = inflater.inflate(R.layout.kind_list_item, null);
                holder = new CodeViewHolder((TextView) view.findViewById(R.id.code_txt));
                view.setTag(holder);
            } else {
                holder = (CodeViewHolder) view.getTag();
            }
            holder.codeView.setText(items.get(position));
            return view;
        }

        private class CodeViewHolder {
            TextView codeView;

            public CodeViewHolder(TextView codeView) {
                this.codeView = codeView;
            }
        }
    }
}
