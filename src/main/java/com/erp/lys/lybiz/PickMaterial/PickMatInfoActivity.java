/*
 * Shows the lines of one document, lets the user count items against them, and saves a slip to the
 * ERP web service. The user can count by typing, by editor or hardware-key entry, or by camera
 * scan. onCreate reads batchMode and creates the loading dialog, then initViews reads the intent
 * extras, sets per-pickType flags and listeners, and starts LoadSlipThread. That thread sums
 * MP_AQTY under two slip flags, loads the lines and their barcodes into parallel lists, and posts
 * a code to handler, whose default branch calls buildItemRows to add one row per line. Save checks
 * the counts and starts SaveSlipThread, whose code 3 shows the returned slip number and closes the
 * screen. Both worker threads write fields (lists, alreadyPickedQty, slipNo, errorCode) that the
 * main thread reads after their message arrives.
 */
package com.erp.lys.lybiz.PickMaterial;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.erp.lys.lybiz.Inventory.SkIDScanActivity;
import com.erp.lys.lybiz.Main.LoginActivity;
import com.erp.lys.lybiz.Main.MainActivity;
import com.erp.lys.lybiz.R;
import com.erp.lys.lybiz.Tool.AppSettings;
import com.erp.lys.lybiz.Tool.ErpWebServiceClient;
import com.erp.lys.lybiz.Tool.ServiceRequest;
import com.erp.lys.lybiz.Tool.XorCodec;
import com.erp.lys.lybiz.Tool.dialog.LoadingDialog;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拣货领料明细界面
 */
public class PickMatInfoActivity extends AppCompatActivity {
    /**
     * Comes from the "which" extra and selects one of three flows (0, 1 or 2). It picks the title
     * and which header rows show, the three slip flags, the MP_FG/MD_FG code and the akdCode on
     * save, and whether the customer check runs on load. Any other value leaves the flags null.
     */
    private int pickType;
    private TextView titleText;
    private TextView dateText;
    private TextView ctNameTitle;
    private TextView ctNameText;
    private TextView ctNoTitle;
    private TextView ctNoText;
    private TextView dateTitle;
    private TextView inventoryCode;
    private TextView itemTitle;
    private TextView locateTitle;
    private TextView noTitle;
    private TextView skNoTitle;
    private TextView skNameTitle;
    private TextView skNameText;
    private TextView skNoText;
    private EditText skCntEdit;
    private EditText codeEdit;
    private EditText cntEdit;
    private EditText batchEdit;
    private Button checkButton;
    private Button saveButton;
    private Button setCountButton;
    private CheckBox autoQtyCheck;
    private CheckBox useBatchCheck;
    private ImageView skIdScanImage;
    private ImageView batchScanImage;
    private Context context;

    private LinearLayout contentView;
    private LinearLayout cntLayout;
    private LinearLayout batchLayout;
    private LinearLayout skNoLayout;
    private LinearLayout buttonLayout;
    private LinearLayout skNameLayout;
    private LinearLayout ctNoLayout;
    private LinearLayout ctNameLayout;

    private String ctNo;
    private String contact;
    private String ctName;
    private String skNo;
    private String skName;
    private String wrNo;
    private String skDocNo;
    private String bzcNo;
    private String zcNo;
    private String unitDecimals;
    private String totalDecimals;
    private String stockDecimals;
    /**
     * Set together in initViews from pickType. firstSlipFlag and secondSlipFlag are the two
     * MP_SLIP_FG values whose MP_AQTY LoadSlipThread sums into alreadyPickedQty. slipFlag is the
     * MD_SLIP_FG value used to fetch the lines.
     */
    private String firstSlipFlag;
    private String secondSlipFlag;
    private String slipFlag;
    /**
     * Starts as the user name plus month, day, hour and minute, each two digits. SaveSlipThread
     * replaces it with the "ireno" value from the server reply before posting code 3, so the
     * success dialog shows the server's number.
     */
    private String slipNo;
    private String userCode;

    private int year;
    private int month;
    private int day;

    private LoadingDialog progressDialog;

    /**
     * Parallel lists: index i in every one of them describes the same line. LoadSlipThread appends
     * to all of them together for each line. barcodes gets "" at each index first and is filled in
     * afterwards, so its length always matches skNos even when no barcode is found.
     */
    private List<String> skNos = new ArrayList<>();
    private List<String> skNames = new ArrayList<>();
    private List<String> units = new ArrayList<>();
    private List<String> swNos = new ArrayList<>();
    private List<String> locations = new ArrayList<>();
    private List<String> batchNos = new ArrayList<>();
    private List<String> quantities = new ArrayList<>();
    private List<String> inspectionTypes = new ArrayList<>();
    private List<String> zcNos = new ArrayList<>();
    private List<String> wkOrders = new ArrayList<>();
    private List<String> swKinds = new ArrayList<>();
    private List<String> specs = new ArrayList<>();
    /**
     * Filled by buildItemRows in the same order as skNos, so countEdits.get(i) and
     * stockQtyViews.get(i) belong to line i. The save, set-count, scan and add handlers all rely
     * on that index match.
     */
    private List<EditText> countEdits = new ArrayList<>();
    private List<TextView> skNoViews = new ArrayList<>();
    private List<TextView> stockQtyViews = new ArrayList<>();
    /**
     * Base quantities that recalculateQuantities divides by scanTarget. The displayed text in
     * stockQtyViews is derived from these values, never the other way round, so repeated rescaling
     * does not compound.
     */
    private List<String> stockQtyStrs = new ArrayList<>();
    private List<String> barcodes = new ArrayList<>();

    /**
     * Parsed from the "sp_qty" extra. buildItemRows reduces it by alreadyPickedQty and writes the
     * result into skCntEdit, and that remaining amount is the numerator when the user edits
     * skCntEdit.
     */
    private float requestedQty;
    /**
     * Divisor applied to every base quantity. It equals requestedQty divided by the value in
     * skCntEdit, so a larger entered count gives a smaller divisor and larger per-line quantities.
     */
    private float scanTarget;
    /**
     * Chooses where the next scan result goes: 0 sends it to codeEdit (the item icon), 1 sends it
     * to batchEdit (the batch icon). It is set just before startScan and read in onActivityResult.
     */
    private int scanTargetIndex = 0;
    /**
     * Accumulated on the LoadSlipThread worker across both flag queries and read later on the main
     * thread in buildItemRows. It starts at zero and is never reset, which relies on each activity
     * instance loading only once.
     */
    private float alreadyPickedQty = 0;

    /**
     * Read from AppSettings in onCreate before initViews. When it is true, a code matches a line
     * only if its batch also matches, the rows show the batch number, and the batch input is
     * shown.
     */
    private boolean batchMode = false;

    /**
     * Written by a worker thread before it posts its message, so the handler sees the value when
     * it processes that message.
     */
    private int errorCode = 0;

    /**
     * Runs on the main thread and turns each worker's result code into UI. 0 shows a connection
     * toast, 1 shows a no-results toast, 5 shows a toast and closes the screen, and 3 shows the
     * saved slip number. Every other value, including the 2 posted after a full load, builds the
     * rows.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // errorCode is tested before msg.obj. Once a worker has stored a negative pass key,
            // the next message takes this branch, which resets it to zero.
            try {
                // Every message dismisses the loading dialog first, whether it reports success or
                // failure, because both worker threads post exactly one message per path before
                // ending.
                progressDialog.dismiss();
                if (errorCode != 0) {
                    switch (errorCode) {
                        case 0:
                            Toast.makeText(PickMatInfoActivity.this,
                                    getResources().getString(R.string.account_password_is_incorrect),
                                    Toast.LENGTH_SHORT).show();
                            finish();
                            break;
                        case -1:
                            Toast.makeText(PickMatInfoActivity.this,
                                    getResources().getString(R.string
                                            .connection_failed1),
                                    Toast.LENGTH_SHORT).show();
                            finish();
                            break;
                        case -2:
                            Toast.makeText(PickMatInfoActivity.this,
                                    getResources().getString(R.string
                                            .connection_failed2),
                                    Toast.LENGTH_SHORT).show();
                            finish();
                            break;
                        case -3:
                            Toast.makeText(PickMatInfoActivity.this,
                                    getResources().getString(R.string
                                            .connection_failed3),
                                    Toast.LENGTH_SHORT).show();
                            finish();
                            break;
                        case -4:
                            Toast.makeText(PickMatInfoActivity.this,
                                    getResources().getString(R.string
                                            .connection_failed4),
                                    Toast.LENGTH_SHORT).show();
                            finish();
                            break;
                        // For -11 and -12 the whole main screen stack is cleared and the login
                        // screen opened, not just this activity closed.
                        case -11:
                            Toast.makeText(PickMatInfoActivity.this,
                                    getResources().getString(R.string
                                            .connection_failed6),
                                    Toast.LENGTH_SHORT).show();
                            MainActivity.clearFragmentStack();
                            MainActivity.currentActivity.finish();
                            startActivity(new Intent(PickMatInfoActivity.this, LoginActivity.class));
                            finish();
                            break;
                        case -12:
                            Toast.makeText(PickMatInfoActivity.this,
                                    getResources().getString(R.string
                                            .connection_failed7),
                                    Toast.LENGTH_SHORT).show();
                            MainActivity.clearFragmentStack();
                            MainActivity.currentActivity.finish();
                            startActivity(new Intent(PickMatInfoActivity.this, LoginActivity.class));
                            finish();
                            break;
                    }
                    errorCode = 0;
                } else {
                    // The workers store boxed Integers in msg.obj, so equals(0) compares against
                    // Integer 0, not against a string.
                    if (msg.obj.equals(0)) {
                        Toast.makeText(PickMatInfoActivity.this,
                                getResources().getString(R.string.connection_failed),
                                Toast.LENGTH_SHORT).show();
                    } else if (msg.obj.equals(1)) {
                        Toast.makeText(PickMatInfoActivity.this,
                                getResources().getString(R.string.no_results),
                                Toast.LENGTH_SHORT).show();
                    } else if (msg.obj.equals(5)) {
                        Toast.makeText(PickMatInfoActivity.this,
                                getResources().getString(R.string.connection_failed5),
                                Toast.LENGTH_SHORT).show();
                        finish();
                    } else if (msg.obj.equals(3)) {
                        // Setting this flag tells MainActivity that data changed. The save
                        // listener's direct path sets it before the save starts, and this success
                        // branch sets it again.
                        MainActivity.stateFlag = true;
                        AlertDialog.Builder builder = new AlertDialog.Builder(PickMatInfoActivity.this);
                        // The dialog text follows the flow: each pickType has its own title and
                        // message, and the message ends with slipNo, which by now holds the
                        // server's number.
                        switch (pickType) {
                            case 0:
                                builder.setTitle(getResources()
                                        .getString(R.string.picking_msg1));
                                builder.setMessage(getResources()
                                        .getString(R.string.picking_msg2) + slipNo);
                                break;
                            case 1:
                                builder.setTitle(getResources()
                                        .getString(R.string.picking_msg3));
                                builder.setMessage(getResources()
                                        .getString(R.string.picking_msg4) + slipNo);
                                break;
                            case 2:
                                builder.setTitle(getResources()
                                        .getString(R.string.picking_msg5));
                                builder.setMessage(getResources()
                                        .getString(R.string.picking_msg6) + slipNo);
                                break;
                        }
                        // The dialog cannot be dismissed with back. OK is the only way out and
                        // also closes the activity, so the user cannot save the same counts twice
                        // from this screen.
                        builder.setCancelable(false);
                        builder.setNegativeButton(getResources().getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        PickMatInfoActivity.this.finish();
                                    }
                                });
                        builder.create().show();
                    } else {
                        // Reached for code 2 from LoadSlipThread. At that point all parallel lists
                        // have equal length and barcodes has been filled where the server returned
                        // a match.
                        buildItemRows();
                    }
                }
            } catch (Exception ex) {
                // Any exception in handling, such as a null msg.obj, is only logged, so the screen
                // stays open in whatever state it reached.
                Log.e("handlerException", ex.toString());
            }
        }
    };

    /**
     * Type 1 reports a code that matches no line. Type 2 reports a code plus batch that match no
     * single line, and shows the batch text. Any other type shows a dialog with only the OK
     * button.
     */
    private void showErrorDialog(int type, String errorStr) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (type == 1) {
            builder.setMessage(getResources().getString(R.string.commodity_id) + errorStr);
            builder.setTitle(getResources().getString(R.string.inventory_noskid));
        }
        else if (type == 2) {
            // The batch text is read into the message before batchEdit is cleared on the next
            // line. Clearing it first would show an empty batch.
            builder.setMessage(getResources().getString(R.string.commodity_id)+errorStr+"\n"+getResources().getString(R.string.inventory_skbatch)+batchEdit.getText().toString().trim());
            builder.setTitle(getResources().getString(R.string.inventory_noskiderror));
            batchEdit.setText("");
        }
        builder.setCancelable(false);
        builder.setNegativeButton(
                getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Must run after batchMode and progressDialog are set, because it reads batchMode for the
     * header and shows progressDialog before starting LoadSlipThread.
     */
    private void initViews() {
        context = this;
        titleText = (TextView) this.findViewById(R.id.titletxt);
        dateText = (TextView) this.findViewById(R.id.date_txt);
        ctNameTitle = (TextView) this.findViewById(R.id.ct_name_title_txt);
        ctNameText = (TextView) this.findViewById(R.id.ct_name_txt);
        ctNoTitle = (TextView) this.findViewById(R.id.ct_no_txt_title);
        ctNoText = (TextView) this.findViewById(R.id.ct_no_txt);
        dateTitle = (TextView) this.findViewById(R.id.date_txt_title);
        inventoryCode = (TextView) this.findViewById(R.id.inventory_code);
        itemTitle = (TextView) this.findViewById(R.id.item_title);
        locateTitle = (TextView) this.findViewById(R.id.locatetitle);
        noTitle = (TextView) this.findViewById(R.id.no_title);
        skNoTitle = (TextView) this.findViewById(R.id.sk_no_txt_title);
        skNameTitle = (TextView) this.findViewById(R.id.sk_name_txt_title);
        skNameText = (TextView) this.findViewById(R.id.sk_name_txt);
        skNoText = (TextView) this.findViewById(R.id.sk_no_txt);
        saveButton = (Button) this.findViewById(R.id.savebtn);
        checkButton = (Button) this.findViewById(R.id.checkbtn);
        setCountButton = (Button) this.findViewById(R.id.setcntbtn);
        skCntEdit = (EditText) this.findViewById(R.id.sk_cnt_edt);
        codeEdit = (EditText) this.findViewById(R.id.code_edt);
        cntEdit = (EditText) this.findViewById(R.id.cnt_edt);
        batchEdit = (EditText) this.findViewById(R.id.batch_edt);
        cntLayout = (LinearLayout) this.findViewById(R.id.cnt_layout);
        contentView = (LinearLayout) this.findViewById(R.id.content_view);
        batchLayout = (LinearLayout) this.findViewById(R.id.batch_layout);
        skNoLayout = (LinearLayout) this.findViewById(R.id.sk_no_layout);
        skNameLayout = (LinearLayout) this.findViewById(R.id.sk_name_layout);
        buttonLayout = (LinearLayout) this.findViewById(R.id.btn_layout);
        ctNoLayout = (LinearLayout) this.findViewById(R.id.ct_no_layout);
        ctNameLayout = (LinearLayout) this.findViewById(R.id.ct_name_layout);
        skIdScanImage = (ImageView) this.findViewById(R.id.sk_id_scanimg);
        batchScanImage = (ImageView) this.findViewById(R.id.sk_batch_scanimg);
        autoQtyCheck = (CheckBox) this.findViewById(R.id.is_auto_qty);
        useBatchCheck = (CheckBox) this.findViewById(R.id.is_use_batch);
        cntLayout.setVisibility(View.VISIBLE);
        // Without extras the string fields stay null and requestedQty stays 0. pickType also stays
        // 0, so the flow with the customer rows hidden is used.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            ctNameText.setText(bundle.getString("sp_ctname"));
            ctNoText.setText(bundle.getString("sp_ctno"));
            inventoryCode.setText(bundle.getString("sp_no"));
            skNameText.setText(bundle.getString("sp_skname"));
            skNoText.setText(bundle.getString("sp_skno"));
            pickType = bundle.getInt("which");
            ctNo = bundle.getString("sp_ctno");
            contact = bundle.getString("sp_contact");
            ctName = bundle.getString("sp_ctname");
            skNo = bundle.getString("sp_skno");
            skName = bundle.getString("sp_skname");
            wrNo = bundle.getString("mp_wrno");
            skDocNo = bundle.getString("mp_skdh");
            bzcNo = bundle.getString("mp_bzcno");
            zcNo = bundle.getString("mp_zcno");
            unitDecimals = bundle.getString("sp_udec");
            totalDecimals = bundle.getString("sp_tdec");
            stockDecimals = bundle.getString("sp_sdec");
            // "sp_qty" must be a number string. A missing or non-numeric value makes parseFloat
            // throw here, before any listener is attached.
            requestedQty = Float.parseFloat(bundle.getString("sp_qty"));
            skCntEdit.setText(""+requestedQty);
        }

        userCode = AppSettings.getInstance().getUserName();
        dateTitle.setText(getResources().getString(R.string.picking_msg7));
        noTitle.setText(getResources().getString(R.string.manufacture_no));
        skNoLayout.setVisibility(View.VISIBLE);
        skNameLayout.setVisibility(View.VISIBLE);
        
        // Each case sets the three slip flags used by LoadSlipThread. Case 0 hides the customer
        // rows, and case 1 renames their titles.
        switch (pickType) {
            case 0:
                titleText.setText(getResources().getString(R.string.factory_picking));
                ctNoLayout.setVisibility(View.GONE);
                ctNameLayout.setVisibility(View.GONE);
                slipFlag = "5";
                firstSlipFlag = "4";
                secondSlipFlag = "3";
                break;
            case 1:
                titleText.setText(getResources().getString(R.string.processing_collar_material));
                ctNameTitle.setText(getResources().getString(R.string.picking_msg8));
                ctNoTitle.setText(getResources().getString(R.string.picking_msg9));
                slipFlag = "9";
                firstSlipFlag = "b";
                secondSlipFlag = "a";
                break;
            case 2:
                titleText.setText(getResources().getString(R.string.oem_collar_material));
                slipFlag = "c";
                firstSlipFlag = "e";
                secondSlipFlag = "d";
                break;

            default:
                break;
        }

        // Calendar.MONTH is zero-based, so one is added. The stored month is therefore 1–12, which
        // the date dialog below converts back.
        Calendar cal = Calendar.getInstance();
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH) + 1;
        day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        String monthStr = String.format("%02d", month);
        String dayStr = String.format("%02d", day);
        String hourStr = String.format("%02d", hour);
        String minuteStr = String.format("%02d", minute);
        // Example: user name "ab" at month 3, day 7, 09:05 gives "ab" + "03" + "07" + "09" + "05"
        // = "ab03070905". This value is sent as MP_NO and MD_NO unless the server returns a
        // different one.
        slipNo = AppSettings.getInstance().getUserName() + monthStr + dayStr + hourStr + minuteStr;
        dateText.setText(year + "/" + monthStr + "/" + dayStr);
        checkButton.setOnClickListener(addClickListener);
        // The picker is opened on the stored date. It takes a zero-based month, hence month - 1,
        // and the chosen date is stored back one-based.
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Dialog dateDialog = new DatePickerDialog(PickMatInfoActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker dp, int year, int month, int day) {
                                // Unlike the initial text, this one is not zero-padded: month 3
                                // day 7 shows "/3/7" rather than "/03/07". dateText is sent as
                                // MP_DATE and MD_DATE as shown.
                                dateText.setText(year + "/" + (month + 1) + "/" + day);
                                PickMatInfoActivity.this.year = year;
                                PickMatInfoActivity.this.month = month + 1;
                                PickMatInfoActivity.this.day = day;
                            }
                        }, year, month - 1, day);

                dateDialog.show();
            }
        });
        // Walks the lines in order. The first empty count stops the save with a toast. The first
        // count above or below its displayed quantity opens a confirm dialog whose OK starts the
        // save anyway. Only when every count equals its displayed quantity does the save start at
        // once.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int length = countEdits.size();
                for (int i = 0; i < length; i++) {
                    // Rejects empty counts here because the comparisons below call parseFloat on
                    // the same text, which would throw on an empty string.
                    if (countEdits.get(i).getText().toString().trim().equals("")) {
                        Toast.makeText(PickMatInfoActivity.this,
                                getResources().getString(R.string.combination_msg7),
                                Toast.LENGTH_SHORT).show();
                        return;
                    } else if (Float.parseFloat(countEdits.get(i).getText().toString().trim()) > Float.parseFloat(stockQtyViews.get(i).getText().toString().trim())) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(PickMatInfoActivity.this);

                        builder.setMessage(getResources().getString(R.string.inventory_isupdate));
                        builder.setTitle(getResources().getString(R.string.combination_msg9));
                        builder.setCancelable(false);
                        builder.setNegativeButton(
                                getResources().getString(R.string.ok),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        progressDialog.show();
                                        SaveSlipThread saveSlipThread = new SaveSlipThread();
                                        saveSlipThread.start();
                                        dialog.dismiss();
                                    }
                                });
                        builder.setPositiveButton(getResources().getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.create().show();
                        return;
                    } else if (Float.parseFloat(countEdits.get(i).getText().toString().trim()) < Float.parseFloat(stockQtyViews.get(i).getText().toString().trim())) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(PickMatInfoActivity.this);
                        builder.setMessage(getResources().getString(R.string.inventory_isupdate));
                        builder.setTitle(getResources().getString(R.string.combination_msg30));
                        builder.setCancelable(false);
                        builder.setNegativeButton(
                                getResources().getString(R.string.ok),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        progressDialog.show();
                                        SaveSlipThread saveSlipThread = new SaveSlipThread();
                                        saveSlipThread.start();
                                        dialog.dismiss();
                                    }
                                });
                        builder.setPositiveButton(getResources().getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.create().show();
                        return;
                    }
                }
                // Reached only if the loop found no empty or unequal count. With zero lines the
                // loop does nothing and an empty slip is saved.
                progressDialog.show();
                MainActivity.stateFlag = true;
                SaveSlipThread saveSlipThread = new SaveSlipThread();
                saveSlipThread.start();
            }
        });

        // Auto mode locks the count to "1", so each successful scan or key entry adds one to a
        // line. It also hides the manual add buttons. Turning it off clears the count for typing.
        autoQtyCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cntEdit.setText("1");
                    cntEdit.setEnabled(false);
                    buttonLayout.setVisibility(View.GONE);
                } else {
                    cntEdit.setText("");
                    cntEdit.setEnabled(true);
                    buttonLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // Fills every count field with its displayed quantity, so a following save finds no
        // differences and skips the confirm dialog.
        setCountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int size = stockQtyViews.size();
                for (int i = 0; i < size; i++) {
                    countEdits.get(i).setText(stockQtyViews.get(i).getText().toString());
                }
            }
        });
        // Both branches clear batchEdit, so a batch typed before toggling is never carried into a
        // match.
        useBatchCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    batchEdit.setText("");
                    batchLayout.setVisibility(View.VISIBLE);
                } else {
                    batchEdit.setText("");
                    batchLayout.setVisibility(View.GONE);
                }
            }
        });
        // Index 0 routes the scan result to the item-code field in onActivityResult.
        skIdScanImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                scanTargetIndex = 0;
                startScan();
            }
        });
        // Index 1 routes the scan result to batchEdit only. No matching happens for batch scans.
        batchScanImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                scanTargetIndex = 1;
                startScan();
            }
        });

        // When the field loses focus, the per-line quantities are recomputed from the new total.
        // The TextWatcher below keeps it from being empty.
        skCntEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    // Example: remaining requestedQty 6 and entered 3 give scanTarget 2.0, so a
                    // base of 3.0 shows 1.5. Entering 0 gives Infinity in float division, and
                    // every line then shows 0.0.
                    scanTarget = requestedQty/Float.parseFloat(skCntEdit.getText().toString().trim());
                    Log.d("123",scanTarget+"_____");
                    recalculateQuantities();
                }
            }
        });
        
        // Keeps skCntEdit non-empty. Setting text inside onTextChanged fires the watcher again,
        // but with "0.0", so it stops after one round.
        skCntEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().equals("")) {
                    skCntEdit.setText("0.0");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // A null event comes from a soft-keyboard action. Otherwise it is a key event and only
        // ACTION_DOWN is handled, so one key press counts once. Both branches run the same steps.
        // The method always returns false, so the widget's default handling still runs.
        codeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.d("actionId",""+actionId);
                if (event == null) {
                    // In auto mode the entry is matched and counted at once. Otherwise focus moves
                    // to the count field so the user types an amount and presses the add button.
                    if (autoQtyCheck.isChecked()) {
                        // Input is trimmed and uppercased before the lookup. skNos, batchNos and
                        // barcodes were stored uppercase when loaded, so matching ignores letter
                        // case.
                        if (!(skNos.contains(codeEdit.getText().toString().trim().toUpperCase()) || barcodes.contains(codeEdit.getText().toString().trim().toUpperCase()))) {
                            showErrorDialog(1, codeEdit.getText().toString().trim());
                            codeEdit.setText("");
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    codeEdit.requestFocus();
                                }
                            }, 250);
                        } else {
                            // In batch mode the first line whose code or barcode and whose batch
                            // both match gets the count. A code that exists only with a different
                            // batch falls through to the type-2 dialog.
                            if (batchMode) {
                                int length = skNos.size();
                                for (int i = 0; i < length; i++) {
                                    if ((skNos.get(i).equals(codeEdit.getText().toString().trim().toUpperCase()) || barcodes.get(i).equals(codeEdit.getText().toString().trim().toUpperCase())) && batchNos.get(i).equals(batchEdit.getText().toString().trim().toUpperCase())) {
                                        // An empty field becomes "1", otherwise cntEdit's value is
                                        // added. In auto mode cntEdit holds "1", so for example
                                        // 2.0 becomes 3.0.
                                        if (countEdits.get(i).getText().toString().trim().equals("")) {
                                            countEdits.get(i).setText("1");
                                        } else {
                                            countEdits.get(i).setText("" + (Float
                                                    .parseFloat(countEdits.get(i).getText().toString())
                                                    + Float.parseFloat(cntEdit.getText().toString().trim())));
                                        }
                                        // In this branch the box is checked, so cntEdit keeps its
                                        // "1" for the next scan.
                                        if (!autoQtyCheck.isChecked()) {
                                            cntEdit.setText("");
                                        }

                                        codeEdit.setText("");
                                        batchEdit.setText("");

                                        // Focus is requested after 250 ms instead of at once, so
                                        // it lands on codeEdit after the current editor action
                                        // finishes.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                codeEdit.requestFocus();
                                            }
                                        }, 250);
                                        // Only the first matching line is counted. Returning here
                                        // also skips the clear and refocus below the loop.
                                        return false;
                                    }
                                }
                                // The code exists on some line but not with the entered batch, so
                                // the dialog shows both values. showErrorDialog clears batchEdit.
                                showErrorDialog(2, codeEdit.getText().toString().trim());
                                codeEdit.setText("");

                            } else {
                                int length = skNos.size();
                                for (int i = 0; i < length; i++) {
                                    if (skNos.get(i).equals(codeEdit.getText().toString().trim().toUpperCase()) || barcodes.get(i).equals(codeEdit.getText().toString().trim().toUpperCase())) {
                                        if (countEdits.get(i).getText().toString().trim().equals("")) {
                                            countEdits.get(i).setText("1");
                                        } else {
                                            countEdits.get(i).setText("" + (Float
                                                    .parseFloat(countEdits.get(i).getText().toString())
                                                    + Float.parseFloat(cntEdit.getText().toString().trim())));
                                        }
                                        if (!autoQtyCheck.isChecked()) {
                                            cntEdit.setText("");
                                        }

                                        codeEdit.setText("");
                                        batchEdit.setText("");

                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                codeEdit.requestFocus();
                                            }
                                        }, 250);
                                        return false;
                                    }
                                }
                                showErrorDialog(1, codeEdit.getText().toString().trim());
                                codeEdit.setText("");
                            }
                            // Runs only when no line matched, because every match returns from
                            // inside the loop.
                            codeEdit.setText("");
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    codeEdit.requestFocus();
                                }
                            }, 250);
                        }
                    } else {
                        // Manual mode does no matching here. The count field gets focus, and the
                        // add button later runs addClickListener with the typed amount.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                cntEdit.requestFocus();
                            }
                        }, 250);
                    }
                }  else if (event.getAction() == KeyEvent.ACTION_DOWN){
                    if (autoQtyCheck.isChecked()) {
                        if (!(skNos.contains(codeEdit.getText().toString().trim().toUpperCase()) || barcodes.contains(codeEdit.getText().toString().trim().toUpperCase()))) {
                            showErrorDialog(1, codeEdit.getText().toString().trim());
                            codeEdit.setText("");
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    codeEdit.requestFocus();
                                }
                            }, 250);
                        } else {
                            if (batchMode) {
                                int length = skNos.size();
                                for (int i = 0; i < length; i++) {
                                    if ((skNos.get(i).equals(codeEdit.getText().toString().trim().toUpperCase()) || barcodes.get(i).equals(codeEdit.getText().toString().trim().toUpperCase())) && batchNos.get(i).equals(batchEdit.getText().toString().trim().toUpperCase())) {
                                        if (countEdits.get(i).getText().toString().trim().equals("")) {
                                        	 countEdits.get(i).setText("1");
                                        } else {
                                        	 countEdits.get(i).setText("" + (Float
                                                     .parseFloat(countEdits.get(i).getText().toString())
                                                     + Float.parseFloat(cntEdit.getText().toString().trim())));
                                        }
                                        if (!autoQtyCheck.isChecked()) {
                                            cntEdit.setText("");
                                        }

                                        codeEdit.setText("");
                                        batchEdit.setText("");

                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                codeEdit.requestFocus();
                                            }
                                        }, 250);
                                        return false;
                                    }
                                }
                                showErrorDialog(2, codeEdit.getText().toString().trim());
                                codeEdit.setText("");

                            } else {
                                int length = skNos.size();
                                for (int i = 0; i < length; i++) {
                                    if (skNos.get(i).equals(codeEdit.getText().toString().trim().toUpperCase()) || barcodes.get(i).equals(codeEdit.getText().toString().trim().toUpperCase())) {
                                        if (countEdits.get(i).getText().toString().trim().equals("")) {
                                        	 countEdits.get(i).setText("1");
                                        } else {
                                        	 countEdits.get(i).setText("" + (Float
                                                     .parseFloat(countEdits.get(i).getText().toString())
                                                     + Float.parseFloat(cntEdit.getText().toString().trim())));
                                        }
                                        if (!autoQtyCheck.isChecked()) {
                                            cntEdit.setText("");
                                        }

                                        codeEdit.setText("");
                                        batchEdit.setText("");

                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                codeEdit.requestFocus();
                                            }
                                        }, 250);
                                        return false;
                                    }
                                }
                                showErrorDialog(1, codeEdit.getText().toString().trim());
                                codeEdit.setText("");
                            }
                            codeEdit.setText("");
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    codeEdit.requestFocus();
                                }
                            }, 250);
                        }
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                cntEdit.requestFocus();
                            }
                        }, 250);
                    }
                }
                return false;
            }
        });
        // Batch mode changes the header text and checks the hidden batch box. When that changes
        // the box's state, its listener clears batchEdit and shows the batch input. The box is
        // invisible in both modes, so the user cannot toggle it.
        if (batchMode) {
            itemTitle.setText(getResources().getString(R.string.combination_msg10));
            useBatchCheck.setVisibility(View.INVISIBLE);
            useBatchCheck.setChecked(true);
        } else {
            useBatchCheck.setVisibility(View.INVISIBLE);
        }
        // Shown before the thread starts. The handler dismisses it on whatever message
        // LoadSlipThread posts.
        progressDialog.show();
        Log.d("which", pickType + "...");
        LoadSlipThread loadSlipThread = new LoadSlipThread();
        loadSlipThread.start();
    }
    
    /**
     * Opens the scan screen through the ZXing integration. The result comes back in
     * onActivityResult, where scanTargetIndex decides which field receives it.
     */
    private void startScan() {
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setCaptureActivity(SkIDScanActivity.class);
        integrator.initiateScan();
    }

    /**
     * Each display is its base quantity divided by scanTarget. For example, a base of 6.0 with
     * scanTarget 2.0 shows "3.0". Count fields are left unchanged.
     */
    private void recalculateQuantities() {
        int size = stockQtyViews.size();
        for (int i = 0; i < size; i++) {
            stockQtyViews.get(i).setText(""+Float.parseFloat(stockQtyStrs.get(i))/scanTarget);
        }
    }

    /**
     * Builds one row per entry in skNos under a one-pixel black divider. The row has a weight-3
     * column (code, name, and batch in batch mode), two weight-1 columns (second number and
     * location, then quantity and unit), and a weight-1 count field. It then applies the
     * already-picked deduction.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void buildItemRows() {
        LinearLayout.LayoutParams fillLinearLayoutParams = new LinearLayout
                .LayoutParams(LinearLayout
                .LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams threeLinearLayoutParams = new LinearLayout
                .LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 3);
        LinearLayout.LayoutParams oneLinearLayoutParams = new LinearLayout
                .LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        LinearLayout.LayoutParams lineLayoutParams = new LinearLayout
                .LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 1);
        int length = skNos.size();
        // Rows reuse the header's pixel size so they match it whatever unit the layout used.
        float size = itemTitle.getTextSize();
        int textSize = (int) size;
        for (int i = 0; i < length; i++) {
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setPadding(0, 5, 0, 5);
            linearLayout.setLayoutParams(fillLinearLayoutParams);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout threeLayout = new LinearLayout(context);
            threeLayout.setLayoutParams(threeLinearLayoutParams);
            threeLayout.setOrientation(LinearLayout.VERTICAL);

            TextView skNoText = new TextView(context);
            skNoText.setPadding(0, 0, 0, 0);
            skNoText.setGravity(Gravity.CENTER);
            skNoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            skNoText.setTextColor(Color.parseColor("#7F7F7F"));
            skNoText.setText(skNos.get(i));
            skNoText.setLayoutParams(fillLinearLayoutParams);
            // Text views kept by index alongside the lists.
            skNoViews.add(skNoText);
            threeLayout.addView(skNoText);

            TextView skNameText = new TextView(context);
            skNameText.setPadding(0, 0, 0, 0);
            skNameText.setGravity(Gravity.CENTER);
            skNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            skNameText.setTextColor(Color.parseColor("#7F7F7F"));
            skNameText.setText(skNames.get(i));
            skNameText.setLayoutParams(fillLinearLayoutParams);
            threeLayout.addView(skNameText);

            if (batchMode) {
                TextView hwnoText = new TextView(context);
                hwnoText.setPadding(0, 0, 0, 0);
                hwnoText.setGravity(Gravity.CENTER);
                hwnoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                hwnoText.setTextColor(Color.parseColor("#7F7F7F"));
                hwnoText.setText(batchNos.get(i));
                hwnoText.setLayoutParams(fillLinearLayoutParams);
                threeLayout.addView(hwnoText);
            }
            linearLayout.addView(threeLayout);

            LinearLayout oneThreeLayout = new LinearLayout(context);
            oneThreeLayout.setLayoutParams(oneLinearLayoutParams);
            oneThreeLayout.setOrientation(LinearLayout.VERTICAL);

            TextView zsText = new TextView(context);
            zsText.setPadding(0, 0, 0, 0);
            zsText.setGravity(Gravity.CENTER);
            zsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            zsText.setTextColor(Color.parseColor("#7F7F7F"));
            zsText.setText(swNos.get(i));
            zsText.setLayoutParams(fillLinearLayoutParams);
            oneThreeLayout.addView(zsText);

            TextView locateText = new TextView(context);
            locateText.setPadding(0, 0, 0, 0);
            locateText.setGravity(Gravity.CENTER);
            locateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            locateText.setTextColor(Color.parseColor("#7F7F7F"));
            locateText.setText(locations.get(i));
            locateText.setLayoutParams(fillLinearLayoutParams);
            oneThreeLayout.addView(locateText);
            linearLayout.addView(oneThreeLayout);

            LinearLayout oneThreeTwoLayout = new LinearLayout(context);
            oneThreeTwoLayout.setLayoutParams(oneLinearLayoutParams);
            oneThreeTwoLayout.setOrientation(LinearLayout.VERTICAL);

            TextView cntText = new TextView(context);
            cntText.setPadding(0, 0, 0, 0);
            cntText.setGravity(Gravity.CENTER);
            cntText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            cntText.setTextColor(Color.parseColor("#7F7F7F"));
            cntText.setText(quantities.get(i));
            cntText.setLayoutParams(fillLinearLayoutParams);
            // The view and its base value are stored at the same index, and the base starts as the
            // server quantity string, such as "5.0".
            stockQtyViews.add(cntText);
            stockQtyStrs.add(cntText.getText().toString());
            oneThreeTwoLayout.addView(cntText);

            TextView unitText = new TextView(context);
            unitText.setPadding(0, 0, 0, 0);
            unitText.setGravity(Gravity.CENTER);
            unitText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            unitText.setTextColor(Color.parseColor("#7F7F7F"));
            unitText.setText(units.get(i));
            unitText.setLayoutParams(fillLinearLayoutParams);
            oneThreeTwoLayout.addView(unitText);
            linearLayout.addView(oneThreeTwoLayout);

            // Starts empty. The save, scan and add handlers treat an empty field as not yet
            // counted.
            EditText editText = new EditText(context);
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            editText.setPadding(5, 5, 5, 5);
            editText.setGravity(Gravity.CENTER);
            editText.setText("");
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            editText.setBackground(getResources().getDrawable(R.drawable.bg_edittext));
            editText.setTextColor(Color.parseColor("#7F7F7F"));
            editText.setLayoutParams(oneLinearLayoutParams);
            linearLayout.addView(editText);

            linearLayout.setGravity(Gravity.CENTER_VERTICAL);
            View view = new View(context);
            view.setLayoutParams(lineLayoutParams);
            view.setBackgroundColor(Color.parseColor("#000000"));
            contentView.addView(view);
            // Added after the row fields so countEdits.get(i) is the edit for line i.
            countEdits.add(editText);
            contentView.addView(linearLayout);
        }
        // 扣除已领数量后，按比例折算各明细的应领数量
        scanTarget = requestedQty/(requestedQty - alreadyPickedQty);
        // Example: requested 10 and already picked 4 give scanTarget 10/6 ≈ 1.667, so a line of
        // 5.0 shows about 3.0 and skCntEdit shows 6.0. When nothing has been picked, scanTarget is
        // 1 and the quantities do not change.
        recalculateQuantities();
        requestedQty = requestedQty - alreadyPickedQty;
        skCntEdit.setText(""+requestedQty);
        // Rebasing the stored quantities to the shown values makes later edits of skCntEdit scale
        // from the reduced amounts. With the 6.0 remaining above, entering 3 gives scanTarget 2.0,
        // and a line at 3.0 shows 1.5.
        int size1 = stockQtyViews.size();
        for (int i = 0; i < size1; i++) {
            stockQtyStrs.set(i, ""+Float.parseFloat(stockQtyStrs.get(i))/scanTarget);
        }
    }

    /**
     * Add button handler. It needs both a code and a count, adds the typed count (not 1) to the
     * first matching line, and clears the code, count and batch fields on success.
     */
    private View.OnClickListener addClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (codeEdit.getText().toString().trim().equals("")) {
                Toast.makeText(context, getResources().getString(R.string.combination_msg8), Toast.LENGTH_SHORT).show();
            } else if (cntEdit.getText().toString().trim().equals("")) {
                Toast.makeText(context, getResources().getString(R.string.combination_msg11), Toast.LENGTH_SHORT).show();
            } else {
                // This checks existence in either list first, so an unknown code shows the type-1
                // dialog without entering the loops.
                if (skNos.contains(codeEdit.getText().toString().trim().toUpperCase()) || barcodes.contains(codeEdit.getText().toString().trim().toUpperCase())) {
                    if (batchMode) {
                        int length = skNos.size();
                        boolean inputIsRight = false;
                        for (int i = 0; i < length; i++) {
                            // Batch mode needs code or barcode and batch to match on the same
                            // line. A code that exists only with another batch reaches the type-2
                            // dialog below.
                            if((skNos.get(i).equals(codeEdit.getText().toString().trim().toUpperCase()) || barcodes.get(i).equals(codeEdit.getText().toString().trim().toUpperCase())) && batchNos.get(i).equals(batchEdit.getText().toString().trim().toUpperCase())) {
                                inputIsRight = true;
                                if (countEdits.get(i).getText().toString().trim().equals("")) {
                                	 // An empty count field takes the typed amount as text.
                                	 // Otherwise, for example, 2.0 plus a typed 3 gives "5.0".
                                	 countEdits.get(i).setText(cntEdit.getText().toString().trim());
                                } else {
                            	  countEdits.get(i).setText("" + (Float
                                          .parseFloat(countEdits.get(i).getText().toString())
                                          + Float.parseFloat(cntEdit.getText().toString().trim())));
                                }
                                // The break means only the first matching line gets the amount,
                                // even when several lines share the code.
                                cntEdit.setText("");
                                codeEdit.setText("");
                                batchEdit.setText("");
                                break;
                            }
                        }
                        if (!inputIsRight) {
                            showErrorDialog(2, codeEdit.getText().toString().trim());
                            codeEdit.setText("");
                        }
                    } else {
                        int length = skNos.size();
                        boolean inputIsRight = false;
                        for (int i = 0; i < length; i++) {
                            if(skNos.get(i).equals(codeEdit.getText().toString().trim().toUpperCase()) || barcodes.get(i).equals(codeEdit.getText().toString().trim().toUpperCase())) {
                                inputIsRight = true;
                                if (countEdits.get(i).getText().toString().trim().equals("")) {
                                	 countEdits.get(i).setText(cntEdit.getText().toString().trim());
                                } else {
                                	 countEdits.get(i).setText("" + (Float
                                             .parseFloat(countEdits.get(i).getText().toString())
                                             + Float.parseFloat(cntEdit.getText().toString().trim())));
                                }
                                cntEdit.setText("");
                                codeEdit.setText("");
                                batchEdit.setText("");
                                break;
                            }
                        }

                        if (!inputIsRight) {
                            showErrorDialog(1, codeEdit.getText().toString().trim());
                            codeEdit.setText("");
                        }
                    }
                } else {
                    showErrorDialog(1, codeEdit.getText().toString().trim());
                    codeEdit.setText("");
                }
            }
        }
    };

    /**
     * parseActivityResult returns null for request codes that are not scan results, and a
     * cancelled scan has null contents. Neither case changes any field.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scanResult != null && scanResult.getContents() != null) {
            // Item scans in auto mode are counted here, and a successful scan reopens the scanner
            // for the next item. A failed match shows the dialog instead, which ends the scanning
            // loop.
            if (scanTargetIndex == 0) {
                if (autoQtyCheck.isChecked()) {
                    codeEdit.setText(scanResult.getContents());
                    if (skNos.contains(codeEdit.getText().toString().trim().toUpperCase()) || barcodes.contains(codeEdit.getText().toString().trim().toUpperCase())) {
                        if (batchMode) {
                            int length = skNos.size();
                            boolean inputIsRight = false;
                            for (int i = 0; i < length; i++) {
                                if((skNos.get(i).equals(codeEdit.getText().toString().trim().toUpperCase()) || barcodes.get(i).equals(codeEdit.getText().toString().trim().toUpperCase())) && batchNos.get(i).equals(batchEdit.getText().toString().trim().toUpperCase())) {
                                    inputIsRight = true;
                                    if (countEdits.get(i).getText().toString().trim().equals("")) {
                                    	 // Like key entry, the first match gets "1" or adds
                                    	 // cntEdit's "1". The batch comes from whatever batchEdit
                                    	 // held before the scan.
                                    	 countEdits.get(i).setText("1");
                                    } else {
                                        countEdits.get(i).setText("" + (Float
                                                .parseFloat(countEdits.get(i).getText().toString())
                                                + Float.parseFloat(cntEdit.getText().toString().trim())));
                                    }
                                    if (!autoQtyCheck.isChecked()) {
                                        cntEdit.setText("");
                                    }
                                    codeEdit.setText("");
                                    // Reopening the scanner after each counted item lets the user
                                    // scan items one after another without returning to the
                                    // screen.
                                    startScan();
                                    break;
                                }
                            }
                            // batchEdit is not cleared on success in this path, so the same batch
                            // applies to the next scan as well.
                            if (!inputIsRight) {
                                showErrorDialog(2, codeEdit.getText().toString().trim());
                                codeEdit.setText("");
                            }
                        } else {
                            int length = skNos.size();
                            boolean inputIsRight = false;
                            for (int i = 0; i < length; i++) {
                                if(skNos.get(i).equals(codeEdit.getText().toString().trim().toUpperCase()) || barcodes.get(i).equals(codeEdit.getText().toString().trim().toUpperCase())) {
                                    inputIsRight = true;
                                    if (countEdits.get(i).getText().toString().trim().equals("")) {
                                    	 countEdits.get(i).setText("1");
                                    } else {
                                        countEdits.get(i).setText("" + (Float
                                                .parseFloat(countEdits.get(i).getText().toString())
                                                + Float.parseFloat(cntEdit.getText().toString().trim())));
                                    }
                                    if (!autoQtyCheck.isChecked()) {
                                        cntEdit.setText("");
                                    }
                                    codeEdit.setText("");
                                    startScan();
                                    break;
                                }
                            }
                            if (!inputIsRight) {
                                showErrorDialog(1, codeEdit.getText().toString().trim());
                                codeEdit.setText("");
                            }
                        }
                    } else {
                        showErrorDialog(1, codeEdit.getText().toString().trim());
                        codeEdit.setText("");
                    }
                } else {
                    // Without auto mode the scanned code is only placed in the field. The user
                    // enters a count and uses the add button.
                    codeEdit.setText(scanResult.getContents());
                }
            } else {
                // Batch scans fill batchEdit only. They are matched together with the next item
                // code.
                batchEdit.setText(scanResult.getContents());
            }
        }
    }
    
    /**
     * Back asks for confirmation. The counts are not saved, and OK closes the screen and discards
     * them.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(PickMatInfoActivity.this);
        builder.setMessage(getResources().getString(R.string.checkout));
        builder.setTitle(getResources().getString(R.string.checkout));
        builder.setCancelable(false);
        builder.setNegativeButton(
                getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                            DialogInterface dialog,
                            int which) {
                        dialog.dismiss();
                        PickMatInfoActivity.this.finish();
                    }
                });
        builder.setPositiveButton(
                getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(
                            DialogInterface dialog,
                            int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }
    
    /**
     * batchMode and progressDialog must be set before initViews, which reads the first and shows
     * the second.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seized_info_ac);
        batchMode = AppSettings.getInstance().isUseBatch();
        progressDialog = new LoadingDialog(this);
        initViews();
    }

    /**
     * 保存拣货单线程
     */
    class SaveSlipThread extends Thread {
        /**
         * Posts one message. It sends 0 on a pass-key, JSON, send or response failure, and 3 once
         * the server has returned a slip number.
         */
        @Override
        public void run() {
            super.run();
            ServiceRequest serviceRequest = new ServiceRequest();
            // A session pass key is requested first. resultCode 99 marks a failed call and ends
            // the save with code 0.
            ErpWebServiceClient.requestPassKeyAppFromSession(serviceRequest);
            if (serviceRequest.resultCode == 99) {
                Message msg = new Message();
                msg.obj = 0;
                handler.sendMessage(msg);
            } else {
                try {
                    // To continue, passKey must parse as an integer of zero or more. A negative
                    // value is kept in errorCode for the handler, and text that does not parse
                    // ends the save through the catch.
                    int responseValue = Integer.parseInt(serviceRequest.passKey);
                    if (responseValue < 0) {
                        errorCode = Integer.parseInt(serviceRequest.passKey);
                        Message msg = new Message();
                        msg.obj = 0;
                        handler.sendMessage(msg);
                        return;
                    }
                } catch (Exception ex) {
                    Log.e("Login", "Login : " + ex.toString());
                    Message msg = new Message();
                    msg.obj = 0;
                    handler.sendMessage(msg);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject();
                    JSONArray dataArray = new JSONArray();
                    JSONObject resultObject = new JSONObject();
                    // MP_FG is "5", "9" or "C" for pickType 0, 1 or any other value. Each detail
                    // line repeats the same code in MD_FG.
                    if (pickType == 0) {
                        jsonObject.put("MP_FG", "5");
                    } else if (pickType == 1) {
                        jsonObject.put("MP_FG", "9");
                    } else {
                        jsonObject.put("MP_FG", "C");
                    }
                    jsonObject.put("MP_DATE", dateText.getText().toString());
                    jsonObject.put("MP_NO", slipNo);
                    jsonObject.put("MP_CTNO", ctNo);
                    jsonObject.put("MP_CTNM", ctName);
                    jsonObject.put("MP_SKNO", skNo);
                    // MP_AQTY and MP_YSNUM both carry the remaining amount shown in skCntEdit.
                    // MP_HUNO and MP_WKNO below both carry the document number from the extras.
                    jsonObject.put("MP_AQTY", skCntEdit.getText().toString().trim());
                    jsonObject.put("MP_SKNM", skName);
                    jsonObject.put("MP_WRNO", wrNo);
                    jsonObject.put("MP_MAKER", AppSettings.getInstance().getUserName());
                    jsonObject.put("MP_HUNO", inventoryCode.getText().toString().trim());
                    jsonObject.put("MP_WKNO", inventoryCode.getText().toString().trim());
                    jsonObject.put("MP_SKDH", skDocNo);
                    jsonObject.put("MP_BZCNO", bzcNo);
                    jsonObject.put("MP_ZCNO", zcNo);
                    jsonObject.put("MP_DPNO", AppSettings.getInstance().getEmDpno());
                    jsonObject.put("MP_UDEC", AppSettings.getInstance().getBasicUdec());
                    jsonObject.put("MP_TDEC", AppSettings.getInstance().getBasicTdec());
                    jsonObject.put("MP_SDEC", AppSettings.getInstance().getBasicCdec());
                    jsonObject.put("MP_PFG", "0");
                    jsonObject.put("MP_YSNUM", skCntEdit.getText().toString().trim());
                    // The header records how many lines follow, and the loop writes one detail
                    // object per line with MD_SEQ starting at 1.
                    jsonObject.put("MP_TAL_REC", skNos.size());
                    for (int i = 0; i < skNos.size(); i++) {
                        JSONObject dataObject = new JSONObject();
                        if (pickType == 0) {
                            dataObject.put("MD_FG", "5");
                        } else if (pickType == 1) {
                            dataObject.put("MD_FG", "9");
                        } else {
                            dataObject.put("MD_FG", "C");
                        }
                        dataObject.put("MD_NO", slipNo);
                        dataObject.put("MD_DATE", dateText.getText().toString());
                        dataObject.put("MD_SEQ", i + 1);
                        dataObject.put("MD_SKNO", skNos.get(i));
                        dataObject.put("MD_SKNM", skNames.get(i));
                        dataObject.put("MD_SWKIND", swKinds.get(i));
                        dataObject.put("MD_SWNO", swNos.get(i));
                        dataObject.put("MD_ZCNO", zcNos.get(i));
                        dataObject.put("MD_SPEC", specs.get(i));
                        dataObject.put("MD_WKORD", wkOrders.get(i));
                        // inspectionTypes holds localized labels, so they are compared with the
                        // same resource strings here. The no-inspection label gives "0", and any
                        // other label gives "1" for MD_CHECKQTY and MD_CHECKOK.
                        if (inspectionTypes.get(i).equals(getResources()
                                .getString(R.string.no_inspection))) {
                            dataObject.put("MD_CHECKQTY", "0");
                        } else if (inspectionTypes.get(i).equals(getString(R.string
                                .some_inspection))) {
                            dataObject.put("MD_CHECKQTY", "1");
                        } else {
                            dataObject.put("MD_CHECKQTY", "1");
                        }
                        dataObject.put("MD_WKNO", inventoryCode.getText().toString().trim());
                        // Sends the count text as typed. The save listener has already blocked
                        // empty counts, but only the direct path checks that each count equals its
                        // shown quantity.
                        dataObject.put("MD_AQTY", countEdits.get(i).getText().toString().trim());
                        dataObject.put("MD_UNIT", units.get(i));
                        if (inspectionTypes.get(i).equals(getResources()
                                .getString(R.string.no_inspection))) {
                            dataObject.put("MD_CHECKOK", "0");
                        } else {
                            dataObject.put("MD_CHECKOK", "1");
                        }
                        dataArray.put(dataObject);
                    }
                    resultObject.put("LYDATATITLE", jsonObject);
                    resultObject.put("LYDATADETAIL", dataArray);
                    // The service code follows the same three-way split as MP_FG.
                    if (pickType == 0) {
                        serviceRequest.akdCode = "0000AE";
                    } else if (pickType == 1) {
                        serviceRequest.akdCode = "0000AF";
                    } else {
                        serviceRequest.akdCode = "0000AG";
                    }
                    // The slip goes as one JSON text holding the LYDATATITLE header and the
                    // LYDATADETAIL array.
                    serviceRequest.resetSet = resultObject.toString();
                    serviceRequest.mode = "31100000000000000000";
                    ErpWebServiceClient.dataInForJson(serviceRequest);
                    if (serviceRequest.resultCode == 99) {
                        Message msg = new Message();
                        msg.obj = 0;
                        handler.sendMessage(msg);
                        return;
                    }
                } catch (JSONException jsonException) {
                    Log.d("JSONException", jsonException.toString());
                    Message msg = new Message();
                    msg.obj = 0;
                    handler.sendMessage(msg);
                    return;
                }
                try {
                    // A reply without DOC.LYDATAOUT.ireno ends with code 0 even if the upload call
                    // itself succeeded.
                    JSONObject resultObject = new JSONObject(serviceRequest.response);
                    resultObject = resultObject.getJSONObject("DOC").getJSONObject("LYDATAOUT");
                    slipNo = resultObject.getString("ireno");
                } catch (Exception e1) {
                    Log.e("TAG", "Exception : " + e1.toString());
                    Message msg = new Message();
                    msg.obj = 0;
                    handler.sendMessage(msg);
                    return;
                }
                // Success is posted only after slipNo holds the server number, so the handler's
                // dialog shows it.
                Message msg = new Message();
                msg.obj = 3;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * 载入拣货单线程
     */
    class LoadSlipThread extends Thread {
        /**
         * Steps run in a fixed order and each failure posts one code and returns. The order is:
         * pass key, an optional check by ctNo, the two already-picked sums, the line query, the
         * barcode query, and finally code 2.
         */
        @Override
        public void run() {
            super.run();
            ServiceRequest serviceRequest = new ServiceRequest();
            ErpWebServiceClient.requestPassKeyAppFromSession(serviceRequest);
            if (serviceRequest.resultCode == 99) {
                Message msg = new Message();
                msg.obj = 0;
                handler.sendMessage(msg);
            } else {
                try {
                    int responseValue = Integer.parseInt(serviceRequest.passKey);
                    if (responseValue < 0) {
                        errorCode = Integer.parseInt(serviceRequest.passKey);
                        Message msg = new Message();
                        msg.obj = 0;
                        handler.sendMessage(msg);
                        return;
                    }
                } catch (Exception ex) {
                    Log.e("Login", "Login : " + ex.toString());
                    Message msg = new Message();
                    msg.obj = 0;
                    handler.sendMessage(msg);
                    return;
                }

                // Runs for pickType 1 and 2 when ctNo is non-empty. If the reply parses and has a
                // DOC key, code 5 closes the screen. A reply that fails to parse or lacks DOC
                // falls through and loading continues.
                if (!(ctNo.equals("")) && (pickType != 0)) {
                    serviceRequest.fields = "";
                    serviceRequest.detailFields = "";
                    serviceRequest.whereClause = "CT_NO = '@v1@'";
                    serviceRequest.whereValue = ctNo;
                    serviceRequest.recordCount = 0;
                    serviceRequest.mode = "11000000000000000000";
                    serviceRequest.order = "";
                    // The query service differs by flow. Other values leave the akdCode from the
                    // new ServiceRequest unchanged.
                    switch (pickType) {
                        case 1:
                            serviceRequest.akdCode = "000002";
                            break;
                        case 2:
                            serviceRequest.akdCode = "000001";
                            break;
                    }
                    ErpWebServiceClient.dataOutForJson(serviceRequest);
                    if (serviceRequest.resultCode == 99) {
                        Message msg = new Message();
                        msg.obj = 0;
                        handler.sendMessage(msg);
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(serviceRequest.response);
                        String infoStr = jsonObject.getString("DOC");
                        Message msg = new Message();
                        msg.obj = 5;
                        handler.sendMessage(msg);
                        return;
                    } catch (Exception ex) {

                    }
                }
                // Sums MP_AQTY over the slips flagged firstSlipFlag for this document number. The
                // query text is transformed with the session pass key before sending. Values go
                // separately in whereValue, joined by "@#1#@" in @v1, @v2 order.
                serviceRequest.sql = XorCodec.xorTransform("SELECT MP_AQTY FROM BMSLIP WHERE MP_SLIP_FG = @v1 and MP_WKNO = @v2",true, serviceRequest.passKey);
                serviceRequest.whereValue = firstSlipFlag + "@#1#@" + inventoryCode.getText().toString().trim();
                ErpWebServiceClient.getAnyDataFromSession(serviceRequest);
                if (serviceRequest.resultCode == 99) {
                    Message msg = new Message();
                    msg.obj = 0;
                    handler.sendMessage(msg);
                    return;
                } else {
                    // LYDATATITLE comes back as an array text when several rows match and as one
                    // object otherwise, so "[" selects the parser. A parse failure is only logged,
                    // so the total keeps whatever was added before it.
                    try {
                        JSONObject jsonObject = new JSONObject(serviceRequest.response);
                        if (jsonObject.getString("LYDATATITLE").contains("[")) {
                            JSONArray dataArray = new JSONArray(jsonObject.getString("LYDATATITLE"));
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject dataObject = new JSONObject(dataArray.getString(i));
                                // Example: rows of 2 and 3 under the first flag and 1 under the
                                // second make alreadyPickedQty 6.0.
                                alreadyPickedQty = alreadyPickedQty + Float.parseFloat(dataObject.getString("MP_AQTY"));
                            }
                        } else {
                            JSONObject dataObject = new JSONObject(jsonObject.getString("LYDATATITLE"));
                            alreadyPickedQty = alreadyPickedQty + Float.parseFloat(dataObject.getString("MP_AQTY"));
                        }
                    } catch (Exception e) {
                        Log.e("TAG", "QueryListFragment LyDataOut : " + e.toString());
                    }
                }

                serviceRequest.sql = XorCodec.xorTransform("select MP_AQTY FROM BMSLIP WHERE MP_SLIP_FG = @v1 and MP_WKNO = @v2",true, serviceRequest.passKey);
                // The same request object is reused, so whereValue is replaced with the second
                // flag. The document number stays the same.
                serviceRequest.whereValue = secondSlipFlag + "@#1#@" + inventoryCode.getText().toString().trim();
                ErpWebServiceClient.getAnyDataFromSession(serviceRequest);
                if (serviceRequest.resultCode == 99) {
                    Message msg = new Message();
                    msg.obj = 0;
                    handler.sendMessage(msg);
                    return;
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(serviceRequest.response);
                        if (jsonObject.getString("LYDATATITLE").contains("[")) {
                            JSONArray dataArray = new JSONArray(jsonObject.getString("LYDATATITLE"));
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject dataObject = new JSONObject(dataArray.getString(i));
                                alreadyPickedQty = alreadyPickedQty + Float.parseFloat(dataObject.getString("MP_AQTY"));
                            }
                        } else {
                            JSONObject dataObject = new JSONObject(jsonObject.getString("LYDATATITLE"));
                            alreadyPickedQty = alreadyPickedQty + Float.parseFloat(dataObject.getString("MP_AQTY"));
                        }
                    } catch (Exception e) {
                        Log.e("TAG", "QueryListFragment LyDataOut : " + e.toString());
                    }
                }
                Log.d("returnsCnts",""+alreadyPickedQty);
                // Fetches the lines whose MD_NO is the document number and whose MD_SLIP_FG is
                // slipFlag. Values pass in whereValue in @v1@, @v2@ order.
                serviceRequest.akdCode = "900003";
                serviceRequest.whereClause = "MD_NO = '@v1@' and MD_SLIP_FG = '@v2@' ";
                serviceRequest.whereValue = inventoryCode.getText().toString() + "@#1#@" + slipFlag;
                serviceRequest.recordCount = 0;
                serviceRequest.mode = "00000000000000000000";
                ErpWebServiceClient.getWareLocate(serviceRequest);
                if (serviceRequest.resultCode == 99) {
                    Message msg = new Message();
                    msg.obj = 0;
                    // A failed call posts 0. Because the else branch is skipped, no further
                    // queries run.
                    handler.sendMessage(msg);
                } else {
                    try {
                        // The reply nests LYDATAOUT (with errnum) and LYDATADETAIL inside
                        // DocumentElement. Any errnum other than "0" ends the load with code 0.
                        JSONObject jsonObject = new JSONObject(serviceRequest.response);
                        jsonObject = new JSONObject(jsonObject.getString("DocumentElement"));
                        JSONObject docObject = new JSONObject(jsonObject.getString("LYDATAOUT"));
                        String errorCodes = docObject.getString("errnum");
                        if (!errorCodes.equals("0")) {
                            Message msg = new Message();
                            msg.obj = 0;
                            handler.sendMessage(msg);
                            return;
                        } else {
                            String infoStr = jsonObject.getString("LYDATADETAIL");
                            Log.d("resultObject2",jsonObject.toString());
                            // A single line comes back as an object and several as an array. Both
                            // branches append one entry to every list per line in the same order.
                            if (!(infoStr.contains("["))) {
                                JSONObject infoObject = new JSONObject(infoStr);

                                skNames.add(infoObject.getString("MD_SKNM"));
                                // A placeholder keeps barcodes aligned with skNos. The barcode
                                // query fills it in later when the server knows a barcode for that
                                // line.
                                barcodes.add("");

                                // With the org.json used here, getString returns a JSON null as
                                // the text "null", so each such field is checked and stored as ""
                                // instead.
                                if (infoObject.getString("MD_PH").equals("null")) {
                                    batchNos.add("");
                                } else {
                                    batchNos.add(infoObject.getString("MD_PH").toUpperCase());
                                }
                                // Quantities are rewritten through Float, so "5" is stored as
                                // "5.0". A null quantity becomes "0.0", which still parses when
                                // scaled.
                                if (infoObject.getString("MD_AQTY").equals("null")) {
                                    quantities.add("0.0");
                                } else {
                                    quantities.add("" + Float.parseFloat(infoObject.getString("MD_AQTY")));
                                }
                                if (infoObject.getString("MD_SKNO").equals("null")) {
                                    skNos.add("");
                                } else {
                                    skNos.add(infoObject.getString("MD_SKNO").toUpperCase());
                                }
                                if (infoObject.getString("MD_UNIT").equals("null")) {
                                    units.add("");
                                } else {
                                    units.add(infoObject.getString("MD_UNIT"));
                                }
                                if (infoObject.getString("MD_ZCNO").equals("null")) {
                                    zcNos.add("");
                                } else {
                                    zcNos.add(infoObject.getString("MD_ZCNO"));
                                }
                                if (infoObject.getString("MD_WKORD").equals("null")) {
                                    wkOrders.add("");
                                } else {
                                    wkOrders.add(infoObject.getString("MD_WKORD"));
                                }
                                if (infoObject.getString("MD_SWNO").equals("null")) {
                                    swNos.add("");
                                } else {
                                    swNos.add(infoObject.getString("MD_SWNO"));
                                }
                                if (infoObject.getString("WD_LOCATE").equals("null")) {
                                    locations.add("");
                                } else {
                                    locations.add(infoObject.getString("WD_LOCATE"));
                                }
                                if (infoObject.getString("MD_SWKIND").equals("null")) {
                                    swKinds.add("");
                                } else {
                                    swKinds.add(infoObject.getString("MD_SWKIND"));
                                }
                                if (infoObject.getString("MD_SPEC").equals("null")) {
                                    specs.add("");
                                } else {
                                    specs.add(infoObject.getString("MD_SPEC"));
                                }
                                // SK_CHECKQTY "0" and "1" map to the no- and some-inspection
                                // labels. Any other value, including null, maps to the
                                // all-inspection label, which the save later turns into "1".
                                if (infoObject.getString("SK_CHECKQTY").equals("0")) {
                                    inspectionTypes.add(getResources()
                                            .getString(R.string.no_inspection));
                                } else if (infoObject.getString("SK_CHECKQTY").equals("1")) {
                                    inspectionTypes.add(getResources()
                                            .getString(R.string.some_inspection));
                                } else {
                                    inspectionTypes.add(getResources()
                                            .getString(R.string.all_inspection));
                                }

                            }
                            else {
                                JSONArray infoArray = new JSONArray(infoStr);
                                for (int i = 0; i < infoArray.length(); i++) {
                                    JSONObject infoObject = new JSONObject(infoArray.getString(i));

                                    skNames.add(infoObject.getString("MD_SKNM"));
                                    barcodes.add("");
                                    if (infoObject.getString("MD_PH").equals("null")) {
                                        batchNos.add("");
                                    } else {
                                        batchNos.add(infoObject.getString("MD_PH")
                                                .toUpperCase());
                                    }
                                    if (infoObject.getString("MD_AQTY").equals("null")) {
                                        quantities.add("0.0");
                                    } else {
                                        quantities.add(""
                                                + Float.parseFloat(infoObject
                                                .getString("MD_AQTY")));
                                    }
                                    if (infoObject.getString("MD_SKNO").equals("null")) {
                                        skNos.add("");
                                    } else {
                                        skNos.add(infoObject.getString("MD_SKNO")
                                                .toUpperCase());
                                    }
                                    if (infoObject.getString("MD_UNIT").equals("null")) {
                                        units.add("");
                                    } else {
                                        units.add(infoObject.getString("MD_UNIT"));
                                    }
                                    if (infoObject.getString("MD_ZCNO").equals("null")) {
                                        zcNos.add("");
                                    } else {
                                        zcNos.add(infoObject.getString("MD_ZCNO"));
                                    }
                                    if (infoObject.getString("MD_WKORD").equals("null")) {
                                        wkOrders.add("");
                                    } else {
                                        wkOrders.add(infoObject.getString("MD_WKORD"));
                                    }
                                    if (infoObject.getString("MD_SWNO").equals("null")) {
                                        swNos.add("");
                                    } else {
                                        swNos.add(infoObject.getString("MD_SWNO"));
                                    }
                                    if (infoObject.getString("WD_LOCATE").equals("null")) {
                                        locations.add("");
                                    } else {
                                        locations.add(infoObject.getString(
                                                "WD_LOCATE"));
                                    }
                                    if (infoObject.getString("MD_SWKIND").equals("null")) {
                                        swKinds.add("");
                                    } else {
                                        swKinds.add(infoObject.getString("MD_SWKIND"));
                                    }
                                    if (infoObject.getString("MD_SPEC").equals("null")) {
                                        specs.add("");
                                    } else {
                                        specs.add(infoObject.getString("MD_SPEC"));
                                    }
                                    if (infoObject.getString("SK_CHECKQTY")
                                            .equals("0")) {
                                        inspectionTypes.add(getResources()
                                                .getString(R.string.no_inspection));
                                    } else if (infoObject.getString("SK_CHECKQTY")
                                            .equals("1")) {
                                        inspectionTypes.add(getResources()
                                                .getString(R.string.some_inspection));
                                    } else {
                                        inspectionTypes.add(getResources()
                                                .getString(R.string.all_inspection));
                                    }

                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any parse failure, including a missing field on one line, posts code 1
                        // and returns, so no rows are built.
                        Log.e("TAG", "QueryListFragment LyDataOut : " + e.toString());
                        Message msg = new Message();
                        msg.obj = 1;
                        handler.sendMessage(msg);
                        return;
                    }
                    // Builds one placeholder per line. Three lines give "@v1,@v2,@v3" with whereValue
                    // "A@#1#@B@#1#@C". At least one line is required, because substring drops the
                    // trailing comma.
                    String query = "";
                    String queryParams = "";
                    int size = skNos.size();
                    for (int i = 0 ; i < size; i++) {
                        query += "@v" + (i + 1) + ",";
                        queryParams += (i == 0 ? "" : "@#1#@") + skNos.get(i);
                    }
                    Log.d("isteststr",query+"..");
                    query = query.substring(0,query.length()-1);
                    Log.d("substring",query+"..");
                    // The IN list lets one query return every line's barcode. whereValue fills
                    // @v1, @v2 and so on in list order.
                    serviceRequest.sql = XorCodec.xorTransform("select sk_bcode,sk_no from sstock where sk_no in(" + query + ")", true, serviceRequest.passKey);
                    serviceRequest.whereValue = queryParams;
                    ErpWebServiceClient.getAnyDataFromSession(serviceRequest);
                    // A failed call posts 0 and no rows are built, even though the lines were
                    // already loaded.
                    if (serviceRequest.resultCode == 99) {
                        Message msg = new Message();
                        msg.obj = 0;
                        handler.sendMessage(msg);
                    } else {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(serviceRequest.response);
                            // Each returned row sets the barcode on every line whose skNos entry
                            // equals its sk_no, so repeated codes all get it. sk_no is compared as
                            // returned, against the uppercased list.
                            if (jsonObject.getString("LYDATATITLE").contains("[")) {
                                JSONArray dataArray = new JSONArray(jsonObject.getString("LYDATATITLE"));
                                for (int j = 0; j < dataArray.length(); j++) {
                                    JSONObject dataObject = new JSONObject(dataArray.getString(j));
                                    for (int k = 0; k < skNos.size(); k++) {
                                        if (skNos.get(k).equals(dataObject.getString("sk_no"))) {
                                            barcodes.set(k, dataObject.getString("sk_bcode").toUpperCase());
                                        }
                                    }
                                }
                            } else {
                                JSONObject dataObject = new JSONObject(jsonObject.getString("LYDATATITLE"));
                                for (int k = 0; k < skNos.size(); k++) {
                                    if (skNos.get(k).equals(dataObject.getString("sk_no"))) {
                                        barcodes.set(k, dataObject.getString("sk_bcode").toUpperCase());
                                    }
                                }
                            }
                            Log.d("sd_test_list",inspectionTypes.toString());
                            Log.d("sd_skno_list",skNos.toString());
                            // Code 2 reaches the handler's default branch, which calls
                            // buildItemRows with the lists now complete.
                            Message msg = new Message();
                            msg.obj = 2;
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            Log.e("TAG", "QueryListFragment GetAny : " + e.toString());
                            Message msg = new Message();
                            msg.obj = 1;
                            handler.sendMessage(msg);
                        }
                    }
                }
            }
        }
    }
}
