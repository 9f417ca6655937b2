/*
 * Lets the user enter a code on a barcode-scanning screen, looks up the matching record through
 * the ERP web service, and opens a detail screen for it. A tap on the save button picks a SQL
 * filter by MainActivity's menu mode and starts QueryThread. QueryThread first requests a session
 * pass key, then asks for the header fields and copies them into the activity's string fields. It
 * reports one integer code through messageHandler, which reads those same fields and either shows
 * a toast or packs them into an Intent. The fields are shared between the worker thread and the
 * handler, and a later tap starts another thread that overwrites them.
 */
package com.erp.lys.lybiz.PickMaterial;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.erp.lys.lybiz.Combination.CombinationInfoActivity;
import com.erp.lys.lybiz.Main.MainActivity;
import com.erp.lys.lybiz.R;
import com.erp.lys.lybiz.Tool.ErpWebServiceClient;
import com.erp.lys.lybiz.Tool.ServiceRequest;
import com.erp.lys.lybiz.Tool.dialog.LoadingDialog;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends the journeyapps CaptureActivity so the scanner view comes from this screen's own layout,
 * which also holds the code input and the save button.
 */
public class PickMatScanActivity extends CaptureActivity {
    /**
     * Dismissed by messageHandler in each branch that handles a result code without throwing.
     */
    private LoadingDialog progressDialog;

    private Button saveButton;

    private EditText codeInput;

    /**
     * scanCode is the trimmed text of code_txt at tap time and sqlCondition is the filter chosen
     * for the menu mode; both are written on the main thread and read by QueryThread.
     */
    private String scanCode, sqlCondition;

    /**
     * Header values filled by QueryThread and read by messageHandler for the Intent extras. A JSON
     * null becomes an empty string for the number, date, name and text fields, and "0" for the
     * amount, decimal, quantity, contact and sk fields. An empty spNo tells the handler there is
     * no usable record.
     */
    private String spNo, spDate, ctNo, ctName, skNo, skName, rateName, totalCost, taxCost,
            grossTotal, totalRecord, totalSum, udec, tdec, sdec, contact, qty, wrNo, skDh, bzcNo, zcNo;

    /**
     * Called by CaptureActivity during creation to supply the scanner view. It also sets the
     * layout and wires the save button, so R.layout.zxctest must contain the save_btn, code_txt
     * and zxing_barcode_scanner ids for the set-up to work.
     */
    @Override
    protected CompoundBarcodeView initializeContent() {
        setContentView(R.layout.zxctest);

        progressDialog = new LoadingDialog(this);

        saveButton = (Button) findViewById(R.id.save_btn);
        codeInput = (EditText) findViewById(R.id.code_txt);

        // Each tap launches its own QueryThread, so taps in quick succession run lookups at the
        // same time, and all of them write the same fields.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Modes 7 to 9 match headers that have a BMSLIPDT detail row where MD_BTKNUM,
                // passed through dbo.crounds to 4 places, is below (MD_AQTY + MD_ABQTY) times
                // MD_RQTY passed through the same call. Nulls count as 0, 0, 0 and 1. Modes 10 to
                // 12 test the header's own MP_SLIP_FG, MP_QCQTY and MP_ZCNO. Modes 7 and 10 use
                // flag '5', 8 and 11 use '9', and 9 and 12 use 'c'. Any other mode leaves
                // sqlCondition at its previous value, which is null before the first matching tap.
                switch (MainActivity.getMenuMode()) {
                    case 7:
                        // Every condition also requires MP_CHECK=1 and null MP_SDTE and MP_ETDTE.
                        // The '@v1@' marker sits where mp_no is matched, and the code itself is
                        // sent separately as whereValue.
                        sqlCondition = "mp_no = '@v1@' and MP_CHECK=1 and (MP_SDTE IS NULL)  and (MP_ETDTE IS NULL) and MP_NO in (select distinct md_no from BMSLIPDT where md_slip_fg='5'  and dbo.crounds(isnull(MD_BTKNUM,0),4)<dbo.crounds((isnull(MD_AQTY,0)+isnull(MD_ABQTY,0))*isnull(MD_RQTY,1),4))";
                        break;
                    case 8:
                        sqlCondition = "mp_no = '@v1@' and MP_CHECK=1 and (MP_SDTE IS NULL)  and (MP_ETDTE IS NULL) and MP_NO in (select distinct md_no from BMSLIPDT where md_slip_fg='9'  and dbo.crounds(isnull(MD_BTKNUM,0),4)<dbo.crounds((isnull(MD_AQTY,0)+isnull(MD_ABQTY,0))*isnull(MD_RQTY,1),4))";
                        break;
                    case 9:
                        sqlCondition = "mp_no = '@v1@' and MP_CHECK=1 and (MP_SDTE IS NULL)  and (MP_ETDTE IS NULL) and MP_NO in (select distinct md_no from BMSLIPDT where md_slip_fg='c'  and dbo.crounds(isnull(MD_BTKNUM,0),4)<dbo.crounds((isnull(MD_AQTY,0)+isnull(MD_ABQTY,0))*isnull(MD_RQTY,1),4))";
                        break;
                    case 10:
                        sqlCondition = "mp_no = '@v1@' and (MP_SLIP_FG='5' and MP_CHECK=1 and (MP_SDTE IS NULL)  and (MP_ETDTE IS NULL) And (Isnull(MP_QCQTY,0)=0 Or Isnull(MP_ZCNO,'')<>''))";
                        break;
                    case 11:
                        sqlCondition = "mp_no = '@v1@' and (MP_SLIP_FG='9' and MP_CHECK=1 and (MP_SDTE IS NULL)  and (MP_ETDTE IS NULL) And (Isnull(MP_QCQTY,0)=0 Or Isnull(MP_ZCNO,'')<>''))";
                        break;
                    case 12:
                        sqlCondition = "mp_no = '@v1@' and (MP_SLIP_FG='c' and MP_CHECK=1 and (MP_SDTE IS NULL)  and (MP_ETDTE IS NULL) And (Isnull(MP_QCQTY,0)=0 Or Isnull(MP_ZCNO,'')<>''))";
                        break;
                }

                // Trimming drops whitespace around the entered code; an empty field still starts a
                // query.
                scanCode = codeInput.getText().toString().trim();

                // The web service calls block, so they run off the main thread, and results come
                // back only through messageHandler.
                QueryThread queryThread = new QueryThread();
                queryThread.start();
            }
        });

        return (CompoundBarcodeView) findViewById(R.id.zxing_barcode_scanner);
    }

    /**
     * Runs one lookup: session pass key, then one data-out request, then parsing. Each path it can
     * take ends with a single message whose obj is 0, 1 or 2.
     */
    class QueryThread extends Thread {
        @Override
        public void run() {
            super.run();
            ServiceRequest request = new ServiceRequest();
            ErpWebServiceClient.requestPassKeyAppFromSession(request);

            try {
                // A resultCode of 99 or a negative pass key ends the lookup with code 0. A pass
                // key that is null or not an integer makes parseInt throw, and the catch below
                // turns that into the same code 0.
                if (request.resultCode == 99 || Integer.parseInt(request.passKey) < 0) {
                    Message msg = new Message();
                    msg.obj = 0;
                    messageHandler.sendMessage(msg);

                    return;
                }
            } catch (Exception e) {
                Log.e("Login", "Login : " + e.toString());

                Message msg = new Message();
                msg.obj = 0;
                messageHandler.sendMessage(msg);

                return;
            }

            // Sub kinds 0, 1 and 2 each select their own akdCode. Any other value leaves akdCode
            // as the new request had it. The same sub kind is later passed on as the "which"
            // extra.
            switch (MainActivity.getSubKind()) {
                case 0:
                    request.akdCode = "0000AB";
                    break;
                case 1:
                    request.akdCode = "0000AC";
                    break;
                case 2:
                    request.akdCode = "0000AD";
                    break;
            }

            // Names the header columns to return. The parser below reads the matching upper-case
            // keys, so adding a field means adding it here and in both parsing branches.
            request.fields = "mp_date,mp_no,mp_ctno,mp_ctnm,mp_rate_nm,mp_sumcost,mp_udec,mp_sdec,mp_tdec,mp_skno,mp_sknm,mp_aqty,mp_wrno,mp_skdh,mp_bzcno,mp_zcno";
            request.detailFields = "";
            request.whereClause = sqlCondition;
            request.whereValue = scanCode;
            request.recordCount = 0;
            request.mode = "11000000000000000000";
            request.order = "";

            ErpWebServiceClient.dataOutForJson(request);

            // A resultCode of 99 from the data request is reported as code 0, the same as a failed
            // pass-key step.
            if (request.resultCode == 99) {
                Message msg = new Message();
                msg.obj = 0;
                messageHandler.sendMessage(msg);
            } else {
                try {
                    // The response nests JSON in strings: DocumentElement holds LYDATAOUT with the
                    // status fields and LYDATATITLE with the records, and each level is parsed
                    // again from its string form. A missing key at any level throws and is
                    // reported as code 1.
                    JSONObject jsonTemp = new JSONObject(request.response);
                    JSONObject jsonDoc = new JSONObject(jsonTemp.getString("DocumentElement"));

                    JSONObject jsonData = new JSONObject(jsonDoc.getString("LYDATAOUT"));
                    String errNumValue = jsonData.getString("errnum");
                    jsonData.getString("itmpnm");

                    // Any errnum other than the text "0" is shown as a connection failure, code 0.
                    if (!errNumValue.equals("0")) {
                        Message msg = new Message();
                        msg.obj = 0;
                        messageHandler.sendMessage(msg);
                    } else {
                        String recordNumValue = jsonData.getString("itotrec");

                        // itotrec is compared as text, and "0" means no matching records, reported
                        // as code 1.
                        if (recordNumValue.equals("0")) {
                            Message msg = new Message();
                            msg.obj = 1;
                            messageHandler.sendMessage(msg);
                        } else {

                            String titleValue = jsonDoc.getString("LYDATATITLE");

                            // With exactly one record, LYDATATITLE holds a single object;
                            // otherwise it holds an array. Parsing the wrong shape throws and is
                            // reported as code 1.
                            if (recordNumValue.equals("1")) {
                                String recordValue = titleValue;
                                JSONObject jsonRecord = new JSONObject(recordValue);

                                // getString throws if a key is absent, and a JSON null comes back
                                // as the text "null", which is replaced by the field's default.
                                if (jsonRecord.getString("MP_NO").equals("null"))
                                    spNo = "";
                                else
                                    spNo = jsonRecord.getString("MP_NO");

                                if (jsonRecord.getString("MP_DATE").equals("null"))
                                    spDate = "";
                                else
                                    spDate = jsonRecord.getString("MP_DATE");

                                if (jsonRecord.getString("MP_CTNO").equals("null"))
                                    ctNo = "";
                                else
                                    ctNo = jsonRecord.getString("MP_CTNO");

                                if (jsonRecord.getString("MP_CTNM").equals("null"))
                                    ctName = "";
                                else
                                    ctName = jsonRecord.getString("MP_CTNM");

                                if (jsonRecord.getString("MP_RATE_NM").equals("null"))
                                    rateName = "";
                                else
                                    rateName = jsonRecord.getString("MP_RATE_NM");

                                if (jsonRecord.getString("MP_SUMCOST").equals("null"))
                                    totalCost = "0";
                                else
                                    totalCost = jsonRecord.getString("MP_SUMCOST");

                                if (jsonRecord.getString("MP_SUMCOST").equals("null"))
                                    taxCost = "0";
                                else
                                    taxCost = jsonRecord.getString("MP_SUMCOST");

                                if (jsonRecord.getString("MP_SUMCOST").equals("null"))
                                    grossTotal = "0";
                                else
                                    grossTotal = jsonRecord.getString("MP_SUMCOST");

                                if (jsonRecord.getString("MP_SUMCOST").equals("null"))
                                    totalRecord = "0";
                                else
                                    totalRecord = jsonRecord.getString("MP_SUMCOST");

                                if (jsonRecord.getString("MP_SUMCOST").equals("null"))
                                    totalSum = "0";
                                else
                                    totalSum = jsonRecord.getString("MP_SUMCOST");

                                if (jsonRecord.getString("MP_UDEC").equals("null"))
                                    udec = "0";
                                else
                                    udec = jsonRecord.getString("MP_UDEC");

                                if (jsonRecord.getString("MP_TDEC").equals("null"))
                                    tdec = "0";
                                else
                                    tdec = jsonRecord.getString("MP_TDEC");

                                if (jsonRecord.getString("MP_SDEC").equals("null"))
                                    sdec = "0";
                                else
                                    sdec = jsonRecord.getString("MP_SDEC");

                                if (jsonRecord.getString("MP_CTNO").equals("null"))
                                    contact = "0";
                                else
                                    contact = jsonRecord.getString("MP_CTNO");

                                if (jsonRecord.getString("MP_SKNO").equals("null"))
                                    skNo = "0";
                                else
                                    skNo = jsonRecord.getString("MP_SKNO");

                                if (jsonRecord.getString("MP_SKNM").equals("null"))
                                    skName = "0";
                                else
                                    skName = jsonRecord.getString("MP_SKNM");

                                if (jsonRecord.getString("MP_AQTY").equals("null"))
                                    qty = "0";
                                else
                                    qty = jsonRecord.getString("MP_AQTY");

                                if (jsonRecord.getString("MP_WRNO").equals("null"))
                                    wrNo = "";
                                else
                                    wrNo = jsonRecord.getString("MP_WRNO");

                                if (jsonRecord.getString("MP_SKDH").equals("null"))
                                    skDh = "";
                                else
                                    skDh = jsonRecord.getString("MP_SKDH");

                                if (jsonRecord.getString("MP_BZCNO").equals("null"))
                                    bzcNo = "";
                                else
                                    bzcNo = jsonRecord.getString("MP_BZCNO");

                                if (jsonRecord.getString("MP_ZCNO").equals("null"))
                                    zcNo = "";
                                else
                                    zcNo = jsonRecord.getString("MP_ZCNO");
                            } else {
                                // Every array element overwrites the same fields, so only the last
                                // record survives. For example, with itotrec "3" the Intent
                                // carries the third record's MP_NO and amounts.
                                JSONArray jsonRecord = new JSONArray(titleValue);

                                for (int i = 0; i < jsonRecord.length(); i++) {
                                    // Each element is read as a string and parsed again, so an
                                    // element that is an object is first turned into its JSON
                                    // text.
                                    String recordValue = jsonRecord.getString(i);
                                    JSONObject json = new JSONObject(recordValue);

                                    if (json.getString("MP_NO").equals("null"))
                                        spNo = "";
                                    else
                                        spNo = json.getString("MP_NO");

                                    if (json.getString("MP_DATE").equals("null"))
                                        spDate = "";
                                    else
                                        spDate = json.getString("MP_DATE");

                                    if (json.getString("MP_CTNO").equals("null"))
                                        ctNo = "";
                                    else
                                        ctNo = json.getString("MP_CTNO");

                                    if (json.getString("MP_CTNM").equals("null"))
                                        ctName = "";
                                    else
                                        ctName = json.getString("MP_CTNM");

                                    if (json.getString("MP_RATE_NM").equals("null"))
                                        rateName = "";
                                    else
                                        rateName = json.getString("MP_RATE_NM");

                                    if (json.getString("MP_SUMCOST").equals("null"))
                                        totalCost = "0";
                                    else
                                        totalCost = json.getString("MP_SUMCOST");

                                    if (json.getString("MP_SUMCOST").equals("null"))
                                        taxCost = "0";
                                    else
                                        taxCost = json.getString("MP_SUMCOST");

                                    if (json.getString("MP_SUMCOST").equals("null"))
                                        grossTotal = "0";
                                    else
                                        grossTotal = json.getString("MP_SUMCOST");

                                    if (json.getString("MP_SUMCOST").equals("null"))
                                        totalRecord = "0";
                                    else
                                        totalRecord = json.getString("MP_SUMCOST");

                                    if (json.getString("MP_SUMCOST").equals("null"))
                                        totalSum = "0";
                                    else
                                        totalSum = json.getString("MP_SUMCOST");

                                    if (json.getString("MP_UDEC").equals("null"))
                                        udec = "0";
                                    else
                                        udec = json.getString("MP_UDEC");

                                    if (json.getString("MP_TDEC").equals("null"))
                                        tdec = "0";
                                    else
                                        tdec = json.getString("MP_TDEC");

                                    if (json.getString("MP_SDEC").equals("null"))
                                        sdec = "0";
                                    else
                                        sdec = json.getString("MP_SDEC");

                                    if (json.getString("MP_CTNO").equals("null"))
                                        contact = "0";
                                    else
                                        contact = json.getString("MP_CTNO");

                                    if (json.getString("MP_SKNO").equals("null"))
                                        skNo = "0";
                                    else
                                        skNo = json.getString("MP_SKNO");

                                    if (json.getString("MP_SKNM").equals("null"))
                                        skName = "0";
                                    else
                                        skName = json.getString("MP_SKNM");

                                    if (json.getString("MP_AQTY").equals("null"))
                                        qty = "0";
                                    else
                                        qty = json.getString("MP_AQTY");

                                    if (json.getString("MP_WRNO").equals("null"))
                                        wrNo = "";
                                    else
                                        wrNo = json.getString("MP_WRNO");

                                    if (json.getString("MP_SKDH").equals("null"))
                                        skDh = "";
                                    else
                                        skDh = json.getString("MP_SKDH");

                                    if (json.getString("MP_BZCNO").equals("null"))
                                        bzcNo = "";
                                    else
                                        bzcNo = json.getString("MP_BZCNO");

                                    if (json.getString("MP_ZCNO").equals("null"))
                                        zcNo = "";
                                    else
                                        zcNo = json.getString("MP_ZCNO");
                                }
                            }


                            // Code 2 is sent after either branch has filled the fields. The
                            // handler still checks spNo, so a record whose MP_NO was null ends as
                            // no results.
                            Message msg = new Message();
                            msg.obj = 2;
                            messageHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    // Parse errors, missing keys and wrong shapes all land here and are shown as
                    // no results rather than as a connection failure.
                    Log.e("TAG", "QueryListFragment LyDataOut : " + e.toString());

                    Message msg = new Message();
                    msg.obj = 1;
                    messageHandler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Built during activity construction, so the no-argument Handler binds to the main thread's
     * Looper and may touch views. Codes: 0 means connection failed, 1 means no results, 2 means
     * the fields hold a record.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Intent intent;
            Bundle spData;

            try {
                // msg.obj holds a boxed Integer, so equals(0) and equals(1) compare values; any
                // other code, such as 2, falls through to the spNo check.
                if (msg.obj.equals(0)) {
                    Toast.makeText(PickMatScanActivity.this, getResources().getString(R.string.connection_failed), Toast.LENGTH_SHORT).show();

                    progressDialog.dismiss();
                } else if (msg.obj.equals(1)) {
                    Toast.makeText(PickMatScanActivity.this, getResources().getString(R.string.no_results), Toast.LENGTH_SHORT).show();

                    progressDialog.dismiss();
                } else if (spNo.equals("")) {
                    Toast.makeText(PickMatScanActivity.this, getResources().getString(R.string.no_results), Toast.LENGTH_SHORT).show();

                    progressDialog.dismiss();
                } else {
                    progressDialog.dismiss();

                    intent = new Intent();
                    spData = new Bundle();
                    // Keys are plain strings with mixed sp_ and mp_ prefixes, and any reader of
                    // this Intent must use these exact names.
                    spData.putString("sp_no", spNo);
                    spData.putString("sp_date", spDate);
                    spData.putString("sp_ctno", ctNo);
                    spData.putString("sp_ctname", ctName);
                    spData.putString("sp_skno", skNo);
                    spData.putString("sp_skname", skName);
                    spData.putString("sp_rate_nm", rateName);
                    spData.putString("sp_tot", totalCost);
                    spData.putString("sp_tax", taxCost);
                    spData.putString("sp_total", grossTotal);
                    spData.putString("sp_tal_rec", totalRecord);
                    spData.putString("sp_talsum", totalSum);
                    spData.putString("sp_udec", udec);
                    spData.putString("sp_tdec", tdec);
                    spData.putString("sp_sdec", sdec);

                    spData.putString("sp_qty", qty);
                    spData.putString("mp_wrno", wrNo);
                    spData.putString("mp_skdh", skDh);
                    spData.putString("mp_bzcno", bzcNo);
                    spData.putString("mp_zcno", zcNo);
                    spData.putString("sp_contact", contact);
                    // which carries the sub kind that also chose the akdCode for the query.
                    spData.putInt("which", MainActivity.getSubKind());
                    intent.putExtras(spData);

                    // Modes 7-9 open the pick material details, every other mode the combination details
                    if (MainActivity.getMenuMode() != 7 && MainActivity.getMenuMode() != 8 && MainActivity.getMenuMode() != 9) {
                        intent.setClass(PickMatScanActivity.this, CombinationInfoActivity.class);
                    } else {
                        intent.setClass(PickMatScanActivity.this, PickMatInfoActivity.class);
                    }

                    // This screen is not finished, so it stays on the back stack and another code
                    // can be entered after returning.
                    startActivity(intent);
                }
            } catch (Exception e) {
                Log.e("handlerException", e.toString());
            }
        }
    };
}
