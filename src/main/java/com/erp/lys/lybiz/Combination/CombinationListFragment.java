/*
 * Shows a paged list of ERP records of one of three kinds, chosen by the "which" argument, and
 * opens a detail screen for a tapped row. QueryThread checks the session, fetches the first page
 * with its totals and template name, and fills the shared per-column lists. LoadMoreThread then
 * appends further pages by template name and page number. Both threads post an integer code to the
 * handler, which runs on the UI thread, reports errors or rebinds a QuoteQueryAdapter over those
 * lists. The first query must finish before any load-more, and refresh or resume clears every list
 * and resets pageIndex before querying again.
 */
package com.erp.lys.lybiz.Combination;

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
 * Implements both listener interfaces so the fragment itself can be registered for pull refresh
 * and for reaching the end of the list; onRefresh restarts from page 1, and onLoadMore requests
 * the next page through LoadMoreThread.
 */
public class CombinationListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMoreListener {
    private View rootView;

    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadMoreListView listView;

    private QuoteQueryAdapter adapter;

    /**
     * Template name that the first query returns as itmpnm; LoadMoreThread sends it back as
     * tmpName, so page loads depend on a first query having run and set it.
     */
    private String templateName;
    /**
     * Gate against overlapping page loads: onLoadMore closes it before starting a thread, and the
     * handler reopens it at the start of every message it receives, whether the message reports
     * success or failure.
     */
    private boolean canLoadMore = true;

    /**
     * One-based number of the last page requested. It starts at 1 because QueryThread fetches page
     * 1; onLoadMore raises it before each LoadMoreThread, code 99 rolls it back, and refresh or
     * resume sets it to 1 again.
     */
    private int pageIndex = 1;
    /**
     * Rows per page: it is the recordCount of the first query and also the divisor for pageCount,
     * so changing it changes both together.
     */
    private int pageSize = 15;
    /**
     * Number of pages, set after the first query as the total divided by pageSize and rounded up;
     * while it is still 0, onLoadMore goes straight to its end-of-list branch.
     */
    private int pageCount = 0;
    /**
     * Parallel per-column lists: index i in each holds the same record's value, because both
     * threads append exactly one entry to every list per row, in the same order. noList also
     * serves as the row count, since the handler and initViews test its size to decide whether any
     * rows exist.
     */
    private List<String> noList = new ArrayList<String>();
    private List<String> dateList = new ArrayList<String>();
    private List<String> ctNoList = new ArrayList<String>();
    private List<String> ctNameList = new ArrayList<String>();
    private List<String> skNoList = new ArrayList<String>();
    private List<String> skNameList = new ArrayList<String>();
    private List<String> rateNameList = new ArrayList<String>();
    private List<String> totalCostList = new ArrayList<String>();
    private List<String> taxList = new ArrayList<String>();
    private List<String> totalList = new ArrayList<String>();
    private List<String> talRecList = new ArrayList<String>();
    private List<String> talSumList = new ArrayList<String>();
    private List<String> udecList = new ArrayList<String>();
    private List<String> tdecList = new ArrayList<String>();
    private List<String> sdecList = new ArrayList<String>();
    private List<String> qtyList = new ArrayList<String>();
    private List<String> wrNoList = new ArrayList<String>();
    private List<String> skdhList = new ArrayList<String>();
    private List<String> bzcNoList = new ArrayList<String>();
    private List<String> zcNoList = new ArrayList<String>();
    private List<String> contactList = new ArrayList<String>();
    private List<String> mpRateNameList = new ArrayList<String>();
    private List<String> mpRateList = new ArrayList<String>();

    /**
     * Total record count kept as the server's itotrec string and shown in parentheses as the count
     * text; empty until the first response arrives.
     */
    private String totalRecords = "";
    /**
     * Filter clause and its value, taken from the irWhere and irval arguments and passed unchanged
     * into the first query only.
     */
    private String whereClause = "";
    private String queryValue = "";

    /**
     * Negative pass key stored by a worker thread when the session check fails. The handler reads
     * it on the UI thread, shows the matching message and resets it to 0; while it is nonzero it
     * overrides whatever code msg.obj carries.
     */
    private int errorCode = 0;
    /**
     * Record kind from the "which" argument: 0, 1 or 2 selects the service code and which number
     * and name columns the adapter shows, and the value is forwarded to the detail screen.
     */
    private int listType;

    /**
     * Receives results from QueryThread and LoadMoreThread. The msg.obj codes are: 0 for a failed
     * first query, 1 for no results or an unreadable first response, 2 for a loaded page, and 99
     * for a failed load-more attempt.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The no-argument Handler binds to the Looper of the thread that constructs the
            // fragment, so this method runs there rather than on QueryThread or LoadMoreThread,
            // which is what lets it touch views and show toasts.
            super.handleMessage(msg);
            try {
                // Reopened first so that every outcome, including an exception thrown further
                // down, leaves onLoadMore able to start another page.
                canLoadMore = true;

                // Every message ends the wait, so the progress shown by initViews or onResume is
                // hidden here whatever the outcome.
                MainActivity.hideProgress();

                // A session failure recorded by a worker takes precedence over msg.obj; the thread
                // still sends a message only so that this branch runs on the UI thread.
                if (errorCode != 0) {
                    switch (errorCode) {
                        // Codes -1 to -4 each show their own connection message and then leave
                        // this screen through back navigation.
                        case -1: {
                            Toast.makeText(CombinationListFragment.this.getActivity(), getResources().getString(R.string.connection_failed1), Toast.LENGTH_SHORT).show();
                            CombinationListFragment.this.getActivity().onBackPressed();
                            break;
                        }
                        case -2: {
                            Toast.makeText(CombinationListFragment.this.getActivity(), getResources().getString(R.string.connection_failed2), Toast.LENGTH_SHORT).show();
                            CombinationListFragment.this.getActivity().onBackPressed();
                            break;
                        }
                        case -3: {
                            Toast.makeText(CombinationListFragment.this.getActivity(), getResources().getString(R.string.connection_failed3), Toast.LENGTH_SHORT).show();
                            CombinationListFragment.this.getActivity().onBackPressed();
                            break;
                        }
                        case -4: {
                            Toast.makeText(CombinationListFragment.this.getActivity(), getResources().getString(R.string.connection_failed4), Toast.LENGTH_SHORT).show();
                            CombinationListFragment.this.getActivity().onBackPressed();
                            break;
                        }
                        // Codes -11 and -12 clear the fragment stack, start LoginActivity and
                        // finish the hosting activity, so the next screen shown is the login
                        // screen rather than an earlier list.
                        case -11: {
                            Toast.makeText(CombinationListFragment.this.getActivity(), getResources().getString(R.string.connection_failed6), Toast.LENGTH_SHORT).show();
                            MainActivity.clearFragmentStack();
                            CombinationListFragment.this.startActivity(new Intent(CombinationListFragment.this.getActivity(), LoginActivity.class));
                            CombinationListFragment.this.getActivity().finish();
                            break;
                        }
                        case -12: {
                            Toast.makeText(CombinationListFragment.this.getActivity(), getResources().getString(R.string.connection_failed7), Toast.LENGTH_SHORT).show();
                            MainActivity.clearFragmentStack();
                            CombinationListFragment.this.startActivity(new Intent(CombinationListFragment.this.getActivity(), LoginActivity.class));
                            CombinationListFragment.this.getActivity().finish();
                            break;
                        }
                        case 0: {
                            Toast.makeText(CombinationListFragment.this.getActivity(), getResources().getString(R.string.account_password_is_incorrect), Toast.LENGTH_SHORT).show();
                            CombinationListFragment.this.getActivity().onBackPressed();
                            break;
                        }
                    }
                    // Cleared after handling so the next message is read by its msg.obj code
                    // again; a nonzero value matching no case is cleared without any message being
                    // shown.
                    errorCode = 0;
                } else {
                    // msg.obj holds a boxed Integer set by the threads, so equals(0) compares
                    // against Integer 0. Code 0 (failed first query) and code 1 (no results or
                    // unreadable response) both leave the screen through onBackPressed.
                    if (msg.obj.equals(0)) {
                        Toast.makeText(CombinationListFragment.this.getActivity(), getActivity().getResources().getString(R.string.connection_failed), Toast.LENGTH_SHORT).show();
                        getActivity().onBackPressed();
                    } else if (msg.obj.equals(1)) {
                        Toast.makeText(CombinationListFragment.this.getActivity(), getActivity().getResources().getString(R.string.no_results), Toast.LENGTH_SHORT).show();
                        getActivity().onBackPressed();
                    } else if (msg.obj.equals(99)) {
                        // Undoes the increment made in onLoadMore, so the next scroll to the end
                        // retries the same page. Example: from page 2, onLoadMore sets 3, the load
                        // fails, and this returns pageIndex to 2.
                        pageIndex--;
                        Toast.makeText(CombinationListFragment.this.getActivity(), getActivity().getResources().getString(R.string.connection_failed), Toast.LENGTH_SHORT).show();
                        swipeRefreshLayout.setRefreshing(false);
                        listView.onLoadMoreComplete();
                    } else {
                        // Code 2 with no rows can come from a first response whose total is
                        // nonzero but whose row array is empty, and it is treated like an empty
                        // result.
                        if (noList.size() == 0) {
                            Toast.makeText(CombinationListFragment.this.getActivity(), getActivity().getResources().getString(R.string.no_results), Toast.LENGTH_SHORT).show();
                            getActivity().onBackPressed();
                        } else {
                            // Refreshes the count text from the first query's total, for example
                            // "(31)" when itotrec is 31.
                            MainActivity.setCountText("(" + totalRecords + ")");

                            // The adapter is rebuilt from the shared lists on every code 2, so
                            // rows appended by LoadMoreThread appear; type 0 shows the SK number
                            // and name columns, types 1 and 2 the CT ones, and any other type
                            // leaves adapter unchanged.
                            switch (listType) {
                                case 0: {
                                    adapter = new QuoteQueryAdapter(getActivity(), noList, dateList, skNoList, skNameList, 6);
                                    break;
                                }
                                case 1: {
                                    adapter = new QuoteQueryAdapter(getActivity(), noList, dateList, ctNoList, ctNameList, 6);
                                    break;
                                }
                                case 2: {
                                    adapter = new QuoteQueryAdapter(getActivity(), noList, dateList, ctNoList, ctNameList, 6);
                                    break;
                                }
                            }

                            listView.setAdapter(adapter);
                            listView.resetFooter();
                            adapter.notifyDataSetChanged();

                            // Both the pull-refresh spinner and the load-more footer are stopped,
                            // since code 2 can answer either a refresh or a page load.
                            swipeRefreshLayout.setRefreshing(false);
                            listView.onLoadMoreComplete();
                        }
                    }
                }
            } catch (Exception ex) {
                // Exceptions are logged, not rethrown; this includes a late message arriving after
                // the fragment is detached, when getActivity() returns null.
                Log.e("handlerException", ex.toString());
            }
        }
    };

    /**
     * 打开所选记录的详情
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int arg, long paramLong) {
            // Cleared before leaving so that onResume, which reloads only while
            // MainActivity.stateFlag is true, keeps the current rows when this screen comes back.
            MainActivity.stateFlag = false;
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // arg is the clicked position and indexes every parallel list, so each list must hold
            // an entry at that position; a shorter list would throw IndexOutOfBoundsException
            // here.
            bundle.putString("sp_no", noList.get(arg));
            bundle.putString("sp_date", dateList.get(arg));
            bundle.putString("sp_ctno", ctNoList.get(arg));
            bundle.putString("sp_ctname", ctNameList.get(arg));
            bundle.putString("sp_skno", skNoList.get(arg));
            bundle.putString("sp_skname", skNameList.get(arg));
            bundle.putString("sp_rate_nm", rateNameList.get(arg));
            bundle.putString("sp_tot", totalCostList.get(arg));
            bundle.putString("sp_tax", taxList.get(arg));
            bundle.putString("sp_total", totalList.get(arg));
            bundle.putString("sp_tal_rec", talRecList.get(arg));
            bundle.putString("sp_talsum", talSumList.get(arg));
            bundle.putString("sp_udec", udecList.get(arg));
            bundle.putString("sp_tdec", tdecList.get(arg));
            bundle.putString("sp_sdec", sdecList.get(arg));
            bundle.putString("sp_qty", qtyList.get(arg));
            bundle.putString("mp_wrno", wrNoList.get(arg));
            bundle.putString("mp_skdh", skdhList.get(arg));
            bundle.putString("mp_bzcno", bzcNoList.get(arg));
            bundle.putString("mp_zcno", zcNoList.get(arg));
            bundle.putString("sp_contact", contactList.get(arg));
            bundle.putString("mp_rate_nm", mpRateNameList.get(arg));
            bundle.putString("mp_rate", mpRateList.get(arg));

            // The kind selector is forwarded as "which" so the detail screen receives the same
            // value this fragment got in its arguments.
            bundle.putInt("which", listType);
            intent.putExtras(bundle);
            intent.setClass(getActivity(), CombinationInfoActivity.class);
            startActivity(intent);
        }
    };

    /**
     * 首次查询
     */
    class QueryThread extends Thread {

        @Override
        public void run() {
            super.run();

            ServiceRequest serviceRequest = new ServiceRequest();
            // Fills serviceRequest with a pass key for the current session; resultCode 99 marks a
            // failed call, and a negative numeric passKey marks a session error.
            ErpWebServiceClient.requestPassKeyAppFromSession(serviceRequest);

            // A failed pass-key call is reported as code 0, which shows the generic connection
            // message and backs out of the screen.
            if (serviceRequest.resultCode == 99) {
                Message message = new Message();
                message.obj = 0;
                handler.sendMessage(message);
            } else {
                try {
                    // A non-numeric passKey throws NumberFormatException and is reported as code 0
                    // through the catch below; a negative one is stored in errorCode so the
                    // handler shows the session message instead of code 0's.
                    if (Integer.parseInt(serviceRequest.passKey) < 0) {
                        errorCode = Integer.parseInt(serviceRequest.passKey);

                        Message message = new Message();
                        message.obj = 0;
                        handler.sendMessage(message);
                        // Returning here skips the query, so no rows are appended after a rejected
                        // session check.
                        return;
                    }
                } catch (Exception e) {
                    Log.e("Login", "Login : " + e.toString());
                    Message message = new Message();
                    message.obj = 0;
                    handler.sendMessage(message);
                    return;
                }

                // The service code is chosen by listType; for any value other than 0, 1 or 2 it
                // stays as ServiceRequest left it.
                switch (listType) {
                    case 0: {
                        serviceRequest.akdCode = "0000AB";
                        break;
                    }
                    case 1: {
                        serviceRequest.akdCode = "0000AC";
                        break;
                    }
                    case 2: {
                        serviceRequest.akdCode = "0000AD";
                        break;
                    }
                }

                // Requested columns; each row object read below must carry the upper-case form of
                // every name used, since JSONObject.getString throws on a missing key and sends
                // the thread to the catch with code 1.
                serviceRequest.fields = "mp_date,mp_no,mp_ctno,mp_ctnm,mp_rate_nm,mp_sumcost,mp_udec,mp_sdec,mp_tdec,mp_skno,mp_sknm,mp_aqty,mp_wrno,mp_skdh,mp_bzcno,mp_zcno,mp_rate";
                serviceRequest.detailFields = "";
                serviceRequest.whereClause = whereClause;
                serviceRequest.whereValue = queryValue;
                // Only the first pageSize rows are requested here; later pages are fetched by
                // template name and page number in LoadMoreThread.
                serviceRequest.recordCount = pageSize;
                serviceRequest.mode = "11000000000000000000";
                serviceRequest.order = "";

                // Sends the query; the raw JSON text is then read from serviceRequest.response,
                // with resultCode 99 again meaning the call failed.
                ErpWebServiceClient.dataOutForJson(serviceRequest);

                if (serviceRequest.resultCode == 99) {
                    Message message = new Message();
                    message.obj = 0;
                    handler.sendMessage(message);
                } else {
                    try {
                        // The response nests DocumentElement, which holds LYDATAOUT with the
                        // status fields and LYDATATITLE with the rows; each level is read as a
                        // string and parsed again as JSON.
                        JSONObject jsonObject = new JSONObject(serviceRequest.response);
                        JSONObject jsonObjectTwo = new JSONObject(jsonObject.getString("DocumentElement"));
                        JSONObject jsonObjectLyDataOut = new JSONObject(jsonObjectTwo.getString("LYDATAOUT"));
                        String errnum = jsonObjectLyDataOut.getString("errnum");
                        // Saved before the errnum check, so LoadMoreThread can ask for later pages
                        // of this same result; it is stored even when errnum reports a failure.
                        templateName = jsonObjectLyDataOut.getString("itmpnm");

                        // Any errnum other than "0" is treated as a failed query and reported as
                        // code 0.
                        if (!errnum.equals("0")) {
                            Message message = new Message();
                            message.obj = 0;
                            handler.sendMessage(message);
                        } else {
                            totalRecords = jsonObjectLyDataOut.getString("itotrec");
                            // Float division rounded up: 31 records with pageSize 15 give 31 / 15
                            // = 2.07, so pageCount is 3, while 30 records give exactly 2. A
                            // non-numeric itotrec throws and ends in the catch with code 1.
                            pageCount = (int) Math.ceil((float) Integer.parseInt(totalRecords) / pageSize);
                            Log.d("pagetotale..", pageCount + "");

                            // A zero total is reported as code 1 without reading LYDATATITLE at
                            // all.
                            if (totalRecords.equals("0")) {
                                Message message = new Message();
                                message.obj = 1;
                                handler.sendMessage(message);
                            } else {
                                String dataTitle = jsonObjectTwo.getString("LYDATATITLE");
                                JSONArray jsonArray;
                                JSONObject jsonObjectDataTitle;

                                // A single record comes back as a bare object rather than an
                                // array, so the total decides how LYDATATITLE is parsed here;
                                // LoadMoreThread instead checks for a leading bracket.
                                if (totalRecords.equals("1")) {
                                    jsonObjectDataTitle = new JSONObject(dataTitle);

                                    // org.json returns the text "null" for a JSON null value, so
                                    // that text is replaced by "" or "0" depending on the list.
                                    // The order of appends in this branch matches the array branch
                                    // and LoadMoreThread, keeping index i aligned across all
                                    // lists.
                                    if (jsonObjectDataTitle.getString("MP_NO").equals("null")) {
                                        noList.add("");
                                    } else {
                                        noList.add(jsonObjectDataTitle.getString("MP_NO"));
                                    }

                                    if (jsonObjectDataTitle.getString("MP_DATE").equals("null")) {
                                        dateList.add("");
                                    } else {
                                        dateList.add(jsonObjectDataTitle.getString("MP_DATE"));
                                    }

                                    if (jsonObjectDataTitle.getString("MP_CTNO").equals("null")) {
                                        ctNoList.add("");
                                    } else {
                                        ctNoList.add(jsonObjectDataTitle.getString("MP_CTNO"));
                                    }

                                    if (jsonObjectDataTitle.getString("MP_CTNM").equals("null")) {
                                        ctNameList.add("");
                                    } else {
                                        ctNameList.add(jsonObjectDataTitle.getString("MP_CTNM"));
                                    }

                                    if (jsonObjectDataTitle.getString("MP_RATE_NM").equals("null")) {
                                        rateNameList.add("");
                                    } else {
                                        rateNameList.add(jsonObjectDataTitle.getString("MP_RATE_NM"));
                                    }

                                    if (jsonObjectDataTitle.getString("MP_SUMCOST").equals("null")) {
                                        totalCostList.add("0");
                                    } else {
                                        totalCostList.add(jsonObjectDataTitle.getString("MP_SUMCOST"));
                                    }

                                    if (jsonObjectDataTitle.getString("MP_SUMCOST").equals("null")) {
                                        taxList.add("0");
                                    } else {
                                        taxList.add(jsonObjectDataTitle.getString("MP_SUMCOST"));
                                    }

                                    if (jsonObjectDataTitle.getString("MP_SUMCOST").equals("null")) {
                                        totalList.add("0");
                                    } else {
                                        totalList.add(jsonObjectDataTitle.getString("MP_SUMCOST"));
                                    }

                                    if (jsonObjectDataTitle.getString("MP_SUMCOST").equals("null")) {
                                        talRecList.add("0");
                                    } else {
                                        talRecList.add(jsonObjectDataTitle.getString("MP_SUMCOST"));
                                    }

                                    if (jsonObjectDataTitle.getString("MP_SUMCOST").equals("null")) {
                                        talSumList.add("0");
                                    } else {
                                        talSumList.add(jsonObjectDataTitle.getString("MP_SUMCOST"));
                                    }

                                    if (jsonObjectDataTitle.getString("MP_UDEC").equals("null")) {
                                        udecList.add("0");
                                    } else {
                                        udecList.add(jsonObjectDataTitle.getString("MP_UDEC"));
                                    }

                                    if (jsonObjectDataTitle.getString("MP_TDEC").equals("null")) {
                                        tdecList.add("0");
                                    } else {
                                        tdecList.add(jsonObjectDataTitle.getString("MP_TDEC"));
                                    }

                                    if (jsonObjectDataTitle.getString("MP_SDEC").equals("null")) {
                                        sdecList.add("0");
                                    } else {
                                        sdecList.add(jsonObjectDataTitle.getString("MP_SDEC"));
                                    }

                                    if (jsonObjectDataTitle.getString("MP_CTNO").equals("null")) {
                                        contactList.add("0");
                                    } else {
                                        contactList.add(jsonObjectDataTitle.getString("MP_CTNO"));
                                    }

                                    if (jsonObjectDataTitle.getString("MP_SKNO").equals("null")) {
                                        skNoList.add("0");
                                    } else {
                                        skNoList.add(jsonObjectDataTitle.getString("MP_SKNO"));
                                    }

                                    if (jsonObjectDataTitle.getString("MP_SKNM").equals("null")) {
                                        skNameList.add("0");
                                    } else {
                                        skNameList.add(jsonObjectDataTitle.getString("MP_SKNM"));
                                    }

                                    if (jsonObjectDataTitle.getString("MP_AQTY").equals("null")) {
                                        qtyList.add("0");
                                    } else {
                                        qtyList.add(jsonObjectDataTitle.getString("MP_AQTY"));
                                    }

                                    if (jsonObjectDataTitle.getString("MP_WRNO").equals("null")) {
                                        wrNoList.add("");
                                    } else {
                                        wrNoList.add(jsonObjectDataTitle.getString("MP_WRNO"));
                                    }

                                    if (jsonObjectDataTitle.getString("MP_SKDH").equals("null")) {
                                        skdhList.add("");
                                    } else {
                                        skdhList.add(jsonObjectDataTitle.getString("MP_SKDH"));
                                    }

                                    if (jsonObjectDataTitle.getString("MP_BZCNO").equals("null")) {
                                        bzcNoList.add("");
                                    } else {
                                        bzcNoList.add(jsonObjectDataTitle.getString("MP_BZCNO"));
                                    }

                                    if (jsonObjectDataTitle.getString("MP_ZCNO").equals("null")) {
                                        zcNoList.add("");
                                    } else {
                                        zcNoList.add(jsonObjectDataTitle.getString("MP_ZCNO"));
                                    }

                                    if (jsonObjectDataTitle.getString("MP_RATE_NM").equals("null")) {
                                        mpRateNameList.add("");
                                    } else {
                                        mpRateNameList.add(jsonObjectDataTitle.getString("MP_RATE_NM"));
                                    }

                                    if (jsonObjectDataTitle.getString("MP_RATE").equals("null")) {
                                        mpRateList.add("");
                                    } else {
                                        mpRateList.add(jsonObjectDataTitle.getString("MP_RATE"));
                                    }
                                } else {
                                    // Otherwise LYDATATITLE is parsed as an array and each element
                                    // into its own object, appending one entry per list per row in
                                    // the same order as the single-row branch.
                                    jsonArray = new JSONArray(dataTitle);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        jsonObjectDataTitle = new JSONObject(jsonArray.getString(i));

                                        if (jsonObjectDataTitle.getString("MP_NO").equals("null")) {
                                            noList.add("");
                                        } else {
                                            noList.add(jsonObjectDataTitle.getString("MP_NO"));
                                        }

                                        if (jsonObjectDataTitle.getString("MP_DATE").equals("null")) {
                                            dateList.add("");
                                        } else {
                                            dateList.add(jsonObjectDataTitle.getString("MP_DATE"));
                                        }

                                        if (jsonObjectDataTitle.getString("MP_CTNO").equals("null")) {
                                            ctNoList.add("");
                                        } else {
                                            ctNoList.add(jsonObjectDataTitle.getString("MP_CTNO"));
                                        }

                                        if (jsonObjectDataTitle.getString("MP_CTNM").equals("null")) {
                                            ctNameList.add("");
                                        } else {
                                            ctNameList.add(jsonObjectDataTitle.getString("MP_CTNM"));
                                        }

                                        if (jsonObjectDataTitle.getString("MP_RATE_NM").equals("null")) {
                                            rateNameList.add("");
                                        } else {
                                            rateNameList.add(jsonObjectDataTitle.getString("MP_RATE_NM"));
                                        }

                                        if (jsonObjectDataTitle.getString("MP_SUMCOST").equals("null")) {
                                            totalCostList.add("0");
                                        } else {
                                            totalCostList.add(jsonObjectDataTitle.getString("MP_SUMCOST"));
                                        }

                                        if (jsonObjectDataTitle.getString("MP_SUMCOST").equals("null")) {
                                            taxList.add("0");
                                        } else {
                                            taxList.add(jsonObjectDataTitle.getString("MP_SUMCOST"));
                                        }

                                        if (jsonObjectDataTitle.getString("MP_SUMCOST").equals("null")) {
                                            totalList.add("0");
                                        } else {
                                            totalList.add(jsonObjectDataTitle.getString("MP_SUMCOST"));
                                        }

                                        if (jsonObjectDataTitle.getString("MP_SUMCOST").equals("null")) {
                                            talRecList.add("0");
                                        } else {
                                            talRecList.add(jsonObjectDataTitle.getString("MP_SUMCOST"));
                                        }

                                        if (jsonObjectDataTitle.getString("MP_SUMCOST").equals("null")) {
                                            talSumList.add("0");
                                        } else {
                                            talSumList.add(jsonObjectDataTitle.getString("MP_SUMCOST"));
                                        }

                                        if (jsonObjectDataTitle.getString("MP_UDEC").equals("null")) {
                                            udecList.add("0");
                                        } else {
                                            udecList.add(jsonObjectDataTitle.getString("MP_UDEC"));
                                        }

                                        if (jsonObjectDataTitle.getString("MP_TDEC").equals("null")) {
                                            tdecList.add("0");
                                        } else {
                                            tdecList.add(jsonObjectDataTitle.getString("MP_TDEC"));
                                        }

                                        if (jsonObjectDataTitle.getString("MP_SDEC").equals("null")) {
                                            sdecList.add("0");
                                        } else {
                                            sdecList.add(jsonObjectDataTitle.getString("MP_SDEC"));
                                        }

                                        if (jsonObjectDataTitle.getString("MP_CTNO").equals("null")) {
                                            contactList.add("0");
                                        } else {
                                            contactList.add(jsonObjectDataTitle.getString("MP_CTNO"));
                                        }

                                        if (jsonObjectDataTitle.getString("MP_SKNO").equals("null")) {
                                            skNoList.add("0");
                                        } else {
                                            skNoList.add(jsonObjectDataTitle.getString("MP_SKNO"));
                                        }

                                        if (jsonObjectDataTitle.getString("MP_SKNM").equals("null")) {
                                            skNameList.add("0");
                                        } else {
                                            skNameList.add(jsonObjectDataTitle.getString("MP_SKNM"));
                                        }

                                        if (jsonObjectDataTitle.getString("MP_AQTY").equals("null")) {
                                            qtyList.add("0");
                                        } else {
                                            qtyList.add(jsonObjectDataTitle.getString("MP_AQTY"));
                                        }

                                        if (jsonObjectDataTitle.getString("MP_WRNO").equals("null")) {
                                            wrNoList.add("");
                                        } else {
                                            wrNoList.add(jsonObjectDataTitle.getString("MP_WRNO"));
                                        }

                                        if (jsonObjectDataTitle.getString("MP_SKDH").equals("null")) {
                                            skdhList.add("");
                                        } else {
                                            skdhList.add(jsonObjectDataTitle.getString("MP_SKDH"));
                                        }

                                        if (jsonObjectDataTitle.getString("MP_BZCNO").equals("null")) {
                                            bzcNoList.add("");
                                        } else {
                                            bzcNoList.add(jsonObjectDataTitle.getString("MP_BZCNO"));
                                        }

                                        if (jsonObjectDataTitle.getString("MP_ZCNO").equals("null")) {
                                            zcNoList.add("");
                                        } else {
                                            zcNoList.add(jsonObjectDataTitle.getString("MP_ZCNO"));
                                        }

                                        if (jsonObjectDataTitle.getString("MP_RATE_NM").equals("null")) {
                                            mpRateNameList.add("");
                                        } else {
                                            mpRateNameList.add(jsonObjectDataTitle.getString("MP_RATE_NM"));
                                        }

                                        if (jsonObjectDataTitle.getString("MP_RATE").equals("null")) {
                                            mpRateList.add("");
                                        } else {
                                            mpRateList.add(jsonObjectDataTitle.getString("MP_RATE"));
                                        }
                                    }
                                }
                                Log.d("mp_rate_nm_List", mpRateNameList.toString());
                                Log.d("mp_rate_List", mpRateList.toString());

                                // Code 2 tells the handler to bind the lists now holding the first
                                // page.
                                Message message = new Message();
                                message.obj = 2;
                                handler.sendMessage(message);
                            }
                        }
                    } catch (Exception e) {
                        // Any parse failure, including a missing key in a row, is reported as code
                        // 1, so the handler shows the no-results message and backs out; entries
                        // appended before the failure stay in the lists.
                        Log.e("TAG", "QueryListFragment LyDataOut : " + e.toString());
                        Message message = new Message();
                        message.obj = 1;
                        handler.sendMessage(message);
                    }
                }
            }
        }
    }

    /**
     * 模板加载更多
     */
    class LoadMoreThread extends Thread {

        @Override
        public void run() {
            super.run();

            ServiceRequest serviceRequest = new ServiceRequest();
            // Each page load repeats the session check, so a session that has gone bad since the
            // first query is caught here as well.
            ErpWebServiceClient.requestPassKeyAppFromSession(serviceRequest);

            // Every failure of this thread sends 99, which only stops the spinner and the footer.
            // On a session error, errorCode is also stored, and the handler's error branch takes
            // over. A loaded page sends 2, which rebinds the list.
            if (serviceRequest.resultCode == 99) {
                Message message = new Message();
                message.obj = 99;
                handler.sendMessage(message);
            } else {
                try {
                    if (Integer.parseInt(serviceRequest.passKey) < 0) {
                        errorCode = Integer.parseInt(serviceRequest.passKey);

                        Message message = new Message();
                        message.obj = 99;
                        handler.sendMessage(message);
                        return;
                    }
                } catch (Exception e) {
                    Log.e("Login", "Login : " + e.toString());
                    Message message = new Message();
                    message.obj = 99;
                    handler.sendMessage(message);
                    return;
                }

                // Uses the same listType mapping as QueryThread, so the page request carries the
                // same service code as the first query.
                switch (listType) {
                    case 0: {
                        serviceRequest.akdCode = "0000AB";
                        break;
                    }
                    case 1: {
                        serviceRequest.akdCode = "0000AC";
                        break;
                    }
                    case 2: {
                        serviceRequest.akdCode = "0000AD";
                        break;
                    }
                }

                // Pages are addressed by the template name saved by QueryThread and by pageIndex,
                // which onLoadMore has already raised to the page wanted.
                serviceRequest.tmpName = templateName;
                serviceRequest.pageNo = pageIndex;

                // Unlike the first query, this request sets no fields, where clause or record
                // count; only the template name and page number select the rows.
                ErpWebServiceClient.dataPageForJson(serviceRequest);

                // A failed page request leaves the lists as they were and sends 99, so the handler
                // rolls pageIndex back for a retry.
                if (serviceRequest.resultCode == 99) {
                    Message message = new Message();
                    message.obj = 99;
                    handler.sendMessage(message);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(serviceRequest.response);
                        JSONObject jsonObjectTwo = new JSONObject(jsonObject.getString("DocumentElement"));
                        // Only LYDATATITLE is read from a page; no totals are read here, so
                        // pageCount and totalRecords keep the first query's values.
                        String dataContent = jsonObjectTwo.getString("LYDATATITLE");
                        JSONArray jsonArray;
                        JSONObject jsonObjectDataTitle;

                        // A page holding one row is a bare object rather than an array.
                        if (!dataContent.startsWith("[")) {
                            jsonObjectDataTitle = new JSONObject(dataContent);

                            // Same null handling and column order as QueryThread, so a page's row
                            // lands at the same index in every list.
                            if (jsonObjectDataTitle.getString("MP_NO").equals("null")) {
                                noList.add("");
                            } else {
                                noList.add(jsonObjectDataTitle.getString("MP_NO"));
                            }

                            if (jsonObjectDataTitle.getString("MP_DATE").equals("null")) {
                                dateList.add("");
                            } else {
                                dateList.add(jsonObjectDataTitle.getString("MP_DATE"));
                            }

                            if (jsonObjectDataTitle.getString("MP_CTNO").equals("null")) {
                                ctNoList.add("");
                            } else {
                                ctNoList.add(jsonObjectDataTitle.getString("MP_CTNO"));
                            }

                            if (jsonObjectDataTitle.getString("MP_CTNM").equals("null")) {
                                ctNameList.add("");
                            } else {
                                ctNameList.add(jsonObjectDataTitle.getString("MP_CTNM"));
                            }

                            if (jsonObjectDataTitle.getString("MP_RATE_NM").equals("null")) {
                                rateNameList.add("");
                            } else {
                                rateNameList.add(jsonObjectDataTitle.getString("MP_RATE_NM"));
                            }

                            if (jsonObjectDataTitle.getString("MP_SUMCOST").equals("null")) {
                                totalCostList.add("0");
                            } else {
                                totalCostList.add(jsonObjectDataTitle.getString("MP_SUMCOST"));
                            }

                            if (jsonObjectDataTitle.getString("MP_SUMCOST").equals("null")) {
                                taxList.add("0");
                            } else {
                                taxList.add(jsonObjectDataTitle.getString("MP_SUMCOST"));
                            }

                            if (jsonObjectDataTitle.getString("MP_SUMCOST").equals("null")) {
                                totalList.add("0");
                            } else {
                                totalList.add(jsonObjectDataTitle.getString("MP_SUMCOST"));
                            }

                            if (jsonObjectDataTitle.getString("MP_SUMCOST").equals("null")) {
                                talRecList.add("0");
                            } else {
                                talRecList.add(jsonObjectDataTitle.getString("MP_SUMCOST"));
                            }

                            if (jsonObjectDataTitle.getString("MP_SUMCOST").equals("null")) {
                                talSumList.add("0");
                            } else {
                                talSumList.add(jsonObjectDataTitle.getString("MP_SUMCOST"));
                            }

                            if (jsonObjectDataTitle.getString("MP_UDEC").equals("null")) {
                                udecList.add("0");
                            } else {
                                udecList.add(jsonObjectDataTitle.getString("MP_UDEC"));
                            }

                            if (jsonObjectDataTitle.getString("MP_TDEC").equals("null")) {
                                tdecList.add("0");
                            } else {
                                tdecList.add(jsonObjectDataTitle.getString("MP_TDEC"));
                            }

                            if (jsonObjectDataTitle.getString("MP_SDEC").equals("null")) {
                                sdecList.add("0");
                            } else {
                                sdecList.add(jsonObjectDataTitle.getString("MP_SDEC"));
                            }

                            if (jsonObjectDataTitle.getString("MP_CTNO").equals("null")) {
                                contactList.add("0");
                            } else {
                                contactList.add(jsonObjectDataTitle.getString("MP_CTNO"));
                            }

                            if (jsonObjectDataTitle.getString("MP_SKNO").equals("null")) {
                                skNoList.add("0");
                            } else {
                                skNoList.add(jsonObjectDataTitle.getString("MP_SKNO"));
                            }

                            if (jsonObjectDataTitle.getString("MP_SKNM").equals("null")) {
                                skNameList.add("0");
                            } else {
                                skNameList.add(jsonObjectDataTitle.getString("MP_SKNM"));
                            }

                            if (jsonObjectDataTitle.getString("MP_AQTY").equals("null")) {
                                qtyList.add("0");
                            } else {
                                qtyList.add(jsonObjectDataTitle.getString("MP_AQTY"));
                            }

                            if (jsonObjectDataTitle.getString("MP_WRNO").equals("null")) {
                                wrNoList.add("");
                            } else {
                                wrNoList.add(jsonObjectDataTitle.getString("MP_WRNO"));
                            }

                            if (jsonObjectDataTitle.getString("MP_SKDH").equals("null")) {
                                skdhList.add("");
                            } else {
                                skdhList.add(jsonObjectDataTitle.getString("MP_SKDH"));
                            }

                            if (jsonObjectDataTitle.getString("MP_BZCNO").equals("null")) {
                                bzcNoList.add("");
                            } else {
                                bzcNoList.add(jsonObjectDataTitle.getString("MP_BZCNO"));
                            }

                            if (jsonObjectDataTitle.getString("MP_ZCNO").equals("null")) {
                                zcNoList.add("");
                            } else {
                                zcNoList.add(jsonObjectDataTitle.getString("MP_ZCNO"));
                            }

                            if (jsonObjectDataTitle.getString("MP_RATE_NM").equals("null")) {
                                mpRateNameList.add("");
                            } else {
                                mpRateNameList.add(jsonObjectDataTitle.getString("MP_RATE_NM"));
                            }

                            if (jsonObjectDataTitle.getString("MP_RATE").equals("null")) {
                                mpRateList.add("");
                            } else {
                                mpRateList.add(jsonObjectDataTitle.getString("MP_RATE"));
                            }
                        } else {
                            // A multi-row page is appended element by element in the same column
                            // order as the single-row branch, keeping every list aligned with
                            // noList.
                            jsonArray = new JSONArray(dataContent);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObjectDataTitle = new JSONObject(jsonArray.getString(i));
                                if (jsonObjectDataTitle.getString("MP_NO").equals("null")) {
                                    noList.add("");
                                } else {
                                    noList.add(jsonObjectDataTitle.getString("MP_NO"));
                                }

                                if (jsonObjectDataTitle.getString("MP_DATE").equals("null")) {
                                    dateList.add("");
                                } else {
                                    dateList.add(jsonObjectDataTitle.getString("MP_DATE"));
                                }

                                if (jsonObjectDataTitle.getString("MP_CTNO").equals("null")) {
                                    ctNoList.add("");
                                } else {
                                    ctNoList.add(jsonObjectDataTitle.getString("MP_CTNO"));
                                }

                                if (jsonObjectDataTitle.getString("MP_CTNM").equals("null")) {
                                    ctNameList.add("");
                                } else {
                                    ctNameList.add(jsonObjectDataTitle.getString("MP_CTNM"));
                                }

                                if (jsonObjectDataTitle.getString("MP_RATE_NM").equals("null")) {
                                    rateNameList.add("");
                                } else {
                                    rateNameList.add(jsonObjectDataTitle.getString("MP_RATE_NM"));
                                }

                                if (jsonObjectDataTitle.getString("MP_SUMCOST").equals("null")) {
                                    totalCostList.add("0");
                                } else {
                                    totalCostList.add(jsonObjectDataTitle.getString("MP_SUMCOST"));
                                }

                                if (jsonObjectDataTitle.getString("MP_SUMCOST").equals("null")) {
                                    taxList.add("0");
                                } else {
                                    taxList.add(jsonObjectDataTitle.getString("MP_SUMCOST"));
                                }

                                if (jsonObjectDataTitle.getString("MP_SUMCOST").equals("null")) {
                                    totalList.add("0");
                                } else {
                                    totalList.add(jsonObjectDataTitle.getString("MP_SUMCOST"));
                                }

                                if (jsonObjectDataTitle.getString("MP_SUMCOST").equals("null")) {
                                    talRecList.add("0");
                                } else {
                                    talRecList.add(jsonObjectDataTitle.getString("MP_SUMCOST"));
                                }

                                if (jsonObjectDataTitle.getString("MP_SUMCOST").equals("null")) {
                                    talSumList.add("0");
                                } else {
                                    talSumList.add(jsonObjectDataTitle.getString("MP_SUMCOST"));
                                }

                                if (jsonObjectDataTitle.getString("MP_UDEC").equals("null")) {
                                    udecList.add("0");
                                } else {
                                    udecList.add(jsonObjectDataTitle.getString("MP_UDEC"));
                                }

                                if (jsonObjectDataTitle.getString("MP_TDEC").equals("null")) {
                                    tdecList.add("0");
                                } else {
                                    tdecList.add(jsonObjectDataTitle.getString("MP_TDEC"));
                                }

                                if (jsonObjectDataTitle.getString("MP_SDEC").equals("null")) {
                                    sdecList.add("0");
                                } else {
                                    sdecList.add(jsonObjectDataTitle.getString("MP_SDEC"));
                                }

                                if (jsonObjectDataTitle.getString("MP_CTNO").equals("null")) {
                                    contactList.add("0");
                                } else {
                                    contactList.add(jsonObjectDataTitle.getString("MP_CTNO"));
                                }

                                if (jsonObjectDataTitle.getString("MP_SKNO").equals("null")) {
                                    skNoList.add("0");
                                } else {
                                    skNoList.add(jsonObjectDataTitle.getString("MP_SKNO"));
                                }

                                if (jsonObjectDataTitle.getString("MP_SKNM").equals("null")) {
                                    skNameList.add("0");
                                } else {
                                    skNameList.add(jsonObjectDataTitle.getString("MP_SKNM"));
                                }

                                if (jsonObjectDataTitle.getString("MP_AQTY").equals("null")) {
                                    qtyList.add("0");
                                } else {
                                    qtyList.add(jsonObjectDataTitle.getString("MP_AQTY"));
                                }

                                if (jsonObjectDataTitle.getString("MP_WRNO").equals("null")) {
                                    wrNoList.add("");
                                } else {
                                    wrNoList.add(jsonObjectDataTitle.getString("MP_WRNO"));
                                }

                                if (jsonObjectDataTitle.getString("MP_SKDH").equals("null")) {
                                    skdhList.add("");
                                } else {
                                    skdhList.add(jsonObjectDataTitle.getString("MP_SKDH"));
                                }

                                if (jsonObjectDataTitle.getString("MP_BZCNO").equals("null")) {
                                    bzcNoList.add("");
                                } else {
                                    bzcNoList.add(jsonObjectDataTitle.getString("MP_BZCNO"));
                                }

                                if (jsonObjectDataTitle.getString("MP_ZCNO").equals("null")) {
                                    zcNoList.add("");
                                } else {
                                    zcNoList.add(jsonObjectDataTitle.getString("MP_ZCNO"));
                                }

                                if (jsonObjectDataTitle.getString("MP_RATE_NM").equals("null")) {
                                    mpRateNameList.add("");
                                } else {
                                    mpRateNameList.add(jsonObjectDataTitle.getString("MP_RATE_NM"));
                                }

                                if (jsonObjectDataTitle.getString("MP_RATE").equals("null")) {
                                    mpRateList.add("");
                                } else {
                                    mpRateList.add(jsonObjectDataTitle.getString("MP_RATE"));
                                }
                            }
                        }

                        // Code 2 makes the handler rebuild the adapter over the grown lists and
                        // close the footer.
                        Message message = new Message();
                        message.obj = 2;
                        handler.sendMessage(message);
                    } catch (Exception e) {
                        // A failed page sends 99, so the handler reopens the gate in
                        // onLoadMore.
                        Log.e("TAG", "Exception : " + e.toString());
                        Message message = new Message();
                        message.obj = 99;
                        handler.sendMessage(message);
                    }
                }
            }
        }
    }

    /**
     * Looks up the views, registers listeners, reads the arguments and either starts the first
     * query or rebinds rows already held. It runs from onCreateView, so it repeats whenever the
     * view is recreated while this fragment instance and its lists survive.
     */
    private void initViews() {
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_google_and_loadmore_refresh_layout);

        listView = (LoadMoreListView) rootView.findViewById(R.id.infolistview);

        // Shown before either branch below; the handler hides it when the query answers, and the
        // reuse branch hides it at once.
        MainActivity.showProgress();

        // The fragment is registered with the list and with the swipe layout; the swipe layout is
        // then disabled, so its own pull gesture does not start onRefresh.
        listView.setOnRefreshListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setEnabled(false);
        listView.setScrollbarFadingEnabled(false);
        listView.setOnItemClickListener(itemClickListener);

        // Arguments are read on every view creation; a missing "which" gives listType 0, and a
        // missing irval or irWhere gives null, which is then what the first query sends.
        Bundle bundle = getArguments();

        if (null != bundle) {
            queryValue = bundle.getString("irval");
            whereClause = bundle.getString("irWhere");
            listType = bundle.getInt("which");
        }

        // Empty lists mean no data yet, so the first query runs; otherwise the rows already held
        // by this fragment instance are rebound without a network call.
        if (noList.size() == 0) {
            new QueryThread().start();
        } else {
            MainActivity.hideProgress();
            // Same listType-to-column mapping as in the handler, so a rebound list shows the same
            // columns as a freshly loaded one.
            switch (listType) {
                case 0: {
                    adapter = new QuoteQueryAdapter(getActivity(), noList, dateList, skNoList, skNameList, 6);
                    break;
                }
                case 1: {
                    adapter = new QuoteQueryAdapter(getActivity(), noList, dateList, ctNoList, ctNameList, 6);
                    break;
                }
                case 2: {
                    adapter = new QuoteQueryAdapter(getActivity(), noList, dateList, ctNoList, ctNameList, 6);
                    break;
                }
            }

            listView.setAdapter(adapter);
            listView.resetFooter();
        }
    }

    @Override
    public void onRefresh() {
        // Without a network the spinner is stopped and the current rows stay; with one, every
        // parallel list is cleared and pageIndex reset to 1 before QueryThread refills them from
        // page 1.
        if (MainActivity.checkNetwork()) {
            // All lists are cleared together; clearing only some would leave indexes out of line
            // with noList once the new rows are appended.
            noList.clear();
            dateList.clear();
            ctNoList.clear();
            ctNameList.clear();
            skNoList.clear();
            skNameList.clear();
            rateNameList.clear();
            totalCostList.clear();
            taxList.clear();
            totalList.clear();
            talRecList.clear();
            talSumList.clear();
            udecList.clear();
            tdecList.clear();
            sdecList.clear();
            qtyList.clear();
            wrNoList.clear();
            skdhList.clear();
            bzcNoList.clear();
            zcNoList.clear();
            contactList.clear();
            mpRateNameList.clear();
            mpRateList.clear();
            pageIndex = 1;
            // canLoadMore and pageCount are not reset here; the handler reopens the gate and
            // QueryThread recomputes pageCount from the new total.
            new QueryThread().start();
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onLoadMore() {
        // Each exit path calls onLoadMoreComplete, so the list is told the attempt is over even
        // when nothing is fetched.
        if (!MainActivity.checkNetwork()) {
            listView.onLoadMoreComplete();
        } else if (!canLoadMore) {
            listView.onLoadMoreComplete();
        } else {
            // The gate closes before the thread starts, so a second call while a page is still
            // loading only completes the footer.
            canLoadMore = false;
            pageIndex++;

            // Example: 31 records give pageCount 3; from pageIndex 1 the next two calls load pages
            // 2 and 3, and the third raises pageIndex to 4, which fails this test and shows the
            // end message.
            if (pageIndex <= pageCount) {
                new LoadMoreThread().start();
            } else {
                // On this branch no thread runs and no handler message follows, so canLoadMore
                // stays false and later calls take the branch above until a refresh's message
                // reopens it; pageIndex also stays one past pageCount.
                Toast.makeText(getActivity(), getResources().getString(R.string.already_in_the_end), Toast.LENGTH_SHORT).show();
                listView.onLoadMoreComplete();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.quoted_price_list, container, false);

        // Shows the count kept from an earlier load when the view is recreated; on first creation
        // totalRecords is still empty and the text reads "()".
        MainActivity.setCountText("(" + totalRecords + ")");

        // initViews looks views up through rootView, so it can run only after inflation.
        initViews();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when MainActivity.stateFlag is true; the item click clears it before
        // opening the detail screen, so a plain return from there keeps the rows.
        if (MainActivity.stateFlag) {
            MainActivity.showProgress();
            // Lists are cleared and an adapter over the empty lists is set before the query, so
            // the list shows nothing while QueryThread runs instead of rows about to be replaced.
            noList.clear();
            dateList.clear();
            ctNoList.clear();
            ctNameList.clear();
            skNoList.clear();
            skNameList.clear();
            rateNameList.clear();
            totalCostList.clear();
            taxList.clear();
            totalList.clear();
            talRecList.clear();
            talSumList.clear();
            udecList.clear();
            tdecList.clear();
            sdecList.clear();
            qtyList.clear();
            wrNoList.clear();
            skdhList.clear();
            bzcNoList.clear();
            zcNoList.clear();
            contactList.clear();
            mpRateNameList.clear();
            mpRateList.clear();
            pageIndex = 1;
            switch (listType) {
                case 0: {
                    adapter = new QuoteQueryAdapter(getActivity(), noList, dateList, skNoList, skNameList, 6);
                    break;
                }
                case 1: {
                    adapter = new QuoteQueryAdapter(getActivity(), noList, dateList, ctNoList, ctNameList, 6);
                    break;
                }
                case 2: {
                    adapter = new QuoteQueryAdapter(getActivity(), noList, dateList, ctNoList, ctNameList, 6);
                    break;
                }
            }

            listView.setAdapter(adapter);
            new QueryThread().start();
            // The flag is cleared after starting the query, so the next resume does not start
            // another reload unless the flag is set true again.
            MainActivity.stateFlag = false;
        }
    }
}
