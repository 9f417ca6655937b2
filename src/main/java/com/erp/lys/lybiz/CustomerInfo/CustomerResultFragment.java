/*
 * Shows a paged list of customer or manufacturer records, each with its distance from a centre
 * point. onCreateView reads the search state from its arguments and starts a PageThread on the
 * first page's rows, and onLoadMore starts one for each later page. Each PageThread fetches its
 * page over ErpWebServiceClient when needed, geocodes every address and posts the rows to handler.
 * handler appends them across ten parallel lists and refreshes the adapter. Those lists feed the
 * detail screen when a row is tapped and the map when "show all" is pressed.
 */
package com.erp.lys.lybiz.CustomerInfo;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.erp.lys.lybiz.Main.MainActivity;
import com.erp.lys.lybiz.R;
import com.erp.lys.lybiz.Tool.ErpWebServiceClient;
import com.erp.lys.lybiz.Tool.ServiceRequest;
import com.erp.lys.lybiz.Tool.Views.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The nearby results of CustomerInfoFragment: the records whose zip starts like that one's, each
 * with its distance from that one's point (endlat, endlng). The first page comes in the
 * arguments, later pages from the temporary result itmpnm. A row opens its detail; "show all"
 * shows the loaded rows and the centre on the map.
 */
public class CustomerResultFragment extends Fragment implements LoadMoreListView.OnLoadMoreListener {
    // 與 CustomerInfoFragment 的九個清單同序, 另加距離
    private ArrayList<String> addresses = new ArrayList<>();
    /**
     * handleMessage appends to all ten lists in one step per row, so one index names one record in
     * each, and every read by list position depends on that.
     */
    private ArrayList<String> companyNames = new ArrayList<>();
    private ArrayList<String> phones = new ArrayList<>();
    private ArrayList<String> contactNames = new ArrayList<>();
    private ArrayList<String> ctNos = new ArrayList<>();
    private ArrayList<String> unifiedNos = new ArrayList<>();
    private ArrayList<String> emails = new ArrayList<>();
    private ArrayList<String> faxNos = new ArrayList<>();
    private ArrayList<String> zipCodes = new ArrayList<>();
    // "0.35km", or "" when the address could not be located
    private ArrayList<String> distances = new ArrayList<>();
    /**
     * Kept by the instance, so if onCreateView runs again on this fragment, the handed-over first
     * page is not appended a second time.
     */
    private boolean firstPageStarted = false;
    /**
     * currentPage is the last page asked for: it is raised before a fetch starts and lowered again
     * when that fetch fails. which 0 means customers, any other value manufacturers.
     */
    private int currentPage = 1, totalPages, which;
    private String custClass, tempName, irWhere, irVal, centerName;
    /**
     * The centre every distance is measured from; it is also sent to the map.
     */
    private double endLat, endLng;
    /**
     * The application context, used to build the Geocoder inside PageThread.
     */
    private Context context;
    private View rootView;
    private LoadMoreListView listView;
    private CustomerInfoAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.customer_result, container, false);
        context = getActivity().getApplicationContext();
        Bundle bundle = getArguments();
        which = bundle.getInt("which");
        custClass = bundle.getString("cust_class");
        // itmpnm names the server-side temporary result that pages 2 onward are read from.
        tempName = bundle.getString("itmpnm");
        totalPages = bundle.getInt("pagetotale");
        irWhere = bundle.getString("irWhere");
        irVal = bundle.getString("irval");
        centerName = bundle.getString("nametxt");
        endLat = bundle.getDouble("endlat");
        endLng = bundle.getDouble("endlng");

        MainActivity.showTitleText(getResources().getString(
                which == 0 ? R.string.customer_label_nearby_customers : R.string.nearby_manufacturers));
        MainActivity.hidePlusButtons();
        // itotrec is shown in brackets as given, whatever the number of rows loaded so far.
        MainActivity.setCountText("(" + bundle.getString("itotrec") + ")");

        listView = (LoadMoreListView) rootView.findViewById(R.id.infolistview);
        // The adapter gets five of the lists, and the override fills the distance column from
        // distances at the same position.
        adapter = new CustomerInfoAdapter(getActivity(), ctNos, companyNames, contactNames, phones, addresses) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ((TextView) row.findViewById(R.id.distance)).setText(distances.get(position));
                return row;
            }
        };
        listView.setAdapter(adapter);
        // Registers this as the list's OnLoadMoreListener, so onLoadMore runs when the last row
        // shows.
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(itemClickListener);
        rootView.findViewById(R.id.showallmarker).setOnClickListener(showAllListener);

        // The first page is handed over by CustomerInfoFragment; only its distances are worked out.
        if (!firstPageStarted) {
            firstPageStarted = true;
            List<String[]> rows = new ArrayList<>();
            // Each of the nine handed-over lists is read at index i, so each must be at least as
            // long as addrArray. The tenth slot stays "" until the distance is filled in.
            List<String> addrArray = bundle.getStringArrayList("addrArray");
            for (int i = 0; i < addrArray.size(); i++) {
                rows.add(new String[]{addrArray.get(i), bundle.getStringArrayList("name").get(i),
                        bundle.getStringArrayList("tel").get(i), bundle.getStringArrayList("contact").get(i),
                        bundle.getStringArrayList("Ct_No_List").get(i), bundle.getStringArrayList("Ct_unino_List").get(i),
                        bundle.getStringArrayList("Ct_EMail_List").get(i), bundle.getStringArrayList("Ct_Fax_List").get(i),
                        bundle.getStringArrayList("Sp_Zip_List").get(i), ""});
            }
            // handler hides this progress when the page is posted, whether it succeeded or failed.
            MainActivity.showProgress();
            new PageThread(1, rows).start();
        }
        return rootView;
    }

    @Override
    public void onLoadMore() {
        // At the last page the footer is released at once. Without a network it is released too,
        // but with no toast and no change to the page number.
        if (currentPage >= totalPages) {
            Toast.makeText(getActivity(), getResources().getString(R.string.already_in_the_end),
                    Toast.LENGTH_SHORT).show();
            listView.onLoadMoreComplete();
        } else if (MainActivity.checkNetwork()) {
            currentPage++;
            new PageThread(currentPage, new ArrayList<String[]>()).start();
        } else {
            listView.onLoadMoreComplete();
        }
    }

    /**
     * Fetches page 2.. (page 1 comes with its rows), then locates each row's address and measures
     * its distance from the centre. Posts the rows, or 99 on a failed call.
     */
    class PageThread extends Thread {
        private final int page;
        private final List<String[]> rows;

        /**
         * Page 1 arrives with its rows filled. A later page starts with an empty list that run
         * fills from the server.
         */
        PageThread(int page, List<String[]> rows) {
            this.page = page;
            this.rows = rows;
        }

        @Override
        public void run() {
            Message msg = new Message();
            try {
                if (page > 1) {
                    ServiceRequest req = new ServiceRequest();
                    // A fresh pass key is asked for on each page. A result of 99, a negative key
                    // or a key that does not parse as a number ends the page as failed.
                    ErpWebServiceClient.requestPassKeyAppFromSession(req);
                    if (req.resultCode == 99 || Integer.parseInt(req.passKey) < 0) {
                        throw new Exception("pass key " + req.passKey);
                    }
                    // Record kind: with which 0, cust_class "0" reads 000001 and any other class
                    // 00000A; with any other which, 000002.
                    if (which == 0) {
                        req.akdCode = custClass.equals("0") ? "000001" : "00000A";
                    } else {
                        req.akdCode = "000002";
                    }
                    req.tmpName = tempName;
                    req.pageNo = page;
                    ErpWebServiceClient.dataPageForJson(req);
                    if (req.resultCode == 99) {
                        throw new Exception("page " + page);
                    }
                    // LYDATATITLE is read as text and parsed again below as an array or a single
                    // object.
                    String titleData = new JSONObject(req.response).getJSONObject("DocumentElement")
                            .getString("LYDATATITLE");
                    // 只有一筆時不是陣列
                    JSONArray array = titleData.startsWith("[") ? new JSONArray(titleData)
                            : new JSONArray().put(new JSONObject(titleData));
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject row = array.getJSONObject(i);
                        // As on the first page, records without an address are left out.
                        if (!row.getString("CT_ADDR1").equals("null")) {
                            // Column order must match the first page's rows and the order handler
                            // unpacks: address, name, tel, contact, number, unified number,
                            // e-mail, fax, zip, distance.
                            rows.add(new String[]{text(row, "CT_ADDR1"), text(row, "CT_NAME"), text(row, "CT_TEL"),
                                    text(row, "CT_CONTACT"), text(row, "CT_NO"), text(row, "CT_UNINO"),
                                    text(row, "CT_E_MAIL"), text(row, "CT_FAX"), text(row, "CT_ZIP"), ""});
                        }
                    }
                }
                // distanceTo catches each lookup's own exceptions, so one address that cannot be
                // found leaves its distance "" without failing the page.
                Geocoder geocoder = new Geocoder(context, Locale.TAIWAN);
                for (String[] row : rows) {
                    row[9] = distanceTo(geocoder, row[0]);
                }
                // The list itself is posted, and handler casts obj back to List<String[]>.
                msg.obj = rows;
            } catch (Exception e) {
                Log.e("CustomerResultFragment", e.toString());
                // handler tells failure from rows with equals(99), which a List never satisfies.
                msg.obj = 99;
            }
            handler.sendMessage(msg);
        }
    }

    /**
     * Through getString, a JSON null and the text "null" both read as "null", and both become an
     * empty string.
     */
    private static String text(JSONObject row, String key) throws Exception {
        return row.getString(key).equals("null") ? "" : row.getString(key);
    }

    private String distanceTo(Geocoder geocoder, String address) {
        try {
            // Asks for at most one match. For example 1234.5 metres becomes "1.23km"; Locale.US
            // keeps the decimal point a dot.
            List<Address> found = geocoder.getFromLocationName(address, 1);
            if (found != null && found.size() > 0) {
                float[] metres = new float[1];
                Location.distanceBetween(endLat, endLng, found.get(0).getLatitude(),
                        found.get(0).getLongitude(), metres);
                return String.format(Locale.US, "%.2fkm", metres[0] / 1000);
            }
        } catch (Exception e) {
            Log.e("CustomerResultFragment", e.toString());
        }
        // No match or a failed lookup gives "", which shows as a blank distance and reaches the
        // detail screen as "NO".
        return "";
    }

    /**
     * Made with the no-argument constructor, so messages run on the looper of the thread that
     * built the fragment. The lists and the adapter change only there, while PageThread touches
     * only its own rows.
     */
    Handler handler = new Handler() {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MainActivity.hideProgress();
            if (msg.obj.equals(99)) {
                // The page is asked for again at the next scroll to the bottom.
                currentPage--;
                if (isAdded()) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.connection_failed),
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                // Each row grows all ten lists together, keeping their indices aligned.
                for (String[] row : (List<String[]>) msg.obj) {
                    addresses.add(row[0]);
                    companyNames.add(row[1]);
                    phones.add(row[2]);
                    contactNames.add(row[3]);
                    ctNos.add(row[4]);
                    unifiedNos.add(row[5]);
                    emails.add(row[6]);
                    faxNos.add(row[7]);
                    zipCodes.add(row[8]);
                    distances.add(row[9]);
                }
                adapter.notifyDataSetChanged();
            }
            // Called for every message, success or failure, so the list may ask again at its next
            // bottom.
            listView.onLoadMoreComplete();
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Without a network the tap does nothing.
            if (MainActivity.checkNetwork()) {
                CustomerInfoFragment fragment = new CustomerInfoFragment();
                Bundle bndl = new Bundle();
                // CustomerInfoFragment hides the distance when it is "NO".
                bndl.putString("distance", distances.get(position).equals("") ? "NO" : distances.get(position));
                bndl.putString("addr", addresses.get(position));
                bndl.putString("phone", phones.get(position));
                // Here "name" carries the contact and "company" the company name. In the first
                // page's arguments, "name" held company names.
                bndl.putString("name", contactNames.get(position));
                bndl.putString("company", companyNames.get(position));
                bndl.putString("ct_no", ctNos.get(position));
                bndl.putString("ct_unino", unifiedNos.get(position));
                bndl.putString("ct_email", emails.get(position));
                bndl.putString("ct_fax", faxNos.get(position));
                bndl.putString("sp_zip", zipCodes.get(position));
                bndl.putString("irWhere", irWhere);
                bndl.putString("irval", irVal);
                bndl.putInt("which", which);
                bndl.putString("cust_class", custClass);
                fragment.setArguments(bndl);
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.id_content, fragment);
                // This fragment is pushed before the commit, for MainActivity to come back to. Its
                // lists and page number stay in the instance.
                MainActivity.pushFragment(CustomerResultFragment.this);
                ft.commit();
            }
        }
    };

    // 在地圖中顯示已載入的資料與中心點
    private View.OnClickListener showAllListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), ShowMarker.class);
            // Only the four columns the map uses are sent, each holding the rows loaded so far.
            intent.putStringArrayListExtra("addrArray", addresses);
            intent.putStringArrayListExtra("name", companyNames);
            intent.putStringArrayListExtra("tel", phones);
            intent.putStringArrayListExtra("contact", contactNames);
            intent.putExtra("lat", endLat);
            intent.putExtra("lng", endLng);
            intent.putExtra("nametxt", centerName);
            startActivity(intent);
        }
    };
}
