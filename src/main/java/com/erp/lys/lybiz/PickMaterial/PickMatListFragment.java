/*
 * Shows a paged list of records fetched from the ERP web service, chosen by a list type and a
 * filter passed in the fragment arguments. Two worker threads do the network work:
 * InitialLoadThread gets a pass key from the session and then fetches page one with the total
 * record count, and NextPageThread fetches later pages by page number. Both threads append each
 * row to a set of parallel string lists and then report to uiHandler with a code in Message.obj,
 * and uiHandler shows errors, leaves the screen or goes to login, or binds the lists to a
 * QuoteQueryAdapter. onRefresh, onLoadMore and onResume (when MainActivity.stateFlag is set)
 * restart or extend the load, and a tap opens PickMatInfoActivity with every field of the tapped
 * row. The initial load must finish before any next page is asked for, because it sets pageCount
 * and the pickMatName value that page requests send back.
 */
package com.erp.lys.lybiz.PickMaterial;

import android.app.Fragment;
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

import com.erp.lys.lybiz.Main.LoginActivity;
import com.erp.lys.lybiz.Main.MainActivity;
import com.erp.lys.lybiz.R;
import com.erp.lys.lybiz.Tool.ErpWebServiceClient;
import com.erp.lys.lybiz.Tool.ServiceRequest;
import com.erp.lys.lybiz.Tool.Views.LoadMoreListView;
import com.erp.lys.lybiz.query.QuoteQueryAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own listener for both the refresh callback and the load-more callback. All list data
 * lives in instance fields, so it outlives the view and is reused when onCreateView runs again.
 */
public class PickMatListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMoreListener {
    private View rootView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Receives the adapter and item clicks, and reports the end of a load-more through
     * onLoadMoreComplete and resetFooter.
     */
    private LoadMoreListView listView;//LoadMoreListView
    /**
     * Rebuilt from the same list references on every successful load, so the adapter always shows
     * the lists' current contents.
     */
    private QuoteQueryAdapter adapter;

    /**
     * Guards against a second next-page request while one is running. onLoadMore clears it, and
     * uiHandler sets it back to true at the start of every message it handles.
     */
    private boolean canLoadMore = true;
    /**
     * One-based. It is sent as pageNo by NextPageThread and is set back to 1 by onRefresh and
     * onResume.
     */
    private int pageIndex = 1;//頁碼
    /**
     * Sent as recordCount on the first request and used as the divisor when pageCount is worked
     * out.
     */
    private int pageSize = 15;//每頁筆數
    /**
     * Stays 0 until the first successful load. While it is 0, onLoadMore's pageIndex <= pageCount
     * test fails and no next page is fetched.
     */
    private int pageCount = 0;//總頁數

    /**
     * Each list holds one column of the result. Every parsed row appends exactly one entry to each
     * of the 21 lists, so a single position picks the same row in all of them, and the click
     * listener relies on that.
     */
    private List<String> mpNos = new ArrayList<String>();
    private List<String> mpDates = new ArrayList<String>();
    private List<String> ctNos = new ArrayList<String>();
    private List<String> ctNames = new ArrayList<String>();
    private List<String> skNos = new ArrayList<String>();
    private List<String> skNames = new ArrayList<String>();
    private List<String> rateNames = new ArrayList<String>();
    private List<String> totalCosts = new ArrayList<String>();
    private List<String> taxCosts = new ArrayList<String>();
    private List<String> grandTotals = new ArrayList<String>();
    private List<String> talRecs = new ArrayList<String>();
    private List<String> talSums = new ArrayList<String>();
    private List<String> udecs = new ArrayList<String>();
    private List<String> tdecs = new ArrayList<String>();
    private List<String> sdecs = new ArrayList<String>();
    private List<String> qtys = new ArrayList<String>();
    private List<String> wrNos = new ArrayList<String>();
    private List<String> skDhs = new ArrayList<String>();
    private List<String> bzcNos = new ArrayList<String>();
    private List<String> zcNos = new ArrayList<String>();
    private List<String> contacts = new ArrayList<String>();
    /**
     * Taken from the itmpnm field of the first response and sent back as request.tmpName with
     * every next-page request.
     */
    private String pickMatName;
    /**
     * The itotrec value kept as a string. It is shown in the title in parentheses and compared
     * with "0" and "1" to choose how the rows are parsed.
     */
    private String totalRecords = "";
    /**
     * Read from the "irWhere" argument and sent as whereClause on the first request.
     */
    private String filterWhere = "";
    /**
     * Read from the "irval" argument and sent as whereValue on the first request.
     */
    private String filterValue = "";
    /**
     * Read from the "which" argument. Values 0, 1 and 2 each pick an akdCode for the requests and
     * the pair of lists shown as the adapter's third and fourth columns. It is also passed on to
     * the detail screen.
     */
    private int listType;

    /**
     * Set by a worker thread when the pass key parses to a negative number. uiHandler checks it
     * before Message.obj and resets it to 0 after handling.
     */
    private int errorCode = 0;
    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that builds the fragment. The worker threads' messages are handled there, which is where the
     * views and Toasts are touched. Message.obj codes: 0 is a failed call or service error, 1 is
     * no data or a parse failure, 2 is rows appended, and 99 is a failed next page.
     */
    Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // Runs for every message, success or failure, so a new next-page request is
                // allowed once any answer has come back.
                canLoadMore = true;//當上一次讀取的資料理還好了，才可以讓程式再去讀取網路
                // Hides the progress shown by initViews or onResume, whichever started the load.
                MainActivity.hideProgress();//取消Loading圖示

                // A stored session error wins over whatever code the message carries. A next-page
                // failure that set errorCode therefore leaves the screen instead of rolling back
                // pageIndex.
                if (errorCode != 0) {
                    switch (errorCode) {
                        // Codes -1 to -4 each show their own connection message and return to the
                        // previous screen.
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
                        // Codes -11 and -12 end the session view: the fragment stack is cleared,
                        // LoginActivity is started and the hosting activity is finished.
                        case -11:
                            Toast.makeText(getActivity(), getResources().getString(R.string.connection_failed6), Toast.LENGTH_SHORT).show();
                            MainActivity.clearFragmentStack();//Session Clear
                            startActivity(new Intent(getActivity(), LoginActivity.class));//重新登錄
                            getActivity().finish();
                            break;
                        case -12:
                            Toast.makeText(getActivity(), getResources().getString(R.string.connection_failed7), Toast.LENGTH_SHORT).show();
                            MainActivity.clearFragmentStack();//Session Clear
                            startActivity(new Intent(getActivity(), LoginActivity.class));//重新登錄
                            getActivity().finish();
                            break;
                        case 0:
                            //帳密不正確
                            Toast.makeText(getActivity(), getResources().getString(R.string.account_password_is_incorrect), Toast.LENGTH_SHORT).show();
                            getActivity().onBackPressed();
                            break;
                    }
                    // Cleared so the next message is judged by its own obj code rather than an old
                    // session error.
                    errorCode = 0;
                } else if (msg.obj.equals(0)) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.connection_failed), Toast.LENGTH_SHORT).show();
                    getActivity().onBackPressed();
                } else if (msg.obj.equals(1)) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_results), Toast.LENGTH_SHORT).show();
                    getActivity().onBackPressed();
                } else if (msg.obj.equals(99)) {
                    // Undoes the increment made in onLoadMore so the same page is asked for again
                    // next time. For example, if page 3 fails, pageIndex goes from 3 back to 2 and
                    // the next scroll asks for page 3 again.
                    pageIndex--;
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.connection_failed), Toast.LENGTH_SHORT).show();
                    refreshLayout.setRefreshing(false);
                    listView.onLoadMoreComplete();
                } else {
                    // Success path (code 2). The emptiness check uses mpNos only, relying on the
                    // lists all having equal lengths.
                    if (mpNos.size() == 0) {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_results), Toast.LENGTH_SHORT).show();
                        getActivity().onBackPressed();
                    } else {
                        // totalRecords is the server's total, not the number of rows loaded so
                        // far. For example, it shows "(31)" even while only 15 rows are on screen.
                        MainActivity.setCountText("(" + totalRecords + ")");
                        Log.d("sp_no_List", mpNos.toString());
                        Log.d("sp_date_List", mpDates.toString());
                        Log.d("sp_skno_List", skNos.toString());
                        Log.d("sp_skname_List", skNames.toString());

                        // Only the third and fourth columns differ: type 0 shows skNos and
                        // skNames, while types 1 and 2 both show ctNos and ctNames. Any other
                        // listType leaves the previous adapter in place.
                        switch (listType) {
                            case 0:
                                adapter = new QuoteQueryAdapter(getActivity(), mpNos, mpDates, skNos, skNames, 6);//QuoteAdapter產生
                                break;
                            case 1:
                                adapter = new QuoteQueryAdapter(getActivity(), mpNos, mpDates, ctNos, ctNames, 6);//QuoteAdapter產生
                                break;
                            case 2:
                                adapter = new QuoteQueryAdapter(getActivity(), mpNos, mpDates, ctNos, ctNames, 6);//QuoteAdapter產生
                                break;
                        }
                        // Setting a fresh adapter on each success makes the list rebind to the
                        // lists, which now include any newly appended page.
                        listView.setAdapter(adapter);//ListView關聯Adapter

                        // Resets the load-more footer of LoadMoreListView so it can trigger again.
                        listView.resetFooter();
                        // Tells the adapter its data changed after the lists were filled.
                        adapter.notifyDataSetChanged();
                        // Stops both indicators. Either one may be active, depending on whether a
                        // refresh or a load-more started the request.
                        refreshLayout.setRefreshing(false);
                        listView.onLoadMoreComplete();
                    }
                }
            } catch (Exception e) {
                // Any exception in handling is only logged. For example, getActivity() returns
                // null once the fragment is detached, and the NullPointerException from the first
                // Toast ends up here.
                Log.e("handlerException", e.toString());
            }
        }
    };

    //清單項目點選，帶資料開啟明細頁
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Cleared before leaving, so this fragment's onResume only reloads if the flag is set
            // again while the detail screen is open.
            MainActivity.stateFlag = false;
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // Key names mix sp_ and mp_ prefixes and must match what PickMatInfoActivity reads
            // back from the Bundle.
            bundle.putString("sp_no", mpNos.get(position));
            bundle.putString("sp_date", mpDates.get(position));
            bundle.putString("sp_ctno", ctNos.get(position));
            bundle.putString("sp_ctname", ctNames.get(position));
            bundle.putString("sp_skno", skNos.get(position));
            bundle.putString("sp_skname", skNames.get(position));
            bundle.putString("sp_rate_nm", rateNames.get(position));
            bundle.putString("sp_tot", totalCosts.get(position));
            bundle.putString("sp_tax", taxCosts.get(position));
            bundle.putString("sp_total", grandTotals.get(position));
            bundle.putString("sp_tal_rec", talRecs.get(position));
            bundle.putString("sp_talsum", talSums.get(position));
            bundle.putString("sp_udec", udecs.get(position));
            bundle.putString("sp_tdec", tdecs.get(position));
            bundle.putString("sp_sdec", sdecs.get(position));
            bundle.putString("sp_qty", qtys.get(position));
            bundle.putString("mp_wrno", wrNos.get(position));
            bundle.putString("mp_skdh", skDhs.get(position));
            bundle.putString("mp_bzcno", bzcNos.get(position));
            bundle.putString("mp_zcno", zcNos.get(position));
            bundle.putString("sp_contact", contacts.get(position));
            // Passes the list type on so the detail screen knows which of the three kinds of
            // record it is showing.
            bundle.putInt("which", listType);

            intent.putExtras(bundle);
            intent.setClass(getActivity(), PickMatInfoActivity.class);
            // Opened with request code 6.
            startActivityForResult(intent, 6);
        }
    };

    /**
     * Called from every onCreateView. It wires the views and listeners, reads the arguments, and
     * then either starts the first load or rebinds rows already held.
     */
    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_google_and_loadmore_refresh_layout);
        listView = (LoadMoreListView) rootView.findViewById(R.id.infolistview);
        // Shown here on every view creation. Either the load's handler message hides it, or the
        // else branch below does when no load is needed.
        MainActivity.showProgress();//開啟Loading圖示
        // The fragment is registered on LoadMoreListView too, alongside its load-more role.
        listView.setOnRefreshListener(this);//清單捲動到底讀取下一頁
        refreshLayout.setOnRefreshListener(this);
        // With the layout disabled, the swipe gesture does not start onRefresh from this view,
        // although the listener stays registered.
        refreshLayout.setEnabled(false);//防止重複執行refresh
        listView.setScrollbarFadingEnabled(false);//LoadMoreListView控制捲動列顯示
        listView.setOnItemClickListener(itemClickListener);//清單項目點選，帶資料開啟明細頁

        // Arguments are read on every view creation. A fragment created without them keeps empty
        // filters and listType 0.
        Bundle bundle = getArguments();
        if (bundle != null) {
            filterValue = bundle.getString("irval");
            filterWhere = bundle.getString("irWhere");
            listType = bundle.getInt("which");
        }

        // An empty mpNos means nothing has been loaded yet. When rows are present, the view was
        // rebuilt, for example on return from the back stack, and the kept lists are shown again
        // without a network call.
        if (mpNos.size() == 0) {
            // This load is the fresh one: a reload asked for by a save made elsewhere (the
            // scanner's picking screen) would run a second load into the same lists on resume.
            MainActivity.stateFlag = false;
            InitialLoadThread initialLoadThread = new InitialLoadThread();
            initialLoadThread.start();
        } else {
            // No thread will post to uiHandler in this branch, so the progress shown above must be
            // hidden here.
            MainActivity.hideProgress();//取消Loading圖示
            Log.d("else()", "else()");
            // Same column choice as in uiHandler, so a rebuilt view looks like the one it
            // replaces.
            switch (listType) {
                case 0:
                    adapter = new QuoteQueryAdapter(getActivity(), mpNos, mpDates, skNos, skNames, 6);
                    break;
                case 1:
                    adapter = new QuoteQueryAdapter(getActivity(), mpNos, mpDates, ctNos, ctNames, 6);
                    break;
                case 2:
                    adapter = new QuoteQueryAdapter(getActivity(), mpNos, mpDates, ctNos, ctNames, 6);//QuoteAdapter產生
                    break;
            }
            listView.setAdapter(adapter);//ListView關聯Adapter
            // Resets the load-more footer of the rebuilt view.
            listView.resetFooter();
        }
    }

    @Override
    public void onRefresh() {//清單下拉更新到最新
        // With no network nothing is cleared, and the current rows stay visible.
        if (MainActivity.checkNetwork() == true) {
            mpNos.clear();
            mpDates.clear();
            ctNos.clear();
            ctNames.clear();
            skNos.clear();
            skNames.clear();
            rateNames.clear();
            totalCosts.clear();
            taxCosts.clear();
            grandTotals.clear();
            talRecs.clear();
            talSums.clear();
            udecs.clear();
            tdecs.clear();
            sdecs.clear();
            qtys.clear();
            wrNos.clear();
            skDhs.clear();
            bzcNos.clear();
            zcNos.clear();
            contacts.clear();

            // InitialLoadThread does not send pageIndex, but NextPageThread counts on it being 1
            // after a fresh first page.
            pageIndex = 1;//頁碼歸0
            InitialLoadThread initialLoadThread = new InitialLoadThread();
            initialLoadThread.start();
        } else {
            // Stops the indicator, since no request will send a message back.
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onLoadMore() {//捲動到底讀取下一頁(LoadMore)
        if (MainActivity.checkNetwork() == false) {
            // Both early exits only end the footer state, and pageIndex is left alone.
            listView.onLoadMoreComplete();
        } else if (canLoadMore == false) {
            listView.onLoadMoreComplete();
        } else {
            // Set false before the thread starts, so another scroll to the end while this page
            // loads takes the canLoadMore == false branch.
            canLoadMore = false;//當上一次讀取的資料理還好了之前，先讓程式別去讀取網路
            // Incremented before the bound check. With 31 records and pageSize 15, pageCount is 3:
            // scrolls take pageIndex to 2 and then 3, and the next scroll makes it 4, which fails
            // the test and shows the end-of-list message.
            pageIndex++;
            if (pageIndex <= pageCount) {
                NextPageThread nextPageThread = new NextPageThread();
                nextPageThread.start();
            } else {
                // No thread runs on this path, so no handler message follows.
                Toast.makeText(getActivity(), getResources().getString(R.string.already_in_the_end), Toast.LENGTH_SHORT).show();
                listView.onLoadMoreComplete();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.quoted_price_list, container, false);//畫面選定
        // totalRecords is still empty before the first load, so the title shows "()" until
        // uiHandler sets the count.
        MainActivity.setCountText("(" + totalRecords + ")");//上方title改變
        Log.d("setView()", "setView()");
        initViews();//物件實體化

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("onResume", "onResume");
        if (MainActivity.stateFlag) {
            // The progress stays on until the reload's handler message hides it.
            MainActivity.showProgress();//開啟Loading圖示
            mpNos.clear();
            mpDates.clear();
            ctNos.clear();
            ctNames.clear();
            skNos.clear();
            skNames.clear();
            rateNames.clear();
            totalCosts.clear();
            taxCosts.clear();
            grandTotals.clear();
            talRecs.clear();
            talSums.clear();
            udecs.clear();
            tdecs.clear();
            sdecs.clear();
            qtys.clear();
            wrNos.clear();
            skDhs.clear();
            bzcNos.clear();
            zcNos.clear();
            contacts.clear();
            // Binding an adapter over the now-empty lists keeps the list view from drawing rows
            // that are no longer there while the reload runs.
            switch (listType) {
                case 0:
                    adapter = new QuoteQueryAdapter(getActivity(), mpNos, mpDates, skNos, skNames, 6);//QuoteAdapter產生
                    break;
                case 1:
                    adapter = new QuoteQueryAdapter(getActivity(), mpNos, mpDates, ctNos, ctNames, 6);//QuoteAdapter產生
                    break;
                case 2:
                    adapter = new QuoteQueryAdapter(getActivity(), mpNos, mpDates, ctNos, ctNames, 6);//QuoteAdapter產生
                    break;
            }
            listView.setAdapter(adapter);//ListView關聯Adapter
            // Back to page one to match the reload.
            pageIndex = 1;//重整成第一頁
            InitialLoadThread initialLoadThread = new InitialLoadThread();
            initialLoadThread.start();
            // Cleared at once, so later resumes do not reload again until the flag is set once
            // more.
            MainActivity.stateFlag = false;
        }
    }

    //清單第一頁讀取
    class InitialLoadThread extends Thread {
        @Override
        public void run() {
            super.run();

            ServiceRequest request = new ServiceRequest();
            // Fills request with a pass key and a result code from the current session. The same
            // request object then carries the data request.
            ErpWebServiceClient.requestPassKeyAppFromSession(request);

            // resultCode 99 from the service client is treated as a failed call, both here and after
            // the data request.
            if (request.resultCode == 99) {
                Message msg = new Message();
                msg.obj = 0;
                uiHandler.sendMessage(msg);
            } else {
                try {
                    // A non-numeric passKey throws and takes the catch below, which ends as a plain
                    // connection failure.
                    if (Integer.parseInt(request.passKey) < 0) {//session錯誤
                        // Storing the negative value before sending code 0 makes the handler take
                        // its errorCode branch. For example, -11 leads to the login screen rather
                        // than the plain failure message.
                        errorCode = Integer.parseInt(request.passKey);
                        Message msg = new Message();
                        msg.obj = 0;
                        uiHandler.sendMessage(msg);
                        return;
                    }
                } catch (Exception e) {
                    Log.e("Login", "Login : " + e.toString());
                    Message msg = new Message();
                    msg.obj = 0;
                    uiHandler.sendMessage(msg);
                    return;
                }

                // Each list type asks the service for a different akdCode. Any other listType
                // leaves akdCode as ServiceRequest created it.
                switch (listType) {
                    case 0:
                        request.akdCode = "0000AB";
                        break;
                    case 1:
                        request.akdCode = "0000AC";
                        break;
                    case 2:
                        request.akdCode = "0000AD";
                        break;
                }
                // Columns asked for. The upper-case keys parsed below (MP_NO, MP_DATE and so on)
                // must be among what the service returns for them.
                request.fields = "mp_date,mp_no,mp_ctno,mp_ctnm,mp_rate_nm,mp_sumcost,mp_udec,mp_sdec,mp_tdec,mp_skno,mp_sknm,mp_aqty,mp_wrno,mp_skdh,mp_bzcno,mp_zcno";
                request.detailFields = "";
                // The filter from the fragment arguments is sent as given. Empty strings are the
                // defaults when no arguments were passed.
                request.whereClause = filterWhere;
                request.whereValue = filterValue;
                // Asks for one page of pageSize rows. The total count comes back separately in
                // itotrec.
                request.recordCount = pageSize;
                request.mode = "11000000000000000000";
                request.order = "";
                // Fills request.response with the JSON text and sets resultCode, which is checked
                // just below.
                ErpWebServiceClient.dataOutForJson(request);

                if (request.resultCode == 99) {
                    Message msg = new Message();
                    msg.obj = 0;
                    uiHandler.sendMessage(msg);
                } else {
                    try {
                        // The response nests JSON as strings: DocumentElement is read as a string
                        // and parsed again, and so are LYDATAOUT and LYDATATITLE inside it.
                        JSONObject jsonObject = new JSONObject(request.response);
                        jsonObject = new JSONObject(jsonObject.getString("DocumentElement"));

                        JSONObject jsonObject1 = new JSONObject(jsonObject.getString("LYDATAOUT"));
                        // errnum "0" means the search succeeded. Any other value leads to code 0.
                        String errnum = jsonObject1.getString("errnum");
                        // Stored before errnum is checked, so it is overwritten on every
                        // first-page response, and later NextPageThread requests send the newest
                        // value.
                        pickMatName = jsonObject1.getString("itmpnm");
                        if (errnum.equals("0")) {//搜尋成功
                            totalRecords = jsonObject1.getString("itotrec");
                            // Float division rounded up gives the number of pages. For example,
                            // "31" gives 31 / 15 = 2.07, which rounds up to 3. A total that is not
                            // a number throws, which takes the catch and sends code 1.
                            pageCount = (int) Math.ceil((float) Integer.parseInt(totalRecords) / pageSize);
                            Log.d("pagetotale..", "" + pageCount);

                            // A zero total sends code 1, so the handler shows "no results" and
                            // leaves the screen.
                            if (totalRecords.equals("0")) {
                                Message message1 = new Message();
                                message1.obj = 1;
                                uiHandler.sendMessage(message1);
                            } else {
                                String lydatatitle = jsonObject.getString("LYDATATITLE");
                                // With a total of exactly one record, LYDATATITLE holds a single
                                // object rather than an array, so it is parsed as one JSONObject.
                                if (totalRecords.equals("1")) {
                                    JSONObject subJsonObject = new JSONObject(lydatatitle);
                                    // org.json's getString turns a JSON null into the text "null",
                                    // so this test catches nulls as well as a literal "null"
                                    // string. Text columns get "" instead.
                                    if (subJsonObject.getString("MP_NO").equals("null")) {
                                        mpNos.add("");
                                    } else {
                                        mpNos.add(subJsonObject.getString("MP_NO"));
                                    }

                                    if (subJsonObject.getString("MP_DATE").equals("null")) {
                                        mpDates.add("");
                                    } else {
                                        mpDates.add(subJsonObject.getString("MP_DATE"));
                                    }

                                    if (subJsonObject.getString("MP_CTNO").equals("null")) {
                                        ctNos.add("");
                                    } else {
                                        ctNos.add(subJsonObject.getString("MP_CTNO"));
                                    }

                                    if (subJsonObject.getString("MP_CTNM").equals("null")) {
                                        ctNames.add("");
                                    } else {
                                        ctNames.add(subJsonObject.getString("MP_CTNM"));
                                    }

                                    if (subJsonObject.getString("MP_RATE_NM").equals("null")) {
                                        rateNames.add("");
                                    } else {
                                        rateNames.add(subJsonObject.getString("MP_RATE_NM"));
                                    }

                                    if (subJsonObject.getString("MP_SUMCOST").equals("null")) {
                                        totalCosts.add("0");
                                    } else {
                                        totalCosts.add(subJsonObject.getString("MP_SUMCOST"));
                                    }

                                    if (subJsonObject.getString("MP_SUMCOST").equals("null")) {
                                        taxCosts.add("0");
                                    } else {
                                        taxCosts.add(subJsonObject.getString("MP_SUMCOST"));
                                    }

                                    if (subJsonObject.getString("MP_SUMCOST").equals("null")) {
                                        grandTotals.add("0");
                                    } else {
                                        grandTotals.add(subJsonObject.getString("MP_SUMCOST"));
                                    }

                                    if (subJsonObject.getString("MP_SUMCOST").equals("null")) {
                                        talRecs.add("0");
                                    } else {
                                        talRecs.add(subJsonObject.getString("MP_SUMCOST"));
                                    }

                                    if (subJsonObject.getString("MP_SUMCOST").equals("null")) {
                                        talSums.add("0");
                                    } else {
                                        talSums.add(subJsonObject.getString("MP_SUMCOST"));
                                    }

                                    // Numeric columns such as the decimal counts get "0" instead
                                    // of "null", so later number parsing of these strings has a
                                    // value to work with.
                                    if (subJsonObject.getString("MP_UDEC").equals("null")) {
                                        udecs.add("0");
                                    } else {
                                        udecs.add(subJsonObject.getString("MP_UDEC"));
                                    }

                                    if (subJsonObject.getString("MP_TDEC").equals("null")) {
                                        tdecs.add("0");
                                    } else {
                                        tdecs.add(subJsonObject.getString("MP_TDEC"));
                                    }

                                    if (subJsonObject.getString("MP_SDEC").equals("null")) {
                                        sdecs.add("0");
                                    } else {
                                        sdecs.add(subJsonObject.getString("MP_SDEC"));
                                    }

                                    if (subJsonObject.getString("MP_CTNO").equals("null")) {
                                        contacts.add("0");
                                    } else {
                                        contacts.add(subJsonObject.getString("MP_CTNO"));
                                    }

                                    // Each column keeps its own default for "null", and these are
                                    // the same in all four parsing blocks.
                                    if (subJsonObject.getString("MP_SKNO").equals("null")) {
                                        skNos.add("0");
                                    } else {
                                        skNos.add(subJsonObject.getString("MP_SKNO"));
                                    }
                                    if (subJsonObject.getString("MP_SKNM").equals("null")) {
                                        skNames.add("0");
                                    } else {
                                        skNames.add(subJsonObject.getString("MP_SKNM"));
                                    }
                                    if (subJsonObject.getString("MP_AQTY").equals("null")) {
                                        qtys.add("0");
                                    } else {
                                        qtys.add(subJsonObject.getString("MP_AQTY"));
                                    }
                                    // A key that is missing throws from getString and ends the
                                    // whole parse in the catch below.
                                    if (subJsonObject.getString("MP_WRNO").equals("null")) {
                                        wrNos.add("");
                                    } else {
                                        wrNos.add(subJsonObject.getString("MP_WRNO"));
                                    }
                                    if (subJsonObject.getString("MP_SKDH").equals("null")) {
                                        skDhs.add("");
                                    } else {
                                        skDhs.add(subJsonObject.getString("MP_SKDH"));
                                    }
                                    if (subJsonObject.getString("MP_BZCNO").equals("null")) {
                                        bzcNos.add("");
                                    } else {
                                        bzcNos.add(subJsonObject.getString("MP_BZCNO"));
                                    }
                                    if (subJsonObject.getString("MP_ZCNO").equals("null")) {
                                        zcNos.add("");
                                    } else {
                                        zcNos.add(subJsonObject.getString("MP_ZCNO"));
                                    }
                                } else {
                                    // For any total above one, LYDATATITLE is parsed as an array
                                    // of row objects.
                                    JSONArray jsonArray = new JSONArray(lydatatitle);//另一JsonArray格式
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        // Each element is read back as a string and parsed as its
                                        // own object. The same column checks as in the single-row
                                        // case then append one entry per list.
                                        JSONObject subJsonObject = new JSONObject(jsonArray.getString(i));
                                        if (subJsonObject.getString("MP_NO").equals("null")) {
                                            mpNos.add("");
                                        } else {
                                            mpNos.add(subJsonObject.getString("MP_NO"));
                                        }

                                        if (subJsonObject.getString("MP_DATE").equals("null")) {
                                            mpDates.add("");
                                        } else {
                                            mpDates.add(subJsonObject.getString("MP_DATE"));
                                        }

                                        if (subJsonObject.getString("MP_CTNO").equals("null")) {
                                            ctNos.add("");
                                        } else {
                                            ctNos.add(subJsonObject.getString("MP_CTNO"));
                                        }

                                        if (subJsonObject.getString("MP_CTNM").equals("null")) {
                                            ctNames.add("");
                                        } else {
                                            ctNames.add(subJsonObject.getString("MP_CTNM"));
                                        }

                                        if (subJsonObject.getString("MP_RATE_NM").equals("null")) {
                                            rateNames.add("");
                                        } else {
                                            rateNames.add(subJsonObject.getString("MP_RATE_NM"));
                                        }

                                        if (subJsonObject.getString("MP_SUMCOST").equals("null")) {
                                            totalCosts.add("0");
                                        } else {
                                            totalCosts.add(subJsonObject.getString("MP_SUMCOST"));
                                        }

                                        if (subJsonObject.getString("MP_SUMCOST").equals("null")) {
                                            taxCosts.add("0");
                                        } else {
                                            taxCosts.add(subJsonObject.getString("MP_SUMCOST"));
                                        }

                                        if (subJsonObject.getString("MP_SUMCOST").equals("null")) {
                                            grandTotals.add("0");
                                        } else {
                                            grandTotals.add(subJsonObject.getString("MP_SUMCOST"));
                                        }

                                        if (subJsonObject.getString("MP_SUMCOST").equals("null")) {
                                            talRecs.add("0");
                                        } else {
                                            talRecs.add(subJsonObject.getString("MP_SUMCOST"));
                                        }

                                        if (subJsonObject.getString("MP_SUMCOST").equals("null")) {
                                            talSums.add("0");
                                        } else {
                                            talSums.add(subJsonObject.getString("MP_SUMCOST"));
                                        }

                                        if (subJsonObject.getString("MP_UDEC").equals("null")) {
                                            udecs.add("0");
                                        } else {
                                            udecs.add(subJsonObject.getString("MP_UDEC"));
                                        }

                                        if (subJsonObject.getString("MP_TDEC").equals("null")) {
                                            tdecs.add("0");
                                        } else {
                                            tdecs.add(subJsonObject.getString("MP_TDEC"));
                                        }

                                        if (subJsonObject.getString("MP_SDEC").equals("null")) {
                                            sdecs.add("0");
                                        } else {
                                            sdecs.add(subJsonObject.getString("MP_SDEC"));
                                        }

                                        if (subJsonObject.getString("MP_CTNO").equals("null")) {
                                            contacts.add("0");
                                        } else {
                                            contacts.add(subJsonObject.getString("MP_CTNO"));
                                        }

                                        if (subJsonObject.getString("MP_SKNO").equals("null")) {
                                            skNos.add("0");
                                        } else {
                                            skNos.add(subJsonObject.getString("MP_SKNO"));
                                        }
                                        if (subJsonObject.getString("MP_SKNM").equals("null")) {
                                            skNames.add("0");
                                        } else {
                                            skNames.add(subJsonObject.getString("MP_SKNM"));
                                        }
                                        if (subJsonObject.getString("MP_AQTY").equals("null")) {
                                            qtys.add("0");
                                        } else {
                                            qtys.add(subJsonObject.getString("MP_AQTY"));
                                        }
                                        if (subJsonObject.getString("MP_WRNO").equals("null")) {
                                            wrNos.add("");
                                        } else {
                                            wrNos.add(subJsonObject.getString("MP_WRNO"));
                                        }
                                        if (subJsonObject.getString("MP_SKDH").equals("null")) {
                                            skDhs.add("");
                                        } else {
                                            skDhs.add(subJsonObject.getString("MP_SKDH"));
                                        }
                                        if (subJsonObject.getString("MP_BZCNO").equals("null")) {
                                            bzcNos.add("");
                                        } else {
                                            bzcNos.add(subJsonObject.getString("MP_BZCNO"));
                                        }
                                        if (subJsonObject.getString("MP_ZCNO").equals("null")) {
                                            zcNos.add("");
                                        } else {
                                            zcNos.add(subJsonObject.getString("MP_ZCNO"));
                                        }
                                    }
                                }
                                // Code 2 is sent once all rows are appended. The handler then
                                // rebinds the adapter, or leaves the screen if mpNos is still
                                // empty.
                                Message msg = new Message();
                                msg.obj = 2;
                                uiHandler.sendMessage(msg);
                            }
                        } else {
                            // A non-zero errnum is reported the same way as a failed call.
                            Message msg = new Message();
                            msg.obj = 0;
                            uiHandler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        // Any parse failure sends code 1, not 0, so it shows "no results" rather
                        // than a connection failure. Rows appended before the failure stay in the
                        // lists.
                        Log.e("TAG", "QueryListFragment LyDataOut : " + e.toString());
                        Message msg = new Message();
                        msg.obj = 1;
                        uiHandler.sendMessage(msg);
                    }
                }
            }
        }
    }

    //清單下一頁讀取
    class NextPageThread extends Thread {
        @Override
        public void run() {
            super.run();
            ServiceRequest request = new ServiceRequest();
            ErpWebServiceClient.requestPassKeyAppFromSession(request);
            // Unlike the initial load, a failure here keeps the user on the list.
            if (request.resultCode == 99) {
                Message msg = new Message();
                msg.obj = 99;
                uiHandler.sendMessage(msg);
            } else {
                try {
                    if (Integer.parseInt(request.passKey) < 0) {//session錯誤
                        // errorCode is set before code 99 is sent, so the handler's session-error
                        // branch runs and pageIndex is not decremented.
                        errorCode = Integer.parseInt(request.passKey);
                        Message msg = new Message();
                        msg.obj = 99;
                        uiHandler.sendMessage(msg);
                        return;
                    }

                } catch (Exception e) {
                    Log.e("Login", "Login : " + e.toString());
                    Message msg = new Message();
                    msg.obj = 99;
                    uiHandler.sendMessage(msg);
                    return;
                }

                // Must match the akdCode used for page one of the same list type.
                switch (listType) {
                    case 0:
                        request.akdCode = "0000AB";
                        break;
                    case 1:
                        request.akdCode = "0000AC";
                        break;
                    case 2:
                        request.akdCode = "0000AD";
                        break;
                }
                // The paging call names no fields or filter. It sends the pickMatName from the
                // first response together with the page number.
                request.tmpName = pickMatName;
                request.pageNo = pageIndex;
                // Fills request.response and resultCode for this page.
                ErpWebServiceClient.dataPageForJson(request);
                if (request.resultCode == 99) {
                    Message msg = new Message();
                    msg.obj = 99;
                    uiHandler.sendMessage(msg);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(request.response);
                        jsonObject = new JSONObject(jsonObject.getString("DocumentElement"));
                        // Nested the same way as the first response, but with no LYDATAOUT or
                        // total count read here.
                        String lydatatitle = jsonObject.getString("LYDATATITLE");

                        // A page holding one row comes as a single object, more rows as an array.
                        if (!lydatatitle.contains("[")) {
                            JSONObject subJsonObject = new JSONObject(lydatatitle);
                            // Rows are appended to the end, so earlier pages stay in place and
                            // positions keep matching across all the lists.
                            if (subJsonObject.getString("MP_NO").equals("null")) {
                                mpNos.add("");
                            } else {
                                mpNos.add(subJsonObject.getString("MP_NO"));
                            }

                            if (subJsonObject.getString("MP_DATE").equals("null")) {
                                mpDates.add("");
                            } else {
                                mpDates.add(subJsonObject.getString("MP_DATE"));
                            }

                            if (subJsonObject.getString("MP_CTNO").equals("null")) {
                                ctNos.add("");
                            } else {
                                ctNos.add(subJsonObject.getString("MP_CTNO"));
                            }

                            if (subJsonObject.getString("MP_CTNM").equals("null")) {
                                ctNames.add("");
                            } else {
                                ctNames.add(subJsonObject.getString("MP_CTNM"));
                            }

                            if (subJsonObject.getString("MP_RATE_NM").equals("null")) {
                                rateNames.add("");
                            } else {
                                rateNames.add(subJsonObject.getString("MP_RATE_NM"));
                            }

                            // Columns are checked and defaulted exactly as on the first page, so
                            // rows from every page look alike.
                            if (subJsonObject.getString("MP_SUMCOST").equals("null")) {
                                totalCosts.add("0");
                            } else {
                                totalCosts.add(subJsonObject.getString("MP_SUMCOST"));
                            }

                            if (subJsonObject.getString("MP_SUMCOST").equals("null")) {
                                taxCosts.add("0");
                            } else {
                                taxCosts.add(subJsonObject.getString("MP_SUMCOST"));
                            }

                            if (subJsonObject.getString("MP_SUMCOST").equals("null")) {
                                grandTotals.add("0");
                            } else {
                                grandTotals.add(subJsonObject.getString("MP_SUMCOST"));
                            }

                            if (subJsonObject.getString("MP_SUMCOST").equals("null")) {
                                talRecs.add("0");
                            } else {
                                talRecs.add(subJsonObject.getString("MP_SUMCOST"));
                            }

                            if (subJsonObject.getString("MP_SUMCOST").equals("null")) {
                                talSums.add("0");
                            } else {
                                talSums.add(subJsonObject.getString("MP_SUMCOST"));
                            }

                            if (subJsonObject.getString("MP_UDEC").equals("null")) {
                                udecs.add("0");
                            } else {
                                udecs.add(subJsonObject.getString("MP_UDEC"));
                            }

                            if (subJsonObject.getString("MP_TDEC").equals("null")) {
                                tdecs.add("0");
                            } else {
                                tdecs.add(subJsonObject.getString("MP_TDEC"));
                            }

                            if (subJsonObject.getString("MP_SDEC").equals("null")) {
                                sdecs.add("0");
                            } else {
                                sdecs.add(subJsonObject.getString("MP_SDEC"));
                            }

                            if (subJsonObject.getString("MP_CTNO").equals("null")) {
                                contacts.add("0");
                            } else {
                                contacts.add(subJsonObject.getString("MP_CTNO"));
                            }

                            if (subJsonObject.getString("MP_SKNO").equals("null")) {
                                skNos.add("0");
                            } else {
                                skNos.add(subJsonObject.getString("MP_SKNO"));
                            }
                            if (subJsonObject.getString("MP_SKNM").equals("null")) {
                                skNames.add("0");
                            } else {
                                skNames.add(subJsonObject.getString("MP_SKNM"));
                            }
                            if (subJsonObject.getString("MP_AQTY").equals("null")) {
                                qtys.add("0");
                            } else {
                                qtys.add(subJsonObject.getString("MP_AQTY"));
                            }
                            if (subJsonObject.getString("MP_WRNO").equals("null")) {
                                wrNos.add("");
                            } else {
                                wrNos.add(subJsonObject.getString("MP_WRNO"));
                            }
                            if (subJsonObject.getString("MP_SKDH").equals("null")) {
                                skDhs.add("");
                            } else {
                                skDhs.add(subJsonObject.getString("MP_SKDH"));
                            }
                            if (subJsonObject.getString("MP_BZCNO").equals("null")) {
                                bzcNos.add("");
                            } else {
                                bzcNos.add(subJsonObject.getString("MP_BZCNO"));
                            }
                            if (subJsonObject.getString("MP_ZCNO").equals("null")) {
                                zcNos.add("");
                            } else {
                                zcNos.add(subJsonObject.getString("MP_ZCNO"));
                            }
                        } else {
                            // A page with several rows is parsed as an array, one object per row.
                            JSONArray jsonArray = new JSONArray(lydatatitle);//另一JsonArray格式
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each element is read as a string and parsed as its own object
                                // before its columns are appended.
                                JSONObject subJsonObject = new JSONObject(jsonArray.getString(i));
                                if (subJsonObject.getString("MP_NO").equals("null")) {
                                    mpNos.add("");
                                } else {
                                    mpNos.add(subJsonObject.getString("MP_NO"));
                                }

                                if (subJsonObject.getString("MP_DATE").equals("null")) {
                                    mpDates.add("");
                                } else {
                                    mpDates.add(subJsonObject.getString("MP_DATE"));
                                }

                                if (subJsonObject.getString("MP_CTNO").equals("null")) {
                                    ctNos.add("");
                                } else {
                                    ctNos.add(subJsonObject.getString("MP_CTNO"));
                                }

                                if (subJsonObject.getString("MP_CTNM").equals("null")) {
                                    ctNames.add("");
                                } else {
                                    ctNames.add(subJsonObject.getString("MP_CTNM"));
                                }

                                if (subJsonObject.getString("MP_RATE_NM").equals("null")) {
                                    rateNames.add("");
                                } else {
                                    rateNames.add(subJsonObject.getString("MP_RATE_NM"));
                                }

                                if (subJsonObject.getString("MP_SUMCOST").equals("null")) {
                                    totalCosts.add("0");
                                } else {
                                    totalCosts.add(subJsonObject.getString("MP_SUMCOST"));
                                }

                                if (subJsonObject.getString("MP_SUMCOST").equals("null")) {
                                    taxCosts.add("0");
                                } else {
                                    taxCosts.add(subJsonObject.getString("MP_SUMCOST"));
                                }

                                if (subJsonObject.getString("MP_SUMCOST").equals("null")) {
                                    grandTotals.add("0");
                                } else {
                                    grandTotals.add(subJsonObject.getString("MP_SUMCOST"));
                                }

                                if (subJsonObject.getString("MP_SUMCOST").equals("null")) {
                                    talRecs.add("0");
                                } else {
                                    talRecs.add(subJsonObject.getString("MP_SUMCOST"));
                                }

                                if (subJsonObject.getString("MP_SUMCOST").equals("null")) {
                                    talSums.add("0");
                                } else {
                                    talSums.add(subJsonObject.getString("MP_SUMCOST"));
                                }

                                if (subJsonObject.getString("MP_UDEC").equals("null")) {
                                    udecs.add("0");
                                } else {
                                    udecs.add(subJsonObject.getString("MP_UDEC"));
                                }

                                if (subJsonObject.getString("MP_TDEC").equals("null")) {
                                    tdecs.add("0");
                                } else {
                                    tdecs.add(subJsonObject.getString("MP_TDEC"));
                                }

                                if (subJsonObject.getString("MP_SDEC").equals("null")) {
                                    sdecs.add("0");
                                } else {
                                    sdecs.add(subJsonObject.getString("MP_SDEC"));
                                }

                                if (subJsonObject.getString("MP_CTNO").equals("null")) {
                                    contacts.add("0");
                                } else {
                                    contacts.add(subJsonObject.getString("MP_CTNO"));
                                }

                                if (subJsonObject.getString("MP_SKNO").equals("null")) {
                                    skNos.add("0");
                                } else {
                                    skNos.add(subJsonObject.getString("MP_SKNO"));
                                }
                                if (subJsonObject.getString("MP_SKNM").equals("null")) {
                                    skNames.add("0");
                                } else {
                                    skNames.add(subJsonObject.getString("MP_SKNM"));
                                }
                                if (subJsonObject.getString("MP_AQTY").equals("null")) {
                                    qtys.add("0");
                                } else {
                                    qtys.add(subJsonObject.getString("MP_AQTY"));
                                }
                                if (subJsonObject.getString("MP_WRNO").equals("null")) {
                                    wrNos.add("");
                                } else {
                                    wrNos.add(subJsonObject.getString("MP_WRNO"));
                                }
                                if (subJsonObject.getString("MP_SKDH").equals("null")) {
                                    skDhs.add("");
                                } else {
                                    skDhs.add(subJsonObject.getString("MP_SKDH"));
                                }
                                if (subJsonObject.getString("MP_BZCNO").equals("null")) {
                                    bzcNos.add("");
                                } else {
                                    bzcNos.add(subJsonObject.getString("MP_BZCNO"));
                                }
                                if (subJsonObject.getString("MP_ZCNO").equals("null")) {
                                    zcNos.add("");
                                } else {
                                    zcNos.add(subJsonObject.getString("MP_ZCNO"));
                                }
                            }
                        }
                        // Code 2 makes the handler rebind the adapter over the longer lists and
                        // stop the footer.
                        Message msg = new Message();
                        msg.obj = 2;
                        uiHandler.sendMessage(msg);
                    } catch (Exception e) {
                        // A parse failure is reported as code 99. Rows appended before the failure
                        // stay, and the handler rolls pageIndex back by one.
                        Log.e("TAG", "Exception : " + e.toString());
                        Message msg = new Message();
                        msg.obj = 99;
                        uiHandler.sendMessage(msg);
                    }
                }
            }
        }
    }
}
