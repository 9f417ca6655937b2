/*
 * Shows a paged list of order-style records (number, date, customer, totals) fetched from an ERP
 * web service, with refresh and load-more. InitialLoadThread requests a session pass key, runs the
 * first query built from the fragment arguments, stores the total count and page count, and
 * appends each row's columns to eighteen parallel lists. PageLoadThread does the same for later
 * pages by page number. Both threads report only through integer message codes to the Handler,
 * which shows errors, leaves the screen, opens the login screen, or rebuilds the list adapter.
 * onRefresh clears the lists and restarts the first load, onLoadMore advances currentPage under
 * the canLoadMore guard, and a tapped row's values go to a QuotedPriceInfoFragment.
 */
package com.erp.lys.lybiz.CustomerInfo;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.erp.lys.lybiz.R;
import com.erp.lys.lybiz.Main.LoginActivity;
import com.erp.lys.lybiz.Main.MainActivity;
import com.erp.lys.lybiz.Tool.ErpWebServiceClient;
import com.erp.lys.lybiz.Tool.ServiceRequest;
import com.erp.lys.lybiz.Tool.Views.LoadMoreListView;
import com.erp.lys.lybiz.query.QuoteQueryAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment registers itself as the refresh listener of both the list and the swipe layout, and
 * as the list's load-more listener, so onRefresh and onLoadMore are driven by those views; the
 * state below is shared between the UI thread and the two loader threads.
 */
public class TransactionHistoryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMoreListener {

    private View rootView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadMoreListView listView;
    private QuoteQueryAdapter adapter;
    /**
     * Guard against overlapping page loads: onLoadMore clears it before starting PageLoadThread,
     * and the handler sets it back to true on every message, whether success or failure.
     */
    private boolean canLoadMore = true;
    /**
     * One-based number of the last page requested. onLoadMore increments it before comparing it
     * with totalPages, and the handler decrements it when a page load reports code 99, so the
     * failed page is requested again by the next load-more.
     */
    private int currentPage = 1;
    /**
     * Rows per page: sent as recordCount in the first query and used to derive totalPages.
     * PageLoadThread sends only the page number and tmpName, not a page size.
     */
    private int pageSize = 15;
    /**
     * Set by InitialLoadThread as ceil(totalRecords / pageSize). It stays 0 until the first load
     * succeeds, so any onLoadMore before then takes the end-of-list branch (currentPage 2 is not
     * <= 0).
     */
    private int totalPages = 0;
    /**
     * Eighteen parallel lists, one per column. Each row that parses without an exception appends
     * one value to every list, so index i refers to the same row in all of them. The adapter and
     * the item click handler both read them by position, so a new column needs a list, a key, an
     * add in all four parse blocks and a clear in onRefresh.
     */
    private List<String> orderNoList = new ArrayList<String>();
    private List<String> dateList = new ArrayList<String>();
    private List<String> customerNoList = new ArrayList<String>();
    private List<String> customerNameList = new ArrayList<String>();
    private List<String> rateNameList = new ArrayList<String>();
    private List<String> totalList = new ArrayList<String>();
    private List<String> taxList = new ArrayList<String>();
    private List<String> grandTotalList = new ArrayList<String>();
    private List<String> talRecList = new ArrayList<String>();
    private List<String> talSumList = new ArrayList<String>();
    private List<String> udecList = new ArrayList<String>();
    private List<String> tdecList = new ArrayList<String>();
    private List<String> sdecList = new ArrayList<String>();
    private List<String> remarkList = new ArrayList<String>();
    private List<String> rateList = new ArrayList<String>();
    private List<String> contactList = new ArrayList<String>();
    private List<String> makerList = new ArrayList<String>();
    private List<String> salesList = new ArrayList<String>();
    /**
     * Raw itotrec text from the first query's response. It is parsed to compute totalPages and
     * shown in parentheses through MainActivity.setCountText after a successful load, for example
     * "(31)".
     */
    private String totalRecords = "";
    /**
     * whereClause and queryValue come from the irWhere and irval arguments and are sent only by
     * InitialLoadThread; page loads do not resend them.
     */
    private String whereClause = "";
    private String queryValue = "";
    /**
     * Set from the itmpnm field of the first query's response and sent as tmpName by every page
     * load, so PageLoadThread depends on InitialLoadThread having run first.
     */
    private String itemName;
    /**
     * Comes from the which argument. It selects the akdCode in both threads, is passed to the
     * adapter and is forwarded to the detail fragment.
     */
    private int listType;
    /**
     * Column names read from each response row with getString; the same keys serve the
     * single-object and the array form in both threads.
     */
    private String orderNoKey = "SP_NO";
    private String dateKey = "SP_DATE";
    private String customerNoKey = "SP_CTNO";
    private String customerNameKey = "SP_CTNAME";
    private String rateNameKey = "SP_RATE_NM";
    private String totalKey = "SP_TOT";
    private String taxKey = "SP_TAX";
    private String grandTotalKey = "SP_TOTAL";
    private String talRecKey = "SP_TAL_REC";
    private String talSumKey =  "SP_TALSUM";
    private String udecKey = "SP_UDEC";
    private String tdecKey = "SP_TDEC";
    private String sdecKey = "SP_SDEC";
    private String remarkKey = "SP_REM";
    private String rateKey = "SP_RATE";
    private String contactKey = "SP_CONTACT";
    private String makerKey = "SP_MAKER";
    private String salesKey = "SP_SALES";
    /**
     * Holds the last negative pass key from the session key request. 0 means none was stored.
     */
    private int errorCode = 0;

    // 加载线程消息
    Handler handler = new Handler() {
        // The no-argument Handler constructor binds to the Looper of the thread that creates the
        // fragment, and the loader threads send here so that toasts, navigation and view updates
        // run on that thread. msg.obj holds an autoboxed Integer: 0 means the first load failed, 1
        // means no rows or an unreadable first response, 99 means a page load failed, and 2 means
        // new rows were appended.
        @Override
        public void handleMessage(Message msg) {
             super.handleMessage(msg);
             try{

                 // Re-enabled on every message, failures included, so a new load-more can start
                 // once the previous thread has reported.
                 canLoadMore = true;
                 MainActivity.hideProgress();

                 // A negative pass key stored by either thread takes priority over msg.obj, whose
                 // code is then ignored; in particular the currentPage rollback of the 99 branch
                 // does not run for it.
                 if(errorCode!=0){
                     switch (errorCode){
                         // -1 through -4 each show their own connection message and leave this
                         // screen through onBackPressed.
                         case -1:
                             Toast.makeText(getActivity(), getResources().getString(R.string.connection_failed1), Toast.LENGTH_SHORT).show();
                             getActivity().onBackPressed();
                             break;
                         case -2 : Toast.makeText(getActivity(), getResources().getString(R.string.connection_failed2), Toast.LENGTH_SHORT).show();
                             getActivity().onBackPressed();
                             break;
                         case -3 : Toast.makeText(getActivity(), getResources().getString(R.string.connection_failed3), Toast.LENGTH_SHORT).show();
                             getActivity().onBackPressed();
                             break;
                         case -4 : Toast.makeText(getActivity(), getResources().getString(R.string.connection_failed4), Toast.LENGTH_SHORT).show();
                             getActivity().onBackPressed();
                             break;
                         // -11 and -12 clear the fragment stack through MainActivity, start
                         // LoginActivity and finish the current activity.
                         case -11: Toast.makeText(getActivity(), getResources().getString(R.string.connection_failed6), Toast.LENGTH_SHORT).show();
                             MainActivity.clearFragmentStack();
                             startActivity(new Intent(getActivity(), LoginActivity.class));
                             getActivity().finish();
                             break;
                         case -12 : Toast.makeText(getActivity(), getResources().getString(R.string.connection_failed7), Toast.LENGTH_SHORT).show();
                             MainActivity.clearFragmentStack();
                             startActivity(new Intent(getActivity(), LoginActivity.class));
                             getActivity().finish();
                             break ;
                         case 0: Toast.makeText(getActivity(), getResources().getString(R.string.account_password_is_incorrect), Toast.LENGTH_SHORT).show();
                             getActivity().onBackPressed(); break;
                     }
                     // Reset after handling so the next message is read by its msg.obj code. A
                     // nonzero value that matches no case is cleared here without any message
                     // being shown.
                     errorCode = 0;

                 }else{
                     // equals(0) compares with an autoboxed Integer, which matches the Integer the
                     // threads stored in msg.obj. Code 0 comes from InitialLoadThread when the
                     // pass key, the query request or its errnum fails, and the screen is left
                     // because there is nothing to show.
                     if (msg.obj.equals(0)){
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.connection_failed), Toast.LENGTH_SHORT).show();
                            getActivity().onBackPressed();
                        }else if (msg.obj.equals(1)){
                            // Code 1: the first query reported zero records, or its response could
                            // not be read.
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_results), Toast.LENGTH_SHORT).show();
                            getActivity().onBackPressed();
                        }else if (msg.obj.equals(99)){ //下拉刷新或者加载更多时网络异常
                                // Only PageLoadThread sends 99. The decrement undoes the increment
                                // from onLoadMore: if page 3 fails, currentPage returns to 2 and
                                // the next load-more asks for page 3 again.
                                currentPage --;

                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.connection_failed), Toast.LENGTH_SHORT).show();
                                // Both the refresh indicator and the load-more footer are stopped
                                // so the user can try again.
                                swipeRefreshLayout.setRefreshing(false);
                                listView.onLoadMoreComplete();
                        }else{
                            // Code 2 with empty lists means the parse appended no rows, so it is
                            // handled like code 1.
                            if(orderNoList.size() == 0) {
                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_results), Toast.LENGTH_SHORT).show();
                                getActivity().onBackPressed();
                            }else{
                                // A new adapter is built over the same list objects after each
                                // successful load, so rows appended by either thread become
                                // visible.
                                MainActivity.setCountText("(" +totalRecords + ")");

                                // The adapter receives only the order number, date, grand total
                                // and customer name lists plus listType; the other lists are read
                                // only when a row is clicked.
                                adapter = new QuoteQueryAdapter(getActivity(), orderNoList, dateList, grandTotalList, customerNameList, listType);
                                listView.setAdapter(adapter);
                                listView.resetFooter();
                                adapter.notifyDataSetChanged();
                                swipeRefreshLayout.setRefreshing(false);
                                listView.onLoadMoreComplete();
                            }
                   }
             }

         }catch(Exception e)
        {
            // Any exception while handling, such as getActivity() returning null once the fragment
            // is detached, is only logged.
            Log.e("handlerException", e.toString());
        }

       }
    };

    /**
     * 加载查询结果列表的数据
     */
    class PageLoadThread extends Thread {
        /**
         * Fetches the next page: first a session pass key, then dataPageForJson with tmpName and
         * currentPage, appending the page's rows to the shared lists. A failed pass-key request, a
         * negative or non-numeric pass key, a failed page request and a JSON error are all
         * reported as code 99; success is reported as code 2.
         */
        @Override
        public void run() {
            super.run();
            // A fresh ServiceRequest per run carries parameters in, and resultCode, passKey and
            // response back out of each ErpWebServiceClient call.
            ServiceRequest req = new ServiceRequest();
            // The pass key is requested before the data call; its result decides whether the page
            // request is sent at all.
            ErpWebServiceClient.requestPassKeyAppFromSession(req);
            // resultCode 99 marks a failed request and is checked after each ErpWebServiceClient
            // call.
            if(req.resultCode == 99){
                Message msg  = new Message();
                msg.obj = 99;
                handler.sendMessage(msg);
            }else{
                try{
                    // This local errorCode shadows the field, so the field is written explicitly
                    // below for the handler to see. A pass key that is not an integer throws and
                    // is treated like a network failure.
                    int errorCode = Integer.parseInt(req.passKey);
                    // Only a negative pass key is an error; zero and positive values let the page
                    // request go ahead.
                    if(errorCode < 0){
                        TransactionHistoryFragment.this.errorCode = Integer.parseInt(req.passKey);
                        Message msg  = new Message();
                        msg.obj = 99;
                        handler.sendMessage(msg);
                        return;
                    }
                }catch(Exception e){
                    Log.e("Login","Login : "+e.toString());
                    Message msg  = new Message();
                    msg.obj = 99;
                    handler.sendMessage(msg);
                    return;
                }
                // listType selects the server program. Values other than 0 and 1 leave akdCode
                // as ServiceRequest set it.
                switch(listType){

                    case 0: req.akdCode = "0000A1"; break;
                    case 1: req.akdCode = "0000AO"; break;
                }
                // currentPage was incremented by onLoadMore before this thread started, so it
                // already names the page being requested.
                req.tmpName = itemName;
                req.pageNo = currentPage;

                // Only the program code, tmpName and page number are set here; the field list,
                // order and where values of the first query are not resent.
                ErpWebServiceClient.dataPageForJson(req);
                if (req.resultCode == 99) {

                    Message msg  = new Message();
                    msg.obj = 99;
                    handler.sendMessage(msg);
                } else {
                    try {

                        // Each level is parsed again from its getString text, which works whether
                        // the server sends DocumentElement as a nested object or as an encoded
                        // JSON string.
                        JSONObject j0 = new JSONObject(req.response);
                        JSONObject j1 = new JSONObject(j0.getString("DocumentElement"));
                        // dataTitle holds either a single object or an array, decided by the
                        // number of rows in this page.
                        String dataTitle = j1.getString("LYDATATITLE");

                        // 只有一条记录时返回单个对象，否则为数组
                        if(!dataTitle.startsWith("[")){
                            // Single-row form. A JSON null comes back from getString as the text
                            // "null" and is stored as "" for text columns or "0" for the total,
                            // tax, grand total, talRec, talSum, udec, tdec and sdec columns, so
                            // the lists never hold null. A missing key makes getString throw,
                            // which the catch below reports as code 99.
                            JSONObject j2 = new JSONObject(dataTitle);
                                if(j2.getString(orderNoKey).equals("null")){
                                    orderNoList.add("");
                                }else{
                                    orderNoList.add(j2.getString(orderNoKey));
                                }
                                if(j2.getString(dateKey).equals("null")){
                                    dateList.add("");
                                }else{
                                    dateList.add(j2.getString(dateKey));
                                }
                                if(j2.getString(customerNoKey).equals("null")){
                                    customerNoList.add("");
                                }else{
                                    customerNoList.add(j2.getString(customerNoKey));
                                }
                                if(j2.getString(customerNameKey).equals("null")){
                                    customerNameList.add("");
                                }else{
                                    customerNameList.add(j2.getString(customerNameKey));
                                }
                                if(j2.getString(rateNameKey).equals("null")){
                                    rateNameList.add("");
                                }else{
                                    rateNameList.add(j2.getString(rateNameKey));
                                }
                                // From here through sdecKey a null value is stored as "0" instead
                                // of "", so these columns always hold numeric text.
                                if(j2.getString(totalKey).equals("null")){
                                    totalList.add("0");
                                }else{
                                    totalList.add(j2.getString(totalKey));
                                }
                                if(j2.getString(taxKey).equals("null")){
                                    taxList.add("0");
                                }else{
                                    taxList.add(j2.getString(taxKey));
                                }
                                if(j2.getString(grandTotalKey).equals("null")){
                                    grandTotalList.add("0");
                                }else{
                                    grandTotalList.add(j2.getString(grandTotalKey));
                                }
                                if(j2.getString(talRecKey).equals("null")){
                                    talRecList.add("0");
                                }else{
                                    talRecList.add(j2.getString(talRecKey));
                                }
                                if(j2.getString(talSumKey).equals("null")){
                                    talSumList.add("0");
                                }else{
                                    talSumList.add(j2.getString(talSumKey));
                                }
                                if(j2.getString(udecKey).equals("null")){
                                    udecList.add("0");
                                }else{
                                    udecList.add(j2.getString(udecKey));
                                }
                                if(j2.getString(tdecKey).equals("null")){
                                    tdecList.add("0");
                                }else{
                                    tdecList.add(j2.getString(tdecKey));
                                }
                                if(j2.getString(sdecKey).equals("null")){
                                    sdecList.add("0");
                                }else{
                                    sdecList.add(j2.getString(sdecKey));
                                }
                                // The remaining text columns go back to "" for null.
                                if(j2.getString(contactKey).equals("null")){
                                    contactList.add("");
                                }else{
                                    contactList.add(j2.getString(contactKey));
                                }
                                if(j2.getString(remarkKey).equals("null")){
                                    remarkList.add("");
                                }else{
                                    remarkList.add(j2.getString(remarkKey));
                                }
                                if(j2.getString(rateKey).equals("null")){
                                    rateList.add("");
                                }else{
                                    rateList.add(j2.getString(rateKey));
                                }
                                if(j2.getString(makerKey).equals("null")){
                                    makerList.add("");
                                }else{
                                    makerList.add(j2.getString(makerKey));
                                }
                                if(j2.getString(salesKey).equals("null")){
                                    salesList.add("");
                                }else{
                                    salesList.add(j2.getString(salesKey));
                                }

                        }else{

                                // Array form: each element is parsed again from its getString text
                                // and appended in the order received, so the new page's rows
                                // follow the rows already loaded.
                                JSONArray ja = new JSONArray(dataTitle);
                                for (int i = 0; i < ja.length(); i++) {

                                    JSONObject j2 = new JSONObject(ja.getString(i));
                                    if(j2.getString(orderNoKey).equals("null")){
                                        orderNoList.add("");
                                    }else{
                                        orderNoList.add(j2.getString(orderNoKey));
                                    }
                                    if(j2.getString(dateKey).equals("null")){
                                        dateList.add("");
                                    }else{
                                        dateList.add(j2.getString(dateKey));
                                    }
                                    if(j2.getString(customerNoKey).equals("null")){
                                        customerNoList.add("");
                                    }else{
                                        customerNoList.add(j2.getString(customerNoKey));
                                    }
                                    if(j2.getString(customerNameKey).equals("null")){
                                        customerNameList.add("");
                                    }else{
                                        customerNameList.add(j2.getString(customerNameKey));
                                    }
                                    if(j2.getString(rateNameKey).equals("null")){
                                        rateNameList.add("");
                                    }else{
                                        rateNameList.add(j2.getString(rateNameKey));
                                    }
                                    if(j2.getString(totalKey).equals("null")){
                                        totalList.add("0");
                                    }else{
                                        totalList.add(j2.getString(totalKey));
                                    }
                                    if(j2.getString(taxKey).equals("null")){
                                        taxList.add("0");
                                    }else{
                                        taxList.add(j2.getString(taxKey));
                                    }
                                    if(j2.getString(grandTotalKey).equals("null")){
                                        grandTotalList.add("0");
                                    }else{
                                        grandTotalList.add(j2.getString(grandTotalKey));
                                    }
                                    if(j2.getString(talRecKey).equals("null")){
                                        talRecList.add("0");
                                    }else{
                                        talRecList.add(j2.getString(talRecKey));
                                    }
                                    if(j2.getString(talSumKey).equals("null")){
                                        talSumList.add("0");
                                    }else{
                                        talSumList.add(j2.getString(talSumKey));
                                    }
                                    if(j2.getString(udecKey).equals("null")){
                                        udecList.add("0");
                                    }else{
                                        udecList.add(j2.getString(udecKey));
                                    }
                                    if(j2.getString(tdecKey).equals("null")){
                                        tdecList.add("0");
                                    }else{
                                        tdecList.add(j2.getString(tdecKey));
                                    }
                                    if(j2.getString(sdecKey).equals("null")){
                                        sdecList.add("0");
                                    }else{
                                        sdecList.add(j2.getString(sdecKey));
                                    }
                                    if(j2.getString(contactKey).equals("null")){
                                        contactList.add("");
                                    }else{
                                        contactList.add(j2.getString(contactKey));
                                    }
                                    if(j2.getString(remarkKey).equals("null")){
                                        remarkList.add("");
                                    }else{
                                        remarkList.add(j2.getString(remarkKey));
                                    }
                                    if(j2.getString(rateKey).equals("null")){
                                        rateList.add("");
                                    }else{
                                        rateList.add(j2.getString(rateKey));
                                    }
                                    if(j2.getString(makerKey).equals("null")){
                                        makerList.add("");
                                    }else{
                                        makerList.add(j2.getString(makerKey));
                                    }
                                    if(j2.getString(salesKey).equals("null")){
                                        salesList.add("");
                                    }else{
                                        salesList.add(j2.getString(salesKey));
                                    }

                                }

                        }

                        // Sent only after every row of the page has been appended, so the handler
                        // rebuilds the adapter only for a page that parsed completely.
                        Message msg  = new Message();
                        msg.obj = 2;//process finished
                        handler.sendMessage(msg);

                    } catch (Exception e) {
                        // Any JSON error, including a missing column key, lands here and is
                        // reported as 99; rows already appended from this page remain in the
                        // lists.
                        Log.e("TAG", "Exception : " + e.toString());
                        Message msg  = new Message();
                        msg.obj = 99;
                        handler.sendMessage(msg);
                    }
                }
            }
        }
    }
    /**
     * 加载查询结果列表的数据
     */
    class InitialLoadThread extends Thread {
        /**
         * Runs the first query: a session pass key, then dataOutForJson with the field list,
         * order, where clause and value, and pageSize. On success it stores itemName, totalRecords
         * and totalPages, appends the first page's rows and sends 2. A failed request, a bad pass
         * key or a nonzero errnum sends 0, zero records sends 1, and an exception while reading
         * the response also sends 1.
         */
        @Override
        public void run() {
            super.run();
            ServiceRequest req = new ServiceRequest();
            ErpWebServiceClient.requestPassKeyAppFromSession(req);
            if(req.resultCode == 99){
                Message msg  = new Message();
                msg.obj = 0;
                handler.sendMessage(msg);
            }else{
                try{
                    // As in PageLoadThread, the local variable shadows the field; a negative value
                    // is copied to the field before the message is sent, so the handler reads it
                    // in its errorCode branch.
                    int errorCode = Integer.parseInt(req.passKey);
                    if(errorCode < 0){
                        TransactionHistoryFragment.this.errorCode = Integer.parseInt(req.passKey);
                        Message msg  = new Message();
                        msg.obj = 0;
                        handler.sendMessage(msg);
                        return;
                    }
                }catch(Exception e){
                    Log.e("Login","Login : "+e.toString());
                    Message msg  = new Message();
                    msg.obj = 0;
                    handler.sendMessage(msg);
                    return;
                }

                switch(listType){
                    case 0: req.akdCode = "0000A1"; break;
                    case 1: req.akdCode = "0000AO"; break;
                }

                    // Columns requested from the server; they correspond to the eighteen keys read
                    // from each row, so adding or removing one also means changing the keys and
                    // lists.
                    req.fields = "sp_date,sp_no,sp_ctno,sp_ctname,sp_rate_nm,sp_tot,sp_tax,sp_total,sp_tal_rec,sp_talsum,sp_udec,sp_tdec,sp_sdec,sp_contact,sp_rem,sp_rate,sp_maker,sp_sales ";
                    req.order = "sd_no";
                    req.whereClause = whereClause;
                    req.whereValue = queryValue;
                    // recordCount fixes the rows per page on this request; it is the same pageSize
                    // used below to compute totalPages.
                    req.recordCount = pageSize;
                    req.mode = "11000000000000000000";
                ErpWebServiceClient.dataOutForJson(req);
                if (req.resultCode == 99) {
                    Message msg  = new Message();
                    msg.obj = 0;
                    handler.sendMessage(msg);
                } else {
                    try {
                        JSONObject j0 = new JSONObject(req.response);
                        JSONObject j1 = new JSONObject(j0.getString("DocumentElement"));
                        JSONObject j2 = new JSONObject(j1.getString("LYDATAOUT"));
                        String errnum = j2.getString("errnum");
                        // itemName is stored before errnum is checked; PageLoadThread later sends
                        // it as tmpName.
                        itemName = j2.getString("itmpnm");
                        // Any errnum other than the text "0" counts as a failed query and sends
                        // code 0.
                        if(!errnum.equals("0")){
                            Message msg  = new Message();
                            msg.obj = 0;
                            handler.sendMessage(msg);
                        }else{

                            // Example: itotrec "31" with pageSize 15 gives 31 / 15 = 2.07, rounded
                            // up to 3 pages; "30" gives exactly 2, and "0" gives 0. Float division
                            // keeps the partial last page that integer division would drop. A
                            // non-numeric itotrec throws and is reported as code 1 by the catch
                            // below.
                            totalRecords = j2.getString("itotrec");
                            totalPages = (int)Math.ceil((float)Integer.parseInt(totalRecords) / (float)pageSize);
                            Log.d("pagetotale..", "" + totalPages);
                            // Zero records skips parsing entirely and sends code 1.
                            if (totalRecords.equals("0")){
                                Message msg  = new Message();
                                msg.obj = 1;//there is no results
                                handler.sendMessage(msg);
                            }else{
                                String dataTitle = j1.getString("LYDATATITLE");

                                // 只有一条记录时返回单个对象，否则为数组
                                if(totalRecords.equals("1")){
                                    // Here the single-object form is chosen by totalRecords being
                                    // "1", not by the first character as in PageLoadThread; for
                                    // any other count LYDATATITLE must parse as an array, or the
                                    // catch reports code 1. Null values get the same "" or "0"
                                    // defaults as in the page loader.
                                    JSONObject j3 = new JSONObject(dataTitle);
                                    if(j3.getString(orderNoKey).equals("null")){
                                        orderNoList.add("");
                                    }else{
                                        orderNoList.add(j3.getString(orderNoKey));
                                    }
                                    if(j3.getString(dateKey).equals("null")){
                                        dateList.add("");
                                    }else{
                                        dateList.add(j3.getString(dateKey));
                                    }
                                    if(j3.getString(customerNoKey).equals("null")){
                                        customerNoList.add("");
                                    }else{
                                        customerNoList.add(j3.getString(customerNoKey));
                                    }
                                    if(j3.getString(customerNameKey).equals("null")){
                                        customerNameList.add("");
                                    }else{
                                        customerNameList.add(j3.getString(customerNameKey));
                                    }
                                    if(j3.getString(rateNameKey).equals("null")){
                                        rateNameList.add("");
                                    }else{
                                        rateNameList.add(j3.getString(rateNameKey));
                                    }
                                    if(j3.getString(totalKey).equals("null")){
                                        totalList.add("0");
                                    }else{
                                        totalList.add(j3.getString(totalKey));
                                    }
                                    if(j3.getString(taxKey).equals("null")){
                                        taxList.add("0");
                                    }else{
                                        taxList.add(j3.getString(taxKey));
                                    }
                                    if(j3.getString(grandTotalKey).equals("null")){
                                        grandTotalList.add("0");
                                    }else{
                                        grandTotalList.add(j3.getString(grandTotalKey));
                                    }
                                    if(j3.getString(talRecKey).equals("null")){
                                        talRecList.add("0");
                                    }else{
                                        talRecList.add(j3.getString(talRecKey));
                                    }
                                    if(j3.getString(talSumKey).equals("null")){
                                        talSumList.add("0");
                                    }else{
                                        talSumList.add(j3.getString(talSumKey));
                                    }
                                    if(j3.getString(udecKey).equals("null")){
                                        udecList.add("0");
                                    }else{
                                        udecList.add(j3.getString(udecKey));
                                    }
                                    if(j3.getString(tdecKey).equals("null")){
                                        tdecList.add("0");
                                    }else{
                                        tdecList.add(j3.getString(tdecKey));
                                    }
                                    if(j3.getString(sdecKey).equals("null")){
                                        sdecList.add("0");
                                    }else{
                                        sdecList.add(j3.getString(sdecKey));
                                    }

                                    // In this thread a null contact is stored as "0", while
                                    // PageLoadThread stores "".
                                    if(j3.getString(contactKey).equals("null")){
                                        contactList.add("0");
                                    }else{
                                        contactList.add(j3.getString(contactKey));
                                    }
                                    if(j3.getString(remarkKey).equals("null")){
                                        remarkList.add("");
                                    }else{
                                        remarkList.add(j3.getString(remarkKey));
                                    }
                                    if(j3.getString(rateKey).equals("null")){
                                        rateList.add("");
                                    }else{
                                        rateList.add(j3.getString(rateKey));
                                    }
                                    if(j3.getString(makerKey).equals("null")){
                                        makerList.add("");
                                    }else{
                                        makerList.add(j3.getString(makerKey));
                                    }
                                    if(j3.getString(salesKey).equals("null")){
                                        salesList.add("");
                                    }else{
                                        salesList.add(j3.getString(salesKey));
                                    }

                                }else {
                                    // The lists are empty here on the first load and after
                                    // onRefresh, so index 0 is the first row of the result.
                                    JSONArray ja = new JSONArray(dataTitle);

                                    for (int i = 0; i < ja.length(); i++) {

                                        JSONObject j3 = new JSONObject(ja.getString(i));
                                        if(j3.getString(orderNoKey).equals("null")){
                                            orderNoList.add("");
                                        }else{
                                            orderNoList.add(j3.getString(orderNoKey));
                                        }
                                        if(j3.getString(dateKey).equals("null")){
                                            dateList.add("");
                                        }else{
                                            dateList.add(j3.getString(dateKey));
                                        }
                                        if(j3.getString(customerNoKey).equals("null")){
                                            customerNoList.add("");
                                        }else{
                                            customerNoList.add(j3.getString(customerNoKey));
                                        }
                                        if(j3.getString(customerNameKey).equals("null")){
                                            customerNameList.add("");
                                        }else{
                                            customerNameList.add(j3.getString(customerNameKey));
                                        }
                                        if(j3.getString(rateNameKey).equals("null")){
                                            rateNameList.add("");
                                        }else{
                                            rateNameList.add(j3.getString(rateNameKey));
                                        }
                                        if(j3.getString(totalKey).equals("null")){
                                            totalList.add("0");
                                        }else{
                                            totalList.add(j3.getString(totalKey));
                                        }
                                        if(j3.getString(taxKey).equals("null")){
                                            taxList.add("0");
                                        }else{
                                            taxList.add(j3.getString(taxKey));
                                        }
                                        if(j3.getString(grandTotalKey).equals("null")){
                                            grandTotalList.add("0");
                                        }else{
                                            grandTotalList.add(j3.getString(grandTotalKey));
                                        }
                                        if(j3.getString(talRecKey).equals("null")){
                                            talRecList.add("0");
                                        }else{
                                            talRecList.add(j3.getString(talRecKey));
                                        }
                                        if(j3.getString(talSumKey).equals("null")){
                                            talSumList.add("0");
                                        }else{
                                            talSumList.add(j3.getString(talSumKey));
                                        }
                                        if(j3.getString(udecKey).equals("null")){
                                            udecList.add("0");
                                        }else{
                                            udecList.add(j3.getString(udecKey));
                                        }
                                        if(j3.getString(tdecKey).equals("null")){
                                            tdecList.add("0");
                                        }else{
                                            tdecList.add(j3.getString(tdecKey));
                                        }
                                        if(j3.getString(sdecKey).equals("null")){
                                            sdecList.add("0");
                                        }else{
                                            sdecList.add(j3.getString(sdecKey));
                                        }

                                        if(j3.getString(contactKey).equals("null")){
                                            contactList.add("0");
                                        }else{
                                            contactList.add(j3.getString(contactKey));
                                        }
                                        if(j3.getString(remarkKey).equals("null")){
                                            remarkList.add("");
                                        }else{
                                            remarkList.add(j3.getString(remarkKey));
                                        }
                                        if(j3.getString(rateKey).equals("null")){
                                            rateList.add("");
                                        }else{
                                            rateList.add(j3.getString(rateKey));
                                        }
                                        if(j3.getString(makerKey).equals("null")){
                                            makerList.add("");
                                        }else{
                                            makerList.add(j3.getString(makerKey));
                                        }
                                        if(j3.getString(salesKey).equals("null")){
                                            salesList.add("");
                                        }else{
                                            salesList.add(j3.getString(salesKey));
                                        }
                                    }


                                }

                                // Code 2 is sent only after all rows are appended; the handler
                                // then shows the count and builds a new adapter.
                                Message msg  = new Message();
                                msg.obj = 2;//process finished
                                handler.sendMessage(msg);
                            }
                        }
                    } catch (Exception e) {
                        // An exception while reading the first response, such as a missing key or
                        // malformed JSON, is reported as code 1 and handled like an empty result.
                        Log.e("TAG", "QueryListFragment LyDataOut : " + e.toString());
                        Message msg  = new Message();
                        msg.obj = 1;//查询结果为空、查询异常等
                        handler.sendMessage(msg);
                    }
                }
            }
        }
    }

    /**
     * Starts over from page 1: all eighteen lists are cleared and currentPage is reset before
     * InitialLoadThread reads totals and rows afresh. Failures of this reload arrive as code 0 or
     * 1, which leave the screen, not as 99. Without network nothing is cleared and only the
     * refresh indicator is stopped.
     */
    @Override
    public void onRefresh() {

        if (MainActivity.isNetworkAvailable()) {
            // The lists are cleared together so their indexes stay aligned when the first page is
            // appended again.
            orderNoList.clear();
            dateList.clear();
            customerNoList.clear();
            customerNameList.clear();
            rateNameList.clear();
            totalList.clear();
            taxList.clear();
            grandTotalList.clear();
            talRecList.clear();
            talSumList.clear();
            udecList.clear();
            tdecList.clear();
            sdecList.clear();
            remarkList.clear();
            rateList.clear();
            contactList.clear();
            makerList.clear();
            salesList.clear();
            currentPage = 1;
            new InitialLoadThread().start();
        }else{
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Starts at most one page load at a time. canLoadMore is cleared, then currentPage is advanced
     * and compared with totalPages. With totalPages 3, page 1 comes from the first query, two
     * load-mores fetch pages 2 and 3, and a third advances to 4 and shows the end-of-list toast.
     * In that branch no thread runs, so canLoadMore stays false and currentPage stays past the end
     * until a handler message arrives.
     */
    @Override
    public void onLoadMore() {
        // Without network the footer is released and neither canLoadMore nor currentPage changes.
        if(!MainActivity.isNetworkAvailable()){
            listView.onLoadMoreComplete();
        }else{
            if(!canLoadMore){
                listView.onLoadMoreComplete();
            }else{
                canLoadMore = false;
                currentPage ++;
                if(currentPage<=totalPages){

                    new PageLoadThread().start();
                }else{
                    Toast.makeText(getActivity(), getResources().getString(R.string.already_in_the_end),Toast.LENGTH_SHORT).show();
                    listView.onLoadMoreComplete();
                }
            }
        }
    }


    /**
     * Inflates the list layout, sets the title from the transaction_history string and calls
     * MainActivity.hidePlusButtons before initView wires up the views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.quoted_price_list, container, false);
        MainActivity.showTitleText(getActivity().getResources().getString(R.string.transaction_history));
        MainActivity.hidePlusButtons();
        initView();
        return rootView;
    }

    /**
     * Binds the views and listeners, reads the query arguments, then either starts the first load
     * or, when the lists already hold rows from an earlier onCreateView of this same instance,
     * shows those rows again without a request.
     */
    private void initView(){
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_google_and_loadmore_refresh_layout);
        listView = (LoadMoreListView) rootView.findViewById(R.id.infolistview);



        // Progress is shown before either branch: the load path hides it in handleMessage, and the
        // reuse path hides it directly below.
        MainActivity.showProgress();

        // 设置监听
        listView.setOnRefreshListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        // A disabled SwipeRefreshLayout does not react to its own pull gesture, so onRefresh can
        // only come through the list's refresh listener registered just above.
        swipeRefreshLayout.setEnabled(false);
        listView.setScrollbarFadingEnabled(false);
        // itemClickListener is a field initialized when the fragment is constructed, so it is
        // already set when this runs.
        listView.setOnItemClickListener(itemClickListener);
        // Bundle.getString returns null for a missing key, so a bundle without irval or irWhere
        // sets those fields to null; without any bundle they keep their empty-string defaults and
        // listType stays 0.
        Bundle bundle = getArguments();
        if(bundle!= null){
            queryValue = bundle.getString("irval");
            whereClause = bundle.getString("irWhere");
            listType = bundle.getInt("which");
        }


        // Non-empty lists mean this instance already loaded rows; they get a new adapter and no
        // request is made.
        if (orderNoList.size() == 0) {

            new InitialLoadThread().start();
        } else {
            MainActivity.hideProgress();
            adapter = new QuoteQueryAdapter(getActivity(), orderNoList,dateList,grandTotalList,customerNameList, listType);
            listView.setAdapter(adapter);
            listView.resetFooter();
        }
    }
    /**
     * position indexes the parallel lists directly, so it relies on them being aligned with the
     * adapter's rows. Fourteen column values plus listType are passed to a QuotedPriceInfoFragment
     * that replaces the content view; or_sum carries the total list (SP_TOT), not the grand total
     * the list shows, and contact, talRec, talSum and grand total are not passed.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            QuotedPriceInfoFragment allPriceFragment = new QuotedPriceInfoFragment();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            Bundle bundle = new Bundle();

            bundle.putString("or_date1", dateList.get(position));
            bundle.putString("or_ctno", customerNoList.get(position));
            bundle.putString("or_ctname", customerNameList.get(position));
            bundle.putString("or_sum", totalList.get(position));
            bundle.putString("or_no", orderNoList.get(position));
            bundle.putString("or_rem", remarkList.get(position));
            bundle.putString("or_rate_nm", rateNameList.get(position));
            bundle.putString("or_tdec", tdecList.get(position));
            bundle.putString("or_udec", udecList.get(position));
            bundle.putString("or_sdec", sdecList.get(position));
            bundle.putString("or_tax", taxList.get(position));
            bundle.putString("or_rate", rateList.get(position));
            bundle.putString("or_maker", makerList.get(position));
            bundle.putString("or_sales", salesList.get(position));
            bundle.putInt("which", listType);
            allPriceFragment.setArguments(bundle);
            // MainActivity.pushFragment receives this instance before the transaction commits; the
            // instance keeps its lists, and initView shows them without a request if its view is
            // created again.
            ft.replace(R.id.id_content,allPriceFragment);
            MainActivity.pushFragment(TransactionHistoryFragment.this);
            ft.commit();
        }
    };

}
