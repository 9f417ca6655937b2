/*
 * Builds a search form for one of three combination order kinds, chosen by the "which" argument,
 * and turns the filled fields into a filter string with numbered placeholders plus a matching
 * value list for the result list screen. The start and end date labels open date pickers that
 * refuse a start after the end or an end before the start, and a long press on a label clears that
 * date instead. The ID search image opens a lookup dialog that fills the ID and name fields, and
 * the scan image records the mode on MainActivity before it starts a barcode scan. When the query
 * button is pressed and the network check passes, the fields are read in a fixed order (dates,
 * number, ID, name). Each filled field adds an @vN@ placeholder and a value joined by @#1#@, a
 * fixed per-mode status filter is appended, and CombinationListFragment replaces this fragment,
 * receiving both strings and the mode.
 */
package com.erp.lys.lybiz.Combination;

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
import com.erp.lys.lybiz.PickMaterial.PickMatScanActivity;
import com.erp.lys.lybiz.R;
import com.erp.lys.lybiz.Tool.dialog.CtQueryDialog;
import com.google.zxing.integration.android.IntentIntegrator;

import java.util.Calendar;

/**
 * The state is built once in onCreateView, and every listener reads and writes these fields, so
 * the date fields and the query strings persist between clicks for as long as the view lives.
 */
public class CombinationQueryFragment extends Fragment {
    /**
     * Kind selector taken from the "which" argument: 0, 1 or 2. It picks the title, the visible
     * fields, slipFlag, the scan menu mode and the lookup dialog type, and it is passed on to the
     * list fragment.
     */
    private int mode=0;

    private View rootView;
    private Button queryButton;
    private EditText startTimeEdit;         //开始时间
    private EditText endTimeEdit;           //结束时间
    private EditText orNoEdit;              //单据号
    private EditText orCtnoEdit;            //客户ID（客品）
    private EditText orCtnameEdit;          //客户名称（客品）
    private TextView startLabel;
    private TextView endLabel;
    private ImageView ctnoSearchImg;
    private ImageView scanImg;
    private TextView dateTitle;
    private TextView orderTitle;
    private TextView custIdTitle;
    private TextView custNameTitle;
    private CtQueryDialog pickDialog;
    private LinearLayout custNoLayout;
    private LinearLayout custNameLayout;

    /**
     * The last accepted start and end dates, with 0-based months as DatePicker reports them. They
     * seed each picker and are used for the cross-check against the other date.
     */
    private int startYear;
    private int startMonth;
    private int startDay;
    private int endYear;
    private int endMonth;
    private int endDay;

    private String whereClause;
    private String paramValues;

    /**
     * Column names used in the generated conditions: the date range, the number match, and the ID
     * and name matches.
     */
    private String dateColumn = "mp_date";
    private String noColumn = "mp_no";
    private String ctnoColumn = "mp_ctno";
    private String ctnmColumn = "mp_ctnm";

    /**
     * Status code placed into MP_SLIP_FG in the fixed filter: "5" for mode 0, "9" for mode 1 and
     * "c" for mode 2.
     */
    private String slipFlag;
    //long次点击时会触发两次的bug
    private boolean skipNextClick = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.seized_query,container,false);
        MainActivity.hideCountText();

        queryButton = rootView.findViewById(R.id.quoted_price_query_btn);
        startTimeEdit = rootView.findViewById(R.id.start_time);
        endTimeEdit = rootView.findViewById(R.id.end_time);
        orNoEdit = rootView.findViewById(R.id.or_no);
        orCtnoEdit = rootView.findViewById(R.id.or_ctno);
        orCtnameEdit = rootView.findViewById(R.id.or_ctname);
        startLabel = rootView.findViewById(R.id.start);
        endLabel = rootView.findViewById(R.id.end);
        ctnoSearchImg = rootView.findViewById(R.id.ctnosearch_img);
        scanImg = rootView.findViewById(R.id.scanimg);
        dateTitle = rootView.findViewById(R.id.datetitle);
        orderTitle = rootView.findViewById(R.id.ordertitle);
        custIdTitle = rootView.findViewById(R.id.custidtitle);
        custNameTitle = rootView.findViewById(R.id.custnametitle);
        custNoLayout = rootView.findViewById(R.id.cust_no_layout);
        custNameLayout = rootView.findViewById(R.id.cust_name_layout);

        // Without arguments, mode stays 0.
        Bundle bun = getArguments();
        if(bun != null) {
            mode = bun.getInt("which");
        }

        // The date and number titles and the number hint are the same for all three modes, and the
        // scan image is shown in each of them.
        dateTitle.setText(getActivity().getResources().getString(R.string.manufacture_receipt_date));
        orderTitle.setText(getActivity().getResources().getString(R.string.manufacture_no));
        orNoEdit.setHint(getActivity().getResources().getString(R.string.please_enter_manufacture_no));
        scanImg.setVisibility(View.VISIBLE);

        // Mode 0 hides both ID and name rows, so those fields stay empty and never add conditions.
        // Mode 1 relabels them for a manufacturer, and mode 2 keeps the layout defaults.
        switch (mode) {
            case 0:
                MainActivity.showTitleText(getResources().getString(R.string.combination_factory));
                custNoLayout.setVisibility(View.GONE);
                custNameLayout.setVisibility(View.GONE);
                custNoLayout.setVisibility(View.GONE);
                custNameLayout.setVisibility(View.GONE);
                slipFlag = "5";
                break;
            case 1:
                MainActivity.showTitleText(getResources().getString(R.string.combination_processing));
                custIdTitle.setText(getActivity().getResources().getString(R.string.manufacturer_id));
                custNameTitle.setText(getActivity().getResources().getString(R.string.manufacturer_name));
                orCtnoEdit.setHint(getActivity().getResources().getString(R.string.please_enter_the_id_of_the_manufacturer));
                orCtnameEdit.setHint(getActivity().getResources().getString(R.string.please_enter_the_name_of_the_manufacturer));
                slipFlag = "9";
                break;
            case 2:
                MainActivity.showTitleText(getResources().getString(R.string.combination_oem));
                slipFlag = "c";
                break;
        }
        MainActivity.hidePlusButtons();

        // Both dates default to today, so the first picker opens on the current day while the text
        // fields start empty.
        Calendar cal = Calendar.getInstance();
        startYear=cal.get(Calendar.YEAR);
        startMonth=cal.get(Calendar.MONTH);
        startDay=cal.get(Calendar.DAY_OF_MONTH);
        endYear=cal.get(Calendar.YEAR);
        endMonth=cal.get(Calendar.MONTH);
        endDay=cal.get(Calendar.DAY_OF_MONTH);

        // Returning false leaves the long press unconsumed, so Android still delivers a click on
        // release. Setting skipNextClick makes that click skip the picker, so the date is only
        // cleared.
        startLabel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                startTimeEdit.setText("");
                skipNextClick = true;
                return false;
            }
        });

        endLabel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                endTimeEdit.setText("");
                skipNextClick = true;
                return false;
            }
        });

        // Consumes a pending skip left by a long press. Otherwise it opens a picker seeded with
        // the stored start date.
        startLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (skipNextClick) {
                    skipNextClick = false;
                } else {
                    new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int day) {
                            if (endTimeEdit.getText().toString().equals("")) {                          //结束日期为空，直接写入
                                // The picker month is 0-based, so a month index of 0 is shown as
                                // 1. Text and fields change together, only on an accepted pick.
                                startTimeEdit.setText(year + "/" + (month + 1) + "/" + day);
                                startYear = year;
                                startMonth = month;
                                startDay = day;
                            } else {
                                // A start equal to the end still passes. (Shifting the picked day
                                // by one made day 0 of a month, which Date.valueOf rejects.)
                                java.util.Date endDate = java.sql.Date.valueOf(endYear + "-" + (endMonth + 1) + "-" + endDay);
                                // Both dates are rebuilt as java.sql.Date from year-month-day
                                // strings, so only whole days are compared. The end side uses the
                                // stored end fields, which match the end text while that text is
                                // non-empty.
                                java.util.Date startDate = java.sql.Date.valueOf(year + "-" + (month + 1) + "-" + day);
                                if (!endDate.before(startDate)) {                                         //结束日期不为空且时间在选择的时间之后，写入
                                    startTimeEdit.setText(year + "/" + (month + 1) + "/" + day);
                                    startYear = year;
                                    startMonth = month;
                                    startDay = day;
                                } else {
                                    // A rejected pick leaves the previous start text and fields
                                    // untouched.
                                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.start_date_can_not_after_the_end_date), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }, startYear, startMonth, startDay).show();
                }
            }
        });

        endLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (skipNextClick) {
                    skipNextClick = false;
                } else {
                    new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int day) {
                            // Mirror of the start picker: with no start date any end is accepted,
                            // otherwise the stored start is compared against the picked end.
                            if (startTimeEdit.getText().toString().equals("")) {
                                endTimeEdit.setText(year + "/" + (month + 1) + "/" + day);
                                endYear = year;
                                endMonth = month;
                                endDay = day;
                            } else {
                                // Rebuilt from the stored start fields, which hold the last
                                // accepted start date whenever startTimeEdit has text.
                                java.util.Date startDate = java.sql.Date.valueOf(startYear + "-" + (startMonth + 1) + "-" + startDay);
                                // This mirrors the start check: an end equal to the start is
                                // accepted.
                                java.util.Date endDate = java.sql.Date.valueOf(year + "-" + (month + 1) + "-" + day);
                                if (!startDate.after(endDate)) {
                                    endTimeEdit.setText(year + "/" + (month + 1) + "/" + day);
                                    endYear = year;
                                    endMonth = month;
                                    endDay = day;
                                } else {
                                    // A rejected pick leaves the previous end text and fields
                                    // untouched.
                                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.end_date_can_not_before_the_start_date), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }, endYear, endMonth, endDay).show();
                }
            }
        });

        // The sub kind and menu mode (10, 11 or 12 for modes 0, 1 and 2) are set on MainActivity
        // before scanning. IntentIntegrator starts the scan from the hosting activity, so that
        // activity gets the result, not this fragment.
        scanImg.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                MainActivity.setSubKind(mode);
                switch (mode){
                    case 0:
                        MainActivity.setMenuMode(10);
                        break;
                    case 1:
                        MainActivity.setMenuMode(11);
                        break;
                    case 2:
                        MainActivity.setMenuMode(12);
                        break;
                }
                // Uses zxing's IntentIntegrator with PickMatScanActivity as the capture screen
                // instead of the library default.
                IntentIntegrator intentIntegrator = new IntentIntegrator(getActivity());
                intentIntegrator.setCaptureActivity(PickMatScanActivity.class).initiateScan();
            }
        });

        // Modes 0 and 2 open CtQueryDialog with type 2 and mode 1 with type 1. A new dialog is
        // made on each press.
        ctnoSearchImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (mode) {
                    case 0:
                        pickDialog = new CtQueryDialog(getActivity(), 2);
                        break;
                    case 1:
                        pickDialog = new CtQueryDialog(getActivity(), 1);
                        break;
                    case 2:
                        pickDialog = new CtQueryDialog(getActivity(), 2);
                        break;
                }
                pickDialog.show();
                // Choosing a row copies that row's code and name into the two fields and closes
                // the dialog. The query itself runs only from the query button.
                pickDialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        orCtnoEdit.setText(pickDialog.getCode(position));
                        orCtnameEdit.setText(pickDialog.getName(position));
                        pickDialog.dismiss();
                    }
                });
            }
        });

        queryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard before building the query, using the activity window
                // token.
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                // With no network, nothing beyond hiding the keyboard happens.
                if (MainActivity.checkNetwork()) {
                    // index counts the placeholders issued so far, so each new condition uses
                    // @v(index)@ and its value is appended at the same position in paramValues.
                    int index = 0;
                    whereClause = "";
                    paramValues = "";

                    // Both dates filled give one between condition using @v1@ and @v2@, and index
                    // becomes 2.
                    if (!startTimeEdit.getText().toString().equals("") && !endTimeEdit.getText().toString().equals("")) {       //日期两个都选择了
                        index = 2;
                        paramValues = startTimeEdit.getText().toString() + "@#1#@" + endTimeEdit.getText().toString();
                        whereClause = dateColumn + " between '@v1@' and '@v2@'";

                    } else {                                                        //如果日期只选择了一个
                        // The two checks below run only when at most one date is filled, because
                        // both filled takes the branch above. So at most one fires, giving >= @v1@
                        // for a start date or <= @v1@ for an end date.
                        if (!startTimeEdit.getText().toString().equals("")) {
                            index = 1;
                            paramValues = startTimeEdit.getText().toString();
                            whereClause = dateColumn + " >= '@v" + index + "@'";
                        }
                        // index is 0 here whenever this runs, so ++index gives 1.
                        if (!endTimeEdit.getText().toString().equals("")) {
                            ++index;
                            paramValues = endTimeEdit.getText().toString();
                            whereClause = dateColumn + " <= '@v" + index + "@'";
                        }
                    }
                    // A leading * asks for a contains match (like '%v%', with the * removed);
                    // otherwise the match is a prefix (like 'v%'). Example: a start date S and
                    // number "*12" give paramValues "S@#1#@12" and "mp_date >= '@v1@' and mp_no
                    // like '%@v2@%'".
                    if (!orNoEdit.getText().toString().trim().equals("")) {         //选择了单号
                        ++index;

                        // The * test runs on the untrimmed text, while the value stored is trimmed
                        // before the first character is cut off.
                        if (orNoEdit.getText().toString().startsWith("*")) {        //如果有‘*’在前
                            if (whereClause.equals("")) {                           //如果没有选择日期
                                paramValues = orNoEdit.getText().toString().trim().substring(1);
                                whereClause = (noColumn + " like '%@v" + index + "@%'");
                            } else {                                                //选择了日期
                                paramValues = paramValues + "@#1#@" + orNoEdit.getText().toString().trim().substring(1);
                                whereClause = (whereClause + " and " + noColumn + " like '%@v" + index + "@%'");
                            }
                        } else {                                                    //没有‘*’
                            if (whereClause.equals("")) {                           //没有选择日期
                                paramValues = orNoEdit.getText().toString().trim();
                                whereClause = (noColumn + " like '@v" + index + "@%'");
                            } else {                                                //选择了日期
                                paramValues = paramValues + "@#1#@" + orNoEdit.getText().toString().trim();
                                whereClause = (whereClause + " and " + noColumn + " like '@v" + index + "@%'");
                            }
                        }
                    }
                    // Same * rule as the number field. Whether an and joiner is needed depends
                    // only on whether any earlier condition was written.
                    if (!orCtnoEdit.getText().toString().trim().equals("")) {       //选择了客户ID
                        ++index;
                        if (orCtnoEdit.getText().toString().startsWith("*")) {      //如果有‘*’在前

                            if (whereClause.equals("")) {                           //如果没有选择日期或单号
                                paramValues = orCtnoEdit.getText().toString().trim().substring(1);
                                whereClause = (ctnoColumn + " like '%@v" + index + "@%'");
                            } else {                                                //如果有选择日期或者单号
                                paramValues = paramValues + "@#1#@" + orCtnoEdit.getText().toString().trim().substring(1);
                                whereClause = (whereClause + " and " + ctnoColumn + " like '%@v" + index + "@%'");
                            }

                        } else {

                            if (whereClause.equals("")) {                           //如果没有选择日期和单号
                                paramValues = orCtnoEdit.getText().toString().trim();
                                whereClause = (ctnoColumn + " like '@v" + index + "@%'");
                            } else {                                                //如果有选择日期或者单号
                                paramValues = paramValues + "@#1#@" + orCtnoEdit.getText().toString().trim();
                                whereClause = (whereClause + " and " + ctnoColumn + " like '@v" + index + "@%'");
                            }

                        }

                    }
                    // Same * rule for the name field. Being last, it takes the highest
                    // placeholder: with every field filled, both dates use 1 and 2, the number 3,
                    // the ID 4 and the name 5.
                    if (!orCtnameEdit.getText().toString().trim().equals("")) {     //选择了客户名称
                        ++index;
                        if (orCtnameEdit.getText().toString().startsWith("*")) {    //如果有‘*’在前

                            if (whereClause.equals("")) {                           //如果没有选择日期或单号或者客户ID
                                paramValues = orCtnameEdit.getText().toString().trim().substring(1);
                                whereClause = (ctnmColumn + " like '%@v" + index + "@%'");
                            } else {                                                //如果有选择日期或者单号或者客户ID
                                paramValues = paramValues + "@#1#@" + orCtnameEdit.getText().toString().trim().substring(1);
                                whereClause = (whereClause + " and " + ctnmColumn + " like '%@v" + index + "@%'");
                            }

                        } else {

                            if (whereClause.equals("")) {                           //如果没有选择日期、单号或客户ID
                                paramValues = orCtnameEdit.getText().toString().trim();
                                whereClause = (ctnmColumn + " like '@v" + index + "@%'");
                            } else {                                                //如果有选择日期、单号或客户ID
                                paramValues = paramValues + "@#1#@" + orCtnameEdit.getText().toString().trim();
                                whereClause = (whereClause + " and " + ctnmColumn + " like '@v" + index + "@%'");
                            }
                        }

                    }
                    // The status filter is always added: it requires the mode's slip flag,
                    // MP_CHECK equal to 1, null MP_SDTE and MP_ETDTE, and either a null or zero
                    // MP_QCQTY or a non-empty MP_ZCNO. With no user conditions it is the whole
                    // clause; otherwise it is joined with and.
                    if (whereClause.equals(""))
                        whereClause = "(MP_SLIP_FG='" + slipFlag + "' and MP_CHECK=1 and (MP_SDTE IS NULL)  and (MP_ETDTE IS NULL) And (Isnull(MP_QCQTY,0)=0 Or Isnull(MP_ZCNO,'')<>''))";
                    else
                        whereClause += " and (MP_SLIP_FG='" + slipFlag + "' and MP_CHECK=1 and (MP_SDTE IS NULL)  and (MP_ETDTE IS NULL) And (Isnull(MP_QCQTY,0)=0 Or Isnull(MP_ZCNO,'')<>''))";

                    // The list fragment receives the raw strings under "irval" and "irWhere" plus
                    // the mode under "which", and it replaces the content container.
                    FragmentTransaction ft=getFragmentManager().beginTransaction();
                    Fragment fragment= new CombinationListFragment();
                    Bundle bundle = new Bundle();
                    Log.d("irval", paramValues);
                    Log.d("irWhere", whereClause);
                    bundle.putString("irval",paramValues);
                    bundle.putString("irWhere", whereClause);
                    bundle.putInt("which", mode);
                    fragment.setArguments(bundle);
                    ft.replace(R.id.id_content,fragment);
                    // This fragment is handed to MainActivity.pushFragment before the commit that
                    // replaces it.
                    MainActivity.pushFragment(CombinationQueryFragment.this);
                    ft.commit();
                }
            }
        });
         // Every listener above captures fields of this fragment, so they act on this inflated
         // view only.
         return rootView;
    }
}
