/*
 * Lets the user scan or type a slip number, looks that slip up through the ERP web service on a
 * worker thread, and opens SeizedInfoActivity with the slip header. The save button picks a where
 * clause from MainActivity.getSubKind() and getMakeKind(), stores it in query with the trimmed
 * input in scanCode, and starts QueryThread. The thread checks the session pass key, picks the
 * service code, field list and JSON key names for the same kind, copies the returned record into
 * the slip fields, and posts an Integer code to messageHandler. The handler shows a toast and
 * closes on codes 0 and 1 or an empty slip number, and otherwise forwards the values in a Bundle.
 */
package com.erp.lys.lybiz.Seized;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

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
 * Runs as a zxing capture screen; the layout from initializeContent adds a text box and a save
 * button, and in this class a lookup starts only from that button.
 */
public class SeizedScanActivity extends CaptureActivity {

    /**
     * Header values of the found slip, written by QueryThread before it posts code 2 and read by
     * messageHandler; text values become "" and amount or decimal values "0" when the service
     * returns null.
     */
    private String slipNo;
    private String slipDate;
    private String customerNo;
    private String customerName;
    private String rateName;
    private String total;
    private String tax;
    private String grandTotal;
    private String talRec;
    private String talSum;
    private String udec;
    private String tdec;
    private String sdec;
    private String contact;

    /**
     * JSON key names used to read the result row; these defaults match the sp_ fields requested
     * when getSubKind() is 0, and QueryThread overwrites them for kinds 1 and 2. As instance
     * fields, any new value stays for later runs in the same activity.
     */
    private String keyNo = "SP_NO";
    private String keyDate = "SP_DATE";
    private String keyCtNo = "SP_CTNO";
    private String keyCtName = "SP_CTNAME";
    private String keyRateNm = "SP_RATE_NM";
    private String keyTot = "SP_TOT";
    private String keyTax = "SP_TAX";
    private String keyTotal = "SP_TOTAL";
    private String keyTalRec = "SP_TAL_REC";
    private String keyTalSum = "SP_TALSUM";
    private String keyUdec = "SP_UDEC";
    private String keyTdec = "SP_TDEC";
    private String keySdec = "SP_SDEC";
    private String keyContact = "SP_CONTACT";

    /**
     * Sent as request.detailFields: sd_id for kind 0, od_no for kind 1 and md_swno for kind 2.
     */
    private String keySdId = "sd_id";

    private LoadingDialog progressDialog;
    private EditText codeInput;
    private Button saveButton;

    private String query;
    /**
     * Trimmed text of code_txt at the moment of the click, sent to the service as whereValue.
     */
    private String scanCode;

    /**
     * Called by CaptureActivity to build the screen; the layout must be set before the
     * findViewById calls, and the barcode view of that layout is returned for the base class to
     * use.
     */
    @Override
    protected CompoundBarcodeView initializeContent() {
        setContentView(R.layout.zxctest);

        progressDialog = new LoadingDialog(SeizedScanActivity.this);
        saveButton = (Button) findViewById(R.id.save_btn);
        codeInput = (EditText) findViewById(R.id.code_txt);
        // Each click reads the kinds from MainActivity again, so a change of kind takes effect on
        // the next click.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kind 0 takes sp_no slips with flag 2 and both checks set that no STKSLIP row
                // references through CHS_SPNO.
                if (MainActivity.getSubKind() == 0) {
                    query = "sp_no = '@v1@' AND (SP_SLIP_FG = '2') AND (SP_WXKIND = '') AND (SP_NO NOT IN " +
                            " (SELECT CHS_SPNO FROM  STKSLIP)) AND (SP_CHECK = 1) AND (SP_CHECK2 = 1)";
                } else if (MainActivity.getSubKind() == 1) {
                    // Kind 1 takes checked class 1 orders that still have quantity left after
                    // OD_QCQTY, have no unchecked change pending in SORDER_CHANGE, and whose line
                    // key od_no@seqfld appears in the inner subquery.
                    query = "or_no = '@v1@' and or_check=1 and od_class ='1' and OD_QTY-isnull(OD_QCQTY,0) >0 and  " +
                            "(or_no not in (select or_no from  SORDER_CHANGE BB where BB.or_class='1' and BB.or_check<>1)) " +
                            "AND  isnull(od_pricefg,0)=0  and od_is_pack ='0' and od_no+'@'+cast(od_seqfld as nvarchar(10)) in " +
                            "(select distinct yy.od_no+'@'+cast(yy.od_seqfld as nvarchar(10)) from sorder xx inner join sorddt yy " +
                            "on (xx.or_no=yy.od_no and xx.or_class=yy.od_class) where xx.or_class='1' and " +
                            "(isnull(xx.or_role,0)=0 or (isnull(xx.or_role,0)=1 and isnull(yy.od_status,0)=0)) )";
                } else if (MainActivity.getSubKind() == 2) {
                    // The three kind 2 clauses differ only in the MP_SLIP_FG value; a make kind
                    // outside 0 to 2 leaves query unchanged.
                    switch (MainActivity.getMakeKind()) {
                        case 0:
                            // MP_SDTE counts as unset when it is null or 1900/01/01, since ISNULL
                            // maps null onto that same date.
                            query = "mp_no = '@v1@' and (MP_SLIP_FG = '5') AND (MP_CHECK = 1) AND (MP_CHECK2 = 1) " +
                                "AND (ISNULL(MP_SDTE, '1900/01/01') = '1900/01/01')";
                            break;
                        case 1:
                            query = "mp_no = '@v1@' and (MP_SLIP_FG = '9') AND (MP_CHECK = 1) AND (MP_CHECK2 = 1) " +
                                    "AND (ISNULL(MP_SDTE, '1900/01/01') = '1900/01/01')";
                            break;
                        case 2:
                            query = "mp_no = '@v1@' and (MP_SLIP_FG = 'c') AND (MP_CHECK = 1) AND (MP_CHECK2 = 1) "+
                                    "AND (ISNULL(MP_SDTE, '1900/01/01') = '1900/01/01')";
                            break;
                        default:
                            break;
                    }
                }

                // Read on the main thread before the worker starts, so the thread never touches
                // the EditText.
                scanCode = codeInput.getText().toString().trim();

                // The network call runs off the main thread, and its result comes back only
                // through messageHandler.
                new QueryThread().start();
            }
        });

        return (CompoundBarcodeView) findViewById(R.id.zxing_barcode_scanner);
    }

    // 处理调用结果
    public Handler messageHandler = new Handler() {
        // Bound to the thread that creates the activity, so this runs on the UI thread where
        // toasts, dialogs and startActivity are allowed. msg.obj carries a boxed Integer: 0 for a
        // connection or login failure, 1 for a reply that could not be read, 2 when the slip
        // fields were filled.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            try {
                // equals(0) compares against a boxed Integer, which matches the int values the
                // thread stores in msg.obj.
                if (msg.obj.equals(0)) {
                    // 联网失败
                    Toast.makeText(SeizedScanActivity.this, getResources().getString(R.string.connection_failed),
                            Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    finish();
                } else if (msg.obj.equals(1)) {
                    // 没有数据
                    Toast.makeText(SeizedScanActivity.this, getResources().getString(R.string.no_results),
                            Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    finish();
                } else if (slipNo.equals("")) {
                    // 没有数据
                    Toast.makeText(SeizedScanActivity.this, getResources().getString(R.string.no_results),
                            Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    finish();
                } else {
                    // Code 2 with a non-empty slip number forwards every field under the fixed sp_
                    // keys whatever the kind, so for kind 1 sp_no holds OR_NO and for kind 2
                    // sp_tot holds MP_SKNM.
                    progressDialog.dismiss();
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("sp_no", slipNo);
                    bundle.putString("sp_date", slipDate);
                    bundle.putString("sp_ctno", customerNo);
                    bundle.putString("sp_ctname", customerName);
                    bundle.putString("sp_rate_nm", rateName);
                    bundle.putString("sp_tot", total);
                    bundle.putString("sp_tax", tax);
                    bundle.putString("sp_total", grandTotal);
                    bundle.putString("sp_tal_rec", talRec);
                    bundle.putString("sp_talsum", talSum);
                    bundle.putString("sp_udec", udec);
                    bundle.putString("sp_tdec", tdec);
                    bundle.putString("sp_sdec", sdec);
                    bundle.putString("sp_contact", contact);
                    // which and makeKind tell the info screen which kind of slip the sp_ values
                    // came from.
                    bundle.putInt("which", MainActivity.getSubKind());
                    bundle.putInt("makeKind", MainActivity.getMakeKind());
                    intent.putExtras(bundle);
                    intent.setClass(SeizedScanActivity.this, SeizedInfoActivity.class);
                    startActivity(intent);
                    // Finishing removes the scanner from the back stack, so pressing back on the
                    // info screen does not return here.
                    SeizedScanActivity.this.finish();
                }
            } catch (Exception ex) {
                // Any exception here is only logged, and the screen stays as it is.
                Log.e("handlerException", ex.toString());
            }
        }
    };

    // 按扫描的单号查询单据
    class QueryThread extends Thread {
        /**
         * One run performs the whole lookup, and each of its return paths posts exactly one
         * message to messageHandler.
         */
        @Override
        public void run() {
            super.run();

            // 创建Webservice
            ServiceRequest request = new ServiceRequest();

            // Fills request.resultCode and request.passKey from the current session; both are
            // checked before any data request goes out.
            ErpWebServiceClient.requestPassKeyAppFromSession(request);

            try {
                // A passKey that is not numeric throws here and ends in the catch below, so it
                // is reported the same way as a failed login (0).
                if (request.resultCode == 99 || (Integer.parseInt(request.passKey) < 0)) {
                    Message msg = new Message();
                    msg.obj = 0;
                    messageHandler.sendMessage(msg);
                    return;
                }
            } catch (Exception ex) {
                Log.e("Login", "Login : " + ex.toString());
                Message msg = new Message();
                msg.obj = 0;
                messageHandler.sendMessage(msg);
                return;
            }

            // Sets the service code and field list, and repoints the key fields to the column
            // names the reply uses for that kind; kind 0 leaves the keys as they are.
            switch (MainActivity.getSubKind()) {
                case 0:
                    // Field names go out in lower case but are read back with upper-case keys;
                    // getString is case-sensitive, so a name the reply lacks in that form ends in
                    // code 1.
                    request.akdCode = "0000A1";
                    request.fields = "sp_date,sp_no,sp_ctno,sp_ctname,sp_rate_nm,sp_tot,sp_tax,sp_total," +
                            "sp_tal_rec,sp_talsum,sp_udec,sp_tdec,sp_sdec,sp_contact";
                    break;
                case 1:
                    request.akdCode = "0000A9";
                    request.fields = "or_date1,or_no,or_ctno,or_ctname,or_rate_nm,or_tot,or_tax,or_sum," +
                            "or_tal_rec,or_talsum,or_udec,or_tdec,or_sdec,or_contact";
                    keyNo = "OR_NO";
                    keyDate = "OR_DATE1";
                    keyCtNo = "OR_CTNO";
                    keyCtName = "OR_CTNAME";
                    keyRateNm = "OR_RATE_NM";
                    keyTot = "OR_TOT";
                    keyTax = "OR_TAX";
                    keyTotal = "OR_SUM";
                    keyTalRec = "OR_TAL_REC";
                    keyTalSum = "OR_TALSUM";
                    keyUdec = "OR_UDEC";
                    keyTdec = "OR_TDEC";
                    keySdec = "OR_SDEC";
                    keyContact = "OR_CONTACT";

                    keySdId = "od_no";
                    break;
                case 2:
                    // Any make kind other than 0 or 1 uses 0000AD, while the click handler sets a
                    // where clause only for make kinds 0 to 2.
                    if (MainActivity.getMakeKind() == 0) {
                        request.akdCode = "0000AB";
                    } else if (MainActivity.getMakeKind() == 1) {
                        request.akdCode = "0000AC";
                    } else {
                        request.akdCode = "0000AD";
                    }
                    request.fields = "mp_date,mp_no,mp_ctno,mp_ctnm,mp_rate_nm,mp_sumcost,mp_udec," +
                            "mp_sdec,mp_tdec,mp_skno,mp_sknm";
                    keyNo = "MP_NO";
                    keyDate = "MP_DATE";
                    keyCtNo = "MP_CTNO";
                    keyCtName = "MP_SKNO";
                    keyRateNm = "MP_RATE_NM";
                    // Kind 2 requests no total, tax or tally columns, so these five keys all read
                    // MP_SKNM, customer name reads MP_SKNO and contact reads MP_CTNO; the info
                    // screen receives that column text in the amount slots.
                    keyTot = "MP_SKNM";
                    keyTax = "MP_SKNM";
                    keyTotal = "MP_SKNM";
                    keyTalRec = "MP_SKNM";
                    keyTalSum = "MP_SKNM";
                    keyUdec = "MP_UDEC";
                    keyTdec = "MP_TDEC";
                    keySdec = "MP_SDEC";
                    keyContact = "MP_CTNO";

                    keySdId = "md_swno";
                    break;
                default:
                    break;
            }

            // Goes out with the header fields; nothing is read back under this name here.
            request.detailFields = keySdId;
            request.whereClause = query;

            // Sent apart from the where clause, which still holds the @v1@ placeholder.
            request.whereValue = scanCode;
            request.recordCount = 0;
            request.mode = "11000000000000000000";
            request.order = "";

            // Web Service
            ErpWebServiceClient.dataOutForJson(request);

            // resultCode 99 from the data call is reported like a failed login, as code 0.
            if (request.resultCode == 99) {
                Message msg = new Message();
                msg.obj = 0;
                messageHandler.sendMessage(msg);
            } else {
                try {
                    // The reply nests LYDATAOUT, with the record count, and LYDATATITLE, with the
                    // rows, inside DocumentElement; any missing level or key throws and becomes
                    // code 1.
                    JSONObject obj = new JSONObject(request.response);
                    JSONObject obj2 = new JSONObject(obj.getString("DocumentElement"));
                    JSONObject obj3 = new JSONObject(obj2.getString("LYDATAOUT"));
                    // The value is discarded; the call only makes a missing errnum end in code 1.
                    obj3.getString("errnum");
                    String itotRec = obj3.getString("itotrec");

                    String lyNo = obj2.getString("LYDATATITLE");
                    // Count "1" means LYDATATITLE is a single object; any other count text,
                    // including "0", is parsed as an array, and text that is not an array throws
                    // to code 1.
                    if (itotRec.equals("1")) {
                        JSONObject data = new JSONObject(lyNo);
                        // getString returns the text "null" for a JSON null, so each field maps
                        // that to "" for text or "0" for amounts and decimals, while an absent key
                        // throws instead.
                        if (data.getString(keyNo).equals("null")) {
                            slipNo = "";
                        } else {
                            slipNo = data.getString(keyNo);
                        }
                        if (data.getString(keyDate).equals("null")) {
                            slipDate = "";
                        } else {
                            slipDate = data.getString(keyDate);
                        }
                        if (data.getString(keyCtNo).equals("null")) {
                            customerNo = "";
                        } else {
                            customerNo = data.getString(keyCtNo);
                        }
                        if (data.getString(keyCtName).equals("null")) {
                            customerName = "";
                        } else {
                            customerName = data.getString(keyCtName);
                        }
                        if (data.getString(keyRateNm).equals("null")) {
                            rateName = "";
                        } else {
                            rateName = data.getString(keyRateNm);
                        }
                        // Example: SP_TOT null and SP_TAX "5" give total "0" and tax "5".
                        if (data.getString(keyTot).equals("null")) {
                            total = "0";
                        } else {
                            total = data.getString(keyTot);
                        }
                        if (data.getString(keyTax).equals("null")) {
                            tax = "0";
                        } else {
                            tax = data.getString(keyTax);
                        }
                        if (data.getString(keyTotal).equals("null")) {
                            grandTotal = "0";
                        } else {
                            grandTotal = data.getString(keyTotal);
                        }
                        if (data.getString(keyTalRec).equals("null")) {
                            talRec = "0";
                        } else {
                            talRec = data.getString(keyTalRec);
                        }
                        if (data.getString(keyTalSum).equals("null")) {
                            talSum = "0";
                        } else {
                            talSum = data.getString(keyTalSum);
                        }
                        if (data.getString(keyUdec).equals("null")) {
                            udec = "0";
                        } else {
                            udec = data.getString(keyUdec);
                        }
                        if (data.getString(keyTdec).equals("null")) {
                            tdec = "0";
                        } else {
                            tdec = data.getString(keyTdec);
                        }
                        if (data.getString(keySdec).equals("null")) {
                            sdec = "0";
                        } else {
                            sdec = data.getString(keySdec);
                        }
                        if (data.getString(keyContact).equals("null")) {
                            contact = "";
                        } else {
                            contact = data.getString(keyContact);
                        }
                    } else {
                        // Each row overwrites the same fields, so with itotrec "3" the third row's
                        // values are forwarded; an empty array leaves slipNo as it was, null on a
                        // first run.
                        JSONArray arr = new JSONArray(lyNo);
                        for (int j = 0; j < arr.length(); j++) {
                            JSONObject data = new JSONObject(arr.getString(j));
                            if (data.getString(keyNo).equals("null")) {
                                slipNo = "";
                            } else {
                                slipNo = data.getString(keyNo);
                            }
                            if (data.getString(keyDate).equals("null")) {
                                slipDate = "";
                            } else {
                                slipDate = data.getString(keyDate);
                            }
                            if (data.getString(keyCtNo).equals("null")) {
                                customerNo = "";
                            } else {
                                customerNo = data.getString(keyCtNo);
                            }
                            if (data.getString(keyCtName).equals("null")) {
                                customerName = "";
                            } else {
                                customerName = data.getString(keyCtName);
                            }
                            if (data.getString(keyRateNm).equals("null")) {
                                rateName = "";
                            } else {
                                rateName = data.getString(keyRateNm);
                            }
                            if (data.getString(keyTot).equals("null")) {
                                total = "0";
                            } else {
                                total = data.getString(keyTot);
                            }
                            if (data.getString(keyTax).equals("null")) {
                                tax = "0";
                            } else {
                                tax = data.getString(keyTax);
                            }
                            if (data.getString(keyTotal).equals("null")) {
                                grandTotal = "0";
                            } else {
                                grandTotal = data.getString(keyTotal);
                            }
                            if (data.getString(keyTalRec).equals("null")) {
                                talRec = "0";
                            } else {
                                talRec = data.getString(keyTalRec);
                            }
                            if (data.getString(keyTalSum).equals("null")) {
                                talSum = "0";
                            } else {
                                talSum = data.getString(keyTalSum);
                            }
                            if (data.getString(keyUdec).equals("null")) {
                                udec = "0";
                            } else {
                                udec = data.getString(keyUdec);
                            }
                            if (data.getString(keyTdec).equals("null")) {
                                tdec = "0";
                            } else {
                                tdec = data.getString(keyTdec);
                            }
                            if (data.getString(keySdec).equals("null")) {
                                sdec = "0";
                            } else {
                                sdec = data.getString(keySdec);
                            }
                            if (data.getString(keyContact).equals("null")) {
                                contact = "";
                            } else {
                                contact = data.getString(keyContact);
                            }
                        }
                    }
                    // Code 2 is posted only after every field is written, and the handler still
                    // checks slipNo for an empty number.
                    Message msg = new Message();
                    msg.obj = 2;
                    messageHandler.sendMessage(msg);
                } catch (Exception ex) {
                    // Any parse error, including a missing column key, reaches the user as no
                    // results.
                    Log.e("TAG", "QueryListFragment LyDataOut : " + ex.toString());
                    Message msg = new Message();
                    msg.obj = 1;
                    messageHandler.sendMessage(msg);
                }
            }
        }
    }
}
