/*
 * Lets the user view and change the six home-screen tiles, whose background colours
 * (optionOne..optionSix) and contents (optionSeven..optionTwelve) are static fields on
 * MainActivity shared with the tile editor screen. onCreateView inflates the layout and calls
 * setupViews, which draws each tile from those fields and wires the tile, cancel and save clicks.
 * Tapping a tile opens HomeSettingsMixFragment for that slot; cancel reloads the fields from
 * AppSettings, while save stores them in AppSettings and starts SaveSettingsThread. That thread
 * gets a pass key, uploads the settings as JSON through ErpWebServiceClient, and reports back
 * through responseHandler, which retries, goes back, or returns to login.
 */
package com.erp.lys.lybiz.Main;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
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

// 首頁設定
public class HomeSettingsFragment extends Fragment {
    /**
     * Inflated in onCreateView and read by setupViews for every view lookup, so it must be
     * assigned before setupViews runs.
     */
    private View rootView = null;
    private Button saveButton = null;
    private Button cancelButton = null;
    private TextView grid1Text = null;
    private TextView grid2Text = null;
    private TextView grid3Text = null;
    private TextView grid4Text = null;
    private TextView grid5Text = null;
    private TextView grid6Text = null;
    private LinearLayout grid1Layout = null;
    private LinearLayout grid2Layout = null;
    private LinearLayout grid3Layout = null;
    private LinearLayout grid4Layout = null;
    private LinearLayout grid5Layout = null;
    private LinearLayout grid6Layout = null;
    /**
     * Scratch drawable reused by getDrawableFor and setupViews; each assignment replaces the last
     * one, and each tile keeps its own icon through setCompoundDrawables, so this field only ever
     * holds the most recently built icon.
     */
    private Drawable gridIcon = null;
    /**
     * Width and height in pixels of every tile icon; computed in setupViews before any icon is
     * built, and read by getDrawableFor when it sets bounds.
     */
    private int iconSize;
    /**
     * One flag per slot, true when that slot's value contained the group separator;
     * gridClickListener passes the flag to the editor under the key "isGroup".
     */
    private boolean grid1IsGroup = false;
    private boolean grid2IsGroup = false;
    private boolean grid3IsGroup = false;
    private boolean grid4IsGroup = false;
    private boolean grid5IsGroup = false;
    private boolean grid6IsGroup = false;
    private int retryCount = 0;
    /**
     * Nonzero only after SaveSettingsThread copies a negative pass key into it; responseHandler
     * reads it first and resets it to 0 once handled.
     */
    private int errorCode = 0;

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * created the fragment. Messages come from SaveSettingsThread: obj 1 means a retryable failure
     * and obj 0 means the upload succeeded, unless errorCode is set.
     */
    Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Hidden before the isAdded check so the spinner started by save or retry is cleared
            // even when the fragment is no longer attached.
            MainActivity.hideProgress();
            // A screen left (or rebuilt) before the reply has nothing to show it on.
            if (!isAdded()) {
                return;
            }
            // errorCode is checked ahead of msg.obj because the thread sends obj 1 together with a
            // negative code; testing obj first would show the retry dialog instead of the specific
            // error.
            if (errorCode != 0) {
                // Codes -1 to -4 show a toast and step back one screen; -11 and -12 show a toast,
                // clear the fragment stack and open LoginActivity, finishing this activity. Any
                // other code only gets the reset below.
                switch (errorCode) {
                    case -1: //no user
                        Toast.makeText(getActivity(), getResources().getString(R.string.connection_failed1), Toast.LENGTH_SHORT).show();
                        getActivity().onBackPressed();
                        break;
                    case -2: //null user
                        Toast.makeText(getActivity(), getResources().getString(R.string.connection_failed2), Toast.LENGTH_SHORT).show();
                        getActivity().onBackPressed();
                        break;
                    case -3:
                        Toast.makeText(getActivity(), getResources().getString(R.string.connection_failed3), Toast.LENGTH_SHORT).show();
                        getActivity().onBackPressed();
                        break;
                    case -4:
                        Toast.makeText(getActivity(), getResources().getString(R.string.connection_failed4), Toast.LENGTH_SHORT).show();
                        getActivity().onBackPressed();
                        break;

                    case 0:
                        Toast.makeText(getActivity(), getResources().getString(R.string.account_password_is_incorrect), Toast.LENGTH_SHORT).show();
                        getActivity().onBackPressed();
                        break;
                    case -11:
                        Toast.makeText(getActivity(), getResources().getString(R.string.connection_failed6), Toast.LENGTH_SHORT).show();
                        // The stack kept through pushFragment is emptied because the activity that
                        // hosts these screens is finished right after LoginActivity starts.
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
                }
                // Reset so the next reply, for example after a retry, is judged on its own result
                // and not on this stale code.
                errorCode = 0;
            } else {
                // msg.obj holds an Integer boxed from the int literal, so equals(1) compares
                // against Integer 1. Value 1 covers every retryable failure: backend not reached,
                // unparsable pass key, JSON build error, or any response other than "0".
                if (msg.obj.equals(1)) {
                    // 顯示錯誤訊息
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    // 設定Dialog顯示的內容
                    builder.setMessage(getResources().getString(R.string.connection_failed));
                    // 設定Dialog的title
                    builder.setTitle(getResources().getString(R.string.connection_failed));
                    // 設定Positive按鈕資料
                    builder.setPositiveButton(getResources().getString(R.string.inventory_update_cont), new DialogInterface.OnClickListener() {
                        // A retry starts a new SaveSettingsThread that requests a fresh pass key
                        // and rebuilds the JSON from the current MainActivity fields; the progress
                        // view is shown again so the next reply can hide it.
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // 重新執行
                            MainActivity.showProgress();
                            new SaveSettingsThread().start();
                        }
                    });
                    // 利用Builder物件建立AlertDialog
                    AlertDialog dialog = builder.create();
                    // 將AlertDialog顯示出來
                    dialog.show();
                } else if (msg.obj.equals(0)) {
                    // On success the screen just goes back; the values were already written to
                    // AppSettings when save was tapped.
                    getActivity().onBackPressed();
                }
            }
        }
    };

    /**
     * Shared by all six tile TextViews; the switch on the clicked view's id picks the slot number
     * 1 to 6, that slot's colour field and its group flag. A view id outside the six cases leaves
     * the bundle empty.
     */
    private View.OnClickListener gridClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle opBundle = new Bundle();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // A fresh editor is built on every click and gets its slot through the "which",
            // "color" and "isGroup" arguments set below.
            HomeSettingsMixFragment fragment = new HomeSettingsMixFragment();

            switch (v.getId()) {
                case R.id.grid_1:
                    opBundle.putInt("which", 1);
                    opBundle.putString("color",MainActivity.optionOne);
                    opBundle.putBoolean("isGroup", grid1IsGroup);

                    break;
                case R.id.grid_2:
                    opBundle.putInt("which",2);
                    opBundle.putString("color",MainActivity.optionTwo);
                    opBundle.putBoolean("isGroup", grid2IsGroup);
                    break;
                case R.id.grid_3:
                    opBundle.putInt("which",3);
                    opBundle.putString("color",MainActivity.optionThree);
                    opBundle.putBoolean("isGroup", grid3IsGroup);
                    break;
                case R.id.grid_4:
                    opBundle.putInt("which",4);
                    opBundle.putString("color",MainActivity.optionFour);
                    opBundle.putBoolean("isGroup", grid4IsGroup);
                    break;
                case R.id.grid_5:
                    opBundle.putInt("which",5);
                    opBundle.putString("color",MainActivity.optionFive);
                    opBundle.putBoolean("isGroup", grid5IsGroup);
                    break;
                case R.id.grid_6:
                    opBundle.putInt("which",6);
                    opBundle.putString("color",MainActivity.optionSix);
                    opBundle.putBoolean("isGroup", grid6IsGroup);
                    break;
            }
            fragment.setArguments(opBundle);
            ft.replace(R.id.id_content, fragment);
            // This fragment is handed to MainActivity.pushFragment before the transaction commits
            // and the editor replaces it inside id_content.
            MainActivity.pushFragment(HomeSettingsFragment.this);
            ft.commit();
        }
    };

    /**
     * Compares the label with each string resource in turn and returns the first matching
     * drawable, sized to an iconSize square; the label must equal the resource text exactly.
     * Several labels share an icon: both inspection labels give homepage_seized, the three picking
     * labels give homepage_pick, and the three combination labels give homepage_combination. Any
     * label that matches nothing, including an empty one, gets nonimg. The result is also left in
     * gridIcon.
     */
    private Drawable getDrawableFor(String text) {
        if (text.equals(getActivity().getResources().getString(R.string.nav_customer_info))) {
            gridIcon = getResources().getDrawable(R.drawable.homepage_cust);
            gridIcon.setBounds(0, 0, iconSize, iconSize);
        } else if (text.equals(getActivity().getResources().getString(R.string.nav_manufacturer_info))) {
            gridIcon = getResources().getDrawable(R.drawable.homepage_manufacturer);
            gridIcon.setBounds(0, 0, iconSize, iconSize);
        } else if (text.equals(getActivity().getResources().getString(R.string.nav_commodity_query))) {
            gridIcon = getResources().getDrawable(R.drawable.homepage_commodity);
            gridIcon.setBounds(0, 0, iconSize, iconSize);
        } else if (text.equals(getActivity().getResources().getString(R.string.nav_quoted_price))) {
            gridIcon = getResources().getDrawable(R.drawable.homepage_quote);
            gridIcon.setBounds(0, 0, iconSize, iconSize);
        } else if (text.equals(getActivity().getResources().getString(R.string.customer_orders))) {
            gridIcon = getResources().getDrawable(R.drawable.homepage_order);
            gridIcon.setBounds(0, 0, iconSize, iconSize);
        } else if (text.equals(getActivity().getResources().getString(R.string.purchase))) {
            gridIcon = getResources().getDrawable(R.drawable.homepage_purchase);
            gridIcon.setBounds(0, 0, iconSize, iconSize);
        } else if (text.equals(getActivity().getResources().getString(R.string.nav_seized_goods))) {
            gridIcon = getResources().getDrawable(R.drawable.homepage_inventory);
            gridIcon.setBounds(0, 0, iconSize, iconSize);
        } else if (text.equals(getActivity().getResources().getString(R.string.seized))) {
            gridIcon = getResources().getDrawable(R.drawable.homepage_pickup);
            gridIcon.setBounds(0, 0, iconSize, iconSize);
        } else if (text.equals(getActivity().getResources().getString(R.string.receipt_for_inspection))) {
            gridIcon = getResources().getDrawable(R.drawable.homepage_seized);
            gridIcon.setBounds(0, 0, iconSize, iconSize);
        } else if (text.equals(getActivity().getResources().getString(R.string.manufacture_for_inspection))) {
            gridIcon = getResources().getDrawable(R.drawable.homepage_seized);
            gridIcon.setBounds(0, 0, iconSize, iconSize);
        } else if (text.equals(getActivity().getResources().getString(R.string.factory_picking))) {
            gridIcon = getResources().getDrawable(R.drawable.homepage_pick);
            gridIcon.setBounds(0, 0, iconSize, iconSize);
        } else if (text.equals(getActivity().getResources().getString(R.string.processing_collar_material))) {
            gridIcon = getResources().getDrawable(R.drawable.homepage_pick);
            gridIcon.setBounds(0, 0, iconSize, iconSize);
        } else if (text.equals(getActivity().getResources().getString(R.string.oem_collar_material))) {
            gridIcon = getResources().getDrawable(R.drawable.homepage_pick);
            gridIcon.setBounds(0, 0, iconSize, iconSize);
        } else if (text.equals(getActivity().getResources().getString(R.string.combination_factory))) {
            gridIcon = getResources().getDrawable(R.drawable.homepage_combination);
            gridIcon.setBounds(0, 0, iconSize, iconSize);
        } else if (text.equals(getActivity().getResources().getString(R.string.combination_processing))) {
            gridIcon = getResources().getDrawable(R.drawable.homepage_combination);
            gridIcon.setBounds(0, 0, iconSize, iconSize);
        } else if (text.equals(getActivity().getResources().getString(R.string.combination_oem))) {
            gridIcon = getResources().getDrawable(R.drawable.homepage_combination);
            gridIcon.setBounds(0, 0, iconSize, iconSize);
        } else if(text.equals(getActivity().getResources().getString(R.string.businessmsg1))) {
            gridIcon = getResources().getDrawable(R.drawable.homepage_business);
            gridIcon.setBounds(0, 0, iconSize, iconSize);
        } else {
            // Fallback for labels with no entry above, so a tile never ends up without an icon.
            gridIcon = getResources().getDrawable(R.drawable.nonimg);
            gridIcon.setBounds(0, 0, iconSize, iconSize);
        }
        return gridIcon;
    }

    /**
     * Reads the six slot values from MainActivity and turns each into a label, an icon and a group
     * flag, then applies the six background colours and attaches the click handlers. Needs
     * rootView to be inflated first.
     */
    private void setupViews() {
        saveButton = (Button) rootView.findViewById(R.id.save_btn);
        cancelButton = (Button) rootView.findViewById(R.id.cancel_btn);
        grid1Text = (TextView) rootView.findViewById(R.id.grid_1);
        grid2Text = (TextView) rootView.findViewById(R.id.grid_2);
        grid3Text = (TextView) rootView.findViewById(R.id.grid_3);
        grid4Text = (TextView) rootView.findViewById(R.id.grid_4);
        grid5Text = (TextView) rootView.findViewById(R.id.grid_5);
        grid6Text = (TextView) rootView.findViewById(R.id.grid_6);
        grid1Layout = (LinearLayout) rootView.findViewById(R.id.grid_1_layout);
        grid2Layout = (LinearLayout) rootView.findViewById(R.id.grid_2_layout);
        grid3Layout = (LinearLayout) rootView.findViewById(R.id.grid_3_layout);
        grid4Layout = (LinearLayout) rootView.findViewById(R.id.grid_4_layout);
        grid5Layout = (LinearLayout) rootView.findViewById(R.id.grid_5_layout);
        grid6Layout = (LinearLayout) rootView.findViewById(R.id.grid_6_layout);

        // Icon edge is one and a half times the text size, with integer division on the half.
        // Example: text size 30.0 px gives 30 + 15 = 45 px; 31.0 px gives 31 + 15 = 46 px.
        iconSize = (int)grid1Text.getTextSize() + (int)grid1Text.getTextSize()/2;

        // 值含 "@#1#@" 時為群組，第一段為群組名稱；否則為功能清單的索引
        if ((!MainActivity.optionSeven.equals("")) && (!MainActivity.optionSeven.equals("17"))){
            // For a group value the label is the text before the first separator and the icon is
            // always homepage_group. Example: "A@#1#@B" gives the label "A".
            if(MainActivity.optionSeven.contains("@#1#@")) {
                grid1Text.setText(MainActivity.optionSeven.split("@#1#@")[0]);
                grid1IsGroup = true;
                gridIcon = getResources().getDrawable(R.drawable.homepage_group);
                gridIcon.setBounds(0, 0, iconSize, iconSize);
                grid1Text.setCompoundDrawables(null, gridIcon, null, null);
            } else {
                // The value is used as an index into getDefaultMenuTitles(), and the chosen entry's
                // text becomes the label. getDrawableFor then picks the icon by matching that label, so
                // the list entries must match the string resources compared there.
                grid1Text.setText(MainActivity.getDefaultMenuTitles().get(Integer.parseInt(MainActivity.optionSeven)));
                grid1IsGroup = false;
                grid1Text.setCompoundDrawables(null, getDrawableFor(grid1Text.getText().toString()), null, null);
            }
        } else {
            // An empty value or "17" leaves the tile blank, with the nonimg icon and the group
            // flag off.
            grid1Text.setText("");
            grid1IsGroup = false;
            gridIcon = getResources().getDrawable(R.drawable.nonimg);
            gridIcon.setBounds(0, 0, iconSize, iconSize);
            grid1Text.setCompoundDrawables(null, gridIcon, null, null);
        }

        // Slot 2 follows the same three cases as slot 1, driven by optionEight.
        if ((!MainActivity.optionEight.equals("")) && (!MainActivity.optionEight.equals("17"))){
            if(MainActivity.optionEight.contains("@#1#@")) {
                grid2Text.setText(MainActivity.optionEight.split("@#1#@")[0]);
                gridIcon = getResources().getDrawable(R.drawable.homepage_group);
                gridIcon.setBounds(0, 0, iconSize, iconSize);
                grid2Text.setCompoundDrawables(null, gridIcon, null, null);
                grid2IsGroup = true;
            } else {
                grid2Text.setText(MainActivity.getDefaultMenuTitles().get(Integer.parseInt(MainActivity.optionEight)));
                grid2IsGroup = false;
                grid2Text.setCompoundDrawables(null, getDrawableFor(grid2Text.getText().toString()), null, null);
            }
        } else {
            grid2Text.setText("");
            grid2IsGroup = false;
            gridIcon = getResources().getDrawable(R.drawable.nonimg);
            gridIcon.setBounds(0, 0, iconSize, iconSize);
            grid2Text.setCompoundDrawables(null, gridIcon, null, null);
        }

        // Slot 3 applies the same rules to optionNine.
        if ((!MainActivity.optionNine.equals("")) && (!MainActivity.optionNine.equals("17"))){
            if(MainActivity.optionNine.contains("@#1#@")) {
                grid3Text.setText(MainActivity.optionNine.split("@#1#@")[0]);
                grid3IsGroup = true;
                gridIcon = getResources().getDrawable(R.drawable.homepage_group);
                gridIcon.setBounds(0, 0, iconSize, iconSize);
                grid3Text.setCompoundDrawables(null, gridIcon, null, null);
            } else {
                grid3Text.setText(MainActivity.getDefaultMenuTitles().get(Integer.parseInt(MainActivity.optionNine)));
                grid3IsGroup = false;
                grid3Text.setCompoundDrawables(null, getDrawableFor(grid3Text.getText().toString()), null, null);
            }
        } else {
            grid3Text.setText("");
            grid3IsGroup = false;
            gridIcon = getResources().getDrawable(R.drawable.nonimg);
            gridIcon.setBounds(0, 0, iconSize, iconSize);
            grid3Text.setCompoundDrawables(null, gridIcon, null, null);
        }

        // Slot 4 applies the same rules to optionTen.
        if ((!MainActivity.optionTen.equals("")) && (!MainActivity.optionTen.equals("17"))){
            if(MainActivity.optionTen.contains("@#1#@")) {
                grid4Text.setText(MainActivity.optionTen.split("@#1#@")[0]);
                grid4IsGroup = true;
                gridIcon = getResources().getDrawable(R.drawable.homepage_group);
                gridIcon.setBounds(0, 0, iconSize, iconSize);
                grid4Text.setCompoundDrawables(null, gridIcon, null, null);
            } else {
                grid4Text.setText(MainActivity.getDefaultMenuTitles().get(Integer.parseInt(MainActivity.optionTen)));
                grid4IsGroup = false;
                grid4Text.setCompoundDrawables(null, getDrawableFor(grid4Text.getText().toString()), null, null);
            }
        } else {
            grid4Text.setText("");
            grid4IsGroup = false;
            gridIcon = getResources().getDrawable(R.drawable.nonimg);
            gridIcon.setBounds(0, 0, iconSize, iconSize);
            grid4Text.setCompoundDrawables(null, gridIcon, null, null);
        }

        // Slot 5 applies the same rules to optionEleven.
        if ((!MainActivity.optionEleven.equals("")) && (!MainActivity.optionEleven.equals("17"))){
            if(MainActivity.optionEleven.contains("@#1#@")) {
                grid5Text.setText(MainActivity.optionEleven.split("@#1#@")[0]);
                grid5IsGroup = true;
                gridIcon = getResources().getDrawable(R.drawable.homepage_group);
                gridIcon.setBounds(0, 0, iconSize, iconSize);
                grid5Text.setCompoundDrawables(null, gridIcon, null, null);
            } else {
                grid5Text.setText(MainActivity.getDefaultMenuTitles().get(Integer.parseInt(MainActivity.optionEleven)));
                grid5IsGroup = false;
                grid5Text.setCompoundDrawables(null, getDrawableFor(grid5Text.getText().toString()), null, null);
            }
        } else {
            grid5Text.setText("");
            grid5IsGroup = false;
            gridIcon = getResources().getDrawable(R.drawable.nonimg);
            gridIcon.setBounds(0, 0, iconSize, iconSize);
            grid5Text.setCompoundDrawables(null, gridIcon, null, null);
        }

        // Slot 6 applies the same rules to optionTwelve.
        if ((!MainActivity.optionTwelve.equals("")) && (!MainActivity.optionTwelve.equals("17"))){
            if(MainActivity.optionTwelve.contains("@#1#@")) {
                grid6Text.setText(MainActivity.optionTwelve.split("@#1#@")[0]);
                grid6IsGroup = true;
                gridIcon = getResources().getDrawable(R.drawable.homepage_group);
                gridIcon.setBounds(0, 0, iconSize, iconSize);
                grid6Text.setCompoundDrawables(null, gridIcon, null, null);
            } else {
                grid6Text.setText(MainActivity.getDefaultMenuTitles().get(Integer.parseInt(MainActivity.optionTwelve)));
                grid6IsGroup = false;
                grid6Text.setCompoundDrawables(null, getDrawableFor(grid6Text.getText().toString()), null, null);
            }
        } else {
            grid6Text.setText("");
            grid6IsGroup = false;
            gridIcon = getResources().getDrawable(R.drawable.nonimg);
            gridIcon.setBounds(0, 0, iconSize, iconSize);
            grid6Text.setCompoundDrawables(null, gridIcon, null, null);
        }

        // Color.parseColor throws IllegalArgumentException for a colour string it cannot parse.
        // Each optionOne..optionSix must be a form like "#0070C0" before this view is built.
        grid1Layout.setBackgroundColor(Color.parseColor(MainActivity.optionOne));
        grid2Layout.setBackgroundColor(Color.parseColor(MainActivity.optionTwo));
        grid3Layout.setBackgroundColor(Color.parseColor(MainActivity.optionThree));
        grid4Layout.setBackgroundColor(Color.parseColor(MainActivity.optionFour));
        grid5Layout.setBackgroundColor(Color.parseColor(MainActivity.optionFive));
        grid6Layout.setBackgroundColor(Color.parseColor(MainActivity.optionSix));


        // The listener is attached to the text views, so taps are handled on the label area and
        // not on the surrounding coloured layouts.
        grid1Text.setOnClickListener(gridClickListener);
        grid2Text.setOnClickListener(gridClickListener);
        grid3Text.setOnClickListener(gridClickListener);
        grid4Text.setOnClickListener(gridClickListener);
        grid5Text.setOnClickListener(gridClickListener);
        grid6Text.setOnClickListener(gridClickListener);
        // 設定" 取消" 事件
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel discards edits made on the editor screen by reloading all twelve shared
                // fields from the values last stored in AppSettings.
                MainActivity.optionOne = AppSettings.getInstance().getHomegridBakColor1();
                MainActivity.optionTwo = AppSettings.getInstance().getHomegridBakColor2();
                MainActivity.optionThree = AppSettings.getInstance().getHomegridBakColor3();
                MainActivity.optionFour = AppSettings.getInstance().getHomegridBakColor4();
                MainActivity.optionFive = AppSettings.getInstance().getHomegridBakColor5();
                MainActivity.optionSix = AppSettings.getInstance().getHomegridBakColor6();
                MainActivity.optionSeven = AppSettings.getInstance().getHomegridId1();
                MainActivity.optionEight = AppSettings.getInstance().getHomegridId2();
                MainActivity.optionNine = AppSettings.getInstance().getHomegridId3();
                MainActivity.optionTen = AppSettings.getInstance().getHomegridId4();
                MainActivity.optionEleven = AppSettings.getInstance().getHomegridId5();
                MainActivity.optionTwelve = AppSettings.getInstance().getHomegridId6();
                // Because && binds tighter than ||, the test reads as "all six slots empty, or all
                // six equal to 17". Only then are the slots reset to title indexes 0, 1, 2, 5, 6
                // and 8; a mix such as five empty slots and one "3" is kept as loaded.
                if ((MainActivity.optionSeven.equals(""))&&(MainActivity.optionEight.equals(""))&&(MainActivity.optionNine.equals(""))&&(MainActivity.optionTen.equals(""))&&(MainActivity.optionEleven.equals(""))&&(MainActivity.optionTwelve.equals("")) ||
                        ((MainActivity.optionSeven.equals("17"))&&(MainActivity.optionEight.equals("17"))&&(MainActivity.optionNine.equals("17"))&&(MainActivity.optionTen.equals("17"))&&(MainActivity.optionEleven.equals("17"))&&(MainActivity.optionTwelve.equals("17")))
                        ){
                    MainActivity.optionSeven = "0";
                    MainActivity.optionEight = "1";
                    MainActivity.optionNine = "2";
                    MainActivity.optionTen = "5";
                    MainActivity.optionEleven = "6";
                    MainActivity.optionTwelve = "8";
                }

                // Steps back only after the fields are restored, so the previous screen sees the
                // reloaded values.
                getActivity().onBackPressed();
            }
        });
        // 設定" 儲存" 事件
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The twelve values are stored in AppSettings before the upload starts, so the
                // local copy keeps the new layout even if the upload then fails.
                AppSettings.getInstance().setHomegridBakColors(MainActivity.optionOne,MainActivity.optionTwo,MainActivity.optionThree,MainActivity.optionFour,MainActivity.optionFive,MainActivity.optionSix,
                        MainActivity.optionSeven,MainActivity.optionEight,MainActivity.optionNine,MainActivity.optionTen,MainActivity.optionEleven,MainActivity.optionTwelve,true);
                // Shown here and hidden by responseHandler when the thread posts its reply.
                MainActivity.showProgress();//顯示載入中的畫面
                // 儲存資料
                new SaveSettingsThread().start();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.homepage_settings, container, false);

        // The title and toolbar buttons are reset on every view creation, including when the
        // screen is returned to from the editor.
        MainActivity.showTitleText(getActivity().getResources().getString(R.string.homesettings));
        MainActivity.hidePlusButtons();

        // Must run after rootView is assigned, since every view lookup in setupViews goes through
        // it.
        setupViews();
        return rootView;
    }

    // send
    class SaveSettingsThread extends Thread {
        /**
         * Runs off the main thread and touches no views; it talks to the screen only through
         * responseHandler messages and the errorCode field. Each branch that returns or finishes
         * normally posts one message, with obj 0 only when the server answers "0".
         */
        @Override
        public void run() {
            super.run();

            // The same request object carries the pass key into addPersonalSet and carries its
            // result code and response back out.
            ServiceRequest request = new ServiceRequest();
            ErpWebServiceClient.requestPassKeyAppFromSession(request);
            // A result code of 99 stops here; no JSON is built and no upload is tried.
            if (request.resultCode==99){//對不上後台
                Message msg = new Message();
                msg.obj = 1;
                responseHandler.sendMessage(msg);
            } else {// 連線登入成功
                try {
                    // A negative passKey is copied into errorCode before the message is sent,
                    // so the handler takes the error-code branch. A passKey that is null or not
                    // numeric lands in the catch block and is treated as a plain retryable
                    // failure.
                    if (Integer.parseInt(request.passKey) < 0) {
                        errorCode = Integer.parseInt(request.passKey);
                        Message msg = new Message();
                        msg.obj = 1;
                        responseHandler.sendMessage(msg);
                        return;
                    }
                } catch (Exception e) {
                    // Logged under the "Login" tag because this step only checks the pass key; the
                    // handler then shows the retry dialog.
                    Log.e("Login", "Login : " + e.toString());
                    Message msg = new Message();
                    msg.obj = 1;
                    responseHandler.sendMessage(msg);
                    return;
                }
                // 有取得通行證
                try {
                    // 儲存資料
                    List<String> DEFAULT_COLOR = new ArrayList<>();
                    DEFAULT_COLOR.add("#0070C0");
                    DEFAULT_COLOR.add("#1A616F");
                    DEFAULT_COLOR.add("#00B050");
                    DEFAULT_COLOR.add("#B35406");
                    DEFAULT_COLOR.add("#7030A0");
                    DEFAULT_COLOR.add("#485D12");

                    // Joins the six colours in slot order with the separator between them, giving
                    // six values and five separators, for example "#0070C0@#1#@#1A616F@#1#@...".
                    String colorString = MainActivity.optionOne+"@#1#@"+MainActivity.optionTwo+"@#1#@"+MainActivity.optionThree+"@#1#@"+MainActivity.optionFour+"@#1#@"+MainActivity.optionFive+"@#1#@"+MainActivity.optionSix;
                    Log.d("Color",colorString);

                    // Final shape is {"LYDATATITLE":[...]} with nine NAME/VAL/TYPE entries in put
                    // order: HomeGrid1 to HomeGrid6, Cust01, Cust02 and HomeGridColor, each with
                    // TYPE "C". The order follows the put calls, not the numbers in the variable
                    // names.
                    JSONObject json_obj_2 = new JSONObject();

                    // LYDATA內容
                    JSONArray json_array_datatitle = new JSONArray();

                    // Each HomeGrid entry sends the slot value unchanged: an index, a group value
                    // containing the separator, an empty string or "17".
                    JSONObject INT_NAME = new JSONObject();
                    INT_NAME.put("NAME", "HomeGrid1");
                    INT_NAME.put("VAL", MainActivity.optionSeven);
                    INT_NAME.put("TYPE", "C");
                    json_array_datatitle.put(INT_NAME);

                    JSONObject INT_NAME2 = new JSONObject();
                    INT_NAME2.put("NAME", "HomeGrid2");
                    INT_NAME2.put("VAL", MainActivity.optionEight);
                    INT_NAME2.put("TYPE", "C");
                    json_array_datatitle.put(INT_NAME2);

                    JSONObject INT_NAME3 = new JSONObject();
                    INT_NAME3.put("NAME", "HomeGrid3");
                    INT_NAME3.put("VAL", MainActivity.optionNine);
                    INT_NAME3.put("TYPE", "C");
                    json_array_datatitle.put(INT_NAME3);

                    JSONObject INT_NAME4 = new JSONObject();
                    INT_NAME4.put("NAME", "HomeGrid4");
                    INT_NAME4.put("VAL", MainActivity.optionTen);
                    INT_NAME4.put("TYPE", "C");
                    json_array_datatitle.put(INT_NAME4);

                    JSONObject INT_NAME5 = new JSONObject();
                    INT_NAME5.put("NAME", "HomeGrid5");
                    INT_NAME5.put("VAL", MainActivity.optionEleven);
                    INT_NAME5.put("TYPE", "C");
                    json_array_datatitle.put(INT_NAME5);

                    JSONObject INT_NAME9 = new JSONObject();
                    INT_NAME9.put("NAME", "HomeGrid6");
                    INT_NAME9.put("VAL", MainActivity.optionTwelve);
                    INT_NAME9.put("TYPE", "C");
                    json_array_datatitle.put(INT_NAME9);

                    JSONObject INT_NAME6 = new JSONObject();
                    INT_NAME6.put("NAME", "Cust01");
                    // Cust01 and Cust02 are not edited on this screen; they are read from
                    // AppSettings and sent with every save.
                    INT_NAME6.put("VAL", AppSettings.getInstance().getPreCtcode());
                    INT_NAME6.put("TYPE", "C");
                    json_array_datatitle.put(INT_NAME6);

                    JSONObject INT_NAME7 = new JSONObject();
                    INT_NAME7.put("NAME", "Cust02");
                    INT_NAME7.put("VAL", AppSettings.getInstance().getPreMfcode());
                    INT_NAME7.put("TYPE", "C");
                    json_array_datatitle.put(INT_NAME7);

                    JSONObject INT_NAME8 = new JSONObject();
                    INT_NAME8.put("NAME", "HomeGridColor");
                    INT_NAME8.put("VAL", colorString);
                    INT_NAME8.put("TYPE", "C");
                    json_array_datatitle.put(INT_NAME8);

                    json_obj_2.put("LYDATATITLE", json_array_datatitle);
                    Log.d("json_obj_2",json_obj_2.toString());

                    // The serialized JSON travels to addPersonalSet inside the same request
                    // object.
                    request.resetSet = json_obj_2.toString();
                    // 利用Web Sevice 儲存資料
                } catch (JSONException e) {
                    // JSON 建立失敗
                    Message msg = new Message();
                    msg.obj = 1;
                    responseHandler.sendMessage(msg);
                    return;
                }

                // Called only once a pass key that parses to zero or more has been obtained and
                // the JSON has been stored on the request.
                ErpWebServiceClient.addPersonalSet(request);

                if (request.resultCode == 99) {//對不上後台
                    Message msg = new Message();
                    msg.obj = 1;
                    responseHandler.sendMessage(msg);
                } else { //對得上後台
                    // 取得傳遞訊息
                    String getResponse = request.response;
                    Log.d("getResponse",getResponse+"..");
                    // Only the exact string "0" counts as saved; any other response, including an
                    // empty one, posts obj 1 and brings up the retry dialog.
                    if (getResponse.equals("0")) {
                        // 儲存成功
                        Message msg = new Message();
                        msg.obj = 0;
                        responseHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.obj = 1;
                        responseHandler.sendMessage(msg);
                        // 儲存失敗 顯示失敗訊息
                    }
                }
            }
        }
    }
}
