/*
 * Runs a stock count for one warehouse. An item code can be typed, entered with the enter key of a
 * keyboard or scanner, or read by the IntentIntegrator camera scanner. Each code is matched
 * against the item list read from InventoryDao and summed into rows held in the parallel lists
 * codeList, batchList and countList. Every row change is written at once to working records in the
 * DAO, and on start initViews reads the warehouse's working records back into rows. Saving sends
 * the rows on an UploadThread, and handler receives the answer on the UI thread: success stores
 * and marks the document, while a failure or a missing network offers a retry or a local save.
 */
package com.erp.lys.lybiz.Inventory;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.erp.lys.lybiz.R;
import com.erp.lys.lybiz.Tool.AppSettings;
import com.erp.lys.lybiz.Tool.ErpWebServiceClient;
import com.erp.lys.lybiz.Tool.ServiceRequest;
import com.erp.lys.lybiz.Tool.dialog.LoadingDialog;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Inventory_mode_b_Ac extends AppCompatActivity {

    /**
     * Set to this activity in initViews, and used for toasts and for building the row views.
     */
    private Context context;

    /**
     * Created in onCreate before initViews runs, because initViews reads the item list and the
     * working rows from it; closed in onDestroy.
     */
    private InventoryDao db;
    /**
     * After initViews this shows documentNo, and its text is read back as the document number
     * wherever records are written or deleted.
     */
    private TextView inventoryCodeView;
    private TextView itemTitleView;
    private EditText codeEdit;
    private EditText batchEdit;
    private EditText countEdit;
    private Button checkButton;
    private Button autoCheckButton;
    private Button saveButton;
    private CheckBox autoQtyCheckBox;
    private CheckBox useBatchCheckBox;
    /**
     * Tapping this sets scanTarget to 0, so the scan result goes to the code field.
     */
    private ImageView skIdScanImage;
    /**
     * Tapping this sets scanTarget to 1, so the scan result goes only into batchEdit.
     */
    private ImageView skBatchScanImage;

    private LinearLayout buttonLayout;
    private LinearLayout batchLayout;

    /**
     * Count date as "yyyy/MM/dd", built once in initViews and stored with every header and row
     * record.
     */
    private String date;

    private LinearLayout contentLayout;

    /**
     * codeList, batchList and countList form the rows, and index i is the same row in all three.
     * Every add, remove and merge touches all three together, and the row views use i as their
     * view id.
     */
    private List<String> codeList = new ArrayList<>();
    private List<String> batchList = new ArrayList<>();
    /**
     * The count field of each visible row, at the same index as codeList; refreshRows clears and
     * refills it.
     */
    private List<EditText> countEdits = new ArrayList<>();
    /**
     * Row counts as numbers. This is what the upload and the local save read, so edits in
     * countEdits have to reach it first.
     */
    private List<Integer> countList = new ArrayList<>();

    /**
     * Parallel item master lists read in initViews: item code, batch code and alternate barcode,
     * one entry per record.
     */
    private List<String> skNoList = new ArrayList<>();
    private List<String> sphList = new ArrayList<>();
    private List<String> altSkNoList = new ArrayList<>();

    /**
     * Upper-case copies of skNoList and sphList at the same indexes, so typed or scanned codes and
     * batches match without regard to case.
     */
    private List<String> upperSkNoList = new ArrayList<>();
    private List<String> upperSphList = new ArrayList<>();

    /**
     * documentNo is the user name followed by MMddHHmmss; whName and warehouseNo come from the
     * launching intent and stay null if it carries no extras.
     */
    private String whName, documentNo, warehouseNo;

    /**
     * 0 sends a scan result to the code field, and 1 sends it to the batch field.
     */
    private int scanTarget = 0;
    /**
     * Count of row views built so far, used as the id of the next row. After each addRow or
     * refreshRows it equals codeList.size(), which keeps view ids equal to list indexes.
     */
    private int rowIndex = 0;

    /**
     * Text size in pixels taken from inventoryCodeView; rows use it for their text and as the side
     * of the delete icon.
     */
    private int textSize;

    /**
     * Replaced in onCreate by the AppSettings flag. When true, a row is identified by code and
     * batch together; when false, by code alone.
     */
    private boolean batchMode = true;

    private ConnectivityManager connectivityManager;

    /*********** Loading View. ***********/

    private LoadingDialog progressDialog;

    /**
     * Built during field initialization on the main thread, so it posts to the main looper and
     * handleMessage may touch views while UploadThread posts from its own thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // The loading view is dismissed before any branch, so every answer closes it,
                // including the one that opens the retry dialog.
                progressDialog.dismiss();
                // Messages come in three kinds. UploadThread posts Integer 0 on status 99 or on an
                // exception, and posts the server's r.response otherwise. Anything not matched here
                // opens the retry dialog. equals compares type too, so Integer 0 and the String
                // "0" take different branches.
                if(msg.obj.equals(0)){
                    Toast.makeText(Inventory_mode_b_Ac.this, getResources().getString(R.string.connection_failed), Toast.LENGTH_SHORT).show();
                }else if(msg.obj.equals(1)){
                    Toast.makeText(Inventory_mode_b_Ac.this, getResources().getString(R.string.no_results), Toast.LENGTH_SHORT).show();
                }else if(msg.obj.equals("0")){
                    // The success path writes the document as a header (mode 0) and then one
                    // detail per row (mode 1). These are the same records the later-save path
                    // writes.
                    InventoryRecord h = new InventoryRecord(0, "", "", "", inventoryCodeView.getText().toString().trim(),
                            date,0,0,whName,warehouseNo,"");
                    db.insertRecord(h,0);

                    int size = codeList.size();
                    for (int i=0; i<size; i++){
                        // Saved quantities are the countList the upload sent; both share the
                        // index of codeList.
                        InventoryRecord d = new InventoryRecord(0, codeList.get(i), batchList.get(i), countList.get(i) + "",
                                inventoryCodeView.getText().toString().trim(), date,0,0,whName,warehouseNo,"");
                        db.insertRecord(d,1);
                    }

                    /*********** Update the head record upload status. ***********/

                    InventoryRecord h_status = new InventoryRecord(0, "", "", "", documentNo, "",0,1,"","","");
                    // Only the success path makes this update: the header is first written with 0
                    // in its eighth argument and then updated by documentNo with 1 there. A
                    // document saved later keeps 0.
                    db.updateRecord(h_status, 2, warehouseNo);

                    /*********** Delete the document records in the cache. ***********/

                    db.deleteRecords(inventoryCodeView.getText().toString().trim(), 2);

                    // Closing the screen after the cache is cleared keeps the uploaded rows from
                    // being loaded again for this document.
                    finish();
                }else{
                    // Any answer other than Integer 0, Integer 1 or the String "0" lands here, so
                    // the user chooses between saving locally and sending again.
                    AlertDialog.Builder builder = new AlertDialog.Builder(Inventory_mode_b_Ac.this);
                    builder.setMessage(getResources().getString(R.string.inventory_update_error_re));
                    builder.setTitle(getResources().getString(R.string.inventory_update_error));

                    builder.setCancelable(false);
                    // Saving later keeps the count on the device as an unsent document, then drops
                    // the working rows and closes the screen.
                    builder.setNegativeButton(getResources().getString(R.string.inventory_update_late), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            /*********** Cache header records. ***********/

                            InventoryRecord h = new InventoryRecord(0, "", "", "", inventoryCodeView.getText().toString().trim(),
                                    date,0,0,whName,warehouseNo,"");
                            db.insertRecord(h,0);

                            /*********** Cache detailed records. ***********/

                            int size = codeList.size();
                            for (int i=0; i<size; i++){
                                InventoryRecord d = new InventoryRecord(0, codeList.get(i), batchList.get(i), countList.get(i) + "",
                                        inventoryCodeView.getText().toString().trim(), date,0,0,whName,warehouseNo,"");
                                db.insertRecord(d,1);
                            }

                            /*********** Delete the document records in the cache. ***********/

                            db.deleteRecords(inventoryCodeView.getText().toString().trim(), 2);
                            dialog.dismiss();
                            finish();
                        }
                    });
                    // The loading view was dismissed when this message arrived, so it is shown
                    // again before the new attempt. The thread's answer comes back to this same
                    // handler.
                    builder.setPositiveButton(getResources().getString(R.string.inventory_update_cont), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            progressDialog.show();
                            new UploadThread().start();
                        }
                    });
                    builder.create().show();
                }
            } catch (Exception e) {
                Log.e("handlerException", e.toString());
            }
        }
    };
    /**
     * Runs the upload off the UI thread, because invGdsUpload is called synchronously here. It
     * reads the row lists as they are at that moment, so the save button clears focus first.
     */
    class UploadThread extends Thread {
        @Override
        public void run() {
            super.run();
            ServiceRequest r = new ServiceRequest();
            try {
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                int size = codeList.size();
                // Each row becomes one JSON object. For example, code "A1", batch "" and count 3
                // give {"SKNO":"A1","SPHNO":"","AMT":3}.
                for (int j=0; j<size; j++){
                    JSONObject json = new JSONObject();
                    json.put("SKNO", codeList.get(j));
                    json.put("SPHNO", batchList.get(j));
                    json.put("AMT", countList.get(j));
                    jsonArray.put(json);
                }
                // The array is wrapped under LYDATATITLE, and the whole object is sent as a string
                // in resetSet together with company, user, document and warehouse.
                jsonObject.put("LYDATATITLE", jsonArray);
                r.icpNo = AppSettings.getInstance().getCompanyCode();
                r.userId = AppSettings.getInstance().getUserName();
                r.no = documentNo;
                r.wdNo = warehouseNo;
                r.resetSet = jsonObject.toString();
                // The call fills resultCode and response in r, and the branch below reads them
                // after it returns.
                ErpWebServiceClient.invGdsUpload(r);
                // Result code 99 is reported as Integer 0, the same value a thrown exception
                // sends, and the handler shows connection_failed for it.
                if (r.resultCode == 99) {
                    Message message = new Message();
                    message.obj = 0;
                    handler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.obj = r.response;
                    handler.sendMessage(message);
                }
            } catch (Exception e) {
                // Any exception while building the JSON or calling the service also posts Integer
                // 0. The handler therefore still runs and dismisses the loading view.
                Log.e("TAG", "Exception : " + e.toString());
                Message message = new Message();
                message.obj = 0;
                handler.sendMessage(message);
            }
        }
    }

    /**
     * The view id is the row's list index. This holds because addRow and refreshRows give each
     * count field an id equal to its position in codeList.
     */
    private OnFocusChangeListener focusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only losing focus is handled, so a count typed into a row field counts once the user
            // moves elsewhere or focus is cleared.
            if (!hasFocus) {
                Log.d("code_list", codeList.get(v.getId()));
                Log.d("batch_list", batchList.get(v.getId()));
                Log.d("cnt_edt_list", countEdits.get(v.getId()).getText().toString().trim());

                // A count edited by hand becomes the row's count, for the upload, the local copy
                // and the cache alike; an emptied field counts 0.
                String count = countEdits.get(v.getId()).getText().toString().trim();
                countList.set(v.getId(), count.equals("") ? 0 : Integer.parseInt(count));
                InventoryRecord d = new InventoryRecord(0, codeList.get(v.getId()), batchList.get(v.getId()),
                        countList.get(v.getId()) + "", inventoryCodeView.getText().toString().trim(),
                        date,0,0,whName,warehouseNo,"");
                db.updateRecord(d, 3, warehouseNo);
            }
        }
    };

    /**
     * Attached to each row's delete icon. The icon's id is its row index, and the row is removed
     * only after two confirmations.
     */
    private OnClickListener deleteListener = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            {
                Log.d("vId", v.getId()+"");
                Log.d("code_list", codeList.toString());
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(Inventory_mode_b_Ac.this);
            builder.setMessage(getResources().getString(R.string.inventory_sk_no)+" : "+codeList.get(v.getId()));
            builder.setTitle(getResources().getString(R.string.inventory_msg11));
            builder.setCancelable(false);
            // The button labelled ok is the negative one. It opens a second confirmation with the
            // same text, and only that dialog's ok removes the row.
            builder.setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Inventory_mode_b_Ac.this);
                    builder.setMessage(getResources().getString(R.string.inventory_sk_no)+" : "+codeList.get(v.getId()));
                    builder.setTitle(getResources().getString(R.string.inventory_msg11));
                    builder.setCancelable(false);
                    builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // A row count still being edited is taken in while the ids still
                            // match the lists.
                            contentLayout.clearFocus();
                            // The same index is removed from all three lists so they stay aligned.
                            // countEdits is not touched here because refreshRows rebuilds it.
                            batchList.remove(v.getId());
                            codeList.remove(v.getId());
                            countList.remove(v.getId());
                            // Rebuilding renumbers the ids. For example, after deleting row 1 of
                            // 3, the old row 2 becomes id 1, and the working cache is rewritten
                            // from the lists.
                            refreshRows();
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();

                    dialog.dismiss();
                }
            });
            // Here the cancel label sits on the positive button and only closes the first dialog.
            builder.setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    };

    /**
     * Handler of the check button. The code and count fields must be non-empty, then the code is
     * matched against the item master before the count is added.
     */
    private OnClickListener addListener = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The code is checked first and the count second, so only one toast shows when both
            // are empty.
            if (codeEdit.getText().toString().trim().equals("")) {
                Toast.makeText(context, getResources().getString(R.string.please_enter_the_commodity_id), Toast.LENGTH_SHORT).show();
            } else if (countEdit.getText().toString().trim().equals("")) {
                Toast.makeText(context, getResources().getString(R.string.please_enter_the_commodity_cnt), Toast.LENGTH_SHORT).show();
            } else {

                // See if there is a search code in the list.

                if (upperSkNoList.contains(codeEdit.getText().toString().trim().toUpperCase()) || altSkNoList.contains(codeEdit.getText().toString().trim())) {

                    // Whether to enable batch management.

                    if(batchMode){
                        // Batch management is enabled.

                        // See if it is an item to search for.

                        for (int i=0; i<skNoList.size(); i++) {
                            // A code matches either by its upper-case form or exactly against the
                            // alternate barcode, and in batch mode the batch must also match
                            // without regard to case. Example: master code "Ab12", barcode "4711",
                            // batch "L1", with "ab12" or "4711" typed and batch "l1", matches.
                            if ((upperSkNoList.get(i).equals(codeEdit.getText().toString().trim().toUpperCase()) || altSkNoList.get(i).equals(codeEdit.getText().toString().trim())) && upperSphList.get(i).equals(batchEdit.getText().toString().trim().toUpperCase())) {
                                // Writing the master spelling back means accumulateItem stores and
                                // compares "Ab12" and "L1", not the typed forms, so different
                                // spellings sum into one row.
                                codeEdit.setText(skNoList.get(i));
                                batchEdit.setText(sphList.get(i));
                                // accumulateItem reads codeEdit, batchEdit and countEdit directly,
                                // so it has to run after both fields hold the master values.
                                accumulateItem();
                                return;
                            }
                        }

                        // The code exists but no entry pairs it with this batch; dialog type 2
                        // shows both values and clears the batch field.
                        showNotFoundDialog(2,codeEdit.getText().toString().trim());
                        codeEdit.setText("");
                    }else{
                        //Batch management is not enabled.

                        for (int i=0; i<skNoList.size(); i++) {
                            if (upperSkNoList.get(i).equals(codeEdit.getText().toString().trim().toUpperCase()) || altSkNoList.get(i).equals(codeEdit.getText().toString().trim())) {
                                codeEdit.setText(skNoList.get(i));
                                accumulateItem();
                                return;
                            }
                        }
                        showNotFoundDialog(1,codeEdit.getText().toString().trim());
                        codeEdit.setText("");
                    }

                }else{
                    // The code is in neither the item code list nor the barcode list, so both
                    // modes report it as an unknown code.
                    showNotFoundDialog(1,codeEdit.getText().toString().trim());
                    codeEdit.setText("");
                }
            }
        }
    };

    /**
     * Shows a blocking notice with one OK button. Type 1 reports an unknown code; type 2 reports a
     * code without the given batch and also empties batchEdit.
     */
    private void showNotFoundDialog(int type, String str){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        switch (type){
            case 1: //Product ID (CODE) not found

                builder.setMessage(getResources().getString(R.string.commodity_id)+str);
                builder.setTitle(getResources().getString(R.string.inventory_noskid));

                break;
            case 2: //There is no such batch for this item

                // The batch text is read into the message before the field is cleared on the next
                // line, so the dialog still shows what was entered.
                builder.setMessage(getResources().getString(R.string.commodity_id)+str+"\n"+ getResources().getString(R.string.inventory_skbatch)+batchEdit.getText().toString().trim());
                builder.setTitle(getResources().getString(R.string.inventory_noskiderror));
                batchEdit.setText("");

                break;
        }

        builder.setCancelable(false);
        builder.setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Binds the views, reads the warehouse extras, loads the item master and the saved working
     * rows, builds the date and document number, and wires every listener. It depends on db and
     * batchMode, which onCreate sets first.
     */
    private void initViews() {
        context = this;

        inventoryCodeView = (TextView) findViewById(R.id.inventory_code);
        itemTitleView = (TextView) findViewById(R.id.item_title);
        saveButton = (Button) findViewById(R.id.savebtn);
        checkButton = (Button) findViewById(R.id.checkbtn);
        autoCheckButton = (Button) findViewById(R.id.check_auto_btn);
        codeEdit = (EditText) findViewById(R.id.code_edt);
        countEdit = (EditText) findViewById(R.id.cnt_edt);
        batchEdit = (EditText) findViewById(R.id.batch_edt);
        contentLayout = (LinearLayout) findViewById(R.id.content_view);

        batchLayout = (LinearLayout) findViewById(R.id.batch_layout);
        buttonLayout = (LinearLayout) findViewById(R.id.btn_layout);

        skIdScanImage = (ImageView) findViewById(R.id.sk_id_scanimg);
        skBatchScanImage = (ImageView) findViewById(R.id.sk_batch_scanimg);

        autoQtyCheckBox = (CheckBox) findViewById(R.id.is_auto_qty);
        useBatchCheckBox = (CheckBox) findViewById(R.id.is_use_batch);

        // getTextSize returns pixels, which is why rows later set their size with COMPLEX_UNIT_PX.
        textSize = (int) inventoryCodeView.getTextSize();

        /*********** Accept single warehouse parameter. ***********/

        Bundle extras = getIntent().getExtras();
        // Without extras, whName and warehouseNo stay null, and the working-row query below runs
        // with a null warehouse.
        if(extras != null) {
            whName = extras.getString("WH_name");
            warehouseNo = extras.getString("WH_no");
        }

        /*********** Get a list of items from the database. ***********/

        List<InventoryRecord> records = db.queryRecords(2,"");
        // One entry is appended to each of the five master lists per record, so a single index i
        // describes one item and batch pair across all of them.
        for (InventoryRecord record : records) {
            skNoList.add(String.valueOf(record.getSkId()).toString());
            sphList.add(String.valueOf(record.getBatchCode()).toString());
            altSkNoList.add(String.valueOf(record.getBarcode()).toString());
            upperSkNoList.add(String.valueOf(record.getSkId()).toString().toUpperCase());
            upperSphList.add(String.valueOf(record.getBatchCode()).toString().toUpperCase());
        }

        /*********** Get a record of the details according to the warehouse number. ***********/

        List<InventoryRecord> drecords = db.queryRecords(3, warehouseNo);
        // Working rows saved for this warehouse are loaded into the row lists, so an unfinished
        // count comes back. refreshRows near the end of this method shows them.
        for (InventoryRecord record : drecords) {
            codeList.add(String.valueOf(record.getSkId()).toString());
            batchList.add(String.valueOf(record.getBatchCode()).toString());
            // The stored quantity is parsed with Integer.parseInt, so a record whose quantity is
            // not a plain integer throws here.
            countList.add(Integer.parseInt(String.valueOf(record.getQty()).toString()));
        }
        Log.d("code_list", codeList.toString());
        Log.d("batch_list", batchList.toString());
        Log.d("cnt_list", countList.toString());

        Log.d("sk_no_list", skNoList.toString());
        Log.d("sk_sph_list", sphList.toString());
        Log.d("sk_no_list", skNoList.size()+"...");

        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);
        // Calendar.MONTH starts at 0, hence the + 1. March gives "03", and %02d pads single
        // digits.
        String month_str = String.format("%02d", month + 1);
        String day_str = String.format("%02d", day);
        String hour_str = String.format("%02d", hour);
        String minute_str = String.format("%02d", minute);
        String second_str = String.format("%02d", second);
        date = year + "/" + month_str + "/" + day_str;
        // Example: user "amy" at 14:07:09 on 5 March gives "amy0305140709". A new number is built
        // each time the screen opens, down to the second.
        documentNo = AppSettings.getInstance().getUserName()+month_str+day_str+hour_str+minute_str+second_str;

        inventoryCodeView.setText(documentNo);

        checkButton.setOnClickListener(addListener);
        // The save button sends the rows when the network is up. Otherwise it first asks whether
        // to save locally or try anyway.
        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row count still being edited has not lost focus yet; clearing it takes the
                // edit into countList before the upload and the local save read it.
                contentLayout.clearFocus();
                // An empty row list shows a toast and sends nothing, so no empty document is
                // uploaded or stored.
                if (codeList.size()==0) {
                    Toast.makeText(Inventory_mode_b_Ac.this, getResources().getString(R.string.inventory_noskerror), Toast.LENGTH_SHORT).show();
                }else{
                    // The loading view is shown before either path. It is closed either by the
                    // handler once an upload answers, or by the later-save button below.
                    progressDialog.show();
                    Log.d("cnt_listsave", countList.toString());
                    Log.d("batch_listsave", batchList.toString());
                    Log.d("code_listsave", codeList.toString());

                    // isNetworkAvailable only checks for an active network. When there is none,
                    // this dialog appears before any upload is attempted.
                    if (!isNetworkAvailable()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Inventory_mode_b_Ac.this);
                        builder.setMessage(getResources().getString(R.string.inventory_update_error_re));
                        builder.setTitle(getResources().getString(R.string.inventory_update_error));

                        builder.setCancelable(false);
                        builder.setNegativeButton(getResources().getString(R.string.inventory_update_late), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                /*********** Cache header records. ***********/

                                InventoryRecord h = new InventoryRecord(0, "", "", "", inventoryCodeView.getText().toString().trim(),
                                        date,0,0,whName,warehouseNo,"");
                                // This is the same local save as the handler's failure path: the
                                // header, then one detail per row with quantities from
                                // countList, then the working rows for this document are deleted.
                                db.insertRecord(h,0);

                                /*********** Cache detailed records. ***********/

                                int size = codeList.size();
                                for (int i=0; i<size; i++){
                                    InventoryRecord d = new InventoryRecord(0, codeList.get(i), batchList.get(i), countList.get(i) + "",
                                            inventoryCodeView.getText().toString().trim(), date,0,0,whName,warehouseNo,"");
                                    db.insertRecord(d,1);
                                }

                                /*********** delete the document records in the cache. ***********/

                                db.deleteRecords(inventoryCodeView.getText().toString().trim(), 2);
                                progressDialog.dismiss();
                                dialog.dismiss();
                                finish();
                            }
                        });
                        // Trying anyway leaves the loading view up and starts the upload, whose
                        // result the handler reports as usual.
                        builder.setPositiveButton(getResources().getString(R.string.inventory_update_cont), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                new UploadThread().start();
                            }
                        });
                        builder.create().show();
                    } else {
                        new UploadThread().start();
                    }
                }
            }
        });


        // When checked, every scan or enter adds a count of 1: the count field is fixed at "1" and
        // disabled, and buttonLayout is hidden. Unchecking empties the field for manual entry
        // again.
        autoQtyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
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

        // Switching the batch box clears any batch text, so a batch entered for one mode is not
        // carried into the other.
        useBatchCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    batchEdit.setText("");
                    batchLayout.setVisibility(View.VISIBLE);
                }else{
                    batchEdit.setText("");
                    batchLayout.setVisibility(View.GONE);
                }
            }
        });

        // Adds the current code like the check button, then opens the scanner again right away.
        // With scanTarget at 0, the next result is handled as a code.
        autoCheckButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                scanTarget = 0;
                if (codeEdit.getText().toString().trim().equals("")) {
                    Toast.makeText(context, getResources().getString(R.string.please_enter_the_commodity_id), Toast.LENGTH_SHORT).show();
                } else if (countEdit.getText().toString().trim().equals("")) {
                    Toast.makeText(context, getResources().getString(R.string.please_enter_the_commodity_cnt), Toast.LENGTH_SHORT).show();
                } else if (!upperSkNoList.contains(codeEdit.getText().toString().trim().toUpperCase()) && !altSkNoList.contains(codeEdit.getText().toString().trim())) {
                    showNotFoundDialog(1,codeEdit.getText().toString().trim());
                    codeEdit.setText("");
                } else{
                    // 不启用批次管理

                    if(!batchMode){
                        for (int i=0; i<skNoList.size(); i++) {
                            if (upperSkNoList.get(i).equals(codeEdit.getText().toString().trim().toUpperCase()) || altSkNoList.get(i).equals(codeEdit.getText().toString().trim())) {
                                codeEdit.setText(skNoList.get(i));
                                accumulateItem();
                                // After each add the scanner is launched again, and
                                // onActivityResult continues the loop while the auto quantity box
                                // is checked.
                                new IntentIntegrator(Inventory_mode_b_Ac.this).setCaptureActivity(SkIDScanActivity.class).initiateScan();
                                return;
                            }
                        }
                        showNotFoundDialog(1,codeEdit.getText().toString().trim());
                        codeEdit.setText("");
                    }else{
                        // In batch mode, a code match writes the master code into codeEdit even if
                        // its batch differs. Later entries are then compared against that master
                        // code, and a row is added only when code and batch match together.
                        for (int i=0; i<skNoList.size(); i++) {
                            if (upperSkNoList.get(i).equals(codeEdit.getText().toString().trim().toUpperCase()) || altSkNoList.get(i).equals(codeEdit.getText().toString().trim())) {
                                codeEdit.setText(skNoList.get(i));
                                if(upperSphList.get(i).equals(batchEdit.getText().toString().trim().toUpperCase())){
                                    batchEdit.setText(sphList.get(i));
                                    accumulateItem();
                                    new IntentIntegrator(Inventory_mode_b_Ac.this).setCaptureActivity(SkIDScanActivity.class).initiateScan();
                                    return;
                                }
                            }
                        }
                        showNotFoundDialog(2,codeEdit.getText().toString().trim());
                        codeEdit.setText("");
                    }

                }

            }
        });


        // Both scan icons call startScan and differ only in the scanTarget they set before it.
        skIdScanImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                scanTarget = 0;
                startScan();
            }
        });

        skBatchScanImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                scanTarget = 1;
                startScan();
            }
        });

        // Handles the enter or action key on the code field. A soft keyboard action arrives with a
        // null event, and a hardware or scanner enter arrives as key events.
        codeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.d("actionId", actionId+"");
                if (event == null) {
                    // With auto quantity, pressing enter adds the item at once. Without it, focus
                    // moves to the count field so the amount can be typed.
                    if(autoQtyCheckBox.isChecked()){
                        if (upperSkNoList.contains(codeEdit.getText().toString().trim().toUpperCase()) || altSkNoList.contains(codeEdit.getText().toString().trim())) {

                            if(batchMode){
                                // Batch management is enabled.
                                for (int i=0; i<skNoList.size(); i++) {
                                    if ((upperSkNoList.get(i).equals(codeEdit.getText().toString().trim().toUpperCase()) || altSkNoList.get(i).equals(codeEdit.getText().toString().trim())) && upperSphList.get(i).equals(batchEdit.getText().toString().trim().toUpperCase())) {
                                        codeEdit.setText(skNoList.get(i));
                                        batchEdit.setText(sphList.get(i));
                                        accumulateItem();
                                        // Focus is requested 250 ms later. Because this listener
                                        // returns false, the default action handling runs first,
                                        // and the cursor then ends up back in the code field for
                                        // the next scan.
                                        new Handler().postDelayed(new Runnable() {
                                            public void run() {
                                                codeEdit.requestFocus();
                                            }
                                        }, 250);
                                        return false;
                                    }
                                }
                                showNotFoundDialog(2,codeEdit.getText().toString().trim());
                                codeEdit.setText("");
                            }else{
                                // Batch management is not enabled.
                                for (int i=0; i<skNoList.size(); i++) {
                                    if (upperSkNoList.get(i).equals(codeEdit.getText().toString().trim().toUpperCase()) || altSkNoList.get(i).equals(codeEdit.getText().toString().trim())) {
                                        codeEdit.setText(skNoList.get(i));
                                        accumulateItem();
                                        new Handler().postDelayed(new Runnable() {
                                            public void run() {
                                                codeEdit.requestFocus();
                                            }
                                        }, 250);
                                        return false;
                                    }
                                }
                                showNotFoundDialog(1,codeEdit.getText().toString().trim());
                                codeEdit.setText("");
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        codeEdit.requestFocus();
                                    }
                                }, 250);
                            }

                        }else{
                            Log.d("code_edt", codeEdit.getText().toString().trim());
                            showNotFoundDialog(1,codeEdit.getText().toString().trim());
                            codeEdit.setText("");
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    codeEdit.requestFocus();
                                }
                            }, 250);
                        }
                    }else{
                        // Without auto quantity, the delayed request moves focus to the count
                        // field once the default action handling is done.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                countEdit.requestFocus();
                            }
                        }, 250);
                    }
                } else {
                    // Only ACTION_DOWN is handled, so a key that also sends ACTION_UP adds the
                    // item once, not twice.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if(autoQtyCheckBox.isChecked()){
                            if (upperSkNoList.contains(codeEdit.getText().toString().trim().toUpperCase()) || altSkNoList.contains(codeEdit.getText().toString().trim())) {

                                if(batchMode){
                                    // Batch management is enabled.
                                    for (int i=0; i<skNoList.size(); i++) {
                                        if ((upperSkNoList.get(i).equals(codeEdit.getText().toString().trim().toUpperCase()) || altSkNoList.get(i).equals(codeEdit.getText().toString().trim())) && upperSphList.get(i).equals(batchEdit.getText().toString().trim().toUpperCase())) {
                                            codeEdit.setText(skNoList.get(i));
                                            batchEdit.setText(sphList.get(i));
                                            accumulateItem();
                                            new Handler().postDelayed(new Runnable() {
                                                public void run() {
                                                    codeEdit.requestFocus();
                                                }
                                            }, 250);
                                            return false;
                                        }
                                    }
                                    showNotFoundDialog(2,codeEdit.getText().toString().trim());
                                    codeEdit.setText("");
                                }else{
                                    // Batch management is not enabled.
                                    for (int i=0; i<skNoList.size(); i++) {
                                        if (upperSkNoList.get(i).equals(codeEdit.getText().toString().trim().toUpperCase()) || altSkNoList.get(i).equals(codeEdit.getText().toString().trim())) {
                                            codeEdit.setText(skNoList.get(i));
                                            accumulateItem();
                                            new Handler().postDelayed(new Runnable() {
                                                public void run() {
                                                    codeEdit.requestFocus();
                                                }
                                            }, 250);
                                            return false;
                                        }
                                    }
                                    showNotFoundDialog(1,codeEdit.getText().toString().trim());
                                    codeEdit.setText("");
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            codeEdit.requestFocus();
                                        }
                                    }, 250);
                                }

                            }else{
                                Log.d("code_edt", codeEdit.getText().toString().trim());
                                showNotFoundDialog(1,codeEdit.getText().toString().trim());
                                codeEdit.setText("");
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        codeEdit.requestFocus();
                                    }
                                }, 250);
                            }
                        }else{
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    countEdit.requestFocus();
                                }
                            }, 250);
                        }
                    }
                }
                // Returning false here lets the platform also run its default action handling; the
                // delayed focus requests above then take effect after it.
                return false;
            }
        });

        // The batch box is made invisible in both modes. In batch mode it is checked, which shows
        // the batch field through its listener if the box was unchecked. In non-batch mode the
        // column title becomes the item-code label.
        if(!batchMode){
            useBatchCheckBox.setVisibility(View.INVISIBLE);
            itemTitleView.setText(getResources().getString(R.string.inventory_sk_no));
        }else{
            useBatchCheckBox.setVisibility(View.INVISIBLE);
            useBatchCheckBox.setChecked(true);
        }

        // Rows loaded from the working cache are drawn here, and refreshRows also sets rowIndex to
        // their count, so the next addRow id follows on.
        if (codeList.size() != 0) {
            refreshRows();
        }

    }

    /**
     * Opens the zxing scan flow with SkIDScanActivity as the capture screen; the result comes back
     * through onActivityResult.
     */
    private void startScan(){
        new IntentIntegrator(Inventory_mode_b_Ac.this).setCaptureActivity(SkIDScanActivity.class).initiateScan();
    }

    /**
     * Returns false when there is no active network. Otherwise it returns what isAvailable reports
     * for it.
     */
    private boolean isNetworkAvailable() {
        boolean netWorkInfo = false;
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null) {
            netWorkInfo = activeNetwork.isAvailable();
        }
        return netWorkInfo;
    }

    /**
     * Draws the row for the last entry just added to the lists and writes its working record. It
     * reads batchEdit and countEdit, so it must run before those fields are cleared, as
     * accumulateItem does.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void addRow() {
        LayoutParams mMainParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        LayoutParams parmes1 = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        // Label and count field share the row width 3 to 1 through their weights, with zero width
        // set so the weights decide.
        LayoutParams parmes2 = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 3);
        LayoutParams parmes3 = new LayoutParams(LayoutParams.FILL_PARENT, 1);
        // The delete icon is a square with side textSize pixels, so it scales with the screen's
        // text size.
        LayoutParams parmes4 = new LayoutParams(textSize, textSize);

        // The new row is at position size - 1, because accumulateItem has already appended it to
        // all three lists.
        int index = codeList.size();

        LinearLayout itemLayout = new LinearLayout(context);
        itemLayout.setPadding(0, 5, 0, 5);
        itemLayout.setLayoutParams(mMainParams);
        itemLayout.setOrientation(LinearLayout.HORIZONTAL);

        ImageView deleteView = new ImageView(context);
        deleteView.setImageDrawable(getResources().getDrawable(R.mipmap.delete));
        // The delete icon and the count field both get rowIndex as their id, and this equals index
        // - 1 while rowIndex tracks the row count.
        deleteView.setId(rowIndex);
        deleteView.setLayoutParams(parmes4);
        deleteView.setOnClickListener(deleteListener);
        itemLayout.addView(deleteView);

        TextView TV = new TextView(context);
        TV.setPadding(0, 0, 0, 0);
        TV.setGravity(Gravity.CENTER);
        TV.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
        TV.setTextColor(Color.parseColor("#7F7F7F"));
        // A row with a batch shows the batch above the code; without a batch it shows only the
        // code.
        if(batchEdit.getText().toString().trim().equals("")){
            TV.setText(codeList.get(index-1));
        }else{
            TV.setText(batchEdit.getText().toString().trim()+"\n"+codeList.get(index-1));
        }

        TV.setLayoutParams(parmes2);
        itemLayout.addView(TV);

        EditText ET = new EditText(context);
        ET.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
        ET.setPadding(5, 5, 5, 5);
        ET.setGravity(Gravity.CENTER);
        ET.setId(rowIndex);
        // The new row starts with the entered count; countList already holds the same number,
        // parsed from this field.
        ET.setText(countEdit.getText().toString().trim());
        ET.setInputType(InputType.TYPE_CLASS_NUMBER);
        ET.setBackground(getResources().getDrawable(R.drawable.bg_edittext));
        ET.setTextColor(Color.parseColor("#7F7F7F"));
        ET.setLayoutParams(parmes1);
        ET.setOnFocusChangeListener(focusListener);
        countEdits.add(ET);
        itemLayout.addView(ET);

        itemLayout.setGravity(Gravity.CENTER_VERTICAL);

        View view = new View(context);
        view.setLayoutParams(parmes3);
        view.setBackgroundColor(Color.parseColor("#000000"));

        contentLayout.addView(view);
        contentLayout.addView(itemLayout);

        /*********** Cache detail records. ***********/

        InventoryRecord d = new InventoryRecord(0, codeList.get(index-1), batchEdit.getText().toString().trim(),
                countEdit.getText().toString().trim(), inventoryCodeView.getText().toString().trim(),
                date,0,0,whName,warehouseNo,"");
        // The new row is saved to the working cache with mode 3, the same mode refreshRows uses,
        // so a restart or a delete sees it.
        db.insertRecord(d, 3);

        // In auto quantity mode the count stays "1" for the next scan; otherwise the field is
        // emptied so each item needs its own count.
        if(!autoQtyCheckBox.isChecked()){
            countEdit.setText("");
        }
        codeEdit.setText("");
        batchEdit.setText("");

        // Moving rowIndex past the new row keeps the next row's id equal to its list index.
        rowIndex++;
    }

    /**
     * Clears and redraws all rows from the lists, with ids 0 to size - 1. It then rewrites the
     * working cache so it holds exactly these rows.
     */
    private void refreshRows() {
        contentLayout.removeAllViews();
        countEdits.clear();
        // rowIndex is reset and then raised once per row in the loop, so it ends equal to
        // codeList.size(), which addRow relies on.
        rowIndex = 0;
        LayoutParams mMainParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        LayoutParams parmes1 = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        LayoutParams parmes2 = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 3);
        LayoutParams parmes3 = new LayoutParams(LayoutParams.FILL_PARENT, 1);
        LayoutParams parmes4 = new LayoutParams(textSize, textSize);

        int rowCount = codeList.size();
        for (int i = 0; i < rowCount; i++) {
            rowIndex++;

            LinearLayout itemLayout = new LinearLayout(context);
            itemLayout.setPadding(0, 5, 0, 5);
            itemLayout.setLayoutParams(mMainParams);
            itemLayout.setOrientation(LinearLayout.HORIZONTAL);

            ImageView deleteView = new ImageView(context);
            deleteView.setImageDrawable(getResources().getDrawable(R.mipmap.delete));
            deleteView.setId(i);
            deleteView.setLayoutParams(parmes4);
            deleteView.setOnClickListener(deleteListener);
            itemLayout.addView(deleteView);

            TextView TV = new TextView(context);
            TV.setPadding(0, 0, 0, 0);
            TV.setGravity(Gravity.CENTER);
            TV.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
            TV.setTextColor(Color.parseColor("#7F7F7F"));

            // The label comes from batchList, not from batchEdit as in addRow, because rows drawn
            // here are not the ones being entered.
            if(batchList.get(i).equals("")){
                TV.setText(codeList.get(i));
            }else{
                TV.setText(batchList.get(i)+"\n"+codeList.get(i));
            }
            TV.setLayoutParams(parmes2);
            itemLayout.addView(TV);

            EditText ET = new EditText(context);
            ET.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
            ET.setPadding(5, 5, 5, 5);
            ET.setId(i);
            ET.setGravity(Gravity.CENTER);
            // The field shows countList, so a count edited by hand appears here only if
            // focusListener already stored it.
            ET.setText(countList.get(i).toString());
            ET.setInputType(InputType.TYPE_CLASS_NUMBER);
            ET.setBackground(getResources().getDrawable(R.drawable.bg_edittext));
            ET.setTextColor(Color.parseColor("#7F7F7F"));
            ET.setLayoutParams(parmes1);
            countEdits.add(ET);
            ET.setOnFocusChangeListener(focusListener);
            itemLayout.addView(ET);

            itemLayout.setGravity(Gravity.CENTER_VERTICAL);

            View view = new View(context);
            view.setLayoutParams(parmes3);
            view.setBackgroundColor(Color.parseColor("#000000"));
            contentLayout.addView(view);

            contentLayout.addView(itemLayout);

        }

        /*********** Cache details records in the database. ***********/

        db.deleteRecords(inventoryCodeView.getText().toString().trim(), 2);

        // After the deleteRecords call above clears this document's working rows, each row is
        // written again with its current count. A deleted row therefore drops out of the cache.
        for (int i = 0; i < codeList.size(); i++) {
            InventoryRecord d = new InventoryRecord(0, codeList.get(i), batchList.get(i), countList.get(i)+"",
                    inventoryCodeView.getText().toString().trim(), date,0,0,whName,warehouseNo,"");
            db.insertRecord(d, 3);
        }
    }

    /**
     * Adds the entered count to a matching row, or appends a new row. Batch mode matches code and
     * batch exactly; the other mode matches the code only and merges into the first row with that
     * code. countEdit must hold an integer, or parseInt throws.
     */
    private void accumulateItem() {
        if(batchMode){
            for (int i = 0; i < codeList.size(); i++) {
                if (codeList.get(i).equals(codeEdit.getText().toString().trim()) && batchList.get(i).equals(batchEdit.getText().toString().trim())) {
                    // An empty row field is treated as no count yet, so the entered amount
                    // replaces it rather than being added.
                    if (countEdits.get(i).getText().toString().trim().equals("")) {
                        int count = Integer.parseInt(countEdit.getText().toString().trim());
                        countEdits.get(i).setText(count + "");
                        countList.set(i, count);

                        InventoryRecord d = new InventoryRecord(0, codeList.get(i), batchList.get(i), countEdits.get(i).getText().toString().trim(),
                                inventoryCodeView.getText().toString().trim(), date,0,0,whName,warehouseNo,"");
                        db.updateRecord(d, 3, warehouseNo);

                    } else {
                        // The sum starts from the row's text field, not countList. Example: a row
                        // showing 5 and an entered 3 become 8 in both the field and countList,
                        // then in the cache.
                        int cnt = Integer.parseInt(countEdits.get(i).getText().toString().trim());
                        int cntl = Integer.parseInt(countEdit.getText().toString().trim());
                        countEdits.get(i).setText((cnt + cntl) + "");
                        countList.set(i, (cnt + cntl));

                        InventoryRecord d = new InventoryRecord(0, codeList.get(i), batchList.get(i), countEdits.get(i).getText().toString().trim(),
                                inventoryCodeView.getText().toString().trim(), date,0,0,whName,warehouseNo,"");
                        db.updateRecord(d, 3, warehouseNo);
                    }
                    // When merging, only the code is cleared, and the count too unless auto
                    // quantity is on; batchEdit keeps its text.
                    if(!autoQtyCheckBox.isChecked()){
                        countEdit.setText("");
                    }
                    codeEdit.setText("");
                    return;
                }
            }

        }else{
            for (int i = 0; i < codeList.size(); i++) {
                if (codeList.get(i).equals(codeEdit.getText().toString().trim())) {
                    if (countEdits.get(i).getText().toString().trim().equals("")) {
                        int count = Integer.parseInt(countEdit.getText().toString().trim());
                        countEdits.get(i).setText(count + "");
                        countList.set(i, count);

                        InventoryRecord d = new InventoryRecord(0, codeList.get(i), batchList.get(i), countEdits.get(i).getText().toString().trim(),
                                inventoryCodeView.getText().toString().trim(), date,0,0,whName,warehouseNo,"");
                        db.updateRecord(d, 3, warehouseNo);
                    } else {
                        int cnt = Integer.parseInt(countEdits.get(i).getText().toString().trim());
                        int cntl = Integer.parseInt(countEdit.getText().toString().trim());
                        countEdits.get(i).setText((cnt + cntl) + "");
                        countList.set(i, (cnt + cntl));

                        InventoryRecord d = new InventoryRecord(0, codeList.get(i), batchList.get(i), countEdits.get(i).getText().toString().trim(),
                                inventoryCodeView.getText().toString().trim(), date,0,0,whName,warehouseNo,"");
                        db.updateRecord(d, 3, warehouseNo);
                    }
                    if(!autoQtyCheckBox.isChecked()){
                        countEdit.setText("");
                    }
                    codeEdit.setText("");
                    return;
                }
            }
        }

        // No row matched, so the entry is appended to all three lists before addRow draws it from
        // the last index.
        batchList.add(batchEdit.getText().toString().trim());
        codeList.add(codeEdit.getText().toString().trim());
        countList.add(Integer.parseInt(countEdit.getText().toString().trim()));

        addRow();
    }

    /**
     * Receives results from the zxing scanner. A null result means the request was not a scan, and
     * null contents mean the scan was cancelled; both leave the fields untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            if (result.getContents() != null){
                // scanTarget decides the field: 0 runs the code matching, and 1 only fills
                // batchEdit without matching.
                if(scanTarget==0){
                    // sk_id_scanimg is clicked
                    if(autoQtyCheckBox.isChecked()){
                        // With auto quantity, a scanned code goes through the same match as the
                        // check button, with the count fixed at 1.
                        codeEdit.setText(result.getContents());
                        if (upperSkNoList.contains(codeEdit.getText().toString().trim().toUpperCase()) || altSkNoList.contains(codeEdit.getText().toString().trim())) {

                            // Whether to enable lot management.

                            if(batchMode){
                                // Batch management is enabled.
                                for (int i=0; i<skNoList.size(); i++) {
                                    if ((upperSkNoList.get(i).equals(codeEdit.getText().toString().trim().toUpperCase()) || altSkNoList.get(i).equals(codeEdit.getText().toString().trim())) && upperSphList.get(i).equals(batchEdit.getText().toString().trim().toUpperCase())) {
                                        codeEdit.setText(skNoList.get(i));
                                        batchEdit.setText(sphList.get(i));
                                        accumulateItem();
                                        // Opening the scanner again after each add gives
                                        // continuous scanning, which stops when a scan is
                                        // cancelled or a code is not found.
                                        startScan();
                                        return;
                                    }
                                }
                                showNotFoundDialog(2,codeEdit.getText().toString().trim());
                                codeEdit.setText("");
                            }else{
                                // Batch management is not enabled.
                                for (int i=0; i<skNoList.size(); i++) {
                                    if (upperSkNoList.get(i).equals(codeEdit.getText().toString().trim().toUpperCase()) || altSkNoList.get(i).equals(codeEdit.getText().toString().trim())) {
                                        codeEdit.setText(skNoList.get(i));
                                        accumulateItem();
                                        startScan();
                                        return;
                                    }
                                }
                                showNotFoundDialog(1,codeEdit.getText().toString().trim());
                                codeEdit.setText("");
                            }

                        }else{
                            showNotFoundDialog(1,codeEdit.getText().toString().trim());
                            codeEdit.setText("");
                        }
                    }else{
                        // Without auto quantity, the scanned code is placed in the field and focus
                        // moves to the count, which the user then confirms with the check button.
                        codeEdit.setText(result.getContents());
                        countEdit.requestFocus();
                    }
                }else{
                    // SKBatchScanImage is clicked
                    batchEdit.setText(result.getContents());
                }
            }
        }
    }

    /*********** Rewrite the return key. ***********/

    @Override
    public void onBackPressed() {
        // Back does not leave directly. After two confirmations it discards the working rows of
        // this document and closes the screen without saving.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.checkout2)+"\n"+getResources().getString(R.string.checkout3));
        builder.setTitle(getResources().getString(R.string.checkout));
        builder.setCancelable(false);
        // As in the delete dialog, ok is on the negative button and leads to a second
        // confirmation; cancel on the positive button only closes.
        builder.setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Inventory_mode_b_Ac.this);
                builder.setMessage(getResources().getString(R.string.checkout2)+"\n"+getResources().getString(R.string.checkout3));
                builder.setTitle(getResources().getString(R.string.checkout));
                builder.setCancelable(false);
                builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the working rows of this document are deleted. Headers and details
                        // saved earlier by upload or later-save are not touched here.
                        db.deleteRecords(inventoryCodeView.getText().toString().trim(), 2);
                        dialog.dismiss();
                        finish();
                    }
                });
                builder.create().show();

                dialog.dismiss();
            }
        });
        builder.setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Setup runs in this order: layout, network service, batch flag, DAO and loading view, then
     * initViews, which uses all of them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inventory_mode_b);

        connectivityManager = (ConnectivityManager) this.getSystemService(this.CONNECTIVITY_SERVICE);

        // The batch flag is read before initViews, because the checkbox setup and the match rules
        // depend on it.
        batchMode = AppSettings.getInstance().isUseBatch();

        db = new InventoryDao(this);
        progressDialog = new LoadingDialog(this);

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The DAO opened in onCreate is closed here when the activity is destroyed.
        db.close();
        Log.d("onDestroy", "onDestroy");
    }

}
