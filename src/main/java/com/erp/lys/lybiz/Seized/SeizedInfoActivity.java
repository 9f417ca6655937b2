/*
 * Shows one seized, purchase-receipt or production document as rows of items, lets the user count
 * the items by typing or scanning codes, and posts the counts back as a new document. The
 * launching intent picks the mode. onCreate starts one loader thread, which fills parallel
 * per-item lists from the web service and then signals resultHandler on the UI thread. The handler
 * then builds one row with a count box for each list index. Check, scan and Enter handlers add to
 * the first row whose item number or barcode (and batch, in batch mode) matches. SaveThread turns
 * the lists and count boxes into a JSON document, and resultHandler reports the outcome.
 */
package com.erp.lys.lybiz.Seized;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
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
 * 扣押與驗收單詳細資訊
 */
public class SeizedInfoActivity extends AppCompatActivity {
    /**
     * Set to the activity in initViews. It is the Context for the toasts and for every view
     * buildItemRows creates.
     */
    private Context context;//全域Context
    /**
     * Taken from the "sp_ctno" extra. It is sent as SH_CTNO only when a receipt (mode 1) is saved.
     */
    private String ctNo;
    /**
     * codeEdit holds the typed or scanned item number or barcode, and batchEdit holds the batch.
     * Both are trimmed and upper-cased before they are compared with the loaded lists.
     */
    private EditText  batchEdit,codeEdit;//條碼缺號輸入、批號輸入
    /**
     * The amount added to a matching row. When the auto-quantity box is ticked, it is fixed at "1"
     * and disabled.
     */
    private  EditText countEdit;//數量輸入
    /**
     * One count box per item index, created in buildItemRows. Save validation and SaveThread read
     * them by the same index as the parallel lists.
     */
    private List<EditText> qtyEdits = new ArrayList<EditText>();
    /**
     * Despite its name, this list collects the item-number TextView of each row.
     */
    private List<TextView> qtyViews = new ArrayList<TextView>();
    /**
     * The expected-quantity TextView of each row. setCountButton copies these into the count
     * boxes.
     */
    private List<TextView> qtyDefaultViews = new ArrayList<TextView>();
    private Button checkButton,saveButton,setCountButton;

    /**
     * Tapping either image sets scanTarget and launches the scanner. onActivityResult uses
     * scanTarget to route the result into codeEdit or batchEdit.
     */
    private ImageView skIdScanImage,batchScanImage;//存貨編號掃描、批號掃描
    private LinearLayout ctNameLayout,ctNoLayout,contentLayout;
    private TextView  titleText, noTitleText, itemTitleText, inventoryCodeText, dateText, ctNameText, locateTitleText,ctNoText, ctNameTitleText, ctNoTitleText, dateTitleText;

    /**
     * year, month and day hold the chosen date, with month 1-based. mode is 0, 1 or 2 from the
     * "which" extra. makeKind splits mode 2 three ways. errorCode is written by worker threads
     * from a negative passKey and read and reset by resultHandler. scanTarget is 0 for item codes
     * and 1 for batches.
     */
    private  int year, month, day, mode = 0, makeKind = 0, errorCode = 0, scanTarget = 0;
    /**
     * docNo starts as a local number built in initViews. SaveThread replaces it with the number
     * the server returns, and the success dialog shows that value.
     */
    private String docNo, contact;
    /**
     * Index i of skNoList, skNameList, unitList, batchList, qtyList, inspectionList and
     * barcodeList describes the same item line, in the order the server returned them. Loaders
     * append to them on a worker thread before they send message 2, and UI code reads them only
     * after that message. locateList and storageList are filled only in mode 0, afNoList and
     * wkOrdList only in mode 2, and odSeqList only in mode 1.
     */
    private List<String> skNoList = new ArrayList<String>();
    private List<String> skNameList = new ArrayList<String>();
    private List<String> unitList = new ArrayList<String>();
    private List<String> locateList = new ArrayList<String>();
    private List<String> storageList = new ArrayList<String>();
    private List<String> batchList = new ArrayList<String>();
    private List<String> qtyList = new ArrayList<String>();
    /**
     * Holds localized resource strings rather than codes. SaveThread maps them back to "0", "1" or
     * "2" by comparing them with the same resources, so both sides must use the same three
     * strings.
     */
    private List<String> inspectionList = new ArrayList<String>();
    private List<String> afNoList = new ArrayList<String>();
    private List<String> wkOrdList = new ArrayList<String>();
    /**
     * The 1-based position of each kept line within the server's detail array. Skipped pack lines
     * still count toward that position.
     */
    private List<Integer> odSeqList = new ArrayList<Integer>();//採購單單身序號
    /**
     * Upper-cased barcodes, or "" where there is none. A scanned code matches a row through either
     * skNoList or this list.
     */
    private List<String> barcodeList = new ArrayList<String> ();
    private LoadingDialog loadingDialog;
    private CheckBox autoQtyCheck,useBatchCheck;
    private LinearLayout batchLayout,buttonLayout;

    /**
     * Read from AppSettings in onCreate. When true, a code matches a row only if batchEdit also
     * equals that row's batch.
     */
    private boolean batchMode = false;

    // //註冊你自己Handler
    Handler resultHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // Every message ends a loader or a save, so the loading dialog is always closed
                // first.
                loadingDialog.dismiss();
                // A non-zero errorCode takes priority over msg.obj. The worker sets it before
                // sending its message, and the message's own code is then ignored.
                if (errorCode != 0) {
                    switch (errorCode) {
                        // Codes -12 and -11 unwind to the login screen. They clear the main
                        // activity's fragments, finish both that activity and this one, and start
                        // LoginActivity. The other codes only show their message and close this
                        // screen.
                        case -12:
                            Toast.makeText(SeizedInfoActivity.this, SeizedInfoActivity.this.getResources().getString(R.string.connection_failed7), Toast.LENGTH_SHORT).show();
                            //回到第一頁
                            MainActivity.clearFragmentStack();
                            MainActivity.currentActivity.finish();
                            startActivity(new Intent(SeizedInfoActivity.this, LoginActivity.class));
                            finish();
                            break;
                        case -11:
                            Toast.makeText(SeizedInfoActivity.this, SeizedInfoActivity.this.getResources().getString(R.string.connection_failed6), Toast.LENGTH_SHORT).show();
                            //回到第一頁
                            MainActivity.clearFragmentStack();
                            MainActivity.currentActivity.finish();
                            startActivity(new Intent(SeizedInfoActivity.this, LoginActivity.class));
                            finish();
                            break;
                        case -4:
                            Toast.makeText(SeizedInfoActivity.this, SeizedInfoActivity.this.getResources().getString(R.string.connection_failed4), Toast.LENGTH_SHORT).show();
                            finish();
                            break;
                        case -3:
                            Toast.makeText(SeizedInfoActivity.this, SeizedInfoActivity.this.getResources().getString(R.string.connection_failed3), Toast.LENGTH_SHORT).show();
                            finish();
                            break;
                        case -2:
                            Toast.makeText(SeizedInfoActivity.this, SeizedInfoActivity.this.getResources().getString(R.string.connection_failed2), Toast.LENGTH_SHORT).show();
                            finish();
                            break;
                        case -1:
                            Toast.makeText(SeizedInfoActivity.this, SeizedInfoActivity.this.getResources().getString(R.string.connection_failed1), Toast.LENGTH_SHORT).show();
                            finish();
                            break;
                        case 0:
                            Toast.makeText(SeizedInfoActivity.this, SeizedInfoActivity.this.getResources().getString(R.string.account_password_is_incorrect), Toast.LENGTH_SHORT).show();
                            finish();
                            break;

                    }
                    // Reset so that the next message, for example a later save, is not read as a
                    // login failure again.
                    errorCode = 0;
                } else {
                    // 99 comes from loading failures and closes the screen. 0 comes from save
                    // failures and only shows a message, so the entered counts stay and the save
                    // can be retried. 1 shows no results, and 3 means the save succeeded. Any
                    // other code, which loaders send as 2, builds the item rows.
                    if (msg.obj.equals(99)) {//連線失敗
                        Toast.makeText(SeizedInfoActivity.this, SeizedInfoActivity.this.getResources().getString(R.string.connection_failed), Toast.LENGTH_SHORT).show();
                        finish();
                    } else if (msg.obj.equals(0)) {
                        Toast.makeText(SeizedInfoActivity.this, SeizedInfoActivity.this.getResources().getString(R.string.connection_failed), Toast.LENGTH_SHORT).show();
                    } else if (msg.obj.equals(1)) {
                        Toast.makeText(SeizedInfoActivity.this, SeizedInfoActivity.this.getResources().getString(R.string.no_results), Toast.LENGTH_SHORT).show();
                    } else if (msg.obj.equals(3)) {//存檔成功
                        // Raises the shared MainActivity.stateFlag after a successful save.
                        MainActivity.stateFlag = true;

                        AlertDialog.Builder builder = new AlertDialog.Builder(SeizedInfoActivity.this);
                        // The title follows the document kind. Mode 0 gives seized, mode 1 gives
                        // receipt, and otherwise makeKind 0, 1 or anything else picks the prefix.
                        // The message appends docNo, which by now holds the server's number.
                        if (mode == 0) {
                            builder.setTitle(SeizedInfoActivity.this.getResources().getString(R.string.seized_successfully_added));
                            builder.setMessage(SeizedInfoActivity.this.getResources().getString(R.string.seized_no) + docNo);


                        } else if (mode == 1) {
                            builder.setTitle(SeizedInfoActivity.this.getResources().getString(R.string.receipt_successfully_added));
                            builder.setMessage(SeizedInfoActivity.this.getResources().getString(R.string.receipt_no) + docNo);
                        } else {

                            if (makeKind == 0) {
                                builder.setTitle(SeizedInfoActivity.this.getResources().getString(R.string.manufacture_kind1) + SeizedInfoActivity.this.getResources().getString(R.string.seized_msg1));
                                builder.setMessage(SeizedInfoActivity.this.getResources().getString(R.string.manufacture_kind1) + SeizedInfoActivity.this.getResources().getString(R.string.seized_msg2) + docNo);

                            } else if (makeKind == 1) {
                                builder.setTitle(SeizedInfoActivity.this.getResources().getString(R.string.manufacture_kind2) + SeizedInfoActivity.this.getResources().getString(R.string.seized_msg1));
                                builder.setMessage(SeizedInfoActivity.this.getResources().getString(R.string.manufacture_kind2) + SeizedInfoActivity.this.getResources().getString(R.string.seized_msg2) + docNo);

                            } else {
                                builder.setTitle(SeizedInfoActivity.this.getResources().getString(R.string.manufacture_kind3) + SeizedInfoActivity.this.getResources().getString(R.string.seized_msg1));
                                builder.setMessage(SeizedInfoActivity.this.getResources().getString(R.string.manufacture_kind3) + SeizedInfoActivity.this.getResources().getString(R.string.seized_msg2) + docNo);

                            }
                        }

                        // Not cancelable, so the only way out is OK, which closes both the dialog
                        // and this activity.
                        builder.setCancelable(false);
                        builder.setNegativeButton(SeizedInfoActivity.this.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                finish();
                            }
                        });

                        builder.create().show();
                    } else {
                         // Reached only after a loader has filled the lists, so every index
                         // buildItemRows reads exists.
                         buildItemRows();

                    }

                }
            } catch (Exception e) {
                // Any exception while handling a message is only logged, and the screen stays as
                // it is.
                Log.e("handlerException", e.toString());
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seized_info_ac);
        // Read before initViews because both initViews and buildItemRows branch on batchMode.
        batchMode = AppSettings.getInstance().isUseBatch();
        // Created before initViews, which shows it just before starting the loader thread.
        loadingDialog = new LoadingDialog(SeizedInfoActivity.this);
        //initial layout widgets
        initViews();
    }

    /**
     * initial layout widgets
     */
    private void initViews(){
        context = this;
        titleText = (TextView) this.findViewById(R.id.titletxt);
        dateTitleText = (TextView) this.findViewById(R.id.date_txt_title);
        ctNoTitleText = (TextView) this.findViewById(R.id.ct_no_txt_title);
        ctNoText = (TextView) this.findViewById(R.id.ct_no_txt);
        ctNameText = (TextView) this.findViewById(R.id.ct_name_txt);
        ctNameTitleText = (TextView) this.findViewById(R.id.ct_name_title_txt);
        dateText = (TextView) this.findViewById(R.id.date_txt);
        inventoryCodeText = (TextView) this.findViewById(R.id.inventory_code);
        itemTitleText = (TextView) this.findViewById(R.id.item_title);
        locateTitleText = (TextView) this.findViewById(R.id.locatetitle);
        noTitleText = (TextView) this.findViewById(R.id.no_title);
        saveButton = (Button) this.findViewById(R.id.savebtn);
        checkButton = (Button) this.findViewById(R.id.checkbtn);
        setCountButton = (Button) this.findViewById(R.id.setcntbtn);
        codeEdit = (EditText) this.findViewById(R.id.code_edt);
        countEdit = (EditText) this.findViewById(R.id.cnt_edt);
        batchEdit = (EditText) this.findViewById(R.id.batch_edt);
        ctNoLayout = (LinearLayout) this.findViewById(R.id.ct_no_layout);
        ctNameLayout = (LinearLayout) this.findViewById(R.id.ct_name_layout);
        contentLayout = (LinearLayout) this.findViewById(R.id.content_view);
        batchLayout = (LinearLayout) this.findViewById(R.id.batch_layout);
        buttonLayout = (LinearLayout) this.findViewById(R.id.btn_layout);
        skIdScanImage = (ImageView) this.findViewById(R.id.sk_id_scanimg) ;
        batchScanImage = (ImageView) this.findViewById(R.id.sk_batch_scanimg);
        autoQtyCheck = (CheckBox) this.findViewById(R.id.is_auto_qty);
        useBatchCheck =(CheckBox) this.findViewById(R.id.is_use_batch);

        //get text  extras
        Bundle extras = this.getIntent().getExtras();
        // Without extras, mode and makeKind stay 0 and the document code text stays empty, so the
        // seized loader runs with an empty code.
        if(extras!=null){
            inventoryCodeText.setText(extras.getString("sp_no"));
            ctNameText.setText(extras.getString("sp_ctname"));
            ctNoText.setText(extras.getString("sp_ctno"));
            mode = extras.getInt("which");//which mode?
            makeKind = extras.getInt("makeKind");
            ctNo = extras.getString("sp_ctno");
            contact = extras.getString("sp_contact");
        }
        // 1:驗收  2:生產  else:扣押
        switch(mode){
            // Mode 0 keeps the labels from the layout. Mode 1 relabels the header for a receipt
            // and hides the location title. Mode 2 also hides the number row and shows the make
            // kind in the name field.
            case 1:
                //驗收單資訊
                titleText.setText(this.getResources().getString(R.string.receipt_for_inspection));
                locateTitleText.setVisibility(View.GONE);
                dateTitleText.setText(SeizedInfoActivity.this.getResources().getString(R.string.manufacture_receipt_date));
                ctNameTitleText.setText(SeizedInfoActivity.this.getResources().getString(R.string.manufacturer_name));
                ctNoTitleText.setText(SeizedInfoActivity.this.getResources().getString(R.string.manufacturer_id));
                noTitleText.setText(SeizedInfoActivity.this.getResources().getString(R.string.purchase_no));
                break;
            case 2:
                //生產資訊
                titleText.setText(this.getResources().getString(R.string.manufacture_for_inspection));
                locateTitleText.setVisibility(View.GONE);
                ctNoLayout.setVisibility(View.GONE);
                dateTitleText.setText(SeizedInfoActivity.this.getResources().getString(R.string.manufacture_receipt_date));
                ctNameTitleText.setText(SeizedInfoActivity.this.getResources().getString(R.string.manufacture_kind));
                noTitleText.setText(SeizedInfoActivity.this.getResources().getString(R.string.manufacture_no));
                // The same three-way makeKind split picks the loader's akdCode and the saved SM_FG
                // and SMD_FG values.
                if(makeKind == 0){
                    //自產
                    ctNameText.setText(this.getResources().getString(R.string.factory_orders));
                }
                else if(makeKind == 1){
                    //加工
                    ctNameText.setText(this.getResources().getString(R.string.processing_orders));
                }
                else{
                    //委外加工
                    ctNameText.setText(this.getResources().getString(R.string.oem_orders));
                }
                break;
            default:

        }
        //get day to set text
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so one is added here. The date picker is given month-1 to
        // convert back.
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH)+1;//month start from 0
        day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        // Each part is zero-padded to two digits, for example 7 becomes "07". The suffix of docNo
        // is therefore always eight digits: month, day, hour and minute.
        String monthStr = String.format("%02d", month);
        String dayStr = String.format("%02d", day);
        String hourStr = String.format("%02d", hour);
        String minStr = String.format("%02d", min);
        // A provisional number of the user name plus that eight-digit stamp. SaveThread sends it
        // and then overwrites it with the server's number.
        docNo = AppSettings.getInstance().getUserName()+monthStr+dayStr+hourStr+minStr;
        // The text here is what every save sends as the document and line date. Only the date
        // picker below can change it.
        dateText.setText(year+"/"+monthStr+"/"+dayStr);

        checkButton.setOnClickListener(checkClickListener);
        //use date dialog to get date
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens at the current selection. Whatever is picked replaces the shown text and
                // the year, month and day fields.
                DatePickerDialog dlg = new DatePickerDialog(SeizedInfoActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int y, int m, int d) {
                        // The picker's month is zero-based, so index 0 is shown as 1. Unlike the
                        // first text, these parts are not zero-padded.
                        dateText.setText(y+"/"+(m+1)+"/"+d);
                        year = y;
                        month = m + 1;
                        day = d;
                    }
                },year,month-1,day);
                dlg.show();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //先驗證資料
                boolean updateFlag = false;
                // Rows are checked in order. The first empty box shows a message and stops. The
                // first box that differs from its expected quantity opens a confirm dialog, whose
                // title depends on whether it is over or under, and breaks, so later rows are not
                // checked. For example, with an expected "5.0", typing "7" asks about an excess
                // and typing "5" passes.
                for(int i=0; i<qtyEdits.size();i++){
                    if(qtyEdits.get(i).getText().toString().trim().equals("")){
                        Toast.makeText(SeizedInfoActivity.this,SeizedInfoActivity.this.getResources().getString(R.string.combination_msg7),Toast.LENGTH_SHORT).show();
                        return;
                    }else if(Float.parseFloat(qtyEdits.get(i).getText().toString().trim())>Float.parseFloat(qtyList.get(i).trim())){
                        AlertDialog.Builder builder = new AlertDialog.Builder(SeizedInfoActivity.this);
                        builder.setMessage(SeizedInfoActivity.this.getResources().getString(R.string.inventory_isupdate));
                        builder.setTitle(SeizedInfoActivity.this.getResources().getString(R.string.combination_msg9));
                        builder.setCancelable(false);
                        builder.setNegativeButton(SeizedInfoActivity.this.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The dialog's OK is wired as the negative button. It shows the
                                // loading dialog and starts SaveThread, and the handler reports
                                // the result.
                                loadingDialog.show();
                                new SaveThread().start();
                                dialogInterface.dismiss();
                            }
                        });
                        builder.setPositiveButton(SeizedInfoActivity.this.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });

                        builder.create().show();//顯示確認窗
                        updateFlag = true;
                        break;
                    }else if(Float.parseFloat(qtyEdits.get(i).getText().toString().trim())<Float.parseFloat(qtyList.get(i).trim())){
                        AlertDialog.Builder builder = new AlertDialog.Builder(SeizedInfoActivity.this);
                        builder.setMessage(SeizedInfoActivity.this.getResources().getString(R.string.inventory_isupdate));
                        builder.setTitle(SeizedInfoActivity.this.getResources().getString(R.string.combination_msg30));
                        builder.setCancelable(false);
                        builder.setNegativeButton(SeizedInfoActivity.this.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                loadingDialog.show();
                                new SaveThread().start();
                                dialogInterface.dismiss();
                            }
                        });
                        builder.setPositiveButton(SeizedInfoActivity.this.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });

                        builder.create().show();//顯示確認窗
                        updateFlag = true;
                        break;
                    }
                }
                // Every row matched its expected quantity, so the save starts without asking.
                if(!updateFlag){
                    loadingDialog.show();
                    new SaveThread().start();
                }
            }
        });
        //建立監聽事件
        autoQtyCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isAutoQty) {
                // With auto-quantity on, each scan or Enter adds exactly 1, so the count field is
                // fixed and the button row is hidden. Turning it off clears the field for manual
                // amounts.
                if(isAutoQty){
                    countEdit.setText("1");
                    countEdit.setEnabled(false);
                    buttonLayout.setVisibility(View.GONE);
                }else{
                    countEdit.setText("");
                    countEdit.setEnabled(true);
                    buttonLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        setCountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies each row's expected quantity into its count box, overwriting anything
                // already counted. It pairs the two lists by index.
                for(int i=0; i<qtyDefaultViews.size();i++){
                    qtyEdits.get(i).setText(qtyDefaultViews.get(i).getText().toString());
                }
            }
        });
        useBatchCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean useBatch) {
                // Either state clears batchEdit, so a batch typed earlier is never matched against
                // the new setting.
                if(useBatch){
                    batchEdit.setText("");
                    batchLayout.setVisibility(View.VISIBLE);
                }else{
                    batchEdit.setText("");
                    batchLayout.setVisibility(View.GONE);
                }
            }
        });

        skIdScanImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 0 tells onActivityResult that the scan is an item number or barcode.
                scanTarget = 0;
                startScan();
            }
        });
        //單據批號掃描
        batchScanImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 1 tells onActivityResult to place the scan into batchEdit.
                scanTarget = 1;
                startScan();
            }
        });
        codeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // keyEvent is null when the soft keyboard's action key fires, and carries an
                // ACTION_DOWN for a hardware Enter. The ACTION_UP half is ignored, so one press is
                // processed once. Returning false lets the default action run as well.
                String enterMsg = "actionId";
                Log.d(enterMsg,actionId+"");
                if(keyEvent == null){
                    // With auto-quantity on, the Enter itself records the count. Otherwise focus
                    // moves to countEdit, so the user types an amount and then taps Check.
                    if(autoQtyCheck.isChecked()){
                        //手機鍵盤的masuk鍵
                        if(skNoList.contains(codeEdit.getText().toString().trim().toUpperCase())||barcodeList.contains(codeEdit.getText().toString().trim().toUpperCase())){        //開啟讀取批號狀況
                            // The code is known in at least one list. In batch mode a row must
                            // also match batchEdit, while otherwise the first row with that number
                            // or barcode wins.
                            if(batchMode){
                                boolean noSkError = true;

                                for(int i=0;i<skNoList.size();i++){

                                    // Picks the first index whose item number or barcode equals
                                    // the input and whose batch equals batchEdit. Two lines for
                                    // the same item are told apart only by batch.
                                    if((skNoList.get(i).equals(codeEdit.getText().toString().trim().toUpperCase())||barcodeList.get(i).equals(codeEdit.getText().toString().trim().toUpperCase()))&&batchList.get(i).equals(batchEdit.getText().toString().trim().toUpperCase())){
                                        // An empty box starts at "1". Otherwise countEdit, which
                                        // is "1" in auto mode, is added as floats, so "1" becomes
                                        // "2.0".
                                        if(qtyEdits.get(i).getText().toString().trim().equals("")) {
                                            qtyEdits.get(i).setText("1");
                                        }else{
                                            qtyEdits.get(i).setText(Float.parseFloat(qtyEdits.get(i).getText().toString())+Float.parseFloat((countEdit.getText().toString().trim()))+"");
                                        }
                                        //清空
                                        if(!autoQtyCheck.isChecked()){
                                            countEdit.setText("");
                                        }
                                        batchEdit.setText("");
                                        noSkError = false;
                                        break;
                                    }
                                }
                                // The code exists but no row has it with this batch. Dialog 2
                                // shows both values and clears the batch.
                                if(noSkError){
                                    showNoticeDialog(2,codeEdit.getText().toString().trim());
                                }
                                // The code field is emptied whether or not a row matched, ready
                                // for the next scan.
                                codeEdit.setText("");

                            }else{
                                boolean noSkError = true;

                                for(int i=0;i<skNoList.size();i++){
                                    if(skNoList.get(i).equals(codeEdit.getText().toString().trim().toUpperCase())||barcodeList.get(i).equals(codeEdit.getText().toString().trim().toUpperCase())){
                                        if(qtyEdits.get(i).getText().toString().trim().equals("")) {
                                            qtyEdits.get(i).setText("1");
                                        }else{
                                            qtyEdits.get(i).setText(Float.parseFloat(qtyEdits.get(i).getText().toString())+Float.parseFloat((countEdit.getText().toString().trim()))+"");
                                        }
                                        //清空
                                        if(!autoQtyCheck.isChecked()){
                                            countEdit.setText("");
                                        }
                                        batchEdit.setText("");
                                        noSkError = false;
                                        break;
                                    }
                                }
                                if(noSkError){
                                    showNoticeDialog(1,codeEdit.getText().toString().trim());
                                }
                                codeEdit.setText("");

                            }
                            codeEdit.setText("");
                            // Focus is requested after a delay so the next scan lands in codeEdit
                            // after the screen has updated.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    //強制輸入焦點到指定欄位。250毫秒後再作動畢竟可能會因為畫面刷新等理由使其無作用
                                    codeEdit.requestFocus();
                                }
                            }, 250);
                        }else{
                            // The code is in neither skNoList nor barcodeList.
                            showNoticeDialog(1,codeEdit.getText().toString().trim());
                            codeEdit.setText("");
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    //強制輸入焦點到指定欄位。250毫秒後再作動畢竟可能會因為畫面刷新等理由使其無作用
                                    codeEdit.requestFocus();
                                }
                            }, 250);
                        }
                    }else{
                        //強制輸入焦點到指定欄位。250毫秒後再作動畢竟可能會因為畫面刷新等理由使其無作用
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                //強制輸入焦點到指定欄位。250毫秒後再作動畢竟可能會因為畫面刷新等理由使其無作用
                                countEdit.requestFocus();
                            }
                        }, 250);
                    }
                }else if(keyEvent.getAction()== KeyEvent.ACTION_DOWN){
                    // Same handling as the soft-keyboard branch, for a hardware or scanner Enter.
                    if(autoQtyCheck.isChecked()){
                        if(skNoList.contains(codeEdit.getText().toString().trim().toUpperCase())||barcodeList.contains(codeEdit.getText().toString().trim().toUpperCase())){        //開啟讀取批號狀況
                            if(batchMode){
                                boolean noSkError = true;

                                for(int i=0;i<skNoList.size();i++){

                                    if((skNoList.get(i).equals(codeEdit.getText().toString().trim().toUpperCase())||barcodeList.get(i).equals(codeEdit.getText().toString().trim().toUpperCase()))&&batchList.get(i).equals(batchEdit.getText().toString().trim().toUpperCase())){
                                        if(qtyEdits.get(i).getText().toString().trim().equals("")) {
                                            qtyEdits.get(i).setText("1");
                                        }else{
                                            qtyEdits.get(i).setText(Float.parseFloat(qtyEdits.get(i).getText().toString())+Float.parseFloat((countEdit.getText().toString().trim()))+"");
                                        }
                                        //清空
                                        if(!autoQtyCheck.isChecked()){
                                            countEdit.setText("");
                                        }
                                        batchEdit.setText("");
                                        noSkError = false;
                                        break;
                                    }
                                }
                                if(noSkError){
                                    showNoticeDialog(2,codeEdit.getText().toString().trim());
                                }
                                codeEdit.setText("");

                            }else{
                                boolean noSkError = true;

                                for(int i=0;i<skNoList.size();i++){
                                    if(skNoList.get(i).equals(codeEdit.getText().toString().trim().toUpperCase())||barcodeList.get(i).equals(codeEdit.getText().toString().trim().toUpperCase())){
                                        if(qtyEdits.get(i).getText().toString().trim().equals("")) {
                                            qtyEdits.get(i).setText("1");
                                        }else{
                                            qtyEdits.get(i).setText(Float.parseFloat(qtyEdits.get(i).getText().toString())+Float.parseFloat((countEdit.getText().toString().trim()))+"");
                                        }
                                        //清空
                                        if(!autoQtyCheck.isChecked()){
                                            countEdit.setText("");
                                        }
                                        batchEdit.setText("");
                                        noSkError = false;
                                        break;
                                    }
                                }
                                if(noSkError){
                                    showNoticeDialog(1,codeEdit.getText().toString().trim());
                                }
                                codeEdit.setText("");

                            }
                            codeEdit.setText("");
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    //強制輸入焦點到指定欄位。250毫秒後再作動畢竟可能會因為畫面刷新等理由使其無作用
                                    codeEdit.requestFocus();
                                }
                            }, 250);
                        }else{
                            showNoticeDialog(1,codeEdit.getText().toString().trim());
                            codeEdit.setText("");
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    //強制輸入焦點到指定欄位。250毫秒後再作動畢竟可能會因為畫面刷新等理由使其無作用
                                    codeEdit.requestFocus();
                                }
                            }, 250);
                        }
                    }else{
                        //強制輸入焦點到指定欄位。250毫秒後再作動畢竟可能會因為畫面刷新等理由使其無作用
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                //強制輸入focus輸入焦點到指定欄位。250毫秒後再作動畢竟可能會因為畫面刷新等理由使其無作用
                                countEdit.requestFocus();
                            }
                        }, 250);
                    }

                }
                // Not consuming the event leaves the key's default behavior in place.
                return false;
            }
        });
        // Batch mode gives the item column a batch title and ticks the batch box, whose listener
        // shows batchLayout. The box itself is never visible, so the user cannot toggle it.
        // Without batch mode, batchLayout is left as the layout declares it.
        if(batchMode){
            itemTitleText.setText(this.getResources().getString(R.string.combination_msg10));
            useBatchCheck.setVisibility(View.INVISIBLE);
            useBatchCheck.setChecked(true);
        }else {
            useBatchCheck.setVisibility(View.INVISIBLE);
        }
        // The dialog stays up until the loader's message reaches resultHandler. Only modes 0, 1
        // and 2 start a loader.
        loadingDialog.show();
        Log.d("which",mode+"...");
        // Mode 0 loads a seized document, 1 a purchase order and 2 a production order. Each fills
        // the shared lists in its own way.
        switch(mode){
            case 0:
                //從WebService取得資料
                new SeizedDetailLoader().start();
                break;
            case 1:
                new OrderDetailLoader().start();
                break;
            case 2:
                new ManufactureDetailLoader().start();
                break;

        }
    }

    /**
     * Check needs both a code and a count. A matching row's empty box takes the count text as
     * typed, and a filled box adds it as floats, so "3" plus "2" gives "5.0". A match clears code,
     * count and batch. A miss clears only the code, and in batch mode the dialog also clears the
     * batch.
     */
    private View.OnClickListener checkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // An empty code is checked first, so only one message shows.
            if(codeEdit.getText().toString().trim().equals("")){
                Toast.makeText(context,getResources().getString(R.string.combination_msg8),Toast.LENGTH_SHORT).show();
            }else if(countEdit.getText().toString().trim().equals("")){
                Toast.makeText(context,getResources().getString(R.string.combination_msg11),Toast.LENGTH_SHORT).show();
            }else if(skNoList.contains(codeEdit.getText().toString().trim().toUpperCase())||barcodeList.contains(codeEdit.getText().toString().trim().toUpperCase())){
                //開啟讀取批號狀況
                if(batchMode){
                    boolean noSkError = true;

                    for(int i=0;i<skNoList.size();i++){

                        // Same first-match rule as the Enter handler: number or barcode, and the
                        // exact batch.
                        if((skNoList.get(i).equals(codeEdit.getText().toString().trim().toUpperCase())||barcodeList.get(i).equals(codeEdit.getText().toString().trim().toUpperCase()))&&batchList.get(i).equals(batchEdit.getText().toString().trim().toUpperCase())){
                            if(qtyEdits.get(i).getText().toString().trim().equals("")) {
                                qtyEdits.get(i).setText(countEdit.getText().toString().trim());
                            }else{
                                qtyEdits.get(i).setText(Float.parseFloat(qtyEdits.get(i).getText().toString())+Float.parseFloat((countEdit.getText().toString().trim()))+"");
                            }
                            noSkError = false;
                            break;
                        }
                    }
                    if(noSkError){
                        showNoticeDialog(2,codeEdit.getText().toString().trim());
                        codeEdit.setText("");
                    }else{
                        //清空
                        countEdit.setText("");
                        codeEdit.setText("");
                        batchEdit.setText("");
                    }
                }else{
                    boolean noSkError = true;

                    for(int i=0;i<skNoList.size();i++){
                        if(skNoList.get(i).equals(codeEdit.getText().toString().trim().toUpperCase())||barcodeList.get(i).equals(codeEdit.getText().toString().trim().toUpperCase())){
                            if(qtyEdits.get(i).getText().toString().trim().equals("")) {
                                qtyEdits.get(i).setText(countEdit.getText().toString().trim());
                            }else{
                                qtyEdits.get(i).setText(Float.parseFloat(qtyEdits.get(i).getText().toString())+Float.parseFloat((countEdit.getText().toString().trim()))+"");
                            }
                            noSkError = false;
                            break;
                        }
                    }
                    if(noSkError){
                        showNoticeDialog(1,codeEdit.getText().toString().trim());
                        codeEdit.setText("");
                    }else{
                        //清空
                        countEdit.setText("");
                        codeEdit.setText("");
                        batchEdit.setText("");
                    }
                }

            }else{
                showNoticeDialog(1,codeEdit.getText().toString().trim());
                codeEdit.setText("");
            }
        }
    };

    /**
     * The parameter mode shadows the activity's field. Here 1 means the code is not found and 2
     * means the code and batch pair is not found.
     */
    private void  showNoticeDialog(int mode,String noCode){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if(mode==1){
            //無此料品編號
            builder.setMessage(getResources().getString(R.string.commodity_id)+noCode);
            builder.setTitle(getResources().getString(R.string.inventory_noskid));
        }else if(mode==2){
            //無此料品編號跟批號
            builder.setMessage(getResources().getString(R.string.commodity_id)+noCode+"\n"+getResources().getString(R.string.inventory_skbatch)+batchEdit.getText().toString().trim());
            // The message is built before batchEdit is cleared, so it still shows the batch that
            // failed.
            builder.setTitle(getResources().getString(R.string.inventory_noskiderror));
            //清空錯誤的批號，讓使用者可以重新輸入
            batchEdit.setText("");
        }

        builder.setCancelable(false);
        builder.setNegativeButton(getResources().getString(R.string.ok),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        builder.create().show();//顯示確認窗
    }
    /**
     * 將字串轉為SQL字串常值
     */
    private static String sqlLiteral(String value){
        // Wraps the value in single quotes and doubles any quote inside it, so O'K becomes 'O''K'.
        // The loaders join these into the sstock IN list.
        return "'" + value.replace("'", "''") + "'";
    }
    /**
     * 執行單據掃描
     */
    private void startScan(){
        // Launches the ZXing scan flow with SkIDScanActivity as the capture screen. The result
        // arrives in onActivityResult.
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setCaptureActivity(SkIDScanActivity.class);
        integrator.initiateScan();
    }
    /**
     * 動態生成頁面內容
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void buildItemRows(){
        // Builds one row per skNoList index. The columns have weights 3, then 1 for the warehouse
        // column in mode 0 only, then 1 and 1. It appends to contentLayout and to the three view
        // lists.
        LinearLayout.LayoutParams itemParam  = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout.LayoutParams itemInnerParam = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT,1f);

        LinearLayout.LayoutParams itemInnerBigParam = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT,3f);

        LinearLayout.LayoutParams itemDividerParam = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 1);
        TextView tmpTextView;//臨時textview

        //用skNoList決定長度
        int listSize = skNoList.size();
        // The header's text size is in pixels and is reapplied with COMPLEX_UNIT_PX, so the rows
        // match the header on any density.
        int textSize = (int)(itemTitleText.getTextSize());
        // skNoList sets the count, so every other list read here must be at least as long.
        for(int i=0; i<listSize;i++){
            LinearLayout itemLayout = new LinearLayout(context);
            itemLayout.setPadding(0,5,0,5);//設定Padding
            itemLayout.setLayoutParams(itemParam);
            itemLayout.setOrientation(LinearLayout.HORIZONTAL);//Vertical 直向排列 ; Horizontal 橫向排列
            //level1
            LinearLayout itemLayout1 = new LinearLayout(context);
            itemLayout1.setLayoutParams(itemInnerBigParam);
            itemLayout1.setOrientation(LinearLayout.VERTICAL);
            tmpTextView = new TextView(context);//存貨編號
            tmpTextView.setPadding(0, 0, 0, 0);
            tmpTextView.setGravity(Gravity.CENTER);
            tmpTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tmpTextView.setTextColor(Color.parseColor("#7F7F7F"));
            tmpTextView.setText(skNoList.get(i));
            tmpTextView.setLayoutParams(itemParam);
            // The item-number view goes into qtyViews. Its index lines up with the lists.
            qtyViews.add(tmpTextView);
            itemLayout1.addView(tmpTextView);//加入layout顯示
            tmpTextView = new TextView(context);//存貨名稱
            tmpTextView.setPadding(0, 0, 0, 0);
            tmpTextView.setGravity(Gravity.CENTER);
            tmpTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tmpTextView.setTextColor(Color.parseColor("#7F7F7F"));
            tmpTextView.setText(skNameList.get(i));
            tmpTextView.setLayoutParams(itemParam);
            itemLayout1.addView(tmpTextView);//加入layout顯示
            // The batch line exists only in batch mode, matching the extra batch check on scans.
            if(batchMode){
                //批號模式需要加上批號項目
                tmpTextView = new TextView(context);//批號
                tmpTextView.setPadding(0, 0, 0, 0);
                tmpTextView.setGravity(Gravity.CENTER);
                tmpTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                tmpTextView.setTextColor(Color.parseColor("#7F7F7F"));
                tmpTextView.setText(batchList.get(i));
                tmpTextView.setLayoutParams(itemParam);
                itemLayout1.addView(tmpTextView);//加入layout顯示
            }
            itemLayout.addView(itemLayout1);//加入layout顯示
            //level2
            LinearLayout itemLayout2 = new LinearLayout(context);
            itemLayout2.setLayoutParams(itemInnerParam);
            itemLayout2.setOrientation(LinearLayout.VERTICAL);
            // Only mode 0 fills locateList and storageList, so only it adds the warehouse and
            // location column.
            switch (mode){
                case 0:
                    tmpTextView = new TextView(context);//庫別
                    tmpTextView.setPadding(0, 0, 0, 0);
                    tmpTextView.setGravity(Gravity.CENTER);
                    tmpTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    tmpTextView.setTextColor(Color.parseColor("#7F7F7F"));
                    tmpTextView.setText(locateList.get(i));
                    tmpTextView.setLayoutParams(itemParam);
                    itemLayout2.addView(tmpTextView);//加入layout顯示

                    tmpTextView = new TextView(context);//儲位
                    tmpTextView.setPadding(0, 0, 0, 0);
                    tmpTextView.setGravity(Gravity.CENTER);
                    tmpTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    tmpTextView.setTextColor(Color.parseColor("#7F7F7F"));
                    tmpTextView.setText(storageList.get(i));
                    tmpTextView.setLayoutParams(itemParam);
                    itemLayout2.addView(tmpTextView);//加入layout顯示
                    itemLayout.addView(itemLayout2);//加入layout顯示
                    break;
                default:

            }
            //level3
            LinearLayout itemLayout5 = new LinearLayout(context);
            itemLayout5.setLayoutParams(itemInnerParam);
            itemLayout5.setOrientation(LinearLayout.VERTICAL);
            tmpTextView = new TextView(context);//庫存數量
            tmpTextView.setPadding(0, 0, 0, 0);
            tmpTextView.setGravity(Gravity.CENTER);
            tmpTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tmpTextView.setTextColor(Color.parseColor("#7F7F7F"));
            tmpTextView.setText(qtyList.get(i));
            tmpTextView.setLayoutParams(itemParam);
            // This view becomes the source that setCountButton copies into the count box.
            qtyDefaultViews.add(tmpTextView);
            itemLayout5.addView(tmpTextView);//加入layout顯示
            tmpTextView = new TextView(context);//單位
            tmpTextView.setPadding(0, 0, 0, 0);
            tmpTextView.setGravity(Gravity.CENTER);
            tmpTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tmpTextView.setTextColor(Color.parseColor("#7F7F7F"));
            tmpTextView.setText(unitList.get(i));
            tmpTextView.setLayoutParams(itemParam);
            itemLayout5.addView(tmpTextView);//加入layout顯示
            itemLayout.addView(itemLayout5);//加入layout顯示
            //level4
            EditText tmpEditText;//臨時資料表格子
            tmpEditText = new EditText(context);//計數欄位
            tmpEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tmpEditText.setPadding(5, 5, 5, 5);
            tmpEditText.setGravity(Gravity.CENTER);
            tmpEditText.setText("");//預設資料填充
            // TYPE_CLASS_NUMBER limits keyboard input to digits. Sums such as "5.0" still enter
            // through setText.
            tmpEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
            // View.setBackground needs API 16, which is why the method carries
            // TargetApi(JELLY_BEAN).
            tmpEditText.setBackground(getResources().getDrawable(R.drawable.bg_edittext));
            tmpEditText.setTextColor(Color.parseColor("#7F7F7F"));
            tmpEditText.setLayoutParams(itemInnerParam);
            itemLayout.addView(tmpEditText);//加入layout顯示
            itemLayout.setGravity(Gravity.CENTER_VERTICAL);
            // The one-pixel divider is added before each row, so a line sits above the first row
            // as well.
            View divider = new View(context);
            divider.setLayoutParams(itemDividerParam);
            divider.setBackgroundColor(Color.parseColor("#000000"));
            contentLayout.addView(divider);//底線




            // Added in row order, so qtyEdits.get(i) always belongs to list index i.
            qtyEdits.add(tmpEditText);

            contentLayout.addView(itemLayout);//加入scrollView顯示

        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for results that are not from the scanner. getContents
        // is null when the scan was cancelled. Both cases are ignored.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null&&scanResult.getContents()!=null) {
            // handle scan result
            if(scanTarget == 0){
                if(!autoQtyCheck.isChecked()){
                    codeEdit.setText(scanResult.getContents());
                    countEdit.requestFocus();
                }else{
                    codeEdit.setText(scanResult.getContents());
                    if(skNoList.contains(codeEdit.getText().toString().trim().toUpperCase())||barcodeList.contains(codeEdit.getText().toString().trim().toUpperCase())){
                        //開啟讀取批號狀況
                        if(batchMode){
                            boolean noSkError = true;

                            for(int i=0;i<skNoList.size();i++){

                                if((skNoList.get(i).equals(codeEdit.getText().toString().trim().toUpperCase())||barcodeList.get(i).equals(codeEdit.getText().toString().trim().toUpperCase()))&&batchList.get(i).equals(batchEdit.getText().toString().trim().toUpperCase())){
                                    if(qtyEdits.get(i).getText().toString().trim().equals("")) {
                                        // Same increment as the Enter path: an empty box becomes
                                        // "1", otherwise the count is added.
                                        qtyEdits.get(i).setText("1");
                                    }else{
                                        qtyEdits.get(i).setText(Float.parseFloat(qtyEdits.get(i).getText().toString())+Float.parseFloat((countEdit.getText().toString().trim()))+"");
                                    }
                                    noSkError = false;
                                    break;
                                }
                            }
                            if(noSkError){
                                showNoticeDialog(2,codeEdit.getText().toString().trim());
                            }
                            //清空
                            codeEdit.setText("");
                            // After a successful match the scanner reopens at once, allowing
                            // continuous counting. A miss stops the loop so the dialog can be
                            // read.
                            if(!noSkError){
                                startScan();
                            }
                        }else{
                            boolean noSkError = true;

                            for(int i=0;i<skNoList.size();i++){
                                if(skNoList.get(i).equals(codeEdit.getText().toString().trim().toUpperCase())||barcodeList.get(i).equals(codeEdit.getText().toString().trim().toUpperCase())){
                                    if(qtyEdits.get(i).getText().toString().trim().equals("")) {
                                        qtyEdits.get(i).setText("1");
                                    }else{
                                        qtyEdits.get(i).setText(Float.parseFloat(qtyEdits.get(i).getText().toString())+Float.parseFloat((countEdit.getText().toString().trim()))+"");
                                    }
                                    noSkError = false;
                                    break;
                                }
                            }
                            if(noSkError){
                                showNoticeDialog(1,codeEdit.getText().toString().trim());
                            }
                            //清空
                            codeEdit.setText("");
                            if(!noSkError){
                                startScan();
                            }
                        }

                    }else{
                        showNoticeDialog(1,codeEdit.getText().toString().trim());
                        codeEdit.setText("");
                    }
                }
            }else{
                // Batch scans only fill batchEdit. They are used by the next item match.
                batchEdit.setText(scanResult.getContents());
            }
        }
    }
    @Override
    public void onBackPressed(){
        // Asks before leaving, because counts that have not been saved are lost. The OK button,
        // wired as the negative button, finishes the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.checkout));
        builder.setTitle(getResources().getString(R.string.checkout));
        builder.setCancelable(false);
        builder.setNegativeButton(getResources().getString(R.string.ok),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                finish();
            }
        });
        builder.setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        builder.create().show();//顯示確認窗

    }
    //取得扣押單明細
    class  SeizedDetailLoader extends Thread{
        /**
         * First gets a session passKey, then queries the seized document's lines, parses them into
         * the shared lists and sends 2. Every failure sends 99, which closes the screen.
         */
        public void run() {
            super.run();
            ServiceRequest ServiceRequest = new ServiceRequest();
            // Fills resultCode and passKey on the shared request object, which the later calls
            // reuse.
            ErpWebServiceClient.requestPassKeyAppFromSession(ServiceRequest);
            //test net == 99 then end this connect
            if (ServiceRequest.resultCode == 99) {
                Message x = new Message();
                x.obj = 99;
                resultHandler.sendMessage(x);
            } else {
                try {
                    // A negative passKey is a login failure code kept for the handler. A value
                    // that is not a number throws and is reported as 99.
                    if (Integer.parseInt(ServiceRequest.passKey) < 0) {
                        //Login failed
                        errorCode = Integer.parseInt(ServiceRequest.passKey);
                        Message x = new Message();
                        x.obj = 99;
                        resultHandler.sendMessage(x);
                        return;
                    }
                } catch (Exception e) {
                    Log.e("Login", "Login : " + e.toString());
                    //login failed
                    Message x = new Message();
                    x.obj = 99;
                    resultHandler.sendMessage(x);
                    return;
                }

                //get store order data
                ServiceRequest.akdCode = "900004";
                // Two placeholders are filled from whereValue, which carries the document number
                // typed into inventoryCodeText followed by the "@#1#@2" suffix.
                ServiceRequest.whereClause = "SD_NO = '@v1@' and SD_SLIP_FG = '@v2@' ";
                ServiceRequest.whereValue = inventoryCodeText.getText().toString() + "@#1#@2";
                ServiceRequest.recordCount = 0;
                ServiceRequest.mode = "00000000000000000000";
                ErpWebServiceClient.getWareLocate(ServiceRequest);
                //test net == 99 then end this connect
                if (ServiceRequest.resultCode == 99) {
                    Message x = new Message();
                    x.obj = 99;
                    resultHandler.sendMessage(x);
                    return;
                } else {
                    //get data from web service
                    try {
                        JSONObject lyResult, ds, resultObject, detailObject = null;
                        // The reply nests DocumentElement, then LYDATAOUT with errnum. Anything
                        // other than "0" is treated as a failure.
                        lyResult = new JSONObject(ServiceRequest.response);
                        ds = new JSONObject(lyResult.getString("DocumentElement"));
                        resultObject = new JSONObject(ds.getString("LYDATAOUT"));
                        String errnum = resultObject.getString("errnum");
                        if(!errnum.equals("0")){
                            Message x = new Message();
                            x.obj = 99;
                            resultHandler.sendMessage(x);
                        }else{
                            // LYDATADETAIL comes back as one object when there is a single line
                            // and as an array otherwise. The presence of "[" tells the two apart.
                            String detailArrStr = ds.getString("LYDATADETAIL");
                            Log.d("resultObject2",ds.toString());
                            if (!detailArrStr.contains("[")) {
                                detailObject = new JSONObject(detailArrStr);
                                // org.json's getString turns a JSON null into the text "null", so
                                // nulls are caught by string comparison and stored as "".
                                if(detailObject.getString("SD_SKNO").equals("null")){
                                    skNoList.add("");
                                }else{
                                    skNoList.add(detailObject.getString("SD_SKNO").toUpperCase());
                                }
                                if(detailObject.getString("SD_NAME").equals("null")){
                                    skNameList.add("");
                                }else{
                                    skNameList.add(detailObject.getString("SD_NAME"));
                                }
                                if(detailObject.getString("SD_UNIT").equals("null")){
                                    unitList.add("");
                                }else{
                                    unitList.add(detailObject.getString("SD_UNIT"));
                                }
                                if(detailObject.getString("WD_NO").equals("null")){
                                    locateList.add("");
                                }else{
                                    locateList.add(detailObject.getString("WD_NO"));
                                }
                                if(detailObject.getString("SD_QTY").equals("null")){
                                    qtyList.add(0.0+"");
                                }else{
                                    // Parsing and re-printing normalizes the quantity, so "12" is
                                    // stored as "12.0". The save check parses it again.
                                    qtyList.add(Float.parseFloat(detailObject.getString("SD_QTY"))+"");
                                }
                                if(detailObject.getString("WD_LOCATE").equals("null")){
                                    storageList.add("");
                                }else{
                                    storageList.add(detailObject.getString("WD_LOCATE"));
                                }
                                if(detailObject.getString("SD_PH").equals("null")){
                                    batchList.add("");
                                }else{
                                    batchList.add(detailObject.getString("SD_PH").toUpperCase());
                                }

                                // "0" and "1" map to no and partial inspection. Any other value,
                                // including "null", maps to full inspection.
                                if(detailObject.getString("SK_CHECKQTY").equals("0")){
                                    inspectionList.add(SeizedInfoActivity.this.getResources().getString(R.string.no_inspection));//無需驗收
                                }else if(detailObject.getString("SK_CHECKQTY").equals("1")){
                                    inspectionList.add(SeizedInfoActivity.this.getResources().getString(R.string.some_inspection));//部分驗收
                                }else{
                                    inspectionList.add(SeizedInfoActivity.this.getResources().getString(R.string.all_inspection));//全部驗收
                                }
                                if(detailObject.getString("SK_BCODE").equals("null")){
                                    barcodeList.add("");
                                }else{
                                    barcodeList.add(detailObject.getString("SK_BCODE").toUpperCase());
                                }

                            } else {
                                JSONArray detailObject2;
                                detailObject2 = new JSONArray(detailArrStr);
                                int limitSize = detailObject2.length();
                                for (int i = 0; i < limitSize; i++) {
                                    JSONObject dataLine = new JSONObject(detailObject2.getString(i));

                                    if(dataLine.getString("SD_SKNO").equals("null")){
                                        skNoList.add("");
                                    }else{
                                        skNoList.add(dataLine.getString("SD_SKNO").toUpperCase());
                                    }
                                    if(dataLine.getString("SD_NAME").equals("null")){
                                        skNameList.add("");
                                    }else{
                                        skNameList.add(dataLine.getString("SD_NAME"));
                                    }
                                    if(dataLine.getString("SD_UNIT").equals("null")){
                                        unitList.add("");
                                    }else{
                                        unitList.add(dataLine.getString("SD_UNIT"));
                                    }
                                    if(dataLine.getString("WD_NO").equals("null")){
                                        locateList.add("");
                                    }else{
                                        locateList.add(dataLine.getString("WD_NO"));
                                    }
                                    if(dataLine.getString("SD_QTY").equals("null")){
                                        qtyList.add(0.0+"");
                                    }else{
                                        qtyList.add(Float.parseFloat(dataLine.getString("SD_QTY"))+"");
                                    }
                                    if(dataLine.getString("WD_LOCATE").equals("null")){
                                        storageList.add("");
                                    }else{
                                        storageList.add(dataLine.getString("WD_LOCATE"));
                                    }
                                    if(dataLine.getString("SD_PH").equals("null")){
                                        batchList.add("");
                                    }else{
                                        batchList.add(dataLine.getString("SD_PH").toUpperCase());
                                    }
                                    if(dataLine.getString("SK_CHECKQTY").equals("0")){
                                        inspectionList.add(SeizedInfoActivity.this.getResources().getString(R.string.no_inspection));//無需驗收
                                    }else if(dataLine.getString("SK_CHECKQTY").equals("1")){
                                        inspectionList.add(SeizedInfoActivity.this.getResources().getString(R.string.some_inspection));//部分驗收
                                    }else{
                                        inspectionList.add(SeizedInfoActivity.this.getResources().getString(R.string.all_inspection));//全部驗收
                                    }
                                    if(dataLine.getString("SK_BCODE").equals("null")){
                                        barcodeList.add("");
                                    }else{
                                        barcodeList.add(dataLine.getString("SK_BCODE").toUpperCase());
                                    }
                                }
                            }

                            //結束召喚資料。並叫Handler繼續下一步。
                            Message x = new Message();
                            // 2 is not a special code in the handler; it falls through to
                            // buildItemRows.
                            x.obj = 2;
                            resultHandler.sendMessage(x);

                        }

                    } catch (Exception e) {
                        // Any missing key or bad number fails the whole load and closes the
                        // screen.
                        Log.e("TAG", "QueryListFragment LyDataOut : " + e.toString());
                        Message x = new Message();
                        x.obj = 99;
                        resultHandler.sendMessage(x);
                    }
                }
            }
        }
    }
    //取得生產單明細
    class  ManufactureDetailLoader extends  Thread{
        /**
         * Reads the production order's title records through dataOutForJson. It then looks up
         * barcodes from sstock for the loaded item numbers and finally sends 2 to build the rows.
         */
        public void run(){
            super.run();
            ServiceRequest ServiceRequest = new ServiceRequest();
            ErpWebServiceClient.requestPassKeyAppFromSession(ServiceRequest);
            //test net == 99 then end this connect
            if(ServiceRequest.resultCode == 99){
                Message x = new Message();
                x.obj = 99;
                resultHandler.sendMessage(x);
            }else{
                try{
                    if(Integer.parseInt(ServiceRequest.passKey)<0){
                        //Login failed
                        errorCode = Integer.parseInt(ServiceRequest.passKey);
                        Message x = new Message();
                        x.obj = 99;
                        resultHandler.sendMessage(x);
                        return;
                    }
                }catch(Exception e){
                    Log.e("Login", "Login : "+e.toString());
                    //login failed
                    Message x = new Message();
                    x.obj = 99;
                    resultHandler.sendMessage(x);
                    return;
                }

                //get store order data
                ServiceRequest.fields = "mp_no,mp_skno,mp_sknm,mp_wrno,mp_finnum,mp_ph,mp_aqty,mp_unit,mp_checkqty,mp_checkok,mp_zcno,mp_wkord,mp_qcqty";
                // The title and detail field lists are sent together with the mode string and an
                // empty order.
                ServiceRequest.detailFields = "md_skno";
                ServiceRequest.whereClause = "mp_no = '@v1@'";
                ServiceRequest.whereValue = inventoryCodeText.getText().toString();
                ServiceRequest.recordCount = 0;
                ServiceRequest.mode = "11000000000000000000";
                ServiceRequest.order= "";
                // makeKind picks the akdCode, using the same split as the labels and the saved
                // SM_FG.
                if(makeKind == 0){
                    //自產
                    ServiceRequest.akdCode = "0000AB";
                }else if(makeKind == 1){
                    //加工
                    ServiceRequest.akdCode = "0000AC";
                }else{
                    //委外加工
                    ServiceRequest.akdCode = "0000AD";
                }
                // The reply's records are read from LYDATATITLE.
                ErpWebServiceClient.dataOutForJson(ServiceRequest);
                //test net == 99 then end this connect
                if(ServiceRequest.resultCode == 99){
                    Message x = new Message();
                    x.obj = 99;
                    resultHandler.sendMessage(x);
                }else{
                    //get data from web service
                    try{
                        JSONObject lyResult,ds, detailObject ;
                        JSONArray detailObject2;
                        lyResult = new JSONObject(ServiceRequest.response);
                        ds = new JSONObject(lyResult.getString("DocumentElement"));
                        String detailArrStr = ds.getString("LYDATATITLE");
                        // A single record arrives as an object and several as an array.
                        if(!detailArrStr.contains("[")){
                            detailObject = new JSONObject(detailArrStr);
                            skNameList.add(detailObject.getString("MP_SKNM"));
                            // Placeholder so barcodeList stays index-aligned. It is replaced after
                            // the sstock lookup.
                            barcodeList.add("");
                            if(detailObject.getString("MP_PH").equals("null")){
                                batchList.add("");
                            }else{
                                batchList.add(detailObject.getString("MP_PH").toUpperCase());
                            }

                            // The expected quantity is MP_AQTY minus MP_QCQTY, so 10 and 4 give
                            // "6.0".
                            qtyList.add(Float.parseFloat(detailObject.getString("MP_AQTY"))-Float.parseFloat(detailObject.getString("MP_QCQTY"))+"");
                            skNoList.add(detailObject.getString("MP_SKNO").toUpperCase());
                            unitList.add(detailObject.getString("MP_UNIT"));
                            if(detailObject.getString("MP_ZCNO").equals("null")){
                                afNoList.add("");
                            }else{
                                afNoList.add(detailObject.getString("MP_ZCNO"));
                            }
                            if(detailObject.getString("MP_WKORD").equals("null")){
                                wkOrdList.add("");
                            }else{
                                wkOrdList.add(detailObject.getString("MP_WKORD"));
                            }
                            // Same inspection mapping as the seized loader.
                            if(detailObject.getString("MP_CHECKQTY").equals("0")){
                                inspectionList.add(SeizedInfoActivity.this.getResources().getString(R.string.no_inspection));//無需驗收
                            }else if(detailObject.getString("MP_CHECKQTY").equals("1")){
                                inspectionList.add(SeizedInfoActivity.this.getResources().getString(R.string.some_inspection));//部分驗收
                            }else{
                                inspectionList.add(SeizedInfoActivity.this.getResources().getString(R.string.all_inspection));//全部驗收
                            }
                        }else{
                            detailObject2 = new JSONArray(detailArrStr);
                            int limitSize = detailObject2.length();
                            for(int i=0; i<limitSize;i++){
                                detailObject = new JSONObject(detailObject2.getString(i));

                                skNameList.add(detailObject.getString("MP_SKNM"));
                                barcodeList.add("");
                                if(detailObject.getString("MP_PH").equals("null")){
                                    batchList.add("");
                                }else{
                                    batchList.add(detailObject.getString("MP_PH").toUpperCase());
                                }

                                qtyList.add(Float.parseFloat(detailObject.getString("MP_AQTY"))-Float.parseFloat(detailObject.getString("MP_QCQTY"))+"");
                                skNoList.add(detailObject.getString("MP_SKNO").toUpperCase());
                                unitList.add(detailObject.getString("MP_UNIT"));
                                if(detailObject.getString("MP_ZCNO").equals("null")){
                                    afNoList.add("");
                                }else{
                                    afNoList.add(detailObject.getString("MP_ZCNO"));
                                }
                                if(detailObject.getString("MP_WKORD").equals("null")){
                                    wkOrdList.add("");
                                }else{
                                    wkOrdList.add(detailObject.getString("MP_WKORD"));
                                }
                                if(detailObject.getString("MP_CHECKQTY").equals("0")){
                                    inspectionList.add(SeizedInfoActivity.this.getResources().getString(R.string.no_inspection));//無需驗收
                                }else if(detailObject.getString("MP_CHECKQTY").equals("1")){
                                    inspectionList.add(SeizedInfoActivity.this.getResources().getString(R.string.some_inspection));//部分驗收
                                }else{
                                    inspectionList.add(SeizedInfoActivity.this.getResources().getString(R.string.all_inspection));//全部驗收
                                }
                            }

                        }
                    }catch(Exception e){
                        Message x = new Message();
                        x.obj = 99;
                        resultHandler.sendMessage(x);
                        Log.e("TAG"," LyDataOut : "+e.toString());
                        return;
                    }
                    //取stock資料裡的barcode欄位
                    String isteststr = "";
                    // Joins every item number as a quoted literal followed by a comma. For
                    // example, A1 and B2 give "'A1','B2',", and the trailing comma is cut below.
                    for(int i=0; i<skNoList.size();i++){
                        isteststr = isteststr+sqlLiteral(skNoList.get(i))+",";
                    }
                    Log.d("isteststr",isteststr+"..");
                    // No item lines (none, or packs only) ask for none: in('').
                    String substring = isteststr.equals("") ? "''" : isteststr.substring(0, isteststr.length() - 1 );
                    // An empty list becomes in(''), so the query still has a valid IN clause.
                    Log.d("substring", substring + "..");
                    // The statement passes through XorCodec.xorTransform with the session passKey
                    // before it is sent.
                    ServiceRequest.sql = XorCodec.xorTransform("select sk_bcode,sk_no from sstock where sk_no in("+substring+")", true, ServiceRequest.passKey);
                    ServiceRequest.whereValue = "";
                    ErpWebServiceClient.getAnyDataFromSession(ServiceRequest);
                    //test net == 99 then end program
                    if(ServiceRequest.resultCode==99){
                        //訪問不到DB
                        Message x = new Message();
                        x.obj = 99;
                        resultHandler.sendMessage(x);
                    }else{
                        //get Data from web service
                        try{
                            JSONObject lyResult;
                            JSONArray detailObject2;
                            JSONObject detailObject;
                            lyResult = new JSONObject(ServiceRequest.response);
                            // LYDATATITLE sits directly on the response here, as an array for
                            // several stock rows or an object for one.
                            if(lyResult.getString("LYDATATITLE").contains("[")) {

                                detailObject2 = new JSONArray(lyResult.getString("LYDATATITLE"));
                                int limitSize = detailObject2.length();
                                for (int i = 0; i < limitSize; i++) {
                                    detailObject = new JSONObject(detailObject2.getString(i));

                                    for (int j = 0; j < skNoList.size(); j++) {

                                        // Every row with that item number gets the barcode, so
                                        // repeated lines of one item all stay scannable.
                                        if (skNoList.get(j).equals(detailObject.getString("sk_no").toUpperCase())) {
                                            barcodeList.set(j,detailObject.getString("sk_bcode").toUpperCase());
                                        }
                                    }
                                }
                            }else{
                                detailObject = new JSONObject(lyResult.getString("LYDATATITLE"));
                                for (int j = 0; j < skNoList.size(); j++) if (skNoList.get(j).equals(detailObject.getString("sk_no").toUpperCase())) {
                                barcodeList.set(j,detailObject.getString("sk_bcode").toUpperCase());
                                }
                            }
                            Log.d("sd_test_list", inspectionList.toString());
                            Log.d("sd_skno_list", skNoList.toString());

                            //結束取資料，繼續Handler作業。
                            Message x = new Message();
                            // The rows are built only after the barcodes are in, because scans
                            // match against barcodeList.
                            x.obj = 2;
                            resultHandler.sendMessage(x);
                        }catch(Exception e){
                            Log.e("TAG","QueryListFragment GetAny : "+e.toString());
                            Message x = new Message();
                            x.obj = 99;
                            resultHandler.sendMessage(x);
                        }
                    }
                }
            }
        }
    }
    //取得採購單明細
    class  OrderDetailLoader extends  Thread{
        /**
         * Loads the purchase order's detail lines and keeps only the non-pack ones. It then fills
         * inspection rules and barcodes from sstock and sends 2.
         */
        public void run(){
            super.run();
            ServiceRequest ServiceRequest = new ServiceRequest();
            ErpWebServiceClient.requestPassKeyAppFromSession(ServiceRequest);
            //test net == 99 then end this connect
            if(ServiceRequest.resultCode == 99){
                Message x = new Message();
                x.obj = 99;
                resultHandler.sendMessage(x);
            }else{
                try{
                    if(Integer.parseInt(ServiceRequest.passKey)<0){
                        //Login failed
                        errorCode = Integer.parseInt(ServiceRequest.passKey);
                        Message x = new Message();
                        x.obj = 99;
                        resultHandler.sendMessage(x);
                        return;
                    }
                }catch(Exception e){
                    Log.e("Login", "Login : "+e.toString());
                    //login fail
                    Message x = new Message();
                    x.obj = 99;
                    resultHandler.sendMessage(x);
                    return;
                }

                //get store order data
                ServiceRequest.fields = "or_no";
                // od_is_pack is requested so that pack lines can be dropped below.
                ServiceRequest.detailFields = "od_skno,od_name,od_spec,od_price,od_unit,od_qty,od_pdis,od_dis,od_stot,od_tax,od_ph,od_is_pack";
                ServiceRequest.whereClause = "or_no = '@v1@'";
                ServiceRequest.whereValue = inventoryCodeText.getText().toString();
                ServiceRequest.recordCount = 0;
                ServiceRequest.mode = "11000000000000000000";
                ServiceRequest.order= "";
                ServiceRequest.akdCode = "0000A9";
                ErpWebServiceClient.dataOutForJson(ServiceRequest);
                //test net == 99 then end this connect
                if(ServiceRequest.resultCode == 99){
                    Message x = new Message();
                    x.obj = 99;
                    resultHandler.sendMessage(x);
                }else{
                    //get data from web service
                    try{
                        JSONObject lyResult, ds, detailObject;
                        JSONArray detailObject2;
                        lyResult = new JSONObject(ServiceRequest.response);
                        ds = new JSONObject(lyResult.getString("DocumentElement"));
                        String detailArrStr = ds.getString("LYDATADETAIL");
                        // A single line arrives as an object and several as an array.
                        if(!detailArrStr.contains("[")){
                            //單筆資料


                            detailObject = new JSONObject(detailArrStr);
                            // Only lines whose OD_IS_PACK is "0" are kept. A single pack line
                            // leaves all lists empty.
                            if(detailObject.getString("OD_IS_PACK").equals("0")) {
                                skNameList.add(detailObject.getString("OD_NAME"));
                                if(detailObject.getString("OD_PH").equals("null")){
                                    batchList.add("");
                                }else{
                                    batchList.add(detailObject.getString("OD_PH").toUpperCase());
                                }
                                qtyList.add(Float.parseFloat(detailObject.getString("OD_QTY"))+"");
                                skNoList.add(detailObject.getString("OD_SKNO").toUpperCase());
                                unitList.add(detailObject.getString("OD_UNIT"));
                                odSeqList.add(1);
                                // Defaults that the sstock lookup below overwrites for each item
                                // number it finds.
                                inspectionList.add(SeizedInfoActivity.this.getResources().getString(R.string.no_inspection));//無需驗收
                                barcodeList.add("");
                            }
                        }else{
                            detailObject2 = new JSONArray(detailArrStr);
                            int limitSize = detailObject2.length();
                            for(int i=0; i<limitSize;i++){
                                detailObject = new JSONObject(detailObject2.getString(i));
                                if(detailObject.getString("OD_IS_PACK").equals("0")) {
                                    skNameList.add(detailObject.getString("OD_NAME"));
                                    if(detailObject.getString("OD_PH").equals("null")){
                                        batchList.add("");
                                    }else{
                                        batchList.add(detailObject.getString("OD_PH").toUpperCase());
                                    }
                                    qtyList.add(Float.parseFloat(detailObject.getString("OD_QTY"))+"");
                                    skNoList.add(detailObject.getString("OD_SKNO").toUpperCase());
                                    unitList.add(detailObject.getString("OD_UNIT"));
                                    // The position in the server's array, not among kept lines.
                                    // For example, item, pack, item gives 1 and 3.
                                    odSeqList.add(i+1);
                                    inspectionList.add(SeizedInfoActivity.this.getResources().getString(R.string.no_inspection));//無需驗收
                                    barcodeList.add("");
                                }
                            }

                        }
                    }catch(Exception e){
                        Message x = new Message();
                        x.obj = 99;
                        resultHandler.sendMessage(x);
                        Log.e("TAG"," LyDataOut : "+e.toString());
                        return;
                    }
                    //取stock資料裡的barcode欄位
                    String isteststr = "";
                    // Same IN-list build as the production loader, with the same in('') fallback.
                    for(int i=0; i<skNoList.size();i++){
                        isteststr = isteststr+sqlLiteral(skNoList.get(i))+",";
                    }
                    Log.d("isteststr",isteststr+"..");
                    // No item lines (none, or packs only) ask for none: in('').
                    String substring = isteststr.equals("") ? "''" : isteststr.substring(0, isteststr.length() - 1 );
                    Log.d("substring",substring+"..");
                    // This lookup also returns sk_checkqty, so inspection rules come from stock
                    // rather than from the order.
                    ServiceRequest.sql = XorCodec.xorTransform("select sk_checkqty,sk_no,sk_bcode from sstock where sk_no in("+substring+")",true ,ServiceRequest.passKey);
                    ServiceRequest.whereValue = "";
                    ErpWebServiceClient.getAnyDataFromSession(ServiceRequest);
                    //test net == 99 then end this connect
                    if(ServiceRequest.resultCode == 99){
                        Message x = new Message();
                        x.obj = 99;
                        resultHandler.sendMessage(x);
                    }else{
                        //get data from web service
                        try{
                            JSONObject lyResult, detailObject;
                            JSONArray detailObject2;
                            lyResult = new JSONObject(ServiceRequest.response);
                            if(lyResult.getString("LYDATATITLE").contains("[")){
                                detailObject2 = new JSONArray(lyResult.getString("LYDATATITLE"));
                                int limitSize = detailObject2.length();
                                for(int i=0; i<limitSize;i++){
                                    detailObject = new JSONObject(detailObject2.getString(i));
                                    for(int j=0;j<skNoList.size();j++){
                                        if(skNoList.get(j).equals(detailObject.getString("sk_no").toUpperCase())){
                                            // Maps sk_checkqty into inspectionList, the same way
                                            // the seized loader maps SK_CHECKQTY.
                                            if(detailObject.getString("sk_checkqty").equals("0")){
                                                inspectionList.set(j, SeizedInfoActivity.this.getResources().getString(R.string.no_inspection));//無需驗收
                                            }else if(detailObject.getString("sk_checkqty").equals("1")){
                                                inspectionList.set(j, SeizedInfoActivity.this.getResources().getString(R.string.some_inspection));//部分驗收
                                            }else{
                                                inspectionList.set(j, SeizedInfoActivity.this.getResources().getString(R.string.all_inspection));//全部驗收
                                            }
                                            barcodeList.set(j,detailObject.getString("sk_bcode").toUpperCase());
                                        }
                                    }
                                }
                            }else{
                                detailObject = new JSONObject(lyResult.getString("LYDATATITLE"));
                                for(int j=0;j<skNoList.size();j++) if(skNoList.get(j).equals(detailObject.getString("sk_no").toUpperCase())){
                                barcodeList.set(j,detailObject.getString("sk_bcode").toUpperCase());
                                if(detailObject.getString("sk_checkqty").equals("0")){
                                    inspectionList.set(j, SeizedInfoActivity.this.getResources().getString(R.string.no_inspection));//無需驗收
                                }else if(detailObject.getString("sk_checkqty").equals("1")){
                                    inspectionList.set(j, SeizedInfoActivity.this.getResources().getString(R.string.some_inspection));//部分驗收
                                }else{
                                    inspectionList.set(j, SeizedInfoActivity.this.getResources().getString(R.string.all_inspection));//全部驗收
                                }
                                }
                            }
                            Log.d("sd_test_list", inspectionList.toString());
                            Log.d("sd_skno_list", skNoList.toString());

                            //結束取資料，繼續Handler作業。
                            Message x = new Message();
                            // Signals buildItemRows now that barcodes and inspection rules are
                            // set.
                            x.obj = 2;
                            resultHandler.sendMessage(x);
                        }catch(Exception e){
                            Log.e("TAG","QueryListFragment GetAny : "+e.toString());
                            Message x = new Message();
                            x.obj = 99;
                            resultHandler.sendMessage(x);
                        }
                    }
                }
            }
        }
    }

    //存檔
    class  SaveThread extends  Thread{
        /**
         * Saves the current counts as a new document. It gets a passKey, builds header and lines
         * for the mode, posts them and reads back the server's number. Failures send 0, which
         * keeps the screen open, and success sends 3.
         */
        public void run() {
            super.run();
            ServiceRequest ServiceRequest = new ServiceRequest();
            ErpWebServiceClient.requestPassKeyAppFromSession(ServiceRequest);

            //test net == 99 then end this connect
            if (ServiceRequest.resultCode == 99) {
                Message x = new Message();
                x.obj = 0;
                resultHandler.sendMessage(x);
            } else {
                try {
                    // A negative passKey is stored for the handler's login error branch.
                    if (Integer.parseInt(ServiceRequest.passKey) < 0) {
                        //Login failed
                        errorCode = Integer.parseInt(ServiceRequest.passKey);
                        Message x = new Message();
                        x.obj = 0;
                        resultHandler.sendMessage(x);
                        return;
                    }
                } catch (Exception e) {
                    Log.e("Login", "Login : " + e.toString());
                    //login failed
                    Message x = new Message();
                    x.obj = 0;
                    resultHandler.sendMessage(x);
                    return;
                }

                //do edit db
                try {
                    JSONObject firstObject = new JSONObject();
                    JSONArray itemsArray = new JSONArray();
                    JSONObject lastObject = new JSONObject();

                    // Each mode sends its own header and line field names. All use docNo, the date
                    // text and the count boxes by index.
                    switch(mode){
                        case 0 :
                            //存盤扣押單資料表-主檔
                            firstObject.put("CHK_DATE", dateText.getText().toString());
                            firstObject.put("CHK_NO", docNo);
                            firstObject.put("CHK_MAKER", AppSettings.getInstance().getUserName());
                            firstObject.put("CHK_MODE","2");
                            firstObject.put("CHS_FG","2");
                            firstObject.put("CHS_SPNO", inventoryCodeText.getText().toString().trim());
                            //存盤扣押單資料表-表身
                            for(int i=0; i<skNoList.size(); i++){
                                JSONObject lineObject = new JSONObject();
                                lineObject.put("CHD_NO", docNo);//單號
                                lineObject.put("CHD_SKNAME", skNameList.get(i));//品號描述
                                lineObject.put("CHD_SKNO", skNoList.get(i));//品號
                                lineObject.put("CHD_UNIT", unitList.get(i));//基準單位
                                lineObject.put("CHD_WARE", locateList.get(i));//庫別
                                lineObject.put("CHD_PH", batchList.get(i));//批號
                                // Sends the count box text as typed or as summed, for example
                                // "5.0".
                                lineObject.put("CHD_QTY", qtyEdits.get(i).getText().toString().trim());//扣押數量
                                itemsArray.put(lineObject);
                            }
                            lastObject.put("LYDATATITLE", firstObject);
                            lastObject.put("LYDATADETAIL", itemsArray);
                            //存檔用的參數
                            ServiceRequest.akdCode = "0000AM";
                            break;
                        case 1:
                            //入庫與驗退單
                            firstObject.put("SH_DATE", dateText.getText().toString());
                            firstObject.put("SH_NO", docNo);
                            // The receipt header carries the ctNo and contact from the intent
                            // extras.
                            firstObject.put("SH_CTNO", ctNo);
                            firstObject.put("SH_CONTACT", contact);
                            firstObject.put("SH_DPNO", AppSettings.getInstance().getEmDpno());
                            firstObject.put("SH_MAKER", AppSettings.getInstance().getUserName());
                            firstObject.put("SH_TESTER", AppSettings.getInstance().getUserName());
                            firstObject.put("SH_SPFG","1");
                            firstObject.put("SH_REM", "");
                            firstObject.put("SH_SPKD", "0");
                            firstObject.put("SH_ORNO", inventoryCodeText.getText().toString().trim());
                            //表身
                            for(int i=0; i<skNoList.size(); i++){
                                JSONObject lineObject = new JSONObject();
                                lineObject.put("SHD_NO", docNo);//單號
                                lineObject.put("SHD_DATE", dateText.getText().toString());//日期
                                lineObject.put("SHD_SEQ", i+1);//序號
                                lineObject.put("SHD_SKNO", skNoList.get(i));//品號
                                // Turns the localized inspection text back into "0", "1" or "2".
                                if(inspectionList.get(i).equals(SeizedInfoActivity.this.getResources().getString(R.string.no_inspection))) {
                                    lineObject.put("SHD_CHECKQTY", "0");//0不驗收
                                }else if(inspectionList.get(i).equals(SeizedInfoActivity.this.getString(R.string.some_inspection))) {
                                    lineObject.put("SHD_CHECKQTY", "1");//1部分驗收
                                }else{
                                    lineObject.put("SHD_CHECKQTY", "2");//2全部驗收
                                }
                                lineObject.put("SHD_ODNO", inventoryCodeText.getText().toString().trim());//採購單編號
                                lineObject.put("SHD_SHQTY", qtyEdits.get(i).getText().toString().trim());
                                lineObject.put("SHD_OD_SEQFLD", odSeqList.get(i));//採購單單身序號
                                lineObject.put("SHD_QCQTY", "0");//驗收合格量
                                // Any inspection level other than none sets the flag to "1".
                                if(inspectionList.get(i).equals(SeizedInfoActivity.this.getResources().getString(R.string.no_inspection))) {
                                    lineObject.put("SHD_CHECK_FG", "0");//0不驗收
                                }else {
                                    lineObject.put("SHD_CHECK_FG", "1");//1驗收
                                }

                                itemsArray.put(lineObject);
                            }
                            lastObject.put("LYDATATITLE", firstObject);
                            lastObject.put("LYDATADETAIL", itemsArray);
                            //存檔用的參數
                            ServiceRequest.akdCode = "0000AA";
                            break;
                        case 2:
                        {
                            //生產入庫
                            if(makeKind == 0){
                                // makeKind picks the SM_FG value, and the same value is repeated
                                // on every line as SMD_FG.
                                firstObject.put("SM_FG", "5");
                            }else if(makeKind == 1){
                                firstObject.put("SM_FG", "9");
                            }else{
                                firstObject.put("SM_FG", "C");
                            }
                            firstObject.put("SM_DATE", dateText.getText().toString());
                            firstObject.put("SM_NO", docNo);
                            firstObject.put("SM_DPNO", AppSettings.getInstance().getEmDpno());
                            firstObject.put("SM_MAKER", AppSettings.getInstance().getUserName());
                            firstObject.put("SM_TESTER", AppSettings.getInstance().getUserName());
                            firstObject.put("SM_SPFG","1");
                            firstObject.put("SM_ISPACK", "0");
                            firstObject.put("SM_REM", "");
                            firstObject.put("SM_WKNO", inventoryCodeText.getText().toString().trim());
                            //表身
                            for(int i=0; i<skNoList.size(); i++){
                                JSONObject lineObject = new JSONObject();
                                if(makeKind == 0){
                                    lineObject.put("SMD_FG", "5");
                                }else if(makeKind == 1){
                                    lineObject.put("SMD_FG", "9");
                                }else{
                                    lineObject.put("SMD_FG", "C");
                                }
                                lineObject.put("SMD_NO", docNo);//單號
                                lineObject.put("SMD_DATE", dateText.getText().toString());//日期
                                lineObject.put("SMD_SEQ", i+1);//序號
                                // afNoList and wkOrdList are filled only by the production loader,
                                // which is why this branch is mode 2 only.
                                lineObject.put("SMD_AFNO", afNoList.get(i));
                                lineObject.put("SMD_OWKORD", wkOrdList.get(i));

                                if(inspectionList.get(i).equals(SeizedInfoActivity.this.getResources().getString(R.string.no_inspection))) {
                                    lineObject.put("SMD_CHECKQTY", "0");//0不驗收
                                }else if(inspectionList.get(i).equals(SeizedInfoActivity.this.getString(R.string.some_inspection))) {
                                    lineObject.put("SMD_CHECKQTY", "1");//1部分驗收
                                }else{
                                    lineObject.put("SMD_CHECKQTY", "2");//2全部驗收
                                }
                                lineObject.put("SMD_KIND", "2");
                                lineObject.put("SMD_WKNO", inventoryCodeText.getText().toString().trim());
                                lineObject.put("SMD_SHQTY", qtyEdits.get(i).getText().toString().trim());
                                // Production lines send their own position under this key, with no
                                // link to an order line.
                                lineObject.put("SHD_OD_SEQFLD", i+1);

                                lineObject.put("SMD_QCQTY", "0");//驗收合格量
                                if(inspectionList.get(i).equals(SeizedInfoActivity.this.getResources().getString(R.string.no_inspection))) {
                                    lineObject.put("SMD_CHECK_FG", "0");//0不驗收
                                }else {
                                    lineObject.put("SMD_CHECK_FG", "1");//1驗收
                                }

                                itemsArray.put(lineObject);
                            }
                            lastObject.put("LYDATATITLE", firstObject);
                            lastObject.put("LYDATADETAIL", itemsArray);
                            //存檔用的參數
                            ServiceRequest.akdCode = "0000AL";
                            break;
                        }

                    }

                    //存檔用的參數
                    ServiceRequest.resetSet = lastObject.toString();

                    // The built JSON travels in resetSet. dataInForJson posts it with this mode
                    // string and the akdCode chosen above.
                    ServiceRequest.mode = "31100000000000000000";
                    ErpWebServiceClient.dataInForJson(ServiceRequest);
                    //test net == 99 then end this connect
                    if (ServiceRequest.resultCode == 99) {
                        // Network failure is reported as 0, so the counts stay on screen for a
                        // retry.
                        Message x = new Message();
                        x.obj = 0;
                        resultHandler.sendMessage(x);
                        return;
                    }
                } catch (JSONException e) {
                    // A JSON build error is also reported as 0.
                    Log.d("JSONException", e.toString());
                    Message x = new Message();
                    x.obj = 0;
                    resultHandler.sendMessage(x);
                    return;
                }

                try {
                    //final order no
                    JSONObject OdrNo = new JSONObject(ServiceRequest.response);
                    // The new document number is read from DOC, then LYDATAOUT, then ireno. It
                    // replaces the local docNo so the success dialog shows the server's number.
                    JSONObject elementData1 = OdrNo.getJSONObject("DOC");
                    JSONObject elementData2 = elementData1.getJSONObject("LYDATAOUT");
                    docNo = elementData2.getString("ireno");

                } catch (Exception e) {
                    Log.e("TAG", "Exception : " + e.toString());
                    Message x = new Message();
                    x.obj = 0;
                    resultHandler.sendMessage(x);
                    return;
                }
                //結束存檔，繼續Handler作業。
                Message x = new Message();
                // 3 opens the success dialog, and closing that dialog finishes the screen.
                x.obj = 3;
                resultHandler.sendMessage(x);
            }
        }
    }
}
