/*
 * Shows a paged list of customer or supplier records from the ERP web service. The screen also
 * offers load-more at the bottom, a refresh that restarts from page one, a map of the matching
 * addresses, an add screen and a detail screen. initViews reads the query from the fragment
 * arguments and starts InitialLoadThread, which gets a session pass key, requests the first page,
 * and fills nine parallel lists plus tempName, totalRecords and totalPages; NextPageLoadThread
 * later sends tempName with currentPage to append further pages. MarkerLoadThread collects name,
 * address, phone and contact into four separate lists for the map. All three threads report by
 * posting an Integer in Message.obj to messageHandler, and a negative pass key is stored in
 * errorCode, which the handler checks first.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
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
 * Each parsed record appends exactly one entry to each of the nine record lists (ctNos through
 * zipCodes), so one index picks one record across all of them; itemClickListener depends on this
 * when it reads every list at the clicked position. The worker threads only append to these lists
 * and post a message. Rebuilding the adapter, changing screens and resetting the paging flags
 * happen in messageHandler.
 */
public class CustomerListFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMoreListener {

    /**
     * Gate for paging: onLoadMore sets it false before fetching a page, and messageHandler sets it
     * back to true at the start of every message it handles. Until then, further load-more calls
     * only end the footer, so at most one page request is started per handled message.
     */
    private boolean canLoadMore = true;

    // 目前在第幾頁
    private int currentPage = 1;
    // 每頁 15 筆
    private int pageSize = 15;
    // 總共幾頁
    private int totalPages = 0;
    // CT_NO
    private List<String> ctNos = new ArrayList<>();
    // CT_NAME
    private List<String> companyNames = new ArrayList<>();
    // CT_CONTACT
    private List<String> contactNames = new ArrayList<>();
    // CT_TEL
    private List<String> phones = new ArrayList<>();
    // CT_ADDR1
    private List<String> addresses = new ArrayList<>();
    // CT_UNINO
    private List<String> unifiedNos = new ArrayList<>();
    // CT_E_MAIL
    private List<String> emails = new ArrayList<>();
    // CT_FAX
    private List<String> faxNos = new ArrayList<>();
    // CT_ZIP
    private List<String> zipCodes = new ArrayList<>();
    // 地圖 "顯示全部" 用到的Address Array
    private ArrayList<String> markerAddresses = new ArrayList<>();
    // 地圖 "顯示全部" 用到的Name Array
    private ArrayList<String> markerNames = new ArrayList<>();
    // 地圖 "顯示全部" 用到的Tel Array
    private ArrayList<String> markerTels = new ArrayList<>();
    // 地圖 "顯示全部" 用到的Contact Array
    private ArrayList<String> markerContacts = new ArrayList<>();
    // 總共幾筆資料
    private String totalRecords = "";
    // 1="供貨商",0="顧客"
    private int whichList = 0;
    // list adapter
    private CustomerInfoAdapter listAdapter;
    /**
     * The swipe gesture is switched off in initViews, so this layout is used only to stop the
     * refreshing indicator after a page result or a page failure (codes 2 and 99).
     */
    private SwipeRefreshLayout refreshLayout;
    /**
     * Custom list that tracks whether the last row is visible and whether a load is running, and
     * shows a footer while loading. Its adapter is replaced with a fresh one after each successful
     * page.
     */
    private LoadMoreListView listView;
    // 顧客類別
    private String custClass;
    // 撈下一頁要用到的暫存值
    private String tempName;
    // 呼叫服務後的錯誤碼
    private int errorCode = 0;
    // 查詢條件
    private String irWhere;
    // 查詢值
    private String irVal;
    // 顯示全部地圖 Button
    private Button showAllMarkerButton;
    // root view
    private View rootView;
    // 顯示目前位於全部資料的第幾筆文字
    private TextView whereText;

    /**
     * Must run after rootView is inflated, because every view lookup goes through rootView;
     * onCreateView calls it on each view creation. It also reads the fragment arguments, and every
     * request and the detail screen use those values. The last step either starts the first load
     * or, when ctNos still holds records from an earlier view of this same instance, rebuilds the
     * list from them without a new request.
     */
    private void initViews() {

        refreshLayout = (SwipeRefreshLayout)
                rootView.findViewById(R.id.swipe_google_and_loadmore_refresh_layout);
        listView = (LoadMoreListView) rootView.findViewById(R.id.infolistview);
        showAllMarkerButton = (Button) rootView.findViewById(R.id.showallmarker);
        whereText = (TextView) rootView.findViewById(R.id.where_txt);
        // 在地圖中顯示所有資料的地址
        showAllMarkerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainActivity.checkNetwork()) {
                    // The marker fetch runs only with a network. Its result arrives as code 5, or
                    // as 0 or 1 on failure. Each fetch starts from empty lists.
                    markerAddresses = new ArrayList<>();
                    markerNames = new ArrayList<>();
                    markerTels = new ArrayList<>();
                    markerContacts = new ArrayList<>();
                    // The thread appends into the four fresh lists. Its code 5 opens ShowMarker
                    // with them, but only while ctNos holds at least one record; with an empty
                    // list the handler shows "no results" and goes back instead.
                    new MarkerLoadThread().start();
                }
            }
        });
        // Keys read here are "irval", "irWhere", "which" and "cust_class". Without arguments,
        // whichList keeps its default 0 and the other three fields stay null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            // 查詢值
            irVal = bundle.getString("irval");
            // 查詢欄位
            irWhere = bundle.getString("irWhere");
            // 判定是此查詢是為了查廠商還是顧客
            whichList = bundle.getInt("which");
            // 顧客類別
            custClass = bundle.getString("cust_class");
        }

        // 標題
        if (whichList == 0) {
            // Any custClass other than "0" takes the second customer title. The three threads
            // choose their akdCode with the same split on whichList and custClass.
            if (custClass.equals("0")) {
                MainActivity.showTitleText(getResources().getString(R.string.nav_customer_info_now));
            } else {
                MainActivity.showTitleText(getResources().getString(R.string.nav_customer_info_under));
            }
        } else {
            MainActivity.showTitleText(getResources().getString(R.string.nav_manufacturer_info));
        }

        // The fragment itself is the list's refresh listener. The scroll listener below asks the
        // list to notify a load-more only when that listener is present.
        listView.setOnRefreshListener(this);
        refreshLayout.setOnRefreshListener(this);
        // Disabling the swipe means onRefresh runs only when some other caller invokes it, never
        // from a pull gesture on this layout.
        refreshLayout.setEnabled(false);
        listView.setScrollbarFadingEnabled(false);
        // show progress
        MainActivity.showProgress();
        // listView OnItemClickListener
        listView.setOnItemClickListener(itemClickListener);
        // onScroll records whether the last row is on screen and updates the position text.
        // onScrollStateChanged uses that flag to start a load-more once scrolling stops or flings.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // Example: with 20 rows, the bottom flag is set only while the last visible
                // position equals 19, i.e. row 20 is on screen.
                if (listView.getLastVisiblePosition() == totalItemCount - 1) {
                    listView.setScrollBtm(true);
                } else {
                    listView.setScrollBtm(false);
                }

                // 顯示目前在第幾筆
                int whereNo = firstVisibleItem + 1 + visibleItemCount / 2;
                // whereNo is the 1-based index of roughly the middle visible row. Example:
                // firstVisibleItem 10 and visibleItemCount 7 give 10 + 1 + 7/2 = 10 + 1 + 3 = 14,
                // using integer division.
                whereText.setText("" + whereNo);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // 0 and 2 are AbsListView's idle and fling states. A drag in progress (state 1)
                // does not start a load.
                if (scrollState == 0 || scrollState == 2) {
                    // The loading-more flag prevents a second load from starting while the list is
                    // still waiting for the current page's result.
                    if (listView.getisScrollToBottom() && !listView.getisLoadingMore()) {
                        listView.startLoadingMore();
                        listView.showFooter();
                        if (listView.getmOnRefreshListener() != null) {
                            listView.notifyLoadMore();
                        }
                    }
                }
            }
        });
        // ctNos is empty on first creation and after a failed first load. Otherwise the records
        // already fetched by this instance are shown again.
        if (ctNos.size() == 0) {
            new InitialLoadThread().start();
        } else {
            MainActivity.hideProgress();
            // The adapter receives copies of five of the lists, so later appends to the fields do
            // not touch the rows on screen until messageHandler builds a new adapter.
            listAdapter = new CustomerInfoAdapter(getActivity(),
                    new ArrayList<>(ctNos),
                    new ArrayList<>(companyNames),
                    new ArrayList<>(contactNames),
                    new ArrayList<>(phones),
                    new ArrayList<>(addresses));
            listView.setAdapter(listAdapter);
            listView.resetFooter();
        }
        // 上方新增按鈕
        MainActivity.getPlusButton().setOnClickListener(new View.OnClickListener() {

            // The plus button belongs to MainActivity, so each time this view is created this
            // fragment takes over its listener. The add screen receives only "which", so it knows
            // whether it creates a customer or a supplier.
            public void onClick(View v) {
                // 開啟新增畫面
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                AddCustomerFragment fragment = new AddCustomerFragment();
                Bundle bndl = new Bundle();
                bndl.putInt("which", whichList);
                fragment.setArguments(bndl);
                ft.replace(R.id.id_content, fragment);
                // This fragment is handed to MainActivity.pushFragment before the replace is
                // committed, the same order the item click uses.
                MainActivity.pushFragment(CustomerListFragment.this);
                ft.commit();
            }
        });
    }

    // 重新整理: 清除資料並重新查詢第一頁
    @Override
    public void onRefresh() {

        // Without a network nothing is cleared and only the refresh indicator is stopped, so the
        // current rows stay. With a network, the lists are emptied before the new first-page load
        // appends to them, so records are not duplicated.
        if (MainActivity.checkNetwork()) {
            ctNos.clear();
            companyNames.clear();
            unifiedNos.clear();
            contactNames.clear();
            addresses.clear();
            phones.clear();
            emails.clear();
            faxNos.clear();
            // Resetting to 1 makes the next load-more request page 2 again, relative to the fresh
            // first page.
            currentPage = 1;
            new InitialLoadThread().start();
        } else {
            refreshLayout.setRefreshing(false);
        }

    }


    /**
     * The page counter is advanced before the range check. Example: with totalPages 3 and
     * currentPage 2, it becomes 3 and a page thread starts. From 3 it becomes 4 > 3, so an
     * end-of-list toast is shown and the footer closes. The end branch posts no message, so
     * canLoadMore stays false and each later call takes the !canLoadMore branch until the handler
     * next runs.
     */
    @Override
    public void onLoadMore() {

        if (!MainActivity.checkNetwork()) {
            // Without a network the footer is closed without changing currentPage or canLoadMore.
            listView.onLoadMoreComplete();
        } else if (!canLoadMore) {
            listView.onLoadMoreComplete();
        } else {
            canLoadMore = false;
            // If the page request fails, messageHandler receives code 99 and decrements
            // currentPage, so the same page is asked for again next time.
            currentPage++;
            if (currentPage <= totalPages) {
                new NextPageLoadThread().start();
            } else {
                Toast.makeText(getActivity(),
                        getResources().getString(R.string.already_in_the_end),
                        Toast.LENGTH_SHORT).show();
                listView.onLoadMoreComplete();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The layout is inflated without attaching it to the container; the fragment manager
        // attaches the returned view.
        rootView = inflater.inflate(R.layout.customer_info_list,
                container, false);
        // totalRecords is "" until the first successful load, so the count shows "()" at first. A
        // view created again shows the last total.
        MainActivity.setCountText("(" + totalRecords + ")");
        initViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    // execute Query
    class InitialLoadThread extends Thread {

        /**
         * Session pass key first: result code 99 or a non-numeric key posts 0, and a negative key
         * is stored in errorCode and also posts 0. Then the first page is requested with the query
         * from the arguments. The reply's header sets tempName, totalRecords and totalPages, and
         * its records are appended to the nine lists before code 2 is posted. A non-zero errnum
         * posts 0, a total of "0" posts 1, and any parse exception posts 1.
         */
        @Override
        public void run() {
            super.run();
            // prepare Request
            ServiceRequest req = new ServiceRequest();
            ErpWebServiceClient.requestPassKeyAppFromSession(req);
            // 99 is the result code this class treats as a failed service call, both for the pass
            // key and for the data request.
            if (req.resultCode == 99) {
                Message msg = new Message();
                msg.obj = 0;
                messageHandler.sendMessage(msg);
            } else {
                try {
                    // Negative pass keys are session error codes. Because errorCode is checked
                    // before msg.obj, the 0 posted next is handled by that code instead, e.g. -11
                    // sends the user back to LoginActivity.
                    if (Integer.parseInt(req.passKey) < 0) {
                        errorCode = Integer.parseInt(req.passKey);
                        Message msg = new Message();
                        msg.obj = 0;
                        messageHandler.sendMessage(msg);
                        return;
                    }
                } catch (Exception e) {
                    // A pass key that is not an integer lands here and is reported as a plain
                    // connection failure, with errorCode left at 0.
                    Log.e("Login", "Login : " + e.toString());
                    Message msg = new Message();
                    msg.obj = 0;
                    messageHandler.sendMessage(msg);
                    return;
                }
                // 1=供貨商  0=顧客  顧客
                if (whichList == 0) {
                    // ＣＵＳＴＯＭＥＲ
                    if (custClass.equals("0")) {
                        // Which code is sent depends only on whichList and custClass, by the same
                        // rule in all three threads.
                        req.akdCode = "000001";
                    } else {
                        req.akdCode = "00000A";
                    }
                } else {
                    // ＳＵＰＰＬＩＥＲ
                    req.akdCode = "000002";
                }
                // The field names are requested in mixed case, but the records are read back with
                // upper-case keys such as "CT_ADDR1" and "CT_UNINO".
                req.fields = "CT_NO,CT_NAME,ct_addr1,CT_TEL,ct_contact,ct_class,ct_unino," +
                        "ct_e_mail,ct_fax,ct_zip";
                req.order = "";
                req.whereClause = irWhere;
                req.whereValue = irVal;
                // The first request is limited to pageSize rows. Later pages are fetched with
                // dataPageForJson using tempName and a page number, not with these query fields.
                req.recordCount = pageSize;
                req.mode = "11000000000000000000";
                // The call fills req.resultCode and, on success, req.response, which is parsed
                // below.
                ErpWebServiceClient.dataOutForJson(req);
                if (req.resultCode == 99) {
                    Message msg = new Message();
                    msg.obj = 0;
                    messageHandler.sendMessage(msg);
                } else {
                    try {
                        // The reply nests as DocumentElement → LYDATAOUT (errnum, itmpnm, itotrec)
                        // and DocumentElement → LYDATATITLE (the records). Each level is read as a
                        // string and parsed again.
                        JSONObject root = new JSONObject(req.response);
                        JSONObject documentElement = new JSONObject(root.getString("DocumentElement"));
                        JSONObject lyDataOut = new JSONObject(documentElement.getString("LYDATAOUT"));

                        // tempName is stored before errnum is checked. NextPageLoadThread sends it
                        // as tmpName, so page fetches depend on a completed first load.
                        String errorNumber = lyDataOut.getString("errnum");
                        // 撈下一頁用的臨時欄位
                        tempName = lyDataOut.getString("itmpnm");

                        if (!errorNumber.equals("0")) {
                            // showToast Error
                            Message msg = new Message();
                            msg.obj = 0;
                            messageHandler.sendMessage(msg);
                        } else {
                            // Total Records
                            totalRecords = lyDataOut.getString("itotrec");
                            // 換算總頁數
                            totalPages = (int) Math.ceil((float) Integer.parseInt(totalRecords) / pageSize);
                            // totalPages rounds the record count up through float division.
                            // Example: "31" gives 31 / 15 = 2.07, and ceil gives 3 pages; with
                            // integer division it would be 2 and the last record would never be
                            // requested. A total of "0" gives 0 pages.
                            Log.d("pagetotale..","" + totalPages);
                            // no results
                            if (totalRecords.equals("0")) {
                                // 沒有結果 toast
                                Message msg = new Message();
                                // Code 1 makes the handler show "no results" and go back one
                                // screen.
                                msg.obj = 1;
                                messageHandler.sendMessage(msg);
                            } else {
                                // 資料的JSON
                                String titleData = documentElement.getString("LYDATATITLE");
                                // A total of exactly one record means LYDATATITLE is read as a
                                // single object instead of an array. The choice follows the
                                // overall total, not the size of this page.
                                if (totalRecords.equals("1")) {
                                    JSONObject finalObject = new JSONObject(titleData);
                                    // CT_NO
                                    if (finalObject.getString("CT_NO").equals("null")) {
                                        // getString returns the text "null" for a JSON null, and
                                        // that text is stored as an empty string so the record
                                        // lists hold "" instead.
                                        ctNos.add("");
                                    } else {
                                        ctNos.add(finalObject.getString("CT_NO"));
                                    }
                                    // CT_NAME
                                    if (finalObject.getString("CT_NAME").equals("null")) {
                                        companyNames.add("");
                                    } else {
                                        companyNames.add(finalObject.getString("CT_NAME"));
                                    }
                                    // CT_CONTACT
                                    if (finalObject.getString("CT_CONTACT").equals("null")) {
                                        contactNames.add("");
                                    } else {
                                        contactNames.add(finalObject.getString("CT_CONTACT"));
                                    }
                                    // CT_TEL
                                    if (finalObject.getString("CT_TEL").equals("null")) {
                                        phones.add("");
                                    } else {
                                        phones.add(finalObject.getString("CT_TEL"));
                                    }
                                    // CT_ADDR1
                                    if (finalObject.getString("CT_ADDR1").equals("null")) {
                                        addresses.add("");
                                    } else {
                                        addresses.add(finalObject.getString("CT_ADDR1"));
                                    }
                                    // CT_UNINO
                                    if (finalObject.getString("CT_UNINO").equals("null")) {
                                        unifiedNos.add("");
                                    } else {
                                        unifiedNos.add(finalObject.getString("CT_UNINO"));
                                    }
                                    // CT_E_MAIL
                                    if (finalObject.getString("CT_E_MAIL").equals("null")) {
                                        emails.add("");
                                    } else {
                                        emails.add(finalObject.getString("CT_E_MAIL"));
                                    }
                                    // CT_FAX
                                    if (finalObject.getString("CT_FAX").equals("null")) {
                                        faxNos.add("");
                                    } else {
                                        faxNos.add(finalObject.getString("CT_FAX"));
                                    }
                                    // CT_ZIP
                                    if (finalObject.getString("CT_ZIP").equals("null")) {
                                        zipCodes.add("");
                                    } else {
                                        zipCodes.add(finalObject.getString("CT_ZIP"));
                                    }
                                } else {
                                    // Each array element is turned back into a string and parsed
                                    // again as its own object.
                                    JSONArray jsonArray = new JSONArray(titleData);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject finalObject = new JSONObject(jsonArray.getString(i));
                                        // CT_NO
                                        if (finalObject.getString("CT_NO").equals("null")) {
                                            ctNos.add("");
                                        } else {
                                            ctNos.add(finalObject.getString("CT_NO"));
                                        }
                                        // CT_NAME
                                        if (finalObject.getString("CT_NAME").equals("null")) {
                                            companyNames.add("");
                                        } else {
                                            companyNames.add(finalObject.getString("CT_NAME"));
                                        }
                                        // CT_CONTACT
                                        if (finalObject.getString("CT_CONTACT").equals("null")) {
                                            contactNames.add("");
                                        } else {
                                            contactNames.add(finalObject.getString("CT_CONTACT"));
                                        }
                                        // CT_TEL
                                        if (finalObject.getString("CT_TEL").equals("null")) {
                                            phones.add("");
                                        } else {
                                            phones.add(finalObject.getString("CT_TEL"));
                                        }
                                        // CT_ADDR1
                                        if (finalObject.getString("CT_ADDR1").equals("null")) {
                                            addresses.add("");
                                        } else {
                                            addresses.add(finalObject.getString("CT_ADDR1"));
                                        }
                                        // CT_UNINO
                                        if (finalObject.getString("CT_UNINO").equals("null")) {
                                            unifiedNos.add("");
                                        } else {
                                            unifiedNos.add(finalObject.getString("CT_UNINO"));
                                        }
                                        // CT_E_MAIL
                                        if (finalObject.getString("CT_E_MAIL").equals("null")) {
                                            emails.add("");
                                        } else {
                                            emails.add(finalObject.getString("CT_E_MAIL"));
                                        }
                                        // CT_FAX
                                        if (finalObject.getString("CT_FAX").equals("null")) {
                                            faxNos.add("");
                                        } else {
                                            faxNos.add(finalObject.getString("CT_FAX"));
                                        }
                                        // CT_ZIP
                                        if (finalObject.getString("CT_ZIP").equals("null")) {
                                            zipCodes.add("");
                                        } else {
                                            zipCodes.add(finalObject.getString("CT_ZIP"));
                                        }
                                    }
                                }

                                // Code 2 is posted only after every record has been appended, so
                                // the handler's copies hold the complete page.
                                Message msg = new Message();
                                msg.obj = 2;
                                messageHandler.sendMessage(msg);
                            }
                        }
                    } catch (Exception e) {
                        // Any parse failure, including a missing key in one record, posts 1 and is
                        // shown as "no results". Records appended before the failure stay in the
                        // lists.
                        Log.e("TAG", "QueryListFragment LyDataOut : " + e.toString());
                        Message msg = new Message();
                        msg.obj = 1;
                        messageHandler.sendMessage(msg);
                    }
                }

            }
        }
    }

    // 撈下一頁
    class NextPageLoadThread extends Thread {

        /**
         * Same pass-key handling as the first load, but connection and parse failures post 99
         * instead of 0 or 1. The handler then rolls currentPage back and closes the indicators
         * without leaving the screen. A negative pass key still posts 0 with errorCode set. The
         * page comes from tempName and currentPage alone, and its records are appended after the
         * ones already held.
         */
        @Override
        public void run() {
            super.run();
            // prepare Request
            ServiceRequest req = new ServiceRequest();
            ErpWebServiceClient.requestPassKeyAppFromSession(req);
            if (req.resultCode == 99) {
                Message msg = new Message();
                msg.obj = 99;
                messageHandler.sendMessage(msg);
            } else {
                try {
                    if (Integer.parseInt(req.passKey) < 0) {
                        errorCode = Integer.parseInt(req.passKey);
                        Message msg = new Message();
                        msg.obj = 0;
                        messageHandler.sendMessage(msg);
                        return;
                    }
                } catch (Exception e) {
                    Log.e("Login", "Login : " + e.toString());
                    Message msg = new Message();
                    msg.obj = 99;
                    messageHandler.sendMessage(msg);
                    return;
                }
                if (whichList == 0) {
                    if (custClass.equals("0")) {
                        req.akdCode = "000001";
                    } else {
                        req.akdCode = "00000A";
                    }
                } else {
                    req.akdCode = "000002";
                }

                // tempName comes from the first load's reply and currentPage was advanced by
                // onLoadMore. Both are read here on the worker thread when the request is built.
                req.tmpName = tempName;
                req.pageNo = currentPage;
                ErpWebServiceClient.dataPageForJson(req);
                if (req.resultCode == 99) {
                    Message msg = new Message();
                    msg.obj = 99;
                    messageHandler.sendMessage(msg);
                } else {
                    try {
                        JSONObject root = new JSONObject(req.response);
                        JSONObject documentElement = new JSONObject(root.getString("DocumentElement"));
                        // 資料的JSON
                        String titleData = documentElement.getString("LYDATATITLE");
                        // No total is read here, so the record count is estimated by counting
                        // occurrences of "CT_NO" in the raw text. split returns one more piece
                        // than there are separators. Example: two records give three pieces, so
                        // the count is 2 and the array branch runs; one record gives two pieces
                        // and the single-object branch runs.
                        int totalCount = titleData.split("CT_NO").length - 1;
                        if (totalCount == 1) {
                            JSONObject finalObject = new JSONObject(titleData);
                            // CT_NO
                            if (finalObject.getString("CT_NO").equals("null")) {
                                ctNos.add("");
                            } else {
                                ctNos.add(finalObject.getString("CT_NO"));
                            }
                            // CT_NAME
                            if (finalObject.getString("CT_NAME").equals("null")) {
                                companyNames.add("");
                            } else {
                                companyNames.add(finalObject.getString("CT_NAME"));
                            }
                            // CT_CONTACT
                            if (finalObject.getString("CT_CONTACT").equals("null")) {
                                contactNames.add("");
                            } else {
                                contactNames.add(finalObject.getString("CT_CONTACT"));
                            }
                            // CT_TEL
                            if (finalObject.getString("CT_TEL").equals("null")) {
                                phones.add("");
                            } else {
                                phones.add(finalObject.getString("CT_TEL"));
                            }
                            // CT_ADDR1
                            if (finalObject.getString("CT_ADDR1").equals("null")) {
                                addresses.add("");
                            } else {
                                addresses.add(finalObject.getString("CT_ADDR1"));
                            }
                            // CT_UNINO
                            if (finalObject.getString("CT_UNINO").equals("null")) {
                                unifiedNos.add("");
                            } else {
                                unifiedNos.add(finalObject.getString("CT_UNINO"));
                            }
                            // CT_E_MAIL
                            if (finalObject.getString("CT_E_MAIL").equals("null")) {
                                emails.add("");
                            } else {
                                emails.add(finalObject.getString("CT_E_MAIL"));
                            }
                            // CT_FAX
                            if (finalObject.getString("CT_FAX").equals("null")) {
                                faxNos.add("");
                            } else {
                                faxNos.add(finalObject.getString("CT_FAX"));
                            }
                            // CT_ZIP
                            if (finalObject.getString("CT_ZIP").equals("null")) {
                                zipCodes.add("");
                            } else {
                                zipCodes.add(finalObject.getString("CT_ZIP"));
                            }
                        } else {
                            // Any count other than 1 is parsed as a JSON array.
                            JSONArray jsonArray = new JSONArray(titleData);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject finalObject = new JSONObject(jsonArray.getString(i));
                                // CT_NO
                                if (finalObject.getString("CT_NO").equals("null")) {
                                    ctNos.add("");
                                } else {
                                    ctNos.add(finalObject.getString("CT_NO"));
                                }
                                // CT_NAME
                                if (finalObject.getString("CT_NAME").equals("null")) {
                                    companyNames.add("");
                                } else {
                                    companyNames.add(finalObject.getString("CT_NAME"));
                                }
                                // CT_CONTACT
                                if (finalObject.getString("CT_CONTACT").equals("null")) {
                                    contactNames.add("");
                                } else {
                                    contactNames.add(finalObject.getString("CT_CONTACT"));
                                }
                                // CT_TEL
                                if (finalObject.getString("CT_TEL").equals("null")) {
                                    phones.add("");
                                } else {
                                    phones.add(finalObject.getString("CT_TEL"));
                                }
                                // CT_ADDR1
                                if (finalObject.getString("CT_ADDR1").equals("null")) {
                                    addresses.add("");
                                } else {
                                    addresses.add(finalObject.getString("CT_ADDR1"));
                                }
                                // CT_UNINO
                                if (finalObject.getString("CT_UNINO").equals("null")) {
                                    unifiedNos.add("");
                                } else {
                                    unifiedNos.add(finalObject.getString("CT_UNINO"));
                                }
                                // CT_E_MAIL
                                if (finalObject.getString("CT_E_MAIL").equals("null")) {
                                    emails.add("");
                                } else {
                                    emails.add(finalObject.getString("CT_E_MAIL"));
                                }
                                // CT_FAX
                                if (finalObject.getString("CT_FAX").equals("null")) {
                                    faxNos.add("");
                                } else {
                                    faxNos.add(finalObject.getString("CT_FAX"));
                                }
                                // CT_ZIP
                                if (finalObject.getString("CT_ZIP").equals("null")) {
                                    zipCodes.add("");
                                } else {
                                    zipCodes.add(finalObject.getString("CT_ZIP"));
                                }
                            }
                        }

                        // Code 2 leads the handler to rebuild the adapter from the now longer
                        // lists and end the load-more footer.
                        Message msg = new Message();
                        msg.obj = 2;
                        messageHandler.sendMessage(msg);
                    } catch (Exception e) {
                        Log.e("TAG", "Exception : " + e.toString());
                        Message msg = new Message();
                        // Parse failures on a page post 99, so the already shown pages stay and
                        // the same page can be asked for again.
                        msg.obj = 99;
                        messageHandler.sendMessage(msg);
                    }
                }

            }
        }

    }

    // 撈取地圖 "顯示全部" 用的資料
    class MarkerLoadThread extends Thread {

        /**
         * Fetches only name, address, phone, contact and zip, with the query from the arguments,
         * into the four marker lists that initViews renewed before starting the thread. A record
         * is kept only when its CT_ADDR1 is not "null". Each kept record adds one entry to each of
         * the four lists, so they stay index-aligned for ShowMarker. Results are code 5 on
         * success, 1 for no records or a parse failure, and 0 for session or errnum failures.
         */
        public void run() {
            super.run();
            ServiceRequest req = new ServiceRequest();
            ErpWebServiceClient.requestPassKeyAppFromSession(req);
            if (req.resultCode == 99) {
                Message msg = new Message();
                msg.obj = 0;
                messageHandler.sendMessage(msg);
            } else {
                try {
                    if (Integer.parseInt(req.passKey) < 0) {
                        errorCode = Integer.parseInt(req.passKey);
                        Message msg = new Message();
                        msg.obj = 0;
                        messageHandler.sendMessage(msg);
                        return;
                    }
                } catch (Exception e) {
                    Log.e("Login", "Login : " + e.toString());
                    Message msg = new Message();
                    msg.obj = 0;
                    messageHandler.sendMessage(msg);
                    return;
                }
                // 1=供貨商  0=顧客  顧客
                if (whichList == 0) {
                    // ＣＵＳＴＯＭＥＲ
                    if (custClass.equals("0")) {
                        req.akdCode = "000001";
                    } else {
                        req.akdCode = "00000A";
                    }
                } else {
                    // ＳＵＰＰＬＩＥＲ
                    req.akdCode = "000002";
                }
                req.fields = "CT_NAME,ct_addr1,CT_TEL,ct_contact,ct_zip";
                req.order = "";
                req.whereClause = irWhere;
                req.whereValue = irVal;
                req.recordCount = 0;
                req.mode = "11000000000000000000";

                ErpWebServiceClient.dataOutForJson(req);
                if (req.resultCode == 99) {
                    Message msg = new Message();
                    msg.obj = 0;
                    messageHandler.sendMessage(msg);
                } else {
                    try {
                        JSONObject root = new JSONObject(req.response);
                        JSONObject documentElement = new JSONObject(root.getString("DocumentElement"));
                        JSONObject lyDataOut = new JSONObject(documentElement.getString("LYDATAOUT"));
                        String errorNumber = lyDataOut.getString("errnum");
                        if (!errorNumber.equals("0")) {
                            Message msg = new Message();
                            msg.obj = 0;
                            messageHandler.sendMessage(msg);
                        } else {
                            // This local value hides the field of the same name, so the map fetch
                            // does not change the total shown for the list.
                            String totalRecords = lyDataOut.getString("itotrec");
                            if (totalRecords.equals("0")) {
                                //msg.obj = 1 => showToast "沒有結果"
                                // msg.obj = 5 => Intent:ShowMarker Activity
                                Message msg = new Message();
                                msg.obj = 1;
                                messageHandler.sendMessage(msg);
                            } else {
                                String titleData = documentElement.getString("LYDATATITLE");
                                // The same single-object rule as the list load: a total of "1"
                                // means LYDATATITLE is one object.
                                if (totalRecords.equals("1")) {
                                    JSONObject temp = new JSONObject(titleData);
                                    // Only the address is checked for "null". Name, phone and
                                    // contact are stored as returned, which can include the text
                                    // "null".
                                    if (!temp.getString("CT_ADDR1").equals("null")) {
                                        markerAddresses.add(temp.getString("CT_ADDR1"));
                                        markerNames.add(temp.getString("CT_NAME"));
                                        markerTels.add(temp.getString("CT_TEL"));
                                        markerContacts.add(temp.getString("CT_CONTACT"));
                                    }
                                } else {
                                    JSONArray jsonarray = new JSONArray(titleData);
                                    for (int i = 0; i < jsonarray.length(); i++) {
                                        JSONObject temp = new JSONObject(jsonarray.getString(i));
                                        if (!temp.getString("CT_ADDR1").equals("null")) {
                                            markerAddresses.add(temp.getString("CT_ADDR1"));
                                            markerNames.add(temp.getString("CT_NAME"));
                                            markerTels.add(temp.getString("CT_TEL"));
                                            markerContacts.add(temp.getString("CT_CONTACT"));
                                        }
                                    }
                                }
                                // Code 5 is posted even when every record lacked an address and
                                // the marker lists are empty.
                                Message msg = new Message();
                                msg.obj = 5;
                                messageHandler.sendMessage(msg);
                            }
                        }
                    } catch (Exception e) {
                        Log.e("TAG", "QueryListFragment LyDataOut : " + e.toString());
                        Message msg = new Message();
                        msg.obj = 1;
                        messageHandler.sendMessage(msg);
                    }
                }

            }
        }

    }

    /**
     * Receives the Integer codes the threads put in msg.obj: 0 is a connection or service failure
     * and goes back, and 1 is no results and goes back. 99 is a failed page that keeps the screen,
     * 5 opens the map, and any other value (the threads send 2) rebuilds the list. equals is used
     * because the codes arrive boxed as Integer.
     */
    Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // Resetting on every message, including map results and failures, reopens the
                // load-more gate that onLoadMore closed.
                canLoadMore = true;
                // The progress indicator shown in initViews is hidden on any result, success or
                // failure.
                MainActivity.hideProgress();
                // errorCode is checked before msg.obj. Once a session call has stored a negative
                // result code, the next message is handled by that code, which is then reset to 0.
                // Codes -1 to -4 go back one screen. Codes -11 and -12 clear the fragment stack
                // and return to LoginActivity.
                if (errorCode != 0) {
                    switch (errorCode) {
                        case -1:
                            Toast.makeText(getActivity(),
                                    // не удалось подключить : -1
                                    getResources().getString(R.string.connection_failed1),
                                    Toast.LENGTH_SHORT).show();
                            getActivity().onBackPressed();
                            break;
                        case -2:
                            Toast.makeText(getActivity(),
                                    // не удалось подключить : -2
                                    getResources().getString(R.string.connection_failed2),
                                    Toast.LENGTH_SHORT).show();
                            getActivity().onBackPressed();
                            break;
                        case -3:
                            Toast.makeText(getActivity(),
                                    // не удалось подключить : -3
                                    getResources().getString(R.string.connection_failed3),
                                    Toast.LENGTH_SHORT).show();
                            getActivity().onBackPressed();
                            break;
                        case -4:
                            Toast.makeText(getActivity(),
                                    // не удалось подключить : -4
                                    getResources().getString(R.string.connection_failed4),
                                    Toast.LENGTH_SHORT).show();

                            getActivity().onBackPressed();
                            break;
                        case -11:
                            Toast.makeText(getActivity(),
                                    // не удалось подключить : -11
                                    getResources().getString(R.string.connection_failed6),
                                    Toast.LENGTH_SHORT).show();
                            MainActivity.clearFragmentStack();
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                            getActivity().finish();
                            break;
                        case -12:
                            // не удалось подключить : -12
                            Toast.makeText(getActivity(),
                                    getResources().getString(R.string.connection_failed7),
                                    Toast.LENGTH_SHORT).show();
                            MainActivity.clearFragmentStack();
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                            getActivity().finish();
                            break;
                        case 0:
                            // неверный аккаунт или пароль
                            Toast.makeText(getActivity(),
                                    getResources().getString(R.string.account_password_is_incorrect),
                                    Toast.LENGTH_SHORT).show();
                            getActivity().onBackPressed();
                            break;
                    }
                    errorCode = 0;
                } else {
                    // connect failed
                    if (msg.obj.equals(0)) {
                        Toast.makeText(getActivity(),
                                // failed to connect
                                getActivity().getResources().getString(R.string.connection_failed),
                                Toast.LENGTH_SHORT).show();
                        getActivity().onBackPressed();
                    } else if (msg.obj.equals(1)) {
                        // no results
                        Toast.makeText(getActivity(),
                                getActivity().getResources().getString(R.string.no_results),
                                Toast.LENGTH_SHORT).show();
                        getActivity().onBackPressed();
                    } else if (msg.obj.equals(99)) {
                        // Undoes the increment made in onLoadMore before the failed request.
                        // Example: page 3 fails, currentPage drops back to 2, and the next
                        // load-more asks for page 3 again.
                        currentPage--;
                        // connect failed 99
                        Toast.makeText(getActivity(),
                                getActivity().getResources().getString(R.string.connection_failed),
                                Toast.LENGTH_SHORT).show();
                        // Both indicators are stopped so the user can retry by scrolling or
                        // refreshing.
                        refreshLayout.setRefreshing(false);
                        listView.onLoadMoreComplete();
                    } else {
                        // The empty-list check runs for codes 2 and 5 alike. A first page that
                        // parsed no records goes back with "no results", and the map opens only
                        // while the list holds at least one record.
                        if (ctNos.size() == 0) {
                            Toast.makeText(getActivity(),
                                    getActivity().getResources().getString(R.string.no_results),
                                    Toast.LENGTH_SHORT).show();
                            getActivity().onBackPressed();
                        } else {
                            if (msg.obj.equals(5)) {
                                Bundle bundle = new Bundle();
                                // The four marker lists go to ShowMarker as one index-aligned set
                                // under these keys.
                                bundle.putStringArrayList("addrArray", markerAddresses);
                                bundle.putStringArrayList("name", markerNames);
                                bundle.putStringArrayList("tel", markerTels);
                                bundle.putStringArrayList("contact", markerContacts);
                                Intent intent = new Intent();
                                intent.putExtras(bundle);
                                intent.setClass(getActivity(), ShowMarker.class);
                                startActivity(intent);
                            } else {
                                // The adapter is rebuilt from copies of the whole lists after
                                // every page, so a page loading in the background leaves the shown
                                // rows alone. The count text takes the total from the first response.
                                MainActivity.setCountText("(" + totalRecords + ")");
                                listAdapter = new CustomerInfoAdapter(getActivity(),
                                        new ArrayList<>(ctNos),
                                        new ArrayList<>(companyNames),
                                        new ArrayList<>(contactNames),
                                        new ArrayList<>(phones),
                                        new ArrayList<>(addresses));
                                listView.setAdapter(listAdapter);
                                listView.resetFooter();
                                // notifyDataSetChanged is called on the adapter that was just set.
                                listAdapter.notifyDataSetChanged();
                                refreshLayout.setRefreshing(false);
                                // Ending the load-more state lets the scroll listener start the
                                // next page when the bottom is reached again.
                                listView.onLoadMoreComplete();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception while updating views is logged and the message is dropped; this
                // includes a null getActivity() after the fragment is detached.
                Log.e("handlerException", e.toString());
            }
        }
    };

    /**
     * Opens the detail screen for the tapped row when a network is available, and does nothing
     * otherwise. position indexes all nine lists directly, which works because the adapter was
     * built from copies of the same lists in the same order. The original query, list kind and
     * customer class are passed along with the record's fields.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            if (MainActivity.checkNetwork()) {
                // push listView position and open contact info
                CustomerInfoFragment fragment = new CustomerInfoFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.id_content, fragment);
                Bundle bndl = new Bundle();
                // 是否顯示距離
                bndl.putString("distance", "NO");
                bndl.putString("addr", addresses.get(position));
                bndl.putString("phone", phones.get(position));
                bndl.putString("name", contactNames.get(position));
                bndl.putString("company", companyNames.get(position));
                bndl.putString("ct_no", ctNos.get(position));
                bndl.putString("ct_unino", unifiedNos.get(position));
                bndl.putString("ct_email", emails.get(position));
                bndl.putString("ct_fax", faxNos.get(position));
                bndl.putString("sp_zip", zipCodes.get(position));
                // 原始查詢欄位
                bndl.putString("irWhere", irWhere);
                // 原始查詢值
                bndl.putString("irval", irVal);
                //  判定此為廠商還是顧客
                bndl.putInt("which", whichList);
                // 顧客類別
                bndl.putString("cust_class", custClass);

                fragment.setArguments(bndl);
                // This fragment is handed to MainActivity.pushFragment before the replace is
                // committed, matching the add-button path.
                MainActivity.pushFragment(CustomerListFragment.this);
                ft.commit();

            }
        }
    };

}
