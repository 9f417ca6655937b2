/*
 * Loads the component rows of one work document, lets the operator count each row by typing or
 * scanning a code, and posts the counts back as a new slip. Network work runs on five worker
 * threads. Each one gets a pass key, calls ErpWebServiceClient, fills activity fields and then
 * sends an integer code to handler, which does all view work on the main thread. DetailLoadThread
 * fills a set of parallel per-row lists, and buildItemRows turns them into screen rows with one
 * count box each. The check button, the editor action and scan results then add into those boxes
 * by matching a code against skNos or barcodes. which2 from the launching intent selects one of
 * three slip kinds, which drives the labels, slipFlag, slipType, the save flags and the service
 * codes; a save needs a count in every row and asks first when a count differs from its stock
 * figure.
 */
package com.erp.lys.lybiz.Combination;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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
import com.erp.lys.lybiz.Tool.dialog.MultiListDialog;
import com.erp.lys.lybiz.Tool.dialog.WarehouseListDialog2;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CombinationInfoActivity extends android.support.v7.app.AppCompatActivity {
    private TextView      customerNameText;
    private TextView      customerNoTitleText;
    private TextView      customerNoText;
    private TextView      dateTitleText;
    private TextView      skNoTitleText;
    private TextView      skNameTitleText;
    private TextView      skNameText;
    private TextView      skNoText;
    private TextView      warehouseNameText;
    private TextView       currencyText;
    private TextView       titleText;
    private TextView commodityTotalText;
    private TextView quotedTotalText;
    private TextView priceText;
    private TextView batchTitleText;
    private EditText codeEdit, batchEdit;
    private EditText skCountEdit;
    private EditText countEdit;
    private EditText       priceEdit;
    private EditText r_rate_edt;
    private EditText taxEdit;
    private LinearLayout contentLayout;
    private LinearLayout batchLayout;
    private LinearLayout buttonLayout;
    private LinearLayout countLayout;
    private LinearLayout skNoLayout, skNameLayout, customerNoLayout, customerNameLayout, batchTitleLayout;
    private LinearLayout   currencyLayout;
    private LinearLayout   priceLayout;
    private Context context;
    private LoadingDialog loadingDialog;
    /**
     * Starts as the user name plus a month-day-hour-minute stamp built in initViews and is sent as
     * MP_NO and every MD_NO. After a successful save, SaveThread replaces it with the number
     * returned by the service, and the success dialog shows that number.
     */
    private String documentNo;
    private String         customerNo;
    private String       customerName;
    private String        skNo;
    private String        skName;
    private String         contact;
    private String slipFlag;
    private String warehouseNo;
    private String skDh;
    private String bzcNo;
    private String zcNo;
    private String slipType;
    /**
     * Decimal place counts kept as strings and spliced into format patterns, so sdec "2" makes
     * "%.2f". sdec shapes both totals and tdec shapes the tax and the price, while udec is only
     * passed through to the save. All three come from the intent and, for which2 1, from the
     * chosen currency.
     */
    private String  udec, tdec, sdec;
    /**
     * Exchange rate text written by RateLoadThread and copied into r_rate_edt when code 6 arrives.
     * The currency picker resets it to "1" before each lookup.
     */
    private String      rate;
    private String       operatorName;
    /**
     * Selected document date with a 1-based month. initViews fills these fields from the clock,
     * and the date picker overwrites them after converting its zero-based month.
     */
    private int year, month, day;
    /**
     * requestedQty starts as the intent's sp_qty and becomes the remaining quantity once
     * buildItemRows subtracts returnedQty. ratio is requestedQty divided by the wanted quantity,
     * and every stock figure shown is its baseQtys value divided by ratio.
     */
    private float requestedQty, ratio;
    private Button checkButton, saveButton, setCountButton;
    private CheckBox autoQtyCheck, useBatchCheck;
    private ImageView skIdScanImage, skBatchScanImage;
    private TextView      inventoryCodeText;
    private TextView      itemTitleText;
    private TextView      locateTitleText;
    private TextView      noTitleText;
    private TextView      dateText;
    private TextView ctNameTitleText;
    /**
     * Row data filled by DetailLoadThread, with one entry per detail row in every list from skNos
     * through barcodes. One index therefore selects the same row in all of them, in countEdits,
     * stockViews and baseQtys, and in the saved LYDATADETAIL array.
     */
    private List<String> skNos = new ArrayList<>();
    private List<String> skNames = new ArrayList<>();
    private List<String> units = new ArrayList<>();
    private List<String> swNos = new ArrayList<>();
    private List<String> locations = new ArrayList<>();
    private List<String> batchCodes = new ArrayList<>();
    private List<String> quantities = new ArrayList<>();
    private List<String> inspections = new ArrayList<>();
    private List<String> zcNos = new ArrayList<>();
    private List<String> wkOrds = new ArrayList<>();
    private List<String> swKinds = new ArrayList<>();
    private List<String> specs = new ArrayList<>();
    /**
     * Barcodes stored uppercase or empty. They are searched alongside skNos, so a scanned barcode
     * finds the same row as its stock number.
     */
    private List<String> barcodes = new ArrayList<>();
    /**
     * One count box per row, created in buildItemRows. The check button, the editor action and the
     * scanner add into these boxes, and SaveThread sends each one as MD_AQTY.
     */
    private List<EditText> countEdits = new ArrayList<>();
    private List<TextView> codeViews = new ArrayList<>();
    /**
     * Stock figure per row, shown next to each count. recalculateCounts rewrites these, and the
     * save button compares each count against them.
     */
    private List<TextView> stockViews = new ArrayList<>();
    /**
     * Unscaled stock figure per row, which recalculateCounts divides by ratio. buildItemRows
     * rescales each value once to the remaining quantity.
     */
    private List<String> baseQtys = new ArrayList<>();
    /**
     * Warehouse picker data from WarehouseLoadThread, with names and numbers at the same index.
     * While the lists are empty, a tap on the warehouse field triggers the load; after that, the
     * filled lists are reused without a network call.
     */
    private List<String> warehouseNames = new ArrayList<>();
    private List<String> warehouseNos = new ArrayList<>();
    /**
     * Batch picker data from BatchLoadThread. skBatchNos holds the value written to the batch
     * field, while batchNoDisplays and batchDisplays hold the two text lines shown per entry. All
     * three lists grow together.
     */
    private List<String> skBatchNos = new ArrayList<>();
    private List<String> batchNoDisplays = new ArrayList<>();
    private List<String> batchDisplays = new ArrayList<>();
    /**
     * Currency choices for which2 1, split from AppSettings in initViews. Each index pairs a name
     * with its code and its udec, sdec and tdec.
     */
    private List<String> rateNames = new ArrayList<>();
    private List<String> rateCodes = new ArrayList<>();
    private List<String> rateUdecs = new ArrayList<>();
    private List<String> rateSdecs = new ArrayList<>();
    private List<String> rateTdecs = new ArrayList<>();
    /**
     * Slip kind from the intent's "which" extra, 0, 1 or 2. It picks the labels, slipFlag and
     * slipType, the customer check, MP_FG and MD_FG, the save service code and the success dialog
     * text.
     */
    private int which2 = 0;
    /**
     * 0 sends the next scan result to codeEdit and 1 sends it to batchEdit. The two scan icons set
     * it just before calling startScan.
     */
    private int scanTarget = 0;
    /**
     * Sum of MP_FINNUM, MP_FINNUMB and MP_AQTY over the BMSLIP rows found by DetailLoadThread.
     * buildItemRows subtracts it from requestedQty.
     */
    private float returnedQty = 0.0f;
    /**
     * Copied from AppSettings in onCreate before initViews runs. When true, a code matches a row
     * only if batchEdit equals that row's batch code, and each row also shows its batch code.
     */
    private boolean        batchMode = false;
    /**
     * A negative pass key stored by a worker thread. Once non-zero it stays set, so handler treats
     * every later message as this error and ignores the message code.
     */
    private int errorCode = 0;

    /**
     * Receives the worker threads' integer codes in message.obj and performs every reaction on the
     * views.
     */
    Handler handler;
    /**
     * Check button handler, built in the constructor and attached in initViews.
     */
    private View.OnClickListener checkClickListener;

    /**
     * Builds handler and checkClickListener. The no-argument Handler binds to the looper of the
     * thread that creates the activity, which is the main thread, so handleMessage may touch views
     * safely.
     */
    public CombinationInfoActivity() {
        this.returnedQty = 0.0f;
        this.batchMode = false;
        this.errorCode = 0;
        // message codes: 0/1/8 errors, 2 rows loaded, 3 saved, 5 warehouses, 6 rate, 9 batches, 10 no results
        this.handler = new Handler() {
            // Every message first dismisses the loading dialog. A set errorCode takes priority
            // over the message code; otherwise the code selects the reaction, and any code not
            // listed, in practice 2, builds the rows.
            @Override
            public void handleMessage(final Message message) {
                super.handleMessage(message);
                try {
                    loadingDialog.dismiss();
                    // -12 and -11 end the session: the main activity's fragments are cleared, it
                    // finishes, and the login screen opens. -4 to -1 show their own text and close
                    // this screen. Any other non-zero value only dismisses the dialog.
                    if (errorCode != 0) {
                        switch (errorCode) {
                            case -12: {
                                Toast.makeText(CombinationInfoActivity.this, CombinationInfoActivity.this.getResources().getString(R.string.connection_failed7), Toast.LENGTH_SHORT).show();
                                MainActivity.clearFragmentStack();
                                MainActivity.currentActivity.finish();
                                CombinationInfoActivity.this.startActivity(new Intent(CombinationInfoActivity.this, LoginActivity.class));
                                CombinationInfoActivity.this.finish();
                                break;
                            }
                            case -11: {
                                Toast.makeText(CombinationInfoActivity.this, CombinationInfoActivity.this.getResources().getString(R.string.connection_failed6), Toast.LENGTH_SHORT).show();
                                MainActivity.clearFragmentStack();
                                MainActivity.currentActivity.finish();
                                CombinationInfoActivity.this.startActivity(new Intent(CombinationInfoActivity.this, LoginActivity.class));
                                CombinationInfoActivity.this.finish();
                                break;
                            }
                            case -4: {
                                Toast.makeText(CombinationInfoActivity.this, CombinationInfoActivity.this.getResources().getString(R.string.connection_failed4), Toast.LENGTH_SHORT).show();
                                CombinationInfoActivity.this.finish();
                                break;
                            }
                            case -3: {
                                Toast.makeText(CombinationInfoActivity.this, CombinationInfoActivity.this.getResources().getString(R.string.connection_failed3), Toast.LENGTH_SHORT).show();
                                CombinationInfoActivity.this.finish();
                                break;
                            }
                            case -2: {
                                Toast.makeText(CombinationInfoActivity.this, CombinationInfoActivity.this.getResources().getString(R.string.connection_failed2), Toast.LENGTH_SHORT).show();
                                CombinationInfoActivity.this.finish();
                                break;
                            }
                            case -1: {
                                Toast.makeText(CombinationInfoActivity.this, CombinationInfoActivity.this.getResources().getString(R.string.connection_failed1), Toast.LENGTH_SHORT).show();
                                CombinationInfoActivity.this.finish();
                                break;
                            }
                            case 0: {
                                Toast.makeText(CombinationInfoActivity.this, CombinationInfoActivity.this.getResources().getString(R.string.account_password_is_incorrect), Toast.LENGTH_SHORT).show();
                                CombinationInfoActivity.this.finish();
                                break;
                            }
                        }
                    }

                    else if (message.obj.equals(0)) {
                        // Code 0 comes from DetailLoadThread when the document could not be
                        // loaded, so the screen closes.
                        Toast.makeText(CombinationInfoActivity.this, CombinationInfoActivity.this.getResources().getString(R.string.connection_failed), Toast.LENGTH_SHORT).show();
                        CombinationInfoActivity.this.finish();
                    }

                    else if (message.obj.equals(1)) {
                        // Code 1 comes from the rate, batch and save threads, and from a warehouse
                        // list with no rows. It only warns, so the screen and any counts typed so
                        // far stay.
                        Toast.makeText(CombinationInfoActivity.this, CombinationInfoActivity.this.getResources().getString(R.string.connection_failed), Toast.LENGTH_SHORT).show();
                    }
                    else if (message.obj.equals(8)) {
                        // Code 8 closes the screen. WarehouseLoadThread sends it on any failure,
                        // and DetailLoadThread sends it when the customer check finds a DOC
                        // element.
                        Toast.makeText(CombinationInfoActivity.this, CombinationInfoActivity.this.getResources().getString(R.string.connection_failed5), Toast.LENGTH_SHORT).show();
                        CombinationInfoActivity.this.finish();
                    }
                    else if (message.obj.equals(5)) {
                        // Code 5: the warehouse lists are now filled, so the picker opens on them.
                        CombinationInfoActivity.this.showWarehousePicker();
                        CombinationInfoActivity.this.loadingDialog.dismiss();
                    }
                    else if (message.obj.equals(9)) {
                        // Code 9: the batch lists are now filled, so the batch picker opens.
                        CombinationInfoActivity.this.showBatchPicker();
                        CombinationInfoActivity.this.loadingDialog.dismiss();
                    }
                    else if (message.obj.equals(10)) {
                        // Code 10: the rate or batch query failed or returned nothing usable; the
                        // screen stays open.
                        Toast.makeText(CombinationInfoActivity.this, CombinationInfoActivity.this.getResources().getString(R.string.no_results), Toast.LENGTH_SHORT).show();
                    }
                    else if (message.obj.equals(6)) {
                        CombinationInfoActivity.this.loadingDialog.dismiss();
                        // Code 6: RateLoadThread stored the new rate. The totals, tax and price
                        // are then rewritten with the chosen currency's decimals; for example,
                        // sdec "2" turns "10.0" into "10.00".
                        CombinationInfoActivity.this.r_rate_edt.setText( CombinationInfoActivity.this.rate);
                        commodityTotalText.setText(String.format("%." + sdec + "f", Float.parseFloat(commodityTotalText.getText().toString().trim())));
                        quotedTotalText.setText(String.format("%." + sdec + "f", Float.parseFloat(quotedTotalText.getText().toString().trim())));
                        // Rewriting taxEdit fires its TextWatcher, which recomputes
                        // quotedTotalText from commodityTotalText and the tax.
                        taxEdit.setText(String.format("%." + tdec + "f", Float.parseFloat(taxEdit.getText().toString().trim())));
                        // An empty price is left empty because it cannot be parsed. Writing a
                        // price fires the price watcher, which recomputes both totals.
                        if (!priceEdit.getText().toString().trim().equals("")) {
                            priceEdit.setText(String.format("%." + tdec + "f", Float.parseFloat(priceEdit.getText().toString().trim())));
                        }
                    }
                    else if (message.obj.equals(3)) {
                        // Code 3: SaveThread succeeded and documentNo now holds the number
                        // returned by the service. stateFlag is set on MainActivity, and the
                        // dialog closes this screen on OK.
                        MainActivity.stateFlag = true;
                        AlertDialog.Builder builder = new AlertDialog.Builder(CombinationInfoActivity.this);
                        // The title and message follow the slip kind; a which2 outside 0 to 2
                        // leaves the dialog without text.
                        switch (CombinationInfoActivity.this.which2) {
                            case 0: {
                                builder.setTitle(CombinationInfoActivity.this.getResources().getString(R.string.combination_msg1));
                                builder.setMessage(CombinationInfoActivity.this.getResources().getString(R.string.combination_msg2) + CombinationInfoActivity.this.documentNo);
                                break;
                            }
                            case 1: {
                                builder.setTitle(CombinationInfoActivity.this.getResources().getString(R.string.combination_msg3));
                                builder.setMessage(CombinationInfoActivity.this.getResources().getString(R.string.combination_msg4) + CombinationInfoActivity.this.documentNo);
                                break;
                            }
                            case 2: {
                                builder.setTitle(CombinationInfoActivity.this.getResources().getString(R.string.combination_msg5));
                                builder.setMessage(CombinationInfoActivity.this.getResources().getString(R.string.combination_msg6) + CombinationInfoActivity.this.documentNo);
                                break;
                            }
                        }
                        // The dialog cannot be cancelled, so its only exit is the button that
                        // finishes the activity.
                        builder.setCancelable(false);
                        builder.setNegativeButton(CombinationInfoActivity.this.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialogInterface, final int n) {
                                dialogInterface.dismiss();
                                CombinationInfoActivity.this.finish();
                            }
                        });
                        builder.create().show();
                    }
                    else {
                        // Reached by code 2 from DetailLoadThread once every row list is filled.
                        CombinationInfoActivity.this.buildItemRows();
                    }
                } catch (Exception ex) {
                    // Any exception in a reaction, such as a number format error while
                    // reformatting for code 6, is only logged; the loading dialog has already been
                    // dismissed.
                    Log.e("handlerException", ex.toString());
                }
            }
        };
        // Adds the typed count to the first row whose stock number or barcode equals the typed
        // code. The comparison is uppercase because DetailLoadThread stores both values uppercase.
        this.checkClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                // An empty code stops here before the count is checked.
                if (codeEdit.getText().toString().trim().equals("")) {
                    Toast.makeText(context, CombinationInfoActivity.this.getResources().getString(R.string.combination_msg8), Toast.LENGTH_SHORT).show();
                    return;
                }

                // With a code but no count, only a toast is shown and codeEdit keeps its text.
                if (countEdit.getText().toString().trim().equals("")) {
                    Toast.makeText(CombinationInfoActivity.this.context, CombinationInfoActivity.this.getResources().getString(R.string.combination_msg11), Toast.LENGTH_SHORT).show();
                }

                else {
                    // A quick membership test across all rows; the loop below still finds the
                    // exact row to update.
                    if (skNos.contains(codeEdit.getText().toString().trim().toUpperCase()) || barcodes.contains(codeEdit.getText().toString().trim().toUpperCase())) {

                        // In batch mode a row must also carry the batch code typed in batchEdit.
                        // Rows with the same stock number but a different batch are skipped.
                        if(batchMode)
                        {
                            for (int n3 = 0; n3 < skNos.size(); ++n3) {
                                if(
                                        skNos.get(n3).equals(codeEdit.getText().toString().trim().toUpperCase())
                                                || barcodes.get(n3).equals(codeEdit.getText().toString().trim().toUpperCase())
                                        )
                                {
                                    // batchCodes are stored uppercase, so the batch text is
                                    // uppercased too. An empty batch field matches only rows that
                                    // have no batch.
                                    if(batchCodes.get(n3).equals(batchEdit.getText().toString().trim().toUpperCase()))
                                    {
                                        // An empty box takes the typed text as it is; otherwise
                                        // the two values are added as floats, so "2.0" plus "3"
                                        // gives "5.0".
                                        if (countEdits.get(n3).getText().toString().trim().equals("")) {
                                            countEdits.get(n3).setText(countEdit.getText().toString().trim());
                                        } else {
                                            countEdits.get(n3).setText("" + (Float.parseFloat(countEdits.get(n3).getText().toString()) + Float.parseFloat(countEdit.getText().toString().trim())));
                                        }
                                        // The three inputs are cleared only after a match, leaving
                                        // them ready for the next code.
                                        countEdit.setText("");
                                        codeEdit.setText("");
                                        batchEdit.setText("");
                                        return;
                                    }
                                }
                            }

                            // The code exists, but no row has this batch. showCodeError reads
                            // batchEdit into its message before clearing it.
                            showCodeError(2, codeEdit.getText().toString().trim());
                            codeEdit.setText("");


                        }
                        else
                        {
                            // Without batch mode, the first row with this code takes the whole
                            // count, even if later rows share the stock number.
                            for (int n3 = 0; n3 < skNos.size(); ++n3) {
                                if(
                                        skNos.get(n3).equals(codeEdit.getText().toString().trim().toUpperCase())
                                                || barcodes.get(n3).equals(codeEdit.getText().toString().trim().toUpperCase())
                                        )
                                {

                                    if (countEdits.get(n3).getText().toString().trim().equals("")) {
                                        countEdits.get(n3).setText(countEdit.getText().toString().trim());
                                    } else {
                                        countEdits.get(n3).setText("" + (Float.parseFloat(countEdits.get(n3).getText().toString()) + Float.parseFloat(countEdit.getText().toString().trim())));
                                    }
                                    countEdit.setText("");
                                    codeEdit.setText("");
                                    batchEdit.setText("");

                                    return;

                                }
                            }

                            showCodeError(1, codeEdit.getText().toString().trim());
                            codeEdit.setText("");
                        }
                    }
                    else {
                        // Unknown code: the dialog names it and the code field is cleared, while
                        // the count stays for the next try.
                        showCodeError(1, codeEdit.getText().toString().trim());
                        codeEdit.setText("");
                    }

                }
            }
        };

    }

    /**
     * Shows a blocking dialog for kind 1, an unknown code, or kind 2, a known code whose batch
     * does not match. Any other kind gives a dialog with only the OK button.
     */
    private void showCodeError(final int n, final String s) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (n == 1) {
            builder.setMessage(this.getResources().getString(R.string.commodity_id) + s);
            builder.setTitle(this.getResources().getString(R.string.inventory_noskid));
        }
        else if (n == 2) {
            // The batch text is read into the message before the next line clears it, so this
            // order must stay.
            builder.setMessage(this.getResources().getString(R.string.commodity_id) + s + "\n" + this.getResources().getString(R.string.inventory_skbatch) + this.batchEdit.getText().toString().trim());
            builder.setTitle(this.getResources().getString(R.string.inventory_noskiderror));
            this.batchEdit.setText("");
        }
        builder.setCancelable(false);
        builder.setNegativeButton(this.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int n) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Binds the views, reads the launching intent, configures the screen for the slip kind, stamps
     * the document number and date, wires every listener and finally starts DetailLoadThread.
     * onCreate must create loadingDialog and set batchMode before calling it.
     */
    private void initViews() {
        // checkClickListener and buildItemRows use context, and both run only after this
        // assignment.
        this.context = this;
        this.priceText = (TextView)this.findViewById(R.id.price_txt);
        this.quotedTotalText = (TextView)this.findViewById(R.id.quoted_total);
        this.commodityTotalText = (TextView)this.findViewById(R.id.commodity_total);
        this.titleText = (TextView)this.findViewById(R.id.titletxt);
        this.currencyText = (TextView)this.findViewById(R.id.curt_txt);
        this.warehouseNameText = (TextView)this.findViewById(R.id.wh_name_txt);
        this.dateText = (TextView)this.findViewById(R.id.date_txt);
        this.ctNameTitleText = (TextView)this.findViewById(R.id.ct_name_title_txt);
        this.customerNameText = (TextView)this.findViewById(R.id.ct_name_txt);
        this.customerNoTitleText = (TextView)this.findViewById(R.id.ct_no_txt_title);
        this.customerNoText = (TextView)this.findViewById(R.id.ct_no_txt);
        this.dateTitleText = (TextView)this.findViewById(R.id.date_txt_title);
        this.inventoryCodeText = (TextView)this.findViewById(R.id.inventory_code);
        this.itemTitleText = (TextView)this.findViewById(R.id.item_title);
        this.locateTitleText = (TextView)this.findViewById(R.id.locatetitle);
        this.noTitleText = (TextView)this.findViewById(R.id.no_title);
        this.skNoTitleText = (TextView)this.findViewById(R.id.sk_no_txt_title);
        this.skNameTitleText = (TextView)this.findViewById(R.id.sk_name_txt_title);
        this.skNameText = (TextView)this.findViewById(R.id.sk_name_txt);
        this.skNoText = (TextView)this.findViewById(R.id.sk_no_txt);
        this.saveButton = (Button)this.findViewById(R.id.savebtn);
        this.checkButton = (Button)this.findViewById(R.id.checkbtn);
        this.setCountButton = (Button) this.findViewById(R.id.setcntbtn);
        this.taxEdit = (EditText)this.findViewById(R.id.tax_txt);
        this.r_rate_edt = (EditText)this.findViewById(R.id.r_rate_edt);
        this.priceEdit = (EditText)this.findViewById(R.id.price_edt);
        this.batchTitleText = (TextView) this.findViewById(R.id.batch_title_edt);
        this.skCountEdit = (EditText) this.findViewById(R.id.sk_cnt_edt);
        this.codeEdit = (EditText)this.findViewById(R.id.code_edt);
        this.countEdit = (EditText)this.findViewById(R.id.cnt_edt);
        this.batchEdit = (EditText)this.findViewById(R.id.batch_edt);
        this.priceLayout = (LinearLayout)this.findViewById(R.id.price_layout);
        this.currencyLayout = (LinearLayout)this.findViewById(R.id.curt_layout);
        this.batchTitleLayout = (LinearLayout)this.findViewById(R.id.batch_title_layout);
        this.countLayout = (LinearLayout)this.findViewById(R.id.cnt_layout);
        this.contentLayout = (LinearLayout)this.findViewById(R.id.content_view);
        this.batchLayout = (LinearLayout) this.findViewById(R.id.batch_layout);
        this.skNoLayout = (LinearLayout) this.findViewById(R.id.sk_no_layout);
        this.skNameLayout = (LinearLayout) this.findViewById(R.id.sk_name_layout);
        this.buttonLayout = (LinearLayout) findViewById(R.id.btn_layout);
        this.customerNoLayout = (LinearLayout)this.findViewById(R.id.ct_no_layout);
        this.customerNameLayout = (LinearLayout) this.findViewById(R.id.ct_name_layout);
        this.skIdScanImage = (ImageView) this.findViewById(R.id.sk_id_scanimg);
        this.skBatchScanImage = (ImageView) this.findViewById(R.id.sk_batch_scanimg);
        this.autoQtyCheck = (CheckBox) this.findViewById(R.id.is_auto_qty);
        this.useBatchCheck = (CheckBox) this.findViewById(R.id.is_use_batch);

        this.countLayout.setVisibility(View.VISIBLE);

        // Without extras, the text fields keep their layout values, which2 stays 0 and
        // requestedQty stays 0.
        final Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            this.customerNameText.setText(extras.getString("sp_ctname"));
            this.customerNoText.setText(extras.getString("sp_ctno"));
            this.inventoryCodeText.setText(extras.getString("sp_no"));
            this.skNameText.setText(extras.getString("sp_skname"));
            this.skNoText.setText(extras.getString("sp_skno"));
            this.warehouseNameText.setText(extras.getString("mp_wrno"));
            this.currencyText.setText(extras.getString("mp_rate_nm"));
            this.r_rate_edt.setText(extras.getString("mp_rate"));

            // which2 decides, in the switch below, which labels, flags and sections the screen
            // uses.
            this.which2 = extras.getInt("which");
            this.customerNo = extras.getString("sp_ctno");
            this.contact = extras.getString("sp_contact");
            this.customerName = extras.getString("sp_ctname");
            this.skNo = extras.getString("sp_skno");
            this.skName = extras.getString("sp_skname");
            this.warehouseNo =  extras.getString("mp_wrno");
            this.skDh = extras.getString("mp_skdh");
            this.bzcNo = extras.getString("mp_bzcno");
            this.zcNo = extras.getString("mp_zcno");
            this.udec =  extras.getString("sp_udec");
            this.tdec =  extras.getString("sp_tdec");
            this.sdec =  extras.getString("sp_sdec");
            // sp_qty must parse as a number. The same value seeds the wanted-quantity field.
            this.requestedQty = Float.parseFloat(extras.getString("sp_qty"));
            this.skCountEdit.setText("" + requestedQty);
        }
        this.operatorName = AppSettings.getInstance().getEmName();
        this.skNoLayout.setVisibility(View.VISIBLE);
        this.skNameLayout.setVisibility(View.VISIBLE);
        // Kind 0 hides the customer rows, kind 1 shows price and currency and loads the rate
        // choices, and kind 2 only renames the title. DetailLoadThread later reads the slipFlag
        // and slipType set here.
        switch (this.which2) {
            case 0:
                this.customerNoLayout.setVisibility(View.GONE);
                this.customerNameLayout.setVisibility(View.GONE);
                slipFlag = "5";
                slipType = "1";
                break;
            case 1: {
                this.titleText.setText(this.getResources().getString(R.string.combination_processing));
                this.ctNameTitleText.setText(this.getResources().getString(R.string.picking_msg8));
                this.customerNoTitleText.setText(this.getResources().getString(R.string.picking_msg9));
                slipFlag = "9";
                slipType = "7";
                this.priceLayout.setVisibility(View.VISIBLE);
                this.currencyLayout.setVisibility(View.VISIBLE);
                this.priceText.setVisibility(View.VISIBLE);
                this.priceEdit.setVisibility(View.VISIBLE);
                // A missing currency, either empty or the text "null", falls back to the basic
                // currency from AppSettings.
                if (this.currencyText.getText().toString().equals("") || this.currencyText.getText().toString().equals("null")) {
                    this.currencyText.setText(AppSettings.getInstance().getBasicCurt());
                }
                // An empty or zero rate is replaced with "1".
                if (this.r_rate_edt.getText().toString().equals("") || this.r_rate_edt.getText().toString().equals("0")) {
                    this.r_rate_edt.setText("1");
                }

                // Five settings strings are split on "@#@" into parallel lists. The loop reads the
                // other four at the same index, so each must have at least as many parts as the
                // first.
                final String[] split = AppSettings.getInstance().getArCurt().split("@#@");
                final String[] split2 = AppSettings.getInstance().getArCcurt().split("@#@");
                final String[] split3 = AppSettings.getInstance().getArUdec().split("@#@");
                final String[] split4 = AppSettings.getInstance().getArSdec().split("@#@");
                final String[] split5 = AppSettings.getInstance().getArTdec().split("@#@");
                for (int j = 0; j < split.length; ++j) {
                    rateNames.add(split[j]);
                    rateCodes.add(split2[j]);
                    rateUdecs.add(split3[j]);
                    rateSdecs.add(split4[j]);
                    rateTdecs.add(split5[j]);
                }
                // The displayed currency must be in rateNames, the AR_CURT list, as the work orders,
                // the rates and the basic currency hold it; its index selects the three decimal
                // settings.
                this.udec = rateUdecs.get(rateNames.indexOf(currencyText.getText().toString()));
                this.tdec = rateTdecs.get(rateNames.indexOf(currencyText.getText().toString()));
                this.sdec = rateSdecs.get(rateNames.indexOf(currencyText.getText().toString()));
                break;
            }
            case 2: {
                this.titleText.setText(this.getResources().getString(R.string.combination_oem));
                slipFlag = "c";
                slipType = "8";
                break;
            }
        }
        // Calendar fields 1, 2, 5, 11 and 12 are YEAR, MONTH (zero-based, hence the +1),
        // DAY_OF_MONTH, HOUR_OF_DAY and MINUTE.
        final Calendar calendar = Calendar.getInstance();
        this.year = calendar.get(1);
        this.month = calendar.get(2) + 1;
        this.day = calendar.get(5);
        final int value = calendar.get(11);
        final int value2 = calendar.get(12);
        String string = String.format("%02d", this.month);
        String string2 = String.format("%02d", this.day);
        final String string3 = String.format("%02d", value);
        final String string4 = String.format("%02d", value2);
        // The two-digit parts make a fixed-width suffix: on month 3, day 5 at 9:07 the user name
        // is followed by "03050907". Two documents started by one user in the same minute get the
        // same number until a save replaces it.
        documentNo = AppSettings.getInstance().getUserName() + string + string2 + string3 + string4;
        // The first date shows a zero-padded month and day, while the date picker later writes
        // them unpadded. SaveThread sends whichever text is shown as MP_DATE and MD_DATE.
        this.dateText.setText(this.year + "/" + string + "/" + string2);
        this.checkButton.setOnClickListener(this.checkClickListener);


        // Opens the currency list for which2 1. Choosing an entry switches all three decimal
        // settings at once and starts RateLoadThread, whose code 6 writes the looked-up rate and
        // reformats the totals.
        this.currencyText.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                final MultiListDialog multiListDialog = new MultiListDialog(CombinationInfoActivity.this, CombinationInfoActivity.this.rateNames, CombinationInfoActivity.this.rateCodes, CombinationInfoActivity.this.rateUdecs, CombinationInfoActivity.this.rateSdecs, CombinationInfoActivity.this.rateTdecs);
                multiListDialog.show();
                multiListDialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(final AdapterView<?> adapterView, final View view, final int n, final long n2) {
                        // The dialog getters are read in the order the five lists were passed:
                        // name, then udec, sdec and tdec.
                        CombinationInfoActivity.this.currencyText.setText(multiListDialog.getFirstValue(n));
                        CombinationInfoActivity.this.udec = multiListDialog.getThirdValue(n);
                        CombinationInfoActivity.this.sdec = multiListDialog.getFourthValue(n);
                        CombinationInfoActivity.this.tdec = multiListDialog.getFifthValue(n);
                        // A currency with no rate row gets 1, as an empty rate does, not the last one's rate.
                        CombinationInfoActivity.this.rate = "1";
                        CombinationInfoActivity.this.r_rate_edt.setText(CombinationInfoActivity.this.rate);
                        // The loading dialog stays up until handler receives RateLoadThread's
                        // message and dismisses it.
                        CombinationInfoActivity.this.loadingDialog.show();
                        new RateLoadThread().start();
                        multiListDialog.dismiss();
                    }
                });
            }
        });

        // The warehouse list is fetched once; later taps reuse warehouseNames without a network
        // call.
        this.warehouseNameText.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                ((InputMethodManager)CombinationInfoActivity.this.getSystemService("input_method")).hideSoftInputFromWindow(CombinationInfoActivity.this.getWindow().getDecorView().getWindowToken(), 2);
                // Flag 2 in the line above is HIDE_NOT_ALWAYS; the keyboard is closed before the
                // picker or the loading dialog appears.
                if (CombinationInfoActivity.this.warehouseNames.size() != 0) {
                    CombinationInfoActivity.this.showWarehousePicker();
                } else {
                    CombinationInfoActivity.this.loadingDialog.show();
                    new WarehouseLoadThread().start();
                }
            }
        });
        // Same fetch-once pattern for the batch list of the current stock number, which
        // BatchLoadThread reads from skNoText.
        this.batchTitleText.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                ((InputMethodManager)CombinationInfoActivity.this.getSystemService("input_method")).hideSoftInputFromWindow(CombinationInfoActivity.this.getWindow().getDecorView().getWindowToken(), 2);
                if (CombinationInfoActivity.this.skBatchNos.size() != 0) {
                    CombinationInfoActivity.this.showBatchPicker();
                }
                else {
                    CombinationInfoActivity.this.loadingDialog.show();
                    new BatchLoadThread().start();
                }
            }
        });
        // A long press clears the chosen batch, so SaveThread then sends an empty MP_PH.
        this.batchTitleText.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(final View view) {
                CombinationInfoActivity.this.batchTitleText.setText("");
                return true;
            }
        });
        // DatePickerDialog takes a zero-based month, so month - 1 goes in and month + 1 comes back
        // out.
        this.dateText.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                new DatePickerDialog(CombinationInfoActivity.this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(final DatePicker datePicker, final int year, final int month, final int dayOfMonth) {
                        CombinationInfoActivity.this.dateText.setText(year + "/" + (month + 1) + "/" + dayOfMonth);
                        CombinationInfoActivity.this.year = year;
                        CombinationInfoActivity.this.month = month + 1;
                        CombinationInfoActivity.this.day = dayOfMonth;
                    }
                }, CombinationInfoActivity.this.year, CombinationInfoActivity.this.month - 1, CombinationInfoActivity.this.day).show();
            }
        });

        // Blocks the save while any row lacks a count. Then the first row whose count differs from
        // its stock figure asks for confirmation, with different titles above and below stock;
        // only when all counts match does it save directly.
        this.saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                final int size = CombinationInfoActivity.this.countEdits.size();
                // Every row is checked before any comparison, so an empty box anywhere stops the
                // save with a toast.
                for (int k = 0; k < size; ++k) {
                    if (CombinationInfoActivity.this.countEdits.get(k).getText().toString().trim().equals("")) {
                        Toast.makeText(CombinationInfoActivity.this, CombinationInfoActivity.this.getResources().getString(R.string.combination_msg7), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                int n = 0;
                // Stops at the first differing row and returns, so later rows are not compared.
                // For example, counts 5 and 2 against stock 5 and 3 prompt only for row 2, under
                // the below-stock title.
                while (n < size) {
                    if (CombinationInfoActivity.this.countEdits.get(n).getText().toString().trim().equals(""))
                    {
                        Toast.makeText(CombinationInfoActivity.this, CombinationInfoActivity.this.getResources().getString(R.string.combination_msg7), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    else if (Float.parseFloat(CombinationInfoActivity.this.countEdits.get(n).getText().toString().trim()) > Float.parseFloat(CombinationInfoActivity.this.stockViews.get(n).getText().toString().trim())) {
                        // Count above stock: confirming starts SaveThread from the dialog.
                        final AlertDialog.Builder builder = new AlertDialog.Builder(CombinationInfoActivity.this);
                        builder.setMessage(CombinationInfoActivity.this.getResources().getString(R.string.inventory_isupdate));
                        builder.setTitle(CombinationInfoActivity.this.getResources().getString(R.string.combination_msg9));
                        builder.setCancelable(false);
                        builder.setNegativeButton(CombinationInfoActivity.this.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialogInterface, final int n) {
                                // On this confirm path, MainActivity.stateFlag is not set until
                                // code 3 arrives.
                                CombinationInfoActivity.this.loadingDialog.show();
                                new SaveThread().start();
                                dialogInterface.dismiss();
                            }
                        });
                        builder.setPositiveButton(CombinationInfoActivity.this.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialogInterface, final int n) {
                                dialogInterface.dismiss();
                            }
                        });
                        builder.create().show();
                        return;
                    } else {
                        // Count below stock gets the same confirm flow under a different title.
                        if (Float.parseFloat(CombinationInfoActivity.this.countEdits.get(n).getText().toString().trim()) < Float.parseFloat(CombinationInfoActivity.this.stockViews.get(n).getText().toString().trim())) {

                            AlertDialog.Builder builder2 = new AlertDialog.Builder(CombinationInfoActivity.this);
                            builder2.setMessage(CombinationInfoActivity.this.getResources().getString(R.string.inventory_isupdate));
                            builder2.setTitle(CombinationInfoActivity.this.getResources().getString(R.string.combination_msg30));
                            builder2.setCancelable(false);
                            builder2.setNegativeButton(CombinationInfoActivity.this.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int n) {
                                    CombinationInfoActivity.this.loadingDialog.show();
                                    new SaveThread().start();
                                    dialogInterface.dismiss();
                                }
                            });
                            builder2.setPositiveButton(CombinationInfoActivity.this.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int n) {
                                    dialogInterface.dismiss();
                                }
                            });
                            builder2.create().show();
                            return;
                        }

                    }
                    ++n;
                }

                // Every count equals its stock figure, so the save starts without asking.
                CombinationInfoActivity.this.loadingDialog.show();
                MainActivity.stateFlag = true;
                new SaveThread().start();

            }
        });
        // Auto mode fixes the count at "1" and disables its box, so each enter or scan on codeEdit
        // adds one. buttonLayout is hidden while it is on, and turning it off clears the count and
        // re-enables the box.
        this.autoQtyCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(final CompoundButton compoundButton, final boolean b) {
                if (b) {
                    CombinationInfoActivity.this.countEdit.setText("1");
                    CombinationInfoActivity.this.countEdit.setEnabled(false);
                    buttonLayout.setVisibility(View.GONE);
                }
                else {
                    CombinationInfoActivity.this.countEdit.setText("");
                    CombinationInfoActivity.this.countEdit.setEnabled(true);
                    buttonLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // Copies each row's stock figure into its count box, so a save right after needs no
        // confirmation unless a box is edited.
        this.setCountButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                int size = CombinationInfoActivity.this.stockViews.size();
                for (int i = 0; i < size; i++) {
                    CombinationInfoActivity.this.countEdits.get(i).setText(CombinationInfoActivity.this.stockViews.get(i).getText().toString());
                }
            }
        });
        // Only shows or hides batchLayout and clears batchEdit. Matching depends on batchMode, not
        // on the state of this box.
        this.useBatchCheck.setOnCheckedChangeListener((compoundButton, b) -> {
                if (b) {
                    CombinationInfoActivity.this.batchEdit.setText("");
                    CombinationInfoActivity.this.batchLayout.setVisibility(View.VISIBLE);
                }
                else {
                    CombinationInfoActivity.this.batchEdit.setText("");
                    CombinationInfoActivity.this.batchLayout.setVisibility(View.GONE);
                }
        });
        // scanTarget must be set before startScan because onActivityResult reads it to choose the
        // target field.
        this.skIdScanImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                CombinationInfoActivity.this.scanTarget = 0;
                CombinationInfoActivity.this.startScan();
            }
        });
        this.skBatchScanImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                CombinationInfoActivity.this.scanTarget = 1;
                CombinationInfoActivity.this.startScan();
            }
        });
        // Handles enter or the IME action on codeEdit. In auto mode it counts the code at once;
        // otherwise it moves focus to countEdit for a typed count.
        this.codeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            public boolean onEditorAction(final TextView textView, int i, final KeyEvent keyEvent) {
                Log.d("actionId", "" + i);
                // A null KeyEvent comes from the soft keyboard's action button. The later branch
                // handles a hardware key on ACTION_DOWN (0) with the same logic, and ACTION_UP is
                // ignored, so one key press counts once.
                if (keyEvent == null)
                {
                    if (CombinationInfoActivity.this.autoQtyCheck.isChecked()) {
                        // Same matching as checkClickListener, except that an empty box becomes
                        // "1" and a filled one grows by countEdit, which auto mode holds at "1".
                        if (CombinationInfoActivity.this.skNos.contains(CombinationInfoActivity.this.codeEdit.getText().toString().trim().toUpperCase()) || CombinationInfoActivity.this.barcodes.contains(CombinationInfoActivity.this.codeEdit.getText().toString().trim().toUpperCase())) {
                            if(batchMode)
                            {
                                for (int j = 0; j < CombinationInfoActivity.this.skNos.size(); ++j) {
                                    if(
                                            CombinationInfoActivity.this.skNos.get(j).equals(CombinationInfoActivity.this.codeEdit.getText().toString().trim().toUpperCase())
                                                    || CombinationInfoActivity.this.barcodes.get(j).equals(CombinationInfoActivity.this.codeEdit.getText().toString().trim().toUpperCase())
                                            )
                                    {
                                        // The batch must match exactly as in checkClickListener.
                                        if(CombinationInfoActivity.this.batchCodes.get(j).equals(batchEdit.getText().toString().trim().toUpperCase()))
                                        {
                                            if (CombinationInfoActivity.this.countEdits.get(j).getText().toString().trim().equals("")) {
                                                CombinationInfoActivity.this.countEdits.get(j).setText("1");
                                            } else {
                                                CombinationInfoActivity.this.countEdits.get(j).setText(""
                                                        + (Float.parseFloat(CombinationInfoActivity.this.countEdits.get(j).getText().toString()) + Float.parseFloat(CombinationInfoActivity.this.countEdit.getText().toString().trim())));
                                            }
                                            CombinationInfoActivity.this.codeEdit.setText("");
                                            CombinationInfoActivity.this.batchEdit.setText("");
                                            // Focus is requested again 250 ms later, after this
                                            // event has been handled, so the next code goes into
                                            // codeEdit.
                                            new Handler().postDelayed(new Runnable() {
                                                public void run() {
                                                    CombinationInfoActivity.this.codeEdit.requestFocus();
                                                }
                                            }, 250L);
                                            // Returning false lets the editor's default action
                                            // handling still run.
                                            return false;
                                        }
                                    }
                                }

                                showCodeError(2, CombinationInfoActivity.this.codeEdit.getText().toString().trim());
                                codeEdit.setText("");

                            }
                            else
                            {
                                for (int j = 0; j < CombinationInfoActivity.this.skNos.size(); ++j) {
                                    if(
                                            CombinationInfoActivity.this.skNos.get(j).equals(CombinationInfoActivity.this.codeEdit.getText().toString().trim().toUpperCase())
                                                    || CombinationInfoActivity.this.barcodes.get(j).equals(CombinationInfoActivity.this.codeEdit.getText().toString().trim().toUpperCase())
                                            )
                                    {
                                        if (CombinationInfoActivity.this.countEdits.get(j).getText().toString().trim().equals("")) {
                                            CombinationInfoActivity.this.countEdits.get(j).setText("1");
                                        } else {
                                            CombinationInfoActivity.this.countEdits.get(j).setText(""
                                                    + (Float.parseFloat(CombinationInfoActivity.this.countEdits.get(j).getText().toString()) + Float.parseFloat(CombinationInfoActivity.this.countEdit.getText().toString().trim())));
                                        }
                                        CombinationInfoActivity.this.codeEdit.setText("");
                                        CombinationInfoActivity.this.batchEdit.setText("");
                                        new Handler().postDelayed(new Runnable() {
                                            public void run() {
                                                CombinationInfoActivity.this.codeEdit.requestFocus();
                                            }
                                        }, 250L);
                                        return false;
                                    }
                                }

                                showCodeError(1, CombinationInfoActivity.this.codeEdit.getText().toString().trim());
                                codeEdit.setText("");
                            }




                            // Reached only after an error dialog, since every successful match
                            // returns above.
                            codeEdit.setText("");
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    CombinationInfoActivity.this.codeEdit.requestFocus();
                                }
                            }, 250L);
                        }
                        else {
                            showCodeError(1, codeEdit.getText().toString().trim());
                            codeEdit.setText("");
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    CombinationInfoActivity.this.codeEdit.requestFocus();
                                }
                            }, 250L);
                        }
                    }
                    else {
                        // Manual mode: the typed code waits for a count, so focus moves to
                        // countEdit.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                CombinationInfoActivity.this.countEdit.requestFocus();
                            }
                        }, 250L);
                    }
                }
                else if (keyEvent.getAction() == 0)
                {
                    // Same logic as the null-event branch above; a change to one branch must be
                    // copied to the other.
                    if (CombinationInfoActivity.this.autoQtyCheck.isChecked()) {
                        if (CombinationInfoActivity.this.skNos.contains(CombinationInfoActivity.this.codeEdit.getText().toString().trim().toUpperCase()) || CombinationInfoActivity.this.barcodes.contains(CombinationInfoActivity.this.codeEdit.getText().toString().trim().toUpperCase())) {
                            if(batchMode)
                            {
                                for (int j = 0; j < CombinationInfoActivity.this.skNos.size(); ++j) {
                                    if(
                                            CombinationInfoActivity.this.skNos.get(j).equals(CombinationInfoActivity.this.codeEdit.getText().toString().trim().toUpperCase())
                                                    || CombinationInfoActivity.this.barcodes.get(j).equals(CombinationInfoActivity.this.codeEdit.getText().toString().trim().toUpperCase())
                                            )
                                    {
                                        if(CombinationInfoActivity.this.batchCodes.get(j).equals(batchEdit.getText().toString().trim().toUpperCase()))
                                        {
                                            if (CombinationInfoActivity.this.countEdits.get(j).getText().toString().trim().equals("")) {
                                                CombinationInfoActivity.this.countEdits.get(j).setText("1");
                                            } else {
                                                CombinationInfoActivity.this.countEdits.get(j).setText(""
                                                        + (Float.parseFloat(CombinationInfoActivity.this.countEdits.get(j).getText().toString()) + Float.parseFloat(CombinationInfoActivity.this.countEdit.getText().toString().trim())));
                                            }
                                            CombinationInfoActivity.this.codeEdit.setText("");
                                            CombinationInfoActivity.this.batchEdit.setText("");
                                            new Handler().postDelayed(new Runnable() {
                                                public void run() {
                                                    CombinationInfoActivity.this.codeEdit.requestFocus();
                                                }
                                            }, 250L);
                                            return false;
                                        }
                                    }
                                }

                                showCodeError(2, CombinationInfoActivity.this.codeEdit.getText().toString().trim());
                                codeEdit.setText("");

                            }
                            else
                            {
                                for (int j = 0; j < CombinationInfoActivity.this.skNos.size(); ++j) {
                                    if(
                                            CombinationInfoActivity.this.skNos.get(j).equals(CombinationInfoActivity.this.codeEdit.getText().toString().trim().toUpperCase())
                                                    || CombinationInfoActivity.this.barcodes.get(j).equals(CombinationInfoActivity.this.codeEdit.getText().toString().trim().toUpperCase())
                                            )
                                    {
                                        if (CombinationInfoActivity.this.countEdits.get(j).getText().toString().trim().equals("")) {
                                            CombinationInfoActivity.this.countEdits.get(j).setText("1");
                                        } else {
                                            CombinationInfoActivity.this.countEdits.get(j).setText(""
                                                    + (Float.parseFloat(CombinationInfoActivity.this.countEdits.get(j).getText().toString()) + Float.parseFloat(CombinationInfoActivity.this.countEdit.getText().toString().trim())));
                                        }
                                        CombinationInfoActivity.this.codeEdit.setText("");
                                        CombinationInfoActivity.this.batchEdit.setText("");
                                        new Handler().postDelayed(new Runnable() {
                                            public void run() {
                                                CombinationInfoActivity.this.codeEdit.requestFocus();
                                            }
                                        }, 250L);
                                        return false;
                                    }
                                }

                                showCodeError(1, CombinationInfoActivity.this.codeEdit.getText().toString().trim());
                                codeEdit.setText("");
                            }




                            codeEdit.setText("");
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    CombinationInfoActivity.this.codeEdit.requestFocus();
                                }
                            }, 250L);
                        }
                        else {
                            showCodeError(1, codeEdit.getText().toString().trim());
                            codeEdit.setText("");
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    CombinationInfoActivity.this.codeEdit.requestFocus();
                                }
                            }, 250L);
                        }
                    }
                    else {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                CombinationInfoActivity.this.countEdit.requestFocus();
                            }
                        }, 250L);
                    }
                }
                // Also reached for ACTION_UP and any other action, which do nothing.
                return false;
            }
        });
        // Leaving the wanted-quantity field rescales every stock figure with ratio = requestedQty
        // / new quantity. For example, a remaining 6 and a new value of 3 give 2, so a base of 3.6
        // shows 1.8.
        this.skCountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(final View view, final boolean b) {
                if (!b) {
                    // The text is not empty here because the skCountEdit watcher replaces empty
                    // text with "0.0". A value of 0 gives an infinite float ratio, and every stock
                    // figure then shows 0.0.
                    CombinationInfoActivity.this.ratio = CombinationInfoActivity.this.requestedQty / Float.parseFloat(CombinationInfoActivity.this.skCountEdit.getText().toString().trim());
                    Log.d("123",CombinationInfoActivity.this.ratio + "_____");
                    CombinationInfoActivity.this.recalculateCounts();
                }
            }
        });
        // Recomputes commodity total = price × quantity and quoted total = commodity + tax, both
        // with sdec decimals. For example, price 2.5, quantity 4, tax 1.2 and sdec 2 give "10.00"
        // and "11.20".
        this.priceEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(final Editable editable) {
            }

            public void beforeTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {
            }

            public void onTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {
                try {
                    if (charSequence.toString().equals("")) {
                        // An emptied price sets both totals to zero.
                        CombinationInfoActivity.this.commodityTotalText.setText(String.format("%." + CombinationInfoActivity.this.sdec + "f", 0.0f));
                        CombinationInfoActivity.this.quotedTotalText.setText(String.format("%." + CombinationInfoActivity.this.sdec + "f", 0.0f));
                    }
                    else {
                        // The rounded commodity text is parsed back, so the quoted total adds the
                        // tax to the rounded value.
                        CombinationInfoActivity.this.commodityTotalText.setText(String.format("%." + CombinationInfoActivity.this.sdec + "f", Float.parseFloat(charSequence.toString().trim()) * Float.parseFloat(CombinationInfoActivity.this.skCountEdit.getText().toString().trim())));
                        final float float1 = Float.parseFloat(CombinationInfoActivity.this.commodityTotalText.getText().toString());
                        CombinationInfoActivity.this.quotedTotalText.setText(String.format("%." + CombinationInfoActivity.this.sdec + "f", float1 + Float.parseFloat(CombinationInfoActivity.this.taxEdit.getText().toString().trim())));
                    }
                } catch (NumberFormatException e) {
                    Log.d("total", e.toString());
                }
            }
        });
        // Keeps the totals in step with the wanted quantity while a price is set.
        this.skCountEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(final Editable editable) {
            }

            public void beforeTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {
            }

            public void onTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {
                try {
                    if (charSequence.toString().equals("")) {
                        // Empty text is replaced with "0.0", which re-enters this watcher with a
                        // parsable value and recomputes the totals.
                        CombinationInfoActivity.this.skCountEdit.setText("0.0");
                    }
                    else if (!CombinationInfoActivity.this.priceEdit.getText().toString().trim().equals("")) {
                        CombinationInfoActivity.this.commodityTotalText.setText(String.format("%." + CombinationInfoActivity.this.sdec + "f", Float.parseFloat(charSequence.toString().trim()) * Float.parseFloat(CombinationInfoActivity.this.priceEdit.getText().toString().trim())));
                        final float float1 = Float.parseFloat(CombinationInfoActivity.this.commodityTotalText.getText().toString());
                        CombinationInfoActivity.this.quotedTotalText.setText(String.format("%." + CombinationInfoActivity.this.sdec + "f", float1 + Float.parseFloat(CombinationInfoActivity.this.taxEdit.getText().toString().trim())));
                    }
                } catch (NumberFormatException e) {
                    Log.d("total", e.toString());
                }
            }
        });
        // Recomputes the quoted total from the current commodity total and the tax.
        this.taxEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(final Editable editable) {
            }

            public void beforeTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {
            }

            public void onTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {
                try {
                    // The commodity total is parsed first, so an unparsable value skips the whole
                    // update through the catch.
                    final float float1 = Float.parseFloat(CombinationInfoActivity.this.commodityTotalText.getText().toString());
                    Log.d("total",float1+"");

                    if (!CombinationInfoActivity.this.taxEdit.getText().toString().trim().equals("")) {
                        CombinationInfoActivity.this.quotedTotalText.setText(String.format("%." + CombinationInfoActivity.this.sdec + "f", float1 + Float.parseFloat(CombinationInfoActivity.this.taxEdit.getText().toString().trim())));
                    }
                    else {
                        // An emptied tax is rewritten as zero with tdec decimals, such as "0.00",
                        // and the quoted total becomes the commodity total.
                        CombinationInfoActivity.this.taxEdit.setText(String.format("%." + CombinationInfoActivity.this.tdec + "f", 0.0f));
                        CombinationInfoActivity.this.quotedTotalText.setText(String.format("%." + CombinationInfoActivity.this.sdec + "f", float1));
                    }
                } catch (NumberFormatException e) {
                    Log.d("total", e.toString());
                }
            }
        });
        // On leaving the tax field, its text is reformatted to tdec decimals, so "1.5" with tdec 2
        // becomes "1.50"; that edit also fires the tax watcher.
        this.taxEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(final View view, final boolean b) {
                if (!b) {
                    CombinationInfoActivity.this.taxEdit.setText(String.format("%." + CombinationInfoActivity.this.tdec + "f", Float.parseFloat(CombinationInfoActivity.this.taxEdit.getText().toString().trim())));
                }
            }
        });
        // In batch mode the item title changes and the hidden checkbox is checked. If that changes
        // its state, the listener above runs and shows batchLayout.
        if (this.batchMode) {
            this.itemTitleText.setText(this.getResources().getString(R.string.combination_msg10));
            this.useBatchCheck.setVisibility(View.INVISIBLE);
            this.useBatchCheck.setChecked(true);
        }
        else {
            this.useBatchCheck.setVisibility(View.INVISIBLE);
        }
        // The dialog is shown before the thread starts, and handler dismisses it on whatever code
        // DetailLoadThread sends.
        this.loadingDialog.show();
        Log.d("which",which2+"...");
        new DetailLoadThread().start();
    }
    /**
     * Lists warehouseNames with warehouseNos. Picking a row stores that row's number in
     * warehouseNo, which SaveThread sends as MP_WRNO, and shows the same number in the warehouse
     * field.
     */
    private void showWarehousePicker() {
        final WarehouseListDialog2 warehouseListDialog = new WarehouseListDialog2(this, this.warehouseNames, this.warehouseNos, 0);
        warehouseListDialog.show();
        warehouseListDialog.getOkButton().setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                warehouseListDialog.dismiss();
            }
        });
        warehouseListDialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(final AdapterView<?> adapterView, final View view, final int n, final long n2) {
                CombinationInfoActivity.this.warehouseNameText.setText(CombinationInfoActivity.this.warehouseNos.get(n));
                CombinationInfoActivity.this.warehouseNo = CombinationInfoActivity.this.warehouseNos.get(n);
                warehouseListDialog.dismiss();
            }
        });
    }

    /**
     * Reuses the warehouse list dialog for batches. It shows the date lines and the
     * number-and-name lines, and a pick writes the plain batch number at the same index into
     * batchTitleText.
     */
    private void showBatchPicker() {
        final WarehouseListDialog2 warehouseListDialog = new WarehouseListDialog2(this, this.batchDisplays, this.batchNoDisplays, 0);
        warehouseListDialog.show();
        warehouseListDialog.getOkButton().setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                warehouseListDialog.dismiss();
            }
        });
        warehouseListDialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(final AdapterView<?> adapterView, final View view, final int n, final long n2) {
                if(CombinationInfoActivity.this.skBatchNos.size()!=0)
                    CombinationInfoActivity.this.batchTitleText.setText(CombinationInfoActivity.this.skBatchNos.get(n));
                warehouseListDialog.dismiss();
            }
        });
    }

    /**
     * Opens the ZXing scanner with SkIDScanActivity as the capture screen; the result comes back
     * through onActivityResult.
     */
    private void startScan() {
        new IntentIntegrator(this).setCaptureActivity(SkIDScanActivity.class).initiateScan();
    }

    /**
     * Sets each stock figure to baseQtys / ratio, so a base of 6.0 with ratio 2 shows "3.0".
     * buildItemRows adds to both lists together, which keeps them the same length.
     */
    private void recalculateCounts() {
        final int size = this.stockViews.size();
        for (int i = 0; i < size; ++i) {
            this.stockViews.get(i).setText("" + Float.parseFloat(this.baseQtys.get(i)) / this.ratio);
        }
    }

    @TargetApi(16)
    private void buildItemRows() {
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT. The weighted params give the code column 3
        // parts and the place, stock and count columns 1 part each, so the code column takes half
        // the row width.
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        final LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0, -2, 1.0f);
        final LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(0, -2, 3.0f);
        final LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(-1, 1);
        int n = 0;

        int n2 = skNos.size();
        // Row text uses the header's size in pixels; unit 0 in setTextSize below means pixels.
        final int px = (int)this.itemTitleText.getTextSize();
        for (n = 0; n < n2; ++n) {
            final LinearLayout linearLayout = new LinearLayout(this.context);
            linearLayout.setPadding(0, 5, 0, 5);
            linearLayout.setLayoutParams(layoutParams);
            // Orientation 0 is horizontal for the row and 1 is vertical for the stacked columns.
            // Gravity 17 is CENTER and 16 is CENTER_VERTICAL.
            linearLayout.setOrientation(0);

            final LinearLayout linearLayout2 = new LinearLayout(this.context);
            linearLayout2.setLayoutParams(layoutParams3);
            linearLayout2.setOrientation(1);

            final TextView textView = new TextView(this.context);
            textView.setPadding(0, 0, 0, 0);
            textView.setGravity(17);
            textView.setTextSize(0, (float)px);
            textView.setTextColor(Color.parseColor("#7F7F7F"));
            textView.setText(this.skNos.get(n));
            textView.setLayoutParams(layoutParams);
            // codeViews, stockViews, baseQtys and countEdits are added in row order, which keeps
            // them aligned with skNos.
            this.codeViews.add(textView);
            linearLayout2.addView(textView);

            final TextView textView2 = new TextView(this.context);
            textView2.setPadding(0, 0, 0, 0);
            textView2.setGravity(17);
            textView2.setTextSize(0, (float)px);
            textView2.setTextColor(Color.parseColor("#7F7F7F"));
            textView2.setText(this.skNames.get(n));
            textView2.setLayoutParams(layoutParams);
            linearLayout2.addView(textView2);

            // Batch mode adds the row's batch code as a third line under the code and the name.
            if (this.batchMode) {

                final TextView textView3 = new TextView(this.context);
                textView3.setPadding(0, 0, 0, 0);
                textView3.setGravity(17);
                textView3.setTextSize(0, (float)px);
                textView3.setTextColor(Color.parseColor("#7F7F7F"));
                textView3.setText(this.batchCodes.get(n));
                textView3.setLayoutParams(layoutParams);
                linearLayout2.addView(textView3);
            }
            linearLayout.addView(linearLayout2);

            final LinearLayout linearLayout4 = new LinearLayout(this.context);
            linearLayout4.setLayoutParams(layoutParams2);
            linearLayout4.setOrientation(1);

            final TextView textView5 = new TextView(this.context);
            textView5.setPadding(0, 0, 0, 0);
            textView5.setGravity(17);
            textView5.setTextSize(0, (float)px);
            textView5.setTextColor(Color.parseColor("#7F7F7F"));
            textView5.setText(this.swNos.get(n));
            textView5.setLayoutParams(layoutParams);
            linearLayout4.addView(textView5);

            final TextView textView6 = new TextView(this.context);
            textView6.setPadding(0, 0, 0, 0);
            textView6.setGravity(17);
            textView6.setTextSize(0, (float)px);
            textView6.setTextColor(Color.parseColor("#7F7F7F"));
            textView6.setText(this.locations.get(n));
            textView6.setLayoutParams(layoutParams);
            linearLayout4.addView(textView6);

            linearLayout.addView(linearLayout4);

            final LinearLayout linearLayout5 = new LinearLayout(this.context);
            linearLayout5.setLayoutParams(layoutParams2);
            linearLayout5.setOrientation(1);

            final TextView textView8 = new TextView(this.context);
            textView8.setPadding(0, 0, 0, 0);
            textView8.setGravity(17);
            textView8.setTextSize(0, (float)px);
            textView8.setTextColor(Color.parseColor("#7F7F7F"));
            textView8.setText(this.quantities.get(n));
            textView8.setLayoutParams(layoutParams);

            // The stock view and its starting text are stored together, so recalculateCounts
            // always works from the unscaled value.
            this.stockViews.add(textView8);
            this.baseQtys.add(textView8.getText().toString());
            linearLayout5.addView(textView8);

            final TextView textView9 = new TextView(this.context);
            textView9.setPadding(0, 0, 0, 0);
            textView9.setGravity(17);
            textView9.setTextSize(0, (float)px);
            textView9.setTextColor(Color.parseColor("#7F7F7F"));
            textView9.setText(this.units.get(n));
            textView9.setLayoutParams(layoutParams);
            linearLayout5.addView(textView9);

            linearLayout.addView(linearLayout5);

            final EditText editText = new EditText(this.context);
            editText.setTextSize(0, (float)px);
            editText.setPadding(5, 5, 5, 5);
            editText.setGravity(17);
            editText.setText("");
            // Input type 2 is TYPE_CLASS_NUMBER.
            editText.setInputType(2);
            editText.setBackground(this.getResources().getDrawable(R.drawable.bg_edittext));
            editText.setTextColor(Color.parseColor("#7F7F7F"));
            editText.setLayoutParams(layoutParams2);
            linearLayout.addView(editText);
            linearLayout.setGravity(16);

            final View view = new View(this.context);
            view.setLayoutParams(layoutParams4);
            view.setBackgroundColor(Color.parseColor("#000000"));
            this.contentLayout.addView(view);
            // countEdits grows in the same order as stockViews; the save and set-count loops rely
            // on this when they pair them by index.
            this.countEdits.add(editText);
            this.contentLayout.addView(linearLayout);
        }

        // The remaining quantity is requestedQty - returnedQty. For example, 10 requested and 4
        // already recorded give ratio 10/6 ≈ 1.667, so a stock figure of 6.0 shows 3.6; with
        // nothing recorded, the ratio is 1.
        ratio = this.requestedQty / (this.requestedQty - this.returnedQty);
        // Must run before requestedQty is reduced, because ratio is applied to the base values
        // that are still unscaled.
        recalculateCounts();
        // In the example, requestedQty now holds the remaining 6 and the quantity field shows
        // "6.0".
        this.requestedQty -= this.returnedQty;
        this.skCountEdit.setText("" + this.requestedQty);
        final int size = stockViews.size();
        for(n = 0; n < size; ++n) {
            // baseQtys take the scaled values, such as 3.6, so later quantity edits scale from the
            // remaining amount with ratio = 6 / new value.
            this.baseQtys.set(n, "" + Float.parseFloat(this.baseQtys.get(n)) / ratio);
        }
    }

    /**
     * Handles scanner results only. IntentIntegrator returns null for other request codes, and a
     * cancelled scan has null contents, so both leave the fields untouched.
     */
    @Override
    protected void onActivityResult(int n, int n2, final Intent intent) {
        final IntentResult result = IntentIntegrator.parseActivityResult(n, n2, intent);
        if (result != null && result.getContents() != null) {
            // scanTarget 0 sends the scan to the code field. In auto mode the code is counted at
            // once; otherwise it only fills codeEdit for the check button.
            if (this.scanTarget == 0) {
                if (this.autoQtyCheck.isChecked()) {
                    this.codeEdit.setText(result.getContents());
                    if (this.skNos.contains(this.codeEdit.getText().toString().trim().toUpperCase()) || this.barcodes.contains(this.codeEdit.getText().toString().trim().toUpperCase())) {
                        // In batch mode the batch must already be in batchEdit, typed or scanned
                        // with scanTarget 1.
                        if(batchMode)
                        {
                            for (int j = 0; j < CombinationInfoActivity.this.skNos.size(); ++j) {
                                if(
                                        CombinationInfoActivity.this.skNos.get(j).equals(CombinationInfoActivity.this.codeEdit.getText().toString().trim().toUpperCase())
                                                || CombinationInfoActivity.this.barcodes.get(j).equals(CombinationInfoActivity.this.codeEdit.getText().toString().trim().toUpperCase())
                                        )
                                {
                                    if(CombinationInfoActivity.this.batchCodes.get(j).equals(batchEdit.getText().toString().trim().toUpperCase()))
                                    {
                                        if (CombinationInfoActivity.this.countEdits.get(j).getText().toString().trim().equals("")) {
                                            CombinationInfoActivity.this.countEdits.get(j).setText("1");
                                        } else {
                                            CombinationInfoActivity.this.countEdits.get(j).setText(""
                                                    + (Float.parseFloat(CombinationInfoActivity.this.countEdits.get(j).getText().toString()) + Float.parseFloat(CombinationInfoActivity.this.countEdit.getText().toString().trim())));
                                        }
                                        if (!this.autoQtyCheck.isChecked()) {
                                            this.countEdit.setText("");
                                        }
                                        this.codeEdit.setText("");
                                        // After a counted scan, the scanner reopens for the next
                                        // item; an error dialog ends this loop instead.
                                        this.startScan();
                                        return;
                                    }
                                }
                            }

                            showCodeError(2, codeEdit.getText().toString().trim());
                            codeEdit.setText("");

                        }
                        else
                        {
                            for (int j = 0; j < CombinationInfoActivity.this.skNos.size(); j++) {
                                if (CombinationInfoActivity.this.skNos.get(j).equals(CombinationInfoActivity.this.codeEdit.getText().toString().trim().toUpperCase())
                                        || CombinationInfoActivity.this.barcodes.get(j).equals(CombinationInfoActivity.this.codeEdit.getText().toString().trim().toUpperCase())) {
                                    if (CombinationInfoActivity.this.countEdits.get(j).getText().toString().trim().equals("")) {
                                        CombinationInfoActivity.this.countEdits.get(j).setText("1");
                                    } else {
                                        CombinationInfoActivity.this.countEdits.get(j).setText("" + (Float.parseFloat(CombinationInfoActivity.this.countEdits.get(j).getText().toString()) + Float.parseFloat(CombinationInfoActivity.this.countEdit.getText().toString().trim())));
                                    }
                                    if (!this.autoQtyCheck.isChecked()) {
                                        this.countEdit.setText("");
                                    }
                                    this.codeEdit.setText("");
                                    this.startScan();
                                    return;
                                }
                            }

                            showCodeError(1,codeEdit.getText().toString().trim());
                            codeEdit.setText("");
                        }
                    }
                    else {
                        showCodeError(1,codeEdit.getText().toString().trim());
                        codeEdit.setText("");
                    }
                }
                else {
                    // Manual mode: the user still enters a count and taps the check button.
                    this.codeEdit.setText(result.getContents());
                }
            }

            else {
                // scanTarget 1 fills the batch field with the raw scan text.
                this.batchEdit.setText(result.getContents());
            }
        }
    }

    /**
     * Back asks for confirmation. The negative button is labelled OK and finishes the activity,
     * while the positive one is labelled cancel and only closes the dialog.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(this.getResources().getString(R.string.checkout));
        builder.setTitle(this.getResources().getString(R.string.checkout));
        builder.setCancelable(false);
        builder.setNegativeButton(this.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int n) {
                dialogInterface.dismiss();
                CombinationInfoActivity.this.finish();
            }
        });
        builder.setPositiveButton(this.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int n) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * batchMode and loadingDialog must exist before initViews, which reads the first and shows the
     * second.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.combination_info);
        this.batchMode = AppSettings.getInstance().isUseBatch();
        this.loadingDialog = new LoadingDialog(this);
        this.initViews();
    }
    /**
     * Looks up the newest rate for the displayed currency and reports code 6. On failure it
     * reports code 1 or 10, and rate stays at the "1" written by the picker.
     */
    class RateLoadThread extends Thread {
        @Override
        public void run() {
            super.run();
            final ServiceRequest request = new ServiceRequest();
            // Every worker starts by getting a pass key. resultCode 99 marks a failed call
            // throughout this file, and a negative key is kept in errorCode for handler.
            ErpWebServiceClient.requestPassKeyAppFromSession(request);
            if (request.resultCode == 99) {
                final Message message = new Message();
                message.obj = 1;
                CombinationInfoActivity.this.handler.sendMessage(message);
            }
            else {
                try {
                    // A non-numeric key fails parseInt and lands in the catch, which reports code
                    // 1 like a failed call.
                    if (Integer.parseInt(request.passKey) < 0) {
                        CombinationInfoActivity.this.errorCode = Integer.parseInt(request.passKey);
                        Message message2 = new Message();
                        message2.obj = 1;
                        CombinationInfoActivity.this.handler.sendMessage(message2);
                        return;
                    }
                }
                catch (Exception ex) {
                    Log.e("Login", "Login : " + ex.toString());
                    Message message2 = new Message();
                    message2.obj = 1;
                    CombinationInfoActivity.this.handler.sendMessage(message2);
                    return;
                }
                // The pass key also encodes the query text. @v1 is filled from request.whereValue.
                request.sql = XorCodec.xorTransform("select top 1 r_rate from prate where r_name = @v1 order by r_date desc", true, request.passKey);
                // The currency is matched by the name shown in currencyText.
                request.whereValue = CombinationInfoActivity.this.currencyText.getText().toString();
                ErpWebServiceClient.getAnyDataFromSession(request);
                if (request.resultCode == 99) {
                    Message message = new Message();
                    message.obj = 10;
                    CombinationInfoActivity.this.handler.sendMessage(message);
                } else {
                    try {
                        final JSONObject jsonObject = new JSONObject(request.response);
                        // LYDATATITLE holds either a JSON array string or a single object string,
                        // told apart by a '['. In the array case the last row's r_rate is kept.
                        if (jsonObject.getString("LYDATATITLE").contains("[")) {
                            final JSONArray jsonArray = new JSONArray(jsonObject.getString("LYDATATITLE"));
                            for (int i = 0; i < jsonArray.length(); ++i) {
                                final JSONObject jsonObject2 = new JSONObject(jsonArray.getString(i));
                                CombinationInfoActivity.this.rate = jsonObject2.getString("r_rate");
                            }
                        } else {
                            final JSONObject jsonObject3 = new JSONObject(jsonObject.getString("LYDATATITLE"));
                            CombinationInfoActivity.this.rate= jsonObject3.getString("r_rate");
                        }
                        final Message message3 = new Message();
                        message3.obj = 6;
                        CombinationInfoActivity.this.handler.sendMessage(message3);
                    } catch (Exception ex3) {
                        Log.e("TAG", "QueryListFragment GetAny : " + ex3.toString());
                        // A reply without usable rows ends here and shows the no-results toast.
                        final Message message4 = new Message();
                        message4.obj = 10;
                        CombinationInfoActivity.this.handler.sendMessage(message4);
                    }
                }
            }
        }
    }

    /**
     * Loads the active batches of the current stock number into the three batch lists and reports
     * code 9, or code 1 or 10 on failure.
     */
    class BatchLoadThread extends Thread {
        @Override
        public void run() {
            super.run();
            final ServiceRequest request = new ServiceRequest();
            ErpWebServiceClient.requestPassKeyAppFromSession(request);
            if (request.resultCode == 99) {
                final Message message = new Message();
                message.obj = 1;
                CombinationInfoActivity.this.handler.sendMessage(message);
            }
            else {
                try {
                    if (Integer.parseInt(request.passKey) < 0) {
                        CombinationInfoActivity.this.errorCode = Integer.parseInt(request.passKey);
                        Message message2 = new Message();
                        message2.obj = 1;
                        CombinationInfoActivity.this.handler.sendMessage(message2);
                        return;
                    }
                }

                catch (Exception ex) {
                    Log.e("Login", "Login : " + ex.toString());
                    Message message2 = new Message();
                    message2.obj = 1;
                    CombinationInfoActivity.this.handler.sendMessage(message2);
                    return;
                }
                // the stock number is passed as a query parameter rather than concatenated into the SQL
                request.sql = XorCodec.xorTransform("SELECT SPH_NO,SPH_NNAME, SPH_BDATE, SPH_EDATE FROM PSTOCKPH WHERE (SPH_SKNO = @v1) AND (sph_stop = 'false')",true,request.passKey);
                // The stock number comes from skNoText, filled from the intent's sp_skno.
                request.whereValue = skNoText.getText().toString();
                ErpWebServiceClient.getAnyDataFromSession(request);
                if (request.resultCode == 99) {
                    Message message = new Message();
                    message.obj = 10;
                    CombinationInfoActivity.this.handler.sendMessage(message);
                } else {
                    try {
                        final JSONObject jsonObject2 = new JSONObject(request.response);
                        final String string2 = jsonObject2.getString("LYDATATITLE");
                        // A single object is wrapped in an array, so one loop handles both reply
                        // shapes.
                        JSONArray jsonArray2 = string2.contains("[") ? new JSONArray(string2) : new JSONArray().put(new JSONObject(string2));
                        for (int n2 = 0; n2 < jsonArray2.length(); ++n2) {
                            final JSONObject jsonObject3 = new JSONObject(jsonArray2.getString(n2));
                            CombinationInfoActivity.this.skBatchNos.add(jsonObject3.getString("SPH_NO"));
                            CombinationInfoActivity.this.batchNoDisplays.add(jsonObject3.getString("SPH_NO") + "\n" + jsonObject3.getString("SPH_NNAME"));
                            // Only the part before 'T' in each date-time string is kept; the begin
                            // and end dates form the two display lines.
                            CombinationInfoActivity.this.batchDisplays.add(jsonObject3.getString("SPH_BDATE").split("T")[0] + "\n" + jsonObject3.getString("SPH_EDATE").split("T")[0]);
                        }
                        // Entries are appended, so they must only be loaded into empty lists; the
                        // batch field listener starts this thread only when skBatchNos is empty.
                        Message message = new Message();
                        message.obj = 9;
                        CombinationInfoActivity.this.handler.sendMessage(message);
                    } catch (Exception ex3) {
                        Log.e("TAG", "QueryListFragment LyGetAnyData : " + ex3.toString());
                        Message message = new Message();
                        message.obj = 10;
                        CombinationInfoActivity.this.handler.sendMessage(message);
                    }
                }

            }
        }
    }
    /**
     * Loads every warehouse name and number through dataOutForJson and reports code 5. Any failure
     * reports 8, which closes the screen, and an empty list reports 1.
     */
    class WarehouseLoadThread extends Thread {
        @Override
        public void run() {
            super.run();
            final ServiceRequest request = new ServiceRequest();
            ErpWebServiceClient.requestPassKeyAppFromSession(request);
            if (request.resultCode == 99) {
                final Message message = new Message();
                message.obj = 8;
                CombinationInfoActivity.this.handler.sendMessage(message);
            } else {
                try {
                    if (Integer.parseInt(request.passKey) < 0) {
                        CombinationInfoActivity.this.errorCode = Integer.parseInt(request.passKey);
                        Message message2 = new Message();
                        message2.obj = 8;
                        CombinationInfoActivity.this.handler.sendMessage(message2);
                        return;
                    }
                }
                catch (Exception ex) {
                    Log.e("Login", "Login : " + ex.toString());
                    Message message2 = new Message();
                    message2.obj = 8;
                    CombinationInfoActivity.this.handler.sendMessage(message2);
                    return;
                }
                // fields names the two columns read back below; mode and akdCode are passed to the
                // service as given.
                request.fields = "WH_NAME,WH_NO";
                request.detailFields = "";
                request.whereClause = "";
                request.whereValue = "";
                request.recordCount = 0;
                request.mode = "01000000000000000000";
                request.order = "";
                request.akdCode = "000004";
                ErpWebServiceClient.dataOutForJson(request);
                if (request.resultCode == 99) {
                    Message message = new Message();
                    message.obj = 8;
                    CombinationInfoActivity.this.handler.sendMessage(message);
                } else {
                    try {
                        // The reply nests DocumentElement, which holds LYDATAOUT with errnum and
                        // itotrec, and the rows in LYDATATITLE.
                        final String string = new JSONObject(request.response).getString("DocumentElement");
                        Log.d("DocumentElement = ", string+"..");
                        final JSONObject jsonObject = new JSONObject(string);
                        final JSONObject jsonObject2 = new JSONObject(jsonObject.getString("LYDATAOUT"));
                        final String string2 = jsonObject2.getString("errnum");
                        jsonObject2.getString("itmpnm");
                        final String string4 = jsonObject2.getString("itotrec");
                        // A non-zero errnum is a service error, and itotrec is the row count.
                        if (!string2.equals("0")) {
                            Message message = new Message();
                            message.obj = 8;
                            CombinationInfoActivity.this.handler.sendMessage(message);
                        } else if (string4.equals("0")) {
                            Message message = new Message();
                            message.obj = 1;
                            CombinationInfoActivity.this.handler.sendMessage(message);
                        } else {
                            String string5 = jsonObject.getString("LYDATATITLE");
                            // One row comes as a single object; more rows come as an array.
                            if (string4.equals("1")) {
                                JSONObject jsonObject3 = new JSONObject(string5);
                                CombinationInfoActivity.this.warehouseNames.add(jsonObject3.getString("WH_NAME"));
                                CombinationInfoActivity.this.warehouseNos.add(jsonObject3.getString("WH_NO"));
                            } else {
                                final JSONArray jsonArray2 = new JSONArray(string5);
                                for (int n2 = 0; n2 < jsonArray2.length(); ++n2) {
                                    final JSONObject jsonObject4 = new JSONObject(jsonArray2.getString(n2));
                                    CombinationInfoActivity.this.warehouseNames.add(jsonObject4.getString("WH_NAME"));
                                    CombinationInfoActivity.this.warehouseNos.add(jsonObject4.getString("WH_NO"));
                                }
                            }
                            Message message = new Message();
                            message.obj = 5;
                            CombinationInfoActivity.this.handler.sendMessage(message);
                        }
                    } catch (Exception ex3) {
                        Log.e("TAG", "QueryListFragment LyDataOut : " + ex3.toString());
                        Message message = new Message();
                        message.obj = 8;
                        CombinationInfoActivity.this.handler.sendMessage(message);
                    }
                }

            }
        }
    }
    /**
     * Builds the slip as JSON, a LYDATATITLE header plus one LYDATADETAIL entry per row, and sends
     * it with dataInForJson. It reports code 3 with the returned document number, or code 1 on any
     * failure.
     */
    class SaveThread extends Thread {
        @Override
        public void run() {
            super.run();
            final ServiceRequest request = new ServiceRequest();
            ErpWebServiceClient.requestPassKeyAppFromSession(request);
            if (request.resultCode == 99) {
                final Message message = new Message();
                message.obj = 1;
                CombinationInfoActivity.this.handler.sendMessage(message);
            }
            else {
                try {
                    if (Integer.parseInt(request.passKey) < 0) {
                        CombinationInfoActivity.this.errorCode = Integer.parseInt(request.passKey);
                        Message message2 = new Message();
                        message2.obj = 1;
                        CombinationInfoActivity.this.handler.sendMessage(message2);
                        return;
                    }
                }
                catch (Exception ex) {
                    Log.e("Login", "Login : " + ex.toString());
                    Message message2 = new Message();
                    message2.obj = 1;
                    CombinationInfoActivity.this.handler.sendMessage(message2);
                    return;
                }
                try {
                    final JSONObject jsonObject2 = new JSONObject();
                    final JSONArray jsonArray = new JSONArray();
                    final JSONObject jsonObject = new JSONObject();
                    // MP_FG and MD_FG follow which2: 0 gives "5", 1 gives "9", and any other value
                    // gives "C".
                    if (CombinationInfoActivity.this.which2 == 0) {
                        jsonObject2.put("MP_FG", "5");
                    }
                    else if (CombinationInfoActivity.this.which2 == 1) {
                        jsonObject2.put("MP_FG", "9");
                    }
                    else {
                        jsonObject2.put("MP_FG", "C");
                    }
                    // The date is sent exactly as the text shown on screen.
                    jsonObject2.put("MP_DATE", CombinationInfoActivity.this.dateText.getText().toString());
                    jsonObject2.put("MP_NO", CombinationInfoActivity.this.documentNo);
                    jsonObject2.put("MP_CTNO", CombinationInfoActivity.this.customerNo);
                    jsonObject2.put("MP_CTNM", CombinationInfoActivity.this.customerName);
                    jsonObject2.put("MP_SKNO", CombinationInfoActivity.this.skNo);
                    jsonObject2.put("MP_AQTY", CombinationInfoActivity.this.skCountEdit.getText().toString().trim());
                    jsonObject2.put("MP_SKNM", CombinationInfoActivity.this.skName);
                    jsonObject2.put("MP_WRNO", CombinationInfoActivity.this.warehouseNo);
                    jsonObject2.put("MP_DPNO", AppSettings.getInstance().getEmDpno());
                    jsonObject2.put("MP_MAKER", AppSettings.getInstance().getUserName());
                    jsonObject2.put("MP_WKNO", CombinationInfoActivity.this.inventoryCodeText.getText().toString().trim());
                    jsonObject2.put("MP_SKDH", CombinationInfoActivity.this.skDh);
                    jsonObject2.put("MP_BZCNO", CombinationInfoActivity.this.bzcNo);
                    jsonObject2.put("MP_ZCNO", CombinationInfoActivity.this.zcNo);
                    // The batch field text, which is empty after a long press.
                    jsonObject2.put("MP_PH", CombinationInfoActivity.this.batchTitleText.getText().toString().trim());
                    jsonObject2.put("MP_PFG", "0");
                    // Currency name and rate are sent only for which2 1, the only kind that shows
                    // them.
                    if (CombinationInfoActivity.this.which2 == 1) {
                        jsonObject2.put("MP_RATE_NM", CombinationInfoActivity.this.currencyText.getText().toString());
                        jsonObject2.put("MP_RATE", CombinationInfoActivity.this.r_rate_edt.getText().toString().trim());
                    }
                    jsonObject2.put("MP_UDEC", CombinationInfoActivity.this.udec);
                    jsonObject2.put("MP_TDEC", CombinationInfoActivity.this.tdec);
                    jsonObject2.put("MP_SDEC", CombinationInfoActivity.this.sdec);
                    // MP_SUMCOST is the quoted total, including tax, as shown.
                    jsonObject2.put("MP_SUMCOST", CombinationInfoActivity.this.quotedTotalText.getText().toString().trim());
                    // The header carries the row count, which matches the number of detail entries
                    // built below.
                    jsonObject2.put("MP_TAL_REC", CombinationInfoActivity.this.skNos.size());
                    jsonObject2.put("MP_YSNUM", CombinationInfoActivity.this.skCountEdit.getText().toString().trim());

                    // Every parallel list is read at the same index, so each must hold one entry
                    // per row.
                    for (int i = 0; i < CombinationInfoActivity.this.skNos.size(); ++i) {
                        final JSONObject jsonObject3 = new JSONObject();
                        if (CombinationInfoActivity.this.which2 == 0) {
                            jsonObject3.put("MD_FG", "5");
                        }
                        else if (CombinationInfoActivity.this.which2 == 1) {
                            jsonObject3.put("MD_FG", "9");
                        }
                        else {
                            jsonObject3.put("MD_FG", "C");
                        }
                        jsonObject3.put("MD_NO", CombinationInfoActivity.this.documentNo);
                        jsonObject3.put("MD_DATE", CombinationInfoActivity.this.dateText.getText().toString());
                        // Sequence numbers start at 1.
                        jsonObject3.put("MD_SEQ", i + 1);
                        jsonObject3.put("MD_LLFG", "0");
                        jsonObject3.put("MD_SKNO", CombinationInfoActivity.this.skNos.get(i));
                        jsonObject3.put("MD_SKNM", CombinationInfoActivity.this.skNames.get(i));
                        jsonObject3.put("MD_SWKIND", CombinationInfoActivity.this.swKinds.get(i));

                        jsonObject3.put("MD_SWNO", CombinationInfoActivity.this.swNos.get(i));
                        jsonObject3.put("MD_ZCNO", CombinationInfoActivity.this.zcNos.get(i));

                        jsonObject3.put("MD_SPEC", CombinationInfoActivity.this.specs.get(i));
                        jsonObject3.put("MD_WKORD", CombinationInfoActivity.this.wkOrds.get(i));
                        // Inspection texts set by DetailLoadThread map back to flags. SK_CHECKQTY
                        // "0" (no inspection) sends "0", and every other value sends "1";
                        // MD_CHECKOK uses the same split.
                        if (CombinationInfoActivity.this.inspections.get(i).equals(CombinationInfoActivity.this.getResources().getString(R.string.no_inspection)))
                            jsonObject3.put("MD_CHECKQTY", "0");
                        else if (CombinationInfoActivity.this.inspections.get(i).equals(CombinationInfoActivity.this.getString(R.string.some_inspection)))
                            jsonObject3.put("MD_CHECKQTY", "1");
                        else
                            jsonObject3.put("MD_CHECKQTY", "1");
                        jsonObject3.put("MD_WKNO", CombinationInfoActivity.this.inventoryCodeText.getText().toString().trim());
                        jsonObject3.put("MD_AQTY", CombinationInfoActivity.this.countEdits.get(i).getText().toString().trim());
                        jsonObject3.put("MD_UNIT", CombinationInfoActivity.this.units.get(i));
                        if (CombinationInfoActivity.this.inspections.get(i).equals(CombinationInfoActivity.this.getResources().getString(R.string.no_inspection)))
                            jsonObject3.put("MD_CHECKOK", "0");
                        else
                            jsonObject3.put("MD_CHECKOK", "1");


                        jsonArray.put(jsonObject3);
                    }
                    // The final body is {"LYDATATITLE": header, "LYDATADETAIL": [rows]}.
                    jsonObject.put("LYDATATITLE", jsonObject2);
                    jsonObject.put("LYDATADETAIL", jsonArray);
                    Log.d("json_obj_3", jsonObject.toString());

                    // The service code follows which2 the same way MP_FG does.
                    if (CombinationInfoActivity.this.which2 == 0) {
                        request.akdCode = "0000AH";
                    }
                    else if (CombinationInfoActivity.this.which2 == 1) {
                        request.akdCode = "0000AI";
                    }
                    else {
                        request.akdCode = "0000AJ";
                    }
                    // resetSet carries the JSON text, and mode is passed as given.
                    request.resetSet = jsonObject.toString();
                    request.mode = "31100000000000000000";
                    ErpWebServiceClient.dataInForJson(request);
                    // A failed call returns here before the reply is read.
                    if (request.resultCode == 99) {
                        Message message = new Message();
                        message.obj = 1;
                        CombinationInfoActivity.this.handler.sendMessage(message);
                        return;
                    }
                }
                catch (JSONException ex2) {
                    Log.d("JSONException", ex2.toString());
                    Message message = new Message();
                    message.obj = 1;
                    CombinationInfoActivity.this.handler.sendMessage(message);
                    return;
                }
                try {
                    // The saved document number sits at DOC.LYDATAOUT.ireno. A reply without this
                    // path reports code 1, even though the call itself returned.
                    CombinationInfoActivity.this.documentNo = new JSONObject(request.response).getJSONObject("DOC").getJSONObject("LYDATAOUT").getString("ireno");
                }
                catch (Exception ex3) {
                    Log.e("TAG", "Exception : " + ex3.toString());
                    Message message = new Message();
                    message.obj = 1;
                    CombinationInfoActivity.this.handler.sendMessage(message);
                    return;
                }
                // Success: handler shows the dialog with the new documentNo.
                Message message = new Message();
                message.obj = 3;
                CombinationInfoActivity.this.handler.sendMessage(message);
            }
        }
    }
    /**
     * Loads everything the rows need: an optional customer check, the quantity already recorded in
     * BMSLIP, then the detail rows. It reports code 2 once all lists are filled; failures report
     * 0, and a DOC found in the customer check reports 8, both of which close the screen.
     */
    class DetailLoadThread extends Thread {
        @Override
        public void run() {
            super.run();
            final ServiceRequest request = new ServiceRequest();
            ErpWebServiceClient.requestPassKeyAppFromSession(request);
            if (request.resultCode == 99) {
                final Message message = new Message();
                message.obj = 0;
                CombinationInfoActivity.this.handler.sendMessage(message);
            }
            else {
                try {
                    if (Integer.parseInt(request.passKey) < 0) {
                        CombinationInfoActivity.this.errorCode = Integer.parseInt(request.passKey);
                        Message message2 = new Message();
                        message2.obj = 0;
                        CombinationInfoActivity.this.handler.sendMessage(message2);
                        return;
                    }
                }
                catch (Exception ex) {
                    Log.e("Login", "Login : " + ex.toString());
                    Message message2 = new Message();
                    message2.obj = 0;
                    CombinationInfoActivity.this.handler.sendMessage(message2);
                    return;
                }
                // a customer that no longer exists ("DOC" in the reply) aborts loading
                if (!CombinationInfoActivity.this.customerNo.equals("")&&CombinationInfoActivity.this.which2!=0) {
                    request.fields = "";
                    request.detailFields = "";
                    request.whereClause = "CT_NO = '@v1@'";
                    request.whereValue = CombinationInfoActivity.this.customerNo;
                    request.recordCount = 0;
                    request.mode = "11000000000000000000";
                    request.order = "";
                    // Customer check service code: which2 1 uses "000002" and 2 uses "000001";
                    // which2 0 skips the check.
                    switch (CombinationInfoActivity.this.which2) {
                        case 1: {
                            request.akdCode = "000002";
                            break;
                        }
                        case 2: {
                            request.akdCode = "000001";
                            break;
                        }
                    }
                    ErpWebServiceClient.dataOutForJson(request);
                    if (request.resultCode == 99) {

                        Message message = new Message();
                        message.obj = 0;
                        CombinationInfoActivity.this.handler.sendMessage(message);
                        return;
                    }
                    try {
                        // getString throws when the reply has no DOC, and the empty catch below
                        // lets loading go on.
                        new JSONObject(request.response).getString("DOC");
                        Message message2 = new Message();
                        message2.obj = 8;
                        CombinationInfoActivity.this.handler.sendMessage(message2);
                        return;
                    } catch (Exception ex2) {
                    }

                }
                // Sums three quantity columns over all BMSLIP rows of this slip type and work
                // number.
                request.sql = XorCodec.xorTransform("select MP_FINNUM,MP_FINNUMB,MP_AQTY FROM BMSLIP WHERE MP_SLIP_FG = @v1 and MP_WKNO = @v2",true,request.passKey);
                // The two values are joined by "@#1#@" for @v1 and @v2 in order, so slip type "7"
                // and work number W give "7@#1#@W".
                request.whereValue = CombinationInfoActivity.this.slipType+"@#1#@"+CombinationInfoActivity.this.inventoryCodeText.getText().toString().trim();
                ErpWebServiceClient.getAnyDataFromSession(request);
                if (request.resultCode == 99) {
                    Message message = new Message();
                    message.obj = 0;
                    CombinationInfoActivity.this.handler.sendMessage(message);
                }
                else {
                    try {
                        final JSONObject jsonObject = new JSONObject(request.response);
                        if (jsonObject.getString("LYDATATITLE").contains("[")) {
                            final JSONArray jsonArray = new JSONArray(jsonObject.getString("LYDATATITLE"));
                            for (int i = 0; i < jsonArray.length(); ++i) {
                                final JSONObject jsonObject2 = new JSONObject(jsonArray.getString(i));
                                // Each row adds all three columns, so rows (1, 0, 2) and (0.5, 0,
                                // 0) give 3.5. returnedQty only grows, and initViews starts this
                                // thread once.
                                CombinationInfoActivity.this.returnedQty += Float.parseFloat(jsonObject2.getString("MP_FINNUM"));
                                CombinationInfoActivity.this.returnedQty += Float.parseFloat(jsonObject2.getString("MP_FINNUMB"));
                                CombinationInfoActivity.this.returnedQty += Float.parseFloat(jsonObject2.getString("MP_AQTY"));
                            }
                        } else {
                            final JSONObject jsonObject3 = new JSONObject(jsonObject.getString("LYDATATITLE"));
                            CombinationInfoActivity.this.returnedQty += Float.parseFloat(jsonObject3.getString("MP_FINNUM"));
                            CombinationInfoActivity.this.returnedQty += Float.parseFloat(jsonObject3.getString("MP_FINNUMB"));
                            CombinationInfoActivity.this.returnedQty += Float.parseFloat(jsonObject3.getString("MP_AQTY"));
                        }
                    } catch (Exception ex4) {
                        // A reply without LYDATATITLE, or with a non-numeric column, closes the
                        // screen through code 0.
                        Log.e("TAG", "QueryListFragment LyDataOut : " + ex4.toString());
                        final Message message3 = new Message();
                        message3.obj = 0;
                        CombinationInfoActivity.this.handler.sendMessage(message3);
                        return;
                    }
                    Log.d("returnsCnts", "" + CombinationInfoActivity.this.returnedQty);
                    // The second request reuses the same ServiceRequest. MD_NO takes the work
                    // number and MD_SLIP_FG takes slipFlag, joined for @v1@ and @v2@.
                    request.akdCode = "900003";
                    request.whereClause = "MD_NO = '@v1@' and MD_SLIP_FG = '@v2@' ";
                    request.whereValue = CombinationInfoActivity.this.inventoryCodeText.getText().toString() + "@#1#@" + CombinationInfoActivity.this.slipFlag;
                    request.recordCount = 0;
                    request.mode = "00000000000000000000";
                    ErpWebServiceClient.getWareLocate(request);
                    if (request.resultCode == 99) {
                        final Message message3 = new Message();
                        message3.obj = 0;
                        CombinationInfoActivity.this.handler.sendMessage(message3);
                    } else {
                        try {
                            final JSONObject jsonObject5 = new JSONObject(request.response);
                            final JSONObject jsonObject6 = new JSONObject(jsonObject5.getString("DocumentElement"));
                            final JSONObject jsonObject7 = new JSONObject(jsonObject6.getString("LYDATAOUT"));
                            // A non-zero errnum is a service error and closes the screen.
                            if (!jsonObject7.getString("errnum").equals("0")) {
                                final Message message5 = new Message();
                                message5.obj = 0;
                                CombinationInfoActivity.this.handler.sendMessage(message5);
                            } else {
                                // Rows sit in LYDATADETAIL as an array string or, for one row, as
                                // an object string. Both branches add exactly one entry per row to
                                // each of the thirteen lists, which keeps them aligned.
                                final String string = jsonObject6.getString("LYDATADETAIL");
                                Log.d("resultObject2", jsonObject6.toString());
                                if (string.contains("[")) {
                                    final JSONArray jsonArray2 = new JSONArray(string);
                                    for (int n2 = 0; n2 < jsonArray2.length(); ++n2) {
                                        final JSONObject jsonObject9 = new JSONObject(jsonArray2.getString(n2));
                                        CombinationInfoActivity.this.skNames.add(jsonObject9.getString("MD_SKNM"));
                                        // JSON null reads back as the text "null" from getString,
                                        // so it is mapped to an empty string. Batch codes are
                                        // uppercased to match the uppercased lookups.
                                        if (jsonObject9.getString("MD_PH").equals("null")) {
                                            CombinationInfoActivity.this.batchCodes.add("");
                                        }
                                        else {
                                            CombinationInfoActivity.this.batchCodes.add(jsonObject9.getString("MD_PH").toUpperCase());
                                        }
                                        // A null quantity becomes "0.0", and other values are
                                        // normalized through Float, so "5" becomes "5.0".
                                        if (jsonObject9.getString("MD_AQTY").equals("null")) {
                                            CombinationInfoActivity.this.quantities.add("0.0");
                                        }
                                        else {
                                            CombinationInfoActivity.this.quantities.add("" + Float.parseFloat(jsonObject9.getString("MD_AQTY")));
                                        }
                                        if (jsonObject9.getString("MD_SKNO").equals("null")) {
                                            CombinationInfoActivity.this.skNos.add("");
                                        }
                                        else {
                                            // Stock numbers are uppercased so they match
                                            // uppercased input.
                                            CombinationInfoActivity.this.skNos.add(jsonObject9.getString("MD_SKNO").toUpperCase());
                                        }
                                        if (jsonObject9.getString("MD_UNIT").equals("null")) {
                                            CombinationInfoActivity.this.units.add("");
                                        }
                                        else {
                                            CombinationInfoActivity.this.units.add(jsonObject9.getString("MD_UNIT"));
                                        }
                                        if (jsonObject9.getString("MD_ZCNO").equals("null")) {
                                            CombinationInfoActivity.this.zcNos.add("");
                                        }
                                        else {
                                            CombinationInfoActivity.this.zcNos.add(jsonObject9.getString("MD_ZCNO"));
                                        }
                                        if (jsonObject9.getString("MD_WKORD").equals("null")) {
                                            CombinationInfoActivity.this.wkOrds.add("");
                                        }
                                        else {
                                            CombinationInfoActivity.this.wkOrds.add(jsonObject9.getString("MD_WKORD"));
                                        }
                                        if (jsonObject9.getString("MD_SWNO").equals("null")) {
                                            CombinationInfoActivity.this.swNos.add("");
                                        }
                                        else {
                                            CombinationInfoActivity.this.swNos.add(jsonObject9.getString("MD_SWNO"));
                                        }
                                        if (jsonObject9.getString("WD_LOCATE").equals("null")) {
                                            CombinationInfoActivity.this.locations.add("");
                                        }
                                        else {
                                            CombinationInfoActivity.this.locations.add(jsonObject9.getString("WD_LOCATE"));
                                        }
                                        if (jsonObject9.getString("MD_SWKIND").equals("null")) {
                                            CombinationInfoActivity.this.swKinds.add("");
                                        }
                                        else {
                                            CombinationInfoActivity.this.swKinds.add(jsonObject9.getString("MD_SWKIND"));
                                        }
                                        if (jsonObject9.getString("MD_SPEC").equals("null")) {
                                            CombinationInfoActivity.this.specs.add("");
                                        }
                                        else {
                                            CombinationInfoActivity.this.specs.add(jsonObject9.getString("MD_SPEC"));
                                        }
                                        // SK_CHECKQTY "0" and "1" map to the no-inspection and
                                        // some-inspection texts, and anything else maps to
                                        // all-inspection; SaveThread maps these texts back.
                                        if (jsonObject9.getString("SK_CHECKQTY").equals("0")) {
                                            CombinationInfoActivity.this.inspections.add(CombinationInfoActivity.this.getResources().getString(R.string.no_inspection));
                                        }
                                        else if (jsonObject9.getString("SK_CHECKQTY").equals("1")) {
                                            CombinationInfoActivity.this.inspections.add(CombinationInfoActivity.this.getResources().getString(R.string.some_inspection));
                                        }
                                        else {
                                            CombinationInfoActivity.this.inspections.add(CombinationInfoActivity.this.getResources().getString(R.string.all_inspection));
                                        }
                                        // Barcodes are uppercased like stock numbers.
                                        if (jsonObject9.getString("SK_BCODE").equals("null")) {
                                            CombinationInfoActivity.this.barcodes.add("");
                                        }
                                        else {
                                            CombinationInfoActivity.this.barcodes.add(jsonObject9.getString("SK_BCODE").toUpperCase());
                                        }
                                    }
                                }
                                else {
                                    // Single-row reply: the same field mapping as the loop above,
                                    // and the two must stay identical.
                                    final JSONObject jsonObject10 = new JSONObject(string);
                                    CombinationInfoActivity.this.skNames.add(jsonObject10.getString("MD_SKNM"));
                                    if (jsonObject10.getString("MD_PH").equals("null")) {
                                        CombinationInfoActivity.this.batchCodes.add("");
                                    }
                                    else {
                                        CombinationInfoActivity.this.batchCodes.add(jsonObject10.getString("MD_PH").toUpperCase());
                                    }
                                    if (jsonObject10.getString("MD_AQTY").equals("null")) {
                                        CombinationInfoActivity.this.quantities.add("0.0");

                                    }
                                    else {
                                        CombinationInfoActivity.this.quantities.add("" + Float.parseFloat(jsonObject10.getString("MD_AQTY")));

                                    }
                                    if (jsonObject10.getString("MD_SKNO").equals("null")) {
                                        CombinationInfoActivity.this.skNos.add("");

                                    }
                                    else {
                                        CombinationInfoActivity.this.skNos.add(jsonObject10.getString("MD_SKNO").toUpperCase());

                                    }
                                    if (jsonObject10.getString("MD_UNIT").equals("null")) {
                                        CombinationInfoActivity.this.units.add("");
                                    }
                                    else {
                                        CombinationInfoActivity.this.units.add(jsonObject10.getString("MD_UNIT"));
                                    }
                                    if (jsonObject10.getString("MD_ZCNO").equals("null")) {
                                        CombinationInfoActivity.this.zcNos.add("");
                                    }
                                    else {
                                        CombinationInfoActivity.this.zcNos.add(jsonObject10.getString("MD_ZCNO"));
                                    }
                                    if (jsonObject10.getString("MD_WKORD").equals("null")) {
                                        CombinationInfoActivity.this.wkOrds.add("");
                                    }
                                    else {
                                        CombinationInfoActivity.this.wkOrds.add(jsonObject10.getString("MD_WKORD"));
                                    }
                                    if (jsonObject10.getString("MD_SWNO").equals("null")) {
                                        CombinationInfoActivity.this.swNos.add("");
                                    }
                                    else {
                                        CombinationInfoActivity.this.swNos.add(jsonObject10.getString("MD_SWNO"));
                                    }
                                    if (jsonObject10.getString("WD_LOCATE").equals("null")) {
                                        CombinationInfoActivity.this.locations.add("");
                                    }
                                    else {
                                        CombinationInfoActivity.this.locations.add(jsonObject10.getString("WD_LOCATE"));
                                    }
                                    if (jsonObject10.getString("MD_SWKIND").equals("null")) {
                                        CombinationInfoActivity.this.swKinds.add("");
                                    }
                                    else {
                                        CombinationInfoActivity.this.swKinds.add(jsonObject10.getString("MD_SWKIND"));
                                    }
                                    if (jsonObject10.getString("MD_SPEC").equals("null")) {
                                        CombinationInfoActivity.this.specs.add("");
                                    }
                                    else {
                                        CombinationInfoActivity.this.specs.add(jsonObject10.getString("MD_SPEC"));
                                    }
                                    if (jsonObject10.getString("SK_CHECKQTY").equals("0")) {
                                        CombinationInfoActivity.this.inspections.add(CombinationInfoActivity.this.getResources().getString(R.string.no_inspection));
                                    }
                                    else if (jsonObject10.getString("SK_CHECKQTY").equals("1")) {
                                        CombinationInfoActivity.this.inspections.add(CombinationInfoActivity.this.getResources().getString(R.string.some_inspection));
                                    }
                                    else {
                                        CombinationInfoActivity.this.inspections.add(CombinationInfoActivity.this.getResources().getString(R.string.all_inspection));
                                    }
                                    if (jsonObject10.getString("SK_BCODE").equals("null")) {
                                        CombinationInfoActivity.this.barcodes.add("");
                                    }
                                    else {
                                        CombinationInfoActivity.this.barcodes.add(jsonObject10.getString("SK_BCODE").toUpperCase());
                                    }
                                }
                                // Code 2 falls to handler's last branch, which calls
                                // buildItemRows.
                                final Message message6 = new Message();
                                message6.obj = 2;
                                CombinationInfoActivity.this.handler.sendMessage(message6);
                            }
                        }
                        catch (Exception ex5) {
                            Log.e("TAG", "QueryListFragment LyDataOut : " + ex5.toString());
                            final Message message7 = new Message();
                            message7.obj = 0;
                            CombinationInfoActivity.this.handler.sendMessage(message7);
                        }
                    }
                }
            }
        }
    }
}
