/*
 * Shows warehouse numbers and names in a list inside a dialog sized from the main screen, with an
 * optional button bar. The constructor keeps the caller's two lists and a button flag. onCreate
 * builds the views, adds a no-data row when the list is empty and binds the inner adapter, which
 * reads both lists at the same position. The OK button and the list view are found in onCreate, so
 * the getters return them only after the dialog has been created.
 */
package com.erp.lys.lybiz.Tool.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.erp.lys.lybiz.Main.MainActivity;
import com.erp.lys.lybiz.R;

import java.util.ArrayList;
import java.util.List;

public class WarehouseListDialog2 extends Dialog{

    private Context context;
    private Button cancelButton, okButton;
    private ListView listView;
    private LinearLayout buttonLayout;
    /**
     * Parallel lists: row i shows numbers.get(i) beside names.get(i). The adapter counts rows by
     * numbers, so names must be at least as long.
     */
    private List<String> names = new ArrayList<>();
    private  List<String> numbers = new ArrayList<>();
    /**
     * A value of 0 hides the button bar; any other value leaves it shown.
     */
    private int showButtons = 0;
    /**
     * Static theme, read when the constructor passes it to super.
     */
    private static int themeResId = R.style.CustomDialog;

    public WarehouseListDialog2(Context context, List<String> lstname, List<String> lstnum, int showButtons) {
        super(context, themeResId);
        this.context = context;
        // The caller's lists are held by reference, not copied, so the no-data row added in
        // onCreate also lands in them.
        names = lstname;
        numbers = lstnum;
        this.showButtons = showButtons;
    }

    /**
     * Null until onCreate has run. No click listener is set here, so the caller attaches the OK
     * action.
     */
    public Button getOkButton() {
        return this.okButton;
    }

    public ListView getListView() {
        return listView;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this.context).inflate(R.layout.wh_name_dialog_list, null);
        setContentView(view);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Sizes the window to 90% of the main screen's width and 80% of its height; a screen 1080
        // pixels wide gives a dialog 972 pixels wide.
        lp.width = (int) (MainActivity.screenWidth *0.9);
        lp.height = (int) (MainActivity.screenHeight *0.8);
        dialogWindow.setAttributes(lp);

       cancelButton = (Button) view.findViewById(R.id.cancelbtn);
       okButton = (Button) view.findViewById(R.id.okbtn);
        listView = (ListView) view.findViewById(R.id.list_view);
        buttonLayout = (LinearLayout) view.findViewById(R.id.btn_layout);
        if (showButtons == 0) {
            buttonLayout.setVisibility(View.GONE);
        }

        // With no names, one placeholder row is added to both lists, so the list is not blank and
        // both lists stay the same length.
        if (this.names.size() == 0) {
            names.add(this.context.getResources().getString(R.string.inventory_nodata));
            numbers.add(this.context.getResources().getString(R.string.inventory_nodata));
        }
        listView.setAdapter(new WarehouseAdapter(context));
        // Cancel only dismisses the dialog; nothing is handed back to the caller.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


    class WarehouseAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private Context context;

        public WarehouseAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public int getCount() {
            // Rows are counted by numbers, but getView also reads names at the same position.
            return numbers.size();
        }

        @Override
        public Object getItem(int position) {
            return names.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled row is reused and its two text views come from its tag, so findViewById
            // runs only for newly inflated rows.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.wh_dialog_item, null);
                TextView whNumberView = (TextView) convertView.findViewById(R.id.wh_no);
                TextView whNameView = (TextView) convertView.findViewById(R.id.wh_name);
                viewHolder = new ViewHolder(whNumberView, whNameView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.numberView.setText(numbers.get(position));
            viewHolder.nameView.setText(names.get(position));
            return convertView;
        }

        private class ViewHolder {
            TextView numberView, nameView;
            public ViewHolder(TextView wh_no, TextView wh_name) {
                this.numberView = wh_no;
                this.nameView = wh_name;
            }
        }
    }
}
