/*
 * Lets the user look up commodities by number or barcode, spec and name, and moves them on to a
 * result screen. The two buttons turn the filled-in fields into a where clause with @vN@
 * placeholders and a matching value string, then hand both to a list fragment in a Bundle. The
 * number field's editor action runs an exact lookup on QueryThread instead. That thread first gets
 * a pass key, then asks ErpWebServiceClient for rows, stores one row in this fragment's fields and
 * posts a status code to handler. handler then shows a message, returns to the login screen, or
 * opens EcoGalleryFragment with the stored row; whereClause and queryValue must be set before
 * QueryThread starts, because it reads them while it runs.
 */
package com.erp.lys.lybiz.commodity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.erp.lys.lybiz.Main.LoginActivity;
import com.erp.lys.lybiz.Main.MainActivity;
import com.erp.lys.lybiz.R;
import com.erp.lys.lybiz.Tool.AppSettings;
import com.erp.lys.lybiz.Tool.ErpWebServiceClient;
import com.erp.lys.lybiz.Tool.ScanActivity;
import com.erp.lys.lybiz.Tool.ServiceRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * desc   单品搜尋,查询
 */

public class CommodityQueryFragment2 extends Fragment {

    /**
     * Inflated in onCreateView; bindViews finds every widget through it, so bindViews only works
     * after inflation.
     */
    private View rootView;
    private EditText specEdit;
    private EditText nameEdit;
    /**
     * Holds an item number or barcode. A leading "*" switches the number part to a contains match,
     * and in the search button a leading preamble symbol switches to a name search.
     */
    private EditText numberEdit;
    private ImageView searchButton;
    private ImageView scanButton;
    private Button commodityButton;

    private String whereClause;
    private String queryValue;

    /**
     * code, name, price, spec, hasSpecialFlags and usePh are written by QueryThread and read by
     * handler. They keep the last row read until a later lookup overwrites them. code starts empty
     * so handler can tell that no row has been read.
     */
    private String code="";
    private String name;
    private String price;
    private String spec;
    /**
     * True when any of the four sk_fign columns of the row is not null; it is passed on under the
     * key sk_fign.
     */
    private boolean hasSpecialFlags;
    private boolean usePh;

    /**
     * Holds a negative pass key from QueryThread. handler checks it before msg.obj, so a nonzero
     * value overrides whatever status was posted.
     */
    private int errorCode=0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.commodity_query, container, false);
        // Sets MainActivity's shared title bar for this screen and hides the count text and plus
        // buttons that other screens may have shown.
        MainActivity.showTitleText(getResources().getString(R.string.nav_commodity_query));
        MainActivity.hideCountText();
        MainActivity.hidePlusButtons();
        bindViews();

        return rootView;
    }

    private void bindViews() {

        specEdit = (EditText) rootView.findViewById(R.id.sk_spec_edt);
        nameEdit = (EditText) rootView.findViewById(R.id.sk_name_edt);
        searchButton = (ImageView) rootView.findViewById(R.id.img_search);
        scanButton = (ImageView) rootView.findViewById(R.id.scanimg);
        commodityButton = (Button) rootView.findViewById(R.id.commodity_btn);

        numberEdit = (EditText) rootView.findViewById(R.id.commodity_edit_number);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the soft keyboard through the decor view's window token before the screen
                // is replaced.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // When checkNetwork reports no connection, the click does nothing here.
                if (MainActivity.checkNetwork()){
                    // type counts filled fields. Only the number field is read here, so the
                    // placeholder is always @v1@.
                    int type = 0;
                    whereClause = "";
                    queryValue = "";
                    // With an empty number field, whereClause and queryValue stay empty and the
                    // list fragment is still opened with empty strings.
                    if(!numberEdit.getText().toString().trim().equals("")){
                        type++;
                        // Example: "*123" gives value "123" and "sk_no like '%@v1@%' or sk_bcode =
                        // '@v1@'", so the number matches anywhere while the barcode must match
                        // exactly.
                        if(numberEdit.getText().toString().startsWith(("*"))){
                            String number = numberEdit.getText().toString().trim().substring(1);
                                whereClause = "sk_no like '%@v"+type+"@%' or sk_bcode = '@v"+type+"@'";
                                queryValue = number;

                        }else if(numberEdit.getText().toString().startsWith(AppSettings.getInstance().getPreambleSymbol())){
                            String number = numberEdit.getText().toString().trim().substring(1);
                            whereClause = "sk_name like '%@v"+type+"@%'";
                            queryValue = number;
                        }else {
                            // Without a prefix the number is a starts-with match: "123" finds
                            // sk_no "12345" or barcode "123" exactly.
                            whereClause = "sk_no like '@v"+type+"@%' or sk_bcode = '@v"+type+"@'";
                            queryValue = numberEdit.getText().toString().trim();
                        }}
                    // The list replaces this screen in id_content. This fragment is pushed onto
                    // MainActivity's stack before the commit.
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    QueryListFragment fragment = new QueryListFragment();
                    ft.replace(R.id.id_content,fragment);
                    Bundle bundle=new Bundle();
                    bundle.putString("irval", queryValue);
                    bundle.putString("irWhere", whereClause);
                    fragment.setArguments(bundle);
                    MainActivity.pushFragment(CommodityQueryFragment2.this);
                    ft.commit();
                }
            }
        });
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets menu mode 1 before the scan starts. The integrator is built from
                // getActivity(), so the scan result goes to the hosting activity, not to this
                // fragment.
                MainActivity.setMenuMode(1);
                new com.google.zxing.integration.android.IntentIntegrator(getActivity())
                        .setCaptureActivity(ScanActivity.class)
                        .initiateScan();
            }
        });
        commodityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                if (MainActivity.checkNetwork()){
                    int type = 0;
                    whereClause = "";
                    queryValue = "";
                    // Built like the search button's number clause but wrapped in parentheses.
                    // Without them, a later " and sk_spec ..." would bind to the barcode test
                    // only, since SQL's AND ranks above OR.
                    if(!numberEdit.getText().toString().trim().equals("")){
                        type++;
                        if(numberEdit.getText().toString().startsWith(("*"))){
                            queryValue = numberEdit.getText().toString().trim().substring(1);
                            whereClause = "(sk_no like '%@v"+type+"@%' or sk_bcode = '@v"+type+"@')";
                        }else {
                            queryValue = numberEdit.getText().toString().trim();
                            whereClause = "(sk_no like '@v"+type+"@%' or sk_bcode = '@v"+type+"@')";
                        }}
                    // type becomes 1 or 2 depending on whether the number was filled, so the
                    // placeholder index always matches the spec value's position in queryValue.
                    if(!specEdit.getText().toString().trim().equals("")){
                        type++;
                        if(specEdit.getText().toString().startsWith(("*"))){
                            // When spec is the first filled field, the value and clause start
                            // fresh with no separator.
                            if(whereClause.equals("")){
                                queryValue = specEdit.getText().toString().trim().substring(1);
                                whereClause = "sk_spec like '%@v"+type+"@%'";
                            }else{
                                // Values are joined with "@#1#@", and the n-th joined value fills
                                // the @vn@ placeholder. For example, number "123" and spec "*AB"
                                // give "123@#1#@AB" with "(sk_no like '@v1@%' or sk_bcode = '@v1@')
                                // and sk_spec like '%@v2@%'".
                                queryValue = queryValue+"@#"+1+"#@"+specEdit.getText().toString().trim().substring(1);
                                whereClause = whereClause+ " and sk_spec like '%@v"+type+"@%'";
                            }
                        }else {
                            // Without "*", spec is a starts-with match, as with the number.
                            if(whereClause.equals("")){
                                queryValue = specEdit.getText().toString().trim();
                                whereClause = "sk_spec like '@v"+type+"@%'";
                            }else{
                                queryValue = queryValue+"@#"+1+"#@"+specEdit.getText().toString().trim();
                                whereClause = whereClause+ " and sk_spec like '@v"+type+"@%'";
                            }
                        }}
                    // Name is the third possible field, so type reaches 3 when all three are
                    // filled. Example: "1", "A", "B" give "1@#1#@A@#1#@B" and a clause ending "and
                    // sk_name like '@v3@%'".
                    if(!nameEdit.getText().toString().trim().equals("")){
                        type++;
                        if(nameEdit.getText().toString().startsWith(("*"))){
                            if(whereClause.equals("")){
                                queryValue = nameEdit.getText().toString().trim().substring(1);
                                whereClause = "sk_name like '%@v"+type+"@%'";
                            }else{
                                queryValue = queryValue+"@#"+1+"#@"+nameEdit.getText().toString().trim().substring(1);
                                whereClause = whereClause+ " and sk_name like '%@v"+type+"@%'";
                            }
                        }else {
                            if(whereClause.equals("")){
                                queryValue = nameEdit.getText().toString().trim();
                                whereClause = "sk_name like '@v"+type+"@%'";
                            }else{
                                queryValue = queryValue+"@#"+1+"#@"+nameEdit.getText().toString().trim();
                                whereClause = whereClause+ " and sk_name like '@v"+type+"@%'";
                            }
                        }}
                    // Logs the final pair under the same keys used in the Bundle.
                    Log.d("irval",queryValue);
                    Log.d("irWhere",whereClause);
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    // Unlike the search button, this opens CommodityQueryFragment with the
                    // combined clause, using the same irval and irWhere keys.
                    CommodityQueryFragment fragment = new CommodityQueryFragment();
                    Bundle bundle=new Bundle();
                    bundle.putString("irval", queryValue);
                    bundle.putString("irWhere", whereClause);
                    fragment.setArguments(bundle);
                    ft.replace(R.id.id_content,fragment);
                    MainActivity.pushFragment(CommodityQueryFragment2.this);
                    ft.commit();
                    
                }
            }
        });

        // Pressing the editor action in the number field skips the list screens and runs an exact
        // lookup here.
        numberEdit.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.d("actionId",""+actionId);
                // event is null when the action comes from the soft keyboard. A hardware key such
                // as Enter sends both down and up, and only ACTION_DOWN is acted on, so a single
                // press starts one thread.
                if(event==null){
                    MainActivity.showProgress();
                    // Equality on both columns, so "*" and the preamble symbol have no special
                    // meaning here and stay part of the value.
                    whereClause = "sk_no = '@v1@' or sk_bcode = '@v1@'";
                    queryValue = numberEdit.getText().toString().trim();

                    // The progress indicator shown first is hidden by handler's branches for
                    // statuses 0, 1 and 2.
                    new QueryThread().start();
                }else if (event.getAction() == KeyEvent.ACTION_DOWN){
                    MainActivity.showProgress();
                    whereClause = "sk_no = '@v1@' or sk_bcode = '@v1@'";
                    queryValue = numberEdit.getText().toString().trim();

                    new QueryThread().start();
                }

                // Returning false leaves the event unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });

    }


    /**
     * Looks up the number field by exact sk_no or sk_bcode off the UI thread and reports back to
     * handler through msg.obj: 0 means failure, 1 means no match, 2 means rows were read into
     * code, name, price, spec, hasSpecialFlags and usePh.
     */
    class QueryThread extends Thread {
        @Override
        public void run() {
            super.run();
            // Reset on every run, so a failure code from an earlier lookup cannot override this
            // one.
            errorCode=0;
            ServiceRequest request = new ServiceRequest();
            // Gets a session pass key first; resultCode 99 counts as failure and stops before any
            // data request.
            ErpWebServiceClient.requestPassKeyAppFromSession(request);
            if (request.resultCode == 99) {
                Message message=new Message();
                message.obj=0;
                handler.sendMessage(message);
                return;
            }else{
                try {
                    // passKey must parse as an integer. A negative value goes to errorCode for
                    // handler; a non-numeric value throws, is caught below and gives a plain
                    // failure with errorCode still 0.
                    if(Integer.parseInt(request.passKey)<0){
                        errorCode=Integer.parseInt(request.passKey);
                        Message message=new Message();
                        message.obj=0;
                        handler.sendMessage(message);
                        return;
                    }
                } catch (Exception t) {
                    Log.e("Login", "Login : " + t.toString());
                    Message message=new Message();
                    message.obj=0;
                    handler.sendMessage(message);
                    return;
                }

                request.akdCode = "000000";
                // Columns are listed for the request; the response's upper-case keys SK_NO through
                // SK_USEPH are read from these.
                request.fields = "sk_no,sk_name,sk_spec,sk_price1,sk_fign,sk_fign2,sk_fign3,sk_fign4,sk_useph";
                request.detailFields = "";
                // The shared fields are read only now, on this thread, so they must not change
                // between setting them and starting the thread.
                request.whereClause = whereClause;
                request.whereValue = queryValue;
                request.recordCount = 0;
                request.mode = "01000000000000000000";
                // Sorting by sk_no decides which row the loop below keeps: the one with the
                // highest sk_no.
                request.order = " order by sk_no";
                ErpWebServiceClient.dataOutForJson(request);
                if (request.resultCode == 99) {
                    Message message=new Message();
                    message.obj=0;
                    handler.sendMessage(message);
                }else{
                    try {
                        // The response nests JSON as strings: DocumentElement parses to an object
                        // whose LYDATAOUT holds errnum and itotrec, and whose LYDATATITLE holds
                        // the rows.
                        JSONObject json = new JSONObject(request.response);
                        JSONObject array = new JSONObject(json.getString("DocumentElement"));
                        JSONObject obj = new JSONObject(array.getString("LYDATAOUT"));
                        // Any errnum other than "0" is reported as failure, status 0.
                        if(!obj.getString("errnum").equals("0")){
                            Message message=new Message();
                            message.obj=0;
                            handler.sendMessage(message);
                        }else{
                            // itotrec is the row count as text; "0" becomes status 1, no results.
                            String telnum = obj.getString("itotrec");
                            if(telnum.equals("0")){
                                Message message=new Message();
                                message.obj=1;
                                handler.sendMessage(message);
                            }else {
                                String webj = array.getString("LYDATATITLE");
                                // A single row comes back as one object, and more rows as an
                                // array, so each shape is parsed separately.
                                if(telnum.equals("1")){
                                    JSONObject json1 = new JSONObject(webj);
                                    code = json1.getString("SK_NO");
                                    name = json1.getString("SK_NAME");
                                    price = json1.getString("SK_PRICE1");
                                    // A null SK_SPEC becomes an empty string so handler never puts
                                    // null into the Bundle.
                                    spec = json1.isNull("SK_SPEC") ? "" : json1.getString("SK_SPEC");
                                    // getString gives the text "null" for a JSON null. The flag is
                                    // false only when all four columns read "null".
                                    if(json1.getString("SK_FIGN").equals("null")&&json1.getString("SK_FIGN2").equals("null")&&json1.getString("SK_FIGN3").equals("null")&&json1.getString("SK_FIGN4").equals("null")){
                                        hasSpecialFlags=false;
                                    }else{
                                        hasSpecialFlags=true;
                                    }
                                    // getBoolean accepts a boolean or the strings "true" and
                                    // "false"; anything else throws and the whole lookup ends as
                                    // status 0.
                                    usePh=json1.getBoolean("SK_USEPH");
                                }else{
                                    JSONArray webarray = new JSONArray(webj);
                                    // Each row overwrites the same fields, so only the last one
                                    // survives. Example: rows A001 and A002 leave code "A002".
                                    for (int i = 0; i < webarray.length(); i++) {
                                        JSONObject json1 = new JSONObject(webarray.getString(i));
                                        code = json1.getString("SK_NO");
                                        name = json1.getString("SK_NAME");
                                        price = json1.getString("SK_PRICE1");
                                        spec = json1.isNull("SK_SPEC") ? "" : json1.getString("SK_SPEC");
                                        if(json1.getString("SK_FIGN").equals("null")&&json1.getString("SK_FIGN2").equals("null")&&json1.getString("SK_FIGN3").equals("null")&&json1.getString("SK_FIGN4").equals("null")){
                                            hasSpecialFlags=false;
                                        }else{
                                            hasSpecialFlags=true;
                                        }
                                        usePh=json1.getBoolean("SK_USEPH");
                                    }
                                }
                                // Status 2 is sent only after every field of the kept row has been
                                // written.
                                Message message=new Message();
                                message.obj=2;
                                handler.sendMessage(message);
                            }

                        }

                    } catch (Exception t) {
                        // Any parse or key error in the response ends as status 0.
                        Log.e("TAG", "QueryListFragment LyDataOut : " + t.toString());
                        Message message=new Message();
                        message.obj=0;
                        handler.sendMessage(message);
                    }
                }

            }

        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds this fragment.
     * handleMessage runs there, which lets it show toasts and change fragments.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // A nonzero errorCode is handled first, whatever msg.obj says.
                if(errorCode!=0){
                    switch (errorCode){
                        case -1:
                            Toast.makeText(
                                    getActivity(),
                                    getResources().getString(R.string.connection_failed1),
                                    Toast.LENGTH_SHORT).show();
                            // For codes -1 to -4, the toast is followed by a back press that
                            // leaves this screen.
                            getActivity().onBackPressed();
                            break;
                        case -2:
                            Toast.makeText(
                                    getActivity(),
                                    getResources().getString(R.string.connection_failed2),
                                    Toast.LENGTH_SHORT).show();
                            getActivity().onBackPressed();
                            break;
                        case -3:
                            Toast.makeText(
                                    getActivity(),
                                    getResources().getString(R.string.connection_failed3),
                                    Toast.LENGTH_SHORT).show();
                            getActivity().onBackPressed();
                            break;
                        case -4:
                            Toast.makeText(
                                    getActivity(),
                                    getResources().getString(R.string.connection_failed4),
                                    Toast.LENGTH_SHORT).show();
                            getActivity().onBackPressed();
                            break;
                        case 0:
                            Toast.makeText(
                                    getActivity(),
                                    getResources().getString(R.string.account_password_is_incorrect),
                                    Toast.LENGTH_SHORT).show();
                            getActivity().onBackPressed();
                            break;
                        case -11:
                            Toast.makeText(
                                    getActivity(),
                                    getResources().getString(R.string.connection_failed6),
                                    Toast.LENGTH_SHORT).show();
                            // Codes -11 and -12 clear MainActivity's fragment stack, open
                            // LoginActivity and finish the current activity.
                            MainActivity.clearFragmentStack();
                            startActivity(new Intent(getActivity(),LoginActivity.class));
                            getActivity().finish();
                            break;
                        case -12:
                            Toast.makeText(
                                    getActivity(),
                                    getResources().getString(R.string.connection_failed7),
                                    Toast.LENGTH_SHORT).show();
                            MainActivity.clearFragmentStack();
                            startActivity(new Intent(getActivity(),LoginActivity.class));
                            getActivity().finish();
                            break;
                    }
                }else if(msg.obj.equals(0)){
                    Toast.makeText(
                            getActivity(),
                            getActivity().getResources().getString(R.string.connection_failed),
                            Toast.LENGTH_SHORT).show();
                    MainActivity.hideProgress();
                    // After a failure, focus returns to the number field so the user can retry at
                    // once.
                    numberEdit.requestFocus();
                }else if(msg.obj.equals(1)){
                    Toast.makeText(
                            getActivity(),
                            getActivity().getResources().getString(R.string.no_results),
                            Toast.LENGTH_SHORT).show();
                    MainActivity.hideProgress();
                    numberEdit.requestFocus();
                }else{
                    // Status 2 with an empty code, such as a row with an empty SK_NO, is shown as
                    // no results.
                    if(code.equals("")){
                        Toast.makeText(
                                getActivity(),
                                getActivity().getResources().getString(R.string.no_results),
                                Toast.LENGTH_SHORT).show();
                        MainActivity.hideProgress();
                        numberEdit.requestFocus();
                    }else{
                        // Pushes a new, empty CommodityQueryFragment2 instance onto MainActivity's
                        // stack, not this one.
                        MainActivity.pushFragment(new CommodityQueryFragment2());
                        MainActivity.hideProgress();
                        // EcoGalleryFragment replaces this screen and gets the stored row through
                        // the Bundle keys below.
                        EcoGalleryFragment fragment = new EcoGalleryFragment();
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        ft.replace(R.id.id_content, fragment);
                        Bundle bundle=new Bundle();
                        bundle.putString("code", code);
                        bundle.putString("name", name);
                        bundle.putString("price", price);
                        bundle.putString("spec", spec);
                        // The key sk_fign carries the combined flag of all four sk_fign columns,
                        // not one column.
                        bundle.putBoolean("sk_fign", hasSpecialFlags);
                        bundle.putBoolean("sk_useph", usePh);
                        fragment.setArguments(bundle);
                        ft.commit();
                    }
                }
            } catch (Exception ex) {
                // Any exception here is only logged. This covers, for example, getActivity()
                // returning null once the fragment is detached.
                Log.e("handlerException", ex.toString());
            }
        }
    };

}
