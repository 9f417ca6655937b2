/*
 * Shows one customer's or manufacturer's details taken from the fragment arguments and offers
 * actions on that record: e-mail, dial, map, transaction history, adding a customer, and a search
 * for nearby records. The nearby search runs in two background steps. AddressGeocodeThread turns
 * the shown address into coordinates, and messageHandler then starts CustomerQueryThread, which
 * fetches other records whose zip starts with the same three digits. Both threads report back only
 * by sending messageHandler a Message whose obj is a small integer code. They also write the
 * shared fields (the nine result lists, endLat/endLng, errorCode, pageTotal) that the handler
 * reads. On code 5 the handler packs those fields into a Bundle and replaces this screen with
 * CustomerResultFragment.
 */
package com.erp.lys.lybiz.CustomerInfo;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.erp.lys.lybiz.Main.LoginActivity;
import com.erp.lys.lybiz.Main.MainActivity;
import com.erp.lys.lybiz.R;
import com.erp.lys.lybiz.Tool.ErpWebServiceClient;
import com.erp.lys.lybiz.Tool.ServiceRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * onCreateView inflates the layout and wires everything in setupViews; all later work starts from
 * click listeners, and every background result returns to the UI through messageHandler.
 */
public class CustomerInfoFragment extends Fragment{
    /**
     * These nine lists are parallel: index i in each one describes the same returned record.
     * CustomerQueryThread only appends to them, and the near button clears all nine before each
     * search, so they always have equal length.
     */
    private ArrayList<String> ctNoList = new ArrayList<>();
    private ArrayList<String> ctUniNoList = new ArrayList<>();
    private ArrayList<String> ctEmailList = new ArrayList<>();
    private ArrayList<String> ctFaxList = new ArrayList<>();
    private ArrayList<String> zipList = new ArrayList<>();
    private ArrayList<String> addrList = new ArrayList<>();
    private ArrayList<String> nameList = new ArrayList<>();
    private ArrayList<String> telList = new ArrayList<>();
    private ArrayList<String> contactList = new ArrayList<>();
    private LinearLayout phoneLayout;
    private TextView nameText, addrText, phoneText, faxText, peopleText, ctNoText, ctUniNoText, emailText,  distanceText, custIdTitle;
    private Button nearButton;
    private Button saleInfoButton;
    private LinearLayout mapLayout, saleLayout;
    private View rootView;
    /**
     * Destination coordinates from the geocoder; the pair 0,0 is read by the handler as "address
     * could not be resolved".
     */
    private double endLat = 0, endLng = 0;
    /**
     * zipCode, searchValue, searchWhere, custClass and which come from the arguments; totalRecords
     * and itemName come from the query response and are passed on to the result screen.
     */
    private String zipCode, searchValue, searchWhere ,custClass ,totalRecords, itemName;
    /**
     * which is 0 for a customer and anything else for a manufacturer; errorCode holds a negative
     * pass-key result that the handler must report instead of the message code.
     */
    private int pageTotal = 0,which = 0, errorCode=0;

    /**
     * Resolves the text in addrText to coordinates off the UI thread, because Geocoder lookups
     * block. It reports code 4 when the lookup returns, whether or not it found a match, and code
     * 3 when it throws.
     */
    class AddressGeocodeThread extends Thread{
        @Override
        public void run() {
            super.run();
            try{
                Log.d("getaddr Thread..","isrunning");
                // Locale.TAIWAN sets the language in which the returned Address fields are
                // expressed; the lookup input is still the raw address text.
                Geocoder gc = new Geocoder(getActivity(), Locale.TAIWAN);
                Log.e("xjp","the falg is "+ Geocoder.isPresent());
                StringBuilder g = new StringBuilder();
                // Only the best match is requested (maxResults 1), so at most one Address is
                // examined.
                List<Address> lstAddress = gc.getFromLocationName(addrText.getText().toString(), 1);

                // With no match, endLat and endLng are left as they were. On a fresh fragment they
                // are 0,0, which the code-4 branch reports as unresolved.
                if(lstAddress.size()> 0){
                    Address adsLocation = lstAddress.get(0);
                    endLat = adsLocation.getLatitude();
                    endLng = adsLocation.getLongitude();
                    // The text built from here to the println is only written to standard output
                    // for diagnosis; no field or message depends on it.
                    for(int i = 0; i < adsLocation.getMaxAddressLineIndex(); i++){
                        g.append(adsLocation.getAddressLine(i)).append("\n");
                    }

                    g.append(adsLocation.getCountryName()).append("_");
                    g.append(adsLocation.getFeatureName()).append("_");
                    g.append(adsLocation.getLocality()).append("_");
                    g.append(adsLocation.getPostalCode()).append("_");
                    g.append(adsLocation.getCountryCode()).append("_");
                    g.append(adsLocation.getAdminArea()).append("_");
                    g.append(adsLocation.getSubAdminArea()).append("_");
                    g.append(adsLocation.getThoroughfare()).append("_");
                    g.append(adsLocation.getSubLocality()).append("_");
                    g.append(adsLocation.getLatitude()).append("_");
                    g.append(adsLocation.getLongitude());
                    System.out.println(g.toString());
                }

                // Code 4 is sent on both a match and an empty result, so the handler decides
                // between query and error purely from endLat/endLng.
                Message msg = new Message();
                msg.obj = 4;
                messageHandler.sendMessage(msg);

            }catch(Exception e) {
                Log.d("Exception e", e.toString());
                // Any failure, including the IOException Geocoder throws when its service is
                // unreachable, becomes code 3, which shows the "address could not be resolved"
                // text for customer or manufacturer.
                Message msg = new Message();
                msg.obj = 3;
                messageHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Fetches up to six nearby records for the result screen. First it obtains a session pass key,
     * then it runs the data query with the zip prefix and name, and finally it parses the JSON
     * response into the nine parallel lists. Each exit sends exactly one message code: 0, 1 or 5.
     */
    class CustomerQueryThread extends Thread{
        @Override
        public void run(){
            super.run();
            ServiceRequest sreq = new ServiceRequest();
            // The pass key must be obtained before dataOutForJson; a resultCode of 99 means the
            // request itself failed and is reported as code 0.
            ErpWebServiceClient.requestPassKeyAppFromSession(sreq);
            if(sreq.resultCode == 99){
                Message msg = new Message();
                msg.obj = 0;
                messageHandler.sendMessage(msg);
            }else{
                try{
                    // passKey has to parse as an integer. Zero or positive continues, negative is
                    // a server error code, and a non-numeric value throws and is shown as a plain
                    // connection failure.
                    int firstRtn =  Integer.parseInt(sreq.passKey);
                    if (firstRtn < 0){
                        // errorCode is set before the message is sent because the handler checks
                        // errorCode first and then shows the text for that specific code rather
                        // than for msg.obj.
                        errorCode = Integer.parseInt(sreq.passKey);
                        Message msg = new Message();
                        msg.obj = 0;
                        messageHandler.sendMessage(msg);
                        return ;
                    }
                }catch (Exception he){
                    Log.e("Login", "Login : " + he.toString());
                    Message msg = new Message();
                    msg.obj = 0;
                    messageHandler.sendMessage(msg);
                    return ;
                }
                Log.d("irWhere", searchWhere);
                // cnt is only logged; it counts the @#1#@-separated parts of searchValue plus one
                // and does not affect the query.
                int cnt = searchValue.split("@#1#@").length + 1;
                Log.d("cnt", cnt + "");
                Log.d("irWhere", searchWhere);
                String realZip;
                Log.d("zip", zipCode);
                Log.d(" zip.length()", zipCode.length() + "");
                // Only the first three zip digits are used so the search covers the whole area.
                // For example "10491" becomes "104", while a zip of three characters or fewer is
                // used unchanged.
                if(zipCode.length()> 3){
                    realZip = zipCode.substring(0, 3);
                    Log.d("zip", zipCode);
                }else{
                    realZip = zipCode;
                }
                // The two parts separated by @#1#@ fill @v1@ and @v2@ in whereClause, in that
                // order. With zip "104" and name "ABC" the filter becomes CT_ZIP LIKE '104%' and
                // CT_NAME <> 'ABC', so the record on screen is left out of its own neighbours.
                String value = realZip + "@#1#@" + nameText.getText().toString();

                // akdCode selects the dataset: 000001 for customers whose class is "0", 00000A for
                // other customer classes, and 000002 whenever which is not 0.
                if(which == 0){
                    if(custClass.equals("0")){
                        sreq.akdCode = "000001";
                    }else{
                        sreq.akdCode = "00000A";
                    }
                }else{
                    sreq.akdCode = "000002";
                }
                // The response objects carry these columns under upper-case keys (CT_ADDR1,
                // CT_E_MAIL and so on), which is how they are read below.
                sreq.fields = "CT_NO" + "," + "CT_NAME" + ","
                        + "ct_addr1" + "," + "CT_TEL"+ ","
                        + "ct_contact"+ "," + "ct_class" + ","
                        + "ct_unino" + ","+ "ct_e_mail" + "," + "ct_fax"+ "," + "ct_zip";
                sreq.order = "";
                sreq.whereClause = "CT_ZIP LIKE '@v1@%' and CT_NAME <> '@v2@'";
                sreq.whereValue = value;
                // Page size of six; pageTotal below divides by the same number.
                sreq.recordCount = 6;
                sreq.mode = "11000000000000000000";

                ErpWebServiceClient.dataOutForJson(sreq);
                if(sreq.resultCode == 99){
                    Message msg = new Message();
                    msg.obj = 0;
                    messageHandler.sendMessage(msg);
                }else{
                    try{
                        JSONObject jsonString1 = new JSONObject(sreq.response);
                        JSONObject jsonObject2 = new JSONObject(jsonString1.getString("DocumentElement"));
                        JSONObject jsonObject3 = new JSONObject(jsonObject2.getString("LYDATAOUT"));
                        // errnum, itmpnm and itotrec are all read before errnum is checked, so a
                        // response missing any of them throws and ends as code 1.
                        String errnum = jsonObject3.getString("errnum");
                        itemName =  jsonObject3.getString("itmpnm");
                        totalRecords =  jsonObject3.getString("itotrec");
                        // Must divide by the same number as sreq.recordCount. Example: 13 records at
                        // 6 per page gives ceil(2.17) = 3 pages. This runs before errnum is
                        // checked, so a non-numeric itotrec throws and is reported as 1 (no
                        // results).
                        pageTotal = (int) Math.ceil((float)Integer.parseInt(totalRecords)/ 6);
                        // A non-zero errnum from the service counts as a connection failure (code
                        // 0), not as an empty result.
                        if(!errnum.equals("0")){
                            Message msg = new Message();
                            msg.obj = 0;
                            messageHandler.sendMessage(msg);
                        }else{
                            //判斷是否有內容筆數
                            if(totalRecords.equals("0")){
                                Message msg = new Message();
                                msg.obj = 1;
                                messageHandler.sendMessage(msg);
                            }else {
                                String orderItemString = jsonObject2.getString("LYDATATITLE");
                                //如果查到一筆不存在陣列，所以這邊要判斷一下
                                if(totalRecords.equals("1")){
                                    JSONObject jsonObject = new JSONObject(orderItemString);
                                    // A record whose CT_ADDR1 is the text "null" is skipped
                                    // entirely and adds to none of the lists, which keeps them
                                    // index-aligned. Any other column that is "null" is stored as
                                    // an empty string, so the result screen never shows the word
                                    // "null".
                                    if(!jsonObject.getString("CT_ADDR1").equals("null")) {
                                        addrList.add((jsonObject.getString("CT_ADDR1")));
                                        if (jsonObject.getString("CT_NAME").equals("null")) {
                                            nameList.add("");
                                        } else {
                                            nameList.add(jsonObject.getString("CT_NAME"));
                                        }
                                        if (jsonObject.getString("CT_TEL").equals("null")) {
                                            telList.add("");
                                        } else {
                                            telList.add(jsonObject.getString("CT_TEL"));
                                        }
                                        if (jsonObject.getString("CT_CONTACT").equals("null")) {
                                            contactList.add("");
                                        } else {
                                            contactList.add(jsonObject.getString("CT_CONTACT"));
                                        }
                                        if (jsonObject.getString("CT_NO").equals("null")) {
                                            ctNoList.add("");
                                        } else {
                                            ctNoList.add(jsonObject.getString("CT_NO"));
                                        }
                                        if (jsonObject.getString("CT_UNINO").equals("null")) {
                                            ctUniNoList.add("");
                                        } else {
                                            ctUniNoList.add(jsonObject.getString("CT_UNINO"));
                                        }
                                        if (jsonObject.getString("CT_E_MAIL").equals("null")) {
                                            ctEmailList.add("");
                                        } else {
                                            ctEmailList.add(jsonObject.getString("CT_E_MAIL"));
                                        }
                                        if (jsonObject.getString("CT_FAX").equals("null")) {
                                            ctFaxList.add("");
                                        } else {
                                            ctFaxList.add(jsonObject.getString("CT_FAX"));
                                        }

                                        if (jsonObject.getString("CT_ZIP").equals("null")) {
                                            zipList.add("");
                                        } else {
                                            zipList.add(jsonObject.getString("CT_ZIP"));
                                        }
                                    }
                                }else{
                                    // Same per-record rules as the single-object branch, applied
                                    // to each element of the LYDATATITLE array in order.
                                    JSONArray jsonArray = new JSONArray(orderItemString);
                                    for(int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = new JSONObject(jsonArray.getString(i));
                                        if(!jsonObject.getString("CT_ADDR1").equals("null")) {
                                            addrList.add((jsonObject.getString("CT_ADDR1")));
                                            if (jsonObject.getString("CT_NAME").equals("null")) {
                                                nameList.add("");
                                            } else {
                                                nameList.add(jsonObject.getString("CT_NAME"));
                                            }
                                            if (jsonObject.getString("CT_TEL").equals("null")) {
                                                telList.add("");
                                            } else {
                                                telList.add(jsonObject.getString("CT_TEL"));
                                            }
                                            if (jsonObject.getString("CT_CONTACT").equals("null")) {
                                                contactList.add("");
                                            } else {
                                                contactList.add(jsonObject.getString("CT_CONTACT"));
                                            }
                                            if (jsonObject.getString("CT_NO").equals("null")) {
                                                ctNoList.add("");
                                            } else {
                                                ctNoList.add(jsonObject.getString("CT_NO"));
                                            }
                                            if (jsonObject.getString("CT_UNINO").equals("null")) {
                                                ctUniNoList.add("");
                                            } else {
                                                ctUniNoList.add(jsonObject.getString("CT_UNINO"));
                                            }
                                            if (jsonObject.getString("CT_E_MAIL").equals("null")) {
                                                ctEmailList.add("");
                                            } else {
                                                ctEmailList.add(jsonObject.getString("CT_E_MAIL"));
                                            }
                                            if (jsonObject.getString("CT_FAX").equals("null")) {
                                                ctFaxList.add("");
                                            } else {
                                                ctFaxList.add(jsonObject.getString("CT_FAX"));
                                            }

                                            if (jsonObject.getString("CT_ZIP").equals("null")) {
                                                zipList.add("");
                                            } else {
                                                zipList.add(jsonObject.getString("CT_ZIP"));
                                            }
                                        }
                                    }
                                }

                                // Code 5 is sent even when every record was skipped for lacking an
                                // address, so the result screen can receive empty lists together
                                // with a non-zero itotrec.
                                Message msg = new Message();
                                msg.obj = 5;
                                messageHandler.sendMessage(msg);
                            }
                        }
                    }catch (Exception e){
                        // Any JSON or number-format failure is reported as code 1, "no results",
                        // rather than as a connection failure.
                        Log.e("TAG","CustomerInfoFra LyDataOut : "+ e.toString());
                        Message msg = new Message();
                        msg.obj = 1;
                        messageHandler.sendMessage(msg);
                    }

                }

            }
        }
    }
    /**
     * Built with the no-argument Handler constructor, so it delivers messages on the looper of the
     * thread that creates the fragment. That lets both worker threads hand their results to view
     * and fragment code safely. Codes: 0 connection failed, 1 no results, 3 geocoding threw, 4
     * geocoding finished, 5 results ready.
     */
    Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            try{
                // A pending server error code overrides whatever msg.obj says, and once it is
                // handled errorCode is reset to 0 so later messages are dispatched by code again.
                if(errorCode != 0){
                    switch (errorCode){
                        // Codes -1 to -4 show their own connection message and leave this screen
                        // through onBackPressed.
                        case -1 :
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
                        // Codes -11 and -12 end the session: the stored fragment stack is cleared,
                        // LoginActivity is started and the current activity is finished.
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
                            Toast.makeText(getActivity(), getResources().getString(R.string.account_password_is_incorrect), Toast.LENGTH_SHORT) .show();
                            getActivity().onBackPressed();
                            break;
                    }
                    errorCode = 0;
                }else{
                    // msg.obj holds an autoboxed Integer, so equals(0) matches only an Integer
                    // with value 0, not a String or a Long.
                    if(msg.obj.equals(0)){
                        MainActivity.hideProgress();
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.connection_failed), Toast.LENGTH_SHORT).show();
                    }else if(msg.obj.equals(1)){
                        MainActivity.hideProgress();
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_results), Toast.LENGTH_SHORT).show();
                    }else if(msg.obj.equals(3)){
                        MainActivity.hideProgress();
                        if (which == 0) {
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.the_customer_address_could_not_be_resolved), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.the_manufacturer_address_could_not_be_resolved), Toast.LENGTH_SHORT).show();
                        }
                    }else if(msg.obj.equals(4)){
                        // The code-4 message does not carry the coordinates; they are read from
                        // the fields the geocoding thread wrote before sending it.
                        if (endLng == 0 && endLat == 0){
                            MainActivity.hideProgress();
                            if (which == 0) {
                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.the_customer_address_could_not_be_resolved), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.the_manufacturer_address_could_not_be_resolved), Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            // The progress indicator shown by the near button is left visible here
                            // and is hidden only when the query thread reports 0, 1 or 5.
                            CustomerQueryThread qt = new CustomerQueryThread();
                            qt.start();
                        }
                    }else if(msg.obj.equals(5)){
                        MainActivity.hideProgress();
                        // The bundle passes the result lists together with the search context
                        // (irWhere, irval, nametxt), the destination coordinates, the page count
                        // and which, so the next screen has both the records and the query that
                        // produced them.
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("addrArray", addrList);
                        bundle.putStringArrayList("name", nameList);
                        bundle.putStringArrayList("tel", telList);
                        bundle.putStringArrayList("contact", contactList);
                        bundle.putStringArrayList("Ct_No_List", ctNoList);
                        bundle.putStringArrayList("Ct_unino_List", ctUniNoList);
                        bundle.putStringArrayList("Ct_EMail_List", ctEmailList);
                        bundle.putStringArrayList("Ct_Fax_List", ctFaxList);
                        bundle.putStringArrayList("Sp_Zip_List", zipList);
                        bundle.putString("itotrec", totalRecords);
                        bundle.putString("irWhere", searchWhere);
                        bundle.putString("nametxt", nameText.getText().toString());
                        bundle.putString("irval", searchValue);
                        bundle.putDouble("endlat", endLat);
                        bundle.putDouble("endlng", endLng);
                        bundle.putString("itmpnm", itemName);
                        bundle.putString("cust_class", custClass);
                        bundle.putInt("pagetotale", pageTotal);
                        bundle.putInt("which", which);
                        Log.d("endlat", endLat + ""+endLng);
                        // 開啟 Fragment
                        Fragment newFragment = new CustomerResultFragment();
                        newFragment.setArguments(bundle);
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.replace(R.id.id_content, newFragment);
                        // This fragment is handed to MainActivity.pushFragment before the
                        // replacement is committed, in the same order used by the history and
                        // add-customer buttons.
                        MainActivity.pushFragment(CustomerInfoFragment.this);
                        // 提交修改
                        transaction.commit();
                    }
                }

            }catch (Exception e){
                // Every exception inside the handler is only logged. One example is getActivity()
                // or getResources() failing after the fragment has been detached from its
                // activity, so a late message is dropped silently.
                Log.e("handlerException", e.toString());
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.customer_info, container, false);
        // The count text in MainActivity is hidden while this detail screen is shown.
        MainActivity.hideCountText();

        setupViews();

        return rootView;
    }

    /**
     * Looks up all the views and copies the record from the arguments into them. It also sets the
     * title and labels for customer or manufacturer, attaches every click listener, and finally
     * derives a zip code from the address when none was given. The arguments are required: without
     * them custClass and zipCode stay null and the equals calls further down throw.
     */
    private void setupViews() {
        peopleText = (TextView) rootView.findViewById(R.id.people_txt);
        distanceText = (TextView) rootView.findViewById(R.id.distance);
        custIdTitle = (TextView) rootView.findViewById(R.id.cust_id_title);
        mapLayout = (LinearLayout) rootView.findViewById(R.id.maplayout);
        saleLayout = (LinearLayout) rootView.findViewById(R.id.sale_layout);
        nameText = (TextView) rootView.findViewById(R.id.name);
        addrText = (TextView) rootView.findViewById(R.id.addr);
        phoneText = (TextView) rootView.findViewById(R.id.phone);
        faxText = (TextView) rootView.findViewById(R.id.fax);
        ctNoText = (TextView) rootView.findViewById(R.id.ct_no);
        ctUniNoText = (TextView) rootView.findViewById(R.id.ct_unino);
        emailText = (TextView) rootView.findViewById(R.id.ct_email);
        nearButton = (Button) rootView.findViewById(R.id.nearbtn);
        saleInfoButton = (Button) rootView.findViewById(R.id.sale_info_btn);
        phoneLayout = (LinearLayout) rootView.findViewById(R.id.phonelayout2);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // The "distance" argument must be present; the value "NO" means no distance is known
            // and the distance view keeps its layout visibility.
            String dis = bundle.getString("distance");
            nameText.setText(bundle.getString("company"));
            phoneText.setText(bundle.getString("phone"));
            addrText.setText(bundle.getString("addr"));
            peopleText.setText(bundle.getString("name"));
            ctNoText.setText(bundle.getString("ct_no"));
            ctUniNoText.setText(bundle.getString("ct_unino"));
            emailText.setText(bundle.getString("ct_email"));
            faxText.setText(bundle.getString("ct_fax"));
            searchWhere = bundle.getString("irWhere");
            searchValue = bundle.getString("irval");
            zipCode = bundle.getString("sp_zip");
            which = bundle.getInt("which");
            custClass = bundle.getString("cust_class");

            // 有距離資料才顯示距離
            if (!dis.equals("NO")) {
                distanceText.setVisibility(View.VISIBLE);
                // 距離顯示
                if (dis.contains("km")) {

                    // The number before "km" is parsed as kilometres. For example "0.35km" gives
                    // 0.35, which is shown as "350m", while "2.5km" is shown unchanged because it
                    // is at least 1.
                    float dht = Float.parseFloat((dis.split("km"))[0]);
                    // 小於1公里，顯示多少公尺
                    if (dht < 1) {
                        String m = (int) (dht * 1000) + "m";
                        distanceText.setText(getActivity().getResources().getString(R.string.distance)
                                + m);
                    } else {
                        distanceText.setText(getActivity().getResources().getString(R.string.distance)
                                + dis);
                    }

                } else {
                    distanceText.setText(getActivity().getResources().getString(R.string.distance)
                            + dis);
                }
            }
        }
        // Customers of class "0" get the current-customer title and keep the sales section. Other
        // customer classes get the other title and lose the sales section, and manufacturers
        // change the title, the id label and the near-button text instead.
        if (which == 0) {
            if(custClass.equals("0")){
                MainActivity.showTitleText(getResources().getString(R.string.nav_customer_info_now));
            }else{
                MainActivity.showTitleText(getResources().getString(R.string.nav_customer_info_under));
                saleLayout.setVisibility(View.GONE);
            }


        } else {
            MainActivity.showTitleText(getResources().getString(R.string.nav_manufacturer_info));
            custIdTitle.setText(getActivity().getString(R.string.manufacturer_id));
            nearButton.setText(getActivity().getString(R.string.nearby_manufacturers));
        }

        emailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // ACTION_SENDTO with a mailto Uri limits the chooser to e-mail apps; if none is
                // installed startActivity throws ActivityNotFoundException, which is turned into a
                // toast.
                Intent intent = new Intent(Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto", emailText.getText().toString().trim(), null));
                try {
                    startActivity(Intent.createChooser(intent, getActivity().getResources().getString(R.string.mail_to)));
                } catch (ActivityNotFoundException n) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.there_is_no_email_client_installed),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        // 撥號區-----------------------------------------------------
        // 撥至客戶電話
        phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in, so no call
                // permission is involved.
                Intent call = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + phoneText.getText().toString().trim()));
                startActivity(call);
            }
        });

        nearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // The address is checked first and the zip second, because the query thread needs
                // the address for geocoding and the zip for its filter.
                if(addrText.getText().equals("")){
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_address_information), Toast.LENGTH_SHORT).show();
                }else{
                    if (zipCode.equals("")) {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_zip_information), Toast.LENGTH_SHORT).show();
                    } else {
                        //清空陣列後再重組
                        addrList.clear();
                        // The query thread only appends, so without this clearing a second search
                        // would hand the result screen the previous records as well.
                        nameList.clear();
                        telList.clear();
                        contactList.clear();
                        ctNoList.clear();
                        ctUniNoList.clear();
                        ctEmailList.clear();
                        ctFaxList.clear();
                        zipList.clear();
                        // Progress is shown here and hidden by the handler on whichever message
                        // code ends the search.
                        MainActivity.showProgress();
                        AddressGeocodeThread gt = new AddressGeocodeThread();
                        gt.start();
                    }
                }


            }
        });

        mapLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // 新增bundle
                Bundle bundle = new Bundle();
                // The map activity receives only this record's trimmed address and name, not the
                // result lists.
                bundle.putString("addrArray", addrText.getText().toString().trim());
                bundle.putString("name", nameText.getText().toString().trim());
                // 將bundle綁至intent
                Intent intent = new Intent();
                intent.putExtras(bundle);

                intent.setClass(getActivity(), CustomerInfoMapsActivity.class);
                startActivity(intent);

            }
        });

        saleInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // The history screen is opened only when MainActivity.checkNetwork() returns true;
                // otherwise the click does nothing.
                if (MainActivity.checkNetwork()) {
                    // 開啟 Fragment
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    TransactionHistoryFragment newFragment = new TransactionHistoryFragment();
                    Bundle bundle = new Bundle();
                    // ct_no and name joined by @#1#@, filling @v1@ (the whole number, so C001 does
                    // not also get C0010's slips) and @v2@ (a prefix match).
                    bundle.putString("irval", ctNoText.getText().toString() + "@#1#@" + nameText.getText().toString());
                    bundle.putString("irWhere", "sp_ctno = '@v1@' and sp_ctname like '@v2@%'");
                    bundle.putInt("which", which);
                    newFragment.setArguments(bundle);
                    // Replace whatever is in the fragment_container view with this fragment,
                    transaction.replace(R.id.id_content, newFragment);

                    MainActivity.pushFragment(CustomerInfoFragment.this);

                    // Commit the transaction
                    transaction.commit();
                }
            }
        });

        // The plus button is shared from MainActivity, and setting its listener replaces any
        // listener set earlier, so while this screen is shown it opens AddCustomerFragment with
        // this screen's which.
        MainActivity.getPlusButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // 開啟 Fragment
                AddCustomerFragment newFragment = new AddCustomerFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("which", which);
                newFragment.setArguments(bundle);
                // Replace whatever is in the fragment_container view with this fragment,
                transaction.replace(R.id.id_content, newFragment);


                // Commit the transaction
                MainActivity.pushFragment(CustomerInfoFragment.this);
                transaction.commit();
            }
        });


        // When no zip was passed, the first three characters of the address are used as the zip if
        // they parse as an integer. For example "104..." gives "104". A shorter or non-numeric
        // address throws inside the try and leaves zipCode empty, so the near button then reports
        // missing zip information.
        if (zipCode.equals("")) {

            // 地址前三碼是數字時當作郵遞區號
            try {
                String addstr = addrText.getText().toString().substring(0, 3);
                Log.d("addstr", addstr);
                Integer.parseInt(addstr);
                zipCode = addstr;
            } catch (Exception ex) {
            }
        }
    }
}
