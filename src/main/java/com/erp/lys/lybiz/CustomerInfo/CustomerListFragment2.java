/*
 * Shows a paged list of customer or supplier records fetched from the ERP web service, and opens a
 * detail or add screen from it. initViews wires the list, reads the arguments and, if the fields
 * hold no rows yet, starts InitialQueryThread, which loads the first page and the total count;
 * scrolling to the bottom reaches onLoadMore, which starts LoadMoreThread for later pages. Both
 * threads append to the nine parallel lists and post a Message whose obj is a status code (0, 1, 2
 * or 99), while errorCode carries a negative key result on the side. The handler reads these on
 * the looper thread, rebuilds the adapter or shows an error, and clears canLoadMore's guard so
 * that another page can be requested.
 */
package com.erp.lys.lybiz.CustomerInfo;

import android.app.Fragment;
import android.app.FragmentManager;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.erp.lys.lybiz.Main.LoginActivity;
import com.erp.lys.lybiz.Main.MainActivity;
import com.erp.lys.lybiz.R;
import com.erp.lys.lybiz.Tool.ErpWebServiceClient;
import com.erp.lys.lybiz.Tool.ServiceRequest;
import com.erp.lys.lybiz.Tool.Views.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 客戶、廠商資訊列表
 */
public class CustomerListFragment2 extends Fragment implements SwipeRefreshLayout.OnRefreshListener,LoadMoreListView.OnLoadMoreListener{

    private View rootView;
    /**
     * tempName holds the server's itmpnm value from the first query and must be set before
     * LoadMoreThread runs, because later pages are requested by that name; irValue and where are
     * passed through unchanged as the query's where value and where clause.
     */
    private String tempName, custClass,irValue, where;
    private TextView positionText;//listview所在筆數

    private LoadMoreListView listView;
    /**
     * Nine parallel lists, one entry per record in server order, so index i in every list
     * describes the same row; the click listener relies on that to read all fields of a row by its
     * list position. JSON nulls are stored as empty strings so no list ever gets skipped.
     */
    private List<String> ctNos = new ArrayList<>();
    private List<String> companies = new ArrayList<>();
    private List<String> contactNames = new ArrayList<>();
    private List<String> phones = new ArrayList<>();
    private List<String> addresses = new ArrayList<>();
    private List<String> unifiedNos = new ArrayList<>();
    private List<String> emails = new ArrayList<>();
    private List<String> faxes = new ArrayList<>();
    private List<String> zipCodes = new ArrayList<>();

    /**
     * Kept as the server's text, not a number; it starts empty, so the count label reads "()"
     * until the first query finishes.
     */
    private String totalRecords = "";
    /**
     * 0 selects customer records; any other value selects supplier records, both for the title and
     * for the akdCode sent to the service.
     */
    private int mode = 0;
    /**
     * Written by a worker thread when the pass key parses to a negative number, then read and
     * reset to 0 by the handler; while it is non-zero the handler ignores msg.obj.
     */
    private int errorCode = 0;



    /**
     * Replaced with a new instance on every successful load, built from copies of ctNos and
     * companies, so later changes to the lists do not reach the shown adapter until the next
     * rebuild.
     */
    private CustomerListAdapter adapter;

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Guards against overlapping page loads: onLoadMore sets it false before starting work, and
     * every handler message sets it back to true.
     */
    private boolean canLoadMore = true;
    private int page = 1;//第一頁
    private int pageSize = 15;//每頁資料筆數
    private int pageCount = 0;//最後一頁

    /**
     * Wires the views and listeners, reads the arguments, sets the title, and then either starts
     * the first query or redisplays rows already held by this instance. It must run after rootView
     * is inflated, since every lookup goes through it.
     */
    private void initViews(){
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_google_and_loadmore_refresh_layout);
        listView = (LoadMoreListView) rootView.findViewById(R.id.infolistview);
        positionText = (TextView) rootView.findViewById(R.id.where_txt);
         /*
        * 觀察者
        * 下拉更新
        * */
        listView.setOnRefreshListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The swipe gesture is turned off, so the user cannot start onRefresh by pulling; the
        // later setRefreshing(false) calls only reset the indicator.
        swipeRefreshLayout.setEnabled(false);
        listView.setScrollbarFadingEnabled(false);
        // The spinner stays up until the handler's first message, or until the cached branch below
        // hides it.
        MainActivity.showProgress();

        /*
        * 監聽listView點的是哪一個 item
        * */
        listView.setOnItemClickListener(itemClickListener);

        // Tracks whether the list sits at its bottom and shows the approximate middle row number;
        // the actual load is started from the scroll-state callback.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // At the bottom when the last visible row is the last adapter row; with 15 rows
                // that means position 14.
                if(listView.getLastVisiblePosition() == totalItemCount-1){
                    listView.setScrollBtm(true);
                }else{listView.setScrollBtm(false);}
                // Integer division comes first, then the 1-based offset: with firstVisibleItem 10
                // and 7 rows visible the label shows 1 + 10 + 3 = 14.
                positionText.setText("" + (1 + firstVisibleItem + visibleItemCount
                        / 2));

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loading is checked only when scrolling stops or flings, not on every scroll
                // frame, so a single stop at the bottom starts one load.
                if ((scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING)) {
                    // isLoadingMore blocks a second start while a load is still pending;
                    // canLoadMore in onLoadMore is a second, fragment-level guard.
                    if (listView.getisScrollToBottom()
                            && !listView.getisLoadingMore()) {


                        listView.startLoadingMore();
                        listView.showFooter();

                        // notifyLoadMore is only called when the list view holds a listener; this
                        // fragment registered itself as that listener at the start of this method.
                        if (listView.getmOnRefreshListener() != null) {
                            listView.notifyLoadMore();

                        }

                    }
                }

            }
        });

        /*
        * Bundle 帶下目錄所需的資料
        * */

        Bundle bundle = getArguments();
        // Without arguments the fields keep their defaults: mode stays 0 and custClass stays null.
        if (bundle != null) {
            irValue = bundle.getString("irval");
            where = bundle.getString("irWhere");
            mode = bundle.getInt("which");
            custClass = bundle.getString("cust_class");
        }

        /*
        * 標簽顯示
        * */

        if (mode == 0) {
            // In mode 0 custClass must have come from the arguments, because it is dereferenced
            // here and again in both worker threads.
            if (custClass.equals("0")) {
                MainActivity.showTitleText(getResources()
                        .getString(R.string.nav_customer_info_now));
            } else {
                MainActivity.showTitleText(getResources()
                        .getString(R.string.nav_customer_info_under));
            }
        } else {
            //供應商
            MainActivity.showTitleText(getResources()
                    .getString(R.string.nav_manufacturer_info));
        }


	    /*
        * 配置數據
        * */
        if (ctNos.size() == 0) {
            // An empty ctNos means this instance has not loaded anything yet, so the first page is
            // fetched in the background.
            new InitialQueryThread().start();

        } else {
            // The lists survive when the view is rebuilt on the same instance, such as after
            // returning from another fragment, so the rows are shown again without a new request;
            // the count label was already set in onCreateView.
            MainActivity.hideProgress();
            adapter = new CustomerListAdapter(getActivity(), new ArrayList<>(ctNos), new ArrayList<>(companies));
            listView.setAdapter(adapter);
            listView.resetFooter();

        }

        /*
        * 新增按鈕
        * */
        MainActivity.getPlusButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the add screen in the shared content container and passes mode so it knows
                // whether a customer or a supplier is being added.
                FragmentManager addManager = getFragmentManager();
                FragmentTransaction addTransaction = addManager.beginTransaction();
                AddCustomerFragment addCustomerFragment = new AddCustomerFragment();
                Bundle bundle1 = new Bundle();
                bundle1.putInt("which", mode);
                addCustomerFragment.setArguments(bundle1);

                addTransaction.replace(R.id.id_content, addCustomerFragment);
                // This fragment is handed to MainActivity before the replace is committed, so
                // MainActivity holds it while the add screen is shown.
                MainActivity.pushFragment(CustomerListFragment2.this);
                addTransaction.commit();
            }
        });
    }//end initviews

    /*
    * SwipeRefreshLayout.OnRefreshListener
    * */
    @Override
    public void onRefresh() {

        // Without a network nothing is cleared, so the current rows stay on screen and only the
        // refresh indicator is stopped.
        if(MainActivity.isNetworkAvailable()){
            // Only five of the nine parallel lists are cleared here before the first page is
            // reloaded into them.
            ctNos.clear();
            companies.clear();
            contactNames.clear();
            phones.clear();
            addresses.clear();
            // Paging restarts at 1 because the new InitialQueryThread loads the first page and
            // recomputes pageCount.
            page = 1;

            new InitialQueryThread().start();
        }else{
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /*
    * LoadMoreListView.OnLoadMoreListener
    * */
    @Override
    public void onLoadMore() {

        //檢查是否有網路
        if (!MainActivity.isNetworkAvailable()) {
            // Every early exit calls onLoadMoreComplete so the list view leaves its loading state;
            // otherwise it would refuse later load requests.
            listView.onLoadMoreComplete();
        }
        //防止多次併發請求
        else if (!canLoadMore) {listView.onLoadMoreComplete();}
        else{

            // Set false before any work so that a second scroll event cannot start another thread;
            // the handler sets it back to true.
            canLoadMore = false;
            // The page counter moves forward before the request. A failed request comes back as
            // status 99, and the handler subtracts 1 again. Only pages up to pageCount are
            // requested: with 31 records pageCount is 3, so a move to page 4 shows the end-of-list
            // toast.
            page = page+1;
           //判斷頁數
            if (page <= pageCount) {
                new LoadMoreThread().start();
            } else {

                // Past the last page no thread is started, so no handler message follows this
                // branch.
                Toast.makeText(getActivity(), getResources().getString(R.string.already_in_the_end),
                        Toast.LENGTH_SHORT).show();
                listView.onLoadMoreComplete();
            }
        }
    }

    /**
     * Created without an explicit Looper, so it runs on the looper of the thread that builds this
     * fragment; the worker threads post here because they may not touch the views themselves.
     * msg.obj is 0 for a failure during the first query, 1 for no results, 2 for rows added, and
     * 99 for a failed page load.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message, whether success or failure, ends the progress spinner and releases
            // the load-more guard.
            MainActivity.hideProgress();
            canLoadMore = true;
            try {

                // A negative pass key takes priority over the message status: the worker threads
                // set errorCode and send 0 or 99, and the status is then ignored.
                if (errorCode != 0) {
                    switch (errorCode) {
                        case -1:
                            Toast.makeText(
                                    getActivity(),
                                    getResources().getString(
                                            R.string.connection_failed1),
                                    Toast.LENGTH_SHORT).show();
                            // For key codes -1 to -4 the user is sent back to the previous screen
                            // after the toast.
                            getActivity().onBackPressed();
                            break;
                        case -2:
                            Toast.makeText(
                                    getActivity(),
                                    getResources().getString(
                                            R.string.connection_failed2),
                                    Toast.LENGTH_SHORT).show();
                            getActivity().onBackPressed();
                            break;
                        case -3:
                            Toast.makeText(
                                    getActivity(),
                                    getResources().getString(
                                            R.string.connection_failed3),
                                    Toast.LENGTH_SHORT).show();
                            getActivity().onBackPressed();
                            break;
                        case -4:
                            Toast.makeText(
                                    getActivity(),
                                    getResources().getString(
                                            R.string.connection_failed4),
                                    Toast.LENGTH_SHORT).show();
                            getActivity().onBackPressed();
                            break;
                        case 0:
                            Toast.makeText(
                                    getActivity(),
                                    getResources().getString(
                                            R.string.account_password_is_incorrect),
                                    Toast.LENGTH_SHORT).show();
                            getActivity().onBackPressed();
                            break;
                        case -11:
                            Toast.makeText(
                                    getActivity(),
                                    getResources().getString(
                                            R.string.connection_failed6),
                                    Toast.LENGTH_SHORT).show();
                            // Codes -11 and -12 empty MainActivity's fragment stack, open
                            // LoginActivity and finish the current activity, so the user has to
                            // sign in again.
                            MainActivity.clearFragmentStack();
                            startActivity(new Intent(
                                    getActivity(),LoginActivity.class));
                            getActivity().finish();
                            break;
                        case -12:
                            Toast.makeText(
                                    getActivity(),
                                    getResources().getString(
                                            R.string.connection_failed7),
                                    Toast.LENGTH_SHORT).show();
                            MainActivity.clearFragmentStack();
                            startActivity(new Intent(
                                    getActivity(),LoginActivity.class));
                            getActivity().finish();
                            break;
                    }
                    // Reset here so that the next message is again read by its status value.
                    errorCode = 0;
                } else {

                    // obj holds a boxed Integer, so equals compares numeric values; 0 and 1 both
                    // leave the list screen, because they only come from the first query.
                    if (msg.obj.equals(0)) {
                        Toast.makeText(
                                getActivity(),
                                getActivity().getResources().getString(
                                        R.string.connection_failed),
                                Toast.LENGTH_SHORT).show();
                        getActivity().onBackPressed();
                    } else if (msg.obj.equals(1)) {
                        Toast.makeText(getActivity(),
                                getActivity().getResources().getString(R.string.no_results), Toast.LENGTH_SHORT).show();
                        getActivity().onBackPressed();
                    } else if (msg.obj.equals(99)) {
                        // Undoes the page increment made in onLoadMore, so that the next scroll to
                        // the bottom asks for the same page again.
                        page = page-1;
                        Toast.makeText(
                                getActivity(),
                                getActivity().getResources().getString(
                                        R.string.connection_failed),
                                Toast.LENGTH_SHORT).show();
                        swipeRefreshLayout.setRefreshing(false);
                        listView.onLoadMoreComplete();
                    } else {

                        // An empty ctNos can occur here if the server reported records but the
                        // parsed array was empty.
                        if (ctNos.size() == 0) {
                            Toast.makeText(
                                    getActivity(),
                                    getActivity().getResources().getString(
                                            R.string.no_results),
                                    Toast.LENGTH_SHORT).show();
                            getActivity().onBackPressed();
                        } else {
                                MainActivity.setCountText("(" + totalRecords + ")");
                                // The adapter gets copies, so the worker threads can keep
                                // appending to the fields without changing what the list shows
                                // until the next message.
                                adapter = new CustomerListAdapter(getActivity(), new ArrayList<>(ctNos), new ArrayList<>(companies));
                                listView.setAdapter(adapter);
                                listView.resetFooter();
                                // setAdapter replaces the adapter on each successful load, so the
                                // whole list is rebuilt from its start rather than only having new
                                // rows added.
                                adapter.notifyDataSetChanged();
                                swipeRefreshLayout.setRefreshing(false);
                                listView.onLoadMoreComplete();

                        }
                    }
                }
            } catch (Exception ex) {
                Log.e("handlerEx", ex.toString());
            } //end catch
        } //end handler msg
    };//end handler

    /*
    * 在子线程中不可以直接更新 UI 界面，因此使用 Handler
    * */
    class InitialQueryThread extends Thread {

        /**
         * Runs the first query off the UI thread: it gets a pass key, asks for the first pageSize
         * records together with the total count, fills the parallel lists and posts one status
         * message. Each path ends in exactly one sendMessage call.
         */
        @Override
        public void run() {

            super.run();
            ServiceRequest request = new ServiceRequest(); //工具Tool
            // The pass key is fetched on every run and is checked before the data request; a
            // resultCode of 99 from the client is treated as no connection.
            ErpWebServiceClient.requestPassKeyAppFromSession(request); //工具Tool

            if(request.resultCode == 99){

                Message message = new Message();
                message.obj = 0;
                handler.sendMessage(message);

            }
            else {

                try {

                    // A passKey that is not a number throws and is caught below, giving the same
                    // status 0 as a negative key but without setting errorCode.
                    if(Integer.parseInt(request.passKey)< 0){
                        errorCode = Integer.parseInt(request.passKey);
                        Message message = new Message();
                        message.obj = 0;
                        handler.sendMessage(message);
                        return;
                    }
                }
                catch(Exception ex){Log.e("Login", "Login : " + ex.toString());
                    Message message = new Message();
                    message.obj = 0;
                    handler.sendMessage(message);
                    return;
                }
                // The record type code follows the same mode and custClass choice as the title in
                // initViews, and LoadMoreThread repeats it.
                if (mode == 0) {
                    if (custClass.equals("0")) {
                        request.akdCode = "000001";

                    } else {

                        request.akdCode = "00000A";
                    }
                } else {

                    request.akdCode = "000002";
                }

                // These are the columns requested; the parser below reads them back under
                // upper-case keys.
                request.fields = "CT_NO,CT_NAME,ct_addr1,CT_TEL,ct_contact,ct_class,ct_unino,ct_e_mail,ct_fax,ct_zip";
                request.order="";
                request.whereClause= where;
                request.whereValue= irValue;
                // Only the first pageSize records come back from this call; later pages are
                // fetched by name in LoadMoreThread.
                request.recordCount= pageSize;
                request.mode="11000000000000000000";
                ErpWebServiceClient.dataOutForJson(request);

                // The data call reports a network failure through the same resultCode 99 as the
                // pass key request.
                if(request.resultCode == 99){
                   //無網路
                    Message message = new Message();
                    message.obj = 0;
                    handler.sendMessage(message);
                }
                else{
                    //有網
                    try {
                        // The reply nests two levels: DocumentElement holds LYDATAOUT, which has
                        // the status, name and count, and LYDATATITLE, which has the rows.
                        JSONObject jsonObject = new JSONObject(request.response);
                        JSONObject jsonStr = new JSONObject(jsonObject.getString("DocumentElement"));
                        JSONObject jsonErr = new JSONObject(jsonStr.getString("LYDATAOUT"));

                        String errNum = jsonErr.getString("errnum");
                        // Saved before errnum is checked, so a reply with an error status can
                        // still overwrite the previous name.
                        tempName = jsonErr.getString("itmpnm");


                        // A non-zero errnum is treated like a network failure: status 0, and the
                        // handler leaves the screen.
                        if(!errNum.equals("0")){
                            //其他錯誤
                            Message message = new Message();
                            message.obj = 0;
                            handler.sendMessage(message);
                        }else {

                            // A non-numeric itotrec makes parseInt throw, and the catch below then
                            // reports status 1.
                            totalRecords = jsonErr.getString("itotrec");

                            // Float division rounded up: 31 records at 15 per page gives 31 / 15 =
                            // 2.07, rounded up to 3 pages, and 30 records gives exactly 2.
                            pageCount = (int)Math.ceil(((float) Integer.parseInt(totalRecords)/pageSize));
                            Log.d("pagetotale..", pageCount+"");

                            // The handler shows the no-results toast for status 1 and goes back.
                            if(totalRecords.equals("0")){
                               //查無資料
                                Message message = new Message();
                                message.obj = 1;
                                handler.sendMessage(message);
                            }else{

                                String jsonData = jsonStr.getString("LYDATATITLE");

                                // With one record LYDATATITLE holds a single object rather than an
                                // array, so it is parsed directly; the branch is chosen by the
                                // total count, not by the reply's shape.
                                if (totalRecords.equals("1")) {
                                    JSONObject c = new JSONObject(jsonData);
                                    // getString returns the text null for a JSON null, and that
                                    // text is stored as an empty string so the lists stay the same
                                    // length.
                                    if (c.getString("CT_NO").equals("null")) {
                                        ctNos.add("");
                                    } else {
                                        ctNos.add(c.getString("CT_NO"));
                                    }

                                    if (c.getString("CT_NAME").equals("null")) {
                                        companies.add("");
                                    } else {
                                        companies.add(c.getString("CT_NAME"));
                                    }

                                    if (c.getString("CT_CONTACT").equals("null")) {
                                        contactNames.add("");
                                    } else {
                                        contactNames.add(c.getString("CT_CONTACT"));
                                    }

                                    if (c.getString("CT_TEL").equals("null")) {
                                        phones.add("");
                                    } else {
                                        phones.add(c.getString("CT_TEL"));
                                    }

                                    if (c.getString("CT_ADDR1").equals("null")) {
                                        addresses.add("");
                                    } else {
                                        addresses.add(c.getString("CT_ADDR1"));
                                    }
                                    if (c.getString("CT_UNINO").equals("null")) {
                                        unifiedNos.add("");
                                    } else {
                                        unifiedNos.add(c.getString("CT_UNINO"));
                                    }
                                    if (c.getString("CT_E_MAIL").equals("null")) {
                                        emails.add("");
                                    } else {
                                        emails.add(c.getString("CT_E_MAIL"));
                                    }
                                    if (c.getString("CT_FAX").equals("null")) {
                                        faxes.add("");
                                    } else {
                                        faxes.add(c.getString("CT_FAX"));
                                    }

                                    if (c.getString("CT_ZIP").equals("null")) {
                                        zipCodes.add("");
                                    } else {
                                        zipCodes.add(c.getString("CT_ZIP"));
                                    }

                                }//end if
                                //筆數大於1轉出陣列
                                else {
                                    // Each array element is read back as a string and parsed again
                                    // as an object before its fields are taken.
                                    JSONArray jArray = new JSONArray(jsonData);
                                    for (int i = 0; i < jArray.length(); i++) {
                                        JSONObject c = new JSONObject(jArray.getString(i));

                                        //取資料放入對應的陣列
                                        if (c.getString("CT_NO").equals("null" )) {
                                            ctNos.add("");
                                        } else {
                                            ctNos.add(c.getString("CT_NO"));
                                        }

                                        if (c.getString("CT_NAME").equals("null")) {
                                            companies.add("");
                                        } else {
                                            companies.add(c.getString("CT_NAME"));
                                        }

                                        if (c.getString("CT_CONTACT").equals("null")) {
                                            contactNames.add("");
                                        } else {
                                            contactNames.add(c.getString("CT_CONTACT"));
                                        }

                                        if (c.getString("CT_TEL").equals("null")) {
                                            phones.add("");
                                        } else {
                                            phones.add(c.getString("CT_TEL"));
                                        }

                                        if (c.getString("CT_ADDR1").equals("null")) {
                                            addresses.add("");
                                        } else {
                                            addresses.add(c.getString("CT_ADDR1"));
                                        }
                                        if (c.getString("CT_UNINO").equals("null")) {
                                            unifiedNos.add("");
                                        } else {
                                            unifiedNos.add(c.getString("CT_UNINO"));
                                        }
                                        if (c.getString("CT_E_MAIL").equals("null")) {
                                            emails.add("");
                                        } else {
                                            emails.add(c.getString("CT_E_MAIL"));
                                        }
                                        if (c.getString("CT_FAX").equals("null")) {
                                            faxes.add("");
                                        } else {
                                            faxes.add(c.getString("CT_FAX"));
                                        }

                                        if (c.getString("CT_ZIP").equals("null")) {
                                            zipCodes.add("");
                                        } else {
                                            zipCodes.add(c.getString("CT_ZIP"));
                                        }

                                    }//end for
                                }//end else
                                // Status 2 is sent only after all rows are appended, so the
                                // handler rebuilds the adapter from the complete page.
                                Message message = new Message();
                                message.obj = 2;
                                handler.sendMessage(message);
                            }
                        }
                    }
                    catch (Exception ex) {

                        // A parse failure is reported as status 1, which shows no results and goes
                        // back, even when the network call succeeded.
                        Log.e("TAG", "QueryListFragment LyDataOut : "+ex.toString());
                        Message message = new Message();
                        message.obj = 1;
                        handler.sendMessage(message);
                    }
                }

            }

        }
    }


    //載入更多
    class LoadMoreThread extends Thread {


        /**
         * Fetches page number page from the temporary result named by tempName and appends its
         * rows to the parallel lists. Every failure path, including a negative or unparsable pass
         * key, sends status 99, so the handler keeps the list and rolls page back.
         */
        @Override
        public void run() {

            super.run();
            ServiceRequest request = new ServiceRequest(); //工具Tool
            // The pass key is requested again for every page, the same way as in the first query.
            ErpWebServiceClient.requestPassKeyAppFromSession(request); //工具Tool

            if(request.resultCode == 99){

               //無連線
                Message message = new Message();
                // Status 99 here does not leave the screen; the handler only stops the indicators
                // and steps page back.
                message.obj = 99;
                handler.sendMessage(message);
            }
            else {

                try {

                    // With a negative key errorCode takes over in the handler, so the page
                    // rollback for status 99 does not run on this path.
                    if(Integer.parseInt(request.passKey)< 0){
                        errorCode = Integer.parseInt(request.passKey);
                        Message message = new Message();
                        message.obj = 99;
                        handler.sendMessage(message);
                        return;
                    }
                }
                catch(Exception ex){
                    Log.e("Login", "Login : " + ex.toString());
                    Message message = new Message();
                    message.obj = 99;
                    handler.sendMessage(message);
                    return;
                }

                // The record type must match the one used in the first query, because the page is
                // read from that query's result.
                if (mode == 0) {
                    if (custClass.equals("0")) {
                        request.akdCode = "000001";

                    } else {

                        request.akdCode = "00000A";
                    }
                } else {

                    request.akdCode = "000002";
                }

                // tempName comes from the first query; if that query never succeeded, this request
                // is made with a null name.
                request.tmpName = tempName;
                request.pageNo = page;

                // Only the name and page number identify the page; the where clause and fields are
                // not sent again.
                ErpWebServiceClient.dataPageForJson(request);

                if (request.resultCode == 99) {

                    Message message = new Message();
                    message.obj = 99;
                    handler.sendMessage(message);
                } else {

                    try {
                        // The page reply has no LYDATAOUT part, so there is no count or error
                        // status to check, and only LYDATATITLE is read.
                        JSONObject jsonObject = new JSONObject(request.response);
                        JSONObject jsonStr = new JSONObject(jsonObject.getString("DocumentElement"));

                        // One record is detected by counting occurrences of the text CT_NO: one
                        // occurrence splits the text into 2 parts, giving 2 - 1 = 1 and the
                        // single-object branch, while two records give 3 parts and the array
                        // branch.
                        String jsonData = jsonStr.getString("LYDATATITLE");

                        //一筆
                        if (jsonData.split("CT_NO").length - 1 == 1) {

                            JSONObject c = new JSONObject(jsonData);

                            if (c.getString("CT_NO").equals("null")) {
                                ctNos.add("");
                            } else {
                                ctNos.add(c.getString("CT_NO"));
                            }

                            if (c.getString("CT_NAME").equals("null")) {
                                companies.add("");
                            } else {
                                companies.add(c.getString("CT_NAME"));
                            }

                            if (c.getString("CT_CONTACT").equals("null")) {
                                contactNames.add("");
                            } else {
                                contactNames.add(c.getString("CT_CONTACT"));
                            }

                            if (c.getString("CT_TEL").equals("null")) {
                                phones.add("");
                            } else {
                                phones.add(c.getString("CT_TEL"));
                            }

                            if (c.getString("CT_ADDR1").equals("null")) {
                                addresses.add("");
                            } else {
                                addresses.add(c.getString("CT_ADDR1"));
                            }
                            if (c.getString("CT_UNINO").equals("null")) {
                                unifiedNos.add("");
                            } else {
                                unifiedNos.add(c.getString("CT_UNINO"));
                            }
                            if (c.getString("CT_E_MAIL").equals("null")) {
                                emails.add("");
                            } else {
                                emails.add(c.getString("CT_E_MAIL"));
                            }
                            if (c.getString("CT_FAX").equals("null")) {
                                faxes.add("");
                            } else {
                                faxes.add(c.getString("CT_FAX"));
                            }

                            if (c.getString("CT_ZIP").equals("null")) {
                                zipCodes.add("");
                            } else {
                                zipCodes.add(c.getString("CT_ZIP"));
                            }

                        }//end if
                        //筆數大於1轉出陣列
                        else {
                            // A reply that is neither one object nor an array throws here, and the
                            // catch turns that into status 99.
                            JSONArray jArray = new JSONArray(jsonData);
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject c = new JSONObject(jArray.getString(i));
                                //存入對應的陣列
                                if (c.getString("CT_NO").equals("null")) {
                                    ctNos.add("");
                                } else {
                                    ctNos.add(c.getString("CT_NO"));
                                }

                                if (c.getString("CT_NAME").equals("null")) {
                                    companies.add("");
                                } else {
                                    companies.add(c.getString("CT_NAME"));
                                }

                                if (c.getString("CT_CONTACT").equals("null")) {
                                    contactNames.add("");
                                } else {
                                    contactNames.add(c.getString("CT_CONTACT"));
                                }

                                if (c.getString("CT_TEL").equals("null")) {
                                    phones.add("");
                                } else {
                                    phones.add(c.getString("CT_TEL"));
                                }

                                if (c.getString("CT_ADDR1").equals("null")) {
                                    addresses.add("");
                                } else {
                                    addresses.add(c.getString("CT_ADDR1"));
                                }
                                if (c.getString("CT_UNINO").equals("null")) {
                                    unifiedNos.add("");
                                } else {
                                    unifiedNos.add(c.getString("CT_UNINO"));
                                }
                                if (c.getString("CT_E_MAIL").equals("null")) {
                                    emails.add("");
                                } else {
                                    emails.add(c.getString("CT_E_MAIL"));
                                }
                                if (c.getString("CT_FAX").equals("null")) {
                                    faxes.add("");
                                } else {
                                    faxes.add(c.getString("CT_FAX"));
                                }

                                if (c.getString("CT_ZIP").equals("null")) {
                                    zipCodes.add("");
                                } else {
                                    zipCodes.add(c.getString("CT_ZIP"));
                                }

                            }//end for
                        }//end else
                       // Status 2 makes the handler set a new adapter with all rows held so far,
                       // old pages and the new one together.
                       Message message = new Message();
                        message.obj = 2;
                        handler.sendMessage(message);
                    } catch (Exception ex) {
                        // A parse failure keeps the rows loaded so far; status 99 only rolls back
                        // page, so the same page is tried again on the next scroll to the bottom.
                        Log.e("TAG", "Exception : "+ex.toString());
                        Message message = new Message();
                        message.obj = 99;
                        handler.sendMessage(message);
                    }

                }
            }

        }
    }


    /*
   *在 item 添加事件 setOnItemClickListener(itemClickListener)
   */

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        // Opens the detail screen for the tapped row, passing every field of that row plus the
        // query arguments so that the next screen can rebuild this list. Nothing happens without a
        // network.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CustomerInfoFragment customerInfoFragment;
            FragmentManager fragmentManager;
            FragmentTransaction fragmentTransaction;

            // Unlike the add button, this path does not call MainActivity.pushFragment before
            // replacing the content.
            if (MainActivity.isNetworkAvailable()) {
                customerInfoFragment = new CustomerInfoFragment();
                fragmentManager = getFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.id_content,customerInfoFragment);
                Bundle bundle = new Bundle();
                bundle.putString("distance","NO");
                // position is used as the index into every parallel list, which matches because
                // the adapter was built from ctNos in the same order.
                bundle.putString("addr", addresses.get(position));
                bundle.putString("phone", phones.get(position));
                bundle.putString("name", contactNames.get(position));
                bundle.putString("company", companies.get(position));
                bundle.putString("ct_no", ctNos.get(position));
                bundle.putString("ct_unino",unifiedNos.get(position));
                bundle.putString("ct_email",emails.get(position));
                bundle.putString("ct_fax",faxes.get(position));
                bundle.putString("sp_zip", zipCodes.get(position));
                // The where clause, where value, custClass and mode are passed on so that the next
                // screen can build this list again with the same arguments.
                bundle.putString("irWhere", where);
                bundle.putString("irval", irValue);
                bundle.putString("cust_class",custClass);
                bundle.putInt("which", mode);

                customerInfoFragment.setArguments(bundle);

                // The arguments are attached before commit, so the detail fragment sees them when
                // it creates its view.
                fragmentTransaction.commit();
            }
        }
    };

    /**
     * Inflates the list layout into rootView, which initViews depends on. On a repeat call on the
     * same instance the fields still hold the old rows and count.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
     /*
     *資料區的view，在MainActivity的content
     */
        rootView = inflater.inflate(R.layout.query_list, container, false);

        // Set before initViews so that rows held from an earlier view show their old total; on a
        // first start totalRecords is empty and the label reads "()".
        MainActivity.setCountText("(" + totalRecords + ")");
        initViews();
        return rootView;
    }

    /**
     * Adds nothing to the base behaviour; loading is started only from onCreateView through
     * initViews.
     */
    @Override
    public void onResume() {
        super.onResume();

    }


}
