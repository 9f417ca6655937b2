/*
 * Builds the search form for quotes, purchase orders or customer orders, picking labels and hints
 * from the integer "which" in the arguments. Date pickers, a lookup dialog for the party code and
 * name, and three text fields feed the query button. That button turns the filled fields into a
 * where clause with numbered placeholders '@vN@', plus a matching list of values joined by
 * "@#1#@". Those two strings and which go to OrderListFragment, and this fragment is pushed onto
 * MainActivity's stack before each replace. The shared plus button is rewired here to open
 * QuoteInsertQueryFragment with the same which.
 */
package com.erp.lys.lybiz.query;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.erp.lys.lybiz.Main.MainActivity;
import com.erp.lys.lybiz.R;
import com.erp.lys.lybiz.Tool.dialog.CtQueryDialog;

import java.util.Calendar;

public class QuotedPriceQueryFragment extends Fragment {
    private View rootView;
    private Button queryButton;
    private EditText startDateEdit, endDateEdit, orderNoEdit, orderCtnoEdit, orderCtnameEdit;
    private TextView startLabel, endLabel, dateTitleText, orderTitleText ,custIdTitleText ,custNameTitleText;
    private ImageView ctnoSearchImage ;
    /**
     * The start and end fields hold the last accepted picker date, with the month 0-based as
     * Calendar and DatePicker give it; they are not reset when the matching text is cleared.
     */
    private int startYear, startMonth, startDay, endYear, endMonth, endDay, which = 0;   //0-報價資料   1-進貨訂單   2-銷貨訂單
    /**
     * Rebuilt on every query tap: whereClause carries the conditions with placeholders, whereValue
     * the values for them in placeholder order.
     */
    private String whereClause, whereValue;
    /**
     * Shared by both labels, so one long press suppresses the next click on either label, not only
     * on the one pressed.
     */
    private boolean datesCleared = false;   // is dates cleared (empty strings)

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.quoted_price_query, container, false);
        MainActivity.hideCountText();

        Bundle bundle = getArguments();
        // Without arguments, or without the key, which stays 0.
        if (bundle != null) {
            which = bundle.getInt("which");
        }
        queryButton = rootView.findViewById(R.id.quoted_price_query_btn);
        startDateEdit = rootView.findViewById(R.id.start_time);
        endDateEdit = rootView.findViewById(R.id.end_time);
        orderNoEdit = rootView.findViewById(R.id.or_no);
        orderCtnoEdit = rootView.findViewById(R.id.or_ctno);
        orderCtnameEdit = rootView.findViewById(R.id.or_ctname);
        startLabel = rootView.findViewById(R.id.start);
        endLabel = rootView.findViewById(R.id.end);
        ctnoSearchImage  = rootView.findViewById(R.id.ctnosearch_img) ;
        dateTitleText = rootView.findViewById(R.id.datetitle);
        orderTitleText = rootView.findViewById(R.id.ordertitle);
        custIdTitleText = rootView.findViewById(R.id.custidtitle) ;
        custNameTitleText = rootView.findViewById(R.id.custnametitle) ;

        //set title
        switch (which) {
            // Case 0 changes only the title and keeps the layout's own labels and hints; a value
            // outside 0 to 2 leaves even the title as it was.
            case 0:
                MainActivity.showTitleText(getResources().getString(R.string.nav_quoted_price));
                break;
            case 1:
                MainActivity.showTitleText(getActivity().getResources().getString(R.string.purchase)); //依照語言配置檔顯示文字
                orderTitleText.setText(getActivity().getResources().getString(R.string.purchase_no));
                dateTitleText.setText(getActivity().getResources().getString(R.string.purchase_date));
                custIdTitleText.setText(getActivity().getResources().getString(R.string.manufacturer_id)) ;
                custNameTitleText.setText(getActivity().getResources().getString(R.string.manufacturer_name)) ;
                orderNoEdit.setHint(getActivity().getResources().getString(R.string.please_enter_purchase_no));
                orderCtnoEdit.setHint(getActivity().getResources().getString(R.string.please_enter_the_id_of_the_manufacturer));
                orderCtnameEdit.setHint(getActivity().getResources().getString(R.string.please_enter_the_name_of_the_manufacturer));
                break;
            case 2:
                MainActivity.showTitleText(getActivity().getResources().getString(R.string.customer_orders)); //依照語言配置檔顯示文字
                orderTitleText.setText(getActivity().getResources().getString(R.string.orders_no));
                dateTitleText.setText(getActivity().getResources().getString(R.string.orders_date));
                custIdTitleText.setText(getActivity().getResources().getString(R.string.customer_id)) ;
                custNameTitleText.setText(getActivity().getResources().getString(R.string.customer_name)) ;
                orderNoEdit.setHint(getActivity().getResources().getString(R.string.please_enter_orders_no));
                orderCtnoEdit.setHint(getActivity().getResources().getString(R.string.please_enter_the_id_of_the_customer));
                orderCtnameEdit.setHint(getActivity().getResources().getString(R.string.please_enter_the_name_of_the_customer));
                break;
        }

        // Both ranges start at today, so each picker first opens on the current date.
        final Calendar c = Calendar.getInstance();
        startYear = c.get(Calendar.YEAR);
        startMonth = c.get(Calendar.MONTH);
        startDay = c.get(Calendar.DAY_OF_MONTH);

        endYear = c.get(Calendar.YEAR);
        endMonth = c.get(Calendar.MONTH);
        endDay = c.get(Calendar.DAY_OF_MONTH);

        startLabel.setOnLongClickListener(new View.OnLongClickListener() {   // deal with long click
            public boolean onLongClick(View v) {
                startDateEdit.setText("");                                  // clear the edittext
                datesCleared = true;                                        // avoid datepicker on click
                // Returning false leaves the long press unconsumed, so the click still fires when
                // the finger lifts; datesCleared makes that click only reset the flag instead of
                // opening a picker.
                return false;
            }
        });

        endLabel.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                endDateEdit.setText("");
                datesCleared = true;
                return false;
            }
        });

        startLabel.setOnClickListener(new View.OnClickListener() {       // deal with on click
            public void onClick(View v) {
                // A click right after a clearing long press just clears the flag; the next click
                // opens the picker again.
                if (datesCleared) {
                    datesCleared = false;
                } else {
                    DatePickerDialog start_date = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                        public void onDateSet(DatePicker date, int y, int m, int d) {
                            // The range check runs only when the end text is filled, since the
                            // stored end fields keep an old or default value after clearing.
                            if (!endDateEdit.getText().toString().equals("")) {
                                // The picker's month is 0-based, so 1 is added to get the
                                // 'yyyy-m-d' form that java.sql.Date.valueOf parses; for example
                                // m=0 becomes month 1.
                                java.sql.Date date1 = java.sql.Date.valueOf(y + "-" + (m + 1) + "-" + d);
                                java.sql.Date date2 = java.sql.Date.valueOf(endYear + "-" + (endMonth + 1) + "-" + endDay);
                                // before is strict, so a start equal to the end date is accepted;
                                // a later start only shows a toast and leaves the text and the
                                // fields unchanged.
                                if (date2.before(date1)) {
                                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.start_date_can_not_after_the_end_date) , Toast.LENGTH_SHORT).show();
                                } else {
                                    // Fields change only together with the text, so the next
                                    // picker opens on the accepted date.
                                    startDateEdit.setText(y + "/" + (m + 1) + "/" + d);
                                    startYear = y;
                                    startMonth = m;
                                    startDay = d;
                                }
                            } else {
                                startDateEdit.setText(y + "/" + (m + 1) + "/" + d);
                                startYear = y;
                                startMonth = m;
                                startDay = d;
                            }

                        }
                    }, startYear, startMonth, startDay);
                    start_date.show();
                }
            }
        });

        endLabel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (datesCleared) {
                    datesCleared = false;
                } else {
                    DatePickerDialog end_date = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                        public void onDateSet(DatePicker date, int y, int m, int d) {
                            // Mirrors the start picker: the check runs only if the start text is
                            // set, and an end equal to the start date passes because after is
                            // strict.
                            if (!startDateEdit.getText().toString().equals("")) {
                                java.sql.Date date1 = java.sql.Date.valueOf(y + "-" + (m + 1) + "-" + d);
                                java.sql.Date date2 = java.sql.Date.valueOf(startYear + "-" + (startMonth + 1) + "-" + startDay);
                                if (date2.after(date1)) {
                                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.end_date_can_not_before_the_start_date), Toast.LENGTH_SHORT).show();
                                } else {
                                    endDateEdit.setText(y + "/" + (m + 1) + "/" + d);
                                    endYear = y;
                                    endMonth = m;
                                    endDay = d;
                                }
                            } else {
                                endDateEdit.setText(y + "/" + (m + 1) + "/" + d);
                                endYear = y;
                                endMonth = m;
                                endDay = d;
                            }
                        }
                    }, endYear, endMonth, endDay);
                    end_date.show();
                }
            }
        });

        ctnoSearchImage.setOnClickListener(new View.OnClickListener() { //顧客查詢
            @Override
            public void onClick(View view) {
                // The dialog receives which; tapping a row copies that row's code and name into
                // the two fields and closes the dialog.
                final CtQueryDialog dialog = new CtQueryDialog(getActivity(), which);
                dialog.show();

                //點擊事件處理
                dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        orderCtnoEdit.setText(dialog.getCode(position));
                        orderCtnameEdit.setText(dialog.getName(position));
                        dialog.dismiss();
                    }
                });
            }
        });


        queryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隱藏鍵盤 (the window's token: when only the pickers were used, no view has focus)
                InputMethodManager inputmanger = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputmanger.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                // With no network the tap only hides the keyboard and builds nothing.
                if (MainActivity.checkNetwork()) {
                    whereClause = "";
                    whereValue = "";
                    // count numbers the placeholders, so every added condition uses the next @vN@
                    // and appends its value at the same position in whereValue.
                    int count = 0;    //參數計數

                    //check two edittext first
                    if (startDateEdit.getText().toString().equals("") || endDateEdit.getText().toString().equals("")) {
                        if (!startDateEdit.getText().toString().equals("")) {
                            count = 1;
                            whereValue = (startDateEdit.getText().toString());
                            whereClause = "or_date1 >= '@v" + count + "@'";
                        }

                        if (!endDateEdit.getText().toString().equals("")) {
                            count++;
                            whereValue = (endDateEdit.getText().toString());
                            whereClause = "or_date1 <= '@v" + count + "@'";
                        }
                    } else {
                        count = 2;
                        whereValue = (startDateEdit.getText().toString() + "@#1#@" + endDateEdit.getText().toString());
                        whereClause = "or_date1 between '@v1@' and '@v2@'";
                    }

                    //check orders no
                    if (!orderNoEdit.getText().toString().trim().equals("")) {
                        count++;
                        // A leading '*' asks for a contains match: the star is dropped and the
                        // value is wrapped as '%@vN@%'. Without it the value is a prefix, '@vN@%'.
                        // Example: dates S and E plus order number '*A1' give count 3, whereValue
                        // 'S@#1#@E@#1#@A1' and whereClause "or_date1 between '@v1@' and '@v2@' and
                        // or_no like '%@v3@%'".
                        if (orderNoEdit.getText().toString().startsWith("*")) { //模糊查詢
                            if (whereClause.equals("")) {
                                whereValue = (orderNoEdit.getText().toString().trim().substring(1));
                                whereClause = "or_no like '%@v" + count +"@%'";
                            } else {
                                whereValue = (whereValue + "@#1#@" + orderNoEdit.getText().toString().trim().substring(1));
                                whereClause = (whereClause + " and or_no like '%@v" + count +"@%'");
                            }
                        } else { //非模糊查詢
                            if (whereClause.equals("")) {
                                whereValue = (orderNoEdit.getText().toString().trim());
                                whereClause = "or_no like '@v" + count +"@%'";
                            } else {
                                whereValue = (whereValue + "@#1#@" + orderNoEdit.getText().toString().trim());
                                whereClause = (whereClause + " and or_no like '@v" + count +"@%'");
                            }
                        }
                    }

                    //check  id
                    if (!orderCtnoEdit.getText().toString().trim().equals("")) {
                        count++;
                        if (orderCtnoEdit.getText().toString().startsWith("*")) { //模糊查詢
                            if (whereClause.equals("")) {
                                whereValue = (orderCtnoEdit.getText().toString().trim().substring(1));
                                whereClause = "or_ctno like '%@v" + count +"@%'";
                            } else {
                                whereValue = (whereValue + "@#1#@" + orderCtnoEdit.getText().toString().trim().substring(1));
                                whereClause = (whereClause + " and or_ctno like '%@v" + count +"@%'");
                            }
                        } else { //非模糊查詢
                            if (whereClause.equals("")) {
                                whereValue = (orderCtnoEdit.getText().toString().trim());
                                whereClause = "or_ctno like '@v" + count +"@%'";
                            } else {
                                whereValue = (whereValue + "@#1#@" + orderCtnoEdit.getText().toString().trim());
                                whereClause = (whereClause + " and or_ctno like '@v" + count +"@%'");
                            }
                        }
                    }

                    //check name
                    if (!orderCtnameEdit.getText().toString().trim().equals("")) {
                        count++;
                        if (orderCtnameEdit.getText().toString().startsWith("*")) { //模糊查詢
                            if (whereClause.equals("")) {
                                whereValue = (orderCtnameEdit.getText().toString().trim().substring(1));
                                whereClause = "or_ctname like '%@v" + count +"@%'";
                            } else {
                                whereValue = (whereValue + "@#1#@" + orderCtnameEdit.getText().toString().trim().substring(1));
                                whereClause = (whereClause + " and or_ctname like '%@v" + count +"@%'");
                            }
                        } else { //非模糊查詢
                            if (whereClause.equals("")) {
                                whereValue = (orderCtnameEdit.getText().toString().trim());
                                whereClause = "or_ctname like '@v" + count +"@%'";
                            } else {
                                whereValue = (whereValue + "@#1#@" + orderCtnameEdit.getText().toString().trim());
                                whereClause = (whereClause + " and or_ctname like '@v" + count +"@%'");
                            }
                        }
                    }

                    // OrderListFragment gets the clause under irWhere, the values under irval and
                    // which, all in a fresh bundle; with no dates or text both strings go out
                    // empty.
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    OrderListFragment oftemp = new OrderListFragment();
                    Bundle bundle = new Bundle();
                    Log.d("irval", whereValue);
                    Log.d("irWhere", whereClause);
                    bundle.putString("irval", whereValue);
                    bundle.putString("irWhere", whereClause);
                    bundle.putInt("which", which);
                    oftemp.setArguments(bundle);
                    transaction.replace(R.id.id_content, oftemp);
                    // This fragment goes onto MainActivity's stack before the transaction commits.
                    MainActivity.pushFragment(QuotedPriceQueryFragment.this);
                    transaction.commit();
                }
            }
        });

        //點擊新增按鈕
        MainActivity.getPlusButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                QuoteInsertQueryFragment quoteInsertFragment = new QuoteInsertQueryFragment();

                // The insert form gets only which, in a new bundle.
                Bundle bundle = new Bundle();
                bundle.putInt("which", which) ;  // 0-報價資料  1-進貨訂單 2-銷貨訂單
                quoteInsertFragment.setArguments(bundle);

                transaction.replace(R.id.id_content, quoteInsertFragment);
                // Pushed before commit, the same order as on the query path.
                MainActivity.pushFragment(QuotedPriceQueryFragment.this);
                transaction.commit();
            }
        });
        return rootView;
    }
}
