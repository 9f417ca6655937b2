/*
 * Shows a paged list of records, each a number and a name, fetched from the ERP web service so the
 * caller can read back a picked row by position with getCode and getName. onCreate sizes the
 * window and initViews starts FirstPageTask. Worker threads check the session, send the request
 * and parse the JSON, then post a message to handler whose obj is 0 (connection failed, dismiss),
 * 1 (no results, dismiss), 2 (rows) or 99 (a later page failed). onLoadMore fetches later pages
 * with the token and page count that the first page stored. Switching the class radio clears the
 * lists, raises generation and reloads from page 1.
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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
 * Serves as its own refresh and load-more listener, but onRefresh is empty and the swipe layout is
 * disabled, so only load-more drives paging.
 */
public class CtQueryDialog extends Dialog implements
        SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMoreListener {
    private static int dialogTheme = R.style.CustomDialog;
    private Context context;
    private LinearLayout classLayout;
    private RadioButton class1Button;
    private RadioButton class2Button;
    private RadioGroup classRadioGroup;
    private View rootView;
    private RelativeLayout loadingPanel;
    private CustomerListAdapter adapter;
    /**
     * searchCode and searchName go out as the where clause and where value of the first-page
     * request only; later pages reuse the server-side result named by pageToken.
     */
    private String searchCode = "";
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreListView listView;
    private String searchName = "";
    /**
     * Either "0" or "1", set by the class radio; when mode is not 1 it picks which akdCode both
     * tasks send.
     */
    private String classType = "0";
    /**
     * Cleared when onLoadMore starts a fetch and set back to true by handler on any message it
     * does not drop, so onLoadMore starts no new page while one is pending.
     */
    private boolean canLoadMore = true;
    /**
     * codes and names grow together, one entry each per record, so a single position indexes both.
     * Worker threads hand their rows to handler, which appends them on the UI thread where the
     * adapter reads them.
     */
    private List<String> codes = new ArrayList<String>();
    private List<String> names = new ArrayList<String>();
    /**
     * The itmpnm value from the first-page response; NextPageTask sends it as tmpName so the
     * server pages through that same result.
     */
    private String pageToken;
    private String totalCount;
    /**
     * page is the last page asked for, counted from 1; pageCount is ceil(itotrec / pageSize), so
     * 31 records at 15 per page give 3 pages.
     */
    private int page = 1;
    private int pageSize = 15;
    private int pageCount = 0;
    /**
     * 0 shows the class picker; any other value hides it, and 1 also fixes the akdCode whatever
     * the class.
     */
    private int mode = 0;
    /**
     * Raised on each class switch. Rows from a task started before the switch are dropped.
     */
    private int generation = 0;

    /**
     * Only stores arguments; views are looked up in initViews, because rootView is not inflated
     * until onCreate.
     */
    public CtQueryDialog(Context context, int mode) {
        super(context, dialogTheme);
        this.context = context;
        this.mode = mode;
    }

    /**
     * Must run after rootView is set in onCreate. The loading panel stays visible until handler
     * receives the first rows.
     */
    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) rootView
                .findViewById(R.id.swipe_google_and_loadmore_refresh_layout);
        listView = (LoadMoreListView) rootView.findViewById(R.id.infolistview);
        loadingPanel = (RelativeLayout) rootView
                .findViewById(R.id.loadingPanel);
        classLayout = (LinearLayout) rootView.findViewById(R.id.class_layout);
        class1Button = (RadioButton) rootView.findViewById(R.id.class1);
        class2Button = (RadioButton) rootView.findViewById(R.id.class2);
        classRadioGroup = (RadioGroup) rootView.findViewById(R.id.rgroup);
        // Checked before the listener is attached, so this does not fire a second first-page load
        // on top of the one started below.
        class1Button.setChecked(true);
        classRadioGroup.setOnCheckedChangeListener(classChangeListener);
        if (mode != 0) {
            classLayout.setVisibility(View.GONE);
        }
        listView.setOnRefreshListener(this);
        refreshLayout.setOnRefreshListener(this);
        // Pull-to-refresh is switched off, which matches the empty onRefresh.
        refreshLayout.setEnabled(false);
        listView.setScrollbarFadingEnabled(false);
        loadingPanel.setVisibility(View.VISIBLE);
        new FirstPageTask().start();
    }

    /**
     * Position is the same index the adapter shows, because codes and names are the lists the
     * adapter was built on; ArrayList.get throws IndexOutOfBoundsException if it is out of range,
     * as after a class switch has cleared the lists.
     */
    public String getCode(int position) {
        return codes.get(position);
    }

    public String getName(int position) {
        return names.get(position);
    }

    /**
     * obj 2 marks a rows message and arg1 carries the generation the task saw at construction;
     * handler reads the Bundle back under the keys "codes" and "names".
     */
    private void sendRows(int gen, ArrayList<String> rowCodes, ArrayList<String> rowNames) {
        Message msg = new Message();
        msg.obj = 2;
        msg.arg1 = gen;
        Bundle data = new Bundle();
        data.putStringArrayList("codes", rowCodes);
        data.putStringArrayList("names", rowNames);
        msg.setData(data);
        handler.sendMessage(msg);
    }


    /**
     * With no network it only closes the footer and leaves page unchanged. Otherwise, on page 3 of
     * 3, page becomes 4, which exceeds pageCount, so the end-of-list toast shows instead of a
     * fetch.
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
            // Incremented before the task starts so NextPageTask sends the new page number; if
            // that fetch fails, handler's 99 branch takes it back.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(context).inflate(
                R.layout.quote_ctquery_list,
                null);
        setContentView(rootView);
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow
                .getAttributes();
        // The window takes 80% of the screen size that MainActivity holds in each dimension.
        layoutParams.width = (int) (MainActivity.screenWidth * 0.8);
        layoutParams.height = (int) (MainActivity.screenHeight * 0.8);
        dialogWindow.setAttributes(layoutParams);
        initViews();
    }

    /**
     * The order matters: generation rises before the lists are cleared, so rows still coming from
     * the old task are dropped. The adapter is notified so it does not index the now-empty lists.
     * FirstPageTask captures the new generation when it is constructed.
     */
    private RadioGroup.OnCheckedChangeListener classChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            loadingPanel.setVisibility(View.VISIBLE);
            generation++;
            codes.clear();
            names.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            page = 1;
            // Ids other than class1 and class2 leave classType unchanged.
            switch (checkedId) {
                case R.id.class1: {
                    classType = "0";
                    break;
                }
                case R.id.class2: {
                    classType = "1";
                    break;
                }
            }
            new FirstPageTask().start();
        }
    };
    /**
     * Bound to the looper of the thread that constructs the dialog, so the list and adapter are
     * touched there. Only obj 2 carries a generation; 0, 1 and 99 messages from an older task are
     * still acted on.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj.equals(2) && msg.arg1 != generation) {
                return;
            }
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
                    if (msg.obj.equals(99)) {
                        // A failed later page rolls the counter back, so if page 2 fails, page
                        // returns to 1 and the next scroll asks for page 2 again.
                        page = page - 1;
                        Toast.makeText(context,
                                context.getResources().getString(R.string.connection_failed),
                                Toast.LENGTH_SHORT).show();
                        refreshLayout.setRefreshing(false);
                        listView.onLoadMoreComplete();
                    } else {
                        // Rows are appended to the lists the adapter already holds. An empty total
                        // afterwards means the first page returned no rows, so the dialog closes.
                        codes.addAll(msg.getData().getStringArrayList("codes"));
                        names.addAll(msg.getData().getStringArrayList("names"));
                        if (codes.size() == 0) {
                            Toast.makeText(
                                    context,
                                    context.getResources().getString(R.string.no_results),
                                    Toast.LENGTH_SHORT).show();
                            dismiss();
                        } else {
                            loadingPanel.setVisibility(View.GONE);
                            // The adapter is built once over the same lists, so later pages keep
                            // the scroll position.
                            if (adapter == null) {
                                adapter = new CustomerListAdapter(context, codes, names);
                                listView.setAdapter(adapter);
                            }
                            listView.resetFooter();

                            adapter.notifyDataSetChanged();
                            refreshLayout.setRefreshing(false);
                            listView.onLoadMoreComplete();
                        }
                    }
                }
            } catch (Exception ex) {
                Log.e("handlerEx", ex.toString());
            }
        }
    };

    /**
     * gen is fixed when the task is created on the dialog's thread, before run starts. Any session
     * or request failure sends obj 0, and a parse failure sends obj 1; both close the dialog.
     */
    class FirstPageTask extends Thread {
        private final int gen = generation;

        public void run() {
            super.run();
            // Rows are gathered here and appended to the dialog's lists on the UI thread.
            ArrayList<String> codes = new ArrayList<String>();
            ArrayList<String> names = new ArrayList<String>();
            ServiceRequest serviceRequest = new ServiceRequest();
            // The session check fails if resultCode is 99, if passKey parses to a negative number,
            // or if passKey does not parse at all, which the catch below handles.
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
            serviceRequest.fields = "CT_NO,CT_NAME";
            serviceRequest.detailFields = "";
            serviceRequest.whereClause = searchCode;
            serviceRequest.whereValue = searchName;
            // The first request asks for one page of pageSize records.
            serviceRequest.recordCount = pageSize;
            serviceRequest.mode = "11000000000000000000";
            serviceRequest.order = "";
            // mode 1 always uses one kind; otherwise classType chooses between two kinds.
            if (mode == 1) {
                serviceRequest.akdCode = "000002";
            } else {
                if (classType.equals("0")) {
                    serviceRequest.akdCode = "000001";
                } else {
                    serviceRequest.akdCode = "00000A";
                }
            }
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
                    // Stored before errnum is checked, so even an error response overwrites the
                    // token.
                    pageToken = dataOut.getString("itmpnm");
                    if (!errNumber.equals("0")) {
                        Message msg = new Message();
                        msg.obj = 0;
                        handler.sendMessage(msg);
                    } else {
                        totalCount = dataOut.getString("itotrec");
                        // The float division keeps the remainder: 16 records give 16 / 15.0 =
                        // 1.07, rounded up to 2 pages.
                        pageCount = (int) Math
                                .ceil(Integer.parseInt(totalCount) / (float) pageSize);
                        Log.d("pagetotale..", pageCount + "");
                        if (totalCount.equals("0")) {
                            Message msg = new Message();
                            msg.obj = 1;
                            handler.sendMessage(msg);
                        } else {
                            String jArray = dataTable.getString("LYDATATITLE");
                            // A total of one means LYDATATITLE holds a single object; any other
                            // total means an array.
                            if (totalCount.equals("1")) {
                                JSONObject jo = new JSONObject(jArray);
                                // A value that reads as the text null is stored as an empty
                                // string, keeping codes and names the same length.
                                if (jo.getString("CT_NO").equals("null")) {
                                    codes.add("");
                                } else {
                                    codes.add(jo.getString("CT_NO"));
                                }
                                if (jo.getString("CT_NAME").equals("null")) {
                                    names.add("");
                                } else {
                                    names.add(jo.getString("CT_NAME"));
                                }
                            } else {
                                JSONArray ja = new JSONArray(jArray);
                                for (int i = 0; i < ja.length(); i++) {
                                    JSONObject jo = new JSONObject(ja.getString(i));
                                    if (jo.getString("CT_NO").equals("null")) {
                                        codes.add("");
                                    } else {
                                        codes.add(jo.getString("CT_NO"));
                                    }
                                    if (jo.getString("CT_NAME").equals("null")) {
                                        names.add("");
                                    } else {
                                        names.add(jo.getString("CT_NAME"));
                                    }
                                }
                            }
                            sendRows(gen, codes, names);
                        }
                    }
                } catch (Exception e) {
                    // Any parse failure is reported as obj 1, so the dialog closes with the
                    // no-results toast.
                    Log.e("TAG", "QueryListFragment LyDataOut : " + e.toString());
                    Message msg = new Message();
                    msg.obj = 1;
                    handler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Fetches page number page from the result named by pageToken. Every failure sends obj 99,
     * which keeps the dialog open and rolls page back.
     */
    class NextPageTask extends Thread {
        private final int gen = generation;

        public void run() {
            super.run();
            // Rows are gathered here and appended to the dialog's lists on the UI thread.
            ArrayList<String> codes = new ArrayList<String>();
            ArrayList<String> names = new ArrayList<String>();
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
            // Later pages ask for the same kind as page 1, class 2 included.
            if (mode == 1) {
                serviceRequest.akdCode = "000002";
            } else if (classType.equals("0")) {
                serviceRequest.akdCode = "000001";
            } else {
                serviceRequest.akdCode = "00000A";
            }
            // tmpName and pageNo replace the field list and where clause the first request sent.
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
                    int jArrayLength = jArray.split("CT_NO").length - 1;
                    if (jArrayLength == 1) {
                        JSONObject jo = new JSONObject(jArray);
                        if (jo.getString("CT_NO").equals("null")) {
                            codes.add("");
                        } else {
                            codes.add(jo.getString("CT_NO"));
                        }
                        if (jo.getString("CT_NAME").equals("null")) {
                            names.add("");
                        } else {
                            names.add(jo.getString("CT_NAME"));
                        }
                    } else {
                        JSONArray ja = new JSONArray(jArray);
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject jo = new JSONObject(ja.getString(i));
                            if (jo.getString("CT_NO").equals("null")) {
                                codes.add("");
                            } else {
                                codes.add(jo.getString("CT_NO"));
                            }
                            if (jo.getString("CT_NAME").equals("null")) {
                                names.add("");
                            } else {
                                names.add(jo.getString("CT_NAME"));
                            }
                        }
                    }
                    sendRows(gen, codes, names);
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
