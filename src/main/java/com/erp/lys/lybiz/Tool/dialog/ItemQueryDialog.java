/*
 * Shows a paged list of stock items from the ERP web service, filtered by the keyword and item
 * number given at construction, so the caller can read the number, name, spec, price and unit of a
 * picked row by position. onCreate sizes the window and initViews starts FirstPageTask. Scrolling
 * to the end runs onLoadMore, which starts NextPageTask using the page token and page count the
 * first page stored. The worker threads append rows straight into the dialog's five lists and then
 * post a message to handler with obj 0, 1, 2 or 99. Handler either closes the dialog, rolls back
 * the page, or refreshes the adapter built on codes and names.
 */
package com.erp.lys.lybiz.Tool.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.erp.lys.lybiz.CustomerInfo.CustomerListAdapter;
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
 * Acts as its own refresh and load-more listener, but onRefresh is empty and swipe refresh is
 * disabled, so only load-more drives paging.
 */
public class ItemQueryDialog extends Dialog implements
        SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMoreListener {
    private static int dialogTheme = R.style.CustomDialog;
    private Context context;
    private View rootView;
    private RelativeLayout loadingPanel;
    private CustomerListAdapter adapter;
    /**
     * keyword goes out as the where clause and itemNo as the where value of the first-page request
     * only.
     */
    private String keyword = "";
    private String itemNo = "";
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreListView listView;
    private boolean canLoadMore = true;
    /**
     * These five lists grow together, one entry each per record, so one position indexes all five.
     * The adapter shows only codes and names; the rest are read through the getters.
     */
    private List<String> codes = new ArrayList<String>();
    private List<String> names = new ArrayList<String>();
    private List<String> specs = new ArrayList<String>();
    private List<String> prices = new ArrayList<String>();
    private List<String> units = new ArrayList<String>();
    private String pageToken;
    private String totalCount;
    private int page = 1;
    private int pageSize = 15;
    private int pageCount = 0;

    public ItemQueryDialog(Context context, String keyword, String itemNo) {
        super(context, dialogTheme);
        this.context = context;
        this.keyword = keyword;
        this.itemNo = itemNo;
    }

    /**
     * Must run after rootView is inflated in onCreate. The loading panel stays up until handler
     * gets rows.
     */
    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) rootView
                .findViewById(R.id.swipe_google_and_loadmore_refresh_layout);
        listView = (LoadMoreListView) rootView.findViewById(R.id.infolistview);
        loadingPanel = (RelativeLayout) rootView
                .findViewById(R.id.loadingPanel);
        loadingPanel.setVisibility(View.VISIBLE);
        listView.setOnRefreshListener(this);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setEnabled(false);
        listView.setScrollbarFadingEnabled(false);
        new FirstPageTask().start();
    }

    /**
     * Positions match the adapter's rows; ArrayList.get throws IndexOutOfBoundsException when one
     * is out of range.
     */
    public String getCode(int position) {
        return codes.get(position);
    }

    public String getName(int position) {
        return names.get(position);
    }

    /**
     * With no network it only closes the footer. Otherwise it bumps page and fetches it, or shows
     * the end-of-list toast once page passes pageCount: with 2 pages, a third scroll gives page 3
     * > 2.
     */
    @Override
    public void onLoadMore() {
        if (!MainActivity.checkNetwork()) {
            listView.onLoadMoreComplete();
            return;
        }
        if (!canLoadMore) {
            listView.onLoadMoreComplete();
        } else {
            canLoadMore = false;
            page = page + 1;
            if (page <= pageCount) {
                new NextPageTask().start();
            } else {
                Toast.makeText(
                        context,
                        context.getResources().getString(R.string.already_in_the_end),
                        Toast.LENGTH_SHORT).show();
                listView.onLoadMoreComplete();
            }

        }
    }

    @Override
    public void onRefresh() {
    }

    public LoadMoreListView getListView() {
        return listView;
    }

    /**
     * Same position as getCode; the price is kept as the text the service returned.
     */
    public String getPrice(int position) {
        return prices.get(position);
    }

    public String getUnit(int position) {
        return units.get(position);
    }

    /**
     * An SK_SPEC that read as the text null is stored as an empty string here.
     */
    public String getSpec(int position) {
        return specs.get(position);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(context).inflate(R.layout.query_list,
                null);
        setContentView(rootView);
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow
                .getAttributes();
        layoutParams.width = (int) (MainActivity.screenWidth * 0.8);
        layoutParams.height = (int) (MainActivity.screenHeight * 0.8);
        dialogWindow.setAttributes(layoutParams);
        initViews();
    }

    /**
     * There is no generation check, because the query never changes after construction. A 0 or 1
     * closes the dialog, a 99 undoes the page increment, and anything else shows the rows already
     * appended by the task.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            canLoadMore = true;
            try {
                if (msg.obj.equals(0)) {
                    Toast.makeText(context,
                            context.getResources().getString(R.string.connection_failed),
                            Toast.LENGTH_SHORT).show();
                    dismiss();
                } else if (msg.obj.equals(1)) {
                    Toast.makeText(context,
                            context.getResources().getString(R.string.no_results),
                            Toast.LENGTH_SHORT).show();
                    dismiss();
                } else {
                    canLoadMore = true;
                    if (msg.obj.equals(99)) {
                        // Page 2 failing puts page back to 1, so the next scroll asks for page 2
                        // again.
                        page = page - 1;
                        Toast.makeText(context,
                                context.getResources().getString(R.string.connection_failed),
                                Toast.LENGTH_SHORT).show();
                        refreshLayout.setRefreshing(false);
                        listView.onLoadMoreComplete();
                    } else {
                        // The rows are already in the lists when this runs, so empty lists mean
                        // the first page returned nothing.
                        if (codes.size() == 0) {
                            Toast.makeText(
                                    context,
                                    context.getResources().getString(R.string.no_results),
                                    Toast.LENGTH_SHORT).show();
                            dismiss();
                        } else {
                            // Built once over the live lists, so later pages only need
                            // notifyDataSetChanged.
                            if (adapter == null) {
                                adapter = new CustomerListAdapter(context, codes, names);
                                listView.setAdapter(adapter);
                            }
                            listView.resetFooter();

                            adapter.notifyDataSetChanged();
                            refreshLayout.setRefreshing(false);
                            listView.onLoadMoreComplete();
                            loadingPanel.setVisibility(View.GONE);
                        }
                    }
                }
            } catch (Exception ex) {
                Log.e("handlerException", ex.toString());
            }
        }
    };

    /**
     * A session or request failure sends obj 0 and a parse failure sends obj 1; either one closes
     * the dialog.
     */
    class FirstPageTask extends Thread {
        public void run() {
            super.run();
            ServiceRequest serviceRequest = new ServiceRequest();
            ErpWebServiceClient.requestPassKeyAppFromSession(serviceRequest);
            try {
                if (serviceRequest.resultCode == 99
                        || Integer.parseInt(serviceRequest.passKey) < 0) {
                    Message msg = new Message();
                    msg.obj = 0;
                    handler.sendMessage(msg);
                    return;
                }
            } catch (Exception ex) {
                Log.e("Login", "Login : " + ex.toString());
                Message msg = new Message();
                msg.obj = 0;
                handler.sendMessage(msg);
                return;
            }
            serviceRequest.akdCode = "000000";
            serviceRequest.fields = "sk_no,sk_name,sk_spec,sk_price1,sk_unit";
            serviceRequest.detailFields = "";
            // keyword and itemNo are passed through as they are; the first request asks for
            // pageSize records.
            serviceRequest.whereClause = keyword;
            serviceRequest.whereValue = itemNo;
            serviceRequest.recordCount = pageSize;
            serviceRequest.mode = "01000000000000000000";
            serviceRequest.order = "";
            ErpWebServiceClient.dataOutForJson(serviceRequest);
            if (serviceRequest.resultCode == 99) {
                Message msg = new Message();
                msg.obj = 0;
                handler.sendMessage(msg);

            } else {
                try {
                    JSONObject jsonobject = new JSONObject(serviceRequest.response);
                    JSONObject dataTable = new JSONObject(
                            jsonobject.getString("DocumentElement"));
                    JSONObject dataOut = new JSONObject(
                            dataTable.getString("LYDATAOUT"));
                    String errNumber = dataOut.getString("errnum");
                    // Saved before errnum is checked, so an error response also replaces the
                    // token.
                    pageToken = dataOut.getString("itmpnm");
                    if (!errNumber.equals("0")) {
                        Message msg = new Message();
                        msg.obj = 0;
                        handler.sendMessage(msg);
                    } else {
                        totalCount = dataOut.getString("itotrec");

                        // 31 records at 15 per page give 31 / 15.0 = 2.07, which rounds up to 3
                        // pages.
                        pageCount = (int) Math
                                .ceil(Integer.parseInt(totalCount) / (float) pageSize);
                        Log.d("pagetotale..", pageCount + "");
                        if (totalCount.equals("0")) {
                            Message msg = new Message();
                            msg.obj = 1;
                            handler.sendMessage(msg);
                        } else {
                            String jArray = dataTable.getString("LYDATATITLE");
                            // One record arrives as a single object, so it is parsed without
                            // JSONArray; only SK_SPEC has its null text mapped to an empty string.
                            if (totalCount.equals("1")) {
                                JSONObject jo = new JSONObject(jArray);
                                codes.add(jo.getString("SK_NO"));
                                names.add(jo.getString("SK_NAME"));
                                if (jo.getString("SK_SPEC").equals("null")) {
                                    specs.add("");
                                } else {
                                    specs.add(jo.getString("SK_SPEC"));
                                }

                                prices.add(jo.getString("SK_PRICE1"));
                                units.add(jo.getString("SK_UNIT"));
                            } else {

                                JSONArray ja = new JSONArray(jArray);
                                for (int i = 0; i < ja.length(); i++) {
                                    JSONObject jo = new JSONObject(ja.getString(i));
                                    codes.add(jo.getString("SK_NO"));
                                    names.add(jo.getString("SK_NAME"));
                                    if (jo.getString("SK_SPEC").equals("null")) {
                                        specs.add("");
                                    } else {
                                        specs.add(jo.getString("SK_SPEC"));
                                    }

                                    prices.add(jo.getString("SK_PRICE1"));
                                    units.add(jo.getString("SK_UNIT"));
                                }
                            }
                            // No rows ride on this message; handler reads the lists the loop above
                            // has already filled.
                            Message msg = new Message();
                            msg.obj = 2;
                            handler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    Log.e("TAG", "QueryListFragment LyDataOut : " + e.toString());
                    Message msg = new Message();
                    msg.obj = 1;
                    handler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Asks for page number page of the server result named by pageToken; every failure, including
     * a parse error, sends obj 99.
     */
    class NextPageTask extends Thread {
        public void run() {
            super.run();
            ServiceRequest serviceRequest = new ServiceRequest();
            ErpWebServiceClient.requestPassKeyAppFromSession(serviceRequest);
            try {
                if (serviceRequest.resultCode == 99
                        || Integer.parseInt(serviceRequest.passKey) < 0) {
                    Message msg = new Message();
                    msg.obj = 99;
                    handler.sendMessage(msg);
                    return;
                }
            } catch (Exception ex) {
                Log.e("Login", "Login : " + ex.toString());
                Message msg = new Message();
                msg.obj = 99;
                handler.sendMessage(msg);
                return;
            }
            serviceRequest.akdCode = "000000";
            serviceRequest.tmpName = pageToken;
            serviceRequest.pageNo = page;
            ErpWebServiceClient.dataPageForJson(serviceRequest);
            if (serviceRequest.resultCode == 99) {
                Message msg = new Message();
                msg.obj = 99;
                handler.sendMessage(msg);
            } else {
                try {
                    JSONObject jsonobject = new JSONObject(serviceRequest.response);
                    JSONObject donedata = new JSONObject(
                            jsonobject.getString("DocumentElement"));
                    String jArray = donedata.getString("LYDATATITLE");
                    // a single record comes back as an object, several as an array
                    int jArrayLength = jArray.split("SK_NO").length - 1;
                    if (jArrayLength == 1) {
                        JSONObject jo = new JSONObject(jArray);
                        codes.add(jo.getString("SK_NO"));
                        names.add(jo.getString("SK_NAME"));
                        if (jo.getString("SK_SPEC").equals("null")) {
                            specs.add("");
                        } else {
                            specs.add(jo.getString("SK_SPEC"));
                        }
                        prices.add(jo.getString("SK_PRICE1"));
                        units.add(jo.getString("SK_UNIT"));
                    } else {
                        JSONArray ja = new JSONArray(jArray);
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject jo = new JSONObject(ja.getString(i));
                            codes.add(jo.getString("SK_NO"));
                            names.add(jo.getString("SK_NAME"));
                            if (jo.getString("SK_SPEC").equals("null")) {
                                specs.add("");
                            } else {
                                specs.add(jo.getString("SK_SPEC"));
                            }
                            prices.add(jo.getString("SK_PRICE1"));
                            units.add(jo.getString("SK_UNIT"));
                        }
                    }
                    // Sent only after all five lists have received this page's rows.
                    Message msg = new Message();
                    msg.obj = 2;
                    handler.sendMessage(msg);
                } catch (Exception ex) {
                    Log.e("TAG", "Exception : " + ex.toString());
                    Message msg = new Message();
                    msg.obj = 99;
                    handler.sendMessage(msg);
                }
            }
        }
    }
}
