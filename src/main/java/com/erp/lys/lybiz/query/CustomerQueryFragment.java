/*
 * Shows a paged list of customer records fetched from the ERP web service and, on a tap, opens
 * QuoteInsertFragment with every stored field of the chosen customer in its arguments. Two worker
 * threads do the network work: LoadFirstPageThread checks the session, runs the query and fills
 * the first page, and LoadMoreThread appends later pages using the temporary result name and page
 * count the first query stored. Both threads append to fourteen parallel lists that share one
 * index per row, then post a Message whose obj code tells messageHandler whether to show the rows,
 * report an error or leave the screen. errorCode is a second channel that the threads set and the
 * handler reads and clears, and a later page can only be fetched after a first page has set
 * tmpName and pageCount.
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
import com.erp.lys.lybiz.Tool.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 挑選客戶
 * 回傳 :
 *    hasTax 是否含稅
 *    ct_curt 幣別
 */
public class CustomerQueryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMoreListener {
    private View rootView;
    private LoadMoreListView listView;
    private CustomerInfoAdapter listAdapter;
    private SwipeRefreshLayout refreshLayout;
    private LoadingDialog progressDialog;
    /**
     * Filter text and value read from the "irWhere" and "irval" arguments and sent unchanged as
     * the query's where clause and where value.
     */
    private String irVal, irWhere;
    /**
     * Read from "cust_class"; when queryType is not 1 it picks between two query codes, "0"
     * selecting one and any other value the other.
     */
    private String custClass;
    /**
     * Cleared when a load-more request starts and set again by messageHandler on any message, so
     * scrolling to the end again while a request is running does nothing.
     */
    private boolean canLoadMore = true;
    /**
     * page is the 1-based page last requested, pageSize the rows per request, and pageCount the
     * number of pages computed from the first query's total.
     */
    private int page = 1, pageSize = 15, pageCount= 0;
    /**
     * These lists, together with those on the next three lines, hold one entry per customer row at
     * the same index; every parse step appends to all fourteen and the click handler reads all of
     * them at the tapped position, so they must stay equal in length.
     */
    private List<String> ctNos = new ArrayList<>(),companyNames = new ArrayList<>(), contactNames = new ArrayList<>(), phones = new ArrayList<>(), addresses = new ArrayList<>();
    private List<String> unifiedNos = new ArrayList<>(),emails = new ArrayList<>(), faxNumbers = new ArrayList<>(), zipCodes = new ArrayList<>(), currencies = new ArrayList<>(), fld10Values = new ArrayList<>();
    private List<String> taxKinds = new ArrayList<>(), invoiceTypes = new ArrayList<>();
    private List<Boolean> taxFlags = new ArrayList<>();
    /**
     * totalRecord is the server's total row count as text, shown in the title count; tmpName is
     * the temporary result name returned by the first query, which LoadMoreThread needs to fetch
     * later pages.
     */
    private String totalRecord = "", tmpName;
    /**
     * queryType comes from the "which" argument, chooses the query code and is passed on to the
     * next fragment; errorCode holds a negative pass key set by a worker thread until
     * messageHandler reports it.
     */
    private int queryType = 0, errorCode = 0;

    /**
     * Finds the list and refresh views, wires the listeners, shows the loading dialog and reads
     * the arguments, then either starts the first query or shows rows this instance already holds.
     */
    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_google_and_loadmore_refresh_layout);
        listView = (LoadMoreListView) rootView.findViewById(R.id.infolistview);
        listView.setOnRefreshListener(this);
        refreshLayout.setOnRefreshListener(this);
        // The swipe gesture is turned off; onRefresh can still be driven by the list, which was
        // given this fragment as its refresh listener above.
        refreshLayout.setEnabled(false);
        listView.setScrollbarFadingEnabled(false);
        listView.setOnItemClickListener(itemClickListener);
        // The dialog stays up until messageHandler dismisses it on the first result, or until the
        // reuse branch below dismisses it.
        progressDialog = new LoadingDialog(getActivity());
        progressDialog.show();

        // Without arguments, irVal, irWhere and custClass stay null and queryType stays 0.
        Bundle bundle = getArguments();
        if (bundle != null) {
            irVal = bundle.getString("irval");
            irWhere = bundle.getString("irWhere");
            queryType = bundle.getInt("which");
            custClass = bundle.getString("cust_class");
        }
        // An empty ctNos means nothing has been loaded in this instance yet; when the view is
        // rebuilt while the lists still hold rows, those rows are shown again without a new
        // request.
        if (ctNos.size() == 0) {
            LoadFirstPageThread loadFirstPageThread = new LoadFirstPageThread();
            loadFirstPageThread.start();
        } else {
            progressDialog.dismiss();
            // Only five of the lists feed the adapter; the other nine are kept for the click
            // handler.
            listAdapter = new CustomerInfoAdapter(getActivity(), ctNos, companyNames, contactNames, phones, addresses);
            listView.setAdapter(listAdapter);
            listView.resetFooter();
        }
    }

    /**
     * Refresh
     */
    @Override
    public void onRefresh() {
        // Without a network, only the spinner is stopped and the current rows stay on screen.
        if (MainActivity.isNetworkAvailable()) {
            // All fourteen lists are cleared together so their indexes stay aligned, and page goes
            // back to 1; the first-page query then fetches a new tmpName, totalRecord and
            // pageCount.
            ctNos.clear();
            companyNames.clear();
            unifiedNos.clear();
            contactNames.clear();
            addresses.clear();
            phones.clear();
            emails.clear();
            faxNumbers.clear();
            zipCodes.clear();
            currencies.clear();
            taxFlags.clear();
            fld10Values.clear();
            taxKinds.clear();
            invoiceTypes.clear();
            page = 1;
            LoadFirstPageThread loadFirstPageThread = new LoadFirstPageThread();
            loadFirstPageThread.start();
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Called when the list reaches its end; it starts at most one LoadMoreThread at a time and
     * stops once page passes pageCount.
     */
    @Override
    public void onLoadMore() {
        // Without a network, or while a page request is still running, the footer is only closed.
        if (!MainActivity.isNetworkAvailable()) {
            listView.onLoadMoreComplete();
        } else if (!canLoadMore){
            listView.onLoadMoreComplete();
        } else {
            // canLoadMore is cleared before the thread starts and set back in messageHandler,
            // which blocks overlapping page requests.
            canLoadMore = false;
            // page is advanced before the bound check: with 31 records and pageSize 15, pageCount
            // is 3, so pages 2 and 3 are requested, and the next call finds page 4 greater than 3
            // and shows the end toast instead.
            page++;
            if (page<=pageCount) {
                LoadMoreThread loadMoreThread = new LoadMoreThread();
                loadMoreThread.start();
            } else {
                Toast.makeText(getActivity(),getResources().getString(R.string.already_in_the_end),Toast.LENGTH_SHORT).show();
                listView.onLoadMoreComplete();
            }
        }
    }

    /**
     * Receives each worker result and turns it into UI changes on the looper the handler was bound
     * to when the fragment was built; msg.obj is 0 for a failed call or a server error, 1 for no
     * rows, 99 for a failed page load and 2 for rows added.
     */
    Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // Any message ends a pending load, so the next scroll to the end may start another
                // request.
                canLoadMore = true;
                progressDialog.dismiss();
                // A set errorCode takes priority and the obj code is not examined; a negative
                // value not listed in the switch only clears errorCode.
                if(errorCode != 0) {
                    // Codes -1 to -4 each show their own message and leave the screen; -11 and -12
                    // clear the fragment stack, open the login screen and finish this activity.
                    switch (errorCode) {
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
                        case 0:
                            Toast.makeText(getActivity(), getResources().getString(R.string.account_password_is_incorrect), Toast.LENGTH_SHORT).show();
                            getActivity().onBackPressed();
                            break;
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
                    }
                    // Cleared so that a later message is judged by its obj code alone.
                    errorCode = 0;
                }else if (msg.obj.equals(0)) {          //  Connect InternetServer Fail
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.connection_failed), Toast.LENGTH_SHORT).show();
                    getActivity().onBackPressed();
                }else if (msg.obj.equals(1)) {          //  Connect InternetServer Success, but no query result
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_results), Toast.LENGTH_SHORT).show();
                    getActivity().onBackPressed();
                }else if (msg.obj.equals(99)) {
                    // page was advanced before the request, so stepping it back lets the next
                    // scroll ask for the same page again; rows already shown are kept.
                    page--;
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.connection_failed), Toast.LENGTH_SHORT).show();
                    refreshLayout.setRefreshing(false);
                    listView.onLoadMoreComplete();
                }else {
                    // A success that left no rows is treated like an empty result and closes the
                    // screen.
                    if (ctNos.size() == 0) {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_results), Toast.LENGTH_SHORT).show();
                        getActivity().onBackPressed();
                    } else {
                        // Shows the server's total, for example "(31)", not the number of rows
                        // loaded so far.
                        MainActivity.setCountText("(" + totalRecord + ")");
                        // A new adapter is built from the lists each time, so it shows
                        // every row loaded so far, not just the latest page.
                        listAdapter = new CustomerInfoAdapter(getActivity(), ctNos, companyNames, contactNames, phones, addresses);
                        // The footer is reset and both spinners are stopped only after the new
                        // adapter is in place.
                        listView.setAdapter(listAdapter);
                        listView.resetFooter();
                        listAdapter.notifyDataSetChanged();
                        refreshLayout.setRefreshing(false);
                        listView.onLoadMoreComplete();
                    }
                }
            } catch (Exception e) {
                // Any exception while updating the UI, for instance when getActivity returns null
                // after the fragment has left its activity, is only logged and the message is
                // dropped.
                Log.e("handlerException", e.toString());
            }
        }
    };

    /**
     * Replaces this fragment with QuoteInsertFragment and passes the tapped customer's fields in
     * its arguments; position indexes all fourteen lists at once.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            QuoteInsertFragment furthersearchfragment = new QuoteInsertFragment();
            FragmentTransaction fragmentTransactin = getFragmentManager().beginTransaction();
            fragmentTransactin.replace(R.id.id_content, furthersearchfragment);
            Bundle b = new Bundle();
            b.putString("addr", addresses.get(position));
            b.putString("phone",phones.get(position));
            b.putString("name",contactNames.get(position));
            b.putString("company",companyNames.get(position));
            b.putString("ct_no",ctNos.get(position));
            b.putString("ct_unino",unifiedNos.get(position));
            b.putString("ct_email", emails.get(position));
            b.putString("ct_fax", faxNumbers.get(position));
            b.putString("sp_zip", zipCodes.get(position));
            b.putString("ct_curt", currencies.get(position));
            // hasTax is true only when the row's CT_TCD was "1".
            b.putBoolean("hasTax", taxFlags.get(position));
            b.putString("ct_fld10", fld10Values.get(position));
            b.putString("ct_invoicetype", invoiceTypes.get(position));
            b.putString("ct_taxkind", taxKinds.get(position));
            // Passes queryType on, so the next screen receives the same "which" value this one was
            // given.
            b.putInt("which", queryType);
            furthersearchfragment.setArguments(b);
            // This instance is handed to MainActivity before the commit; if its view is created
            // again, initViews shows the rows it still holds.
            MainActivity.pushFragment(CustomerQueryFragment.this);
            fragmentTransactin.commit();
        }
    };

    /**
     * Worker for the first page: checks the session, runs the query for pageSize rows, records
     * tmpName, totalRecord and pageCount, appends the returned rows and posts 0, 1 or 2.
     */
    class LoadFirstPageThread extends Thread {
        @Override
        public void run() {
            super.run();
            String data;
            ServiceRequest request = new ServiceRequest();

            // Fills request.passKey and request.resultCode; a resultCode of 99 is treated as a
            // failed call, both here and after the data request below.
            ErpWebServiceClient.requestPassKeyAppFromSession(request);

            if (request.resultCode != 99) {
                try {
                    // A negative pass key is an error code for messageHandler; a non-numeric one
                    // throws and is reported with obj 0 as a connection failure.
                    if (Integer.parseInt(request.passKey) < 0) {
                        errorCode = Integer.parseInt(request.passKey);
                        Message message = new Message();
                        message.obj = 0;
                        messageHandler.sendMessage(message);
                        return;
                    }
                } catch (Exception e) {
                    Log.e("Login", "Login : " + e.toString());
                    Message message = new Message();
                    message.obj = 0;
                    messageHandler.sendMessage(message);
                    return;
                }
            } else {
                Message message = new Message();
                message.obj = 0;
                messageHandler.sendMessage(message);
                return;
            }

            // queryType 1 selects one query code; otherwise custClass "0" selects a second and any
            // other value a third, so custClass must be set whenever queryType is not 1, since
            // equals is called on it.
            if (queryType == 1) {
                request.akdCode = "000002";
            }
            else {
                if (custClass.equals("0")) {
                    request.akdCode = "000001";
                } else {
                    request.akdCode = "00000A";
                }
            }
            // Requested columns; the parsing below reads them back under upper-case keys such as
            // CT_ADDR1 and CT_E_MAIL.
            request.fields = "CT_NO,CT_NAME,ct_addr1,CT_TEL,ct_contact,ct_class,ct_unino,ct_e_mail,ct_fax,ct_zip,ct_curt,ct_tcd,ct_fld10,ct_taxkind,ct_invoicetype";
            request.detailFields = "";
            request.whereClause = irWhere;
            request.whereValue = irVal;
            // Only pageSize rows come back with this first response; the rest are fetched later by
            // page number under tmpName.
            request.recordCount = pageSize;
            request.mode = "11000000000000000000";
            request.order = "";

            ErpWebServiceClient.dataOutForJson(request);
            if (request.resultCode != 99) {
                try {
                    // DocumentElement holds LYDATAOUT with the status fields and LYDATATITLE with
                    // the rows; each level is read as text and parsed again.
                    JSONObject first = new JSONObject(request.response);
                    JSONObject sec = new JSONObject(first.getString("DocumentElement"));
                    JSONObject third = new JSONObject(sec.getString("LYDATAOUT"));
                    String errnum = third.getString("errnum");
                    // tmpName is stored before errnum is checked, so it is set even when the
                    // server reports an error.
                    tmpName = third.getString("itmpnm");
                    if (!errnum.equals("0")) {
                        Message message = new Message();
                        message.obj = 0;
                        messageHandler.sendMessage(message);
                        return;
                    }
                    totalRecord = third.getString("itotrec");
                    // Float division rounded up gives whole pages: 31 records give 31 / 15 = 2.07,
                    // so pageCount is 3, while 30 records give exactly 2.
                    pageCount = (int)Math.ceil((float)Integer.parseInt(totalRecord)/pageSize);
                    Log.d("pagetotale..", pageCount+"");

                    // A total of zero posts 1, and messageHandler leaves the screen with a
                    // no-results message.
                    if (totalRecord.equals("0")) {
                        Message message = new Message();
                        message.obj = 1;
                        messageHandler.sendMessage(message);
                        return;
                    } else {
                        //只有一筆的時後
                        if(totalRecord.equals("1")) {
                            // With one record, LYDATATITLE holds a single object rather than an
                            // array, so it is parsed as a JSONObject.
                            data = sec.getString("LYDATATITLE");
                            JSONObject fourth = new JSONObject(data);
                            // getString returns the text "null" for a JSON null; such fields are
                            // stored as empty strings, so no list receives a null entry.
                            if (fourth.getString("CT_NO").equals("null")) {
                                ctNos.add("");
                            } else {
                                ctNos.add(fourth.getString("CT_NO"));
                            }
                            if (fourth.getString("CT_NAME").equals("null")) {
                                companyNames.add("");
                            } else {
                                companyNames.add(fourth.getString("CT_NAME"));
                            }
                            if (fourth.getString("CT_CONTACT").equals("null")) {
                                contactNames.add("");
                            } else {
                                contactNames.add(fourth.getString("CT_CONTACT"));
                            }
                            if (fourth.getString("CT_TEL").equals("null")) {
                                phones.add("");
                            } else {
                                phones.add(fourth.getString("CT_TEL"));
                            }
                            if (fourth.getString("CT_ADDR1").equals("null")) {
                                addresses.add("");
                            } else {
                                addresses.add(fourth.getString("CT_ADDR1"));
                            }

                            if (fourth.getString("CT_UNINO").equals("null")) {
                                unifiedNos.add("");
                            } else {
                                unifiedNos.add(fourth.getString("CT_UNINO"));
                            }
                            if (fourth.getString("CT_E_MAIL").equals("null")) {
                                emails.add("");
                            } else {
                                emails.add(fourth.getString("CT_E_MAIL"));
                            }
                            if (fourth.getString("CT_FAX").equals("null")) {
                                faxNumbers.add("");
                            } else {
                                faxNumbers.add(fourth.getString("CT_FAX"));
                            }
                            if (fourth.getString("CT_ZIP").equals("null")) {
                                zipCodes.add("");
                            } else {
                                zipCodes.add(fourth.getString("CT_ZIP"));
                            }
                            if (fourth.getString("CT_CURT").equals("null")) {
                                currencies.add("");
                            } else {
                                currencies.add(fourth.getString("CT_CURT"));
                            }
                            // Only "1" marks the customer as tax-included; any other value,
                            // including null, gives false.
                            if (fourth.getString("CT_TCD").equals("1")) {
                                taxFlags.add(true);
                            } else {
                                taxFlags.add(false);
                            }

                            if (fourth.getString("CT_FLD10").equals("null")) {
                                fld10Values.add("");
                            } else {
                                fld10Values.add(fourth.getString("CT_FLD10"));
                            }
                            if (fourth.getString("CT_TAXKIND").equals("null")) {
                                taxKinds.add("");
                            } else {
                                taxKinds.add(fourth.getString("CT_TAXKIND"));
                            }
                            if (fourth.getString("CT_INVOICETYPE").equals("null")) {
                                invoiceTypes.add("");
                            } else {
                                invoiceTypes.add(fourth.getString("CT_INVOICETYPE"));
                            }
                        }
                        //兩筆以上
                        else {
                            data = sec.getString("LYDATATITLE");
                            // Each array element is read as text and parsed on its own, and every
                            // field is appended to its list in the same order as in the
                            // single-record branch.
                            JSONArray fourth = new JSONArray(data);
                            for (int i=0; i<fourth.length(); i++){
                                JSONObject record = new JSONObject(fourth.getString(i));
                                if (record.getString("CT_NO").equals("null")) {
                                    ctNos.add("");
                                } else {
                                    ctNos.add(record.getString("CT_NO"));
                                }
                                if (record.getString("CT_NAME").equals("null")) {
                                    companyNames.add("");
                                } else {
                                    companyNames.add(record.getString("CT_NAME"));
                                }
                                if (record.getString("CT_CONTACT").equals("null")) {
                                    contactNames.add("");
                                } else {
                                    contactNames.add(record.getString("CT_CONTACT"));
                                }
                                if (record.getString("CT_TEL").equals("null")) {
                                    phones.add("");
                                } else {
                                    phones.add(record.getString("CT_TEL"));
                                }
                                if (record.getString("CT_ADDR1").equals("null")) {
                                    addresses.add("");
                                } else {
                                    addresses.add(record.getString("CT_ADDR1"));
                                }
                                if (record.getString("CT_UNINO").equals("null")) {
                                    unifiedNos.add("");
                                } else {
                                    unifiedNos.add(record.getString("CT_UNINO"));
                                }
                                if (record.getString("CT_E_MAIL").equals("null")) {
                                    emails.add("");
                                } else {
                                    emails.add(record.getString("CT_E_MAIL"));
                                }
                                if (record.getString("CT_FAX").equals("null")) {
                                    faxNumbers.add("");
                                } else {
                                    faxNumbers.add(record.getString("CT_FAX"));
                                }
                                if (record.getString("CT_ZIP").equals("null")) {
                                    zipCodes.add("");
                                } else {
                                    zipCodes.add(record.getString("CT_ZIP"));
                                }
                                if (record.getString("CT_CURT").equals("null")) {
                                    currencies.add("");
                                } else {
                                    currencies.add(record.getString("CT_CURT"));
                                }
                                if (record.getString("CT_TCD").equals("1")) {
                                    taxFlags.add(true);
                                } else {
                                    taxFlags.add(false);
                                }

                                if (record.getString("CT_FLD10").equals("null")) {
                                    fld10Values.add("");
                                } else {
                                    fld10Values.add(record.getString("CT_FLD10"));
                                }

                                if (record.getString("CT_TAXKIND").equals("null")) {
                                    taxKinds.add("");
                                } else {
                                    taxKinds.add(record.getString("CT_TAXKIND"));
                                }

                                if (record.getString("CT_INVOICETYPE").equals("null")) {
                                    invoiceTypes.add("");
                                } else {
                                    invoiceTypes.add(record.getString("CT_INVOICETYPE"));
                                }
                            }
                        }

                        // obj 2 tells messageHandler to build a new adapter over the filled lists.
                        Message message = new Message();
                        message.obj = 2;
                        messageHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    // A parse failure, including a missing key or a non-numeric itotrec, posts 1,
                    // which messageHandler reports as no results.
                    Log.e ("TAG", "QueryListFragment LyDataOut : "+e.toString());
                    Message message = new Message();
                    message.obj = 1;
                    messageHandler.sendMessage(message);
                }
            } else {
                Message message = new Message();
                message.obj = 0;
                messageHandler.sendMessage(message);
            }
        }
    }

    /**
     * Worker for later pages: checks the session again, requests page number page of the stored
     * result tmpName and appends its rows; every failure posts 99 so that messageHandler steps
     * page back.
     */
    class LoadMoreThread extends Thread {
        @Override
        public void run() {
            super.run();
            ServiceRequest request = new ServiceRequest();

            ErpWebServiceClient.requestPassKeyAppFromSession(request);

            // Same session check as for the first page, but failures post 99 instead of 0, so the
            // screen stays open with the rows it has.
            if (request.resultCode != 99) {
                try {
                    if (Integer.parseInt(request.passKey) < 0) {
                        errorCode = Integer.parseInt(request.passKey);
                        Message message = new Message();
                        message.obj = 99;
                        messageHandler.sendMessage(message);
                        return;
                    }
                } catch (Exception e) {
                    Log.e("Login", "Login : " + e.toString());
                    Message message = new Message();
                    message.obj = 99;
                    messageHandler.sendMessage(message);
                    return;
                }
            } else {
                Message message = new Message();
                message.obj = 99;
                messageHandler.sendMessage(message);
                return;
            }

            // The query code is chosen the same way as for the first page.
            if (queryType == 1) {
                request.akdCode = "000002";
            }
            else {
                if (custClass.equals("0")) {
                    request.akdCode = "000001";
                } else {
                    request.akdCode = "00000A";
                }
            }


            // Both values come from earlier steps, tmpName from the first query and page from
            // onLoadMore, so this thread must only run after a first page has loaded.
            request.tmpName = tmpName;
            request.pageNo = page;

            ErpWebServiceClient.dataPageForJson(request);
            if (request.resultCode != 99) {
                try {
                    JSONObject first = new JSONObject(request.response);
                    JSONObject sec = new JSONObject(first.getString("DocumentElement"));

                    String titlereturn = sec.getString("LYDATATITLE");
                    // The number of times the text CT_NO occurs tells one record from several:
                    // text with two records contains it twice, split gives three pieces, and
                    // countVal is 2. With one occurrence, the text is a single object and is
                    // parsed directly.
                    int countVal = titlereturn.split("CT_NO").length-1;
                    //只有一筆的時後
                    if(countVal == 1) {
                        JSONObject third = new JSONObject(titlereturn);
                        if (third.getString("CT_NO").equals("null")) {
                            ctNos.add("");
                        } else {
                            ctNos.add(third.getString("CT_NO"));
                        }
                        if (third.getString("CT_NAME").equals("null")) {
                            companyNames.add("");
                        } else {
                            companyNames.add(third.getString("CT_NAME"));
                        }
                        if (third.getString("CT_CONTACT").equals("null")) {
                            contactNames.add("");
                        } else {
                            contactNames.add(third.getString("CT_CONTACT"));
                        }
                        if (third.getString("CT_TEL").equals("null")) {
                            phones.add("");
                        } else {
                            phones.add(third.getString("CT_TEL"));
                        }
                        if (third.getString("CT_ADDR1").equals("null")) {
                            addresses.add("");
                        } else {
                            addresses.add(third.getString("CT_ADDR1"));
                        }
                        if (third.getString("CT_UNINO").equals("null")) {
                            unifiedNos.add("");
                        } else {
                            unifiedNos.add(third.getString("CT_UNINO"));
                        }
                        if (third.getString("CT_E_MAIL").equals("null")) {
                            emails.add("");
                        } else {
                            emails.add(third.getString("CT_E_MAIL"));
                        }
                        if (third.getString("CT_FAX").equals("null")) {
                            faxNumbers.add("");
                        } else {
                            faxNumbers.add(third.getString("CT_FAX"));
                        }
                        if (third.getString("CT_ZIP").equals("null")) {
                            zipCodes.add("");
                        } else {
                            zipCodes.add(third.getString("CT_ZIP"));
                        }
                        if (third.getString("CT_CURT").equals("null")) {
                            currencies.add("");
                        } else {
                            currencies.add(third.getString("CT_CURT"));
                        }
                        if (third.getString("CT_TCD").equals("1")) {
                            taxFlags.add(true);
                        } else {
                            taxFlags.add(false);
                        }

                        if (third.getString("CT_FLD10").equals("null")) {
                            fld10Values.add("");
                        } else {
                            fld10Values.add(third.getString("CT_FLD10"));
                        }

                        if (third.getString("CT_TAXKIND").equals("null")) {
                            taxKinds.add("");
                        } else {
                            taxKinds.add(third.getString("CT_TAXKIND"));
                        }

                        if (third.getString("CT_INVOICETYPE").equals("null")) {
                            invoiceTypes.add("");
                        } else {
                            invoiceTypes.add(third.getString("CT_INVOICETYPE"));
                        }
                    }
                    //兩筆以上
                    else {
                        // Several records arrive as an array; each element is parsed and appended
                        // to all fourteen lists.
                        JSONArray third = new JSONArray(titlereturn);
                        for (int i=0; i<third.length(); i++){
                            JSONObject record = new JSONObject(third.getString(i));
                            if (record.getString("CT_NO").equals("null")) {
                                ctNos.add("");
                            } else {
                                ctNos.add(record.getString("CT_NO"));
                            }
                            if (record.getString("CT_NAME").equals("null")) {
                                companyNames.add("");
                            } else {
                                companyNames.add(record.getString("CT_NAME"));
                            }
                            if (record.getString("CT_CONTACT").equals("null")) {
                                contactNames.add("");
                            } else {
                                contactNames.add(record.getString("CT_CONTACT"));
                            }
                            if (record.getString("CT_TEL").equals("null")) {
                                phones.add("");
                            } else {
                                phones.add(record.getString("CT_TEL"));
                            }
                            if (record.getString("CT_ADDR1").equals("null")) {
                                addresses.add("");
                            } else {
                                addresses.add(record.getString("CT_ADDR1"));
                            }
                            if (record.getString("CT_UNINO").equals("null")) {
                                unifiedNos.add("");
                            } else {
                                unifiedNos.add(record.getString("CT_UNINO"));
                            }
                            if (record.getString("CT_E_MAIL").equals("null")) {
                                emails.add("");
                            } else {
                                emails.add(record.getString("CT_E_MAIL"));
                            }
                            if (record.getString("CT_FAX").equals("null")) {
                                faxNumbers.add("");
                            } else {
                                faxNumbers.add(record.getString("CT_FAX"));
                            }
                            if (record.getString("CT_ZIP").equals("null")) {
                                zipCodes.add("");
                            } else {
                                zipCodes.add(record.getString("CT_ZIP"));
                            }
                            if (record.getString("CT_CURT").equals("null")) {
                                currencies.add("");
                            } else {
                                currencies.add(record.getString("CT_CURT"));
                            }
                            if (record.getString("CT_TCD").equals("1")) {
                                taxFlags.add(true);
                            } else {
                                taxFlags.add(false);
                            }

                            if (record.getString("CT_FLD10").equals("null")) {
                                fld10Values.add("");
                            } else {
                                fld10Values.add(record.getString("CT_FLD10"));
                            }

                            if (record.getString("CT_TAXKIND").equals("null")) {
                                taxKinds.add("");
                            } else {
                                taxKinds.add(record.getString("CT_TAXKIND"));
                            }

                            if (record.getString("CT_INVOICETYPE").equals("null")) {
                                invoiceTypes.add("");
                            } else {
                                invoiceTypes.add(record.getString("CT_INVOICETYPE"));
                            }
                        }
                    }
                    // The new rows follow those already loaded, and messageHandler then builds an
                    // adapter over the whole lists.
                    Message message = new Message();
                    message.obj = 2;
                    messageHandler.sendMessage(message);
                } catch (Exception e) {
                    // Parse failures post 99, so the same page is requested again on the next
                    // scroll instead of the screen closing.
                    Log.e ("TAG", "Exception : "+e.toString());
                    Message message = new Message();
                    message.obj = 99;
                    messageHandler.sendMessage(message);
                }
            } else {
                Message message = new Message();
                message.obj = 99;
                messageHandler.sendMessage(message);
            }
        }
    }

    /**
     * Inflates the list layout, hides MainActivity's plus buttons and shows the total count before
     * initViews wires up the views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.quote_query_list, container, false);
        MainActivity.hidePlusButtons();
        // totalRecord starts as an empty string, so a fresh fragment shows "()" until the first
        // page arrives, while a reused instance shows its previous total.
        MainActivity.setCountText("(" + totalRecord + ")");
        initViews();
        return rootView;
    }

    /**
     * Adds nothing beyond the default behaviour.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

}
