/*
 * Runs the login screen: the user enters credentials, a background thread checks them against the
 * ERP web service and loads company, employee, system, area and personal settings, and a UI-thread
 * Handler turns the thread's result code into a toast, a dialog or a switch to MainActivity. The
 * worker threads write their results into the activity's fields before posting a Message, and the
 * Handler reads those fields only after the message arrives, so each field must be set before the
 * matching sendMessage. A version-check thread can be started from an error dialog; it reuses the
 * same Handler and tells it what to do with the 99 code. The `loading` flag blocks the back button
 * while a login request is running.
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
import com.erp.lys.lybiz.Tool.UILApplication;
import com.erp.lys.lybiz.Tool.XorCodec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds one login attempt's results in plain fields shared between LoginThread, VersionCheckThread
 * and messageHandler; nothing clears them between attempts, so a retry overwrites only the fields
 * it reaches before it stops.
 */
public class LoginActivity extends android.support.v7.app.AppCompatActivity {
    private EditText userNameEdit;
    private EditText passwordEdit;
    /**
     * The real password; the password box usually shows only the "********" mask, so requests read
     * this field rather than the EditText.
     */
    private String password;
    private Button loginButton;
    private CheckBox rememberCheckBox;
    private TextView settingsLink;
    /**
     * Filled from the registration-info call; "" or "-1" is reported as not registered, "-3" as a
     * connection failure, and any other value is saved as the session id.
     */
    private String sessionId;
    /**
     * Raw text from the system-settings query; the Handler parses it with Integer.parseInt, so it
     * must be numeric by then.
     */
    private String abbreviationStart;
    /**
     * Set to true only when its setting value is exactly "1" and never set back to false in this
     * class, so a true left by an earlier attempt in the same activity stays; useCurrency,
     * useBatch and useProcess behave the same way.
     */
    private boolean is3Key = false;
    private String employeeName;
    private String departmentNo;
    private String departmentName;
    private String companyName;
    private String companyCurrencies;
    /**
     * One value per TAREA row joined with "@#@" (see LoginThread), as are companyCurrencies,
     * unitDecimals, totalDecimals and salesDecimals.
     */
    private String currencies;
    private String unitDecimals;
    private String totalDecimals;
    private String salesDecimals;
    private String basicSalesTax;
    private String basicEntryTax;
    private String abbreviationEnd;
    private boolean useCurrency = false;
    private String rateDecimals;
    private String preambleSymbol;
    private String basicCurrency;
    private String basicWarehouseNo;
    private boolean useBatch = false;
    private boolean useProcess = false;
    private ProgressBar progressBar;
    private LinearLayout loadingPanel;
    /**
     * Raw response of the updateVer call, set just before code 99 is posted; the Handler compares
     * it with "0", "-1" and "-3".
     */
    private String versionCheckResult;
    /**
     * True from the login click until the Handler receives any message; onBackPressed ignores back
     * while it is set.
     */
    private boolean loading = false;
    private String companyAddress;
    private String companyRegNo;
    private String companyTel;
    private String decimalsUnit;
    private String decimalsTotal;
    private String decimalsCost;
    private String customField01;
    private String customField02;
    private String homeGrid1;
    private String homeGrid2;
    private String homeGrid3;
    private String homeGrid4;
    private String homeGrid5;
    private String homeGrid6;
    private String homeGridColors;
    /**
     * Negative pass-key code from the last failed key request; the Handler reads it only for
     * message code 0 and picks the error text from it.
     */
    private int errorCode = 0;
    /**
     * Cleared when the personal-settings call answers "-2", so the success branch skips saving
     * home-grid ids and colors and leaves the stored ones in place.
     */
    private boolean loadHomeGrid = true;
    // message.obj: 0 = login/version error, 1 = connection failure, 5 = not registered,
    // 99 = version check result, anything else = login succeeded
    Handler messageHandler = new Handler() {

        // Runs on the main thread, so it can touch views and start activities; every branch first
        // clears `loading` so the back button works again after any outcome.
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            LoginActivity.this.loading = false;
            // message.obj holds a boxed Integer, so equals(0) matches only Integer 0; a Long or a
            // String "0" would fall through to the success branch.
            if (message.obj.equals(0)) {
                LoginActivity.this.loadingPanel.setVisibility(View.GONE);
                LoginActivity.this.progressBar.setProgress(0);
                // errorCode is written by the thread before it posts 0, so the switch sees the
                // code of the request that failed.
                switch (LoginActivity.this.errorCode) {
                    case -14:
                        Toast.makeText(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.connection_failed8), Toast.LENGTH_SHORT).show();
                        return;
                    case -13:
                        // Code -13 asks the user to update; the button labelled "ok" is set as the
                        // negative button and starts a version check, while the "cancel" one only
                        // dismisses, and the dialog cannot be cancelled by touching outside.
                        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                        builder.setMessage(LoginActivity.this.getResources().getString(R.string.updatemsg5));
                        builder.setTitle(LoginActivity.this.getResources().getString(R.string.updatemsg1));
                        builder.setCancelable(false);
                        builder.setNegativeButton(LoginActivity.this.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Shows the loading panel again for the version check; `loading`
                                // is not set here, so back still works during this check.
                                LoginActivity.this.loadingPanel.setVisibility(View.VISIBLE);
                                new VersionCheckThread().start();
                            }
                        });
                        builder.setPositiveButton(LoginActivity.this.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        builder.create().show();
                        return;
                    case -12:
                        Toast.makeText(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.connection_failed7), Toast.LENGTH_SHORT).show();
                        return;
                    case -11:
                        Toast.makeText(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.connection_failed6), Toast.LENGTH_SHORT).show();
                        return;
                    case -4:
                        Toast.makeText(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.connection_failed4), Toast.LENGTH_SHORT).show();
                        return;
                    case -3:
                        Toast.makeText(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.connection_failed3), Toast.LENGTH_SHORT).show();
                        return;
                    case -2:
                        Toast.makeText(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.connection_failed2), Toast.LENGTH_SHORT).show();
                        return;
                    case -1:
                        Toast.makeText(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.connection_failed1), Toast.LENGTH_SHORT).show();
                        return;
                    case 0:
                        Toast.makeText(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.account_password_is_incorrect), Toast.LENGTH_SHORT).show();
                        return;
                    // Any other errorCode, for example -5 or a positive value, only hides the
                    // panel and shows no message.
                    default:
                        return;
                }
            } else if (message.obj.equals(1)) {
                LoginActivity.this.progressBar.setProgress(0);
                Toast.makeText(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.connection_failed), Toast.LENGTH_SHORT).show();
                LoginActivity.this.loadingPanel.setVisibility(View.GONE);
            } else if (message.obj.equals(5)) {
                LoginActivity.this.progressBar.setProgress(0);
                Toast.makeText(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.noreg), Toast.LENGTH_SHORT).show();
                LoginActivity.this.loadingPanel.setVisibility(View.GONE);
            } else if (message.obj.equals(99)) {
                LoginActivity.this.progressBar.setProgress(0);
                LoginActivity.this.loadingPanel.setVisibility(View.GONE);
                // "0" means no newer version; the user is told so and the dialog only dismisses.
                if (LoginActivity.this.versionCheckResult.equals("0")) {
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(LoginActivity.this);
                    builder2.setMessage(LoginActivity.this.getResources().getString(R.string.updatemsg3));
                    builder2.setTitle(LoginActivity.this.getResources().getString(R.string.check_ver));
                    builder2.setCancelable(false);
                    builder2.setNegativeButton(LoginActivity.this.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder2.create().show();
                } else if (LoginActivity.this.versionCheckResult.equals("-1")) {
                    Toast.makeText(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.connection_failed), Toast.LENGTH_SHORT).show();
                } else if (LoginActivity.this.versionCheckResult.equals("-3")) {
                    Toast.makeText(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.connection_failed), Toast.LENGTH_SHORT).show();
                } else {
                    // the apk lives next to the service endpoint: drop the last 15 characters of the server url
                    Uri parse = Uri.parse(AppSettings.getInstance().getIp().substring(0, AppSettings.getInstance().getIp().length() - 15) + "/AppImg/lyerp.apk");
                    Log.d("uri", parse.toString());
                    // Every other answer, including an empty one, opens the apk address with
                    // ACTION_VIEW so the system picks an app to download it; a server address
                    // shorter than 15 characters makes substring throw
                    // StringIndexOutOfBoundsException.
                    LoginActivity.this.startActivity(new Intent("android.intent.action.VIEW", parse));
                }
            } else {
                // Success path, reached for any obj not matched above (LoginThread sends 2). The
                // start value is shifted down by one and the end value is not, so settings "3" and
                // "5" are saved as 2 and 5; a non-numeric value throws NumberFormatException out
                // of handleMessage. The user name is read again from the box here, so it must
                // still match the one used for the request.
                AppSettings.getInstance().saveSettings(LoginActivity.this.sessionId, Boolean.valueOf(LoginActivity.this.is3Key), Boolean.valueOf(LoginActivity.this.useCurrency), Boolean.valueOf(LoginActivity.this.useBatch), Boolean.valueOf(LoginActivity.this.useProcess), LoginActivity.this.decimalsUnit, LoginActivity.this.decimalsTotal, LoginActivity.this.decimalsCost, LoginActivity.this.rateDecimals, LoginActivity.this.basicCurrency, LoginActivity.this.basicWarehouseNo, LoginActivity.this.preambleSymbol, Integer.parseInt(LoginActivity.this.abbreviationStart) - 1, Integer.parseInt(LoginActivity.this.abbreviationEnd), LoginActivity.this.companyName, LoginActivity.this.employeeName, LoginActivity.this.departmentName, LoginActivity.this.departmentNo, LoginActivity.this.userNameEdit.getText().toString().trim(), LoginActivity.this.password, LoginActivity.this.companyCurrencies, LoginActivity.this.currencies, LoginActivity.this.unitDecimals, LoginActivity.this.totalDecimals, LoginActivity.this.salesDecimals, LoginActivity.this.basicEntryTax, LoginActivity.this.basicSalesTax, LoginActivity.this.companyAddress, LoginActivity.this.companyRegNo, LoginActivity.this.companyTel);
                // Saved only on success, so a failed login does not change whether onCreate
                // prefills the credentials next time.
                AppSettings.getInstance().setRememberCheck(LoginActivity.this.rememberCheckBox.isChecked());
                if (LoginActivity.this.loadHomeGrid) {
                    AppSettings.getInstance().setHomegridIds(LoginActivity.this.homeGrid1, LoginActivity.this.homeGrid2, LoginActivity.this.homeGrid3, LoginActivity.this.homeGrid4, LoginActivity.this.homeGrid5, LoginActivity.this.homeGrid6, LoginActivity.this.customField01, LoginActivity.this.customField02, true);
                    // Colors arrive as one string split on "@#1#@"; "c1@#1#@c2" stores c1 at index
                    // 0 and c2 at index 1, and a string without the separator stores one color at
                    // index 0.
                    String[] split = LoginActivity.this.homeGridColors.split("@#1#@");
                    for (int i = 0; i < split.length; i++) {
                        AppSettings.getInstance().setHomegridBakColor(split[i], i);
                    }
                }
                // finish() removes the login screen so back from MainActivity does not return
                // here.
                LoginActivity.this.startActivity(new Intent().setClass(LoginActivity.this, MainActivity.class));
                LoginActivity.this.finish();
            }
        }
    };

    /**
     * Binds the views and installs listeners; if the remember flag is stored, the name and stored
     * password are loaded and the box shows only the mask.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_login);
        this.loadingPanel = (LinearLayout) findViewById(R.id.loadingPanel);
        this.rememberCheckBox = (CheckBox) findViewById(R.id.check_remember);
        this.userNameEdit = (EditText) findViewById(R.id.user_name_edt);
        this.passwordEdit = (EditText) findViewById(R.id.password_edt);
        this.settingsLink = (TextView) findViewById(R.id.settings);
        this.progressBar = (ProgressBar) findViewById(R.id.progressbar);
        if (AppSettings.getInstance().isRememberCheck()) {
            this.rememberCheckBox.setChecked(true);
            this.userNameEdit.setText(AppSettings.getInstance().getUserName());
            // The mask is set before `password` is assigned; the TextWatcher ignores the mask
            // text, so this setText does not overwrite the password.
            this.passwordEdit.setText("********");
            this.password = AppSettings.getInstance().getPassword();
        }
        this.loginButton = (Button) findViewById(R.id.login_btn);
        this.loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The mask set next is ignored by the TextWatcher, so `password` keeps the value
                // captured earlier and the typed text is not left visible during the request.
                LoginActivity.this.loadingPanel.setVisibility(View.VISIBLE);
                LoginActivity.this.loading = true;
                LoginActivity.this.passwordEdit.setText("********");
                // The stored secondary key is reset to an empty value before every attempt, so it
                // is not carried over from an earlier session.
                AppSettings.getInstance().saveSecondaryKey("");
                new LoginThread().start();
            }
        });
        this.settingsLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Passes this activity to UILApplication.addActivity before opening the settings
                // screen.
                UILApplication.getInstance().addActivity(LoginActivity.this);
                LoginActivity.this.startActivity(new Intent(LoginActivity.this, FirstSettingsActivity.class));
            }
        });
        this.passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean z) {
                // On focus the box is emptied so the user types a fresh password; the TextWatcher
                // sets `password` to "" at that moment.
                if (z) {
                    LoginActivity.this.passwordEdit.setText("");
                    return;
                }
                // Leaving the box empty while remember is stored and still checked puts the stored
                // password back. For example, tapping in and out without typing restores it, and
                // the TextWatcher copies it into `password`.
                if (LoginActivity.this.passwordEdit.getText().toString().trim().equals("") && AppSettings.getInstance().isRememberCheck() && LoginActivity.this.rememberCheckBox.isChecked()) {
                    LoginActivity.this.passwordEdit.setText(AppSettings.getInstance().getPassword());
                }
                // The trimmed text is taken before masking, because after the next setText the box
                // holds only "********".
                LoginActivity.this.password = LoginActivity.this.passwordEdit.getText().toString().trim();
                LoginActivity.this.passwordEdit.setText("********");
            }
        });
        this.passwordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Keeps `password` in step with typing while skipping the mask writes; a password
                // typed as exactly "********" is still captured by the focus-loss handler.
                if (!charSequence.toString().equals("********")) {
                    LoginActivity.this.password = charSequence.toString();
                }
            }
        });
    }

    /**
     * Runs the login steps in fixed order on a worker thread: pass key, company and employee row,
     * system settings, area rows, registration info, personal settings. Progress goes 20, 40, 60,
     * 80, 100. Each step reports code 1 on a transport failure or a parse exception and stops; the
     * pass key from the first step is needed by the queries that follow.
     */
    class LoginThread extends Thread {

        @Override
        public void run() {
            super.run();
            // One ServiceRequest is reused for every call, so url, userId and passKey set here
            // stay in place while sql, whereValue and response are replaced step by step.
            ServiceRequest serviceRequest = new ServiceRequest();
            serviceRequest.icpNo = AppSettings.getInstance().getCompanyCode();
            serviceRequest.userId = LoginActivity.this.userNameEdit.getText().toString().trim();
            serviceRequest.verifyKey = LoginActivity.this.password;
            serviceRequest.url = AppSettings.getInstance().getIp();
            ErpWebServiceClient.requestPassKeyApp(serviceRequest);
            // resultCode 99 is the client's transport-failure signal; it is checked after every
            // web-service call.
            if (serviceRequest.resultCode == 99) {
                Message message = new Message();
                message.obj = 1;
                LoginActivity.this.messageHandler.sendMessage(message);
                return;
            }
            try {
                // A negative pass key is an error code passed to the Handler through errorCode
                // with message 0; a key that is not an integer is treated as a connection failure
                // instead.
                if (Integer.parseInt(serviceRequest.passKey) < 0) {
                    LoginActivity.this.errorCode = Integer.parseInt(serviceRequest.passKey);
                    Message message2 = new Message();
                    message2.obj = 0;
                    LoginActivity.this.messageHandler.sendMessage(message2);
                    return;
                }
            } catch (Exception e) {
                Log.e("Login", "Login : " + e.toString());
                Message message3 = new Message();
                message3.obj = 1;
                LoginActivity.this.messageHandler.sendMessage(message3);
                return;
            }
            LoginActivity.this.progressBar.setProgress(20);
            // The SQL text is passed through XorCodec with the pass key before it is sent; @v1 and
            // @v2 are bound from whereValue in order.
            serviceRequest.sql = XorCodec.xorTransform("select CP_NAME, CP_ADDR, CP_UNINO, CP_TEL, EM_USERID,EM_NAME,EM_DPNO,DP_NAME FROM PCOMPANY join PEMPLOYE on EM_USERID = @v1 and CP_KEYID = @v2 join PDEPT on DP_NO = EM_DPNO", true, serviceRequest.passKey);
            // Bind values are joined with "@#1#@": user name for @v1, company code for @v2.
            serviceRequest.whereValue = LoginActivity.this.userNameEdit.getText().toString().trim() + "@#1#@" + AppSettings.getInstance().getCompanyCode();
            ErpWebServiceClient.getAnyData(serviceRequest);
            if (serviceRequest.resultCode == 99) {
                Message message4 = new Message();
                message4.obj = 1;
                LoginActivity.this.messageHandler.sendMessage(message4);
                return;
            }
            try {
                JSONObject jSONObject = new JSONObject(serviceRequest.response);
                // LYDATATITLE holds either a JSON array of rows or a single row object; the text
                // containing "[" chooses which parser is used.
                if (jSONObject.getString("LYDATATITLE").contains("[")) {
                    JSONArray jSONArray = new JSONArray(jSONObject.getString("LYDATATITLE"));
                    // With several rows, each one overwrites the fields, so the last row's values
                    // are kept.
                    for (int i = 0; i < jSONArray.length(); i++) {
                        JSONObject jSONObject2 = new JSONObject(jSONArray.getString(i));
                        LoginActivity.this.employeeName = jSONObject2.getString("EM_NAME");
                        LoginActivity.this.departmentNo = jSONObject2.getString("EM_DPNO");
                        LoginActivity.this.departmentName = jSONObject2.getString("DP_NAME");
                        LoginActivity.this.companyName = jSONObject2.getString("CP_NAME");
                        LoginActivity.this.companyAddress = jSONObject2.getString("CP_ADDR");
                        LoginActivity.this.companyRegNo = jSONObject2.getString("CP_UNINO");
                        LoginActivity.this.companyTel = jSONObject2.getString("CP_TEL");
                    }
                } else {
                    JSONObject jSONObject3 = new JSONObject(jSONObject.getString("LYDATATITLE"));
                    LoginActivity.this.employeeName = jSONObject3.getString("EM_NAME");
                    LoginActivity.this.departmentNo = jSONObject3.getString("EM_DPNO");
                    LoginActivity.this.departmentName = jSONObject3.getString("DP_NAME");
                    LoginActivity.this.companyName = jSONObject3.getString("CP_NAME");
                    LoginActivity.this.companyAddress = jSONObject3.getString("CP_ADDR");
                    LoginActivity.this.companyRegNo = jSONObject3.getString("CP_UNINO");
                    LoginActivity.this.companyTel = jSONObject3.getString("CP_TEL");
                }
            } catch (Exception e2) {
                Log.e("JSONObject", "Login : " + e2.toString());
                Message message5 = new Message();
                message5.obj = 1;
                LoginActivity.this.messageHandler.sendMessage(message5);
                return;
            }
            LoginActivity.this.progressBar.setProgress(40);
            // Fifteen placeholders match the fifteen values in whereValue; the rows come back
            // sorted by SY_NO and are then read by position below.
            serviceRequest.sql = XorCodec.xorTransform("SELECT SY_VALUES  FROM SSYSLB  WHERE SY_NO IN (@v1, @v2, @v3, @v4, @v5, @v6, @v7, @v8, @v9, @v10, @v11, @v12, @v13, @v14, @v15)  order by SY_NO", true, serviceRequest.passKey);
            serviceRequest.whereValue = "78@#1#@13@#1#@14@#1#@15@#1#@21@#1#@20@#1#@77@#1#@65@#1#@346@#1#@524@#1#@7@#1#@2@#1#@18@#1#@16@#1#@17";
            ErpWebServiceClient.getAnyData(serviceRequest);
            if (serviceRequest.resultCode == 99) {
                Message message6 = new Message();
                message6.obj = 1;
                LoginActivity.this.messageHandler.sendMessage(message6);
                return;
            }
            try {
                JSONObject jSONObject4 = new JSONObject(serviceRequest.response);
                JSONArray jSONArray2 = new JSONArray(jSONObject4.getString("LYDATATITLE"));
                // Each setting is read by fixed index 0 to 14, so a missing row makes getString
                // throw and the attempt ends with code 1.
                JSONObject jSONObject5 = new JSONObject(jSONArray2.getString(0));
                LoginActivity.this.abbreviationStart = jSONObject5.getString("SY_VALUES");
                // Only the exact text "1" turns a flag on; "0", "" or "true" leave it as it was.
                if (new JSONObject(jSONArray2.getString(1)).getString("SY_VALUES").equals("1")) {
                    LoginActivity.this.is3Key = true;
                }
                JSONObject jSONObject6 = new JSONObject(jSONArray2.getString(2));
                LoginActivity.this.decimalsUnit = jSONObject6.getString("SY_VALUES");
                JSONObject jSONObject7 = new JSONObject(jSONArray2.getString(3));
                LoginActivity.this.decimalsTotal = jSONObject7.getString("SY_VALUES");
                JSONObject jSONObject8 = new JSONObject(jSONArray2.getString(4));
                LoginActivity.this.decimalsCost = jSONObject8.getString("SY_VALUES");
                JSONObject jSONObject9 = new JSONObject(jSONArray2.getString(5));
                LoginActivity.this.basicSalesTax = jSONObject9.getString("SY_VALUES");
                JSONObject jSONObject10 = new JSONObject(jSONArray2.getString(6));
                LoginActivity.this.basicEntryTax = jSONObject10.getString("SY_VALUES");
                JSONObject jSONObject11 = new JSONObject(jSONArray2.getString(7));
                LoginActivity.this.abbreviationEnd = jSONObject11.getString("SY_VALUES");
                if (new JSONObject(jSONArray2.getString(8)).getString("SY_VALUES").equals("1")) {
                    LoginActivity.this.useCurrency = true;
                }
                JSONObject jSONObject12 = new JSONObject(jSONArray2.getString(9));
                LoginActivity.this.rateDecimals = jSONObject12.getString("SY_VALUES");
                JSONObject jSONObject13 = new JSONObject(jSONArray2.getString(10));
                LoginActivity.this.preambleSymbol = jSONObject13.getString("SY_VALUES");
                JSONObject jSONObject14 = new JSONObject(jSONArray2.getString(11));
                LoginActivity.this.basicCurrency = jSONObject14.getString("SY_VALUES");
                JSONObject jSONObject15 = new JSONObject(jSONArray2.getString(12));
                LoginActivity.this.basicWarehouseNo = jSONObject15.getString("SY_VALUES");
                if (new JSONObject(jSONArray2.getString(13)).getString("SY_VALUES").equals("1")) {
                    LoginActivity.this.useBatch = true;
                }
                if (new JSONObject(jSONArray2.getString(14)).getString("SY_VALUES").equals("1")) {
                    LoginActivity.this.useProcess = true;
                }
                Log.d("AbbreviationStart", LoginActivity.this.abbreviationStart);
                Log.d("is3key", "" + LoginActivity.this.is3Key);
                Log.d("Udec", LoginActivity.this.decimalsUnit);
                Log.d("Tdec", LoginActivity.this.decimalsTotal);
                Log.d("Cdec", LoginActivity.this.decimalsCost);
                Log.d("BasicSalesTax", LoginActivity.this.basicSalesTax);
                Log.d("BasicEntryTax", LoginActivity.this.basicEntryTax);
                Log.d("AbbreviationEnd", LoginActivity.this.abbreviationEnd);
                Log.d("useCurt", "" + LoginActivity.this.useCurrency);
                Log.d("Ratedec", LoginActivity.this.rateDecimals);
                Log.d("PreambleSymbol", LoginActivity.this.preambleSymbol);
                Log.d("BasicCurt", LoginActivity.this.basicCurrency);
                Log.d("BasicWHno", LoginActivity.this.basicWarehouseNo);
                Log.d("useBatch", "" + LoginActivity.this.useBatch);
                Log.d("useProcess", "" + LoginActivity.this.useProcess);
            } catch (Exception e3) {
                Log.e("JSONObject", "Login : " + e3.toString());
                Message message7 = new Message();
                message7.obj = 1;
                LoginActivity.this.messageHandler.sendMessage(message7);
                return;
            }
            LoginActivity.this.progressBar.setProgress(60);
            // No placeholders, so whereValue is emptied to keep the previous bind values from
            // being sent.
            serviceRequest.sql = XorCodec.xorTransform("select AR_CURT,AR_CCURT,AR_UDEC,AR_TDEC,AR_SDEC from TAREA", true, serviceRequest.passKey);
            serviceRequest.whereValue = "";
            ErpWebServiceClient.getAnyData(serviceRequest);
            if (serviceRequest.resultCode == 99) {
                Message message8 = new Message();
                message8.obj = 1;
                LoginActivity.this.messageHandler.sendMessage(message8);
                return;
            }
            try {
                JSONObject jSONObject16 = new JSONObject(serviceRequest.response);
                if (jSONObject16.getString("LYDATATITLE").contains("[")) {
                    JSONArray jSONArray3 = new JSONArray(jSONObject16.getString("LYDATATITLE"));
                    // The first row starts each value and later rows append "@#@" plus their
                    // value; rows with AR_CURT "A" then "B" give currencies "A@#@B".
                    for (int i2 = 0; i2 < jSONArray3.length(); i2++) {
                        JSONObject jSONObject17 = new JSONObject(jSONArray3.getString(i2));
                        if (i2 == 0) {
                            LoginActivity.this.currencies = jSONObject17.getString("AR_CURT");
                            LoginActivity.this.companyCurrencies = jSONObject17.getString("AR_CCURT");
                            LoginActivity.this.unitDecimals = jSONObject17.getString("AR_UDEC");
                            LoginActivity.this.totalDecimals = jSONObject17.getString("AR_TDEC");
                            LoginActivity.this.salesDecimals = jSONObject17.getString("AR_SDEC");
                        } else {
                            LoginActivity.this.currencies = LoginActivity.this.currencies + "@#@" + jSONObject17.getString("AR_CURT");
                            LoginActivity.this.companyCurrencies = LoginActivity.this.companyCurrencies + "@#@" + jSONObject17.getString("AR_CCURT");
                            LoginActivity.this.unitDecimals = LoginActivity.this.unitDecimals + "@#@" + jSONObject17.getString("AR_UDEC");
                            LoginActivity.this.totalDecimals = LoginActivity.this.totalDecimals + "@#@" + jSONObject17.getString("AR_TDEC");
                            LoginActivity.this.salesDecimals = LoginActivity.this.salesDecimals + "@#@" + jSONObject17.getString("AR_SDEC");
                        }
                    }
                } else {
                    JSONObject jSONObject18 = new JSONObject(jSONObject16.getString("LYDATATITLE"));
                    LoginActivity.this.currencies = jSONObject18.getString("AR_CURT");
                    LoginActivity.this.companyCurrencies = jSONObject18.getString("AR_CCURT");
                    LoginActivity.this.unitDecimals = jSONObject18.getString("AR_UDEC");
                    LoginActivity.this.totalDecimals = jSONObject18.getString("AR_TDEC");
                    LoginActivity.this.salesDecimals = jSONObject18.getString("AR_SDEC");
                }
            } catch (Exception e4) {
                Log.e("JSONObject", "Login : " + e4.toString());
                Message message9 = new Message();
                message9.obj = 1;
                LoginActivity.this.messageHandler.sendMessage(message9);
                return;
            }
            LoginActivity.this.progressBar.setProgress(80);
            // Uses the request as filled by the earlier steps; regInfo carries the answer checked
            // below.
            ErpWebServiceClient.getRegInfo(serviceRequest);
            if (serviceRequest.resultCode == 99) {
                Message message10 = new Message();
                message10.obj = 1;
                LoginActivity.this.messageHandler.sendMessage(message10);
                return;
            }
            try {
                LoginActivity.this.sessionId = serviceRequest.regInfo;
                if (LoginActivity.this.sessionId.equals("") || LoginActivity.this.sessionId.equals("-1")) {
                    Message message11 = new Message();
                    message11.obj = 5;
                    LoginActivity.this.messageHandler.sendMessage(message11);
                    return;
                } else if (LoginActivity.this.sessionId.equals("-3")) {
                    Message message12 = new Message();
                    message12.obj = 1;
                    LoginActivity.this.messageHandler.sendMessage(message12);
                    return;
                }
            } catch (Exception e5) {
                Log.e("JSONObject", "Login : " + e5.toString());
                Message message13 = new Message();
                message13.obj = 1;
                LoginActivity.this.messageHandler.sendMessage(message13);
                return;
            }
            // Fetches the user's personal settings; the answer is either "-2" or JSON in the same
            // LYDATATITLE form as above.
            ErpWebServiceClient.getPersonalSet(serviceRequest);
            if (serviceRequest.resultCode == 99) {
                Message message14 = new Message();
                message14.obj = 1;
                LoginActivity.this.messageHandler.sendMessage(message14);
                return;
            }
            try {
                // "-2" still counts as a successful login: home-grid loading is switched off and
                // code 2 is posted at once.
                if (serviceRequest.response.equals("-2")) {
                    LoginActivity.this.loadHomeGrid = false;
                    Message message15 = new Message();
                    message15.obj = 2;
                    LoginActivity.this.messageHandler.sendMessage(message15);
                    return;
                }
                JSONObject jSONObject19 = new JSONObject(serviceRequest.response);
                if (jSONObject19.getString("LYDATATITLE").contains("[")) {
                    JSONArray jSONArray4 = new JSONArray(jSONObject19.getString("LYDATATITLE"));
                    for (int i3 = 0; i3 < jSONArray4.length(); i3++) {
                        JSONObject jSONObject20 = new JSONObject(jSONArray4.getString(i3));
                        LoginActivity.this.customField01 = jSONObject20.getString("Cust01");
                        LoginActivity.this.customField02 = jSONObject20.getString("Cust02");
                        LoginActivity.this.homeGrid1 = jSONObject20.getString("HomeGrid1");
                        LoginActivity.this.homeGrid2 = jSONObject20.getString("HomeGrid2");
                        LoginActivity.this.homeGrid3 = jSONObject20.getString("HomeGrid3");
                        LoginActivity.this.homeGrid4 = jSONObject20.getString("HomeGrid4");
                        LoginActivity.this.homeGrid5 = jSONObject20.getString("HomeGrid5");
                        LoginActivity.this.homeGrid6 = jSONObject20.getString("HomeGrid6");
                        LoginActivity.this.homeGridColors = jSONObject20.getString("HomeGridColor");
                    }
                } else {
                    // A single personal-settings row fills the two custom fields, six grid ids and
                    // the packed color string.
                    JSONObject jSONObject21 = new JSONObject(jSONObject19.getString("LYDATATITLE"));
                    LoginActivity.this.customField01 = jSONObject21.getString("Cust01");
                    LoginActivity.this.customField02 = jSONObject21.getString("Cust02");
                    LoginActivity.this.homeGrid1 = jSONObject21.getString("HomeGrid1");
                    LoginActivity.this.homeGrid2 = jSONObject21.getString("HomeGrid2");
                    LoginActivity.this.homeGrid3 = jSONObject21.getString("HomeGrid3");
                    LoginActivity.this.homeGrid4 = jSONObject21.getString("HomeGrid4");
                    LoginActivity.this.homeGrid5 = jSONObject21.getString("HomeGrid5");
                    LoginActivity.this.homeGrid6 = jSONObject21.getString("HomeGrid6");
                    LoginActivity.this.homeGridColors = jSONObject21.getString("HomeGridColor");
                }
                // Code 2 matches none of the Handler's error codes, so it reaches the success
                // branch.
                Message message16 = new Message();
                message16.obj = 2;
                LoginActivity.this.messageHandler.sendMessage(message16);
                LoginActivity.this.progressBar.setProgress(100);
            } catch (Exception e6) {
                Log.e("JSONObject", "Login : " + e6.toString());
                Message message17 = new Message();
                message17.obj = 1;
                LoginActivity.this.messageHandler.sendMessage(message17);
            }
        }
    }

    /**
     * Asks the server whether a newer app version exists. It first gets a pass key without the
     * company code, then sends this build's version, customer and API-version strings and posts
     * code 99 with the answer, or 0 or 1 when an earlier step fails.
     */
    class VersionCheckThread extends Thread {

        @Override
        public void run() {
            super.run();
            ServiceRequest serviceRequest = new ServiceRequest();
            serviceRequest.userId = LoginActivity.this.userNameEdit.getText().toString().trim();
            serviceRequest.verifyKey = LoginActivity.this.password;
            serviceRequest.url = AppSettings.getInstance().getIp();
            ErpWebServiceClient.requestPassKey(serviceRequest);
            if (serviceRequest.resultCode == 99) {
                Message message = new Message();
                message.obj = 1;
                LoginActivity.this.messageHandler.sendMessage(message);
                return;
            }
            try {
                if (Integer.parseInt(serviceRequest.passKey) < 0) {
                    LoginActivity.this.errorCode = Integer.parseInt(serviceRequest.passKey);
                    Message message2 = new Message();
                    message2.obj = 0;
                    LoginActivity.this.messageHandler.sendMessage(message2);
                    return;
                }
            } catch (Exception e) {
                Log.e("Login", "Login : " + e.toString());
                Message message3 = new Message();
                message3.obj = 0;
                LoginActivity.this.messageHandler.sendMessage(message3);
                return;
            }
            // The three version strings come from string resources, so they change only when the
            // resources are changed.
            serviceRequest.version = LoginActivity.this.getResources().getString(R.string.app_versionName);
            serviceRequest.customer = LoginActivity.this.getResources().getString(R.string.app_versionCust);
            serviceRequest.apiVersion = LoginActivity.this.getResources().getString(R.string.app_iApiVer);
            ErpWebServiceClient.updateVer(serviceRequest);
            if (serviceRequest.resultCode == 99) {
                Message message4 = new Message();
                message4.obj = 1;
                LoginActivity.this.messageHandler.sendMessage(message4);
                return;
            }
            // Stored before posting so the Handler can read it when it handles code 99.
            LoginActivity.this.versionCheckResult = serviceRequest.response;
            Message message5 = new Message();
            message5.obj = 99;
            LoginActivity.this.messageHandler.sendMessage(message5);
        }
    }

    /**
     * While a login request is running, back does nothing; once the Handler clears `loading`, back
     * works as usual.
     */
    @Override
    public void onBackPressed() {
        if (!this.loading) {
            super.onBackPressed();
        }
    }
}
