/*
 * Runs the first-time connection and login screen. The user enters a host, company code, user name
 * and password. A worker thread builds the service URL and fetches a pass key, then asks
 * ErpWebServiceClient, one step after another, for company and employee details, system values,
 * area currency settings, registration info and personal home-grid settings. Each step stores its
 * results in activity fields; a failure posts a Message whose Integer obj selects a branch in
 * messageHandler on the main thread. A full success posts 2, and the handler writes everything
 * into AppSettings and opens MainActivity, while pass-key code -13 instead offers a version check
 * that posts 99 with the server's reply.
 */
package com.erp.lys.lybiz.Main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.erp.lys.lybiz.R;
import com.erp.lys.lybiz.Tool.AppSettings;
import com.erp.lys.lybiz.Tool.ErpWebServiceClient;
import com.erp.lys.lybiz.Tool.ServiceRequest;
import com.erp.lys.lybiz.Tool.XorCodec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * LoginThread and VersionCheckThread write the fields below, and messageHandler reads them only
 * after the thread posts its message, so that message is where results pass from the worker to the
 * main thread.
 */
public class FirstSettingsActivity extends android.support.v7.app.AppCompatActivity {

    /**
     * Back presses are ignored while busy is true, which lasts from the login click until the
     * handler receives its first message.
     */
    @Override
    public void onBackPressed() {
        if (!busy) {
            super.onBackPressed();
        }
    }

    private Button loginButton = null;

    private LinearLayout loadingPanel = null;

    private EditText hostEdit = null;
    private EditText companyNameEdit = null;
    private EditText userNameEdit = null;
    private EditText passwordEdit = null;
    private CheckBox rememberCheck = null;
    private ProgressBar progressBar = null;

    private String serviceUrl;
    /**
     * Real password text; the edit box often shows only the "********" mask, so this field, not
     * the box, is sent to the service and saved in settings.
     */
    private String password;
    /**
     * Raw reply of updateVer, read by the handler when it receives message 99.
     */
    private String versionStatus;
    /**
     * Negative pass key reported by the service; the handler chooses a toast by it on message 0
     * and then resets it to 0.
     */
    private int errorCode = 0;
    private boolean busy = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_first_settings);

        hostEdit = (EditText) findViewById(R.id.ip_edt);
        loadingPanel = (LinearLayout) findViewById(R.id.loadingPanel);
        companyNameEdit = (EditText) findViewById(R.id.company_name_edt);
        userNameEdit = (EditText) findViewById(R.id.user_name_edt);
        passwordEdit = (EditText) findViewById(R.id.user_password_edt);
        rememberCheck = (CheckBox) findViewById(R.id.check_remember);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);

        // With remember on, the box shows only the mask and the stored password goes straight into
        // password; the text watcher is attached later, so it never sees this mask.
        if (AppSettings.getInstance().isRememberCheck()) {
            rememberCheck.setChecked(true);
            userNameEdit.setText(AppSettings.getInstance().getUserName());
            passwordEdit.setText("********");
            password = AppSettings.getInstance().getPassword();
        }

        if (AppSettings.getInstance().getIp().equals("")) {

            hostEdit.setText("");

        } else {

            // strip "http://" and "/erpapi/erpservice.svc" to show only the host
            hostEdit.setText(AppSettings.getInstance().getIp().substring(
                    7, AppSettings.getInstance().getIp().length() - 22));
        }

        hostEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Returning true marks an Enter key event as handled; editor actions that arrive
                // without a KeyEvent return false and keep their default behavior.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus clears the box, which through the text watcher also sets password
                // to empty, so the user starts a fresh entry.
                if (hasFocus) {
                    passwordEdit.setText("");
                } else {
                    // Leaving an empty box while remember is both stored and checked puts the
                    // stored password back, and the text watcher copies it into password.
                    if (passwordEdit.getText().toString().trim().equals("") && AppSettings.getInstance().isRememberCheck() && rememberCheck.isChecked()) {
                        passwordEdit.setText(AppSettings.getInstance().getPassword());
                    }
                    // The visible text then becomes password and is masked if non-empty; the
                    // watcher ignores the mask, so typing "abc" and leaving gives password "abc"
                    // and a box showing "********".
                    password = passwordEdit.getText().toString().trim();
                    if (!password.equals("")) {
                        passwordEdit.setText("********");
                    }
                }
            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change except setting the exact mask text updates password, so masking
                // never overwrites the real value.
                if (!s.toString().equals("********")) {
                    password = s.toString();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The company code is filled from settings whether or not remember is on.
        companyNameEdit.setText(AppSettings.getInstance().getCompanyCode());

        loginButton = (Button) findViewById(R.id.login_btn);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in the order host, company code, user name, password, and only the
                // first empty one gets a toast; the password check reads the box, which holds the
                // mask when a remembered password is present.
                if (hostEdit.getText().toString().trim().equals("")) {
                    Toast.makeText(FirstSettingsActivity.this,
                            getResources().getString(R.string.please_enter_a_host_location),
                            Toast.LENGTH_SHORT).show();
                } else if (companyNameEdit.getText().toString().trim()
                        .equals("")) {
                    Toast.makeText(FirstSettingsActivity.this,
                            getResources().getString(R.string.please_enter_a_company_code), Toast.LENGTH_SHORT)
                            .show();
                } else if (userNameEdit.getText().toString().trim().equals("")) {
                    Toast.makeText(FirstSettingsActivity.this,
                            getResources().getString(R.string.please_enter_username),
                            Toast.LENGTH_SHORT).show();
                } else if (passwordEdit.getText().toString().trim().equals("")) {
                    Toast.makeText(FirstSettingsActivity.this,
                            getResources().getString(R.string.please_enter_password),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Masking here leaves password unchanged because the watcher skips the mask
                    // text. The stored secondary key is cleared and the loading panel shown before
                    // the worker starts, and busy blocks back presses until the handler answers.
                    passwordEdit.setText("********");
                    AppSettings.getInstance().saveSecondaryKey("");
                    loadingPanel.setVisibility(View.VISIBLE);
                    busy = true;

                    new LoginThread().start();
                }
            }

        });

    }

    /**
     * Created in a field initializer while the activity is built on the main thread, so the
     * no-argument Handler binds to that thread's looper and all UI work below runs there. msg.obj
     * is an Integer: 0 pass-key error, 1 connection or parse failure, 5 no registration, 99
     * version reply, and any other value, which LoginThread sends as 2, means success.
     */
    Handler messageHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            // Cleared on every message, so back works again after any outcome.
            busy = false;
            if (msg.obj.equals(0)) {

                loadingPanel.setVisibility(View.GONE);
                progressBar.setProgress(0);
                // Codes not listed here show no toast. Code 0 arrives when VersionCheckThread
                // cannot parse its pass key and posts 0 without setting errorCode, so it is
                // reported as a wrong account or password.
                switch (errorCode) {
                    case -1:
                        Toast.makeText(FirstSettingsActivity.this, getResources().getString(R.string.connection_failed1), Toast.LENGTH_SHORT).show();
                        break;
                    case -2:
                        Toast.makeText(FirstSettingsActivity.this, getResources().getString(R.string.connection_failed2), Toast.LENGTH_SHORT).show();
                        break;
                    case -3:
                        Toast.makeText(FirstSettingsActivity.this, getResources().getString(R.string.connection_failed3), Toast.LENGTH_SHORT).show();
                        break;
                    case -4:
                        Toast.makeText(FirstSettingsActivity.this, getResources().getString(R.string.connection_failed4), Toast.LENGTH_SHORT).show();
                        break;
                    case -11:
                        Toast.makeText(FirstSettingsActivity.this, getResources().getString(R.string.connection_failed6), Toast.LENGTH_SHORT).show();
                        break;
                    case -12:
                        Toast.makeText(FirstSettingsActivity.this, getResources().getString(R.string.connection_failed7), Toast.LENGTH_SHORT).show();
                        break;
                    case -14:
                        Toast.makeText(FirstSettingsActivity.this, getResources().getString(R.string.connection_failed8), Toast.LENGTH_SHORT).show();
                        break;
                    case -13:
                        // Code -13 still saves the typed credentials, the remember flag, the URL
                        // and the company code before asking about an update, so the next start
                        // finds them filled in.
                        AppSettings.getInstance().setCredentials(
                                userNameEdit.getText().toString().trim(),
                                password);
                        AppSettings.getInstance().setRememberCheck(rememberCheck.isChecked());
                        AppSettings.getInstance().setIpAndCompanyCode(serviceUrl, companyNameEdit
                                .getText().toString().trim());
                        AlertDialog.Builder dialogUpdateCheck = new AlertDialog.Builder(
                                FirstSettingsActivity.this);
                        dialogUpdateCheck.setMessage(getResources().getString(R.string.updatemsg5)
                        );
                        dialogUpdateCheck.setTitle(getResources().getString(R.string.updatemsg1));
                        dialogUpdateCheck.setCancelable(false);
                        // The negative button, labelled ok, shows the loading panel and starts the
                        // version check; the positive button, labelled cancel, only closes the
                        // dialog.
                        dialogUpdateCheck.setNegativeButton(getResources().getString(R.string.ok), new
                                DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        loadingPanel.setVisibility(View.VISIBLE);
                                        new VersionCheckThread().start();
                                    }
                                });
                        dialogUpdateCheck.setPositiveButton(getResources().getString(R.string.cancel), new
                                DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        dialog.dismiss();
                                    }
                                });
                        dialogUpdateCheck.create().show();
                        break;

                    case 0:
                        Toast.makeText(FirstSettingsActivity.this,
                                getResources().getString(
                                        R.string.account_password_is_incorrect),
                                Toast.LENGTH_SHORT).show();
                        break;
                }
                // Reset so that a later message 0 carrying no new code falls through to case 0.
                errorCode = 0;
            } else if (msg.obj.equals(1)) {

                // Message 1 serves every failed service call, every parse error and the "-3"
                // registration reply: it resets the bar, shows a generic connection-failure toast
                // and hides the panel.
                progressBar.setProgress(0);
                Toast.makeText(FirstSettingsActivity.this,
                        getResources().getString(R.string.connection_failed),
                        Toast.LENGTH_SHORT).show();
                loadingPanel.setVisibility(View.GONE);

            } else if (msg.obj.equals(5)) {

                // Message 5 means the registration info came back empty or "-1".
                progressBar.setProgress(0);
                Toast.makeText(FirstSettingsActivity.this,
                        getResources().getString(R.string.noreg),
                        Toast.LENGTH_SHORT).show();
                loadingPanel.setVisibility(View.GONE);

            } else if (msg.obj.equals(99)) {
                progressBar.setProgress(0);
                loadingPanel.setVisibility(View.GONE);

                // A versionStatus of "0" shows an informational dialog, "-1" and "-3" show the
                // connection-failed toast, and any other reply opens the download link below.
                if (versionStatus.equals("0")) {

                    AlertDialog.Builder dialog = new AlertDialog.Builder(FirstSettingsActivity.this);
                    dialog.setMessage(getResources().getString(R.string.updatemsg3));
                    dialog.setTitle(getResources().getString(R.string.check_ver));
                    dialog.setCancelable(false);
                    dialog.setNegativeButton(getResources().getString(R.string.ok), new
                            DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();
                                }
                            });
                    dialog.create().show();

                } else if (versionStatus.equals("-1")) {
                    Toast.makeText(FirstSettingsActivity.this,
                            getResources().getString(R.string.connection_failed),
                            Toast.LENGTH_SHORT).show();
                } else if (versionStatus.equals("-3")) {
                    Toast.makeText(FirstSettingsActivity.this,
                            getResources().getString(R.string.connection_failed),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Uri目录创建新构的一个Uri需要调用静态的parse(String)
                    Uri uri = Uri.parse(serviceUrl.substring(0, serviceUrl.length() - 15)
                            + "/AppImg/lyerp.apk");
                    Log.d("uri", uri.toString());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            } else {
                // 登入成功
                AppSettings.getInstance().saveSettings(
                        loginResult, threeKeyEnabled, useCurt, useBatch, useProcess, unitDecimal,
                        totalDecimal, costDecimal, rateDecimal, basicCurt,
                        basicWarehouseNo, preambleSymbol,
                        Integer.parseInt(abbreviationStart) - 1, Integer.parseInt(abbreviationEnd), companyName,
                        employeeName,
                        departmentName, departmentNo, userNameEdit.getText()
                                .toString().trim(), password, arCompanyCurrency, arCurrency, arUnitDecimal, arTotalDecimal, arSumDecimal, basicEntryTax, basicSalesTax, companyAddress, companyUniqueNo, companyTel);
                // The settings save just before this line stores abbreviationStart minus one and
                // abbreviationEnd as is, so both must parse as integers; for example "3" and "8"
                // become 2 and 8. The URL and company code are stored next.
                AppSettings.getInstance().setIpAndCompanyCode(serviceUrl,
                        companyNameEdit.getText().toString().trim());
                // Marks first-time setup as done in AppSettings.
                AppSettings.getInstance().setFirst(false);

                AppSettings.getInstance().setRememberCheck(rememberCheck.isChecked());
                // homeGridEnabled is false only when getPersonalSet answered "-2"; in that case
                // the home-grid ids and colors are left untouched.
                if (homeGridEnabled) {
                    AppSettings.getInstance().setHomegridIds(homeGrid1, homeGrid2, homeGrid3, homeGrid4
                            , homeGrid5, homeGrid6, cust01, cust02, true);
                    // Colors arrive as one string joined by "@#1#@" and are stored by position, so
                    // "c1@#1#@c2" saves c1 at index 0 and c2 at index 1.
                    String[] colors = homeGridColors.split("@#1#@");
                    for (int i = 0; i < colors.length; i++) {
                        AppSettings.getInstance().setHomegridBakColor(colors[i], i);
                    }
                }

                Intent intent = new Intent().setClass(FirstSettingsActivity.this, MainActivity.class);
                startActivity(intent);

                // Finishing removes this screen from the back stack, so back from MainActivity
                // does not return here.
                FirstSettingsActivity.this.finish();

            }

        }

        ;
    };

    /**
     * Both are filled from the system-value query as strings; the handler parses them as integers
     * only on success.
     */
    private String abbreviationStart;
    private String abbreviationEnd;

    private String preambleSymbol;
    private boolean threeKeyEnabled = false;
    private String unitDecimal;
    private String totalDecimal;
    private String costDecimal;
    private String rateDecimal;
    private String basicCurt;
    private String basicWarehouseNo;
    private boolean useCurt = false;
    private boolean useBatch = false;
    private boolean useProcess = false;
    private boolean homeGridEnabled = true;

    /**
     * Registration info from getRegInfo; "" or "-1" ends the login with message 5.
     */
    private String loginResult;
    private String employeeName;
    private String departmentName;
    private String departmentNo;
    private String companyName;
    private String arCompanyCurrency;
    private String arCurrency;
    private String arUnitDecimal;
    private String arTotalDecimal;
    private String arSumDecimal;

    private String basicSalesTax;
    private String basicEntryTax;

    private String companyAddress; //公司地址
    private String companyUniqueNo; //公司統一編號
    private String companyTel; //公司電話

    private String cust01;
    private String cust02;
    private String homeGrid1;
    private String homeGrid2;
    private String homeGrid3;
    private String homeGrid4;
    private String homeGrid5;
    private String homeGrid6;
    private String homeGridColors;

    /**
     * Runs the whole login chain off the main thread. One ServiceRequest carries url, credentials
     * and pass key through every step, and each service call sets resultCode, where 99 ends the
     * chain with message 1. The bar advances to 20, 40, 60, 80, 90 and 100 as steps pass, and any
     * exception while parsing a reply also ends with message 1.
     */
    class LoginThread extends Thread {
        @SuppressWarnings("deprecation")
        @Override
        public void run() {
            super.run();

            // Newlines are removed from the host before it is wrapped into the endpoint, which
            // must keep the exact prefix and suffix that onCreate strips on the next start.
            serviceUrl = "http://"
                    + hostEdit.getText().toString().trim().replace("\n", "") + "/erpapi/erpservice.svc";
            ServiceRequest request = new ServiceRequest();
            request.icpNo = companyNameEdit.getText().toString().trim();
            request.userId = userNameEdit.getText().toString().trim();
            request.verifyKey = password;
            request.url = serviceUrl;
            // The pass key comes back as a string: a negative number is an error code for the
            // handler, and a non-numeric value throws and is treated as a connection failure.
            ErpWebServiceClient.requestPassKeyApp(request);
            if (request.resultCode == 99) {
                Message msg = new Message();
                msg.obj = 1;
                messageHandler.sendMessage(msg);
            } else {
                try {
                    if (Integer.parseInt(request.passKey) < 0) {
                        errorCode = Integer.parseInt(request.passKey);
                        Message msg = new Message();
                        msg.obj = 0;
                        messageHandler.sendMessage(msg);
                        return;
                    }
                } catch (Exception ex) {
                    Log.e("Login", "Login : " + ex.toString());
                    Message msg = new Message();
                    msg.obj = 1;
                    messageHandler.sendMessage(msg);
                    return;
                }
                progressBar.setProgress(20);
                // Each query text is passed through XorCodec.xorTransform with the pass key just
                // received. Its @v1 and @v2 placeholders are filled from whereValue, whose parts
                // are joined with "@#1#@" in the same order, user name first and company code
                // second.
                request.sql = XorCodec
                        .xorTransform("select CP_NAME, CP_ADDR, CP_UNINO, CP_TEL, EM_USERID,EM_NAME,EM_DPNO,DP_NAME FROM PCOMPANY join PEMPLOYE " +
                                        "on EM_USERID = @v1 and CP_KEYID = @v2 join PDEPT on DP_NO = EM_DPNO",
                                true, request.passKey);
                request.whereValue = userNameEdit.getText().toString().trim() + "@#1#@" + companyNameEdit
                        .getText().toString().trim();
                ErpWebServiceClient.getAnyData(request);
                if (request.resultCode == 99) {
                    Message msg = new Message();
                    msg.obj = 1;
                    messageHandler.sendMessage(msg);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(request.response);
                        // LYDATATITLE holds either a JSON array of rows or a single object; with
                        // several rows, each pass overwrites the fields, so the last row wins.
                        if (jsonObject.getString("LYDATATITLE").contains("[")) {

                            JSONArray jsonArray = new JSONArray(jsonObject.getString("LYDATATITLE"));

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject2 = new JSONObject(jsonArray.getString(i));
                                employeeName = jsonObject2.getString("EM_NAME");
                                departmentNo = jsonObject2.getString("EM_DPNO");
                                departmentName = jsonObject2.getString("DP_NAME");
                                companyName = jsonObject2.getString("CP_NAME");
                                companyAddress = jsonObject2.getString("CP_ADDR");
                                companyUniqueNo = jsonObject2.getString("CP_UNINO");
                                companyTel = jsonObject2.getString("CP_TEL");

                            }
                        } else {
                            JSONObject jsonObject2 = new JSONObject(jsonObject.getString("LYDATATITLE"));
                            employeeName = jsonObject2.getString("EM_NAME");
                            departmentNo = jsonObject2.getString("EM_DPNO");
                            departmentName = jsonObject2.getString("DP_NAME");
                            companyName = jsonObject2.getString("CP_NAME");
                            companyAddress = jsonObject2.getString("CP_ADDR");
                            companyUniqueNo = jsonObject2.getString("CP_UNINO");
                            companyTel = jsonObject2.getString("CP_TEL");
                        }
                    } catch (Exception ex) {
                        Log.e("JSONObject", "ConnectionSettingsFragment : "
                                + ex.toString());
                        Message msg = new Message();
                        msg.obj = 1;
                        messageHandler.sendMessage(msg);
                        return;
                    }
                    progressBar.setProgress(40);
                    request.sql = XorCodec
                            .xorTransform("SELECT SY_VALUES  FROM SSYSLB  WHERE SY_NO IN (@v1, @v2, @v3, @v4, @v5, @v6, @v7, @v8, @v9, @v10, @v11, @v12, @v13, @v14, @v15)  order by SY_NO",
                                    true, request.passKey);
                    // Fifteen values fill @v1 through @v15, but rows come back sorted by SY_NO,
                    // and indexes 0 to 14 below are read in that returned order, not in the listed
                    // order. Fewer than fifteen rows makes getString throw and ends with message
                    // 1.
                    request.whereValue = "78@#1#@13@#1#@14@#1#@15@#1#@21@#1#@20@#1#@77@#1#@65@#1#@346@#1#@524@#1#@7@#1#@2@#1#@18@#1#@16@#1#@17";
                    ErpWebServiceClient.getAnyData(request);
                    if (request.resultCode == 99) {
                        Message msg = new Message();
                        msg.obj = 1;
                        messageHandler.sendMessage(msg);
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(request.response);
                            JSONArray jsonArray = new JSONArray(jsonObject.getString("LYDATATITLE"));

                            JSONObject jsonObject2 = new JSONObject(jsonArray.getString(0));
                            abbreviationStart = jsonObject2.getString("SY_VALUES");

                            jsonObject2 = new JSONObject(jsonArray.getString(1));
                            // Each flag here becomes true only for the exact value "1"; any other
                            // value leaves it as it was.
                            if (jsonObject2.getString("SY_VALUES").equals("1")) {
                                threeKeyEnabled = true;
                            }

                            jsonObject2 = new JSONObject(jsonArray.getString(2));
                            unitDecimal = jsonObject2.getString("SY_VALUES");

                            jsonObject2 = new JSONObject(jsonArray.getString(3));
                            totalDecimal = jsonObject2.getString("SY_VALUES");

                            jsonObject2 = new JSONObject(jsonArray.getString(4));
                            costDecimal = jsonObject2.getString("SY_VALUES");

                            jsonObject2 = new JSONObject(jsonArray.getString(5));
                            basicSalesTax = jsonObject2.getString("SY_VALUES");

                            jsonObject2 = new JSONObject(jsonArray.getString(6));
                            basicEntryTax = jsonObject2.getString("SY_VALUES");

                            jsonObject2 = new JSONObject(jsonArray.getString(7));
                            abbreviationEnd = jsonObject2.getString("SY_VALUES");

                            jsonObject2 = new JSONObject(jsonArray.getString(8));
                            if (jsonObject2.getString("SY_VALUES").equals("1")) {
                                useCurt = true;
                            }

                            jsonObject2 = new JSONObject(jsonArray.getString(9));
                            rateDecimal = jsonObject2.getString("SY_VALUES");

                            jsonObject2 = new JSONObject(jsonArray.getString(10));
                            preambleSymbol = jsonObject2.getString("SY_VALUES");

                            jsonObject2 = new JSONObject(jsonArray.getString(11));
                            basicCurt = jsonObject2.getString("SY_VALUES");

                            jsonObject2 = new JSONObject(jsonArray.getString(12));
                            basicWarehouseNo = jsonObject2.getString("SY_VALUES");

                            jsonObject2 = new JSONObject(jsonArray.getString(13));
                            if (jsonObject2.getString("SY_VALUES").equals("1")) {
                                useBatch = true;
                            }

                            jsonObject2 = new JSONObject(jsonArray.getString(14));
                            if (jsonObject2.getString("SY_VALUES").equals("1")) {
                                useProcess = true;
                            }

                            Log.d("AbbreviationStart", abbreviationStart);
                            Log.d("is3key", threeKeyEnabled + "");
                            Log.d("Udec", unitDecimal);
                            Log.d("Tdec", totalDecimal);
                            Log.d("Cdec", costDecimal);
                            Log.d("BasicSalesTax", basicSalesTax);
                            Log.d("BasicEntryTax", basicEntryTax);
                            Log.d("AbbreviationEnd", abbreviationEnd);
                            Log.d("useCurt", useCurt + "");
                            Log.d("Ratedec", rateDecimal);
                            Log.d("PreambleSymbol", preambleSymbol);
                            Log.d("BasicCurt", basicCurt);
                            Log.d("BasicWHno", basicWarehouseNo);
                            Log.d("useBatch", useBatch + "");
                            Log.d("useProcess", useProcess + "");


                        } catch (Exception ex) {
                            Log.e("JSONObject", "ConnectionSettingsFragment : "
                                    + ex.toString());
                            Message msg = new Message();
                            msg.obj = 1;
                            messageHandler.sendMessage(msg);
                            return;
                        }
                        progressBar.setProgress(60);
                        // The area query has no placeholders, so whereValue is emptied to drop the
                        // previous step's values.
                        request.sql = XorCodec.xorTransform("select AR_CURT,AR_CCURT,AR_UDEC,AR_TDEC,AR_SDEC from TAREA", true, request.passKey);
                        request.whereValue = "";
                        ErpWebServiceClient.getAnyData(request);
                        if (request.resultCode == 99) {
                            Message msg = new Message();
                            msg.obj = 1;
                            messageHandler.sendMessage(msg);
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(request.response);
                                // Several area rows are joined column by column with "@#@" in row
                                // order; AR_CURT values A and B give arCurrency "A@#@B", and the
                                // five strings stay aligned by position.
                                if (jsonObject.getString("LYDATATITLE").contains("[")) {
                                    JSONArray jsonArray = new JSONArray(
                                            jsonObject.getString("LYDATATITLE"));
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject2 = new JSONObject(
                                                jsonArray.getString(i));

                                        if (i == 0) {
                                            arCurrency = jsonObject2.getString("AR_CURT");
                                            arCompanyCurrency = jsonObject2.getString("AR_CCURT");
                                            arUnitDecimal = jsonObject2.getString("AR_UDEC");
                                            arTotalDecimal = jsonObject2.getString("AR_TDEC");
                                            arSumDecimal = jsonObject2.getString("AR_SDEC");
                                        } else {
                                            arCurrency = arCurrency + "@#@" + jsonObject2.getString("AR_CURT");
                                            arCompanyCurrency = arCompanyCurrency + "@#@" + jsonObject2.getString("AR_CCURT");
                                            arUnitDecimal = arUnitDecimal + "@#@" + jsonObject2.getString("AR_UDEC");
                                            arTotalDecimal = arTotalDecimal + "@#@" + jsonObject2.getString("AR_TDEC");
                                            arSumDecimal = arSumDecimal + "@#@" + jsonObject2.getString("AR_SDEC");
                                        }

                                    }

                                } else {
                                    JSONObject jsonObject2 = new JSONObject(
                                            jsonObject.getString("LYDATATITLE"));
                                    arCurrency = jsonObject2.getString("AR_CURT");
                                    arCompanyCurrency = jsonObject2.getString("AR_CCURT");
                                    arUnitDecimal = jsonObject2.getString("AR_UDEC");
                                    arTotalDecimal = jsonObject2.getString("AR_TDEC");
                                    arSumDecimal = jsonObject2.getString("AR_SDEC");
                                }
                            } catch (Exception ex) {
                                Log.e("JSONObject", "ConnectionSettingsFragment : "
                                        + ex.toString());
                                Message msg = new Message();
                                msg.obj = 1;
                                messageHandler.sendMessage(msg);
                                return;
                            }
                            progressBar.setProgress(80);
                            ErpWebServiceClient.getRegInfo(request);
                            if (request.resultCode == 99) {
                                Message msg = new Message();
                                msg.obj = 1;
                                messageHandler.sendMessage(msg);
                            } else {
                                try {
                                    // A null regInfo throws inside equals and lands in the catch
                                    // as message 1; "-3" also ends with message 1.
                                    loginResult = request.regInfo;
                                    if (loginResult.equals("")
                                            || loginResult.equals("-1")) {
                                        Message msg = new Message();
                                        msg.obj = 5;
                                        messageHandler.sendMessage(msg);
                                        return;
                                    } else if (loginResult.equals("-3")) {
                                        Message msg = new Message();
                                        msg.obj = 1;
                                        messageHandler.sendMessage(msg);
                                        return;
                                    }
                                } catch (Exception ex) {
                                    Log.e("JSONObject", "ConnectionSettingsFragment : "
                                            + ex.toString());
                                    Message msg = new Message();
                                    msg.obj = 1;
                                    messageHandler.sendMessage(msg);
                                    return;
                                }

                                progressBar.setProgress(90);
                                ErpWebServiceClient.getPersonalSet(request);
                                if (request.resultCode == 99) {
                                    Message msg = new Message();
                                    msg.obj = 1;
                                    messageHandler.sendMessage(msg);
                                } else {
                                    try {
                                        // A "-2" reply means there are no personal settings: home
                                        // grids are disabled and login still succeeds with message
                                        // 2. Any other reply is parsed like the earlier steps,
                                        // with the last row winning.
                                        if (request.response.equals("-2")) {
                                            homeGridEnabled = false;
                                            Message msg = new Message();
                                            msg.obj = 2;
                                            messageHandler.sendMessage(msg);

                                            return;
                                        } else {
                                            JSONObject jsonObject = new JSONObject(request.response);
                                            if (jsonObject.getString("LYDATATITLE").contains("[")) {
                                                JSONArray jsonArray = new JSONArray(
                                                        jsonObject.getString("LYDATATITLE"));
                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                    JSONObject jsonObject2 = new JSONObject(
                                                            jsonArray.getString(i));
                                                    cust01 = jsonObject2.getString("Cust01");
                                                    cust02 = jsonObject2.getString("Cust02");
                                                    homeGrid1 = jsonObject2.getString("HomeGrid1");
                                                    homeGrid2 = jsonObject2.getString("HomeGrid2");
                                                    homeGrid3 = jsonObject2.getString("HomeGrid3");
                                                    homeGrid4 = jsonObject2.getString("HomeGrid4");
                                                    homeGrid5 = jsonObject2.getString("HomeGrid5");
                                                    homeGrid6 = jsonObject2.getString("HomeGrid6");
                                                    homeGridColors = jsonObject2.getString("HomeGridColor");

                                                }

                                            } else {
                                                JSONObject jsonObject2 = new JSONObject(
                                                        jsonObject.getString("LYDATATITLE"));
                                                cust01 = jsonObject2.getString("Cust01");
                                                cust02 = jsonObject2.getString("Cust02");
                                                homeGrid1 = jsonObject2.getString("HomeGrid1");
                                                homeGrid2 = jsonObject2.getString("HomeGrid2");
                                                homeGrid3 = jsonObject2.getString("HomeGrid3");
                                                homeGrid4 = jsonObject2.getString("HomeGrid4");
                                                homeGrid5 = jsonObject2.getString("HomeGrid5");
                                                homeGrid6 = jsonObject2.getString("HomeGrid6");
                                                homeGridColors = jsonObject2.getString("HomeGridColor");
                                            }
                                            // The bar is set to 100 only after message 2 has been
                                            // posted.
                                            Message msg = new Message();
                                            msg.obj = 2;
                                            messageHandler.sendMessage(msg);
                                            progressBar.setProgress(100);
                                        }
                                    } catch (Exception ex) {
                                        Log.e("JSONObject", "ConnectionSettingsFragment : "
                                                + ex.toString());
                                        Message msg = new Message();
                                        msg.obj = 1;
                                        messageHandler.sendMessage(msg);
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Started only from the -13 dialog, so it relies on serviceUrl and password from a prior login
     * attempt. It fetches a pass key with requestPassKey, which, unlike the login, is given no
     * company code. A negative key posts 0 with errorCode set, and a non-numeric key posts 0 with
     * errorCode left at 0, which the handler shows as a wrong account or password.
     */
    class VersionCheckThread extends Thread {
        @Override
        public void run() {
            super.run();

            ServiceRequest request = new ServiceRequest();
            request.userId = userNameEdit.getText().toString().trim();
            request.verifyKey = password;
            request.url = serviceUrl;
            ErpWebServiceClient.requestPassKey(request);
            if (request.resultCode == 99) {
                Message msg = new Message();
                msg.obj = 1;
                messageHandler.sendMessage(msg);
            } else {
                try {
                    if (Integer.parseInt(request.passKey) < 0) {
                        errorCode = Integer.parseInt(request.passKey);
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
                // The app's version name, customer tag and API version come from string resources
                // and go to updateVer; its reply is stored raw in versionStatus for the handler's
                // message 99 branch.
                request.version = getResources().getString(R.string.app_versionName);
                request.customer = getResources().getString(R.string.app_versionCust);
                request.apiVersion = getResources().getString(R.string.app_iApiVer);
                ErpWebServiceClient.updateVer(request);
                if (request.resultCode == 99) {
                    Message msg = new Message();
                    msg.obj = 1;
                    messageHandler.sendMessage(msg);
                } else {

                    versionStatus = request.response;
                    Message msg = new Message();
                    msg.obj = 99;
                    messageHandler.sendMessage(msg);
                }
            }
        }
    }
}
