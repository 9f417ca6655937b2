/*
 * Shows one commodity's details, its image gallery and a per-warehouse stock table, with the stock
 * and image data loaded from the ERP web service on background threads. LoadWarehouseThread first
 * checks the session pass key, then fetches the warehouse list and the per-lot stock rows, and
 * fills a set of parallel lists indexed by warehouse. It then posts a result code to
 * messageHandler. On code 2 the handler builds the table and, when the commodity has images,
 * starts LoadImageUrlThread, whose code 3 fills the gallery. The batch dialog filters lotSearchNos
 * and lotSearchNames to pick one lot, and buildTableForLot redraws the table for that lot until
 * cancel restores buildTable. The lists are fields that survive a rebuilt view, so a second
 * onCreateView on the same instance redraws from them instead of reloading.
 */
package com.erp.lys.lybiz.commodity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.imageloader.ImageLoader;
import com.erp.lys.lybiz.Main.LoginActivity;
import com.erp.lys.lybiz.Main.MainActivity;
import com.erp.lys.lybiz.R;
import com.erp.lys.lybiz.Tool.AppSettings;
import com.erp.lys.lybiz.Tool.ErpWebServiceClient;
import com.erp.lys.lybiz.Tool.ServiceRequest;
import com.erp.lys.lybiz.Tool.UILApplication;
import com.erp.lys.lybiz.Tool.Views.AbstractGallery;
import com.erp.lys.lybiz.Tool.Views.EcoGallery;
import com.erp.lys.lybiz.Tool.dialog.BatchNumDialog;
import com.erp.lys.lybiz.Tool.dialog.WarehouseListDialog;
import com.erp.lys.lybiz.Tool.dialog.WarehouseListDialog2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Expects arguments "name", "code", "spec", "price", "sk_fign" and "sk_useph". The stock lists and
 * imageUrls are written by the worker threads and read on the handler side only after a message
 * arrives, so drawing never runs before a load has finished.
 */
public class EcoGalleryFragment extends Fragment {

    /**
     * Inflated view returned from onCreateView.
     */
    private View rootView;

    //表格与价格区域
    private LinearLayout contentLayout;
    /**
     * Hidden in onCreateView when priceVisible is false.
     */
    private LinearLayout priceLayout;

    //商品的信息
    private TextView nameText;
    private TextView specText;
    private TextView codeText;
    private TextView qtyText;
    private TextView priceText;

    private EcoGallery gallery;

    private BatchNumDialog batchDialog;
    private Button batchButton;

    private RelativeLayout searchLayout;
    private TextView searchText;
    private Button cancelButton;

    /**
     * Copied from the "code" argument and sent as request.no in the image lookup. The stock
     * queries read codeText instead, which holds the same value.
     */
    private String commodityCode; //"SK_NO"
    
    //图片处理
    private boolean hasImage;
    /**
     * From the "sk_useph" argument. When true, the search layout is shown and warehouse rows with
     * a nonzero total are colored and open the lot list.
     */
    private boolean usePhoto;
    /**
     * Filled by LoadImageUrlThread with up to four URLs. It is read by GalleryAdapter and handed
     * to BigImageFragment together with the tapped position.
     */
    private ArrayList<String> imageUrls = new ArrayList<String>();
    /**
     * Reset to false at the start of every handled message. The load thread's error paths read it
     * to choose between result code 4 (stay) and 1 (leave the screen).
     */
    private boolean busy = false;
    
    /**
     * When false, onCreateView hides the price area.
     */
    private boolean priceVisible = true;

    //仓库产品数量
    private List<String> warehouseNames = new ArrayList<String>();
    private List<String> warehouseCodes = new ArrayList<String>();
    private List<String> units = new ArrayList<String>();
    private List<String> lotNos = new ArrayList<String>();
    private List<String> lotNames = new ArrayList<String>();
    private List<String> quantities = new ArrayList<String>();
    private List<String> totals = new ArrayList<String>();
    private List<String> okQuantities = new ArrayList<String>();
    /**
     * Distinct lot numbers across all warehouses, with a null lot stored as "". lotSearchNames
     * holds the matching lot name at the same index. Both feed the batch search dialogs.
     */
    private List<String> lotSearchNos = new ArrayList<String>();
    private List<String> lotSearchNames = new ArrayList<String>();
    
    //错误代码
    private int errorCode = 0;

    /**
     * Receives the load threads' result codes in msg.obj. 0 means the image lookup failed and the
     * screen is left. 1 means parsing failed and the screen is left. 4 means a network, login or
     * parse failure where the screen stays open. 2 means the stock lists are filled, and 3 means
     * imageUrls is filled.
     */
    Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // Cleared on every message, so the next error path in the load thread sees false.
                busy = false;
                // A nonzero errorCode from the login step takes precedence over msg.obj, and is
                // cleared once handled. -1 to -4 leave the screen. -11 and -12 clear the session, open LoginActivity and
                // finish the current activity.
                if (errorCode != 0)
                {
                    // errorCode was set by LoadWarehouseThread before it sent its code 4 message,
                    // so the matching toast replaces the generic one.
                    switch (errorCode) {
                        case -1:
                            Toast.makeText(getActivity(), getResources().getString(R.string.connection_failed1),
                                    Toast.LENGTH_SHORT).show();
                            getActivity().onBackPressed();
                            break;
                        case -2:
                            Toast.makeText(getActivity(), getResources().getString(R.string.connection_failed2),
                                    Toast.LENGTH_SHORT).show();
                            getActivity().onBackPressed();
                            break;
                        case -3:
                            Toast.makeText(getActivity(), getResources().getString(R.string.connection_failed3),
                                    Toast.LENGTH_SHORT).show();
                            getActivity().onBackPressed();
                            break;
                        case -4:
                            Toast.makeText(getActivity(), getResources().getString(R.string.connection_failed4),
                                    Toast.LENGTH_SHORT).show();
                            getActivity().onBackPressed();
                            break;

                        case 0:
                            Toast.makeText(getActivity(), getResources().getString(R.string.account_password_is_incorrect), Toast.LENGTH_SHORT).show();
                            getActivity().onBackPressed();
                            break;
                            
                        case -11:
                            Toast.makeText(getActivity(), getResources().getString(R.string.connection_failed6),
                                    Toast.LENGTH_SHORT).show();
                            // Empties MainActivity's fragment stack before the login screen is
                            // started and this activity is finished.
                            MainActivity.clearFragmentStack();
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                            getActivity().finish();
                            break;

                        case -12:
                            Toast.makeText(getActivity(), getResources().getString(R.string.connection_failed7),
                                    Toast.LENGTH_SHORT).show();
                            MainActivity.clearFragmentStack();
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                            getActivity().finish();
                            break;
                            
                        default:
                            break;
                    }
                    // Reset so that later messages are judged by msg.obj again.
                    errorCode = 0;
                }else if (msg.obj.equals(0))
                {
                    // Code 0 is sent only by LoadImageUrlThread, on a 99 result or a parse
                    // failure.
                    Toast
                    .makeText(getActivity(),
                            getActivity().getResources().getString(R.string.connection_failed),
                            Toast.LENGTH_SHORT).show();
                    MainActivity.hideProgress();
                    getActivity().onBackPressed();
                }else if (msg.obj.equals(1))
                {
                    // Code 1 comes from a failed parse of either stock query while busy is false.
                    Toast
                    .makeText(getActivity(),
                            getActivity().getResources().getString(R.string.no_results),
                            Toast.LENGTH_SHORT).show();
                    MainActivity.hideProgress();
                    getActivity().onBackPressed();
                }else if (msg.obj.equals(4))
                {
                    // Code 4 keeps the screen open and only hides the progress indicator.
                    Toast
                    .makeText(getActivity(),
                            getActivity().getResources().getString(R.string.no_results),
                            Toast.LENGTH_SHORT).show();
                    MainActivity.hideProgress();
                }else
                {
                    if (msg.obj.equals(3))
                    {
                        // The adapter is only set when at least one image URL was found; otherwise
                        // the gallery keeps whatever it had.
                        if (imageUrls.size() != 0)
                        {
                            gallery.setAdapter(new GalleryAdapter(getActivity()));
                            if (imageUrls.size() > 1)
                            {
                                // With two or more images the gallery starts on the second one.
                                gallery.setSelection(1);
                            }
                        }
                        MainActivity.hideProgress();
                    }
                    if (msg.obj.equals(2))
                    {
                        // The image lookup starts only after the stock data has arrived, so the
                        // two threads run one after the other. buildTable hides the progress
                        // indicator, and code 3 hides it again.
                        if (hasImage)
                        {
                            new LoadImageUrlThread().start();
                        }
                        buildTable();
                    }
                 }

            } catch (Exception e) {
                // Any exception while handling a message is logged and reported as no results. The
                // null check skips the toast once the fragment has no activity.
                Log.e("TAG", "EcoGalleryFragment handleMessage: " + e.toString());
                MainActivity.hideProgress();
                if (getActivity() != null)
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_results),
                            Toast.LENGTH_SHORT).show();
            }
        }

    };

    /**
     * Sets the title bar, binds the views, reads the arguments and wires the gallery, cancel and
     * batch listeners. It then either starts the stock load or redraws from lists kept by an
     * earlier load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        MainActivity.showTitleText(getResources().getString(R.string.nav_commodity_query));
        MainActivity.getDrawerButton().setImageDrawable(getResources().getDrawable(R.mipmap.menu_b));
        MainActivity.hidePlusButtons();
        rootView = inflater.inflate(R.layout.product_query_ecogallery, container, false);
        //界面变量的初始化
        contentLayout = (LinearLayout) rootView.findViewById(R.id.content_view);
        priceLayout = (LinearLayout) rootView.findViewById(R.id.price_layout);
        nameText = (TextView) rootView.findViewById(R.id.commodity_name);
        specText = (TextView) rootView.findViewById(R.id.spec_txt);
        codeText = (TextView) rootView.findViewById(R.id.commodity_code);
        qtyText = (TextView) rootView.findViewById(R.id.qty_txt);
        priceText = (TextView) rootView.findViewById(R.id.price_txt);
        //图片画廊的初始化
        gallery = (EcoGallery) rootView.findViewById(R.id.gallery);
        //按钮初始化
        batchButton = (Button) rootView.findViewById(R.id.batch_btn);
        searchLayout = (RelativeLayout) rootView.findViewById(R.id.search_layout);
        searchText = (TextView) rootView.findViewById(R.id.search_txt);
        cancelButton = (Button) rootView.findViewById(R.id.cancel_btn);

        //获取另一个fragment传过来的数据
        Bundle bundle = getArguments();

        // The arguments bundle must be set before the fragment is shown; these lines read it
        // without a null check.
        nameText.setText(bundle.getString("name"));
        codeText.setText(bundle.getString("code"));
        specText.setText(bundle.getString("spec"));
        priceText.setText(bundle.getString("price"));
        
        commodityCode = bundle.getString("code");
        
        // When false, the image lookup is never started and the gallery stays empty.
        hasImage = bundle.getBoolean("sk_fign");
        usePhoto = bundle.getBoolean("sk_useph");
        
        Log.d("fign", hasImage + "...");
        
        if (!priceVisible)
        {
            priceLayout.setVisibility(View.GONE);
        }
        
        // The search layout is only made visible here; it starts in whatever state the layout file
        // gives it.
        if (usePhoto)
        {
            searchLayout.setVisibility(View.VISIBLE);
        }
        
        // Opening the large image requires the network. The tapped URL, the full URL list, the
        // position and the commodity texts shown on screen are passed to BigImageFragment, which
        // replaces this fragment in id_content.
        gallery.setOnItemClickListener(new AbstractGallery.OnGalleryItemClickListener() {

            @Override
            public void onItemClick(AbstractGallery<?> parent, View v, int position, long id) {
                if (MainActivity.isNetworkAvailable()) {
                    BigImageFragment bigImageFragment = new BigImageFragment();
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.id_content, bigImageFragment);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", imageUrls.get(position));
                    bundle.putStringArrayList("urlarray", imageUrls);
                    bundle.putInt("position", position);
                    bundle.putString("commodity_name", nameText.getText().toString().trim());
                    bundle.putString("ino", codeText.getText().toString().trim());
                    bundle.putString("price", priceText.getText().toString().trim());
                    bundle.putString("qty", qtyText.getText().toString().trim());
                    bigImageFragment.setArguments(bundle);
                    // This fragment is pushed onto MainActivity's stack before the replacement is
                    // committed, so the same instance, with its filled lists, can be shown again.
                    MainActivity.pushFragment(EcoGalleryFragment.this);
                    transaction.commit();
                }
            }
        });
        
        // Leaves the single-lot view: the batch button comes back, the lot label is hidden and the
        // full table is redrawn from totals.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                cancelButton.setVisibility(View.GONE);
                batchButton.setVisibility(View.VISIBLE);
                searchText.setVisibility(View.GONE);
                buildTable();
            }
        });
        
        // Each tap creates a new BatchNumDialog. The search icon lists the matching lots in a
        // WarehouseListDialog2. The save button lists them in an AlertDialog built on the spot.
        // Either list redraws the table for the lot that is picked.
        batchButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                batchDialog = new BatchNumDialog(getActivity());
                batchDialog.show();
                batchDialog.getSearchImage().setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                        
                        // Search rules: empty input lists every lot. A "*" prefix keeps lot
                        // numbers containing the rest of the text. A prefix equal to AppSettings'
                        // preamble symbol keeps lot names containing the text after the first
                        // character. Anything else must equal a lot number exactly. Example: "*12"
                        // against lots "A123" and "B45" keeps only "A123".
                        List<String> lstNos = new ArrayList<String>();
                        List<String> lstNames = new ArrayList<String>();
                        if (batchDialog.getCodeText().getText().toString().equals(""))
                        {
                            // For empty input these locals point at the field lists themselves, so
                            // the blank-name replacement further down writes into lotSearchNames.
                            lstNos = lotSearchNos;
                            lstNames = lotSearchNames;
                        }else if (batchDialog.getCodeText().getText().toString().startsWith("*"))
                        {
                            String batchNoKey = batchDialog.getCodeText().getText().toString().substring(1);
                            for (int i = 0; i < lotSearchNos.size(); i++)
                            {
                                if (lotSearchNos.get(i).contains(batchNoKey))
                                {
                                    lstNos.add(lotSearchNos.get(i));
                                    lstNames.add(lotSearchNames.get(i));
                                }
                            }
                            // With no match the toast is shown and BatchNumDialog stays open for
                            // another try.
                            if (lstNos.size() == 0)
                            {
                                Toast
                                .makeText(
                                        getActivity(),
                                        getActivity().getResources().getString(R.string.none_of_the_batch),
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }else if (batchDialog.getCodeText().getText().toString().startsWith(AppSettings.getInstance().getPreambleSymbol()))
                        {
                            String nameKey = batchDialog.getCodeText().getText().toString().substring(1);
                            for (int i = 0; i < lotSearchNames.size(); i++)
                            {
                                if (lotSearchNames.get(i).contains(nameKey))
                                {
                                    lstNos.add(lotSearchNos.get(i));
                                    lstNames.add(lotSearchNames.get(i));
                                }
                            }
                            if (lstNos.size() == 0)
                            {
                                Toast
                                .makeText(
                                        getActivity(),
                                        getActivity().getResources().getString(R.string.none_of_the_batch),
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }else
                        {
                            // An exact match takes the first index of that lot number.
                            // lotSearchNos holds no duplicates in the multi-row case, so this is
                            // the only entry.
                            if (lotSearchNos.contains(batchDialog.getCodeText().getText().toString()))
                            {
                                lstNos.add(lotSearchNos.get(lotSearchNos.indexOf(batchDialog.getCodeText().getText().toString())));
                                lstNames.add(lotSearchNames.get(lotSearchNos.indexOf(batchDialog.getCodeText().getText().toString())));
                            }else
                            {
                                Toast
                                .makeText(
                                        getActivity(),
                                        getActivity().getResources().getString(R.string.none_of_the_batch),
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        
                        // Blank lot names are shown as the no_shname string.
                        for (int i = 0; i < lstNames.size(); i++)
                        {
                            if (lstNames.get(i).equals(""))
                                lstNames.set(i, getActivity().getResources().getString(R.string.no_shname));
                        }
                        
                        // Holds the lot numbers, not the names. It is final so the item-click
                        // listener below can read the picked lot by list position.
                        final List<String> names = lstNos;
                        WarehouseListDialog2 dialog = new WarehouseListDialog2(getActivity(), lstNos, lstNames, 0);
                        dialog.show();
                        dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                                // A pick closes both dialogs, swaps the batch button for cancel,
                                // shows the current lot label and redraws the table for that lot.
                                batchDialog.dismiss();
                                cancelButton.setVisibility(View.VISIBLE);
                                batchButton.setVisibility(View.GONE);
                                searchText.setVisibility(View.VISIBLE);
                                searchText.setText(getActivity().getResources().getString(R.string.current_query_lot) + names.get(position));
                                buildTableForLot(names.get(position));
                                dialog.dismiss();
                            }
                        });
                    }
                });
                
                // Applies the same matching as the search icon, with two differences: empty input
                // just closes the dialog, and there is no name-prefix search. The matches are
                // shown in a plain AlertDialog.
                batchDialog.getSaveButton().setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                        
                        // Both the container and the list fill the dialog.
                        LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                                LinearLayout.LayoutParams.FILL_PARENT);
                        LinearLayout mainLayout = new LinearLayout(getActivity());
                        mainLayout.setBackgroundColor(Color.parseColor("#E1D7D1"));
                        mainLayout.setLayoutParams(mainParams);
                        mainLayout.setOrientation(LinearLayout.VERTICAL);
                        ListView codeAndNameList = new ListView(getActivity());
                        codeAndNameList.setLayoutParams(mainParams);
                        List<String> names = new ArrayList<String>();
                        List<String> names2 = new ArrayList<String>();
                        // Empty input closes BatchNumDialog without changing the table.
                        if (batchDialog.getCodeText().getText().toString().equals(""))
                        {
                            batchDialog.dismiss();
                            return;
                        }else if (batchDialog.getCodeText().getText().toString().startsWith("*"))
                        {
                            String batchNoKey = batchDialog.getCodeText().getText().toString().substring(1);
                            for (int i = 0; i < lotSearchNos.size(); i++)
                            {
                                if (lotSearchNos.get(i).contains(batchNoKey))
                                {
                                    names.add(lotSearchNos.get(i));
                                    names2.add(lotSearchNames.get(i));
                                }
                            }
                            if (names.size() == 0)
                            {
                                Toast
                                .makeText(
                                        getActivity(),
                                        getActivity().getResources().getString(R.string.none_of_the_batch),
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }else
                        {
                            if (lotSearchNos.contains(batchDialog.getCodeText().getText().toString()))
                            {
                                names.add(lotSearchNos.get(lotSearchNos.indexOf(batchDialog.getCodeText().getText().toString())));
                                names2.add(lotSearchNames.get(lotSearchNos.indexOf(batchDialog.getCodeText().getText().toString())));
                            }else
                            {
                                Toast
                                .makeText(
                                        getActivity(),
                                        getActivity().getResources().getString(R.string.none_of_the_batch),
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
     
                        // Each row shows a lot number beside its lot name.
                        BatchListAdapter codeAndNameAdapter = new BatchListAdapter(getActivity(), names, names2);
                        codeAndNameList.setAdapter(codeAndNameAdapter);
                        mainLayout.addView(codeAndNameList);
                        final List<String> names3 = names;
                        // show() returns the dialog, which is kept final so the item-click
                        // listener can dismiss it.
                        final AlertDialog batchListDialog = new AlertDialog.Builder(getActivity()).setView(mainLayout).show();
                        codeAndNameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                                batchListDialog.dismiss();
                                cancelButton.setVisibility(View.VISIBLE);
                                batchButton.setVisibility(View.GONE);
                                searchText.setVisibility(View.VISIBLE);
                                batchDialog.dismiss();
                                // names3 lines up with the adapter rows, so position maps straight
                                // to the lot number picked.
                                searchText.setText(getActivity().getResources().getString(R.string.current_query_lot) + names3.get(position));
                                buildTableForLot(names3.get(position));
                            }
                        });
                    }
                });
            }
        });
        
        // The lists are empty only before the first load. If the view is recreated on the same
        // instance, for example after returning from BigImageFragment, the gallery and table are
        // rebuilt without a new request.
        if (warehouseNames.size() == 0)
        {
            // The progress indicator is hidden by buildTable or by the handler's failure branches.
            MainActivity.showProgress();
            new LoadWarehouseThread().start();
        }else
        {
            gallery.setAdapter(new GalleryAdapter(getActivity()));
            if (imageUrls.size() > 1)
            {
                gallery.setSelection(1);
            }
            buildTable();
        }

        return rootView;
    }

    /**
     * onResume runs after onCreateView, so the selection of 1 set there is replaced by 0 each time
     * the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        gallery.setSelection(0);
    }
    
    /**
     * Draws one row per warehouse with name, code and total stock, each followed by a 1-pixel
     * black divider. qtyText is set to the sum of all totals.
     */
    private void buildTable()
    {
        // Cleared first so that repeated calls from cancel or a reload do not stack rows.
        contentLayout.removeAllViews();
        LinearLayout.LayoutParams line = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, 1);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        
        int qty = warehouseNames.size();
        // getTextSize returns pixels, so applying it with COMPLEX_UNIT_PX gives the table the same
        // size as the code text.
        int textSize = (int) codeText.getTextSize();
        for (int i = 0; i < qty; i++)
        {
            LinearLayout rowLayout = new LinearLayout(getActivity());
            rowLayout.setLayoutParams(rowParams);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            // The row id is the warehouse index that rowClickListener reads back.
            rowLayout.setId(i);
            rowLayout.setPadding(0, 20, 0, 20);
            TextView whnName = new TextView(getActivity());
            whnName.setLayoutParams(textParams);
            whnName.setText(warehouseNames.get(i));
            whnName.setGravity(Gravity.CENTER);
            whnName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            TextView whnNo = new TextView(getActivity());
            whnNo.setLayoutParams(textParams);
            whnNo.setText(warehouseCodes.get(i));
            whnNo.setGravity(Gravity.CENTER);
            whnNo.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            TextView qty2 = new TextView(getActivity());
            qty2.setLayoutParams(textParams);
            qty2.setText(totals.get(i));
            qty2.setGravity(Gravity.CENTER);
            qty2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            
            // The check compares strings, so only a total written as exactly "0" counts as empty.
            if (usePhoto && !totals.get(i).equals("0"))
                qty2.setTextColor(Color.parseColor("#0044BB"));
            
            rowLayout.addView(whnName);
            rowLayout.addView(whnNo);
            rowLayout.addView(qty2);
            
            if (usePhoto && !totals.get(i).equals("0"))
                rowLayout.setOnClickListener(rowClickListener);
            
            contentLayout.addView(rowLayout);
            View line2 = new View(getActivity());
            line2.setBackgroundColor(Color.parseColor("#000000"));
            line2.setLayoutParams(line);
            contentLayout.addView(line2);
        }
        
        // Example: totals "8", "0" and "3" with a first unit of "pcs" produce "11  ( pcs )". The
        // unit always comes from the first warehouse, which is "" unless a stock row for that
        // warehouse set it.
        int total = totals.size();
        int amount = 0;
        for (int i = 0; i < total; i++)
        {
            amount += Integer.parseInt(totals.get(i));
        }
        qtyText.setText(amount + "  ( " + units.get(0) + " )");
        MainActivity.hideProgress();
    }
    
    /**
     * Draws the same rows as buildTable, but each cell holds that warehouse's quantity for one
     * lot, or "0". The rows are not clickable, and the sum becomes qtyText.
     */
    private void buildTableForLot(String batchNumber)
    {
        // A null lot number is "" in the search lists but " " in lotNos.
        if (batchNumber.equals("")) batchNumber = " ";
        contentLayout.removeAllViews();
        LinearLayout.LayoutParams line = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, 1);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        
        int qty = warehouseNames.size();
        int textSize = (int) codeText.getTextSize();
        // Collects each row's shown quantity, in row order, for the total below.
        List<String> lstnums = new ArrayList<String>();
        for (int i = 0; i < qty; i++)
        {
            LinearLayout rowLayout = new LinearLayout(getActivity());
            rowLayout.setLayoutParams(rowParams);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            rowLayout.setId(i);
            rowLayout.setPadding(0, 20, 0, 20);
            TextView whnName = new TextView(getActivity());
            whnName.setLayoutParams(textParams);
            whnName.setText(warehouseNames.get(i));
            whnName.setGravity(Gravity.CENTER);
            whnName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            TextView whnNo = new TextView(getActivity());
            whnNo.setLayoutParams(textParams);
            whnNo.setText(warehouseCodes.get(i));
            whnNo.setGravity(Gravity.CENTER);
            whnNo.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            TextView qty2 = new TextView(getActivity());
            qty2.setLayoutParams(textParams);
            
            // 批号须完全匹配，避免部分相同的批号取到错误的下标
            if (Arrays.asList(lotNos.get(i).split("@#@")).contains(batchNumber))
            {
                // Segments of lotNos and quantities are appended together for each stock row, so a
                // lot's index in one split is its quantity's index in the other. Example: "@#@A@#@
                // " splits to ["", "A", " "] and "0@#@5@#@3" to ["0", "5", "3"], so lot " " gives
                // "3". If a lot repeats within one warehouse, indexOf uses its first occurrence.
                String[] nums = quantities.get(i).split("@#@");
                String[] names = lotNos.get(i).split("@#@");
                List<String> lstnames = new ArrayList<String>();
                for (int j = 0; j < names.length; j++)
                {
                    lstnames.add(names[j]);
                }
                qty2.setText(nums[lstnames.indexOf(batchNumber)]);
                lstnums.add(nums[lstnames.indexOf(batchNumber)]); 
            }else
            {
                // Warehouses that do not hold the lot show and add 0.
                qty2.setText("0");
                lstnums.add("0");
            }
            
            qty2.setGravity(Gravity.CENTER);
            qty2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            
            rowLayout.addView(whnName);
            rowLayout.addView(whnNo);
            rowLayout.addView(qty2);
            contentLayout.addView(rowLayout);
            View line2 = new View(getActivity());
            line2.setBackgroundColor(Color.parseColor("#000000"));
            line2.setLayoutParams(line);
            contentLayout.addView(line2);
        }
        
        int total = lstnums.size();
        int amount = 0;
        for (int i = 0; i < total; i++)
        {
            amount += Integer.parseInt(lstnums.get(i));
        }
        // The unit again comes from the first warehouse.
        qtyText.setText(amount + "  ( " + units.get(0) + " )");
    }
    
    /**
     * Uses the tapped row's id as the warehouse index and lists that warehouse's lot numbers with
     * their WD_AMT quantities in a WarehouseListDialog. The title is the warehouse name and code.
     */
    private View.OnClickListener rowClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            String[] nums = lotNos.get(v.getId()).split("@#@");
            String[] amounts = quantities.get(v.getId()).split("@#@");
            List<String> lotNumbers = new ArrayList<String>();
            List<String> okAmounts = new ArrayList<String>();
            // Starts at 1 to skip the seed element in front of the first "@#@".
            for (int i = 1; i < nums.length; i++)
            {
                lotNumbers.add(nums[i]);
                okAmounts.add(amounts[i]);
            }
            
            new WarehouseListDialog(getActivity(), warehouseNames.get(v.getId()) + "  " + warehouseCodes.get(v.getId()),
                    lotNumbers, okAmounts).show();
        }
    };

    /**
     * Looks up the commodity's image file names using the company code, commodity code and stored
     * credentials. It turns each non-"null" SK_FIGN, SK_FIGN2, SK_FIGN3 and SK_FIGN4 value into a
     * URL, then posts 3, or 0 on failure.
     */
    class LoadImageUrlThread extends Thread {

        @Override
        public void run() {
            super.run();
            ServiceRequest request = new ServiceRequest();
            request.icpNo = AppSettings.getInstance().getCompanyCode();
            request.no = commodityCode; //"SK_NO"

            request.verifyKey = AppSettings.getInstance().getPassword();
            request.userId = AppSettings.getInstance().getUserName();

            ErpWebServiceClient.getImgUrl(request);
            // A result code of 99 is treated as a failed call.
            if (request.resultCode == 99) {
                Message message = new Message();
                message.obj = 0;
                messageHandler.sendMessage(message);
            } else {
                try {
                    JSONObject data = new JSONObject(request.response);
                    JSONArray array = new JSONArray(data.getString("LYDATATITLE"));

                    // Only the first row of LYDATATITLE is read.
                    JSONObject row = new JSONObject(array.getString(0));
                    
                    // The URL is the configured address with its last 15 characters removed, plus
                    // "/AppImg/" and the file name. The fields are checked in order, so the
                    // gallery order follows SK_FIGN through SK_FIGN4.
                    if(!row.getString("SK_FIGN").equals("null"))
                        imageUrls.add(AppSettings.getInstance().getIp().substring(0, AppSettings.getInstance().getIp().length()-15)+"/AppImg/"+row.getString("SK_FIGN"));
                    if(!row.getString("SK_FIGN2").equals("null"))
                        imageUrls.add(AppSettings.getInstance().getIp().substring(0, AppSettings.getInstance().getIp().length()-15)+"/AppImg/"+row.getString("SK_FIGN2"));
                    if(!row.getString("SK_FIGN3").equals("null"))
                        imageUrls.add(AppSettings.getInstance().getIp().substring(0, AppSettings.getInstance().getIp().length()-15)+"/AppImg/"+row.getString("SK_FIGN3"));
                    if(!row.getString("SK_FIGN4").equals("null"))
                        imageUrls.add(AppSettings.getInstance().getIp().substring(0, AppSettings.getInstance().getIp().length()-15)+"/AppImg/"+row.getString("SK_FIGN4"));


                    Message message = new Message();
                    message.obj = 3;
                    messageHandler.sendMessage(message);
                } catch (Exception ex) {
                    Log.e("TAG", "EcoGalleryFragment LyGetImgUrl: " + ex.toString());
                    Message message = new Message();
                    message.obj = 0;
                    messageHandler.sendMessage(message);
                }
            }
        }
    }

    //加载仓库以及批号数据
    class LoadWarehouseThread extends Thread {

        /**
         * Runs three calls in order on one ServiceRequest: pass key, warehouse list, then stock
         * rows per lot. Each stage stops the thread on failure after posting a code, so the lists
         * are only partly filled when code 2 is not sent.
         */
        @Override
        public void run() {
            super.run();
            //登陆==========================================>
            ServiceRequest request = new ServiceRequest();

            // The pass key must parse as an integer to continue. A negative value is stored in
            // errorCode before the message is sent, so the handler shows its specific toast. A
            // non-numeric value is caught and ends the thread with code 4.
            ErpWebServiceClient.requestPassKeyAppFromSession(request);

            if (request.resultCode == 99) {
                Message message = new Message();
                message.obj = 4;
                messageHandler.sendMessage(message);
            } else {
                try {
                    int loginError = Integer.parseInt(request.passKey);
                    if (loginError < 0) {
                        errorCode = loginError;
                        Message message = new Message();
                        message.obj = 4;
                        messageHandler.sendMessage(message);
                        return;
                    }
                } catch (Exception ex) {
                    Log.e("Login", "Login : " + ex.toString());
                    Message message = new Message();
                    message.obj = 4;
                    messageHandler.sendMessage(message);
                    return;
                }
                //warehouse
                request.akdCode = "000004";
                request.fields = "wh_no,wh_name";
                request.detailFields = "";
                request.whereClause = "";
                request.whereValue = codeText.getText().toString();
                request.recordCount = 0;
                request.mode = "01000000000000000000";
                //数据GET
                ErpWebServiceClient.dataOutForJson(request);
                if (request.resultCode == 99) {
                    Message message = new Message();
                    message.obj = 4;
                    messageHandler.sendMessage(message);
                } else {
                    try {
                        // The response nests LYDATATITLE inside DocumentElement. A "[" anywhere in
                        // that text is taken to mean an array of rows; otherwise it is parsed as
                        // one row object.
                        JSONObject data = new JSONObject(request.response);
                        JSONObject table = new JSONObject(data.getString("DocumentElement"));
                        String row_object = table.getString("LYDATATITLE");
                        if (row_object.contains("[")) {
                            JSONArray array = new JSONArray(row_object);

                            for (int i = 0; i < array.length(); i++) {
                                JSONObject row = new JSONObject(array.getString(i));
                                // Each warehouse seeds every parallel list with its own entry, so
                                // later rows can update by index.
                                warehouseNames.add(row.getString("WH_NAME"));
                                warehouseCodes.add(row.getString("WH_NO"));
                                units.add("");
                                lotNos.add("");
                                lotNames.add("");
                                quantities.add("0");
                                totals.add("0");
                                okQuantities.add("0");
                            }
                        } else {
                            JSONObject row = new JSONObject(row_object);
                            warehouseNames.add(row.getString("WH_NAME"));
                            warehouseCodes.add(row.getString("WH_NO"));
                            units.add("");
                            lotNos.add("");
                            lotNames.add("");
                            quantities.add("0");
                            totals.add("0");
                            okQuantities.add("0");
                        }
                        Log.d("WH_Name_List", warehouseNames.toString());
                        Log.d("WH_No_List", warehouseCodes.toString());
                    } catch (Exception ex) {
                        Message message = new Message();
                        if (busy)
                            message.obj = 4;
                        else
                            message.obj = 1;
                        messageHandler.sendMessage(message);
                        Log.e("TAG", "EcoGalleryFragment LyDataOut : " + ex.toString());
                        return;
                    }

                    //开始产品数量的查询
                    //product qty
                    request.akdCode = "000009";
                    request.fields = "";
                    request.detailFields = "";
                    request.whereClause = "sk_no = '@v1@'";
                    request.whereValue = codeText.getText().toString();
                    request.recordCount = 0;
                    request.mode = "00000000000000000000";
                    //数据GET
                    ErpWebServiceClient.dataOutForJson(request);
                    if (request.resultCode == 99) {
                        Message message = new Message();
                        message.obj = 4;
                        messageHandler.sendMessage(message);
                    } else {
                        try {
                            JSONObject data2 = new JSONObject(request.response);
                            JSONObject table2 = new JSONObject(data2.getString("DocumentElement"));
                            String row_object2 = table2.getString("LYDATATITLE");
                            if (row_object2.contains("[")) {
                                JSONArray array2 = new JSONArray(row_object2);
                                for (int i = 0; i < array2.length(); i++) {
                                    JSONObject row2 = new JSONObject(array2.getString(i));
                                    // A lot number, with null mapped to "", is added to the search
                                    // lists only the first time it appears, and its name is added
                                    // with it. If the same lot has different names, the first name
                                    // is kept.
                                    if (!lotSearchNos.contains(row2.getString("SPH_NO").equals("null") ? "" : row2.getString("SPH_NO")))
                                    {
                                        if(row2.getString("SPH_NO").equals("null"))
                                            lotSearchNos.add("");
                                        else
                                            lotSearchNos.add(row2.getString("SPH_NO"));
                                        if(row2.getString("SPH_NNAME").equals("null"))
                                            lotSearchNames.add("");
                                        else
                                            lotSearchNames.add(row2.getString("SPH_NNAME"));
                                    }
                                    // Rows are matched to warehouses by WH_NAME, using the first
                                    // index. Rows for a warehouse missing from the first query are
                                    // used only for the search lists.
                                    if (warehouseNames.contains(row2.getString("WH_NAME")))
                                    {
                                        int index = warehouseNames.indexOf(row2.getString("WH_NAME"));
                                        // A null lot is stored as " " in lotNos, which is why
                                        // buildTableForLot maps "" to " ".
                                        if(row2.getString("SPH_NO").equals("null"))
                                            lotNos.set(index, lotNos.get(index) + "@#@ ");
                                        else
                                            lotNos.set(index, lotNos.get(index) + "@#@" +
                                                    row2.getString("SPH_NO"));
                                        if(row2.getString("SPH_NNAME").equals("null"))
                                            lotNames.set(index, lotNames.get(index) + "@#@ ");
                                        else
                                            lotNames.set(index, lotNames.get(index) + "@#@" +
                                                    row2.getString("SPH_NNAME"));
                                        // WD_AMT must parse as an int. Otherwise the exception
                                        // ends the thread with code 1 or 4. Example: a total of
                                        // "5" plus a WD_AMT of "3" stores "8".
                                        int total = Integer.parseInt(totals.get(index)) + Integer.parseInt(row2.getString("WD_AMT"));
                                        totals.set(index, total + "");
                                        quantities.set(index, quantities.get(index) + "@#@" + row2.getString("WD_AMT"));
                                        okQuantities.set(index, okQuantities.get(index) + "@#@" + row2.getString("WD_AMTOK"));
                                        
                                        // The unit is overwritten by every matching row, so the
                                        // last row wins. A "null" unit becomes "" here but " " in
                                        // the single-row branch.
                                        if(row2.getString("SK_UNIT").equals("null"))
                                            units.set(index, "");
                                        else
                                            units.set(index, row2.getString("SK_UNIT"));
                                    }
                                }
                            } else {
                                // With a single row there is nothing to deduplicate, so the lot is
                                // added to the search lists directly.
                                JSONObject row2 = new JSONObject(row_object2);
                                if(row2.getString("SPH_NO").equals("null"))
                                    lotSearchNos.add("");
                                else
                                    lotSearchNos.add(row2.getString("SPH_NO"));
                                if(row2.getString("SPH_NNAME").equals("null"))
                                    lotSearchNames.add("");
                                else
                                    lotSearchNames.add(row2.getString("SPH_NNAME"));
                                
                                if (warehouseNames.contains(row2.getString("WH_NAME")))
                                {
                                    int index = warehouseNames.indexOf(row2.getString("WH_NAME"));
                                    if(row2.getString("SPH_NO").equals("null"))
                                        lotNos.set(index, lotNos.get(index) + "@#@ ");
                                    else
                                        lotNos.set(index, lotNos.get(index) + "@#@" + row2.getString("SPH_NO"));
                                    if(row2.getString("SPH_NNAME").equals("null"))
                                        lotNames.set(index, lotNames.get(index) + "@#@ ");
                                    else
                                        lotNames.set(index, lotNames.get(index) + "@#@" + row2.getString("SPH_NNAME"));
                                    int total = Integer.parseInt(totals.get(index)) + Integer.parseInt(row2.getString("WD_AMT"));
                                    totals.set(index, total + "");
                                    quantities.set(index, quantities.get(index) + "@#@" + row2.getString("WD_AMT"));
                                    okQuantities.set(index, okQuantities.get(index) + "@#@" + row2.getString("WD_AMTOK"));
                                    
                                    if(row2.getString("SK_UNIT").equals("null"))
                                        units.set(index, " ");
                                    else
                                        units.set(index, row2.getString("SK_UNIT"));
                                }
                            }
                            Log.d("WH_Name_List", warehouseNames.toString());
                            Log.d("WH_No_List", warehouseCodes.toString());
                            Log.d("SK_Unit_List", units.toString());
                            Log.d("SPH_No_List", lotNos.toString());
                            Log.d("SPH_Name_List", lotNames.toString());
                            Log.d("WD_Amt_List", quantities.toString());
                            Log.d("WD_Amtok_List", okQuantities.toString());
                            Log.d("SPH_NoSearch_List", lotSearchNos.toString());
                            Log.d("SPH_NameSearch_List", lotSearchNames.toString());
                            
                            // Sent only after both queries have filled every list, so the
                            // handler's buildTable sees consistent parallel lists.
                            Message message = new Message();
                            message.obj = 2;
                            messageHandler.sendMessage(message);

                        } catch (Exception ex) {
                            Message message = new Message();
                            if (busy)
                                message.obj = 4;
                            else
                                message.obj = 1;
                            messageHandler.sendMessage(message);
                            Log.e("TAG", "EcoGalleryFragment LyDataOut : " + ex.toString());
                        }
                    }
                }
            }
        }
    }

    //Gallery 适配器========================================>
    private class GalleryAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        private Context context;

        /**
         * Bound to the activity's context. The item count follows imageUrls at the time the
         * gallery asks.
         */
        GalleryAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a recycled view through the ImageHolder in its tag. Otherwise it inflates
         * ecogallery_adapter and stores a new holder.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.ecogallery_adapter, null);
                holder = new ImageHolder(
                        (ImageView) convertView.findViewById(R.id.imageView));
                convertView.setTag(holder);
            } else {
                holder = (ImageHolder) convertView.getTag();
            }

            // image loader
            if (imageUrls.size() != 0) {
                // Passes the holder's image view and two platform drawables to
                // createImageListener. It then asks the app-wide loader for the URL at this
                // position with 256 by 256 as the size arguments.
                ImageLoader.ImageListener listener = ImageLoader.createImageListener(
                        holder.image,
                        android.R.drawable.ic_menu_rotate,
                        android.R.drawable.ic_delete
                );

                UILApplication.getImageLoader()
                        .get(imageUrls.get(position), listener, 256, 256);
            }
            return convertView;
        }
    }

    /**
     * Keeps the inflated ImageView on the recycled view so getView skips findViewById.
     */
    private class ImageHolder {
        ImageView image;

        public ImageHolder(ImageView image) {
            this.image = image;
        }
    }
    //<批号搜索列表适配器===================================
    class BatchListAdapter extends BaseAdapter {
        /**
         * Lot numbers for the first column. The constructor replaces both lists with the ones
         * passed in, and the two must be the same length.
         */
        private List<String> items = new ArrayList<String>();
        private List<String> subtitles = new ArrayList<String>();
        private LayoutInflater inflater;
        private Context context;

        public BatchListAdapter(Context context, List<String> items, List<String> subtitles) {
            inflater = LayoutInflater.from(context);
            this.context = context;
            this.items = items;
            this.subtitles = subtitles;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds a new two-column row on every call and swaps it into the holder's container. A
         * recycled view therefore never shows old text, at the cost of new views each time.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowHolder holder;
            if (convertView == null) {
                //布局对象的初始化
                convertView = inflater.inflate(R.layout.insertlist_item, null);
                holder = new RowHolder(
                   (LinearLayout) convertView.findViewById(R.id.mainLinearLayout));
                convertView.setTag(holder);
            } else {
                holder = (RowHolder) convertView.getTag();
            }
    
            LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT);
            LinearLayout.LayoutParams firstTextParams = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            
            LinearLayout linearLayout = new LinearLayout(getActivity());
            linearLayout.setLayoutParams(mainParams);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            TextView tv = new TextView(context);
            tv.setGravity(Gravity.CENTER);
            // setTextSize without a unit uses scaled pixels.
            tv.setTextSize(20);
            tv.setText(items.get(position));
            tv.setLayoutParams(firstTextParams);
            tv.setTextColor(Color.parseColor("#B35406"));
            TextView tv2 = new TextView(context);
            tv2.setGravity(Gravity.CENTER);
            tv2.setTextSize(20);
            tv2.setText(subtitles.get(position));
            tv2.setLayoutParams(firstTextParams);
            tv2.setTextColor(Color.parseColor("#B35406"));
            linearLayout.addView(tv);
            linearLayout.addView(tv2);

            // Cleared before adding, so the container only ever holds the current row.
            holder.rowContainer.removeAllViews();
            holder.rowContainer.addView(linearLayout);

            return convertView;
        }

        /**
         * Keeps the container found in insertlist_item so recycled views skip the lookup.
         */
        private class RowHolder {
            LinearLayout rowContainer;

            public RowHolder(LinearLayout rowContainer) {
                this.rowContainer = rowContainer;
            }
        }
    }
   //批号搜索列表适配器结束====================================>
}
