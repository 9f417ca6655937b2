/*
 * Provides a screen that finds a warehouse by number or name, opens its stock list, and downloads
 * a stock catalogue into local storage. Three worker threads each first fetch a pass key from the
 * session and then call the ERP web service. They write their results into the fragment's shared
 * fields and post a Message to resultHandler. On the main thread the handler reads errorCode first
 * and then the integer in msg.obj: 0 failure, 1 no results, 2 warehouse list ready, 3 download
 * complete, 4 search done. A query is allowed only after a download date has been stored.
 */
package com.erp.lys.lybiz.Inventory;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.erp.lys.lybiz.Main.LoginActivity;
import com.erp.lys.lybiz.Main.MainActivity;
import com.erp.lys.lybiz.R;
import com.erp.lys.lybiz.Tool.AppSettings;
import com.erp.lys.lybiz.Tool.ErpWebServiceClient;
import com.erp.lys.lybiz.Tool.ServiceRequest;
import com.erp.lys.lybiz.Tool.dialog.WarehouseListDialog2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each worker thread writes fields of this fragment and reports only through resultHandler, so the
 * UI is touched on the main thread alone.
 */
public class InventoryQueryFragment extends Fragment {

    private String whereClause;
    private String searchValue;
    private EditText whNoEdit;
    private EditText whNameEdit;
    private ImageView searchImage;
    private ImageView downloadImage;
    private Button queryButton;
    private View rootView;
    /**
     * whNames and whNos are parallel lists: index i in one belongs to index i in the other, which
     * the dialog and its item click rely on. They are never cleared, so the warehouse list is
     * fetched once and then reused by the search icon.
     */
    private List<String> whNames = new ArrayList<>();
    private List<String> whNos = new ArrayList<>();
    /**
     * skNos, sphNos and barcodes are parallel download lists, one entry each per detail row. They
     * are cleared before every download and read together by index when records are written.
     */
    private List<String> skNos = new ArrayList<>();
    private List<String> sphNos = new ArrayList<>();
    private List<String> barcodes = new ArrayList<>();
    private InventoryDao adapter;
    private String whName;
    /**
     * Holds a negative pass key set by a worker thread just before it posts obj 0. The handler
     * copies it and resets it to 0 before acting on it, so later messages are not misread as
     * errors.
     */
    private int errorCode;
    private String totalRecords;
    /**
     * Rows per page asked of the service; pageTotal is the rounded-up number of pages for
     * totalRecords at this size.
     */
    private int pageSize = 10;
    private int pageTotal = 0;
    /**
     * Value of itmpnm from the first download response, sent as tmpName with each later page
     * request.
     */
    private String tempName;
    /**
     * Warehouse number set by SearchWarehouseThread; the handler treats "" as "nothing found" when
     * it gets message 4.
     */
    private String whNo = "";
    private TextView downloadDateText;

    /**
     * Binds the views from rootView, shows the stored download date and wires the search icon,
     * download icon and query button; rootView must already be inflated.
     */
    private void initViews(){
        whNoEdit = (EditText) rootView.findViewById(R.id.wh_no_edit);
        whNameEdit = (EditText) rootView.findViewById(R.id.wh_name_edit);
        searchImage = (ImageView) rootView.findViewById(R.id.img_search);
        queryButton = (Button) rootView.findViewById(R.id.commodity_btn);
        downloadImage = (ImageView) rootView.findViewById(R.id.downloadbtn);
        downloadDateText = (TextView) rootView.findViewById(R.id.downloaddate_txt);

        // The stored value "NO" marks that no download has happened; the label then shows
        // localized text, which the query button later compares against.
        if (AppSettings.getInstance().getDownloadDate().equals("NO")) {
            downloadDateText.setText(getActivity().getResources().getString(R.string.inventory_download_no));
        } else {
            downloadDateText.setText(AppSettings.getInstance().getDownloadDate());
        }

        searchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                //隱藏鍵盤
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The window's token: in touch mode no field may hold the focus yet.
                imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // Without a network this click does nothing and shows no message.
                if(MainActivity.isNetworkAvailable()){
                    // A non-empty cached list opens the picker at once; otherwise
                    // LoadWarehousesThread loads it and the handler opens the picker on message 2.
                    if(whNames.size() != 0){
                        showWarehouseDialog();
                    }else {
                        MainActivity.showProgress();
                        new LoadWarehousesThread().start();
                    }
                }
            }
        });

        downloadImage.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Confirmation before a download: the negative button, labelled ok, starts it and
                // the positive button, labelled cancel, only closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getActivity().getResources().getString(R.string.inventory_msg7));
                builder.setTitle(getActivity().getResources().getString(R.string.inventory_msg8));
                builder.setCancelable(false);
                builder.setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which){
                        MainActivity.showProgress();
                        // Cleared first so a repeated download does not append rows to those of
                        // the previous one.
                        skNos.clear();
                        sphNos.clear();
                        barcodes.clear();

                        // The date and the local data change only once the whole download is
                        // in (code 3), so a failed download keeps the earlier catalogue.
                        new LoadDetailsThread().start();
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                Dialog alertDialog = builder.create();
                alertDialog.show();
            }
        });

        queryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                //隱藏鍵盤
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The window's token: in touch mode no field may hold the focus yet.
                imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                // Without a network the click is ignored with no message.
                if(MainActivity.isNetworkAvailable()){
                    //check edittext isEmpty
                    //check date isEmpty
                    if(whNoEdit.getText().toString().trim().equals("") && whNameEdit.getText().toString().trim().equals("")){
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.inventory_msg9), Toast.LENGTH_SHORT).show();
                    }else{
                        // Compares the label with the "no download" text, so a query is refused
                        // until a catalogue has been downloaded.
                        if(downloadDateText.getText().toString().trim().equals(getActivity().getResources().getString(R.string.inventory_download_no))){
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.inventory_msg10), Toast.LENGTH_SHORT).show();
                        }else{
                            //start query
                            int count = 0;
                            // Both strings are rebuilt from scratch on each click so no earlier
                            // query leaks into this one.
                            whereClause = "";
                            searchValue = "";

                            // count numbers the placeholders in the order fields are filled:
                            // number alone gives @v1@; number and name give @v1@ and @v2@.
                            if(!whNoEdit.getText().toString().trim().equals("")){
                                count++;
                                searchValue = whNoEdit.getText().toString().trim();
                                whereClause = "wh_no = '@v" + count + "@'";
                            }

                            if(!whNameEdit.getText().toString().trim().equals("")){
                                count++;
                                // With only the name filled, count is 1, so the clause is "wh_name
                                // = '@v1@'" and searchValue is just the name.
                                if(searchValue.equals("")){
                                    searchValue = whNameEdit.getText().toString().trim();
                                    whereClause = "wh_name = '@v" + count + "@'";
                                }else{
                                    searchValue = searchValue + "@#1#@" + whNameEdit.getText().toString().trim();
                                    whereClause = whereClause + " and wh_name = '@v" + count + "@'";
                                }
                            }

                            MainActivity.showProgress();
                            Log.d("irval", searchValue);
                            Log.d("irWhere", whereClause);

                            // The thread reads whereClause and searchValue from the fields, so
                            // both must be set before it starts.
                            new SearchWarehouseThread().start();
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows the picker over the cached parallel lists; choosing row i fills both edit fields from
     * that same index, while the OK button only closes the dialog.
     */
    private void showWarehouseDialog(){
        final WarehouseListDialog2 dialog = new WarehouseListDialog2(getActivity(), whNames, whNos, 0);
        dialog.show();
        dialog.getOkButton().setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                dialog.dismiss();
            }
        });

        dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Same index into both lists keeps the number and name of one warehouse together.
                whNoEdit.setText(whNos.get(i));
                whNameEdit.setText(whNames.get(i));
                dialog.dismiss();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        rootView = inflater.inflate(R.layout.inventory_query, container, false);

        MainActivity.showTitleText(getActivity().getResources().getString(R.string.nav_seized_goods));
        MainActivity.hidePlusButtons();

        initViews();

        return rootView;
    }

    /**
     * Created without a looper argument on the thread that builds the fragment, so handleMessage
     * runs there; all worker threads report only through this handler.
     */
    Handler resultHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            try{
                // errorCode is checked before msg.obj because threads post obj 0 together with it;
                // the value is copied and reset so the next message is read normally.
                if(errorCode != 0){
                    int code = errorCode;
                    errorCode = 0;
                    MainActivity.hideProgress();
                    switch(code){
                        // Codes -1 to -4 show their own connection message and leave this screen
                        // through the back action.
                        case -1:
                            Toast.makeText(getActivity(), getResources().getString(R.string.connection_failed1), Toast.LENGTH_SHORT).show();
                            getActivity().onBackPressed();
                            break;
                        case -2:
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
                        // Codes -11 and -12 clear the fragment stack, start LoginActivity and
                        // finish the current activity.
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
                            getActivity().onBackPressed();
                            break;
                        default:
                            break;
                    }
                }else if(msg.obj.equals(0)){
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.connection_failed), Toast.LENGTH_SHORT).show();
                    MainActivity.hideProgress();
                }else if(msg.obj.equals(1)){
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_results), Toast.LENGTH_SHORT).show();
                    MainActivity.hideProgress();
                }else if(msg.obj.equals(2)){
                    showWarehouseDialog();
                    MainActivity.hideProgress();
                }else if(msg.obj.equals(3)){
                    MainActivity.hideProgress();
                    //2. download date change (yyyyMMdd)
                    Calendar calendar = Calendar.getInstance();
                    int year = calendar.get(Calendar.YEAR);
                    // Calendar.MONTH counts from 0, hence the increment; e.g. MONTH 2 and day 5
                    // become "03" and "05" after the year.
                    int month = calendar.get(Calendar.MONTH);
                    month++;

                    int day = calendar.get(Calendar.DAY_OF_MONTH);

                    AppSettings.getInstance().setDownloadDate(year + String.format("%02d", month) + String.format("%02d", day));
                    downloadDateText.setText(year + String.format("%02d", month) + String.format("%02d", day));
                    adapter = new InventoryDao(getActivity());
                    //3. delete local data
                    adapter.deleteRecords("", 1);
                    // One record per downloaded row, built from index i of the three parallel
                    // lists; they stay the same length because every parsed row adds one entry to
                    // each.
                    for(int i = 0; i < skNos.size(); i++){
                        InventoryRecord record = new InventoryRecord(0L, skNos.get(i), sphNos.get(i), "", "", "", 0, 0, "", "", barcodes.get(i));
                        adapter.insertRecord(record, 2);
                    }
                    // The DAO is opened and closed within this one message.
                    adapter.close();
                }else{
                    // Message 4, and any code not handled above, lands here: an empty whNo shows
                    // no results; otherwise the found warehouse is passed to InventoryListMainAc
                    // as extras.
                    if(whNo.equals("")){
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_results), Toast.LENGTH_SHORT).show();
                        MainActivity.hideProgress();
                    }else{
                        MainActivity.hideProgress();
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("wh_no", whNo);
                        bundle.putString("wh_name", whName);
                        intent.putExtras(bundle);
                        intent.setClass(getActivity(), InventoryListMainAc.class);
                        startActivity(intent);
                    }
                }
            }catch(Exception e){
                Log.e("handlerException", e.toString());
            }
        }
    };

    /**
     * Fetches every warehouse (no filter, recordCount 0) and appends them to whNames and whNos.
     * Posts 2 when rows were added, 1 when the total is 0, and 0 on any service or parse failure.
     */
    class LoadWarehousesThread extends Thread {
        @Override
        public void run() {
            super.run();

            ServiceRequest request = new ServiceRequest();

            // Fills resultCode and passKey on the request; a resultCode of 99 is treated as
            // failure.
            ErpWebServiceClient.requestPassKeyAppFromSession(request);

            if (request.resultCode == 99) {
                Message msg = new Message();
                msg.obj = 0;
                resultHandler.sendMessage(msg);
            } else {
                try{
                    // A negative passKey is kept in errorCode for the handler. A passKey
                    // that is not a number throws and is reported as code 0.
                    if (Integer.parseInt(request.passKey) < 0) {
                        errorCode = Integer.parseInt(request.passKey);
                        Message msg = new Message();
                        msg.obj = 0;
                        resultHandler.sendMessage(msg);
                        return;
                    }
                }catch (Exception e) {
                    Log.e("Login", "Login : " + e.toString());
                    Message msg = new Message();
                    msg.obj = 0;
                    resultHandler.sendMessage(msg);
                    return;
                }

                // The query fields are set only after the pass key has passed its check.
                request.akdCode = "000004";
                request.fields = "WH_NAME,WH_NO";
                request.detailFields = "";
                request.whereClause = "";
                request.whereValue = "";
                request.recordCount = 0;
                request.mode = "01000000000000000000";

                ErpWebServiceClient.dataOutForJson(request);

                if(request.resultCode == 99){
                    Message msg = new Message();
                    msg.obj = 0;
                    resultHandler.sendMessage(msg);
                }else try{
                    JSONObject jsonObjectAll = new JSONObject(request.response);

                    // The response nests DocumentElement, then LYDATAOUT with errnum, itmpnm and
                    // itotrec, and LYDATATITLE with the rows.
                    String docuEle = jsonObjectAll.getString("DocumentElement");
                    Log.d("DocumentElement = ", docuEle + "..");
                    JSONObject jsonObject = new JSONObject(docuEle);

                    JSONObject lyDataOut = new JSONObject(jsonObject.getString("LYDATAOUT"));
                    String errnum = lyDataOut.getString("errnum");
                    tempName = lyDataOut.getString("itmpnm");
                    totalRecords = lyDataOut.getString("itotrec");

                    // Any errnum other than "0" is reported as failure even when rows are present.
                    if(!errnum.equals("0")){
                        Message msg = new Message();
                        msg.obj = 0;
                        resultHandler.sendMessage(msg);
                    }else{
                        if(totalRecords.equals("0")){
                            Message msg = new Message();
                            msg.obj = 1;
                            resultHandler.sendMessage(msg);
                        }else{
                            String lyDataTitle = jsonObject.getString("LYDATATITLE");
                            // With exactly one record LYDATATITLE is a single object, not an
                            // array, so it is parsed as a JSONObject; a total of "2" or more goes
                            // to the array branch.
                            if(totalRecords.equals("1")){
                                JSONObject jobj = new JSONObject(lyDataTitle);
                                whNames.add(jobj.getString("WH_NAME"));
                                whNos.add(jobj.getString("WH_NO"));
                            }else{
                                JSONArray jsonArray = new JSONArray(lyDataTitle);
                                for(int i = 0 ; i < jsonArray.length(); i++){
                                    JSONObject jobj = new JSONObject(jsonArray.getString(i));
                                    whNames.add(jobj.getString("WH_NAME"));
                                    whNos.add(jobj.getString("WH_NO"));
                                }
                            }
                            Message msg = new Message();
                            msg.obj = 2;
                            resultHandler.sendMessage(msg);
                        }
                    }
                }catch(Exception e){
                    Log.e("TAG", "QueryListFragment LyDataOut : " + e.toString());
                    Message msg = new Message();
                    msg.obj = 0;
                    resultHandler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Runs the filtered warehouse query built by the query button, limited to pageSize rows, and
     * stores a match in whName and whNo. Posts 4 when rows come back, 1 when none do or parsing
     * fails, and 0 on service failure.
     */
    class SearchWarehouseThread extends Thread {
        @Override
        public void run(){
            super.run();

            ServiceRequest request = new ServiceRequest();

            // Same pass-key step as the other threads: 99 or an unparsable key posts 0, and a
            // negative key also sets errorCode.
            ErpWebServiceClient.requestPassKeyAppFromSession(request);

            if (request.resultCode == 99) {
                Message msg = new Message();
                msg.obj = 0;
                resultHandler.sendMessage(msg);
            } else {
                try{
                    if (Integer.parseInt(request.passKey) < 0) {
                        errorCode = Integer.parseInt(request.passKey);
                        Message msg = new Message();
                        msg.obj = 0;
                        resultHandler.sendMessage(msg);
                        return;
                    }
                }catch (Exception e) {
                    Log.e("Login", "Login : " + e.toString());
                    Message msg = new Message();
                    msg.obj = 0;
                    resultHandler.sendMessage(msg);
                    return;
                }

                request.akdCode = "000004";
                request.fields = "WH_NAME,WH_NO";
                request.detailFields = "";
                // These are read from the fields at run time, so they carry whatever the last
                // query click built.
                request.whereClause = whereClause;
                request.whereValue = searchValue;
                request.recordCount = pageSize;
                request.mode = "01000000000000000000";

                ErpWebServiceClient.dataOutForJson(request);

                if(request.resultCode == 99){
                    Message msg = new Message();
                    msg.obj = 0;
                    resultHandler.sendMessage(msg);
                }else try{
                    JSONObject jsonObjectAll = new JSONObject(request.response);

                    String docuEle = jsonObjectAll.getString("DocumentElement");
                    JSONObject jsonObject = new JSONObject(docuEle);

                    JSONObject lyDataOut = new JSONObject(jsonObject.getString("LYDATAOUT"));
                    String errnum = lyDataOut.getString("errnum");
                    String itotRec = lyDataOut.getString("itotrec");

                    if(!errnum.equals("0")){
                        Message msg = new Message();
                        msg.obj = 0;
                        resultHandler.sendMessage(msg);
                    }else{
                        if(itotRec.equals("0")){
                            Message msg = new Message();
                            msg.obj = 1;
                            resultHandler.sendMessage(msg);
                        }else{
                            String lyDataTitle = jsonObject.getString("LYDATATITLE");
                            // A "[" in the text marks an array of rows; otherwise LYDATATITLE
                            // holds one row as an object.
                            if(lyDataTitle.contains("[")){
                                JSONArray jsonArray = new JSONArray(lyDataTitle);
                                for(int i = 0 ; i < jsonArray.length(); i++){
                                    JSONObject jobj = new JSONObject(jsonArray.getString(i));
                                    // Each pass overwrites whName and whNo, so after the loop they
                                    // hold the last row.
                                    whName = jobj.getString("WH_NAME");
                                    whNo = jobj.getString("WH_NO");
                                }
                            }else{
                                JSONObject jobj = new JSONObject(lyDataTitle);
                                whName = jobj.getString("WH_NAME");
                                whNo = jobj.getString("WH_NO");
                            }
                            Message msg = new Message();
                            msg.obj = 4;
                            resultHandler.sendMessage(msg);
                        }
                    }
                }catch(Exception e){
                    Log.e("TAG", "QueryListFragment LyDataOut : " + e.toString());
                    // Here a parse failure is reported as no results (1), not as connection
                    // failure.
                    Message msg = new Message();
                    msg.obj = 1;
                    resultHandler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Downloads the whole catalogue: the first page through dataOutForJson, then pages 2 to
     * pageTotal through dataPageForJson, each after a fresh pass key. Rows go into skNos, sphNos
     * and barcodes. It posts 3 only after every page is parsed; any failure posts 0 and returns,
     * so the handler never writes a partial set.
     */
    class LoadDetailsThread extends Thread {
        @Override
        public void run() {
            super.run();

            ServiceRequest request = new ServiceRequest();

            ErpWebServiceClient.requestPassKeyAppFromSession(request);

            if (request.resultCode == 99) {
                Message msg = new Message();
                msg.obj = 0;
                resultHandler.sendMessage(msg);
            } else {
                try{
                    if (Integer.parseInt(request.passKey) < 0) {
                        errorCode = Integer.parseInt(request.passKey);
                        Message msg = new Message();
                        msg.obj = 0;
                        resultHandler.sendMessage(msg);
                        return;
                    }
                }catch (Exception e) {
                    Log.e("Login", "Login : " + e.toString());
                    Message msg = new Message();
                    msg.obj = 0;
                    resultHandler.sendMessage(msg);
                    return;
                }

                request.akdCode = "900005";
                request.fields = "";
                request.detailFields = "";
                request.whereClause = "";
                request.whereValue = "";
                // recordCount sets the page size, and pageTotal below is computed from the same
                // pageSize.
                request.recordCount = pageSize;
                request.mode = "00000000000000000000";

                ErpWebServiceClient.dataOutForJson(request);

                if(request.resultCode == 99){
                    Message msg = new Message();
                    msg.obj = 0;
                    resultHandler.sendMessage(msg);
                }else try{
                    JSONObject jsonObjectAll = new JSONObject(request.response);

                    String docuEle = jsonObjectAll.getString("DocumentElement");
                    Log.d("DocumentElement = ", docuEle + "..");
                    JSONObject jsonObject = new JSONObject(docuEle);

                    JSONObject lyDataOut = new JSONObject(jsonObject.getString("LYDATAOUT"));
                    String errnum = lyDataOut.getString("errnum");
                    tempName = lyDataOut.getString("itmpnm");
                    totalRecords = lyDataOut.getString("itotrec");
                    // Runs before the errnum check: e.g. itotrec "23" with pageSize 10 gives 2.3,
                    // rounded up to 3 pages; "0" gives 0. A non-numeric total throws and is
                    // reported as code 0.
                    pageTotal = (int)Math.ceil((float)Integer.parseInt(totalRecords)/pageSize);
                    Log.d("pagetotal", pageTotal + "..");

                    if(!errnum.equals("0")){
                        Message msg = new Message();
                        msg.obj = 0;
                        resultHandler.sendMessage(msg);
                    }else{
                        if(totalRecords.equals("0")){
                            Message msg = new Message();
                            msg.obj = 1;
                            resultHandler.sendMessage(msg);
                        }else{
                            // Detail rows come from LYDATADETAIL, not LYDATATITLE as in the
                            // warehouse queries.
                            String lyDataDetail = jsonObject.getString("LYDATADETAIL");
                            if(lyDataDetail.contains("[")){
                                JSONArray jsonArray = new JSONArray(lyDataDetail);
                                for(int i = 0 ; i < jsonArray.length(); i++){
                                    JSONObject jobj = new JSONObject(jsonArray.getString(i));
                                    skNos.add(jobj.getString("SK_NO"));

                                    // A field read as the text "null" is stored as "", so every
                                    // list still gets one entry per row.
                                    if(jobj.getString("SPH_NO").equals("null")){
                                        sphNos.add("");
                                    }else{
                                        sphNos.add(jobj.getString("SPH_NO"));
                                    }

                                    if(jobj.getString("SK_BCODE").equals("null")){
                                        barcodes.add("");
                                    }else{
                                        barcodes.add(jobj.getString("SK_BCODE"));
                                    }
                                }
                            }else{
                                JSONObject jobj = new JSONObject(lyDataDetail);
                                skNos.add(jobj.getString("SK_NO"));

                                if(jobj.getString("SPH_NO").equals("null")){
                                    sphNos.add("");
                                }else{
                                    sphNos.add(jobj.getString("SPH_NO"));
                                }

                                if(jobj.getString("SK_BCODE").equals("null")){
                                    barcodes.add("");
                                }else{
                                    barcodes.add(jobj.getString("SK_BCODE"));
                                }
                            }
                            Log.d("sk_no_list", skNos.toString());
                            Log.d("sk_sph_list", sphNos.toString());
                            // Page 1 came with the first response; more pages are fetched only
                            // when pageTotal is above 1.
                            if(pageTotal > 1){
                                //if pagetotal > 1 then loop paging thread
                                for(int page = 2; page < pageTotal + 1; page++){
                                    Log.d("a", page+"..");
                                    Log.d("pagetotal", pageTotal+"..");
                                    // The same request object is reused, and its pass key is
                                    // refreshed before each page.
                                    ErpWebServiceClient.requestPassKeyAppFromSession(request);

                                    if (request.resultCode == 99) {
                                        Message msg = new Message();
                                        msg.obj = 0;
                                        resultHandler.sendMessage(msg);
                                        return;
                                    } else try{
                                        if (Integer.parseInt(request.passKey) < 0) {
                                            errorCode = Integer.parseInt(request.passKey);
                                            Message msg = new Message();
                                            msg.obj = 0;
                                            resultHandler.sendMessage(msg);
                                            return;
                                        }
                                    }catch (Exception e) {
                                        Log.e("Login", "Login : " + e.toString());
                                        Message msg = new Message();
                                        msg.obj = 0;
                                        resultHandler.sendMessage(msg);
                                        return;
                                    }

                                    request.akdCode = "900005";
                                    // tmpName ties each page request to the result of the first
                                    // call, identified by itmpnm.
                                    request.tmpName = tempName;
                                    request.pageNo = page;

                                    ErpWebServiceClient.dataPageForJson(request);

                                    // A failed page returns at once, so message 3 is never posted
                                    // and the local data stays untouched.
                                    if(request.resultCode == 99) {
                                        Message msg = new Message();
                                        msg.obj = 0;
                                        resultHandler.sendMessage(msg);
                                        return;
                                    }else{
                                        //parse ing
                                        JSONObject jsonObject2 = new JSONObject(request.response);
                                        JSONObject jsonObject3 = new JSONObject(jsonObject2.getString("DocumentElement"));
                                        String lyDataDetail2 = jsonObject3.getString("LYDATADETAIL");

                                        if(lyDataDetail2.contains("[")){
                                            JSONArray jsonArray = new JSONArray(lyDataDetail2);
                                            for(int j = 0 ; j < jsonArray.length(); j++){
                                                JSONObject jobj = new JSONObject(jsonArray.getString(j));
                                                skNos.add(jobj.getString("SK_NO"));

                                                if(jobj.getString("SPH_NO").equals("null")){
                                                    sphNos.add("");
                                                }else{
                                                    sphNos.add(jobj.getString("SPH_NO"));
                                                }

                                                if(jobj.getString("SK_BCODE").equals("null")){
                                                    barcodes.add("");
                                                }else{
                                                    barcodes.add(jobj.getString("SK_BCODE"));
                                                }
                                            }
                                        }else{
                                            JSONObject jobj = new JSONObject(lyDataDetail2);
                                            skNos.add(jobj.getString("SK_NO"));

                                            if(jobj.getString("SPH_NO").equals("null")){
                                                sphNos.add("");
                                            }else{
                                                sphNos.add(jobj.getString("SPH_NO"));
                                            }

                                            if(jobj.getString("SK_BCODE").equals("null")){
                                                barcodes.add("");
                                            }else{
                                                barcodes.add(jobj.getString("SK_BCODE"));
                                            }
                                        }
                                        Log.d("sk_no_list", skNos.toString());
                                        Log.d("sk_sph_list", sphNos.toString());
                                    }
                                }
                            }

                            // Reached only after the first page and every later page have been
                            // parsed.
                            Message msg = new Message();
                            msg.obj = 3;
                            resultHandler.sendMessage(msg);
                        }
                    }
                }catch(Exception e){
                    Log.e("TAG", "QueryListFragment LyDataOut : " + e.toString());
                    Message msg = new Message();
                    msg.obj = 0;
                    resultHandler.sendMessage(msg);
                }
            }
        }
    }
}
