/*
 * Collects a search form for one of three inspection-related pages, chosen by the "which"
 * argument, and turns it into a filter for a list screen. onCreateView binds the views, relabels
 * them and picks the column names for the page type. It then wires the date pickers, the partner
 * lookup, the kind picker, the barcode scan and the query button, all sharing this fragment's
 * fields. The query button builds whereClause with numbered @vN@ placeholders and a matching
 * queryValue whose parts are joined by "@#1#@". It appends the page's fixed conditions and passes
 * both strings to QuotedPriceListFragment, which replaces this fragment in R.id.id_content. The
 * scan button instead records the page type and kind on MainActivity and starts a ZXing scan with
 * SeizedScanActivity as the capture screen.
 */
package com.erp.lys.lybiz.Seized;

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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.erp.lys.lybiz.Main.MainActivity;
import com.erp.lys.lybiz.R;
import com.erp.lys.lybiz.Tool.dialog.CtQueryDialog;
import com.erp.lys.lybiz.Tool.dialog.SimpleListDialog;
import com.google.zxing.integration.android.IntentIntegrator;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SeizedQueryFragment extends Fragment{

    /**
     * Recreated on each tap of the kind text; the item listener reads back through this field to
     * fetch the chosen entry and dismiss the dialog.
     */
    private SimpleListDialog optionPicker;

    private View rootView;
    private Button queryButton;
    private EditText startTimeInput;
    private EditText endTimeInput;
    private EditText orNoInput;
    private EditText orCtnoInput;
    private EditText orCtnameInput;
    private TextView start;
    private TextView end;
    private ImageView ctnoSearchImage;
    private ImageView scanImage;
    private TextView kindText;
    private TextView dateTitle;
    private TextView orderTitle;
    private TextView custIdTitle;
    private TextView custNameTitle;

    private LinearLayout custNoLayout;
    private LinearLayout custNameLayout;
    private LinearLayout manufactureKindLayout;

    /**
     * Assigned by the lookup button on page types 0 and 1; its item listener uses this field to
     * copy the tapped row's code and name and then dismiss it.
     */
    private CtQueryDialog ctnoDialog;

    private int pageType = 0;           //0:seized  1:receipt_for_inspection  2:manufacture_for_inspection
    /**
     * Derived from the kind text each time the query runs and sent in the bundle. Text matching
     * neither of the first two labels, including the empty kind on pages 0 and 1, yields 2.
     */
    private int makeKind = 0;           //0:工厂订单，1：加工订单，2：OEM订单

    //统计当前选中的日期
    private int startYear;
    /**
     * Months are zero-based here, as in Calendar and DatePicker, so one is added whenever a date
     * string is built from them.
     */
    private int startMonth;
    private int startDay;
    private int endYear;
    private int endMonth;
    private int endDay;

    /**
     * Column names for the seized page. Page type 1 replaces all four; page type 2 replaces only
     * the date and number columns, because its partner rows are hidden and cannot be filled.
     */
    private String dateColumn = "sp_date";
    private String noColumn = "sp_no";
    private String ctnoColumn = "sp_ctno";
    private String ctnameColumn = "sp_ctname";

    //统计查询条件
    private String whereClause;
    private String queryValue;

    /**
     * Filled only for page type 2, with the three labels in the same order as makeKind 0, 1 and 2.
     */
    private List<String> kindOptions = new ArrayList<>();

    /**
     * Set by a long press on either date label. onLongClick returns false, so Android still
     * delivers a click after the press; this flag makes that click clear itself instead of opening
     * a picker.
     */
    private boolean skipNextClick = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.seized_query, container, false);

        // Adjusts MainActivity's shared header before this page sets its own title.
        MainActivity.hideCountText();

        //初始化界面
        queryButton = (Button)rootView.findViewById(R.id.quoted_price_query_btn);
        startTimeInput = (EditText)rootView.findViewById(R.id.start_time);
        endTimeInput = (EditText)rootView.findViewById(R.id.end_time);
        orNoInput = (EditText)rootView.findViewById(R.id.or_no);
        orCtnoInput = (EditText)rootView.findViewById(R.id.or_ctno);
        orCtnameInput = (EditText)rootView.findViewById(R.id.or_ctname);
        start = (TextView)rootView.findViewById(R.id.start);
        end = (TextView)rootView.findViewById(R.id.end);
        ctnoSearchImage = (ImageView)rootView.findViewById(R.id.ctnosearch_img);
        scanImage = (ImageView)rootView.findViewById(R.id.scanimg);
        dateTitle = (TextView)rootView.findViewById(R.id.datetitle);
        kindText = (TextView)rootView.findViewById(R.id.manufacture_kind);
        orderTitle = (TextView)rootView.findViewById(R.id.ordertitle);
        custIdTitle = (TextView)rootView.findViewById(R.id.custidtitle);
        custNameTitle = (TextView)rootView.findViewById(R.id.custnametitle);

        custNoLayout = (LinearLayout)rootView.findViewById(R.id.cust_no_layout);
        custNameLayout = (LinearLayout)rootView.findViewById(R.id.cust_name_layout);
        manufactureKindLayout = (LinearLayout)rootView.findViewById(R.id.manufacture_kind_layout);

        // With no arguments or no "which" key, pageType stays 0 and the page acts as the seized
        // page. A value outside 0..2 matches no case, so it keeps the layout's labels and the
        // seized columns and sets no title.
        Bundle bundle = this.getArguments();
        if(bundle != null){
            pageType = bundle.getInt("which");
        }

        switch (pageType){
            case 0:         //seized
                MainActivity.showTitleText(getResources().getString(R.string.seized));
                // The scan icon is made visible only in this case; the other pages leave it as the
                // layout defines it.
                scanImage.setVisibility(View.VISIBLE);
                break;
            case 1:         //receipt_for_inspection
                MainActivity.showTitleText(getResources().getString(R.string.receipt_for_inspection));

                dateTitle.setText(getActivity().getResources().getString(R.string.purchase_date));
                orderTitle.setText(getActivity().getResources().getString(R.string.purchase_no));
                custIdTitle.setText(getActivity().getResources().getString(R.string.manufacturer_id));
                custNameTitle.setText(getActivity().getResources().getString(R.string.manufacturer_name));

                orNoInput.setHint(getActivity().getResources().getString(R.string.please_enter_purchase_no));
                orCtnoInput.setHint(getActivity().getResources().getString(R.string.please_enter_the_id_of_the_manufacturer));
                orCtnameInput.setHint(getActivity().getResources().getString(R.string.please_enter_the_name_of_the_manufacturer));

                // Receipt inspection keeps the partner fields but filters on the purchase-order
                // columns instead of the seized ones.
                dateColumn = "or_date1";
                noColumn = "or_no";
                ctnoColumn = "or_ctno";
                ctnameColumn = "or_ctname";
                break;
            case 2:         //manufacture_for_inspection
                MainActivity.showTitleText(getResources().getString(R.string.manufacture_for_inspection));

                dateTitle.setText(getActivity().getResources().getString(R.string.manufacture_receipt_date));
                orderTitle.setText(getActivity().getResources().getString(R.string.manufacture_no));
                orNoInput.setHint(getActivity().getResources().getString(R.string.please_enter_manufacture_no));

                // Swaps the partner code and name rows for the kind row. The partner columns keep
                // their seized defaults, but the hidden fields cannot be filled.
                custNoLayout.setVisibility(View.GONE);
                custNameLayout.setVisibility(View.GONE);
                manufactureKindLayout.setVisibility(View.VISIBLE);

                dateColumn = "mp_date";
                noColumn = "mp_no";

                // Cleared before adding so the list holds exactly three labels.
                kindOptions.clear();
                kindOptions.add(getResources().getString(R.string.factory_orders));
                kindOptions.add(getResources().getString(R.string.processing_orders));
                kindOptions.add(getResources().getString(R.string.oem_orders));
        }

        MainActivity.hidePlusButtons();

        // Both ends start at today, so each picker opens on the current date until a date is
        // accepted.
        Calendar c = Calendar.getInstance();
        startYear = c.get(Calendar.YEAR);
        startMonth = c.get(Calendar.MONTH);
        startDay = c.get(Calendar.DAY_OF_MONTH);
        endYear = c.get(Calendar.YEAR);
        endMonth = c.get(Calendar.MONTH);
        endDay = c.get(Calendar.DAY_OF_MONTH);

        start.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                // Clearing the text leaves the stored start year, month and day unchanged. They
                // are compared only while the end field holds text, and the picker reopens on
                // them.
                startTimeInput.setText("");
                skipNextClick = true;
                return false;
            }
        });
        end.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                // Same as the start label: clears the text, keeps the stored end date and arms the
                // skip flag.
                endTimeInput.setText("");
                skipNextClick = true;
                return false;
            }
        });

        //点击判断开始时间是否大于结束时间
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The flag absorbs the click that follows a long press, so clearing a date does
                // not also open the picker.
                if(skipNextClick){
                    skipNextClick = false;
                }else {
                    new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {

                            // With no end date there is nothing to compare, so any start date is
                            // accepted and stored.
                            if (endTimeInput.getText().toString().equals("")) {
                                startTimeInput.setText(year + "/" + (month + 1) + "/" + dayOfMonth);
                                startYear = year;
                                startMonth = month;
                                startDay = dayOfMonth;
                            } else {
                                // Dates are rebuilt as year-month-day strings for
                                // java.sql.Date.valueOf, adding one to the zero-based month; a
                                // month index of 2 and day 5 end the string in -3-5.
                                Date endDate = Date.valueOf(endYear + "-" + (endMonth + 1) + "-" + endDay);
                                Date startDate = Date.valueOf(year + "-" + (month + 1) + "-" + dayOfMonth);
                                //判断开始日期是否在结束日期之后
                                if (!startDate.after(endDate)) {
                                    startTimeInput.setText(year + "/" + (month + 1) + "/" + dayOfMonth);
                                    startYear = year;
                                    startMonth = month;
                                    startDay = dayOfMonth;
                                } else {
                                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.start_date_can_not_after_the_end_date), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }, startYear, startMonth, startDay).show();
                }
            }
        });

        //点击判断结束时间是否小于开始时间
        end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(skipNextClick){
                    skipNextClick = false;
                }else {
                    new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {

                            // Mirrors the start picker: with no start date any end date is
                            // accepted.
                            if (startTimeInput.getText().toString().equals("")) {
                                endTimeInput.setText(year + "/" + (month + 1) + "/" + dayOfMonth);
                                endYear = year;
                                endMonth = month;
                                endDay = dayOfMonth;
                            } else {
                                Date endDate = Date.valueOf(year + "-" + (month + 1) + "-" + dayOfMonth);
                                // The end is checked against the stored start values; equal dates
                                // are allowed, and a rejected pick changes nothing.
                                Date startDate = Date.valueOf(startYear + "-" + (startMonth + 1) + "-" + startDay);
                                //判断结束日期是否在开始日期之前
                                if (!startDate.after(endDate)) {
                                    endTimeInput.setText(year + "/" + (month + 1) + "/" + dayOfMonth);
                                    endYear = year;
                                    endMonth = month;
                                    endDay = dayOfMonth;
                                } else {
                                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.end_date_can_not_before_the_start_date), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }, endYear, endMonth, endDay).show();
                }
            }
        });

        //扫描按钮事件
        scanImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Runs before the kind check, so MainActivity receives the page type even when the
                // scan is refused for a missing kind.
                MainActivity.setSubKind(pageType);

                switch (pageType) {
                    case 0:
                        // Each page passes its own menu mode to MainActivity before the scan
                        // starts.
                        MainActivity.setMenuMode(4);
                        break;
                    case 1:
                        MainActivity.setMenuMode(5);
                        break;
                    case 2:
                        // Page type 2 needs a kind before scanning; without one, a toast is shown
                        // and no scan is launched.
                        if(kindText.getText().toString().trim().equals("")){
                            Toast.makeText(getActivity(), getResources().getString(R.string.please_enter_manufacture_kind), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        MainActivity.setMenuMode(6);

                        // The kind is matched against the localized labels after trimming; any
                        // text other than the first two becomes make kind 2.
                        if(kindText.getText().toString().trim().equals(getResources().getString(R.string.factory_orders))){
                            MainActivity.setMakeKind(0);
                        }else if(kindText.getText().toString().trim().equals(getResources().getString(R.string.processing_orders))){
                            MainActivity.setMakeKind(1);
                        }else{
                            MainActivity.setMakeKind(2);
                        }
                        break;
                }

                // ZXing's IntentIntegrator starts the scan from the activity with
                // SeizedScanActivity as the capture screen, so the scan result goes to the
                // activity rather than to this fragment.
                new IntentIntegrator(getActivity()).setCaptureActivity(SeizedScanActivity.class).initiateScan();
            }
        });

        //客户选择按钮点击事件
        ctnoSearchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A new dialog is built on each tap, with argument 2 on the seized page and 1 on
                // the receipt page.
                switch (pageType) {
                    case 0:
                        ctnoDialog = new CtQueryDialog(getActivity(), 2);
                        break;
                    case 1:
                        ctnoDialog = new CtQueryDialog(getActivity(), 1);
                        break;
                }

                ctnoDialog.show();

                // The item listener is attached after show(); a tap copies that row's code and
                // name into the two partner fields and closes the dialog.
                ctnoDialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                        orCtnoInput.setText(ctnoDialog.getCode(i));
                        orCtnameInput.setText(ctnoDialog.getName(i));

                        ctnoDialog.dismiss();
                    }
                });
            }
        });

        //设置制单类别点击事件
        kindText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A new picker over kindOptions is built on each tap. Choosing a row writes its
                // label into kindText, which both the scan and query buttons read.
                optionPicker = new SimpleListDialog(getActivity(), kindOptions);
                optionPicker.show();
                optionPicker.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                        kindText.setText(optionPicker.getEntry(i));
                        optionPicker.dismiss();
                    }
                });
            }
        });

        //查询按钮事件
        queryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // HIDE_NOT_ALWAYS hides the keyboard unless it was forced open.
                InputMethodManager imm = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The window's token: when only the pickers were used, no view has focus.
                imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);

                // Without a network nothing further happens: no message and no navigation.
                if(MainActivity.checkNetwork()){

                    // Only page type 2 requires a kind here, because its fixed condition depends
                    // on makeKind.
                    if(kindText.getText().toString().trim().equals("") && pageType == 2){
                        Toast.makeText(getActivity(), getResources().getString(R.string.please_enter_manufacture_kind), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The same label matching as the scan button, stored in the field so it can be
                    // bundled below.
                    if(kindText.getText().toString().trim().equals(getResources().getString(R.string.factory_orders))){
                        makeKind = 0;
                    }else if(kindText.getText().toString().trim().equals(getResources().getString(R.string.processing_orders))){
                        makeKind = 1;
                    }else{
                        makeKind = 2;
                    }

                    //初始化查询条件
                    whereClause = "";
                    queryValue = "";

                    // Counts the placeholders used so far, so each new condition names the next
                    // one. It becomes 2 when both dates are given, otherwise 0 or 1 after the date
                    // step.
                    int index = 0;

                    //开始时间和结束时间都不为空
                    if(!startTimeInput.getText().toString().equals("") && !endTimeInput.getText().toString().equals("")){

                        // Both dates fill @v1@ and @v2@ in a SQL between range, which includes
                        // both ends. The dates go in as typed into the fields, in year/month/day
                        // form.
                        queryValue = startTimeInput.getText().toString() + "@#1#@" + endTimeInput.getText().toString();
                        whereClause = dateColumn + " between '@v1@' and '@v2@'";
                        index = 2;
                    }
                    //只有开始时间或结束时间
                    else{

                        // Reached only when at least one date is empty, so at most one of these
                        // two blocks runs, and a lone end date also becomes @v1@ through index.
                        if(!startTimeInput.getText().toString().equals("")){

                            index += 1;
                            queryValue = startTimeInput.getText().toString();
                            whereClause = dateColumn + " >= '@v1@'";
                        }
                        if(!endTimeInput.getText().toString().equals("")){

                            index += 1;
                            queryValue = endTimeInput.getText().toString();
                            whereClause = dateColumn + " <= '@v" + index + "@'";
                        }
                    }

                    //订单编号不为空
                    if(!orNoInput.getText().toString().trim().equals("")){

                        // Each text field takes the next placeholder. A leading asterisk is
                        // dropped and the value may match anywhere; otherwise it must be a prefix.
                        // With number *A12, partner code C7 and no dates, queryValue is A12@#1#@C7
                        // and whereClause is sp_no like '%@v1@%' and sp_ctno like '@v2@%'.
                        index += 1;
                        if(orNoInput.getText().toString().startsWith("*")){

                            // An empty whereClause means this is the first condition, so the value
                            // replaces queryValue instead of being appended after the separator.
                            if(whereClause.equals("")){
                                queryValue = orNoInput.getText().toString().trim().substring(1);
                                whereClause = noColumn + " like '%@v"+ index + "@%'";
                            }else {
                                queryValue += "@#1#@" + orNoInput.getText().toString().trim().substring(1);
                                whereClause += " and " + noColumn + " like '%@v"+ index + "@%'";
                            }
                        }else{
                            if(whereClause.equals("")){
                                queryValue = orNoInput.getText().toString().trim();
                                whereClause = noColumn + " like '@v"+ index + "@%'";
                            }else {
                                queryValue += "@#1#@" + orNoInput.getText().toString().trim();
                                whereClause += " and " + noColumn + " like '@v"+ index + "@%'";
                            }
                        }
                    }

                    // Partner code follows the same asterisk and prefix rules as the number,
                    // taking the next index.
                    if(!orCtnoInput.getText().toString().trim().equals("")){

                        index += 1;
                        if(orCtnoInput.getText().toString().startsWith("*")){

                            if(whereClause.equals("")){
                                queryValue = orCtnoInput.getText().toString().trim().substring(1);
                                whereClause = ctnoColumn + " like '%@v"+  index + "@%'";
                            }else {
                                queryValue += "@#1#@" + orCtnoInput.getText().toString().trim().substring(1);
                                whereClause += " and " + ctnoColumn + " like '%@v"+  index + "@%'";
                            }
                        }else{
                            if(whereClause.equals("")){
                                queryValue = orCtnoInput.getText().toString().trim();
                                whereClause = ctnoColumn + " like '@v"+  index + "@%'";
                            }else {
                                queryValue += "@#1#@" + orCtnoInput.getText().toString().trim();
                                whereClause += " and " + ctnoColumn + " like '@v"+  index + "@%'";
                            }
                        }
                    }

                    // Partner name works the same way; on page type 2 its hidden field stays
                    // empty, so nothing is added.
                    if(!orCtnameInput.getText().toString().trim().equals("")){

                        index += 1;
                        if(orCtnameInput.getText().toString().startsWith("*")){

                            if(whereClause.equals("")){
                                queryValue = orCtnameInput.getText().toString().trim().substring(1);
                                whereClause = ctnameColumn + " like '%@v"+  index + "@%'";
                            }else {
                                queryValue += "@#1#@" + orCtnameInput.getText().toString().trim().substring(1);
                                whereClause += " and " + ctnameColumn + " like '%@v"+ index + "@%'";
                            }
                        }else{
                            if(whereClause.equals("")){
                                queryValue = orCtnameInput.getText().toString().trim();
                                whereClause = ctnameColumn + " like '@v"+  index + "@%'";
                            }else {
                                queryValue += "@#1#@" + orCtnameInput.getText().toString().trim();
                                whereClause += " and " + ctnameColumn + " like '@v"+ index + "@%'";
                            }
                        }
                    }

                    // Each page then adds its fixed conditions, joined with AND when the user gave
                    // any filter and standing alone otherwise. They carry no placeholders, so
                    // queryValue is not touched.
                    switch (pageType) {
                        case 0:         //seized
                            if(whereClause.equals("")){
                                // Seized page: fixed literal conditions on slip flag, kind and
                                // both check columns, and the slip number must not appear in
                                // STKSLIP.
                                whereClause = " (SP_SLIP_FG = '2') AND (SP_WXKIND = '') AND ( SP_NO NOT IN " +
                                        " (SELECT CHS_SPNO FROM  STKSLIP)) " +
                                        "AND (SP_CHECK = 1) AND (SP_CHECK2 = 1)";
                            }else{
                                whereClause += " AND (SP_SLIP_FG = '2') " +
                                        "AND (SP_WXKIND = '') " +
                                        "AND (SP_NO NOT IN  (SELECT CHS_SPNO FROM  STKSLIP)) " +
                                        "AND (SP_CHECK = 1) AND (SP_CHECK2 = 1)";
                            }
                            break;
                        case 1:         //receipt_for_inspection
                            if(whereClause.equals("")){
                                // Receipt page: approved order lines with open quantity left,
                                // excluding orders with unapproved change records, plus further
                                // line and role filters from sorder and sorddt.
                                whereClause = " or_check=1 and od_class ='1' and OD_QTY-isnull(OD_QCQTY,0) >0 " +
                                        "and  (or_no not in (select or_no from  SORDER_CHANGE BB where BB.or_class='1' and BB.or_check<>1)) " +
                                        "AND  isnull(od_pricefg,0)=0  and od_is_pack ='0' and od_no+'@'+cast(od_seqfld as nvarchar(10)) " +
                                        "in (select distinct yy.od_no+'@'+cast(yy.od_seqfld as nvarchar(10)) " +
                                        "from sorder xx inner join sorddt yy on (xx.or_no=yy.od_no and xx.or_class=yy.od_class) " +
                                        "where xx.or_class='1' and (isnull(xx.or_role,0)=0 or (isnull(xx.or_role,0)=1 and isnull(yy.od_status,0)=0)) )";
                            }else{
                                whereClause += " and or_check=1 and od_class ='1' and OD_QTY-isnull(OD_QCQTY,0) >0 " +
                                        "and  (or_no not in (select or_no from  SORDER_CHANGE BB where BB.or_class='1' and BB.or_check<>1)) " +
                                        "AND  isnull(od_pricefg,0)=0  and od_is_pack ='0' and od_no+'@'+cast(od_seqfld as nvarchar(10)) " +
                                        "in (select distinct yy.od_no+'@'+cast(yy.od_seqfld as nvarchar(10)) from sorder xx inner join sorddt yy " +
                                        "on (xx.or_no=yy.od_no and xx.or_class=yy.od_class) " +
                                        "where xx.or_class='1' and (isnull(xx.or_role,0)=0 or (isnull(xx.or_role,0)=1 and isnull(yy.od_status,0)=0)) )";
                            }
                            break;
                        case 2:         //manufacture_for_inspection
                            if(whereClause.equals("")){
                                // The three kinds differ only in the slip flag literal: '5' for 0,
                                // '9' for 1 and 'c' for 2; the check and MP_SDTE conditions are
                                // the same.
                                switch (makeKind){
                                    case 0:
                                        whereClause = " (MP_SLIP_FG = '5') AND (MP_CHECK = 1) AND (MP_CHECK2 = 1) AND (ISNULL(MP_SDTE, '1900/01/01') = '1900/01/01')";
                                        break;
                                    case 1:
                                        whereClause = " (MP_SLIP_FG = '9') AND (MP_CHECK = 1) AND (MP_CHECK2 = 1) AND (ISNULL(MP_SDTE, '1900/01/01') = '1900/01/01')";
                                        break;
                                    case 2:
                                        whereClause = " (MP_SLIP_FG = 'c') AND (MP_CHECK = 1) AND (MP_CHECK2 = 1) AND (ISNULL(MP_SDTE, '1900/01/01') = '1900/01/01')";
                                        break;
                                }
                            }else{

                                // The same three conditions, prefixed with and because user
                                // filters came first.
                                switch (makeKind){
                                    case 0:
                                        whereClause += " and (MP_SLIP_FG = '5') AND (MP_CHECK = 1) AND (MP_CHECK2 = 1) AND (ISNULL(MP_SDTE, '1900/01/01') = '1900/01/01')";
                                        break;
                                    case 1:
                                        whereClause += " and (MP_SLIP_FG = '9') AND (MP_CHECK = 1) AND (MP_CHECK2 = 1) AND (ISNULL(MP_SDTE, '1900/01/01') = '1900/01/01')";
                                        break;
                                    case 2:
                                        whereClause += " and (MP_SLIP_FG = 'c') AND (MP_CHECK = 1) AND (MP_CHECK2 = 1) AND (ISNULL(MP_SDTE, '1900/01/01') = '1900/01/01')";
                                        break;
                                }
                            }
                            break;
                    }

                    // The list fragment receives both strings plus the page type and make kind
                    // through its arguments bundle.
                    final FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    QuotedPriceListFragment endListFragment = new QuotedPriceListFragment();

                    Bundle bundle = new Bundle();
                    // Both strings are logged in full before they are bundled.
                    Log.d("irval", queryValue);
                    Log.d("irWhere", whereClause);
                    bundle.putString("irval", queryValue);
                    bundle.putString("irWhere", whereClause);
                    bundle.putInt("which", pageType);
                    bundle.putInt("makeKind", makeKind);
                    endListFragment.setArguments(bundle);

                    // Replaces this fragment in R.id.id_content. It is handed to
                    // MainActivity.pushFragment before the commit, and no addToBackStack call is
                    // made on this transaction.
                    transaction.replace(R.id.id_content, endListFragment);
                    MainActivity.pushFragment(SeizedQueryFragment.this);
                    transaction.commit();
                }
            }
        });

        return rootView;
    }
}
