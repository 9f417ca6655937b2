/*
 * Lists commodities from a paged ERP query and opens EcoGalleryFragment for a tapped row.
 * initViews takes the where clause and value from the arguments and, when no rows are held, starts
 * FirstPageThread, which checks the session pass key, fetches the first rowsPerPage rows and keeps
 * the returned template name and total count. onLoadMore starts LoadMoreThread, which requests
 * later page numbers against that template. Both threads append to six parallel lists and post an
 * Integer in msg.obj to handler: 0 and 1 go back, 2 shows the rows, and 99 marks a failed page.
 */
package com.erp.lys.lybiz.commodity;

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
import android.widget.TextView;
import android.widget.Toast;

import com.erp.lys.lybiz.CustomerInfo.CustomerListAdapter;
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

public class QueryListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMoreListener {

    private View rootView;
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreListView listView;
    private CustomerListAdapter listAdapter;
    /**
     * Cleared when a page request starts and set back to true by handler on every message, so a
     * second load-more waits until the current one has answered.
     */
    private boolean canLoadMore = true;
    private TextView whereText;
    /**
     * One-based page index; onLoadMore raises it before requesting, and handler lowers it again on
     * a 99 message so the same page is asked for next time.
     */
    private int currentPage = 1;
    private int pageSize = 2;
    /**
     * Sent as recordCount on the first query and used as the divisor for pageCount.
     */
    private int rowsPerPage = 15;
    /**
     * Rounded up: 31 rows over 15 per page gives 2.07, so 3 pages.
     */
    private int pageCount = 0;//总页数

    /**
     * Both come from the arguments ("irWhere" and "irval") and go out unchanged as the first
     * query's whereClause and whereValue.
     */
    private String whereParam;
    private String irValue;

    /**
     * These six lists are parallel: index i in each describes the same row and matches list
     * position i, so every append or clear must touch all six.
     */
    private List<String> itemCodes = new ArrayList<String>();
    private List<String> itemNames = new ArrayList<String>();
    private List<String> itemSpecs = new ArrayList<String>();
    private List<String> itemPrices = new ArrayList<String>();
    private List<Boolean> hasFlags = new ArrayList<Boolean>();
    private List<Boolean> usePhFlags = new ArrayList<Boolean>();
    /**
     * Set from "itmpnm" in the first reply and sent as tmpName by LoadMoreThread, so later pages
     * depend on a first reply that was parsed.
     */
    private String templateName;
    /**
     * Holds the total row count text from "itotrec", shown in the title as "(n)"; it starts empty,
     * so the first view shows "()".
     */
    private String errorCode = "";
    /**
     * Set to a negative pass key by either thread; while it is non-zero, handler shows the
     * matching message instead of acting on msg.obj, then sets it back to 0.
     */
    private int passKeyError = 0;

    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_google_and_loadmore_refresh_layout);
        listView = (LoadMoreListView) rootView.findViewById(R.id.infolistview);
        whereText = (TextView) rootView.findViewById(R.id.where_txt);
        listView.setOnRefreshListener(this);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setEnabled(false);
        listView.setScrollbarFadingEnabled(false);
        MainActivity.showProgress();

        listView.setOnItemClickListener(itemClickListener);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Load-more starts only when scrolling stops or flings with the list at the bottom
                // and not already loading; notifyLoadMore is called only if a refresh listener is
                // set, which initViews does with this fragment.
                if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING) {
                    if (listView.getisScrollToBottom() && !listView.getisLoadingMore()) {
                        listView.startLoadingMore();
                        listView.showFooter();
                        if (listView.getmOnRefreshListener() != null) {
                            listView.notifyLoadMore();
                        }
                    }
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The bottom flag is true only while the last item index, totalItemCount - 1, is
                // visible.
                if (listView.getLastVisiblePosition() == totalItemCount - 1) {
                    listView.setScrollBtm(true);
                } else {
                    listView.setScrollBtm(false);
                }
                // Shows the one-based row near the middle of the screen: first visible 0 with 10
                // visible gives 0 + 1 + 5 = 6.
                whereText.setText("" + (firstVisibleItem + 1 + visibleItemCount / 2));
            }
        });
        Bundle bundle = getArguments();
        if (bundle != null) {
            irValue = bundle.getString("irval");
            whereParam = bundle.getString("irWhere");
        }
        // The lists are fields of the fragment, not of its view, so when onCreateView runs again
        // on this instance the rows already fetched are shown without a new request.
        if (itemCodes.size() == 0) {
            new FirstPageThread().start();
        } else {
            MainActivity.hideProgress();
            listAdapter = new CustomerListAdapter(getActivity(), new ArrayList<>(itemCodes), new ArrayList<>(itemNames));
            listView.setAdapter(listAdapter);
            listView.resetFooter();
        }

    }

    @Override
    public void onRefresh() {
        // Offline, only the spinner is stopped; otherwise all six lists are emptied together and
        // the first page is fetched again, which also replaces templateName, pageCount and the
        // total.
        if (MainActivity.isNetworkAvailable()) {
            itemPrices.clear();
            itemNames.clear();
            itemCodes.clear();
            itemSpecs.clear();
            hasFlags.clear();
            usePhFlags.clear();
            currentPage = 1;
            pageSize = 15;
            new FirstPageThread().start();
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onLoadMore() {
        // Offline, or with a request still running, the footer is just completed.
        if (!MainActivity.isNetworkAvailable()) {
            listView.onLoadMoreComplete();
            return;
        }
        if (!canLoadMore) {
            listView.onLoadMoreComplete();
        } else {
            // Example: with pageCount 3 and currentPage 2 it becomes 3, so page 3 is loaded; from
            // 3 it becomes 4, the end message shows and canLoadMore stays false, so later calls
            // only complete the footer until handler next receives a message.
            canLoadMore = false;
            currentPage++;
            if (currentPage <= pageCount) {
                new LoadMoreThread().start();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.already_in_the_end), Toast.LENGTH_SHORT).show();
                listView.onLoadMoreComplete();
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.query_list, container, false);
        // Shows "()" on first creation and the stored total when the view is rebuilt.
        MainActivity.setCountText("(" + errorCode + ")");
        initViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tapped position indexes all six lists directly; taps made while offline are
            // ignored.
            if (MainActivity.isNetworkAvailable()) {
                Fragment commodityQuery = new EcoGalleryFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.id_content, commodityQuery);
                Bundle bundle = new Bundle();
                bundle.putString("code", itemCodes.get(position));
                bundle.putString("name", itemNames.get(position));
                bundle.putString("price", itemPrices.get(position));
                bundle.putString("spec", itemSpecs.get(position));
                bundle.putBoolean("sk_fign", hasFlags.get(position));
                bundle.putBoolean("sk_useph", usePhFlags.get(position));
                commodityQuery.setArguments(bundle);
                ft.commit();
            }
        }
    };


    /**
     * 线程加载更多
     */
    class LoadMoreThread extends Thread {
        @Override
        public void run() {
            super.run();
            // Any failure in this thread, from the session check to parsing, reports 99, so
            // handler rolls back currentPage and stops the spinners.
            ServiceRequest serviceRequest = new ServiceRequest();
            ErpWebServiceClient.requestPassKeyAppFromSession(serviceRequest);

            if (serviceRequest.resultCode == 99) {
                Message message = new Message();
                message.obj = 99;
                handler.sendMessage(message);
                return;
            }
            try {
                // The pass key must parse as an int; a negative value is kept in passKeyError for
                // handler, while text that does not parse reports 99 with passKeyError left at 0.
                int num = Integer.parseInt(serviceRequest.passKey);
                if (num < 0) {
                    passKeyError = Integer.parseInt(serviceRequest.passKey);
                    Message message = new Message();
                    message.obj = 99;
                    handler.sendMessage(message);
                    return;
                }
            } catch (Exception ex) {
                Log.e("Login", "Login : " + ex.toString());
                Message message = new Message();
                message.obj = 99;
                handler.sendMessage(message);
                return;
            }

            //标题信息
            serviceRequest.akdCode = "000000";
            // Later pages are addressed only by the template name from the first reply and the
            // page number.
            serviceRequest.tmpName = templateName;
            serviceRequest.pageNo = currentPage;
            ErpWebServiceClient.dataPageForJson(serviceRequest);
            if (serviceRequest.resultCode == 99) {
                Message message = new Message();
                message.obj = 99;
                handler.sendMessage(message);
            } else {
                // Row count before this page, kept so the catch block can trim back to it.
                int loaded = itemCodes.size();
                try {
                    JSONObject json = new JSONObject(serviceRequest.response);
                    String jsonStr = json.getString("DocumentElement");

                    JSONObject json2 = new JSONObject(jsonStr);
                    String jsonStr2 = json2.getString("LYDATATITLE");
                    // One record comes back as a JSON object and several as an array. Counting
                    // "SK_NO" tells them apart: text with one occurrence splits into 2 pieces,
                    // giving 1.
                    int num = jsonStr2.split("SK_NO").length - 1;
                    if (num == 1) {
                        JSONObject jsonObject = new JSONObject(jsonStr2);
                        itemCodes.add(jsonObject.getString("SK_NO"));
                        itemNames.add(jsonObject.getString("SK_NAME"));
                        // A JSON null spec is stored as an empty string, so itemSpecs holds no
                        // null entries from this path.
                        itemSpecs.add(jsonObject.isNull("SK_SPEC") ? "" : jsonObject.getString("SK_SPEC"));
                        itemPrices.add(jsonObject.getString("SK_PRICE1"));
                        // hasFlags is false only when all four flag fields read as the text
                        // "null", which getString gives for a JSON null; any other value in one of
                        // them makes it true.
                        if (jsonObject.getString("SK_FIGN").equals("null")
                                && jsonObject.getString("SK_FIGN2").equals("null")
                                && jsonObject.getString("SK_FIGN3").equals("null")
                                && jsonObject.getString("SK_FIGN4").equals("null")) {
                            hasFlags.add(false);
                        } else {
                            hasFlags.add(true);
                        }
                        usePhFlags.add(jsonObject.getBoolean("SK_USEPH"));
                    } else {
                        JSONArray jsonArray = new JSONArray(jsonStr2);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = new JSONObject(jsonArray.getString(i));
                            itemCodes.add(jsonObject.getString("SK_NO"));
                            itemNames.add(jsonObject.getString("SK_NAME"));
                            itemSpecs.add(jsonObject.isNull("SK_SPEC") ? "" : jsonObject.getString("SK_SPEC"));
                            itemPrices.add(jsonObject.getString("SK_PRICE1"));
                            if (jsonObject.getString("SK_FIGN").equals("null")
                                    && jsonObject.getString("SK_FIGN2").equals("null")
                                    && jsonObject.getString("SK_FIGN3").equals("null")
                                    && jsonObject.getString("SK_FIGN4").equals("null")) {
                                hasFlags.add(false);
                            } else {
                                hasFlags.add(true);
                            }
                            usePhFlags.add(jsonObject.getBoolean("SK_USEPH"));
                        }
                    }

                    // Sent only after every row of the page has been added.
                    Message message = new Message();
                    message.obj = 2;
                    handler.sendMessage(message);

                } catch (Exception ex) {
                    Log.e("TAG", "Exception : " + ex.toString());
                    // A page that fails part-way leaves none of its rows, so the lists stay in step.
                    for (List<?> list : Arrays.<List<?>>asList(itemCodes, itemNames, itemSpecs, itemPrices, hasFlags, usePhFlags)) {
                        list.subList(loaded, list.size()).clear();
                    }
                    Message message = new Message();
                    message.obj = 99;
                    handler.sendMessage(message);
                }
            }
        }
    }

    /**
     * 线程第一次加载商品信息
     */
    class FirstPageThread extends Thread {
        @Override
        public void run() {
            // Each failure in this thread before the rows are parsed reports 0, which handler
            // turns into a connection message and a step back.
            super.run();
            //验证密码串有效性
            ServiceRequest serviceRequest = new ServiceRequest();
            ErpWebServiceClient.requestPassKeyAppFromSession(serviceRequest);
            if (serviceRequest.resultCode == 99) {
                Message message = new Message();
                message.obj = 0;
                handler.sendMessage(message);
                return;
            }
            try {
                int num = Integer.parseInt(serviceRequest.passKey);
                if (num < 0) {
                    passKeyError = Integer.parseInt(serviceRequest.passKey);
                    Message message = new Message();
                    message.obj = 0;
                    handler.sendMessage(message);
                    return;
                }
            } catch (Exception ex) {
                Log.e("Login", "Login : " + ex.toString());
                Message message = new Message();
                message.obj = 0;
                handler.sendMessage(message);
                return;
            }
            serviceRequest.akdCode = "000000";
            // Asks for the nine columns the parsing below reads, ordered by sk_no, with
            // rowsPerPage as the record count.
            serviceRequest.fields = "sk_no,sk_name,sk_spec,sk_price1,sk_fign,sk_fign2,sk_fign3,sk_fign4,sk_useph";
            serviceRequest.detailFields = "";
            serviceRequest.whereClause = whereParam;
            serviceRequest.whereValue = irValue;
            serviceRequest.recordCount = rowsPerPage;
            serviceRequest.mode = "01000000000000000000";
            serviceRequest.order = " order by sk_no";
            ErpWebServiceClient.dataOutForJson(serviceRequest);
            if (serviceRequest.resultCode == 99) {
                Message message = new Message();
                message.obj = 0;
                handler.sendMessage(message);
            } else {
                try {
                    JSONObject json = new JSONObject(serviceRequest.response);
                    String jsonStr = json.getString("DocumentElement");

                    JSONObject json2 = new JSONObject(jsonStr);
                    String jsonStr2 = json2.getString("LYDATAOUT");
                    JSONObject jsonObject = new JSONObject(jsonStr2);

                    // This local errorCode holds "errnum" and shadows the field; any value but "0"
                    // reports 0, and the field is written through QueryListFragment.this below.
                    String errorCode = jsonObject.getString("errnum");
                    // Stored before errnum is checked, so even a reply with an error number
                    // replaces the template name.
                    templateName = jsonObject.getString("itmpnm");
                    if (!errorCode.equals("0")) {
                        Message message = new Message();
                        message.obj = 0;
                        handler.sendMessage(message);
                    } else {
                        QueryListFragment.this.errorCode = jsonObject.getString("itotrec");
                        // Example: "31" gives 31 / 15 = 2.07, rounded up to 3; a total that does
                        // not parse as an int throws and the catch reports 1.
                        pageCount = (int) Math.ceil((float) Integer.parseInt(QueryListFragment.this.errorCode) / rowsPerPage);//计算总页数
                        Log.d("pagetotale..", pageCount + "");
                        // A total of "0" reports 1, which handler shows as no results.
                        if (QueryListFragment.this.errorCode.equals("0")) {
                            Message message = new Message();
                            message.obj = 1;
                            handler.sendMessage(message);
                        } else {
                            //标题信息
                            String jsonStr1 = json2.getString("LYDATATITLE");
                            // Here the object-or-array choice rests on the total row count, not on
                            // counting "SK_NO".
                            if (QueryListFragment.this.errorCode.equals("1")) {
                                JSONObject jsonObject2 = new JSONObject(jsonStr1);
                                itemCodes.add(jsonObject2.getString("SK_NO"));
                                itemNames.add(jsonObject2.getString("SK_NAME"));
                                itemSpecs.add(jsonObject2.isNull("SK_SPEC") ? "" : jsonObject2.getString("SK_SPEC"));
                                itemPrices.add(jsonObject2.getString("SK_PRICE1"));
                                if (jsonObject2.getString("SK_FIGN").equals("null")
                                        && jsonObject2.getString("SK_FIGN2").equals("null")
                                        && jsonObject2.getString("SK_FIGN3").equals("null")
                                        && jsonObject2.getString("SK_FIGN4").equals("null")) {
                                    hasFlags.add(false);
                                } else {
                                    hasFlags.add(true);
                                }
                                usePhFlags.add(jsonObject2.getBoolean("SK_USEPH"));
                            } else {
                                // Any total other than "1" is parsed as an array of row objects.
                                JSONArray jsonArray = new JSONArray(jsonStr1);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject2 = new JSONObject(jsonArray.getString(i));
                                    itemCodes.add(jsonObject2.getString("SK_NO"));
                                    itemNames.add(jsonObject2.getString("SK_NAME"));
                                    itemSpecs.add(jsonObject2.isNull("SK_SPEC") ? "" : jsonObject2.getString("SK_SPEC"));
                                    itemPrices.add(jsonObject2.getString("SK_PRICE1"));
                                    if (jsonObject2.getString("SK_FIGN").equals("null") &&
                                            jsonObject2.getString("SK_FIGN2").equals("null") &&
                                            jsonObject2.getString("SK_FIGN3").equals("null") &&
                                            jsonObject2.getString("SK_FIGN4").equals("null")) {
                                        hasFlags.add(false);
                                    } else {
                                        hasFlags.add(true);
                                    }
                                    usePhFlags.add(jsonObject2.getBoolean("SK_USEPH"));
                                }
                            }

                            // Sent only after every row of the first reply has been added.
                            Message message = new Message();
                            message.obj = 2;
                            handler.sendMessage(message);

                        }
                    }

                } catch (Exception ex) {
                    // Any parse error here reports 1, so handler shows no results and goes back.
                    Log.e("TAG", "QueryListFragment LyDataOut : " + ex.toString());
                    Message message = new Message();
                    message.obj = 1;
                    handler.sendMessage(message);
                }
            }
        }
    }

    /**
     * 处理加载go信息
     */

    Handler handler = new Handler() {
        // The handler is created when the fragment object is built, so it uses that thread's
        // looper; the worker threads' results are applied here, where views are touched.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                MainActivity.hideProgress();
                // Reset on every message, so load-more is allowed again after any answer.
                canLoadMore = true;
                // A pass key error outranks msg.obj: -12 and -11 clear the fragment stack, open
                // LoginActivity and finish this activity; -4 to -1 show their message and go back;
                // other values are only reset.
                if (passKeyError != 0) {
                    switch (passKeyError) {
                        case -12:
                            Toast.makeText(getActivity(), getResources().getString(R.string.connection_failed7), Toast.LENGTH_SHORT).show();
                            MainActivity.clearFragmentStack();
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                            getActivity().finish();
                            break;
                        case -11:
                            Toast.makeText(getActivity(), getResources().getString(R.string.connection_failed6), Toast.LENGTH_SHORT).show();
                            MainActivity.clearFragmentStack();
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
                    // Cleared so the next message is handled by msg.obj again.
                    passKeyError = 0;
                } else {
                    // obj holds a boxed Integer, so equals(0) matches the autoboxed 0 the threads
                    // send.
                    if (msg.obj.equals(0)) {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.connection_failed), Toast.LENGTH_SHORT).show();
                        getActivity().onBackPressed();
                    } else if (msg.obj.equals(1)) {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_results), Toast.LENGTH_SHORT).show();
                        getActivity().onBackPressed();
                    } else if (msg.obj.equals(99)) {
                        // Undoes onLoadMore's increment so the failed page is requested again next
                        // time.
                        currentPage--;
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.connection_failed), Toast.LENGTH_SHORT).show();
                        refreshLayout.setRefreshing(false);
                        listView.onLoadMoreComplete();
                    } else {
                        canLoadMore = true;
                        // A success message with no rows held, such as a reply whose array was
                        // empty, is treated as no results.
                        if (itemCodes.size() == 0) {
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_results), Toast.LENGTH_SHORT).show();
                            getActivity().onBackPressed();
                        } else {
                            MainActivity.setCountText("(" + errorCode + ")");
                            // The adapter is rebuilt from copies of the lists each time, so new rows
                            // appear after every page.
                            listAdapter = new CustomerListAdapter(getActivity(), new ArrayList<>(itemCodes), new ArrayList<>(itemNames));
                            listView.setAdapter(listAdapter);
                            listView.resetFooter();
                            listAdapter.notifyDataSetChanged();
                            // Both the pull spinner and the load-more footer are stopped,
                            // whichever one started the request.
                            refreshLayout.setRefreshing(false);
                            listView.onLoadMoreComplete();
                        }
                    }
                }

            } catch (Exception e) {
                // Exceptions here, for example getActivity returning null after the fragment has
                // detached, are only logged.
                Log.e("handlerException", e.toString());
            }
        }
    };
}
