/*
 * Lists commodities page by page from the ERP web service in a load-more list, and opens a gallery
 * screen for a tapped row. QueryThread checks the session passkey and asks for the first page
 * using the filter from the fragment arguments. It also stores the server's temporary result name
 * and the page count, which PageLoadThread then uses to ask for each further page by number. Both
 * threads append to seven parallel lists and post a result code to the handler, which runs on the
 * main thread and either reports an error or rebuilds the adapter. A page load depends on the
 * first query having finished, because itemName and pageCount come from it.
 */
package com.erp.lys.lybiz.commodity;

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
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as both the pull-to-refresh and the load-more listener: onRefresh starts again from page
 * 1, and onLoadMore adds the next page.
 */
public class CommodityQueryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMoreListener {

    private View rootView;
    private LoadMoreListView listView;
    private Button showAllButton;
    private TextView whereText;
    private SwipeRefreshLayout swipeRefresh;
    private CommodityAdapter adapter;
    /**
     * Cleared when a page load starts and set again by the handler on any result, so a second
     * onLoadMore cannot start another thread in the meantime.
     */
    private boolean canLoadMore = true;
    private String itemName;

    /**
     * The 1-based page last requested. onLoadMore raises it before its range check, and the
     * handler lowers it again when that page fails.
     */
    private int pageIndex = 1;
    /**
     * Rows per request; the first query sends it as recordCount.
     */
    private int pageSize = 15;
    /**
     * Number of pages on the server, derived from itotrec. It stays 0 until the first query
     * succeeds, so a load-more before then reports the end.
     */
    private int pageCount = 0;

    /**
     * Seven parallel lists with one entry per row. The adapter, the click listener and the handler
     * all read them by the same position, and each parsed row adds one entry to every list.
     */
    private List<String> codes = new ArrayList<>();
    private List<String> names = new ArrayList<>();
    private List<String> specs = new ArrayList<>();
    private List<String> prices = new ArrayList<>();
    private List<String> quantities = new ArrayList<>();
    private List<Boolean> fignFlags = new ArrayList<>();
    private List<Boolean> usePhFlags = new ArrayList<>();

    /**
     * Taken from the "irval" and "irWhere" arguments and sent as the query filter; both stay null
     * when no arguments were given.
     */
    private String whereValue;
    private String whereFilter;
    /**
     * Total row count as text from the server. It is empty until the first load, so the title
     * first shows "()".
     */
    private String totalRecords = "";
    /**
     * Never changed in this class; it is handed to each CommodityAdapter.
     */
    private boolean showQuantity = true;
    /**
     * Holds a negative passKey set by a worker thread. While it is non-zero, the handler shows its
     * message instead of reading msg.obj, then resets it to 0.
     */
    private int errorCode = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.customer_info_list, container, false);
        MainActivity.showTitleText(getResources().getString(R.string.nav_commodity_query));
        MainActivity.setCountText("(" + totalRecords + ")");
        initViews();
        return rootView;
    }

    private void initViews() {
        swipeRefresh = rootView.findViewById(R.id.swipe_google_and_loadmore_refresh_layout);
        listView = rootView.findViewById(R.id.infolistview);
        showAllButton = rootView.findViewById(R.id.showallmarker);
        whereText = rootView.findViewById(R.id.where_txt);
        showAllButton.setVisibility(View.GONE);
        // 下面代码是上拉加载和下拉刷新的关键，分别设置两个监听器，具体实现看后面
        // 通过 listView.setOnRefreshListener()方法来设置刷新监听器
        listView.setOnRefreshListener(this);
        // 刷新布局本身也有监听器；在加载完成的时候要setRefreshing(false)来结束加载动画
        swipeRefresh.setOnRefreshListener(this);
        // 如果不设为false，手指上下拉的时候就会触发 SwipeRefreshLayout.OnRefreshListener 监听器
        swipeRefresh.setEnabled(false);
        // Keeps the scrollbar visible instead of letting it fade.
        listView.setScrollbarFadingEnabled(false);

        // The spinner stays up until the handler's first message hides it, or until it is hidden
        // below when rows are already held.
        MainActivity.showProgress();
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if ((scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING)
                        && listView.getisScrollToBottom() && !listView.getisLoadingMore()) {
                    // 滚动到底部且没有正在加载更多时，才进行加载更多
                    listView.startLoadingMore();
                    listView.showFooter();
                    // notifyLoadMore is reached only when a refresh listener is set, which above
                    // is this fragment.
                    if (listView.getmOnRefreshListener() != null) {
                        listView.notifyLoadMore();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Marks the list as at the bottom when the last row is visible;
                // onScrollStateChanged reads this flag.
                if (listView.getLastVisiblePosition() == (totalItemCount - 1)) {
                    listView.setScrollBtm(true);
                } else {
                    listView.setScrollBtm(false);
                }
                // Shows the 1-based position near the middle of the screen. With firstVisibleItem
                // 10 and 7 rows visible it shows 10 + 1 + 3 = 14.
                whereText.setText("" + (firstVisibleItem + 1 + visibleItemCount / 2));

            }
        });

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            whereValue = bundle.getString("irval");
            whereFilter = bundle.getString("irWhere");
        }
        // A fresh instance holds no rows and starts the first query. An instance that already
        // holds rows, as when its view is built again, reuses them without a request.
        if (codes.size() == 0) {
            new QueryThread().start();
        } else {
            MainActivity.hideProgress();
            adapter = new CommodityAdapter(getActivity(), codes, names, specs, prices, quantities, showQuantity);
            listView.setAdapter(adapter);
            listView.resetFooter();
        }
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Without a network the tap does nothing. The bundle carries the tapped row's values
            // from the parallel lists, so position must index them the same way the adapter does.
            if (MainActivity.isNetworkAvailable()) {
                EcoGalleryFragment galleryFragment = new EcoGalleryFragment();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.id_content, galleryFragment);
                Bundle bundle = new Bundle();
                bundle.putString("code", codes.get(position));
                bundle.putString("spec", specs.get(position));
                bundle.putString("name", names.get(position));
                bundle.putString("price", prices.get(position));
                bundle.putBoolean("sk_fign", fignFlags.get(position));
                bundle.putBoolean("sk_useph", usePhFlags.get(position));
                galleryFragment.setArguments(bundle);
                // This fragment is handed to MainActivity before the transaction replaces it in
                // the content container.
                MainActivity.pushFragment(CommodityQueryFragment.this);
                transaction.commit();
            }
        }
    };

    // 触发下拉刷新回调方法
    @Override
    public void onRefresh() {
        // Every list is cleared and the page is reset to 1, because QueryThread appends rather
        // than replaces; without the clear, the first page would appear twice. Offline, only the
        // refresh spinner is stopped.
        if (MainActivity.isNetworkAvailable()) {
            prices.clear();
            names.clear();
            codes.clear();
            specs.clear();
            quantities.clear();
            fignFlags.clear();
            usePhFlags.clear();
            pageIndex = 1;
            new QueryThread().start();
        } else {
            swipeRefresh.setRefreshing(false);
        }
    }

    // 触发加载更多回调方法
    @Override
    public void onLoadMore() {
        if (!MainActivity.isNetworkAvailable()) {
            listView.onLoadMoreComplete();
        } else if (!canLoadMore) {
            listView.onLoadMoreComplete();
        } else {
            // canLoadMore drops before the range check, so later calls only end the footer until
            // the handler next runs. Past the last page, for example pageIndex 4 with pageCount 3,
            // a toast reports the end and no thread starts.
            canLoadMore = false;
            pageIndex++;
            if (pageIndex <= pageCount) {
                new PageLoadThread().start();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.already_in_the_end), Toast.LENGTH_SHORT).show();
                listView.onLoadMoreComplete();
            }
        }
    }

    // msg.obj: 0 = 查询失败, 1 = 无结果, 99 = 加载更多失败, 2 = 数据已加载
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            // Any result re-enables load-more, whether the request succeeded or failed.
            canLoadMore = true;
            // getActivity() returns null once the fragment is detached, so a message arriving then
            // throws and is only logged by the catch below.
            try {
                MainActivity.hideProgress();
                // A negative passKey outranks msg.obj. The worker sets errorCode before posting,
                // and this switch picks the toast and the next screen.
                if (errorCode != 0) {
                    switch (errorCode) {
                        // Codes -1 to -4 each show their own connection message and leave this
                        // screen.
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
                        // Codes -11 and -12 clear the fragment stack and replace this activity
                        // with the login screen.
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
                    // Reset so that the next message is judged by its msg.obj.
                    errorCode = 0;
                } else {
                    // msg.obj holds an Integer boxed from an int literal, so equals(0) compares
                    // values.
                    if (msg.obj.equals(0)) {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.connection_failed), Toast.LENGTH_SHORT).show();
                        getActivity().onBackPressed();
                    } else if (msg.obj.equals(1)) {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_results), Toast.LENGTH_SHORT).show();
                        getActivity().onBackPressed();
                    } else if (msg.obj.equals(99)) {
                        // Undoes the increment from onLoadMore, so the same page is asked for next
                        // time.
                        pageIndex--;
                        // 加载更多失败
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.connection_failed), Toast.LENGTH_SHORT).show();
                        swipeRefresh.setRefreshing(false);
                        listView.onLoadMoreComplete();
                    } else {
                        canLoadMore = true;
                        // A successful result that left no rows is treated as having no results.
                        if (codes.size() == 0) {
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_results), Toast.LENGTH_SHORT).show();
                            getActivity().onBackPressed();
                        } else {
                            MainActivity.setCountText("(" + totalRecords + ")");
                            // A new adapter is built from the lists after each load, and the
                            // title count is refreshed from totalRecords.
                            adapter = new CommodityAdapter(getActivity(), codes, names, specs, prices, quantities, showQuantity);
                            listView.setAdapter(adapter);
                            listView.resetFooter();
                            adapter.notifyDataSetChanged();
                            swipeRefresh.setRefreshing(false);
                            listView.onLoadMoreComplete();
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("handlerException", e.toString());
            }
        }

    };

    /**
     * Runs the first query off the main thread and reports back only through handler messages.
     */
    class QueryThread extends Thread {
        @Override
        public void run() {
            super.run();
            ServiceRequest serviceRequest = new ServiceRequest();
            // The session passkey is fetched first; a resultCode of 99 from that call posts 0 to
            // the handler.
            ErpWebServiceClient.requestPassKeyAppFromSession(serviceRequest);
            if (serviceRequest.resultCode == 99) {
                Message msg = new Message();
                msg.obj = 0;
                handler.sendMessage(msg);
            } else {
                try {
                    // A negative passKey is stored in errorCode for the handler. A passKey that is
                    // not a number throws, and that also posts 0.
                    if (Integer.parseInt(serviceRequest.passKey) < 0) {
                        errorCode = Integer.parseInt(serviceRequest.passKey);
                        Message msg = new Message();
                        msg.obj = 0;
                        handler.sendMessage(msg);
                        return;
                    }
                } catch (Exception e) {
                    Log.e("Login", "Login : " + e.toString());
                    Message msg = new Message();
                    msg.obj = 0;
                    handler.sendMessage(msg);
                    return;
                }
                // Asks for the listed columns, filtered by the arguments, pageSize rows at a time
                // and ordered by code.
                serviceRequest.akdCode = "000000";
                serviceRequest.fields = "sk_no,sk_name,sk_spec,sk_price1,sk_fign,sk_fign2,sk_fign3,sk_fign4,sk_useph,sk_nowqty";
                serviceRequest.detailFields = "";
                serviceRequest.whereClause = whereFilter;
                serviceRequest.whereValue = whereValue;
                serviceRequest.recordCount = pageSize;
                serviceRequest.mode = "01000000000000000000";
                serviceRequest.order = " order by sk_no";

                ErpWebServiceClient.dataOutForJson(serviceRequest);
                // A resultCode of 99 after the data call is also treated as a failed query.
                if (serviceRequest.resultCode == 99) {
                    Message msg = new Message();
                    msg.obj = 0;
                    handler.sendMessage(msg);
                } else {
                    try {
                        // The response nests DocumentElement, which holds LYDATAOUT for the status
                        // fields and LYDATATITLE for the rows.
                        JSONObject json = new JSONObject(serviceRequest.response);
                        JSONObject dataset = new JSONObject(json.getString("DocumentElement"));
                        JSONObject lydataout = new JSONObject(dataset.getString("LYDATAOUT"));
                        String errorNum = lydataout.getString("errnum");
                        // The server's temporary result name is kept so PageLoadThread can ask for
                        // later pages of the same query.
                        itemName = lydataout.getString("itmpnm");

                        // A non-zero errnum is treated as a failed query.
                        if (!errorNum.equals("0")) {
                            Message msg = new Message();
                            msg.obj = 0;
                            handler.sendMessage(msg);
                            return;
                        } else {
                            totalRecords = lydataout.getString("itotrec");
                            // The float cast keeps the fraction: itotrec 31 gives 31 / 15 = 2.07,
                            // which rounds up to 3 pages, where integer division would give 2.
                            pageCount = (int) Math.ceil((float) Integer.parseInt(totalRecords) / pageSize);
                            Log.d("pagetotale..", "" + pageCount);

                            if (totalRecords.equals("0")) {
                                Message msg = new Message();
                                msg.obj = 1;
                                handler.sendMessage(msg);
                            } else {
                                String data_title = dataset.getString("LYDATATITLE");

                                // With a single record, LYDATATITLE is one object rather than an
                                // array, so it is parsed as a JSONObject.
                                if (totalRecords.equals("1")) {
                                    JSONObject obj = new JSONObject(data_title);
                                    codes.add(obj.getString("SK_NO"));
                                    names.add(obj.getString("SK_NAME"));
                                    // A JSON null reads back as the text "null" and is stored as
                                    // an empty spec.
                                    if (obj.getString("SK_SPEC").equals("null")) {
                                        specs.add("");
                                    } else {
                                        specs.add(obj.getString("SK_SPEC"));
                                    }
                                    prices.add(obj.getString("SK_PRICE1"));
                                    // The row is flagged when any of the four SK_FIGN fields is
                                    // not null; the flag is passed on when the row is tapped.
                                    if (obj.getString("SK_FIGN").equals("null") && obj.getString("SK_FIGN2").equals("null") && obj.getString("SK_FIGN3").equals("null") && obj.getString("SK_FIGN4").equals("null")) {
                                        fignFlags.add(false);
                                    } else {
                                        fignFlags.add(true);
                                    }
                                    usePhFlags.add(obj.getBoolean("SK_USEPH"));
                                    quantities.add(obj.getString("SK_NOWQTY"));
                                } else {
                                    // Each array element adds one entry to all seven lists, which
                                    // keeps them in step.
                                    JSONArray data_array = new JSONArray(data_title);
                                    for (int i = 0; i < data_array.length(); i++) {
                                        JSONObject obj = new JSONObject(data_array.getString(i));
                                        codes.add(obj.getString("SK_NO"));
                                        names.add(obj.getString("SK_NAME"));
                                        if (obj.getString("SK_SPEC").equals("null")) {
                                            specs.add("");
                                        } else {
                                            specs.add(obj.getString("SK_SPEC"));
                                        }
                                        if (obj.getString("SK_FIGN").equals("null") && obj.getString("SK_FIGN2").equals("null") && obj.getString("SK_FIGN3").equals("null") && obj.getString("SK_FIGN4").equals("null")) {
                                            fignFlags.add(false);
                                        } else {
                                            fignFlags.add(true);
                                        }
                                        prices.add(obj.getString("SK_PRICE1"));
                                        usePhFlags.add(obj.getBoolean("SK_USEPH"));
                                        quantities.add(obj.getString("SK_NOWQTY"));
                                    }
                                }

                                Log.d("sk_fign_list", fignFlags.toString());

                                Message msg = new Message();
                                msg.obj = 2;
                                handler.sendMessage(msg);
                            }
                        }

                    } catch (Exception e) {
                        // Any parse failure, including a missing key, is reported to the handler
                        // as no results.
                        Message msg = new Message();
                        msg.obj = 1;
                        handler.sendMessage(msg);
                        Log.e("TAG", "QueryListFragment LyDataOut : " + e.toString());
                    }
                }
            }
        }
    }

    /**
     * Loads page pageIndex. Every failure here posts 99, so the handler steps pageIndex back and
     * ends the footer instead of leaving the screen.
     */
    class PageLoadThread extends Thread {
        @Override
        public void run() {
            super.run();
            ServiceRequest serviceRequest = new ServiceRequest();
            ErpWebServiceClient.requestPassKeyAppFromSession(serviceRequest);

            if (serviceRequest.resultCode == 99) {
                Message msg = new Message();
                msg.obj = 99;
                handler.sendMessage(msg);
            } else {
                try {
                    if (Integer.parseInt(serviceRequest.passKey) < 0) {
                        errorCode = Integer.parseInt(serviceRequest.passKey);
                        Message msg = new Message();
                        msg.obj = 99;
                        handler.sendMessage(msg);
                        return;
                    }
                } catch (Exception e) {
                    Log.e("Login", "Login : " + e.toString());
                    Message msg = new Message();
                    msg.obj = 99;
                    handler.sendMessage(msg);
                    return;
                }

                serviceRequest.akdCode = "000000";
                // Asks by temporary name and page number instead of by filter; itemName is set
                // only by a successful first query.
                serviceRequest.tmpName = itemName;
                serviceRequest.pageNo = pageIndex;

                ErpWebServiceClient.dataPageForJson(serviceRequest);
                if (serviceRequest.resultCode == 99) {
                    Message msg = new Message();
                    msg.obj = 99;
                    handler.sendMessage(msg);
                } else {
                    // Row count before this page, used by the catch below to drop any rows the
                    // page added before it failed.
                    int loaded = codes.size();
                    try {
                        JSONObject json = new JSONObject(serviceRequest.response);
                        JSONObject dataset = new JSONObject(json.getString("DocumentElement"));
                        String data_title = dataset.getString("LYDATATITLE");
                        // 只出现一次 SK_NO 时返回的是单个对象而不是数组
                        int count = data_title.split("\"SK_NO\"").length - 1;
                        // One occurrence splits the text into 2 pieces, giving a count of 1. The key
                        // is counted with its quotes, since "SK_NOWQTY" also holds SK_NO.
                        if (count == 1) {
                            JSONObject obj = new JSONObject(data_title);
                            codes.add(obj.getString("SK_NO"));
                            names.add(obj.getString("SK_NAME"));
                            if (obj.getString("SK_SPEC").equals("null")) {
                                specs.add("");
                            } else {
                                specs.add(obj.getString("SK_SPEC"));
                            }
                            prices.add(obj.getString("SK_PRICE1"));
                            if (obj.getString("SK_FIGN").equals("null") && obj.getString("SK_FIGN2").equals("null") && obj.getString("SK_FIGN3").equals("null") && obj.getString("SK_FIGN4").equals("null")) {
                                fignFlags.add(false);
                            } else {
                                fignFlags.add(true);
                            }
                            usePhFlags.add(obj.getBoolean("SK_USEPH"));
                            quantities.add(obj.getString("SK_NOWQTY"));
                        } else {
                            JSONArray data_array = new JSONArray(data_title);
                            for (int i = 0; i < data_array.length(); i++) {
                                JSONObject obj = new JSONObject(data_array.getString(i));
                                codes.add(obj.getString("SK_NO"));
                                names.add(obj.getString("SK_NAME"));
                                if (obj.getString("SK_SPEC").equals("null")) {
                                    specs.add("");
                                } else {
                                    specs.add(obj.getString("SK_SPEC"));
                                }
                                prices.add(obj.getString("SK_PRICE1"));
                                if (obj.getString("SK_FIGN").equals("null") && obj.getString("SK_FIGN2").equals("null") && obj.getString("SK_FIGN3").equals("null") && obj.getString("SK_FIGN4").equals("null")) {
                                    fignFlags.add(false);
                                } else {
                                    fignFlags.add(true);
                                }
                                usePhFlags.add(obj.getBoolean("SK_USEPH"));
                                quantities.add(obj.getString("SK_NOWQTY"));
                            }
                        }
                        // Posts 2 on success so the handler rebuilds the adapter from the appended
                        // lists.
                        Message msg = new Message();
                        msg.obj = 2;
                        handler.sendMessage(msg);

                    } catch (Exception e) {
                        Log.e("TAG", "Exception : " + e.toString());
                        // A page that fails part-way leaves none of its rows, so the lists stay in step.
                        for (List<?> list : Arrays.<List<?>>asList(codes, names, specs, prices, fignFlags, usePhFlags, quantities)) {
                            list.subList(loaded, list.size()).clear();
                        }
                        Message msg = new Message();
                        msg.obj = 99;
                        handler.sendMessage(msg);
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
