/*
 * Collects a server host, company code, user ID and password, then logs in to an ERP web service
 * and caches the company, user, system and personal settings it returns. bindViews fills the form
 * from AppSettings and wires the listeners, and the login button starts LoginThread. LoginThread
 * runs a chain of web-service calls on one ServiceRequest and writes the results into this
 * fragment's fields. It reports the outcome by sending messageHandler a Message whose obj is 0, 1,
 * 5 or 2. Only code 2 makes the handler save the fields to AppSettings and leave the screen, and
 * the thread finishes writing those fields before it sends that code.
 */
package com.erp.lys.lybiz.Main;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.erp.lys.lybiz.R;
import com.erp.lys.lybiz.Tool.AppSettings;
import com.erp.lys.lybiz.Tool.XorCodec;
import com.erp.lys.lybiz.Tool.ErpWebServiceClient;
import com.erp.lys.lybiz.Tool.ServiceRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConnectionSettingsFragment extends Fragment {

    /**
     * Inflated layout. bindViews looks up each control through it, so onCreateView must assign it
     * before calling bindViews.
     */
    private View rootView;

    private EditText hostInput, companyInput, userInput, passwordInput;
    private CheckBox rememberCheckBox;
    private Button loginButton;
    /**
     * sessionId is taken from getRegInfo. serverUrl is the full service URL that LoginThread
     * builds from the host field, and it is what setIpAndCompanyCode stores on success.
     */
    private String sessionId, serverUrl;
    /**
     * password holds the real password, apart from what the field displays. The field is masked
     * with eight asterisks, and the listeners in bindViews keep this value matched to what the
     * user actually types.
     */
    private String userName, deptNo, deptName, companyName, password;
    /**
     * Values from the TAREA rows. When several rows come back, each string joins the per-row
     * values with "@#@" in row order.
     */
    private String currencyCode, companyCurrencyCode, areaUnitDecimals, areaTotalDecimals, areaSalesDecimals;
    private String unitDecimals, totalDecimals, costDecimals, rateDecimals, basicSalesTax, basicEntryTax, basicCurt, basicWarehouseNo;
    private String companyAddress, companyRegNo, companyPhone;
    /**
     * Read by position from the SSYSLB reply. At save time abbreviationStart and abbreviationEnd
     * must parse as integers.
     */
    private String abbreviationStart, abbreviationEnd, preambleSymbol;
    /**
     * Filled from getPersonalSet. homeGridColor holds several values joined by "@#1#@", which the
     * handler splits and stores by index.
     */
    private String homeGrid1, homeGrid2, homeGrid3, homeGrid4, homeGrid5, homeGrid6, customField1, customField2, homeGridColor;
    /**
     * Switches from the SSYSLB reply. A switch becomes true only when its value is exactly "1",
     * and nothing in this class sets one back to false.
     */
    private boolean is3Key = false;
    private boolean useCurt = false;
    private boolean useProcess = false;
    private boolean useBatch = false;
    /**
     * Cleared when getPersonalSet answers "-2". The handler then skips storing the home grid
     * entries.
     */
    private boolean homeGridEnabled = true;
    /**
     * Negative pass key returned by the server. LoginThread writes it just before sending code 0,
     * so the handler can pick the matching toast.
     */
    private int errorCode = 0;

    /**
     * Looks up the controls, pre-fills them from AppSettings and attaches the listeners that
     * manage the masked password and start the login. With Remember saved, a user can log in
     * without retyping the password.
     */
    private void bindViews() {
        hostInput = (EditText) rootView.findViewById(R.id.ip_edt);
        companyInput = (EditText) rootView.findViewById(R.id.company_name_edt);
        userInput = (EditText) rootView.findViewById(R.id.user_name_edt);
        passwordInput = (EditText) rootView.findViewById(R.id.user_password_edt);
        rememberCheckBox = (CheckBox) rootView.findViewById(R.id.check_remember);
        // When Remember was saved, the user name is shown and the saved password goes straight
        // into password, while the field shows only the mask.
        if(AppSettings.getInstance().isRememberCheck()) {
            rememberCheckBox.setChecked(true);
            userInput.setText(AppSettings.getInstance().getUserName());
            passwordInput.setText("********");
            password = AppSettings.getInstance().getPassword();
        }
        // Gaining focus clears the field for a fresh entry, and through the text watcher below
        // that clearing also sets password to the empty string. Losing focus restores the saved
        // password if the field was left empty and Remember is both saved and checked, copies the
        // trimmed text into password, and masks the field again.
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    passwordInput.setText("");
                } else {
                    if(passwordInput.getText().toString().trim().equals("") && AppSettings.getInstance().isRememberCheck() && rememberCheckBox.isChecked()) {
                        passwordInput.setText(AppSettings.getInstance().getPassword());
                    }
                    // Must run before the mask is set. The watcher ignores the mask text, so
                    // password keeps this value; for example, typing "abc" and leaving the field
                    // stores "abc" and then displays the asterisks.
                    password = passwordInput.getText().toString().trim();
                    passwordInput.setText("********");
                }
            }
        });
        // Copies every edit into password except the mask itself, so masking the field never
        // overwrites the real value.
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().equals("********"))
                    password = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // strip the leading "http://" and the trailing "/erpapi/erpservice.svc"
        hostInput.setText(AppSettings.getInstance().getIp().substring(7, AppSettings.getInstance().getIp().length() - 22));
        // Consumes the Enter key in the host field by returning true for it. Every other action
        // returns false and gets the default handling, and LoginThread also strips any newline
        // from the host text.
        hostInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        companyInput.setText(AppSettings.getInstance().getCompanyCode());
        loginButton = (Button) rootView.findViewById(R.id.login_btn);
        // Checks the four fields in order and toasts about the first empty one. The password check
        // reads the field's text, which is the mask once a password has been entered and focus has
        // left, so the value actually sent is the one kept in password.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hostInput.getText().toString().trim().equals("")) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.please_enter_a_host_location), Toast.LENGTH_SHORT).show();
                } else if (companyInput.getText().toString().trim().equals("")) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.please_enter_a_company_code), Toast.LENGTH_SHORT).show();
                } else if (userInput.getText().toString().trim().equals("")) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.please_enter_username), Toast.LENGTH_SHORT).show();
                } else if (passwordInput.getText().toString().trim().equals("")) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.please_enter_password), Toast.LENGTH_SHORT).show();
                } else {
                    // Masks the field and clears the secondary key in AppSettings before starting
                    // the request. The progress indicator stays up until messageHandler receives
                    // the thread's result.
                    passwordInput.setText("********");
                    AppSettings.getInstance().saveSecondaryKey("");
                    MainActivity.showProgress();
                    new LoginThread().start();
                }
            }
        });
    }

    /**
     * Runs the login chain off the UI thread in this order: pass key, user and company query,
     * system values, area values, registration, then personal settings. Each step runs only after
     * the one before succeeds. A resultCode of 99 or a parse error at any step sends code 1 and
     * ends the chain. Every call gets the same ServiceRequest object, whose icpNo, userId,
     * verifyKey and url are set only here.
     */
    class LoginThread extends Thread {
        @Override
        public void run() {
            super.run();
            serverUrl = "http://" + hostInput.getText().toString().trim().replace("\n", "") + "/erpapi/erpservice.svc";

            ServiceRequest serviceRequest = new ServiceRequest();
            serviceRequest.icpNo = companyInput.getText().toString().trim();
            serviceRequest.userId = userInput.getText().toString().trim();
            // Sends the value kept in password, not the masked field text.
            serviceRequest.verifyKey = password;
            serviceRequest.url = serverUrl;

            ErpWebServiceClient.requestPassKeyApp(serviceRequest);
            // 99 marks a failed call, and the user then sees the generic connection-failed toast
            // (code 1).
            if (serviceRequest.resultCode == 99) {
                Message errorMessage = new Message();
                errorMessage.obj = 1;
                messageHandler.sendMessage(errorMessage);
            } else {
                try {
                    // The pass key must parse as an integer. A negative value is a server error
                    // code handed to the handler as code 0; for example, -3 selects
                    // connection_failed3. Text that is not a number lands in the catch as code 1,
                    // and zero or positive keys go on to the queries.
                    if(Integer.parseInt(serviceRequest.passKey) < 0) {
                        errorCode = Integer.parseInt(serviceRequest.passKey);
                        Message errorMessage = new Message();
                        errorMessage.obj = 0;
                        messageHandler.sendMessage(errorMessage);
                        return;
                    }
                } catch (Exception e) {
                    Log.e("Login", "Login : " + e.toString());
                    Message failMessage = new Message();
                    failMessage.obj = 1;
                    messageHandler.sendMessage(failMessage);
                    return;
                }

                // The query text goes through XorCodec with the pass key before sending.
                // whereValue carries the parameter values joined by "@#1#@": user ID first,
                // company code second, matching @v1 and @v2.
                serviceRequest.sql = XorCodec.xorTransform("select CP_NAME, CP_ADDR, CP_UNINO, CP_TEL, EM_USERID,EM_NAME,EM_DPNO,DP_NAME FROM PCOMPANY join PEMPLOYE on EM_USERID = @v1 and CP_KEYID = @v2 join PDEPT on DP_NO = EM_DPNO", true, serviceRequest.passKey);
                serviceRequest.whereValue = userInput.getText().toString().trim() + "@#1#@" + companyInput.getText().toString().trim();
                ErpWebServiceClient.getAnyData(serviceRequest);
                if (serviceRequest.resultCode == 99) {
                    Message failMessage = new Message();
                    failMessage.obj = 1;
                    messageHandler.sendMessage(failMessage);
                } else {
                    try {
                        JSONObject queryObject = new JSONObject(serviceRequest.response);
                        // LYDATATITLE holds either array text or single-object text, and the "["
                        // test picks the parser. With several rows the loop overwrites the fields
                        // each time, so the last row wins, and an empty array leaves the fields as
                        // they were.
                        if (queryObject.getString("LYDATATITLE").contains("[")) {
                            JSONArray queryArray = new JSONArray(queryObject.getString("LYDATATITLE"));
                            for (int i = 0; i < queryArray.length(); i++) {
                                JSONObject object = new JSONObject(queryArray.getString(i));
                                userName = object.getString("EM_NAME");
                                deptNo = object.getString("EM_DPNO");
                                deptName = object.getString("DP_NAME");

                                companyName = object.getString("CP_NAME");
                                companyAddress = object.getString("CP_ADDR");
                                companyRegNo = object.getString("CP_UNINO");
                                companyPhone = object.getString("CP_TEL");
                            }
                        } else {
                            JSONObject object = new JSONObject(queryObject.getString("LYDATATITLE"));
                            userName = object.getString("EM_NAME");
                            deptNo = object.getString("EM_DPNO");
                            deptName = object.getString("DP_NAME");

                            companyName = object.getString("CP_NAME");
                            companyAddress = object.getString("CP_ADDR");
                            companyRegNo = object.getString("CP_UNINO");
                            companyPhone = object.getString("CP_TEL");
                        }
                    } catch (Exception e) {
                        Log.e("JSONObject", "ConnectionSettingsFragment : " + e.toString());
                        Message failMessage = new Message();
                        failMessage.obj = 1;
                        messageHandler.sendMessage(failMessage);
                        return;
                    }

                    // Asks for fifteen system values in one call, ordered by SY_NO. The parse
                    // below reads them by position in that returned order, so position decides
                    // which field each value lands in, not the order of the list in whereValue.
                    serviceRequest.sql = XorCodec.xorTransform("SELECT SY_VALUES  FROM SSYSLB  WHERE SY_NO IN (@v1, @v2, @v3, @v4, @v5, @v6, @v7, @v8, @v9, @v10, @v11, @v12, @v13, @v14, @v15)  order by SY_NO", true, serviceRequest.passKey);
                    //78,13,14,15,21 , 20,77,65,346,524, 7,2,18,16,17
                    serviceRequest.whereValue = "78@#1#@13@#1#@14@#1#@15@#1#@21@#1#@20@#1#@77@#1#@65@#1#@346@#1#@524@#1#@7@#1#@2@#1#@18@#1#@16@#1#@17";
                    ErpWebServiceClient.getAnyData(serviceRequest);
                    if (serviceRequest.resultCode == 99) {
                        Message failMessage = new Message();
                        failMessage.obj = 1;
                        messageHandler.sendMessage(failMessage);
                    } else {
                        try {
                            JSONObject queryObject = new JSONObject(serviceRequest.response);
                            // This reply is always parsed as an array. A single-object reply, or
                            // fewer than fifteen rows, makes the parse throw and ends with code 1.
                            JSONArray queryArray = new JSONArray(queryObject.getString("LYDATATITLE"));

                            JSONObject object1 = new JSONObject(queryArray.getString(0));
                            abbreviationStart = object1.getString("SY_VALUES");

                            JSONObject object2 = new JSONObject(queryArray.getString(1));
                            // Each switch compares the text with "1". Any other value, including
                            // "0" or an empty string, leaves the switch unchanged.
                            if (object2.getString("SY_VALUES").equals("1"))
                                is3Key = true;

                            JSONObject object3 = new JSONObject(queryArray.getString(2));
                            unitDecimals = object3.getString("SY_VALUES");

                            JSONObject object4 = new JSONObject(queryArray.getString(3));
                            totalDecimals = object4.getString("SY_VALUES");

                            JSONObject object5 = new JSONObject(queryArray.getString(4));
                            costDecimals = object5.getString("SY_VALUES");

                            JSONObject object6 = new JSONObject(queryArray.getString(5));
                            basicSalesTax = object6.getString("SY_VALUES");

                            JSONObject object7 = new JSONObject(queryArray.getString(6));
                            basicEntryTax = object7.getString("SY_VALUES");

                            JSONObject object8 = new JSONObject(queryArray.getString(7));
                            abbreviationEnd = object8.getString("SY_VALUES");

                            JSONObject object9 = new JSONObject(queryArray.getString(8));
                            if (object9.getString("SY_VALUES").equals("1"))
                                useCurt = true;

                            JSONObject object10 = new JSONObject(queryArray.getString(9));
                            rateDecimals = object10.getString("SY_VALUES");

                            JSONObject object11 = new JSONObject(queryArray.getString(10));
                            preambleSymbol = object11.getString("SY_VALUES");

                            JSONObject object12 = new JSONObject(queryArray.getString(11));
                            basicCurt = object12.getString("SY_VALUES");

                            JSONObject object13 = new JSONObject(queryArray.getString(12));
                            basicWarehouseNo = object13.getString("SY_VALUES");

                            JSONObject object14 = new JSONObject(queryArray.getString(13));
                            if (object14.getString("SY_VALUES").equals("1"))
                                useBatch = true;

                            JSONObject object15 = new JSONObject(queryArray.getString(14));
                            if (object15.getString("SY_VALUES").equals("1"))
                                useProcess = true;

                            Log.d("AbbreviationStart", abbreviationStart);
                            Log.d("is3key", "" + is3Key);
                            Log.d("Udec", unitDecimals);
                            Log.d("Tdec", totalDecimals);
                            Log.d("Cdec", costDecimals);
                            Log.d("BasicSalesTax", basicSalesTax);
                            Log.d("BasicEntryTax", basicEntryTax);
                            Log.d("AbbreviationEnd", abbreviationEnd);
                            Log.d("useCurt", "" + useCurt);
                            Log.d("Ratedec", rateDecimals);
                            Log.d("PreambleSymbol", preambleSymbol);
                            Log.d("BasicCurt", basicCurt);
                            Log.d("BasicWHno", basicWarehouseNo);
                            Log.d("useBatch", "" + useBatch);
                            Log.d("useProcess", "" + useProcess);

                        } catch (Exception e) {
                            Log.e("JSONObject", "ConnectionSettingsFragment : " + e.toString());
                            Message failMessage = new Message();
                            failMessage.obj = 1;
                            messageHandler.sendMessage(failMessage);
                            return;
                        }

                        // Reads every TAREA row. whereValue is emptied because this query has no
                        // parameters; otherwise the fifteen values from the previous call would
                        // still be sent.
                        serviceRequest.sql = XorCodec.xorTransform("select AR_CURT,AR_CCURT,AR_UDEC,AR_TDEC,AR_SDEC from TAREA", true, serviceRequest.passKey);
                        serviceRequest.whereValue = "";
                        ErpWebServiceClient.getAnyData(serviceRequest);
                        if (serviceRequest.resultCode == 99) {
                            Message failMessage = new Message();
                            failMessage.obj = 1;
                            messageHandler.sendMessage(failMessage);
                        } else {
                            try {
                                JSONObject queryObject = new JSONObject(serviceRequest.response);
                                if (queryObject.getString("LYDATATITLE").contains("[")) {
                                    JSONArray queryArray = new JSONArray(queryObject.getString("LYDATATITLE"));
                                    // Rows are joined with "@#@" in the order returned: the first
                                    // row sets each field and later rows append. For example,
                                    // AR_CURT values "A" and "B" give currencyCode "A@#@B". An
                                    // empty array leaves the fields unchanged.
                                    for (int i = 0; i < queryArray.length(); i++) {
                                        JSONObject object = new JSONObject(queryArray.getString(i));
                                        if (i == 0) {
                                            currencyCode = object.getString("AR_CURT");
                                            companyCurrencyCode = object.getString("AR_CCURT");
                                            areaUnitDecimals = object.getString("AR_UDEC");
                                            areaTotalDecimals = object.getString("AR_TDEC");
                                            areaSalesDecimals = object.getString("AR_SDEC");
                                        } else {
                                            currencyCode += "@#@" + object.getString("AR_CURT");
                                            companyCurrencyCode += "@#@" + object.getString("AR_CCURT");
                                            areaUnitDecimals += "@#@" + object.getString("AR_UDEC");
                                            areaTotalDecimals += "@#@" + object.getString("AR_TDEC");
                                            areaSalesDecimals += "@#@" + object.getString("AR_SDEC");
                                        }
                                    }
                                } else {
                                    JSONObject object = new JSONObject(queryObject.getString("LYDATATITLE"));
                                    currencyCode = object.getString("AR_CURT");
                                    companyCurrencyCode = object.getString("AR_CCURT");
                                    areaUnitDecimals = object.getString("AR_UDEC");
                                    areaTotalDecimals = object.getString("AR_TDEC");
                                    areaSalesDecimals = object.getString("AR_SDEC");
                                }
                            } catch (Exception e) {
                                Log.e("JSONObject", "ConnectionSettingsFragment : " + e.toString());
                                Message failMessage = new Message();
                                failMessage.obj = 1;
                                messageHandler.sendMessage(failMessage);
                                return;
                            }

                            // Registration check, whose regInfo becomes sessionId. An empty string
                            // or "-1" sends code 5 (the not-registered toast) and "-3" sends code
                            // 1. A null regInfo throws in equals and also ends as code 1, and any
                            // other value is kept as the session ID.
                            ErpWebServiceClient.getRegInfo(serviceRequest);
                            if (serviceRequest.resultCode == 99) {
                                Message failMessage = new Message();
                                failMessage.obj = 1;
                                messageHandler.sendMessage(failMessage);
                            } else {
                                try {
                                    sessionId = serviceRequest.regInfo;
                                    if (sessionId.equals("") || sessionId.equals("-1")) {
                                        Message failMessage = new Message();
                                        failMessage.obj = 5;
                                        messageHandler.sendMessage(failMessage);
                                        return;
                                    } else if (sessionId.equals("-3")) {
                                        Message failMessage = new Message();
                                        failMessage.obj = 1;
                                        messageHandler.sendMessage(failMessage);
                                        return;
                                    }
                                } catch (Exception e) {
                                    Log.e("JSONObject", "ConnectionSettingsFragment : " + e.toString());
                                    Message failMessage = new Message();
                                    failMessage.obj = 1;
                                    messageHandler.sendMessage(failMessage);
                                    return;
                                }

                                // Personal settings are optional. The reply "-2" still counts as
                                // success (code 2) but clears homeGridEnabled, so the handler
                                // skips the home grid fields, which stay unset. Any other reply
                                // must parse into the nine Cust and HomeGrid fields, or it ends as
                                // code 1.
                                ErpWebServiceClient.getPersonalSet(serviceRequest);
                                if (serviceRequest.resultCode == 99) {
                                    Message failMessage = new Message();
                                    failMessage.obj = 1;
                                    messageHandler.sendMessage(failMessage);
                                } else {
                                    try {
                                        if (serviceRequest.response.equals("-2")) {
                                            homeGridEnabled = false;
                                            Message successMessage = new Message();
                                            successMessage.obj = 2;
                                            messageHandler.sendMessage(successMessage);
                                        } else {
                                            JSONObject queryObject = new JSONObject(serviceRequest.response);
                                            if (queryObject.getString("LYDATATITLE").contains("[")) {
                                                JSONArray queryArray = new JSONArray(queryObject.getString("LYDATATITLE"));
                                                for (int i = 0; i < queryArray.length(); i++) {
                                                    JSONObject object = new JSONObject(queryArray.getString(i));
                                                    customField1 = object.getString("Cust01");
                                                    customField2 = object.getString("Cust02");
                                                    homeGrid1 = object.getString("HomeGrid1");
                                                    homeGrid2 = object.getString("HomeGrid2");
                                                    homeGrid3 = object.getString("HomeGrid3");
                                                    homeGrid4 = object.getString("HomeGrid4");
                                                    homeGrid5 = object.getString("HomeGrid5");
                                                    homeGrid6 = object.getString("HomeGrid6");
                                                    homeGridColor = object.getString("HomeGridColor");
                                                }
                                            } else {
                                                JSONObject object = new JSONObject(queryObject.getString("LYDATATITLE"));
                                                customField1 = object.getString("Cust01");
                                                customField2 = object.getString("Cust02");
                                                homeGrid1 = object.getString("HomeGrid1");
                                                homeGrid2 = object.getString("HomeGrid2");
                                                homeGrid3 = object.getString("HomeGrid3");
                                                homeGrid4 = object.getString("HomeGrid4");
                                                homeGrid5 = object.getString("HomeGrid5");
                                                homeGrid6 = object.getString("HomeGrid6");
                                                homeGridColor = object.getString("HomeGridColor");
                                            }

                                            // Sent only after all nine fields are written, so the
                                            // handler reads a complete set.
                                            Message successMessage = new Message();
                                            successMessage.obj = 2;
                                            messageHandler.sendMessage(successMessage);
                                        }
                                    } catch (Exception e) {
                                        Log.e("JSONObject", "ConnectionSettingsFragment : " + e.toString());
                                        Message failMessage = new Message();
                                        failMessage.obj = 1;
                                        messageHandler.sendMessage(failMessage);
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
     * Created during fragment construction with the no-argument constructor, so it runs
     * handleMessage on the thread that built the fragment; the toasts and AppSettings writes
     * therefore happen there rather than in LoginThread. msg.obj carries an Integer code: 0 is a
     * server error held in errorCode, 1 a connection failure, 5 not registered, and anything else
     * success.
     */
    Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs before the isAdded check, so the progress indicator is dismissed even when the
            // fragment is gone.
            MainActivity.hideProgress();
            // A screen left (or rebuilt) before the reply has nothing to show it on.
            if (!isAdded()) {
                return;
            }
            // equals(0) compares against an autoboxed Integer, which every sender in LoginThread
            // provides. Only the listed errorCode values have a toast; any other value shows
            // nothing.
            if (msg.obj.equals(0)) {
                switch (errorCode) {
                    case -13:
                        Toast.makeText(getActivity(), getResources().getString(R.string.connection_failed9), Toast.LENGTH_SHORT).show();
                        break;
                    case -12:
                        Toast.makeText(getActivity(), getResources().getString(R.string.connection_failed7), Toast.LENGTH_SHORT).show();
                        break;
                    case -11:
                        Toast.makeText(getActivity(), getResources().getString(R.string.connection_failed6), Toast.LENGTH_SHORT).show();
                        break;
                    case -4:
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.connection_failed4), Toast.LENGTH_SHORT).show();
                        break;
                    case -3:
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.connection_failed3), Toast.LENGTH_SHORT).show();
                        break;
                    case -2:
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.connection_failed2), Toast.LENGTH_SHORT).show();
                        break;
                    case -1:
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.connection_failed1), Toast.LENGTH_SHORT).show();
                        break;
                    case 0:
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.account_password_is_incorrect), Toast.LENGTH_SHORT).show();
                        break;
                }
            } else if (msg.obj.equals(1)) {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.connection_failed), Toast.LENGTH_SHORT).show();
            } else if (msg.obj.equals(5)) {
                Toast.makeText(getActivity(), getResources().getString(R.string.noreg), Toast.LENGTH_SHORT).show();
            } else {
                // Success path. abbreviationStart is stored minus one while abbreviationEnd is
                // stored as read; for example, "2" and "5" are saved as 1 and 5. Both must be
                // numeric text, since a NumberFormatException here is not caught. The user ID
                // comes from the field, but the password comes from password, the real value
                // rather than the mask.
                AppSettings.getInstance().saveSettings(sessionId, is3Key, useCurt, useBatch, useProcess, unitDecimals, totalDecimals, costDecimals, rateDecimals, basicCurt, basicWarehouseNo, preambleSymbol, Integer.parseInt(abbreviationStart) - 1, Integer.parseInt(abbreviationEnd),
                        companyName, userName, deptName, deptNo, userInput.getText().toString().trim(), password, companyCurrencyCode, currencyCode, areaUnitDecimals, areaTotalDecimals, areaSalesDecimals, basicEntryTax, basicSalesTax, companyAddress, companyRegNo, companyPhone);
                // Stores the full URL built by LoginThread, which is the form bindViews later cuts
                // the host from.
                AppSettings.getInstance().setIpAndCompanyCode(serverUrl, companyInput.getText().toString().trim());
                // Saved with the rest, so on the next visit bindViews uses it to decide whether to
                // pre-fill the user name and password.
                AppSettings.getInstance().setRememberCheck(rememberCheckBox.isChecked());

                if (homeGridEnabled) {
                    AppSettings.getInstance().setHomegridIds(homeGrid1, homeGrid2, homeGrid3, homeGrid4, homeGrid5, homeGrid6, customField1, customField2, true);
                    // homeGridColor holds one value per grid slot, separated by "@#1#@", and each
                    // piece is saved under its index. For example, "x@#1#@y" stores "x" at 0 and
                    // "y" at 1.
                    String[] colorArray = homeGridColor.split("@#1#@");
                    for (int i = 0; i < colorArray.length; i++) {
                        AppSettings.getInstance().setHomegridBakColor(colorArray[i], i);
                    }
                }

                // Updates the header with the new user and company before the back press leaves
                // this screen.
                MainActivity.setCustomerInfo(userName, companyName);
                getActivity().onBackPressed();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets the title and hides the plus buttons through MainActivity. rootView is assigned
        // here first because bindViews finds every control through it.
        rootView = inflater.inflate(R.layout.connection_settings, container, false);
        MainActivity.showTitleText(getActivity().getResources().getString(R.string.connection_settings));
        MainActivity.hidePlusButtons();
        bindViews();
        return rootView;
    }
}
