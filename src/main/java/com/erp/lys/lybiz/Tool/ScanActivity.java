/*
 * Combines a barcode scanner screen with a manual code field and a save button whose action
 * depends on MainActivity.getMenuMode(). In mode 1 a background QueryThread gets a pass key, asks
 * the ERP web service for items whose sk_no or sk_bcode matches the typed code, and copies the
 * columns of the matching row into the activity's fields. It then posts message 0, 1 or 2 to the
 * main-thread handler. The handler reads those shared fields only after message 2 and returns them
 * to the caller as result code 5. Otherwise it shows a toast and goes back.
 */
package com.erp.lys.lybiz.Tool;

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
import com.erp.lys.lybiz.Tool.dialog.LoadingDialog;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.google.zxing.client.android.Intents;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 扫描二维码
 */
public class ScanActivity extends CaptureActivity {
    /**
     * Starts empty, so a success message that set no code is still reported as no result by the
     * handler.
     */
    private String code = ""; // 扫描到的商品代号
    /**
     * name, price1, hasfign, useph and spec are written by QueryThread and read by the handler
     * only after it receives message 2.
     */
    private String name; // 扫描到的商品名称
    private String price1;
    private boolean hasfign;
    private boolean useph;
    private String spec;
    private String sqlFilter;
    private String queryCode;
    private Button saveBtn;
    private EditText codeText;
    private LoadingDialog loadingDialog;

    /**
     * Called by CaptureActivity to build its content, and the view returned here is the scanner it
     * drives; the button listener is wired up before returning.
     */
    @Override
    protected DecoratedBarcodeView initializeContent() {
        setContentView(R.layout.zxctest);
        loadingDialog = new LoadingDialog(this);
        saveBtn = (Button) findViewById(R.id.save_btn);
        codeText = (EditText) findViewById(R.id.code_txt);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mode 1 looks the typed code up on the server; modes 2 and 3 hand the typed code back
                // as a scan result and close this screen. Any other mode ignores the tap.
                switch (MainActivity.getMenuMode()) {
                    case 1:
                        // The filter names '@v1@' for both columns, while the typed code is sent
                        // on its own as whereValue.
                        sqlFilter = "sk_no = '@v1@' or sk_bcode = '@v1@'";
                        queryCode = codeText.getText().toString().trim();
                        // The network work runs off the UI thread, and its outcome comes back only
                        // through handler messages.
                        new QueryThread().start();
                        break;
                    case 2:
                    case 3:
                        // MainActivity opens the quote (2) or the new quote (3) for the typed code.
                        setResult(RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, codeText.getText().toString().trim())
                                .putExtra(Intents.Scan.RESULT_FORMAT, ""));
                        finish();
                        break;
                }
            }
        });
        // The cast throws ClassCastException unless the layout's zxing_barcode_scanner view is a
        // CompoundBarcodeView.
        return (CompoundBarcodeView) findViewById(R.id.zxing_barcode_scanner);
    }

    /**
     * Reports through msg.obj: 0 for a pass-key, connection or server error, 1 for no rows or an
     * unreadable response, and 2 when rows were read.
     */
    class QueryThread extends Thread {
        @Override
        public void run() {
            super.run();
            ServiceRequest westc = new ServiceRequest();
            // A pass key is requested before any data query, and the query is skipped if it fails.
            ErpWebServiceClient.requestPassKeyAppFromSession(westc);
            try {
                // A null or non-numeric passKey makes parseInt throw, so the catch below also
                // answers with 0.
                if ((westc.resultCode == 99) || Integer.parseInt(westc.passKey) < 0) {
                    Message msg = new Message();
                    msg.obj = 0;
                    handler.sendMessage(msg);
                    return;
                }
            } catch (Exception el) {
                Log.e("Login", "Login : " + el.toString());
                Message msg = new Message();
                msg.obj = 0;
                handler.sendMessage(msg);
                return;
            }
            // The parsing below reads these columns back under upper-case names such as SK_NO.
            westc.fields = "sk_no,sk_name,sk_spec,sk_price1,sk_fign,sk_fign2,sk_fign3,sk_fign4,sk_useph"; // 指定查询项目
            westc.detailFields = ""; // 指定排序项目
            westc.whereClause = sqlFilter; // 指定sql过滤
            westc.whereValue = queryCode; // 若仅指定单 一条件项目值时使用此搜寻(过滤的相对定义)
            westc.recordCount = 0; // 指定 LYDATATITLE 是否要 UTF-8 格式; 0:一般回传(asp endcode) ; 1:utf-8
            // 回传格式
            westc.mode = "01000000000000000000";
            westc.order = "";
            westc.akdCode = "000000"; // 指定服务器档案加解密KEY(6码)
            ErpWebServiceClient.dataOutForJson(westc);
            // A resultCode of 99 from the data call is treated the same as a failed pass key.
            if (westc.resultCode == 99) {
                Message msg = new Message();
                msg.obj = 0;
                handler.sendMessage(msg);
            } else {
                try {
                    // The response nests DocumentElement, then LYDATAOUT with errnum and itotrec
                    // as strings, with the rows under LYDATATITLE.
                    JSONObject jsonObj = new JSONObject(westc.response);
                    JSONObject jsonObjdata = new JSONObject(jsonObj.getString("DocumentElement"));
                    JSONObject LyDataout = new JSONObject(jsonObjdata.getString("LYDATAOUT"));
                    String errnum = LyDataout.getString("errnum");
                    if (!errnum.equals("0")) {
                        Message msg = new Message();
                        msg.obj = 0;
                        handler.sendMessage(msg);
                    } else {
                        String itotrec = LyDataout.getString("itotrec");
                        // An itotrec of "0" sends 1, so the user sees the no-results toast rather
                        // than a connection error.
                        if (itotrec.equals("0")) {
                            Message msg = new Message();
                            msg.obj = 1;
                            handler.sendMessage(msg);
                        } else {
                            String lydatatitle = jsonObjdata.getString("LYDATATITLE");
                            // With one row LYDATATITLE is a single object, and with more it is an
                            // array, so each shape is parsed separately.
                            if (itotrec.equals("1")) {
                                JSONObject jdataobj = new JSONObject(lydatatitle);
                                code = jdataobj.getString("SK_NO");
                                name = jdataobj.getString("SK_NAME");
                                price1 = jdataobj.getString("SK_PRICE1");
                                // org.json returns a JSON null as the string "null", so hasfign is
                                // false only when all four SK_FIGN columns are null.
                                if (jdataobj.getString("SK_FIGN").equals("null") && jdataobj.getString("SK_FIGN2").equals("null")
                                        && jdataobj.getString("SK_FIGN3").equals("null") && jdataobj.getString("SK_FIGN4").equals("null")) {
                                    hasfign = false;
                                } else {
                                    hasfign = true;
                                }
                                if (jdataobj.getString("SK_SPEC").equals("null")) {
                                    spec = "";
                                } else {
                                    spec = jdataobj.getString("SK_SPEC");
                                }
                                // getBoolean accepts true or "true"; any other value throws and
                                // ends in message 1.
                                useph = jdataobj.getBoolean("SK_USEPH");
                            } else {
                                JSONArray jdataarry = new JSONArray(lydatatitle);
                                // Every row overwrites the same fields, so with rows A then B only
                                // B's values reach the caller.
                                for (int i = 0; i < jdataarry.length(); i++) {
                                    JSONObject jdataobj = new JSONObject(jdataarry.getString(i));
                                    code = jdataobj.getString("SK_NO");
                                    name = jdataobj.getString("SK_NAME");
                                    price1 = jdataobj.getString("SK_PRICE1");
                                    if (jdataobj.getString("SK_FIGN").equals("null") && jdataobj.getString("SK_FIGN2").equals("null")
                                            && jdataobj.getString("SK_FIGN3").equals("null") && jdataobj.getString("SK_FIGN4").equals("null")) {
                                        hasfign = false;
                                    } else {
                                        hasfign = true;
                                    }
                                    if (jdataobj.getString("SK_SPEC").equals("null")) {
                                        spec = "";
                                    } else {
                                        spec = jdataobj.getString("SK_SPEC");
                                    }
                                    useph = jdataobj.getBoolean("SK_USEPH");
                                }
                            }
                            Message msg = new Message();
                            msg.obj = 2;
                            handler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    Log.e("TAG", "QueryListFragment LyDataOut : " + e.toString());
                    Message msg = new Message();
                    msg.obj = 1;
                    handler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, so
     * handleMessage runs on the UI thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // msg.obj holds an autoboxed Integer, so equals(0) compares it by value.
                if (msg.obj.equals(0)) {
                    Toast.makeText(ScanActivity.this, getResources().getString(R.string.connection_failed), Toast.LENGTH_SHORT).show();
                    loadingDialog.dismiss();
                    onBackPressed();
                } else if (msg.obj.equals(1)) {
                    Toast.makeText(ScanActivity.this, getResources().getString(R.string.no_results), Toast.LENGTH_SHORT).show();
                    loadingDialog.dismiss();
                    onBackPressed();
                } else {
                    // An empty array in LYDATATITLE still sends 2 but leaves code empty, so it
                    // falls back to the no-results path.
                    if (code.equals("")) {
                        Toast.makeText(ScanActivity.this, getResources().getString(R.string.no_results), Toast.LENGTH_SHORT).show();
                        loadingDialog.dismiss();
                        onBackPressed();
                    } else {
                        loadingDialog.dismiss();
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("code", code);
                        bundle.putString("name", name);
                        bundle.putString("price", price1);
                        bundle.putBoolean("sk_fign", hasfign);
                        bundle.putBoolean("sk_useph", useph);
                        bundle.putString("spec", spec);
                        intent.putExtras(bundle);
                        // Result code 5 sets this lookup result apart from the RESULT_OK that
                        // modes 2 and 3 return.
                        ScanActivity.this.setResult(5, intent);
                        finish();
                    }
                }
            } catch (Exception e) {
                Log.e("handlerException", e.toString());
            }
        }
    };
}
