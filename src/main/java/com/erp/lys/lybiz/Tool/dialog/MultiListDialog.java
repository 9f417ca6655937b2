/*
 * Shows a customer list in a dialog that covers 80% of the screen width and height. Its rows are
 * built by CustomerListAdapter from the first two of five parallel string lists passed to the
 * constructor. Callers read values from the other lists by row position through the getters, so
 * the lists are expected to line up index by index. The list view exists only once onCreate has
 * run.
 */
package com.erp.lys.lybiz.Tool.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.erp.lys.lybiz.CustomerInfo.CustomerListAdapter;
import com.erp.lys.lybiz.Main.MainActivity;
import com.erp.lys.lybiz.R;

import java.util.ArrayList;
import java.util.List;

public class MultiListDialog extends Dialog {
    private static int theme = R.style.CustomDialog;
    private Context context;
    private CustomerListAdapter adapter;
    private ListView listView;
    private List<String> firstValues = new ArrayList<String>();
    private List<String> secondValues = new ArrayList<String>();
    private List<String> thirdValues = new ArrayList<String>();
    private List<String> fourthValues = new ArrayList<String>();
    private List<String> fifthValues = new ArrayList<String>();

    /**
     * The five lists are kept by reference and replace the empty field lists, so the getters see
     * any later changes the caller makes to them.
     */
    public MultiListDialog(Context context, List<String> firstValues, List<String> secondValues,
                           List<String> thirdValues, List<String> fourthValues, List<String> fifthValues) {
        super(context, theme);
        this.context = context;
        this.firstValues = firstValues;
        this.secondValues = secondValues;
        this.thirdValues = thirdValues;
        this.fourthValues = fourthValues;
        this.fifthValues = fifthValues;
    }

    /**
     * Returns null until onCreate has inflated the layout, which Dialog does on its first show or
     * create.
     */
    public ListView getListView() {
        return listView;
    }

    /**
     * The index is a row position; a position past the end of the list throws
     * IndexOutOfBoundsException from List.get.
     */
    public String getFirstValue(int i) {
        return firstValues.get(i);
    }

    public String getThirdValue(int i) {
        return thirdValues.get(i);
    }

    public String getFourthValue(int i) {
        return fourthValues.get(i);
    }

    public String getFifthValue(int i) {
        return fifthValues.get(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = LayoutInflater.from(context).inflate(R.layout.curt_list, null);
        setContentView(contentView);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        // The size comes from MainActivity's static screen dimensions and is truncated to int, so
        // a width of 1080 gives 864.
        params.width = (int) (MainActivity.screenWidth * 0.8);
        params.height = (int) (MainActivity.screenHeight * 0.8);

        dialogWindow.setAttributes(params);

        listView = contentView.findViewById(R.id.infolistview);
        adapter = new CustomerListAdapter(context, firstValues, secondValues);
        listView.setAdapter(adapter);
    }
}
