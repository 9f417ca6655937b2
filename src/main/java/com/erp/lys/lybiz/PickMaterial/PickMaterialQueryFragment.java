/*
 * Provides the search form for material-picking records in one of three modes, chosen by the
 * "which" argument: 0, 1 or 2. The mode sets the title, the labels and visible fields, and a slip
 * flag. Two date pickers fill the start and end fields and keep the start no later than the end. A
 * CtQueryDialog fills the code and name fields, and a scan button starts a barcode capture.
 * Pressing query turns the filled fields into a where clause with numbered @vN@ placeholders plus
 * an "@#1#@"-separated value string, appends fixed conditions tied to the slip flag, and replaces
 * the content area with PickMatListFragment carrying both strings.
 */
package com.erp.lys.lybiz.PickMaterial;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.FragmentManager;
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
import com.google.zxing.integration.android.IntentIntegrator;

import java.sql.Date;
import java.util.Calendar;

/**
 * Holds the form widgets plus two year/month/day triples that stay in step with the date text
 * whenever a picker sets it; these triples seed the pickers and drive the start-versus-end checks.
 */
public class PickMaterialQueryFragment extends Fragment {
    private View rootView;
    private LinearLayout custNoLayout;
    private LinearLayout custNameLayout;
    private Button queryButton;
    private EditText startTimeEdit;
    private EditText endTimeEdit;
    private EditText orNoEdit;
    private EditText orCtnoEdit;
    private EditText orCtnameEdit;
    private TextView startDateText;
    private TextView endDateText;
    private ImageView ctnoSearchImage;
    private ImageView scanImage;
    private TextView dateTitle;
    private TextView orderTitle;
    private TextView custIdTitle;
    private TextView custNameTitle;
    private CtQueryDialog itemPicker;
    /**
     * Months in both triples are zero-based, as Calendar and DatePickerDialog use them, and the
     * value 1 is added only when text is built.
     */
    private int startYear;
    private int startMonth;
    private int startDay;
    private int endYear;
    private int endMonth;
    private int endDay;
    /**
     * Mode selector: 0, 1 or 2 come from the "which" argument, and 0 is kept when no arguments
     * were given.
     */
    private int pickType = 0;
    /**
     * Rebuilt from scratch on each query press, so no condition carries over from an earlier
     * search.
     */
    private String whereClause;
    private String queryValue;
    private String dateColumn="mp_date";
    private String noColumn="mp_no";
    private String ctnoColumn="mp_ctno";
    private String ctnameColumn="mp_ctnm";
    /**
     * Set only by the mode switch ("5", "9" or "c") and written verbatim into the fixed subquery's
     * md_slip_fg test.
     */
    private String slipFlag;
    // Set by a long click so that the click following it does not open the date picker
    private boolean suppressClick = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All widget lookups below assume the seized_query layout holds every id; a missing id
        // would give null and fail at the first setText or listener call.
        rootView = inflater.inflate(R.layout.seized_query, container, false);
        MainActivity.hidePlusButtons();
        queryButton = (Button) rootView.findViewById(R.id.quoted_price_query_btn);
        startTimeEdit = (EditText) rootView.findViewById(R.id.start_time);
        endTimeEdit = (EditText) rootView.findViewById(R.id.end_time);
        orNoEdit = (EditText) rootView.findViewById(R.id.or_no);
        orCtnoEdit = (EditText) rootView.findViewById(R.id.or_ctno);
        orCtnameEdit = (EditText) rootView.findViewById(R.id.or_ctname);
        startDateText = (TextView) rootView.findViewById(R.id.start);
        endDateText = (TextView) rootView.findViewById(R.id.end);
        ctnoSearchImage = (ImageView) rootView.findViewById(R.id.ctnosearch_img);
        scanImage = (ImageView) rootView.findViewById(R.id.scanimg);
        dateTitle = (TextView) rootView.findViewById(R.id.datetitle);
        orderTitle = (TextView) rootView.findViewById(R.id.ordertitle);
        custIdTitle = (TextView) rootView.findViewById(R.id.custidtitle);
        custNameTitle = (TextView) rootView.findViewById(R.id.custnametitle);
        custNoLayout = (LinearLayout) rootView.findViewById(R.id.cust_no_layout);
        custNameLayout = (LinearLayout) rootView.findViewById(R.id.cust_name_layout);
        // Without arguments, pickType stays 0, so the screen opens in the first mode.
        Bundle bundle = getArguments();
        if (bundle!=null){
            pickType = bundle.getInt("which");
        }
        // Labels shared by all modes are set before the switch, so each case only overrides what
        // differs.
        dateTitle.setText(getActivity().getResources().getString(R.string.manufacture_receipt_date));
        orderTitle.setText(getActivity().getResources().getString(R.string.manufacture_no));
        orNoEdit.setHint(getActivity().getResources().getString(R.string.please_enter_manufacture_no));
        scanImage.setVisibility(View.VISIBLE);
        // Mode 0 hides both customer rows; mode 1 keeps them but relabels them for a manufacturer;
        // mode 2 keeps the layout's own customer labels; other values set no title and leave
        // slipFlag null.
        switch (pickType) {
            case 0:
                MainActivity.showTitleText(getResources().getString(R.string.factory_picking));
                custNoLayout.setVisibility(View.GONE);
                custNameLayout.setVisibility(View.GONE);
                custNoLayout.setVisibility(View.GONE);
                custNameLayout.setVisibility(View.GONE);
                slipFlag="5";
                break;
            case 1:
                MainActivity.showTitleText(getResources().getString(R.string.processing_collar_material));
                custIdTitle.setText(getActivity().getResources().getString(R.string.manufacturer_id));
                custNameTitle.setText(getActivity().getResources().getString(R.string.manufacturer_name));
                orCtnoEdit.setHint(getActivity().getResources().getString(R.string.please_enter_the_id_of_the_manufacturer));
                orCtnameEdit.setHint(getActivity().getResources().getString(R.string.please_enter_the_name_of_the_manufacturer));
                slipFlag="9";
                break;
            case 2:
                MainActivity.showTitleText(getResources().getString(R.string.oem_collar_material));
                slipFlag="c";
                break;
            default:
                break;
        }
        MainActivity.hidePlusButtons();
        // Both triples start at today, so each picker opens on the current date until the user
        // picks one.
        Calendar cal = Calendar.getInstance();
        startYear = cal.get(Calendar.YEAR);
        startMonth = cal.get(Calendar.MONTH);
        startDay = cal.get(Calendar.DAY_OF_MONTH);
        endYear = cal.get(Calendar.YEAR);
        endMonth = cal.get(Calendar.MONTH);
        endDay = cal.get(Calendar.DAY_OF_MONTH);
        // A long press clears the date field but leaves the triple holding its last value, so the
        // next picker opens on that earlier date.
        startDateText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                startTimeEdit.setText("");
                suppressClick = true;
                // Returning false lets Android still deliver the click when the press is released;
                // the flag makes that click only reset itself rather than open a picker.
                return false;
            }
        });
        endDateText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                endTimeEdit.setText("");
                suppressClick=true;
                return false;
            }
        });
        startDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (suppressClick) {
                    suppressClick=false;
                }
                else {
                    // The picker opens on the stored start triple, not on the text in the field.
                    new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                            // With no end date there is nothing to compare against, so any start
                            // date is accepted and stored.
                            if (endTimeEdit.getText().toString().equals("")) {
                                startTimeEdit.setText(year + "/" + (monthOfYear + 1)
                                        + "/" + dayOfMonth);
                                startYear = year;
                                startMonth = monthOfYear;
                                startDay = dayOfMonth;
                            } else {
                                // Date.valueOf takes the yyyy-[m]m-[d]d form, so unpadded month
                                // and day parse. The end side comes from the stored triple, which
                                // matches the end text because both are set together.
                                Date etime = Date.valueOf(endYear + "-"
                                        + (endMonth + 1) + "-" + endDay);
                                Date stime = Date.valueOf(year
                                        + "-" + (monthOfYear + 1)
                                        + "-" + dayOfMonth);
                                // Equal dates pass because only an end strictly before the start
                                // is refused; a refused pick leaves the text and triple unchanged
                                // and shows a toast.
                                if (!etime.before(stime)) {
                                    startTimeEdit.setText(year + "/" + (monthOfYear + 1)
                                            + "/" + dayOfMonth);
                                    startYear = year;
                                    startMonth = monthOfYear;
                                    startDay = dayOfMonth;
                                } else {
                                    Toast.makeText(getActivity(),
                                            getActivity().getResources().getString(R.string.start_date_can_not_after_the_end_date),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }, startYear, startMonth, startDay).show();
                }
            }
        });
        // Mirror of the start handler: it clears the flag set by a long press, or else opens a
        // picker on the end triple.
        endDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (suppressClick) {
                    suppressClick=false;
                }
                else {
                    new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                            // The end date is validated only when a start date is present;
                            // otherwise it is stored as picked.
                            if (startTimeEdit.getText().toString().equals("")) {
                                endTimeEdit.setText(year + "/" + (monthOfYear + 1)
                                        + "/" + dayOfMonth);
                                endYear = year;
                                endMonth = monthOfYear;
                                endDay = dayOfMonth;
                            } else {
                                Date stime = Date.valueOf(startYear + "-"
                                        + (startMonth + 1) + "-" + startDay);
                                Date etime = Date.valueOf(year
                                        + "-" + (monthOfYear + 1)
                                        + "-" + dayOfMonth);
                                // The check is !after, so an end on the same day as the start is
                                // allowed.
                                if (!stime.after(etime)) {
                                    endTimeEdit.setText(year + "/" + (monthOfYear + 1)
                                            + "/" + dayOfMonth);
                                    endYear = year;
                                    endMonth = monthOfYear;
                                    endDay = dayOfMonth;
                                } else {
                                    Toast.makeText(getActivity(),
                                            getActivity().getResources().getString(R.string.end_date_can_not_before_the_start_date),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }, endYear, endMonth, endDay).show();
                }
            }
        });
        // Before launching the scan, the current mode and a menu mode of 7, 8 or 9 for modes 0, 1
        // or 2 are stored in MainActivity's static state. Other modes set only the sub-kind.
        scanImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MainActivity.setSubKind(pickType);
                switch (pickType) {
                    case 0:
                        MainActivity.setMenuMode(7);
                        break;
                    case 1:
                        MainActivity.setMenuMode(8);
                        break;
                    case 2:
                        MainActivity.setMenuMode(9);
                        break;
                    default:
                        break;
                }
                // Uses the zxing IntentIntegrator with PickMatScanActivity as the capture screen;
                // this handler does not read the scan result.
                new IntentIntegrator(getActivity())
                        .setCaptureActivity(PickMatScanActivity.class).initiateScan();
            }
        });
        // A new dialog is built on every press: kind 1 for mode 1, and kind 2 for modes 0 and 2.
        // An unknown mode keeps whatever dialog the field already holds.
        ctnoSearchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (pickType) {
                    case 0:
                        itemPicker = new CtQueryDialog(getActivity(), 2);
                        break;
                    case 1:
                        itemPicker = new CtQueryDialog(getActivity(), 1);
                        break;
                    case 2:
                        itemPicker = new CtQueryDialog(getActivity(), 2);
                        break;
                    default:
                        break;
                }
                itemPicker.show();
                // The item listener is attached after show(). A chosen row copies its code and
                // name into the two fields and closes the dialog.
                itemPicker.getListView().setOnItemClickListener(
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                    View itemView, int position, long id) {
                                // The position indexes the dialog's own code and name lists, so
                                // both fields come from the same row.
                                orCtnoEdit.setText(itemPicker.getCode(position));
                                orCtnameEdit.setText(itemPicker.getName(position));
                                itemPicker.dismiss();
                            }
                        }
                );
            }
        });
        queryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before anything else, so it is hidden even when the
                // network check fails and no query is sent.
                InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // The window's token: in touch mode no field may hold the focus yet.
                imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                // With no network, the press does nothing beyond hiding the keyboard.
                if (MainActivity.checkNetwork()) {
                    // Each @vN@ placeholder takes the N-th value of queryValue, values separated by "@#1#@"
                    int i = 0;
                    whereClause = "";
                    queryValue = "";
                    // Only when both dates are filled is a range built: "mp_date between '@v1@'
                    // and '@v2@'" with values "start@#1#@end", and i becomes 2.
                    if (!(startTimeEdit.getText().toString().equals("")
                            || endTimeEdit.getText().toString().equals(""))) {
                        whereClause = dateColumn
                                + " between '@v1@' and '@v2@'";
                        queryValue = startTimeEdit.getText()
                                .toString()
                                + "@#1#@"
                                + endTimeEdit.getText().toString();
                        i = 2;
                    } else {
                        // At most one date is filled here, so each branch below sets whereClause
                        // and queryValue outright rather than appending.
                        if (!startTimeEdit.getText().toString()
                                .equals("")) {
                            queryValue = startTimeEdit.getText()
                                    .toString();
                            whereClause = dateColumn
                                    + " >= '@v1@'";
                            i = 1;
                        }
                        // With only an end date, i rises from 0 to 1, giving "mp_date <= '@v1@'";
                        // with neither date filled, both strings stay empty and i stays 0.
                        if (!endTimeEdit.getText().toString()
                                .equals("")) {
                            i++;
                            queryValue = endTimeEdit.getText().toString();
                            whereClause = dateColumn
                                    + " <= '@v"
                                    + i
                                    + "@'";
                        }
                    }
                    // From here, whereClause is empty exactly when queryValue is empty, so each
                    // field either starts both strings or appends to both with " and " and
                    // "@#1#@".
                    if (!orNoEdit.getText().toString().trim().equals("")) {
                        i++;
                        // A leading "*" asks for a contains match: the star is dropped and the
                        // placeholder is wrapped as '%@vN@%'. Without it, the match is a prefix,
                        // '@vN@%'.
                        if (orNoEdit.getText().toString()
                                .startsWith("*")) {
                            if (whereClause.equals("")) {
                                queryValue = orNoEdit.getText().toString()
                                        .trim().substring(1);
                                // Example with only this field set to "*123": i becomes 1,
                                // queryValue is "123", and the clause is "mp_no like '%@v1@%'".
                                whereClause = noColumn + " like '%@v" + i
                                        + "@%'";
                            } else {
                                // Example after both dates: i becomes 3, and "123" is appended as
                                // the third value, matched by '@v3@'.
                                queryValue = queryValue
                                        + "@#1#@"
                                        + orNoEdit.getText().toString().trim()
                                                .substring(1);
                                whereClause = whereClause + " and "
                                        + noColumn + " like '%@v" + i
                                        + "@%'";
                            }
                        } else {
                            if (whereClause.equals("")) {
                                queryValue = orNoEdit.getText().toString()
                                        .trim();
                                whereClause = noColumn + " like '@v" + i
                                        + "@%'";
                            } else {
                                queryValue = queryValue + "@#1#@"
                                        + orNoEdit.getText().toString().trim();
                                whereClause = whereClause + " and "
                                        + noColumn + " like '@v" + i + "@%'";
                            }
                        }
                    }
                    // Same contains-or-prefix rule for the code field. If the number field held
                    // "*123" and this one holds "A1", the result is values "123@#1#@A1" with
                    // "mp_ctno like '@v2@%'".
                    if (!orCtnoEdit.getText().toString().trim().equals("")) {
                        i++;
                        if (orCtnoEdit.getText().toString()
                                .startsWith("*")) {
                            if (whereClause.equals("")) {
                                queryValue = orCtnoEdit.getText().toString()
                                        .trim().substring(1);
                                whereClause = ctnoColumn + " like '%@v"
                                        + i + "@%'";
                            } else {
                                queryValue = queryValue
                                        + "@#1#@"
                                        + orCtnoEdit.getText().toString().trim()
                                                .substring(1);
                                whereClause = whereClause + " and "
                                        + ctnoColumn + " like '%@v" + i
                                        + "@%'";
                            }
                        } else {
                            if (whereClause.equals("")) {
                                queryValue = orCtnoEdit.getText().toString()
                                        .trim();
                                whereClause = ctnoColumn + " like '@v" + i
                                        + "@%'";
                            } else {
                                queryValue = queryValue + "@#1#@"
                                        + orCtnoEdit.getText().toString().trim();
                                whereClause = whereClause + " and "
                                        + ctnoColumn + " like '@v" + i + "@%'";
                            }
                        }
                    }
                    // Same rule again for the name field, which is always the last and
                    // highest-numbered placeholder when filled.
                    if (!orCtnameEdit.getText().toString().trim().equals("")) {
                        i++;
                        if (orCtnameEdit.getText().toString()
                                .startsWith("*")) {
                            if (whereClause.equals("")) {
                                queryValue = orCtnameEdit.getText().toString()
                                        .trim().substring(1);
                                whereClause = ctnameColumn + " like '%@v"
                                        + i + "@%'";
                            } else {
                                queryValue = queryValue
                                        + "@#1#@"
                                        + orCtnameEdit.getText().toString()
                                                .trim().substring(1);
                                whereClause = whereClause + " and "
                                        + ctnameColumn + " like '%@v" + i
                                        + "@%'";
                            }
                        } else {
                            if (whereClause.equals("")) {
                                queryValue = orCtnameEdit.getText().toString()
                                        .trim();
                                whereClause = ctnameColumn + " like '@v"
                                        + i + "@%'";
                            } else {
                                queryValue = queryValue + "@#1#@"
                                        + orCtnameEdit.getText().toString().trim();
                                whereClause = whereClause + " and "
                                        + ctnameColumn + " like '@v" + i
                                        + "@%'";
                            }
                        }
                    }
                    // The fixed conditions are always added, so an empty form still returns a
                    // filtered list. They require MP_CHECK=1, both MP_SDTE and MP_ETDTE null, and
                    // an MP_NO found in BMSLIPDT rows with this slip flag. In those rows, rounded
                    // MD_BTKNUM must stay below the rounded (MD_AQTY+MD_ABQTY)*MD_RQTY, with null
                    // quantities read as 0 and a null MD_RQTY as 1.
                    if (whereClause.equals("")) {
                        whereClause = "MP_CHECK=1 and (MP_SDTE IS NULL)  and (MP_ETDTE IS NULL) and MP_NO in (select distinct md_no from " +
                                "BMSLIPDT where md_slip_fg='" + slipFlag + "'  and dbo.crounds(isnull(MD_BTKNUM,0),4)" +
                                "<dbo.crounds((isnull(MD_AQTY,0)+isnull(MD_ABQTY,0))*isnull(MD_RQTY,1),4))";
                    }
                    else {
                        // When user conditions exist, the fixed part is joined with " and ". It
                        // adds no placeholders, so the value count in queryValue is unchanged.
                        whereClause = whereClause +
                                " and MP_CHECK=1 and (MP_SDTE IS NULL)  and (MP_ETDTE IS NULL) and MP_NO in (select distinct md_no from " +
                                "BMSLIPDT where md_slip_fg='" + slipFlag + "'  and dbo.crounds(isnull(MD_BTKNUM,0),4)" +
                                "<dbo.crounds((isnull(MD_AQTY,0)+isnull(MD_ABQTY,0))*isnull(MD_RQTY,1),4))";
                    }
                    // The list fragment receives the value string as "irval", the clause as
                    // "irWhere" and the mode as "which", then replaces whatever is in id_content.
                    FragmentManager pfmg = getFragmentManager();
                    FragmentTransaction trans = pfmg.beginTransaction();
                    PickMatListFragment pmlfrm = new PickMatListFragment();
                    Bundle bundle = new Bundle();
                    Log.d("irval",queryValue);
                    Log.d("irWhere",whereClause);
                    bundle.putString("irval",queryValue);
                    bundle.putString("irWhere",whereClause);
                    bundle.putInt("which",pickType);
                    pmlfrm.setArguments(bundle);
                    trans.replace(R.id.id_content, pmlfrm);
                    // This fragment is handed to MainActivity.pushFragment before the transaction
                    // commits; the commit is asynchronous, so the replacement takes effect after
                    // this handler returns.
                    MainActivity.pushFragment(PickMaterialQueryFragment.this);
                    trans.commit();
                }
            }
        });

        // Every listener above is bound to views inside this root, and all of them read the fields
        // assigned in this method.
        return rootView;
    }

}
