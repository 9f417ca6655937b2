/*
 * Shows the detail of one sale or incoming document. The header values come from the fragment
 * arguments, and the item rows are fetched from the ERP web service on a background thread.
 * onCreateView calls initViews, which fills the header, sets up the list, item-click and print
 * handlers, and starts LoadDetailThread when no rows are held yet. The thread appends each row to
 * eight parallel lists, stores a negative pass key in resultCode, and posts one Message whose obj
 * tells messageHandler what happened. On the main thread the handler either reports the failure
 * and leaves the screen, or binds QuoteItemAdapter to the lists and calls updateTotals to compute
 * the subtotal and grand total.
 */
package com.erp.lys.lybiz.CustomerInfo;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.erp.lys.lybiz.Main.LoginActivity;
import com.erp.lys.lybiz.Main.MainActivity;
import com.erp.lys.lybiz.R;
import com.erp.lys.lybiz.Tool.AppSettings;
import com.erp.lys.lybiz.Tool.ErpWebServiceClient;
import com.erp.lys.lybiz.Tool.ServiceRequest;
import com.erp.lys.lybiz.Tool.dialog.BluetoothPrintDialog;
import com.erp.lys.lybiz.Tool.dialog.QuoteDeleteDialog;
import com.erp.lys.lybiz.Tool.dialog.QuoteInfoDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The rows live in fields of the fragment, so the adapter, the item dialog, the print dialog and
 * updateTotals all read the same lists that LoadDetailThread fills.
 */
public class QuotedPriceInfoFragment extends Fragment {


        private Context context;
        private View rootView;
        private LinearLayout dateLayout;
        private TextView quoteDateText, custNoText, custNameText, taxText, quotedTotalText, commodityTotalText, markText, dateTitleText, ctCurtTitleText, ctCurtText, ctNoTitleText, ctNameTitleText,rateText;
        private ImageView shareButton;
        private RelativeLayout buttonLayout;
        private ListView listView;


        /**
         * These are parallel lists: index i in each list belongs to the same detail row, because
         * the loader appends one value to every list per row in the same pass. The adapter, the
         * item dialog and the print dialog look rows up by that shared index.
         */
        private List<String> itemNames = new ArrayList<>();
        private List<String> itemSpecs = new ArrayList<>();
        private List<String> itemTotals = new ArrayList<>();
        private List<String> itemQtys = new ArrayList<>();
        private List<String> itemPrices = new ArrayList<>();
        private List<String> itemSkNos = new ArrayList<>();
        private List<String> itemUnits = new ArrayList<>();
        private List<String> itemRqtys = new ArrayList<>();
        /**
         * Read from the "which" argument, where 0 shows a sale document and 1 an incoming one. It
         * also picks the program code in LoadDetailThread and the name mode for printing, and a
         * missing argument reads as 0.
         */
        private int mode = 0;
        /**
         * The decimal settings come from the arguments. They go to MainActivity.setDecimalFormats
         * and on to the item and print dialogs.
         */
        private String orderNo,sdec,tdec,udec,maker,sales;

    private QuoteItemAdapter adapter;

    /**
     * Shared between the loader thread and the handler: the thread stores a negative pass key here
     * before posting, and the handler reads it first and puts it back to 0 after reporting it.
     */
    private int resultCode = 0;

    /**
     * Receives the loader's single result message. msg.obj is 0 for a connection or pass-key
     * failure, 1 when the response could not be read, and 2 when the rows are in the lists.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // Every message hides the progress indicator first, since initViews showed it just
                // before starting the loader.
                MainActivity.hideProgress();
                // A stored error code takes precedence over msg.obj, which the loader set to 0
                // along with it. Codes -1 to -4 show their message and go back, -11 and -12 clear
                // the fragment stack and open the login screen, and any other code is only reset.
                if (resultCode != 0) {
                    switch (resultCode) {
                        case -1:
                            Toast.makeText(getActivity(), getResources().getString(R.string.connection_failed1), Toast.LENGTH_SHORT).show();
                            getActivity().onBackPressed();
                            break;
                        case -2:
                            Toast.makeText(getActivity(), getResources().getString(R.string.connection_failed2), Toast.LENGTH_SHORT).show();
                            getActivity().onBackPressed();
                            break;
                        case -3:
                            Toast.makeText(getActivity(), getResources().getString(R.string.connection_failed3), Toast.LENGTH_SHORT).show();
                            getActivity().onBackPressed();
                            break;
                        case -4:
                            Toast.makeText(getActivity(), getResources().getString(R.string.connection_failed4), Toast.LENGTH_SHORT).show();
                            getActivity().onBackPressed();
                            break;
                        case -11:
                            Toast.makeText(getActivity(), getResources().getString(R.string.connection_failed6), Toast.LENGTH_SHORT).show();
                            MainActivity.clearFragmentStack();
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                            getActivity().finish();
                            break;
                        case -12:
                            Toast.makeText(getActivity(), getResources().getString(R.string.connection_failed7), Toast.LENGTH_SHORT).show();
                            MainActivity.clearFragmentStack();
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                            getActivity().finish();
                            break;
                        case 0:
                            Toast.makeText(getActivity(), getResources().getString(R.string.account_password_is_incorrect), Toast.LENGTH_SHORT).show();
                            getActivity().onBackPressed();
                            break;
                        default:
                            break;
                    }
                    resultCode = 0;
                } else if (msg.obj.equals(0)){
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.connection_failed), Toast.LENGTH_SHORT).show();
                    getActivity().onBackPressed();
                }
                else if (msg.obj.equals(1)){
                    // Parsing failed, and rows appended before the failure stay in the lists.
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_results), Toast.LENGTH_SHORT).show();
                    getActivity().onBackPressed();
                }
                else if (msg.obj.equals(4)){
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_results), Toast.LENGTH_SHORT).show();
                }
                else {
                    // The loader has finished, so the adapter now binds the live lists rather than
                    // the empty copies set in initViews. Clicks and deletes then refer to the same
                    // rows that updateTotals sums.
                    adapter = new QuoteItemAdapter(context, false, itemSkNos, itemNames, itemPrices, itemQtys, itemTotals);
                    listView.setAdapter(adapter);
                    updateTotals();
                }
            } catch (Exception e) {
                Log.d("handler", e.toString());
            }
        }
    };


    /**
     * Must run after rootView and context are set, as onCreateView does, because it finds every
     * view through rootView and passes context to the adapter and dialogs.
     */
    private void initViews() {
        shareButton = (ImageView) rootView.findViewById(R.id.sharebtn);
        buttonLayout = (RelativeLayout) rootView.findViewById(R.id.btn_layout);
        dateLayout = (LinearLayout) rootView.findViewById(R.id.date_layout);
        rateText = (TextView) rootView.findViewById(R.id.r_rate);
        markText = (TextView) rootView.findViewById(R.id.mark_txt);
        ctCurtTitleText = (TextView) rootView.findViewById(R.id.ct_curttitle);
        ctCurtText = (TextView) rootView.findViewById(R.id.ct_curt);
        commodityTotalText = (TextView) rootView.findViewById(R.id.commodity_total);
        quotedTotalText = (TextView) rootView.findViewById(R.id.quoted_total);
        taxText = (TextView) rootView.findViewById(R.id.tax_txt);
        quoteDateText = (TextView) rootView.findViewById(R.id.quote_date);
        custNoText = (TextView) rootView.findViewById(R.id.cust_no);
        custNameText = (TextView) rootView.findViewById(R.id.cust_name);
        listView = (ListView) rootView.findViewById(R.id.quoted_list);
        dateTitleText = (TextView) rootView.findViewById(R.id.datetittle);
        ctNoTitleText = (TextView) rootView.findViewById(R.id.ctnotittle);
        ctNameTitleText = (TextView) rootView.findViewById(R.id.ctnametittle);

        // With no arguments, the text views keep their layout text, orderNo stays null and mode
        // stays 0.
        Bundle getBundle = getArguments();
        if (getBundle != null) {
            quoteDateText.setText(getBundle.getString("or_date1"));
            custNoText.setText(getBundle.getString("or_ctno"));
            custNameText.setText(getBundle.getString("or_ctname"));
            commodityTotalText.setText(getBundle.getString("or_sum"));
            markText.setText(getBundle.getString("or_rem"));
            ctCurtText.setText(getBundle.getString("or_rate_nm"));
            orderNo = getBundle.getString("or_no");
            tdec = getBundle.getString("or_tdec");
            udec = getBundle.getString("or_udec");
            sdec = getBundle.getString("or_sdec");
            taxText.setText(getBundle.getString("or_tax"));
            rateText.setText(getBundle.getString("or_rate"));
            maker = getBundle.getString("or_maker");
            sales = getBundle.getString("or_sales");
            mode = getBundle.getInt("which");

        }
        // Sets the shared number formats before any row or total is formatted, since the adapter
        // and updateTotals read MainActivity.qtyFormat, priceFormat and amountFormat.
        MainActivity.setDecimalFormats(udec, sdec, tdec);
        dateTitleText.setText(getActivity().getResources().getString(R.string.document_date));
        // The button row and the date row are hidden on this screen.
        buttonLayout.setVisibility(View.GONE);
        dateLayout.setVisibility(View.GONE);
        // Mode 1 also relabels the customer headings as manufacturer headings. A mode other than 0
        // or 1 leaves the title as it was.
        switch (mode) {
            case 0:
                MainActivity.showTitleText(getActivity().getResources().getString(R.string.sale));
                break;
            case 1:
                MainActivity.showTitleText(getActivity().getResources().getString(R.string.in));
                ctNoTitleText.setText(getActivity().getResources().getString(R.string.manufacturer_id));
                ctNameTitleText.setText(getActivity().getResources().getString(R.string.manufacturer_name));
                break;
        }
        MainActivity.hidePlusButtons();
        // While the loader appends rows in the background, the list shows copies; the handler then
        // sets an adapter over the lists themselves.
        adapter = new QuoteItemAdapter(context, false, new ArrayList<>(itemSkNos), new ArrayList<>(itemNames),
                new ArrayList<>(itemPrices), new ArrayList<>(itemQtys), new ArrayList<>(itemTotals));
        listView.setAdapter(adapter);


        // position indexes the parallel lists directly, so it matches only while the adapter shows
        // those lists in the same order. During loading the list shows empty copies, so there are
        // no rows to click.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                new QuoteInfoDialog(context, itemSkNos.get(position), itemNames.get(position), itemUnits.get(position), itemQtys.get(position), itemPrices.get(position), itemTotals.get(position), udec, sdec, false).show();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The print dialog gets name mode 4 for mode 1 and 3 otherwise. It is handed the
                // live lists and the header text now on screen, including the totals written by
                // updateTotals.
                int showNameMode;
                if(mode==1){
                    showNameMode = 4;
                }else{
                    showNameMode = 3;
                }
                new BluetoothPrintDialog(getActivity(), AppSettings.getInstance().getCompanyName(), AppSettings.getInstance().getCpAddr(), AppSettings.getInstance().getCpTel(), "", orderNo, quoteDateText.getText().toString(), "", custNoText.getText().toString(),
                        custNameText.getText().toString(), maker, sales, ctCurtText.getText().toString(), rateText.getText().toString(),itemSkNos,
                        itemNames, itemPrices, itemQtys, itemTotals, commodityTotalText.getText().toString(),
                        taxText.getText().toString(), quotedTotalText.getText().toString(), markText.getText().toString(),showNameMode,sdec,tdec,udec).show();
            }
        });

        // An empty list means this fragment instance holds no rows yet, so a fetch starts. When
        // the view is built again on a fragment that already has rows, they are bound and totaled
        // at once without another request.
        if (itemNames.size() == 0) {
            MainActivity.showProgress();
            new LoadDetailThread().start();
        } else {
            adapter = new QuoteItemAdapter(context, false, itemSkNos, itemNames, itemPrices, itemQtys, itemTotals);
            listView.setAdapter(adapter);
            updateTotals();
        }
    }

    /**
     * Sums the item totals into the subtotal and adds the tax for the grand total. For example,
     * items "100" and "50" with tax "7.5" give a commodity total of 150 and a quoted total of
     * 157.5. Empty or non-numeric text throws NumberFormatException.
     */
    private void updateTotals() {
        double totals = 0;
        int listSize = itemTotals.size();
        // Only the tax text has its commas removed, because updateTotals writes it back in
        // formatted form and a later call parses that text again. For instance, a tax shown as
        // "1,050" reads as 1050.0. Item totals are parsed as received.
        double tax = Double.parseDouble(taxText.getText().toString().trim().replace(",", ""));
        for (int i = 0; i < listSize; i++) {
            double newValue = Double.parseDouble(itemTotals.get(i));
            totals += newValue;
            Log.d("price", "" + newValue);
            Log.d("total", "" + totals);
        }
        Log.d("OD_STOT_List", itemTotals.toString());
        Log.d("ST", sdec + "..." + tdec);
        taxText.setText(MainActivity.amountFormat.format(tax));
        commodityTotalText.setText(MainActivity.priceFormat.format(totals));
        quotedTotalText.setText(MainActivity.amountFormat.format(tax + totals));
    }


    /**
     * Shows rows from five parallel lists that it holds by reference. When the handler or
     * initViews binds it over the fragment's own lists, removing a row here also removes it from
     * those lists.
     */
    class QuoteItemAdapter extends BaseAdapter {
        private List<String> skNos = new ArrayList<>();
        private List<String> names = new ArrayList<>();
        private List<String> prices = new ArrayList<>();
        private List<String> quantities = new ArrayList<>();
        private List<String> totals = new ArrayList<>();
        private Boolean showDelete = false;
        private LayoutInflater inflater;
        private Context context;

        public QuoteItemAdapter(Context context, Boolean showDelete, List<String> skNos, List<String> names, List<String> prices, List<String> quantities, List<String> totals) {
            this.inflater = LayoutInflater.from(context);
            this.context = context;
            this.showDelete = showDelete;
            this.skNos = skNos;
            this.names = names;
            this.prices = prices;
            this.quantities = quantities;
            this.totals = totals;
        }

        @Override
        public int getCount() {
            // The row count follows skNos, so the other four lists must be at least as long.
            return skNos.size();
        }

        @Override
        public Object getItem(int position) {
            return skNos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns the first index of this row's SK number, so the id equals the position only
            // when the numbers are unique. With ["A","B","A"], position 2 gets id 0.
            return skNos.indexOf(getItem(position));
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled: a row view is inflated and its four child views looked up once,
            // stored as the tag, and reused on later calls.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.quote_info_list_item, null);
                viewHolder = new ViewHolder((TextView) convertView.findViewById(R.id.quote_list_date),
                        (TextView) convertView.findViewById(R.id.quote_list_commodity_name),
                        (TextView) convertView.findViewById(R.id.quote_price),
                        (ImageView) convertView.findViewById(R.id.closeimg));
                convertView.setTag(viewHolder);
            }
            else {
                viewHolder = (ViewHolder) convertView.getTag();

            }

            // Text is set on every call, so a recycled row shows the values of its current
            // position.
            viewHolder.dateText.setText(skNos.get(position));
            viewHolder.nameText.setText(names.get(position));
            // Commas are stripped before parsing, so a price of "1,200" reads as 1200.0. The unit
            // price takes the unit-price decimals: udec, which setDecimalFormats puts in qtyFormat
            // (the print dialog formats prices with it too).
            String s = "$ " + MainActivity.qtyFormat.format(Double.parseDouble(prices.get(position).replace(",", ""))) + " X " + MainActivity.priceFormat.format(Double.parseDouble(quantities.get(position).replace(",", ""))) + "  =$ " + MainActivity.amountFormat.format(Double.parseDouble(totals.get(position).replace(",", "")));
            viewHolder.priceText.setText(s);
            // Every adapter built in this fragment passes false, which keeps the delete icon gone.
            // The listener is still rebound on each call with the row's current position.
            if (showDelete) {
                viewHolder.deleteButton.setVisibility(View.VISIBLE);

            } else {
                viewHolder.deleteButton.setVisibility(View.GONE);
            }
            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final QuoteDeleteDialog e = new QuoteDeleteDialog(context, skNos.get(position), names.get(position));
                    e.show();
                    e.getSaveButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The same index is removed from all five lists to keep them aligned.
                            // When this adapter holds the fragment's lists, updateTotals then sums
                            // the shortened itemTotals, and notifyDataSetChanged goes to the
                            // fragment's adapter field.
                            skNos.remove(position);
                            names.remove(position);
                            prices.remove(position);
                            quantities.remove(position);
                            totals.remove(position);
                            updateTotals();
                            adapter.notifyDataSetChanged();
                            e.dismiss();
                        }
                    });
                }
            });


            return convertView;
        }

        /**
         * Holds the views found when a row is inflated, so recycled rows skip the lookups.
         */
        private class ViewHolder {
            TextView dateText, nameText, priceText;
            ImageView deleteButton;

            public ViewHolder(TextView dateText, TextView nameText, TextView priceText, ImageView deleteButton) {
                this.dateText = dateText;
                this.nameText = nameText;
                this.priceText = priceText;
                this.deleteButton = deleteButton;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window resizes rather than pans when the soft keyboard appears.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        rootView = inflater.inflate(R.layout.quoted_price_info_style2, container, false);
        // context is assigned before initViews, which hands it to the adapter and dialogs.
        // Assigning it later would give them null.
        context = getActivity();
        MainActivity.hideCountText();
        initViews();
        return rootView;
    }

    /**
     * Runs the network request and the parsing off the main thread. Each path through run sends
     * exactly one Message and then ends.
     */
    class LoadDetailThread extends Thread {
        @Override
        public void run() {
            super.run();
            Message m = new Message();
            ServiceRequest sr = new ServiceRequest();
            // A session pass key is needed before the query. A service result code of 99 is
            // reported as a failed connection.
            ErpWebServiceClient.requestPassKeyAppFromSession(sr);
            ErpWebServiceClient.requestPassKeyAppFromSession(sr);
            if (sr.resultCode == 99) {
                m.obj = 0;
                messageHandler.sendMessage(m);
            } else {
                try {
                    // A negative pass key is an error code for the handler to report, such as -11
                    // or -12, which send the user to the login screen. A key that is not a whole
                    // number throws and counts as a failed connection.
                    if (Integer.parseInt(sr.passKey) < 0) {
                        resultCode = Integer.parseInt(sr.passKey);
                        m.obj = 0;
                        messageHandler.sendMessage(m);
                        return;
                    }
                } catch (Exception e) {
                    Log.e("Login", "Login : " + e.toString());
                    m.obj = 0;
                    messageHandler.sendMessage(m);
                    return;
                }
                // The mode selects the program queried. Modes other than 0 and 1 leave akdCode
                // as it is.
                switch (mode) {
                    case 0:
                        sr.akdCode = "0000A1";
                        break;
                    case 1:
                        sr.akdCode = "0000AO";
                        break;
                }
                // The query asks for sp_no and the listed detail columns. The where clause holds a
                // placeholder, and orderNo is passed as its value.
                sr.fields = "sp_no";
                sr.detailFields = "sd_skno,sd_name,sd_spec,sd_price,sd_unit,sd_qty,sd_pdis,sd_dis,sd_stot,sd_tax,sd_rqty";
                sr.whereClause = "sp_no = '@v1@'";
                sr.whereValue = orderNo;
                sr.recordCount = 0;
                sr.mode = "11000000000000000000";
                ErpWebServiceClient.dataOutForJson(sr);
                // After dataOutForJson, a result code of 99 means the call failed. Otherwise the
                // JSON text is in sr.response.
                if (sr.resultCode == 99) {
                    m.obj = 0;
                    messageHandler.sendMessage(m);
                } else {
                    try {
                        // The detail rows sit at DocumentElement.LYDATADETAIL, and each level
                        // arrives as a JSON string that is parsed again.
                        JSONObject jsonObject = new JSONObject(sr.response);
                        String DocumentElement = jsonObject.getString("DocumentElement");
                        jsonObject = new JSONObject(DocumentElement);
                        String LYDATADETAIL = jsonObject.getString("LYDATADETAIL");
                        // An array is treated as several rows and anything else as a single row
                        // object, and the '[' test tells them apart. Both branches append the same
                        // fields in the same order.
                        if (LYDATADETAIL.contains("[")) {
                            JSONArray jsonArray = new JSONArray(LYDATADETAIL);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject = new JSONObject(jsonArray.getString(i));
                                itemNames.add(jsonObject.getString("SD_NAME"));
                                // org.json's getString yields the text "null" for a JSON null, so
                                // a missing spec is stored as an empty string. The other fields
                                // keep the text "null" as it is.
                                if (jsonObject.getString("SD_SPEC").equals("null")) {
                                    itemSpecs.add("");
                                } else {
                                    itemSpecs.add(jsonObject.getString("SD_SPEC"));
                                }

                                itemTotals.add(jsonObject.getString("SD_STOT"));
                                itemQtys.add(jsonObject.getString("SD_QTY"));
                                itemPrices.add(jsonObject.getString("SD_PRICE"));
                                itemSkNos.add(jsonObject.getString("SD_SKNO"));
                                itemUnits.add(jsonObject.getString("SD_UNIT"));
                                itemRqtys.add(jsonObject.getString("SD_RQTY"));
                            }
                        } else {
                            jsonObject = new JSONObject(LYDATADETAIL);
                            itemNames.add(jsonObject.getString("SD_NAME"));
                            if (jsonObject.getString("SD_SPEC").equals("null")) {
                                itemSpecs.add("");
                            } else {
                                itemSpecs.add(jsonObject.getString("SD_SPEC"));
                            }

                            itemTotals.add(jsonObject.getString("SD_STOT"));
                            itemQtys.add(jsonObject.getString("SD_QTY"));
                            itemPrices.add(jsonObject.getString("SD_PRICE"));
                            itemSkNos.add(jsonObject.getString("SD_SKNO"));
                            itemUnits.add(jsonObject.getString("SD_UNIT"));
                            itemRqtys.add(jsonObject.getString("SD_RQTY"));
                        }
                        Log.d("OD_NAME_List", itemNames.toString());
                        Log.d("OD_SPEC_List", itemSpecs.toString());
                        Log.d("OD_STOT_List", itemTotals.toString());
                        Log.d("OD_QTY_List", itemQtys.toString());
                        Log.d("OD_PRICE_List", itemPrices.toString());
                        Log.d("OD_SKNO_List", itemSkNos.toString());
                        Log.d("OD_UNIT_List", itemUnits.toString());
                        // The lists are complete before the message is sent, and the handler reads
                        // them only after it receives that message.
                        m.obj = 2;
                        messageHandler.sendMessage(m);
                    } catch (Exception e) {
                        Log.e("TAG", "EcoGalleryFragment LyDataOut : " + e.toString());
                        m.obj = 1;
                        messageHandler.sendMessage(m);
                    }
                }
            }
        }
    }
}
