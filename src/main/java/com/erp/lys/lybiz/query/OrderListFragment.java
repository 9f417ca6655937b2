/*
 * Shows a paged list of ERP records for one of three list types, chosen by the "which" argument,
 * and fetches the rows from ErpWebServiceClient on background threads. Each worker thread fills
 * sixteen parallel string lists and then posts a Message whose integer obj tells the Handler what
 * to do on the UI thread: 0 means failure and go back, 1 means no results and go back, 99 means a
 * failed page load that stays on the list, and 2 means show the rows. QueryListThread loads the
 * first page and records the paging name and the total count. LoadMoreThread needs both of those
 * and appends later pages. The loading flag allows only one load-more at a time. Tapping a row
 * opens a detail fragment, and the shared plus button opens an insert fragment.
 */
package com.erp.lys.lybiz.query;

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
 * The fragment is the listener for both the pull-to-refresh callback (onRefresh) and the list's
 * load-more callback (onLoadMore), so both come back into the same shared lists and paging fields.
 */
public class OrderListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMoreListener {

    private SwipeRefreshLayout refreshLayout; //刷新
    private LoadMoreListView listView; //List对象
    private View rootView;
    private QuoteQueryAdapter adapter;
    private String pageName; //分页名称
    /**
     * True when no load-more request is running. onLoadMore sets it to false before it starts
     * LoadMoreThread, and every message the Handler receives sets it back to true, so a second
     * scroll to the end while a page is loading does nothing.
     */
    private boolean loading = true;
    /**
     * The page is 1-based. onLoadMore raises it before LoadMoreThread reads it, the Handler lowers
     * it again on outcome 99, and onRefresh and the stateFlag reload set it back to 1.
     */
    private int pageNo = 1; //当前页数，默认取第1页数据
    /**
     * Sent as recordCount in the first query and used as the divisor for totalPages, so one value
     * controls both.
     */
    private int pageSize = 15; //每一页提取资料的笔数，默认为15
    /**
     * Set only by QueryListThread from itotrec. For example, 31 records with pageSize 15 gives
     * ceil(2.067) = 3. It stays 0 until the first query succeeds, so onLoadMore stops at the first
     * increment.
     */
    private int totalPages = 0; //总页数
    /**
     * The sixteen lists from here on are parallel columns, and index i in every list is the same
     * record. Each parse step adds exactly one entry to every list per record, and the click
     * listener reads all of them at one position, so their sizes must stay equal.
     */
    private List<String> orNos = new ArrayList<String>();
    private List<String> orDate1s = new ArrayList<String>();
    private List<String> orDate2s = new ArrayList<String>();
    private List<String> ctNos = new ArrayList<String>();
    private List<String> ctNames = new ArrayList<String>();
    private List<String> sums = new ArrayList<String>();
    private List<String> tdecs = new ArrayList<String>();
    private List<String> udecs = new ArrayList<String>();
    private List<String> sdecs = new ArrayList<String>();
    private List<String> rateNames = new ArrayList<String>();
    private List<String> rates = new ArrayList<String>();
    private List<String> remarks = new ArrayList<String>();
    private List<String> taxes = new ArrayList<String>();
    private List<String> customers = new ArrayList<String>();
    private List<String> makers = new ArrayList<String>();
    private List<String> salesmen = new ArrayList<String>();
    /**
     * The count from the server's itotrec, kept as text. It is shown as "(n)" in MainActivity's
     * count text, and it stays empty until the first query answers.
     */
    private String totalRecords = ""; //总记录数
    /**
     * whereClause and searchValue come from the "irWhere" and "irval" arguments and are sent
     * unchanged as the first query's whereClause and whereValue.
     */
    private String whereClause = "";
    private String searchValue = ""; //传递的查询字段
    /**
     * Read from the "which" argument. Only the values 0, 1 and 2 choose a title, a program code
     * and an adapter display mode. It is also passed on as "which" to the fragments this one
     * opens.
     */
    private int listType = 0;
    /**
     * Written by the worker threads and read and cleared on the Handler's thread. It holds the
     * negative status code parsed from the session pass key.
     */
    private int errorCode = 0;
    //处理功能
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // Every outcome ends the progress dialog and allows load-more again, whether it is
                // a success or a failure.
                MainActivity.hideProgress();
                loading = true;
                // errorCode is checked before msg.obj. The worker threads set it from a negative
                // status code, and it is reset to zero after this switch, so only the message
                // that carries it ends here.
                if (errorCode != 0) {
                    // Codes -12 and -11 clear MainActivity's fragment stack, start LoginActivity
                    // and finish the current activity. Codes -4 to -1 show their own message and
                    // go back one screen.
                    switch (errorCode) {
                        case -12:
                            Toast.makeText(getActivity(), getResources().getString(R.string.connection_failed7), Toast.LENGTH_SHORT).show();
                            MainActivity.clearFragmentStack();
                            //返回 LoginActivity
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                            getActivity().finish();
                            break;
                        case -11:
                            Toast.makeText(getActivity(), getResources().getString(R.string.connection_failed6), Toast.LENGTH_SHORT).show();
                            MainActivity.clearFragmentStack();
                            //返回 LoginActivity
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                            getActivity().finish();
                            break;
                        case -4:
                            Toast.makeText(getActivity(), getResources().getString(R.string.connection_failed4), Toast.LENGTH_SHORT).show();
                            getActivity().onBackPressed();
                            break;
                        case -3:
                            Toast.makeText(getActivity(), getResources().getString(R.string.connection_failed3), Toast.LENGTH_SHORT).show();
                            getActivity().onBackPressed();
                            break;
                        case -2:
                            Toast.makeText(getActivity(), getResources().getString(R.string.connection_failed2), Toast.LENGTH_SHORT).show();
                            getActivity().onBackPressed();
                            break;
                        case -1:
                            Toast.makeText(getActivity(), getResources().getString(R.string.connection_failed1), Toast.LENGTH_SHORT).show();
                            getActivity().onBackPressed();
                            break;
                        case 0:
                            Toast.makeText(getActivity(), getResources().getString(R.string.account_password_is_incorrect), Toast.LENGTH_SHORT).show();
                            getActivity().onBackPressed();
                            break;
                    }
                    errorCode = 0;
                    return;
                }
                // msg.obj holds a boxed Integer set by the threads, so equals(0) compares it with
                // Integer 0. Outcome 0 comes from a session failure, a transport failure or a
                // non-zero errnum.
                if (msg.obj.equals(0)) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.connection_failed), Toast.LENGTH_SHORT).show();
                    getActivity().onBackPressed();
                } else if (msg.obj.equals(1)) {
                    // Outcome 1 means the query returned zero records or the first page could not
                    // be parsed, so the user is sent back to the search screen.
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_results), Toast.LENGTH_SHORT).show();
                    getActivity().onBackPressed();

                } else if (msg.obj.equals(99)) {
                    // Undoes the increment made in onLoadMore, so the next scroll to the end asks
                    // for the same page again. For example, a failed page 3 leaves pageNo at 2.
                    --pageNo;
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.connection_failed), Toast.LENGTH_SHORT).show();
                    // Both indicators are cleared because outcome 99 comes only from
                    // LoadMoreThread, and the list must stay usable.
                    refreshLayout.setRefreshing(false); //刷新状态恢复
                    listView.onLoadMoreComplete();
                } else if (orNos.size() == 0) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_results), Toast.LENGTH_SHORT).show();
                    getActivity().onBackPressed();
                } else {
                    // A new adapter is built from the lists on each success. The last
                    // argument is the display mode per listType (0 to 2, 1 to 3, 2 to 4) and must
                    // match the mapping in setupView. A listType outside 0..2 leaves adapter as it
                    // was.
                    switch (listType) {
                        case 0:
                            adapter = new QuoteQueryAdapter(getActivity(), orNos, orDate1s, sums, ctNames, 2);
                            break;
                        case 1:
                            adapter = new QuoteQueryAdapter(getActivity(), orNos, orDate1s, sums, ctNames, 3);
                            break;
                        case 2:
                            adapter = new QuoteQueryAdapter(getActivity(), orNos, orDate1s, sums, ctNames, 4);
                            break;
                    }
                    // totalRecords is the server total, not the number of rows loaded so far. With
                    // 31 records and one page loaded, it still shows "(31)".
                    MainActivity.setCountText("(" + totalRecords + ")");
                    listView.setAdapter(adapter);
                    // Called after every new adapter, both here and in the reuse branch of
                    // setupView.
                    listView.resetFooter();
                    adapter.notifyDataSetChanged(); //更新 GUI
                    // Success can come from onRefresh or from onLoadMore, so both the swipe
                    // indicator and the list's load-more state are ended here.
                    refreshLayout.setRefreshing(false); //刷新状态恢复
                    listView.onLoadMoreComplete();
                }
            } catch (Exception e) {
                // Any exception raised while handling is only logged, so that message leaves the
                // screen in whatever state it had reached.
                Log.e("handlerException", e.toString());
            }
        }
    };

    /**
     * Runs on every onCreateView. It binds the views, reads the arguments, then either fetches,
     * reloads or reshows the stored rows, and finally takes over the shared plus button.
     */
    private void setupView() {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_google_and_loadmore_refresh_layout);
        listView = (LoadMoreListView) rootView.findViewById(R.id.infolistview);

        // The progress dialog is shown before the branch below. It is hidden either by the Handler
        // when a thread answers or directly in the reuse branch.
        MainActivity.showProgress();
        listView.setOnRefreshListener(this);
        refreshLayout.setOnRefreshListener(this);
        // Turning the layout off stops its own pull gesture. The layout is still used afterwards
        // to show and clear the refreshing state.
        refreshLayout.setEnabled(false);
        listView.setScrollbarFadingEnabled(false); //不让滚动侧拉条消失
        listView.setOnItemClickListener(itemClickListener);

        // Without arguments, the field defaults stay as they are. With a bundle, a missing string
        // key sets the field to null (Bundle.getString), and a missing "which" sets listType to 0
        // (Bundle.getInt).
        Bundle bundle = getArguments();
        if (bundle != null) {
            searchValue = bundle.getString("irval");
            whereClause = bundle.getString("irWhere");
            listType = bundle.getInt("which");
        }

        // A listType outside 0 to 2 leaves the title unchanged.
        switch (listType) {
            case 0:
                MainActivity.showTitleText(getResources().getString(R.string.nav_quoted_price));
                break;
            case 1:
                MainActivity.showTitleText(getResources().getString(R.string.purchase));
                break;
            case 2:
                MainActivity.showTitleText(getResources().getString(R.string.customer_orders));
                break;
        }

        // The lists are fields of this instance, so they survive the view being rebuilt. Empty
        // lists mean the first show, so page 1 is fetched. MainActivity.stateFlag forces a full
        // reload. Otherwise the stored rows are shown again without a request, and the progress
        // dialog is hidden here because no message will arrive.
        if (orNos.size() == 0) {
            new QueryListThread().start();
        } else if (MainActivity.stateFlag) {
            // Every parallel list is cleared together, so the columns stay the same length before
            // new rows arrive.
            orNos.clear();
            orDate1s.clear();
            orDate2s.clear();
            ctNos.clear();
            ctNames.clear();
            sums.clear();
            tdecs.clear();
            udecs.clear();
            sdecs.clear();
            rateNames.clear();
            rates.clear();
            remarks.clear();
            taxes.clear();
            customers.clear();
            makers.clear();
            salesmen.clear();
            pageNo = 1;
            // The adapter is attached to the now empty lists, so the old rows disappear while the
            // reload runs. The mode numbers must match the ones used in the Handler.
            switch (listType) {
                case 0:
                    adapter = new QuoteQueryAdapter(getActivity(), orNos, orDate1s, sums, ctNames, 2);
                    break;
                case 1:
                    adapter = new QuoteQueryAdapter(getActivity(), orNos, orDate1s, sums, ctNames, 3);
                    break;
                case 2:
                    adapter = new QuoteQueryAdapter(getActivity(), orNos, orDate1s, sums, ctNames, 4);
                    break;
            }
            listView.setAdapter(adapter);
            new QueryListThread().start();
            // stateFlag is cleared after the thread starts, so the next time this view is rebuilt
            // it reuses the rows unless something sets the flag again.
            MainActivity.stateFlag = false;
        } else {
            // No thread runs in this branch, so no message will hide the progress dialog; it is
            // hidden here instead.
            MainActivity.hideProgress();
            switch (listType) {
                case 0:
                    adapter = new QuoteQueryAdapter(getActivity(), orNos, orDate1s, sums, ctNames, 2);
                    break;
                case 1:
                    adapter = new QuoteQueryAdapter(getActivity(), orNos, orDate1s, sums, ctNames, 3);
                    break;
                case 2:
                    adapter = new QuoteQueryAdapter(getActivity(), orNos, orDate1s, sums, ctNames, 4);
                    break;
            }
            listView.setAdapter(adapter);
            listView.resetFooter();
        }

        // The plus button belongs to MainActivity and is shared. Each setupView call replaces its
        // listener, so a tap opens the insert fragment with this fragment's listType.
        MainActivity.getPlusButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                QuoteInsertQueryFragment quoteInsertQueryFragment = new QuoteInsertQueryFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("which", listType);
                quoteInsertQueryFragment.setArguments(bundle);
                transaction.replace(R.id.id_content, quoteInsertQueryFragment);
                // This fragment is handed to MainActivity.pushFragment before the replace is
                // committed, which is the same order the item click listener uses.
                MainActivity.pushFragment(OrderListFragment.this);
                transaction.commit();
            }
        });
    }

    /**
     * position indexes every parallel list, so it relies on all sixteen lists having the same size
     * as the adapter's data.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Clearing stateFlag means that when this fragment's view is rebuilt after the detail
            // screen, setupView takes the reuse branch and keeps the loaded pages, unless
            // something else sets the flag.
            MainActivity.stateFlag = false;
            QuotedPriceInfoFragment quotedPriceInfoFragment = new QuotedPriceInfoFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putString("or_date1", orDate1s.get(position));
            bundle.putString("or_date2", orDate2s.get(position));
            bundle.putString("or_ctno", ctNos.get(position));
            bundle.putString("or_ctname", ctNames.get(position));
            bundle.putString("or_sum", sums.get(position));
            bundle.putString("or_no", orNos.get(position));
            bundle.putString("or_rem", remarks.get(position));
            bundle.putString("or_rate_nm", rateNames.get(position));
            bundle.putString("or_tdec", tdecs.get(position));
            bundle.putString("or_udec", udecs.get(position));
            bundle.putString("or_sdec", sdecs.get(position));
            bundle.putString("or_tax", taxes.get(position));
            bundle.putString("or_rate", rates.get(position));
            bundle.putString("or_cust", customers.get(position));
            bundle.putString("or_maker", makers.get(position));
            bundle.putString("or_sales", salesmen.get(position));
            Log.d("or_cust_List", customers.toString());
            // listType goes on as "which", so the detail fragment works with the same one of the
            // three list types.
            bundle.putInt("which", listType);
            quotedPriceInfoFragment.setArguments(bundle);
            transaction.replace(R.id.id_content, quotedPriceInfoFragment);
            MainActivity.pushFragment(OrderListFragment.this);
            transaction.commit();
        }
    };

    @Override
    public void onRefresh() {
        // When offline, only the spinner is stopped and the current rows stay. When online, all
        // columns are cleared, the list goes back to page 1, and the Handler builds a new adapter
        // when the first page arrives.
        if (MainActivity.isNetworkAvailable()) {
            orNos.clear();
            orDate1s.clear();
            orDate2s.clear();
            ctNos.clear();
            ctNames.clear();
            sums.clear();
            tdecs.clear();
            udecs.clear();
            sdecs.clear();
            rateNames.clear();
            rates.clear();
            remarks.clear();
            taxes.clear();
            customers.clear();
            makers.clear();
            salesmen.clear();
            pageNo = 1;
            new QueryListThread().start();
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onLoadMore() {
        // There are three exits: no network, a load already running (loading is false), or no
        // further page. Each one calls onLoadMoreComplete so the list leaves its loading state.
        if (!MainActivity.isNetworkAvailable()) {
            listView.onLoadMoreComplete();
        } else if (!loading) {
            listView.onLoadMoreComplete();
        } else {
            loading = false;
            // pageNo is raised before the page check and before LoadMoreThread reads it. For
            // example, with totalPages 3 and pageNo 2, it becomes 3 and the thread starts; from
            // pageNo 3 it becomes 4, and the "already at the end" toast is shown.
            ++pageNo;
            if (pageNo <= totalPages) {
                new LoadMoreThread().start();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.already_in_the_end), Toast.LENGTH_SHORT).show();
                listView.onLoadMoreComplete();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment instance and its lists outlive the view, so the count text is restored from
        // totalRecords before setupView decides whether to fetch.
        rootView = inflater.inflate(R.layout.quoted_price_list, container, false);
        MainActivity.setCountText("(" + totalRecords + ")");
        setupView();
        return rootView;
    }

    /**
     * Loads the first page. It gets a session pass key, sends the field list and the query
     * condition, reads errnum, the paging name and the total from LYDATAOUT, and appends the
     * LYDATATITLE rows. Every failure posts outcome 0 or 1; only a full parse posts 2.
     */
    class QueryListThread extends Thread {
        @Override
        public void run() {
            super.run();
            //取得SessionID,取得连接状态码
            ServiceRequest sr = new ServiceRequest();
            ErpWebServiceClient.requestPassKeyAppFromSession(sr);
            // resultCode 99 from the service client is treated as a connection failure, which is
            // outcome 0.
            if (sr.resultCode == 99) {
                Message msgF = new Message();
                msgF.obj = 0;
                handler.sendMessage(msgF);
            } else {
                try {
                    // The pass key must be numeric. A negative value is a status code: it is
                    // stored in errorCode before the message is sent, so the Handler sees it
                    // first. A non-numeric key is caught and also posts outcome 0.
                    if (Integer.parseInt(sr.passKey) < 0) {
                        errorCode = Integer.parseInt(sr.passKey);
                        Message msgF = new Message();
                        msgF.obj = 0;
                        handler.sendMessage(msgF);
                        return;
                    }
                } catch (Exception e) {
                    Log.e("Login", "Login : " + e.toString());
                    Message msgF = new Message();
                    msgF.obj = 0;
                    handler.sendMessage(msgF);
                    return;
                }
                // Program id per listType. This must match the switch in LoadMoreThread. A
                // listType outside 0..2 leaves akdCode unset.
                switch (listType) {
                    case 0:
                        sr.akdCode = "0000A5"; //程序代号
                        break;
                    case 1:
                        sr.akdCode = "0000A9"; //程序代号
                        break;
                    case 2:
                        sr.akdCode = "0000A0"; //程序代号
                        break;
                }
                // This comma-separated list decides which columns the server returns, and every
                // name here is read back as an upper-case key in the parsing below.
                sr.fields = "or_no,or_date1,or_date2,or_maker,or_sales,or_ctno,or_ctname,or_sum,or_tdec,or_rem,or_udec,or_sdec,or_rate_nm,or_tax,or_rate,or_cust";//传递字段名称
                sr.detailFields = ""; //字段意义
                sr.whereClause = whereClause; //分页查询资料条件
                sr.whereValue = searchValue; //查询字段
                // The page size goes out as recordCount. The same field is the divisor for
                // totalPages below, so each page's size and the page count agree.
                sr.recordCount = pageSize; //每一页提取资料的笔数，默认为15
                sr.mode = "11000000000000000000"; //字段显示或不显示,0为不显示，1为显示
                sr.order = " order by or_date1 desc,or_no asc"; //排序条件
                //读取数据
                ErpWebServiceClient.dataOutForJson(sr); //传递与接收讯息
                if (sr.resultCode == 99) {
                    Message msgF = new Message();
                    msgF.obj = 0;
                    handler.sendMessage(msgF);
                } else {
                    try {
                        // The response nests JSON as strings. DocumentElement holds LYDATAOUT,
                        // which has errnum, itmpnm and itotrec, and LYDATATITLE, which has the
                        // rows. Each level is read with getString and parsed again.
                        JSONObject mainObj = new JSONObject(sr.response);
                        JSONObject docElement = new JSONObject(mainObj.getString("DocumentElement"));
                        JSONObject lydataout = new JSONObject(docElement.getString("LYDATAOUT"));
                        String stErrNum = lydataout.getString("errnum");
                        // itmpnm is stored as pageName before errnum is checked. LoadMoreThread
                        // sends it as tmpName to get later pages of this same query.
                        pageName = lydataout.getString("itmpnm"); //分页名称
                        // Any errnum other than "0" is treated as a failure (outcome 0), and no
                        // rows are added.
                        if (!stErrNum.equals("0")) {
                            Message msgF = new Message();
                            msgF.obj = 0;
                            handler.sendMessage(msgF);
                            return;
                        } else {
                            totalRecords = lydataout.getString("itotrec");
                            // The float cast avoids integer division. For example, 31 / 15 gives
                            // 2.067, which rounds up to 3 pages, while 30 gives exactly 2.
                            totalPages = (int) Math.ceil((float) Integer.parseInt(totalRecords) / pageSize);
                            Log.d("pagetotale..", "" + totalPages);
                            // A total of "0" posts outcome 1 (no results) before LYDATATITLE is
                            // read.
                            if (totalRecords.equals("0")) {
                                Message msgF = new Message();
                                msgF.obj = 1;
                                handler.sendMessage(msgF);
                                return;
                            } else {
                                String jsonarr = docElement.getString("LYDATATITLE");
                                // With exactly one record, LYDATATITLE is parsed as a single
                                // object; otherwise it is parsed as an array. Here the choice
                                // rests on the total count, while LoadMoreThread counts "OR_NO" in
                                // the text.
                                if (totalRecords.equals("1")) {
                                    JSONObject jsonObject = new JSONObject(jsonarr);
                                    // On a JSON null, org.json's getString gives the text "null",
                                    // which is stored as an empty string so the views and the
                                    // detail bundle never show "null".
                                    if (jsonObject.getString("OR_NO").equals("null")) {
                                        orNos.add("");
                                    } else {
                                        orNos.add(jsonObject.getString("OR_NO"));
                                    }
                                    if (jsonObject.getString("OR_DATE1").equals("null")) {
                                        orDate1s.add("");
                                    } else {
                                        orDate1s.add(jsonObject.getString("OR_DATE1"));
                                    }
                                    if (jsonObject.getString("OR_DATE2").equals("null")) {
                                        orDate2s.add("");
                                    } else {
                                        orDate2s.add(jsonObject.getString("OR_DATE2"));
                                    }
                                    if (jsonObject.getString("OR_CTNO").equals("null")) {
                                        ctNos.add("");
                                    } else {
                                        ctNos.add(jsonObject.getString("OR_CTNO"));
                                    }
                                    if (jsonObject.getString("OR_CTNAME").equals("null")) {
                                        ctNames.add("");
                                    } else {
                                        ctNames.add(jsonObject.getString("OR_CTNAME"));
                                    }
                                    if (jsonObject.getString("OR_SUM").equals("null")) {
                                        sums.add("");
                                    } else {
                                        sums.add(jsonObject.getString("OR_SUM"));
                                    }
                                    // In this single-record path, null OR_TDEC, OR_UDEC and
                                    // OR_SDEC values are stored as "0".
                                    if (jsonObject.getString("OR_TDEC").equals("null")) {
                                        tdecs.add("0");
                                    } else {
                                        tdecs.add(jsonObject.getString("OR_TDEC"));
                                    }
                                    if (jsonObject.getString("OR_UDEC").equals("null")) {
                                        udecs.add("0");
                                    } else {
                                        udecs.add(jsonObject.getString("OR_UDEC"));
                                    }
                                    if (jsonObject.getString("OR_SDEC").equals("null")) {
                                        sdecs.add("0");
                                    } else {
                                        sdecs.add(jsonObject.getString("OR_SDEC"));
                                    }
                                    if (jsonObject.getString("OR_REM").equals("null")) {
                                        remarks.add("");
                                    } else {
                                        remarks.add(jsonObject.getString("OR_REM"));
                                    }
                                    if (jsonObject.getString("OR_RATE_NM").equals("null")) {
                                        rateNames.add("");
                                    } else {
                                        rateNames.add(jsonObject.getString("OR_RATE_NM"));
                                    }
                                    if (jsonObject.getString("OR_TAX").equals("null")) {
                                        taxes.add("");
                                    } else {
                                        taxes.add(jsonObject.getString("OR_TAX"));
                                    }
                                    if (jsonObject.getString("OR_RATE").equals("null")) {
                                        rates.add("");
                                    } else {
                                        rates.add(jsonObject.getString("OR_RATE"));
                                    }
                                    if (jsonObject.getString("OR_CUST").equals("null")) {
                                        customers.add("");
                                    } else {
                                        customers.add(jsonObject.getString("OR_CUST"));
                                    }
                                    if (jsonObject.getString("OR_MAKER").equals("null")) {
                                        makers.add("");
                                    } else {
                                        makers.add(jsonObject.getString("OR_MAKER"));
                                    }
                                    if (jsonObject.getString("OR_SALES").equals("null")) {
                                        salesmen.add("");
                                    } else {
                                        salesmen.add(jsonObject.getString("OR_SALES"));
                                    }
                                } else {
                                    // Each array element is turned back into a string and parsed
                                    // again as its own JSONObject. The loop appends one entry to
                                    // every column per element.
                                    JSONArray jsonArray = new JSONArray(jsonarr);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = new JSONObject(jsonArray.getString(i));
                                        if (jsonObject.getString("OR_NO").equals("null")) {
                                            orNos.add("");
                                        } else {
                                            orNos.add(jsonObject.getString("OR_NO"));
                                        }
                                        if (jsonObject.getString("OR_DATE1").equals("null")) {
                                            orDate1s.add("");
                                        } else {
                                            orDate1s.add(jsonObject.getString("OR_DATE1"));
                                        }
                                        if (jsonObject.getString("OR_DATE2").equals("null")) {
                                            orDate2s.add("");
                                        } else {
                                            orDate2s.add(jsonObject.getString("OR_DATE2"));
                                        }
                                        if (jsonObject.getString("OR_CTNO").equals("null")) {
                                            ctNos.add("");
                                        } else {
                                            ctNos.add(jsonObject.getString("OR_CTNO"));
                                        }
                                        if (jsonObject.getString("OR_CTNAME").equals("null")) {
                                            ctNames.add("");
                                        } else {
                                            ctNames.add(jsonObject.getString("OR_CTNAME"));
                                        }
                                        if (jsonObject.getString("OR_SUM").equals("null")) {
                                            sums.add("");
                                        } else {
                                            sums.add(jsonObject.getString("OR_SUM"));
                                        }
                                        // In the array path, a null OR_TDEC is stored as an empty
                                        // string, while OR_UDEC and OR_SDEC still become "0".
                                        if (jsonObject.getString("OR_TDEC").equals("null")) {
                                            tdecs.add("");
                                        } else {
                                            tdecs.add(jsonObject.getString("OR_TDEC"));
                                        }
                                        if (jsonObject.getString("OR_UDEC").equals("null")) {
                                            udecs.add("0");
                                        } else {
                                            udecs.add(jsonObject.getString("OR_UDEC"));
                                        }
                                        if (jsonObject.getString("OR_SDEC").equals("null")) {
                                            sdecs.add("0");
                                        } else {
                                            sdecs.add(jsonObject.getString("OR_SDEC"));
                                        }
                                        if (jsonObject.getString("OR_REM").equals("null")) {
                                            remarks.add("");
                                        } else {
                                            remarks.add(jsonObject.getString("OR_REM"));
                                        }
                                        if (jsonObject.getString("OR_RATE_NM").equals("null")) {
                                            rateNames.add("");
                                        } else {
                                            rateNames.add(jsonObject.getString("OR_RATE_NM"));
                                        }
                                        if (jsonObject.getString("OR_TAX").equals("null")) {
                                            taxes.add("");
                                        } else {
                                            taxes.add(jsonObject.getString("OR_TAX"));
                                        }
                                        if (jsonObject.getString("OR_RATE").equals("null")) {
                                            rates.add("");
                                        } else {
                                            rates.add(jsonObject.getString("OR_RATE"));
                                        }
                                        if (jsonObject.getString("OR_CUST").equals("null")) {
                                            customers.add("");
                                        } else {
                                            customers.add(jsonObject.getString("OR_CUST"));
                                        }
                                        if (jsonObject.getString("OR_MAKER").equals("null")) {
                                            makers.add("");
                                        } else {
                                            makers.add(jsonObject.getString("OR_MAKER"));
                                        }
                                        if (jsonObject.getString("OR_SALES").equals("null")) {
                                            salesmen.add("");
                                        } else {
                                            salesmen.add(jsonObject.getString("OR_SALES"));
                                        }
                                    }
                                }

                                // Outcome 2 is posted only after every row has been added to all
                                // sixteen lists.
                                Message msgF = new Message();
                                msgF.obj = 2;
                                handler.sendMessage(msgF);
                            }
                        }
                    } catch (Exception e) {
                        // A missing key, a non-numeric itotrec or invalid JSON ends up here and
                        // posts outcome 1, which shows no results and goes back.
                        Log.e("TAG", "QueryListFragment LyDataOut : " + e.toString());
                        Message msgF = new Message();
                        msgF.obj = 1;
                        handler.sendMessage(msgF);
                    }
                }
            }
        }
    }

    /**
     * Fetches page pageNo of the query started by QueryListThread and appends its rows after those
     * already loaded. Every failure posts 99, so the Handler rolls pageNo back and keeps the list
     * on screen instead of leaving it.
     */
    class LoadMoreThread extends Thread {
        @Override
        public void run() {
            //加载更多的业务逻辑
            super.run();
            //取得SessionID,取得连接状态码
            ServiceRequest sr = new ServiceRequest();
            ErpWebServiceClient.requestPassKeyAppFromSession(sr);
            // The session checks are the same as in QueryListThread, but they post 99 instead of
            // 0. A negative pass key also sets errorCode.
            if (sr.resultCode == 99) {
                Message msgF = new Message();
                msgF.obj = 99;
                handler.sendMessage(msgF);
            } else {
                try {
                    if (Integer.parseInt(sr.passKey) < 0) {
                        errorCode = Integer.parseInt(sr.passKey);
                        Message msgF = new Message();
                        msgF.obj = 99;
                        handler.sendMessage(msgF);
                        return;
                    }
                } catch (Exception e) {
                    Log.e("Login", "Login : " + e.toString());
                    Message msgF = new Message();
                    msgF.obj = 99;
                    handler.sendMessage(msgF);
                    return;
                }
                switch (listType) {
                    case 0:
                        sr.akdCode = "0000A5"; //程序代号
                        break;
                    case 1:
                        sr.akdCode = "0000A9"; //程序代号
                        break;
                    case 2:
                        sr.akdCode = "0000A0"; //程序代号
                        break;
                }
                // pageName must already come from a successful QueryListThread. pageNo has already
                // been raised by onLoadMore before this thread started.
                sr.tmpName = pageName; //分页名称
                sr.pageNo = pageNo; //要提取的当前页数
                //读取数据
                ErpWebServiceClient.dataPageForJson(sr); //传递与接收讯息
                if (sr.resultCode == 99) {
                    Message msgF = new Message();
                    msgF.obj = 99;
                    handler.sendMessage(msgF);
                } else {
                    try {
                        JSONObject mainObj = new JSONObject(sr.response);
                        JSONObject docElement = new JSONObject(mainObj.getString("DocumentElement"));
                        String jsonarr = docElement.getString("LYDATATITLE");
                        // a single record comes as an object, several as an array
                        if (jsonarr.split("OR_NO").length - 1 == 1) {
                            JSONObject jsonObject = new JSONObject(jsonarr);
                            if (jsonObject.getString("OR_NO").equals("null")) {
                                orNos.add("");
                            } else {
                                orNos.add(jsonObject.getString("OR_NO"));
                            }
                            if (jsonObject.getString("OR_DATE1").equals("null")) {
                                orDate1s.add("");
                            } else {
                                orDate1s.add(jsonObject.getString("OR_DATE1"));
                            }
                            if (jsonObject.getString("OR_DATE2").equals("null")) {
                                orDate2s.add("");
                            } else {
                                orDate2s.add(jsonObject.getString("OR_DATE2"));
                            }
                            if (jsonObject.getString("OR_CTNO").equals("null")) {
                                ctNos.add("");
                            } else {
                                ctNos.add(jsonObject.getString("OR_CTNO"));
                            }
                            if (jsonObject.getString("OR_CTNAME").equals("null")) {
                                ctNames.add("");
                            } else {
                                ctNames.add(jsonObject.getString("OR_CTNAME"));
                            }
                            if (jsonObject.getString("OR_SUM").equals("null")) {
                                sums.add("");
                            } else {
                                sums.add(jsonObject.getString("OR_SUM"));
                            }
                            // In both paths of this thread, a null OR_TDEC is stored as an empty
                            // string, while OR_UDEC and OR_SDEC become "0".
                            if (jsonObject.getString("OR_TDEC").equals("null")) {
                                tdecs.add("");
                            } else {
                                tdecs.add(jsonObject.getString("OR_TDEC"));
                            }
                            if (jsonObject.getString("OR_UDEC").equals("null")) {
                                udecs.add("0");
                            } else {
                                udecs.add(jsonObject.getString("OR_UDEC"));
                            }
                            if (jsonObject.getString("OR_SDEC").equals("null")) {
                                sdecs.add("0");
                            } else {
                                sdecs.add(jsonObject.getString("OR_SDEC"));
                            }
                            if (jsonObject.getString("OR_REM").equals("null")) {
                                remarks.add("");
                            } else {
                                remarks.add(jsonObject.getString("OR_REM"));
                            }
                            if (jsonObject.getString("OR_RATE_NM").equals("null")) {
                                rateNames.add("");
                            } else {
                                rateNames.add(jsonObject.getString("OR_RATE_NM"));
                            }
                            if (jsonObject.getString("OR_TAX").equals("null")) {
                                taxes.add("");
                            } else {
                                taxes.add(jsonObject.getString("OR_TAX"));
                            }
                            if (jsonObject.getString("OR_RATE").equals("null")) {
                                rates.add("");
                            } else {
                                rates.add(jsonObject.getString("OR_RATE"));
                            }
                            if (jsonObject.getString("OR_CUST").equals("null")) {
                                customers.add("");
                            } else {
                                customers.add(jsonObject.getString("OR_CUST"));
                            }
                            if (jsonObject.getString("OR_MAKER").equals("null")) {
                                makers.add("");
                            } else {
                                makers.add(jsonObject.getString("OR_MAKER"));
                            }
                            if (jsonObject.getString("OR_SALES").equals("null")) {
                                salesmen.add("");
                            } else {
                                salesmen.add(jsonObject.getString("OR_SALES"));
                            }
                        } else {
                            // Rows are appended, not replaced, so after page 3 the lists hold
                            // pages 1 to 3 in order, and the row positions keep matching the
                            // adapter.
                            JSONArray jsonArray = new JSONArray(jsonarr);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = new JSONObject(jsonArray.getString(i));
                                if (jsonObject.getString("OR_NO").equals("null")) {
                                    orNos.add("");
                                } else {
                                    orNos.add(jsonObject.getString("OR_NO"));
                                }
                                if (jsonObject.getString("OR_DATE1").equals("null")) {
                                    orDate1s.add("");
                                } else {
                                    orDate1s.add(jsonObject.getString("OR_DATE1"));
                                }
                                if (jsonObject.getString("OR_DATE2").equals("null")) {
                                    orDate2s.add("");
                                } else {
                                    orDate2s.add(jsonObject.getString("OR_DATE2"));
                                }
                                if (jsonObject.getString("OR_CTNO").equals("null")) {
                                    ctNos.add("");
                                } else {
                                    ctNos.add(jsonObject.getString("OR_CTNO"));
                                }
                                if (jsonObject.getString("OR_CTNAME").equals("null")) {
                                    ctNames.add("");
                                } else {
                                    ctNames.add(jsonObject.getString("OR_CTNAME"));
                                }
                                if (jsonObject.getString("OR_SUM").equals("null")) {
                                    sums.add("");
                                } else {
                                    sums.add(jsonObject.getString("OR_SUM"));
                                }
                                if (jsonObject.getString("OR_TDEC").equals("null")) {
                                    tdecs.add("");
                                } else {
                                    tdecs.add(jsonObject.getString("OR_TDEC"));
                                }
                                if (jsonObject.getString("OR_UDEC").equals("null")) {
                                    udecs.add("0");
                                } else {
                                    udecs.add(jsonObject.getString("OR_UDEC"));
                                }
                                if (jsonObject.getString("OR_SDEC").equals("null")) {
                                    sdecs.add("0");
                                } else {
                                    sdecs.add(jsonObject.getString("OR_SDEC"));
                                }
                                if (jsonObject.getString("OR_REM").equals("null")) {
                                    remarks.add("");
                                } else {
                                    remarks.add(jsonObject.getString("OR_REM"));
                                }
                                if (jsonObject.getString("OR_RATE_NM").equals("null")) {
                                    rateNames.add("");
                                } else {
                                    rateNames.add(jsonObject.getString("OR_RATE_NM"));
                                }
                                if (jsonObject.getString("OR_TAX").equals("null")) {
                                    taxes.add("");
                                } else {
                                    taxes.add(jsonObject.getString("OR_TAX"));
                                }
                                if (jsonObject.getString("OR_RATE").equals("null")) {
                                    rates.add("");
                                } else {
                                    rates.add(jsonObject.getString("OR_RATE"));
                                }
                                if (jsonObject.getString("OR_CUST").equals("null")) {
                                    customers.add("");
                                } else {
                                    customers.add(jsonObject.getString("OR_CUST"));
                                }
                                if (jsonObject.getString("OR_MAKER").equals("null")) {
                                    makers.add("");
                                } else {
                                    makers.add(jsonObject.getString("OR_MAKER"));
                                }
                                if (jsonObject.getString("OR_SALES").equals("null")) {
                                    salesmen.add("");
                                } else {
                                    salesmen.add(jsonObject.getString("OR_SALES"));
                                }
                            }
                        }
                        // On outcome 2, the Handler builds a new adapter over the lists, which now
                        // hold every page loaded so far.
                        Message msgF = new Message();
                        msgF.obj = 2;
                        handler.sendMessage(msgF);
                    } catch (Exception e) {
                        // A parse failure posts 99, so the Handler undoes the pageNo increment for
                        // this page.
                        Message msgF = new Message();
                        msgF.obj = 99;
                        handler.sendMessage(msgF);
                    }
                }
            }
        }
    }
}
