/*
 * Lets the user edit two codes of up to three characters, saves them locally, then uploads them
 * with the home grid ids and colors to the server on a background thread. The save button stores
 * the trimmed codes in AppSettings before starting SettingsUploadThread, which first checks the
 * session, then builds a JSON payload and calls addPersonalSet. The thread reports each outcome it
 * catches to handler as a Message: obj 1 for failure and obj 0 for success, with resultCode set
 * beforehand when the session check returned a negative number. The handler hides the progress
 * indicator, then goes back, offers a retry that restarts the thread, or returns to the login
 * screen.
 */
package com.erp.lys.lybiz.Main;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.erp.lys.lybiz.R;
import com.erp.lys.lybiz.Tool.AppSettings;
import com.erp.lys.lybiz.Tool.ErpWebServiceClient;
import com.erp.lys.lybiz.Tool.ServiceRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParameterSettingsFragment extends Fragment {

    private View rootView;
    /**
     * Set only when the session check returns a negative number, and reset to zero once the
     * handler has routed it. While set, the handler message is routed by this value instead of
     * by msg.obj.
     */
    private int resultCode = 0;
    private Button saveButton;
    private EditText ctCodeEditText;
    private EditText mfCodeEditText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.parameter_settings, container, false);

        MainActivity.showTitleText(getActivity().getResources().getString(R.string.settings));
        MainActivity.hidePlusButtons();

        initViews();

        return rootView;
    }

    /**
     * Fills both fields from the stored codes before attaching the watchers, so these first
     * setText calls run no length check.
     */
    private void initViews() {
        saveButton = (Button) rootView.findViewById(R.id.save_btn);
        ctCodeEditText = (EditText) rootView.findViewById(R.id.ctcode_edt);
        mfCodeEditText = (EditText) rootView.findViewById(R.id.mfcode_edt);

        ctCodeEditText.setText(AppSettings.getInstance().getPreCtcode());
        mfCodeEditText.setText(AppSettings.getInstance().getPreMfcode());

        mfCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Setting the text again fires onTextChanged once more, but the new text is three
            // characters long, so the check stops there. Example: typing a fourth letter after
            // "ABC" gives "ABCD", length 4, which is cut back to "ABC".
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Codes are limited to three characters
                if (mfCodeEditText.getText().toString().trim().length() > 3) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.code_can_not_be_more_than_three_characters), Toast.LENGTH_SHORT).show();
                    mfCodeEditText.setText(mfCodeEditText.getText().toString().trim().substring(0, 3));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ctCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule as the other field: text longer than three characters after trimming
                // is cut to the first three characters of the trimmed text, so " AB CD" trims to
                // "AB CD" and becomes "AB ".
                if (ctCodeEditText.getText().toString().trim().length() > 3) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.code_can_not_be_more_than_three_characters), Toast.LENGTH_SHORT).show();
                    ctCodeEditText.setText(ctCodeEditText.getText().toString().trim().substring(0, 3));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The codes must be stored before the thread starts, because the upload reads them
                // back through getPreCtcode and getPreMfcode for its Cust01 and Cust02 entries.
                AppSettings.getInstance().setPreCodes(ctCodeEditText.getText().toString().trim(), mfCodeEditText.getText().toString().trim());
                // The progress indicator shown here is hidden in handleMessage when the thread's
                // message arrives.
                MainActivity.showProgress();
                SettingsUploadThread settingsUploadThread = new SettingsUploadThread();
                settingsUploadThread.start();
            }
        });
    }

    /**
     * Runs both network calls off the UI thread and touches no views; every result it reaches goes
     * to handler as a Message.
     */
    class SettingsUploadThread extends Thread {
        @Override
        public void run() {
            super.run();

            // One request object carries through both calls: the session check fills resultCode
            // and passKey, then resetSet is filled for the upload and response is read after it.
            ServiceRequest serviceRequest = new ServiceRequest();
            // A resultCode of 99 is treated as a failed call here and after addPersonalSet.
            ErpWebServiceClient.requestPassKeyAppFromSession(serviceRequest);
            if (serviceRequest.resultCode == 99) {
                Message msg = new Message();
                msg.obj = 1;
                handler.sendMessage(msg);
                return;
            }
            try {
                // passKey must parse as an int. A negative value goes to resultCode for the
                // handler's switch. Null or non-numeric text throws, is caught below and leads to
                // the retry dialog.
                if (Integer.parseInt(serviceRequest.passKey) < 0) {
                    // Written on this thread and read in handleMessage; the message sent next is
                    // what makes the handler look at it.
                    resultCode = Integer.parseInt(serviceRequest.passKey);
                    Message msg = new Message();
                    msg.obj = 1;
                    handler.sendMessage(msg);
                    return;
                }
            } catch (Exception e) {
                Log.e("Login", "Login : " + e.toString());
                Message msg = new Message();
                msg.obj = 1;
                handler.sendMessage(msg);
                return;
            }

            try {
                // Builds {"LYDATATITLE":[...]} holding nine entries with NAME, VAL and TYPE keys,
                // all with TYPE "C".
                JSONObject json_obj = new JSONObject();
                String color = "";

                List<String> list = new ArrayList<>();
                list.add("#0070C0");
                list.add("#1A616F");
                list.add("#00B050");
                list.add("#B35406");
                list.add("#7030A0");
                list.add("#485D12");

                // Grid colors are joined with the "@#1#@" separator
                for (int j = 1; j < 7; j++) {
                    // Example: with colors c1 to c6 the loop yields
                    // "c1@#1#@c2@#1#@c3@#1#@c4@#1#@c5@#1#@c6", five separators for six values.
                    if (j != 1) {
                        color = color + "@#1#@" + AppSettings.getInstance().getHomegridBakColor(j);
                    } else {
                        color = AppSettings.getInstance().getHomegridBakColor(1);
                    }
                }

                Log.d("Color", color);

                {
                    JSONArray jsonArray = new JSONArray();
                    JSONObject json1 = new JSONObject();

                    // HomeGrid1 to HomeGrid6 take getHomegridId1 to getHomegridId6 in the same
                    // order.
                    json1.put("NAME", "HomeGrid1");

                    json1.put("VAL", AppSettings.getInstance().getHomegridId1());

                    json1.put("TYPE", "C");

                    jsonArray.put(json1);

                    JSONObject json2 = new JSONObject();

                    json2.put("NAME", "HomeGrid2");

                    json2.put("VAL", AppSettings.getInstance().getHomegridId2());

                    json2.put("TYPE", "C");

                    jsonArray.put(json2);

                    JSONObject json3 = new JSONObject();

                    json3.put("NAME", "HomeGrid3");

                    json3.put("VAL", AppSettings.getInstance().getHomegridId3());

                    json3.put("TYPE", "C");

                    jsonArray.put(json3);

                    JSONObject json4 = new JSONObject();

                    json4.put("NAME", "HomeGrid4");

                    json4.put("VAL", AppSettings.getInstance().getHomegridId4());

                    json4.put("TYPE", "C");

                    jsonArray.put(json4);

                    JSONObject json5 = new JSONObject();

                    json5.put("NAME", "HomeGrid5");

                    json5.put("VAL", AppSettings.getInstance().getHomegridId5());

                    json5.put("TYPE", "C");

                    jsonArray.put(json5);

                    JSONObject json6 = new JSONObject();

                    json6.put("NAME", "HomeGrid6");

                    json6.put("VAL", AppSettings.getInstance().getHomegridId6());

                    json6.put("TYPE", "C");

                    jsonArray.put(json6);

                    JSONObject json7 = new JSONObject();

                    json7.put("NAME", "Cust01");

                    // Cust01 and Cust02 carry the codes the save button just stored.
                    json7.put("VAL", AppSettings.getInstance().getPreCtcode());

                    json7.put("TYPE", "C");

                    jsonArray.put(json7);

                    JSONObject jsonC = new JSONObject();

                    jsonC.put("NAME", "Cust02");

                    jsonC.put("VAL", AppSettings.getInstance().getPreMfcode());

                    jsonC.put("TYPE", "C");

                    jsonArray.put(jsonC);

                    JSONObject jsonH = new JSONObject();

                    jsonH.put("NAME", "HomeGridColor");

                    // Carries the joined color string built by the loop above.
                    jsonH.put("VAL", color);

                    jsonH.put("TYPE", "C");

                    jsonArray.put(jsonH);

                    json_obj.put("LYDATATITLE", jsonArray);
                }

                Log.d("json_obj_2", json_obj.toString());

                // The JSON text reaches addPersonalSet only through the request's resetSet field.
                serviceRequest.resetSet = json_obj.toString();
            } catch (JSONException e) {
                Message msg = new Message();
                msg.obj = 1;
                handler.sendMessage(msg);
                return;
            }

            ErpWebServiceClient.addPersonalSet(serviceRequest);

            if (serviceRequest.resultCode == 99) {
                Message msg = new Message();
                msg.obj = 1;
                handler.sendMessage(msg);
                return;
            }

            String responseString = serviceRequest.response;
            Log.d("getResponse", responseString + "..");

            // Only the exact response "0" counts as success and sends obj 0; any other text, such
            // as "1" or an empty string, sends obj 1 and leads to the retry dialog.
            if (!responseString.equals("0")) {
                Message msg = new Message();
                msg.obj = 1;
                handler.sendMessage(msg);
            } else {
                Message msg = new Message();
                msg.obj = 0;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this fragment;
     * SettingsMenuFragment creates it in a click listener, so messages are handled on the UI
     * thread, where toasts, dialogs and navigation can run.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Hidden before the isAdded check so the progress indicator is cleared even when the
            // fragment is gone.
            MainActivity.hideProgress();
            // A screen left (or rebuilt) before the reply has nothing to show it on.
            if (!isAdded()) {
                return;
            }
            if (resultCode != 0) {
                // Codes -1 to -4 show their own message and go back one screen; -11 and -12 clear
                // MainActivity's fragment stack, open LoginActivity and finish the current
                // activity. Any other negative value shows nothing but still clears resultCode
                // below.
                switch (resultCode) {
                    case -1:
                        Toast.makeText(getActivity(), getResources().getString(R.string.connection_failed1), Toast.LENGTH_SHORT).show();
                        ParameterSettingsFragment.this.getActivity().onBackPressed();
                        break;

                    case -2:
                        Toast.makeText(getActivity(), getResources().getString(R.string.connection_failed2), Toast.LENGTH_SHORT).show();
                        ParameterSettingsFragment.this.getActivity().onBackPressed();
                        break;

                    case -3:
                        Toast.makeText(getActivity(), getResources().getString(R.string.connection_failed3), Toast.LENGTH_SHORT).show();
                        ParameterSettingsFragment.this.getActivity().onBackPressed();
                        break;

                    case -4:
                        Toast.makeText(getActivity(), getResources().getString(R.string.connection_failed4), Toast.LENGTH_SHORT).show();
                        ParameterSettingsFragment.this.getActivity().onBackPressed();
                        break;

                    case -11:
                        Toast.makeText(getActivity(), getResources().getString(R.string.connection_failed6), Toast.LENGTH_SHORT).show();
                        MainActivity.clearFragmentStack();
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        getActivity().finish();
                        break;

                    case -12:
                        Toast.makeText(getActivity(), getResources().getString(R.string.connection_failed7), Toast.LENGTH_SHORT).show();
                        MainActivity.clearFragmentStack();
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        getActivity().finish();
                        break;

                    case 0:
                        Toast.makeText(getActivity(), getResources().getString(R.string.account_password_is_incorrect), Toast.LENGTH_SHORT).show();
                        ParameterSettingsFragment.this.getActivity().onBackPressed();
                        break;
                }
                resultCode = 0;
            } else {
                // msg.obj holds an autoboxed Integer, so equals(1) compares values rather than
                // references.
                if (msg.obj.equals(1)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(getResources().getString(R.string.connection_failed))
                            .setTitle(getResources().getString(R.string.connection_failed));
                    builder.setPositiveButton(getResources().getString(R.string.inventory_update_cont),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    // A retry reruns the whole thread, session check included,
                                    // using the codes already stored in AppSettings.
                                    MainActivity.showProgress();
                                    SettingsUploadThread settingsUploadThread = new SettingsUploadThread();
                                    settingsUploadThread.start();
                                }
                            }
                    );
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else if (msg.obj.equals(0)) {
                    // On success the screen closes by going back; the codes were stored locally
                    // before the upload began.
                    ParameterSettingsFragment.this.getActivity().onBackPressed();
                }
            }
        }
    };
}
