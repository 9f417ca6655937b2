/*
 * Shows a paged list of ERP records of one of three kinds, and opens a detail screen for a tapped
 * row. QueryThread runs the first query, which sets the response keys, itemName, totalRecords and
 * totalPages. LoadMoreThread then fetches later pages with itemName and pageNo. Both worker
 * threads append rows to fourteen parallel lists and post a Message whose obj code the handler
 * turns into an adapter refresh, a toast or a move away from the screen. Refresh, onResume and
 * load-more restart or extend the same lists, and canLoadMore lets only one page request run at a
 * time.
 */
package com.erp.lys.lybiz.Seized;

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
 * Paged list of records loaded from the ERP web service; the "which" argument
 * selects the program code and the field names that are read.
 */
public class QuotedPriceListFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMoreListener {
    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadMoreListView listView;
    private View rootView;
    /**
     * Created again in the handler, initView and onResume over the same lists, so its rows are
     * whatever the lists hold at that moment.
     */
    private QuoteQueryAdapter adapter;
    /**
     * Cleared when a page request starts and set again by every handler message, so onLoadMore
     * starts no second LoadMoreThread while one is running. It also stays false after the
     * end-of-list toast until the next message arrives.
     */
    private boolean canLoadMore = true;
    private String filterValue = "";
    /**
     * Sent as whereClause with the first query, while filterValue goes out as whereValue. Both
     * come from the fragment arguments.
     */
    private String whereClause = "";//wheresql
    /**
     * Comes from the "which" argument and is 0, 1 or 2. It picks akdCode, the requested fields,
     * the response keys and the adapter mode.
     */
    private int listType;
    /**
     * Only read when listType is 2, where 0, 1 and any other value choose three different akdCode
     * values. It is also passed on to the detail screen.
     */
    private int makeKind;
    /**
     * 1-based number of the last page requested. onLoadMore raises it before the request and the
     * 99 branch of the handler lowers it again, so a failed page is asked for again next time.
     */
    private int pageNo = 1;
    /**
     * Sent as recordCount with the first query and used as the divisor for totalPages.
     */
    private int pageSize = 15;
    /**
     * Stays zero until the first query succeeds, so until then onLoadMore shows the end toast
     * instead of loading.
     */
    private int totalPages = 0;
    /**
     * Fourteen parallel lists, one per column, where index i in each list belongs to row i. Every
     * parse step appends one entry to each list, and the item click reads all of them at the same
     * position.
     */
    private List<String> orderNos = new ArrayList<>();
    private List<String> dates = new ArrayList<>();
    private List<String> customerNos = new ArrayList<>();
    private List<String> customerNames = new ArrayList<>();
    private List<String> rateNames = new ArrayList<>();
    private List<String> totals = new ArrayList<>();
    private List<String> taxes = new ArrayList<>();
    private List<String> totalAmounts = new ArrayList<>();
    private List<String> receivedAmounts = new ArrayList<>();
    private List<String> sumAmounts = new ArrayList<>();
    private List<String> unitDecimals = new ArrayList<>();
    private List<String> totalDecimals = new ArrayList<>();
    private List<String> sumDecimals = new ArrayList<>();
    private List<String> contacts = new ArrayList<>();
    /**
     * The itotrec text of the first query, shown as the count and parsed to get totalPages.
     */
    private String totalRecords = "";
    /**
     * Taken from "itmpnm" in the first query and sent as tmpName with every page request, so
     * pages can only load after a successful first query.
     */
    private String itemName;
    /**
     * Set from a negative result code on a worker thread and read by the handler, which resets
     * it to zero once handled. While it is nonzero a message takes the error branch.
     */
    private int errorCode = 0;
    /**
     * Upper-case response keys used to read each row. They start as the SP_ set used by listType
     * 0, and QueryThread reassigns them for types 1 and 2. LoadMoreThread reads them as the first
     * query left them.
     */
    private String noKey = "SP_NO";
    private String dateKey = "SP_DATE";
    private String customerNoKey = "SP_CTNO";
    private String customerNameKey = "SP_CTNAME";
    private String rateNameKey = "SP_RATE_NM";
    private String totalKey = "SP_TOT";
    private String taxKey = "SP_TAX";
    private String totalAmountKey = "SP_TOTAL";
    private String receivedAmountKey = "SP_TAL_REC";
    private String sumAmountKey = "SP_TALSUM";
    private String unitDecimalKey = "SP_UDEC";
    private String totalDecimalKey = "SP_TDEC";
    private String sumDecimalKey = "SP_SDEC";
    private String contactKey = "SP_CONTACT";
    /**
     * Sent as detailFields with the first query.
     */
    private String idKey = "sd_id";
    /**
     * Built with no Looper argument, so it runs on the looper of the thread that creates the
     * fragment. Worker threads post messages with an Integer obj: 0 means the query failed, 1 no
     * results, 2 rows added and 99 a failed page load.
     */
    Handler handler = new Handler() {//更新列表
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // Reset on every message, failed or not, so the next scroll to the end can start a
                // page request.
                canLoadMore = true;
                MainActivity.hideProgress();
                // A pending negative passKey code takes priority over msg.obj. It is handled here
                // and then cleared, and the obj branches below are skipped for this message.
                if (errorCode != 0) {
                    switch (errorCode) {
                        case 0:
                            Toast.makeText(
                                    getActivity(),
                                    getResources().getString(
                                            R.string.account_password_is_incorrect),
                                    Toast.LENGTH_SHORT).show();
                            getActivity().onBackPressed();
                            break;
                        // Codes -1 to -4 each show their own message and go back to the previous
                        // screen.
                        case -1:
                            Toast.makeText(getActivity(),
                                    getResources().getString(R.string.connection_failed1),
                                    Toast.LENGTH_SHORT).show();
                            getActivity().onBackPressed();
                            break;
                        case -2:
                            Toast.makeText(getActivity(),
                                    getResources().getString(R.string.connection_failed2),
                                    Toast.LENGTH_SHORT).show();
                            getActivity().onBackPressed();
                            break;
                        case -3:
                            Toast.makeText(getActivity(),
                                    getResources().getString(R.string.connection_failed3),
                                    Toast.LENGTH_SHORT).show();
                            getActivity().onBackPressed();
                            break;
                        case -4:
                            Toast.makeText(getActivity(),
                                    getResources().getString(R.string.connection_failed4),
                                    Toast.LENGTH_SHORT).show();
                            getActivity().onBackPressed();
                            break;
                        // Codes -11 and -12 clear the whole fragment stack, restart at the login
                        // screen and finish this activity.
                        case -11:
                            Toast.makeText(getActivity(),
                                    getResources().getString(R.string.connection_failed6),
                                    Toast.LENGTH_SHORT).show();
                            MainActivity.clearFragmentStack();
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                            getActivity().finish();
                            break;
                        case -12:
                            Toast.makeText(getActivity(),
                                    getResources().getString(R.string.connection_failed7),
                                    Toast.LENGTH_SHORT).show();
                            MainActivity.clearFragmentStack();
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                            getActivity().finish();
                            break;
                        // Any other negative code only hides the progress and re-enables
                        // load-more, and errorCode is still cleared below.
                        default:
                            break;
                    }
                    // Cleared so the next message from a worker is read by its obj code again.
                    errorCode = 0;
                } else if (msg.obj.equals(0)) {
                    // QueryThread posts obj 0 when the passKey request, the data call or the
                    // errnum check fails, and the user is sent back.
                    Toast.makeText(getActivity(),
                            getActivity().getResources().getString(R.string.connection_failed),
                            Toast.LENGTH_SHORT).show();
                    getActivity().onBackPressed();
                } else if (msg.obj.equals(1)) {
                    // obj 1 means the first query reported zero records or its response could not
                    // be parsed.
                    Toast.makeText(getActivity(),
                            getActivity().getResources().getString(R.string.no_results),
                            Toast.LENGTH_SHORT).show();
                    getActivity().onBackPressed();
                } else if (msg.obj.equals(99)) {
                    // Undoes the increment from onLoadMore. If the request for page 3 fails,
                    // pageNo returns to 2 and the next load-more asks for page 3 again, while the
                    // rows already shown stay.
                    pageNo--;
                    Toast.makeText(getActivity(),
                            getActivity().getResources().getString(R.string.connection_failed),
                            Toast.LENGTH_SHORT).show();
                    // Stops the spinner and the footer so the user can scroll and reload again.
                    swipeRefreshLayout.setRefreshing(false);
                    listView.onLoadMoreComplete();
                } else if (orderNos.size() == 0) {
                    // A success message that finds no rows in the lists is handled like an empty
                    // result.
                    Toast.makeText(getActivity(),
                            getActivity().getResources().getString(R.string.no_results),
                            Toast.LENGTH_SHORT).show();
                    getActivity().onBackPressed();
                } else {
                    // The last adapter argument picks the display mode for each listType: 0, 3 or
                    // 6. The row's company column shows the customer (or, for 6, the item no).
                    switch (listType) {
                        case 0:
                            adapter = new QuoteQueryAdapter(getActivity(),
                                    orderNos, dates, totalAmounts, customerNames, 0);
                            break;
                        case 1:
                            adapter = new QuoteQueryAdapter(getActivity(),
                                    orderNos, dates, totalAmounts, customerNames, 3);
                            break;
                        case 2:
                            adapter = new QuoteQueryAdapter(getActivity(),
                                    orderNos, dates, totalAmounts, customerNames, 6);
                            break;
                    }
                    // Shows the count, for example "(31)".
                    MainActivity.setCountText("(" + totalRecords + ")");
                    // The adapter is set again after every successful load, first page or later
                    // page, so the view reflects the shared lists.
                    listView.setAdapter(adapter);
                    listView.resetFooter();
                    adapter.notifyDataSetChanged();
                    swipeRefreshLayout.setRefreshing(false);
                    listView.onLoadMoreComplete();
                }
            } catch (Exception e) {
                // Any failure while updating the UI is only logged.
                Log.e("handlerException", e.toString());
            }
        }
    };

    /**
     * Binds the views and reads the arguments. It then either starts the first query or, when rows
     * are already held, rebinds them without a request.
     */
    private void initView() {
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_google_and_loadmore_refresh_layout);
        listView = (LoadMoreListView) rootView.findViewById(R.id.infolistview);
        MainActivity.showProgress();
        // Both the list view and the swipe layout send refresh to onRefresh, but the swipe gesture
        // itself is disabled below.
        listView.setOnRefreshListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setEnabled(false);
        listView.setScrollbarFadingEnabled(false);
        listView.setOnItemClickListener(itemClickListener);
        // Without arguments the defaults stay: an empty filter and where clause, listType 0 and
        // makeKind 0.
        Bundle args = getArguments();
        if (args != null) {
            filterValue = args.getString("irval");
            whereClause = args.getString("irWhere");
            listType = args.getInt("which");
            makeKind = args.getInt("makeKind");
        }
        // Rows can already be present when the view is rebuilt for an instance that kept its
        // lists, and then no request is made.
        if (orderNos.size() == 0) {
            (new QueryThread()).start();
        } else {
            // No request runs on this path, so the progress shown above is hidden here.
            MainActivity.hideProgress();
            // Only listType 0 and 1 create an adapter here. For 2 the adapter field keeps its last
            // value.
            switch (listType) {
                case 0:
                    adapter = new QuoteQueryAdapter(getActivity(),
                            orderNos, dates, totalAmounts, customerNames, 0);
                    break;
                case 1:
                    adapter = new QuoteQueryAdapter(getActivity(),
                            orderNos, dates, totalAmounts, customerNames, 3);
                    break;
            }
            listView.setAdapter(adapter);
            listView.resetFooter();
        }
    }

    /**
     * Starts over from page 1. All fourteen lists are cleared together so they stay the same
     * length before QueryThread refills them.
     */
    @Override
    public void onRefresh() {
        // When offline, only the spinner is stopped and the current rows stay.
        if (MainActivity.isNetworkAvailable()) {
            orderNos.clear();
            dates.clear();
            customerNos.clear();
            customerNames.clear();
            rateNames.clear();
            totals.clear();
            taxes.clear();
            totalAmounts.clear();
            receivedAmounts.clear();
            sumAmounts.clear();
            unitDecimals.clear();
            totalDecimals.clear();
            sumDecimals.clear();
            contacts.clear();
            // Back to page 1, so the next load-more asks for page 2.
            pageNo = 1;
            new QueryThread().start();
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Called by the list when it reaches its end. It requests the next page only when the device
     * is online, no page request is running and the page number stays within totalPages. Otherwise
     * it only completes the footer.
     */
    @Override
    public void onLoadMore() {
        if (!MainActivity.isNetworkAvailable()) {
            listView.onLoadMoreComplete();
        } else if (!canLoadMore) {
            listView.onLoadMoreComplete();
        } else {
            // Cleared before either branch below, including the end toast, and set again only by a
            // handler message.
            canLoadMore = false;
            // Raised before the check. With totalPages 3 and pageNo 3 it becomes 4, the end toast
            // shows, and pageNo stays at 4.
            pageNo++;
            if (pageNo <= totalPages) {
                new LoadMoreThread().start();
            } else {
                Toast.makeText(
                        getActivity(),
                        getResources().getString(R.string.already_in_the_end),
                        Toast.LENGTH_SHORT).show();
                listView.onLoadMoreComplete();
            }
        }
    }

    /**
     * Copies the row's fourteen values into the bundle under fixed sp_ keys, whichever listType
     * supplied them, and opens SeizedInfoActivity.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
            // Cleared so that returning from the detail screen does not start the reload in
            // onResume unless the flag is set again.
            MainActivity.stateFlag = false;
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("sp_no", orderNos.get(position));
            bundle.putString("sp_date", dates.get(position));
            bundle.putString("sp_ctno", customerNos.get(position));
            bundle.putString("sp_ctname", customerNames.get(position));
            bundle.putString("sp_rate_nm", rateNames.get(position));
            bundle.putString("sp_tot", totals.get(position));
            bundle.putString("sp_tax", taxes.get(position));
            bundle.putString("sp_total", totalAmounts.get(position));
            bundle.putString("sp_tal_rec", receivedAmounts.get(position));
            bundle.putString("sp_talsum", sumAmounts.get(position));
            bundle.putString("sp_udec", unitDecimals.get(position));
            bundle.putString("sp_tdec", totalDecimals.get(position));
            bundle.putString("sp_sdec", sumDecimals.get(position));
            bundle.putString("sp_contact", contacts.get(position));
            // Passes the list kind on under the same argument names this fragment reads.
            bundle.putInt("which", listType);
            bundle.putInt("makeKind", makeKind);
            intent.putExtras(bundle);
            intent.setClass(getActivity(), SeizedInfoActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Loads page pageNo of the result set named by itemName and appends its rows. Every failure is
     * posted as obj 99, which rolls pageNo back unless errorCode was set.
     */
    class LoadMoreThread extends Thread {
        @Override
        public void run() {
            super.run();
            ServiceRequest request = new ServiceRequest();
            // A passKey is fetched for each page, the same as for the first query.
            ErpWebServiceClient.requestPassKeyAppFromSession(request);
            // resultCode 99 marks a failed service call.
            if (request.resultCode == 99) {
                Message message = new Message();
                message.obj = 99;
                handler.sendMessage(message);
            } else {
                try {
                    // A non-numeric passKey goes to the catch below and is reported like any
                    // other failed page load.
                    int code = Integer.parseInt(request.passKey);
                    // A negative passKey is stored in errorCode, and the handler then takes its
                    // error branch instead of the 99 branch.
                    if (code < 0) {
                        errorCode = Integer.parseInt(request.passKey);
                        Message message = new Message();
                        message.obj = 99;
                        handler.sendMessage(message);
                        return;
                    }
                } catch (Exception e) {
                    Log.e("Login", "Login : "
                            + e.toString());
                    Message message = new Message();
                    message.obj = 99;
                    handler.sendMessage(message);
                    return;
                }
                // akdCode follows the same listType and makeKind rules as in QueryThread.
                switch (listType) {
                    case 0:
                        request.akdCode = "0000A1";
                        break;
                    case 1:
                        request.akdCode = "0000A9";
                        break;
                    case 2:
                        if (makeKind == 0)
                            request.akdCode = "0000AB";
                        else if (makeKind == 1)
                            request.akdCode = "0000AC";
                        else
                            request.akdCode = "0000AD";
                        break;
                }
                // Only the function id, tmpName and page number are sent here; the fields, key
                // and filter come from the first query through itemName.
                request.tmpName = itemName;
                request.pageNo = pageNo;
                // Fetches page pageNo of the result set held under tmpName.
                ErpWebServiceClient.dataPageForJson(request);
                if (request.resultCode == 99) {
                    Message message = new Message();
                    message.obj = 99;
                    handler.sendMessage(message);
                } else {
                    try {
                        // The page is nested as DocumentElement, then LYDATATITLE, and no
                        // LYDATAOUT or errnum is read here.
                        JSONObject jsonObject = new JSONObject(request.response);
                        String documentElement = jsonObject.getString("DocumentElement");
                        JSONObject jsonObject1 = new JSONObject(documentElement);
                        String json = jsonObject1.getString("LYDATATITLE");
                        // A page holding one row comes as a single object instead of an array,
                        // so both shapes must be parsed.
                        if (!json.startsWith("[")) {
                            JSONObject object = new JSONObject(json);
                            // getString returns the text "null" for a JSON null, so such text
                            // columns are stored as an empty string. A missing key throws, and the
                            // catch reports that as obj 99.
                            if (object.getString(noKey).equals("null"))
                                orderNos.add("");
                            else
                                orderNos.add(object.getString(noKey));
                            if (object.getString(dateKey).equals("null"))
                                dates.add("");
                            else
                                dates.add(object.getString(dateKey));
                            if (object.getString(customerNoKey).equals("null"))
                                customerNos.add("");
                            else
                                customerNos.add(object.getString(customerNoKey));
                            if (object.getString(customerNameKey).equals("null"))
                                customerNames.add("");
                            else
                                customerNames.add(object.getString(customerNameKey));
                            if (object.getString(rateNameKey).equals("null"))
                                rateNames.add("");
                            else
                                rateNames.add(object.getString(rateNameKey));
                            // Amount and decimal columns default to "0" instead of an empty
                            // string.
                            if (object.getString(totalKey).equals("null"))
                                totals.add("0");
                            else
                                totals.add(object.getString(totalKey));
                            if (object.getString(taxKey).equals("null"))
                                taxes.add("0");
                            else
                                taxes.add(object.getString(taxKey));
                            if (object.getString(totalAmountKey).equals("null"))
                                totalAmounts.add("0");
                            else
                                totalAmounts.add(object.getString(totalAmountKey));
                            if (object.getString(receivedAmountKey).equals("null"))
                                receivedAmounts.add("0");
                            else
                                receivedAmounts.add(object.getString(receivedAmountKey));
                            if (object.getString(sumAmountKey).equals("null"))
                                sumAmounts.add("0");
                            else
                                sumAmounts.add(object.getString(sumAmountKey));
                            if (object.getString(unitDecimalKey).equals("null"))
                                unitDecimals.add("0");
                            else
                                unitDecimals.add(object.getString(unitDecimalKey));
                            if (object.getString(totalDecimalKey).equals("null"))
                                totalDecimals.add("0");
                            else
                                totalDecimals.add(object.getString(totalDecimalKey));
                            if (object.getString(sumDecimalKey).equals("null"))
                                sumDecimals.add("0");
                            else
                                sumDecimals.add(object.getString(sumDecimalKey));
                            if (object.getString(contactKey).equals("null"))
                                contacts.add("");
                            else
                                contacts.add(object.getString(contactKey));
                        } else {
                            // Each array element is parsed into the same fourteen lists in the
                            // same order.
                            JSONArray array = new JSONArray(json);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = new JSONObject(array.getString(i));
                                if (object.getString(noKey).equals("null"))
                                    orderNos.add("");
                                else
                                    orderNos.add(object.getString(noKey));
                                if (object.getString(dateKey).equals("null"))
                                    dates.add("");
                                else
                                    dates.add(object.getString(dateKey));
                                if (object.getString(customerNoKey).equals("null"))
                                    customerNos.add("");
                                else
                                    customerNos.add(object.getString(customerNoKey));
                                if (object.getString(customerNameKey).equals("null"))
                                    customerNames.add("");
                                else
                                    customerNames.add(object.getString(customerNameKey));
                                if (object.getString(rateNameKey).equals("null"))
                                    rateNames.add("");
                                else
                                    rateNames.add(object.getString(rateNameKey));
                                if (object.getString(totalKey).equals("null"))
                                    totals.add("0");
                                else
                                    totals.add(object.getString(totalKey));
                                if (object.getString(taxKey).equals("null"))
                                    taxes.add("0");
                                else
                                    taxes.add(object.getString(taxKey));
                                if (object.getString(totalAmountKey).equals("null"))
                                    totalAmounts.add("0");
                                else
                                    totalAmounts.add(object.getString(totalAmountKey));
                                if (object.getString(receivedAmountKey).equals("null"))
                                    receivedAmounts.add("0");
                                else
                                    receivedAmounts.add(object.getString(receivedAmountKey));
                                if (object.getString(sumAmountKey).equals("null"))
                                    sumAmounts.add("0");
                                else
                                    sumAmounts.add(object.getString(sumAmountKey));
                                if (object.getString(unitDecimalKey).equals("null"))
                                    unitDecimals.add("0");
                                else
                                    unitDecimals.add(object.getString(unitDecimalKey));
                                if (object.getString(totalDecimalKey).equals("null"))
                                    totalDecimals.add("0");
                                else
                                    totalDecimals.add(object.getString(totalDecimalKey));
                                if (object.getString(sumDecimalKey).equals("null"))
                                    sumDecimals.add("0");
                                else
                                    sumDecimals.add(object.getString(sumDecimalKey));
                                if (object.getString(contactKey).equals("null"))
                                    contacts.add("");
                                else
                                    contacts.add(object.getString(contactKey));
                            }
                        }
                        // obj 2 reaches the handler's success branch, which rebuilds the adapter
                        // over the longer lists.
                        Message message = new Message();
                        message.obj = 2;
                        handler.sendMessage(message);
                    } catch (Exception e) {
                        Log.e("TAG", "Exception : " + e.toString());
                        // A page that cannot be parsed is reported the same way as a failed call.
                        Message message = new Message();
                        message.obj = 99;
                        handler.sendMessage(message);
                    }
                }
            }
        }
    }


    /**
     * Runs the first query. It checks the passKey, sets akdCode, the requested fields and the
     * response keys for listType, then fetches the first page with its totals. Failures are posted
     * as obj 0, except zero records and a response that cannot be parsed, which are posted as obj
     * 1.
     */
    class QueryThread extends Thread {
        @Override
        public void run() {
            super.run();
            ServiceRequest request = new ServiceRequest();
            ErpWebServiceClient.requestPassKeyAppFromSession(request);
            if (request.resultCode == 99) {
                Message message = new Message();
                message.obj = 0;
                handler.sendMessage(message);
            } else {
                try {
                    // A passKey that is not a number lands in the catch and is reported as obj 0.
                    int code = Integer.parseInt(request.passKey);
                    if (code < 0) {
                        errorCode = Integer.parseInt(request.passKey);
                        Message message = new Message();
                        message.obj = 0;
                        handler.sendMessage(message);
                        return;
                    }
                } catch (Exception e) {
                    Log.e("Login", "Login : "
                            + e.toString());
                    Message message = new Message();
                    message.obj = 0;
                    handler.sendMessage(message);
                    return;
                }
                // This switch has to run before the parsing below, because it reassigns the key
                // fields that every row is read with, and later pages reuse them.
                switch (listType) {
                    case 0:
                        request.akdCode = "0000A1";
                        // Columns are requested in lower case and read back under the upper-case
                        // names held in the key fields.
                        request.fields = "sp_date,sp_no,sp_ctno,sp_ctname,sp_rate_nm,sp_tot,sp_tax,sp_total,sp_tal_rec,sp_talsum,sp_udec,sp_tdec,sp_sdec,sp_contact";
                        break;
                    case 1:
                        request.akdCode = "0000A9";
                        request.fields = "or_date1,or_no,or_ctno,or_ctname,or_rate_nm,or_tot,or_tax,or_sum,or_tal_rec,or_talsum,or_udec,or_tdec,or_sdec,or_contact";
                        // Type 1 reads OR_ columns, and its amount column comes from OR_SUM.
                        noKey = "OR_NO";
                        dateKey = "OR_DATE1";
                        customerNoKey = "OR_CTNO";
                        customerNameKey = "OR_CTNAME";
                        rateNameKey = "OR_RATE_NM";
                        totalKey = "OR_TOT";
                        taxKey = "OR_TAX";
                        totalAmountKey = "OR_SUM";
                        receivedAmountKey = "OR_TAL_REC";
                        sumAmountKey = "OR_TALSUM";
                        unitDecimalKey = "OR_UDEC";
                        totalDecimalKey = "OR_TDEC";
                        sumDecimalKey = "OR_SDEC";
                        contactKey = "OR_CONTACT";
                        idKey = "od_no";
                        break;
                    case 2:
                        if (makeKind == 0) {
                            request.akdCode = "0000AB";
                        } else if (makeKind == 1) {
                            request.akdCode = "0000AC";
                        } else {
                            request.akdCode = "0000AD";
                        }
                        // Eleven columns are requested for type 2. customerNameKey reads MP_SKNO,
                        // contactKey reads MP_CTNO, and the five amount keys all read MP_SKNM, so
                        // those five lists get the same value for each row.
                        request.fields = "mp_date,mp_no,mp_ctno,mp_ctnm,mp_rate_nm,mp_sumcost,mp_udec,mp_sdec,mp_tdec,mp_skno,mp_sknm";
                        noKey = "MP_NO";
                        dateKey = "MP_DATE";
                        customerNoKey = "MP_CTNO";
                        customerNameKey = "MP_SKNO";
                        rateNameKey = "MP_RATE_NM";
                        totalKey = "MP_SKNM";
                        taxKey = "MP_SKNM";
                        totalAmountKey = "MP_SKNM";
                        receivedAmountKey = "MP_SKNM";
                        sumAmountKey = "MP_SKNM";
                        unitDecimalKey = "MP_UDEC";
                        totalDecimalKey = "MP_TDEC";
                        sumDecimalKey = "MP_SDEC";
                        contactKey = "MP_CTNO";
                        idKey = "md_swno";
                        break;
                }
                // idKey, reassigned above for types 1 and 2, goes out as detailFields.
                request.detailFields = idKey;
                request.whereClause = whereClause;
                request.whereValue = filterValue;
                request.recordCount = pageSize;
                request.mode = "11000000000000000000";
                request.order = "";
                // The response is read below as a query status in LYDATAOUT and the first page of
                // rows in LYDATATITLE.
                ErpWebServiceClient.dataOutForJson(request);
                if (request.resultCode == 99) {
                    Message message = new Message();
                    message.obj = 0;
                    handler.sendMessage(message);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(request.response);
                        String documentElement = jsonObject.getString("DocumentElement");
                        JSONObject jsonObject1 = new JSONObject(documentElement);
                        String dataOut = jsonObject1.getString("LYDATAOUT");
                        JSONObject object = new JSONObject(dataOut);
                        // Any errnum other than "0" is posted as a failure.
                        String errnum = object.getString("errnum");
                        // itemName is stored before errnum is checked, so it is overwritten even
                        // when the query fails.
                        itemName = object.getString("itmpnm");
                        if (!errnum.equals("0")) {
                            Message message = new Message();
                            message.obj = 0;
                            handler.sendMessage(message);
                        } else {
                            totalRecords = object.getString("itotrec");
                            // Float division rounded up: 31 records with pageSize 15 give 31/15 =
                            // 2.07, so 3 pages. 30 records give exactly 2, and "0" gives 0. An
                            // itotrec that is not a number throws and is posted as obj 1.
                            totalPages = (int) Math.ceil((float) (Integer.parseInt(totalRecords)) / pageSize);
                            Log.d("pagetotale..", totalPages + "");
                            // A zero count is posted as obj 1 before LYDATATITLE is read.
                            if (totalRecords.equals("0")) {
                                Message message = new Message();
                                message.obj = 1;
                                handler.sendMessage(message);
                            } else {
                                String lyDataTitle = jsonObject1.getString("LYDATATITLE");
                                // With exactly one record, LYDATATITLE is parsed as one object,
                                // and otherwise as an array. This check uses the total count,
                                // unlike the bracket check in LoadMoreThread.
                                if (totalRecords.equals("1")) {
                                    JSONObject data = new JSONObject(lyDataTitle);
                                    // Uses the same null defaults as LoadMoreThread: empty text
                                    // for the first five columns and contacts, "0" for amounts and
                                    // decimals.
                                    if (data.getString(noKey).equals("null"))
                                        orderNos.add("");
                                    else
                                        orderNos.add(data.getString(noKey));
                                    if (data.getString(dateKey).equals("null"))
                                        dates.add("");
                                    else
                                        dates.add(data.getString(dateKey));
                                    if (data.getString(customerNoKey).equals("null"))
                                        customerNos.add("");
                                    else
                                        customerNos.add(data.getString(customerNoKey));
                                    if (data.getString(customerNameKey).equals("null"))
                                        customerNames.add("");
                                    else
                                        customerNames.add(data.getString(customerNameKey));
                                    if (data.getString(rateNameKey).equals("null"))
                                        rateNames.add("");
                                    else
                                        rateNames.add(data.getString(rateNameKey));
                                    if (data.getString(totalKey).equals("null"))
                                        totals.add("0");
                                    else
                                        totals.add(data.getString(totalKey));
                                    if (data.getString(taxKey).equals("null"))
                                        taxes.add("0");
                                    else
                                        taxes.add(data.getString(taxKey));
                                    if (data.getString(totalAmountKey).equals("null"))
                                        totalAmounts.add("0");
                                    else
                                        totalAmounts.add(data.getString(totalAmountKey));
                                    if (data.getString(receivedAmountKey).equals("null"))
                                        receivedAmounts.add("0");
                                    else
                                        receivedAmounts.add(data.getString(receivedAmountKey));
                                    if (data.getString(sumAmountKey).equals("null"))
                                        sumAmounts.add("0");
                                    else
                                        sumAmounts.add(data.getString(sumAmountKey));
                                    if (data.getString(unitDecimalKey).equals("null"))
                                        unitDecimals.add("0");
                                    else
                                        unitDecimals.add(data.getString(unitDecimalKey));
                                    if (data.getString(totalDecimalKey).equals("null"))
                                        totalDecimals.add("0");
                                    else
                                        totalDecimals.add(data.getString(totalDecimalKey));
                                    if (data.getString(sumDecimalKey).equals("null"))
                                        sumDecimals.add("0");
                                    else
                                        sumDecimals.add(data.getString(sumDecimalKey));
                                    if (data.getString(contactKey).equals("null"))
                                        contacts.add("");
                                    else
                                        contacts.add(data.getString(contactKey));
                                } else {
                                    // Each element is an object string parsed into one row.
                                    JSONArray array = new JSONArray(lyDataTitle);
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject data = new JSONObject(array.getString(i));
                                        if (data.getString(noKey).equals("null"))
                                            orderNos.add("");
                                        else
                                            orderNos.add(data.getString(noKey));
                                        if (data.getString(dateKey).equals("null"))
                                            dates.add("");
                                        else
                                            dates.add(data.getString(dateKey));
                                        if (data.getString(customerNoKey).equals("null"))
                                            customerNos.add("");
                                        else
                                            customerNos.add(data.getString(customerNoKey));
                                        if (data.getString(customerNameKey).equals("null"))
                                            customerNames.add("");
                                        else
                                            customerNames.add(data.getString(customerNameKey));
                                        if (data.getString(rateNameKey).equals("null"))
                                            rateNames.add("");
                                        else
                                            rateNames.add(data.getString(rateNameKey));
                                        if (data.getString(totalKey).equals("null"))
                                            totals.add("0");
                                        else
                                            totals.add(data.getString(totalKey));
                                        if (data.getString(taxKey).equals("null"))
                                            taxes.add("0");
                                        else
                                            taxes.add(data.getString(taxKey));
                                        if (data.getString(totalAmountKey).equals("null"))
                                            totalAmounts.add("0");
                                        else
                                            totalAmounts.add(data.getString(totalAmountKey));
                                        if (data.getString(receivedAmountKey).equals("null"))
                                            receivedAmounts.add("0");
                                        else
                                            receivedAmounts.add(data.getString(receivedAmountKey));
                                        if (data.getString(sumAmountKey).equals("null"))
                                            sumAmounts.add("0");
                                        else
                                            sumAmounts.add(data.getString(sumAmountKey));
                                        if (data.getString(unitDecimalKey).equals("null"))
                                            unitDecimals.add("0");
                                        else
                                            unitDecimals.add(data.getString(unitDecimalKey));
                                        if (data.getString(totalDecimalKey).equals("null"))
                                            totalDecimals.add("0");
                                        else
                                            totalDecimals.add(data.getString(totalDecimalKey));
                                        if (data.getString(sumDecimalKey).equals("null"))
                                            sumDecimals.add("0");
                                        else
                                            sumDecimals.add(data.getString(sumDecimalKey));
                                        if (data.getString(contactKey).equals("null"))
                                            contacts.add("");
                                        else
                                            contacts.add(data.getString(contactKey));
                                    }
                                }
                                // obj 2 has no branch of its own in the handler, so any obj that
                                // is not a failure code reaches its success branch.
                                Message message = new Message();
                                message.obj = 2;
                                handler.sendMessage(message);
                            }
                        }
                    } catch (Exception e) {
                        Log.e("TAG", "QueryListFragment LyDataOut : " + e.toString());
                        Message message = new Message();
                        // A malformed response is reported as no results rather than as a
                        // connection failure.
                        message.obj = 1;
                        handler.sendMessage(message);
                    }
                }
            }
        }
    }


    /**
     * Inflates the list layout, shows the current count and runs initView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.quoted_price_list, container, false);
        // On the first creation totalRecords is still empty, so the count shows as "()" until the
        // handler sets it.
        MainActivity.setCountText("(" + totalRecords + ")");
        initView();
        return rootView;
    }

    /**
     * When MainActivity.stateFlag is set, reloads from scratch: it clears the lists, resets
     * pageNo, rebinds an empty adapter and starts QueryThread.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (MainActivity.stateFlag) {
            MainActivity.showProgress();
            orderNos.clear();
            dates.clear();
            customerNos.clear();
            customerNames.clear();
            rateNames.clear();
            totals.clear();
            taxes.clear();
            totalAmounts.clear();
            receivedAmounts.clear();
            sumAmounts.clear();
            unitDecimals.clear();
            totalDecimals.clear();
            sumDecimals.clear();
            contacts.clear();
            // Back to page 1, so load-more continues from page 2 after the reload.
            pageNo = 1;
            switch (listType) {
                case 0:
                    adapter = new QuoteQueryAdapter(getActivity(),
                            orderNos, dates, totalAmounts, customerNames, 0);
                    break;
                case 1:
                    adapter = new QuoteQueryAdapter(getActivity(),
                            orderNos, dates, totalAmounts, customerNames, 3);
                    break;
            }
            // Binding the adapter over the cleared lists removes the old rows while the new query
            // runs.
            listView.setAdapter(adapter);
            (new QueryThread()).start();
            // Cleared so a later resume does not reload again unless the flag is set anew.
            MainActivity.stateFlag = false;
        }
    }
}
