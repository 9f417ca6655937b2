/*
 * A dialog for entering or editing one quote line: item code, name, unit, count, unit price and a
 * computed total. Typing or scanning a code, picking from a search list, or changing the unit sets
 * whereClause and queryValue, shows the loading dialog and starts a QueryThread. That thread calls
 * the ERP web service in steps: session pass key, item row, unit conversions, then a price
 * function. It stores the results in shared fields and posts a status to the handler, which fills
 * the inputs on the UI thread. The caller reads the entered values back through the getters once
 * the save button is pressed.
 */
package com.erp.lys.lybiz.Tool.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.erp.lys.lybiz.Main.MainActivity;
import com.erp.lys.lybiz.R;
import com.erp.lys.lybiz.Tool.AppSettings;
import com.erp.lys.lybiz.Tool.ErpWebServiceClient;
import com.erp.lys.lybiz.Tool.ServiceRequest;
import com.erp.lys.lybiz.Tool.XorCodec;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuoteInsertDialog extends Dialog {

    /**
     * Decimal-place count as text; passed to MainActivity.setDecimalFormats and also used to build
     * the "%.Nf" pattern for fetched prices.
     */
    private String unitDecimals;
    /**
     * Value sent as request.whereValue; every listener sets it just before starting a QueryThread.
     */
    private String queryValue;
    private String whereClause;
    /**
     * Item number written by QueryThread from the last returned row, then shown by the handler and
     * used for the unit and price calls.
     */
    private String fetchedNo;
    private String fetchedName;
    /**
     * Holds the item list price at first, then is replaced by the price function's response before
     * the handler formats it.
     */
    private String fetchedPrice;
    private ImageView searchImage;
    private LinearLayout unitLayout;
    private EditText nameEdit;
    private TextView unitText;
    private View contentView;
    private Button saveButton;
    private EditText codeEdit;
    private EditText countEdit;
    private EditText priceEdit;
    private ImageView codeImage;
    private TextView totalText;
    private String unit;
    private Context context;
    private static int dialogTheme = R.style.CustomDialog;
    private String priceDecimals;
    private LoadingDialog loadingDialog;
    /**
     * Conversion quantity of the shown unit; "1" for the base unit, set from the conversion dialog
     * when another unit is picked.
     */
    private String unitRate = "1";
    private String spec;
    private String customerNo = "";
    private String currency = "";
    private String initCode = "";
    private String initName = "";
    private String initUnit = "";
    private String initCount = "1";
    private String initPrice = "";
    private String initTotal = "0";
    private int billType; // 0, 1, 2 에 따라 단가 조회 구분 코드 선택 (setBillType)
    /**
     * Unit names for the current item, base unit first; rebuilt by each QueryThread and checked by
     * the unit click listener.
     */
    private List<String> unitNames = new ArrayList<>();
    /**
     * Conversion quantities in the same order as unitNames, starting with "1" for the base unit.
     */
    private List<String> unitRates2 = new ArrayList<>();
    private boolean searchSelected = false; // 아래 검색화면에서 아이템이 선택된 경우 true
    private boolean enterPressed = false; // 바코드 혹은 코드입력시 엔터누른 경우 true
    private boolean unitChosen = false; // 단위 변경한 경우 true;
    private String unitItemNo; // the item the unit was picked for
    private boolean codeFocused = false; // 품목번호(code_edt)에 포커스된경우 true;

    /**
     * Builds an empty dialog for a new line; the code, name, unit and price start empty, the count
     * starts at 1 and the total at 0.
     */
    public QuoteInsertDialog(Context context, String unitDecimals, String priceDecimals, String customerNo, String currency) {
        super(context, dialogTheme);
        this.context = context;
        this.unitDecimals = unitDecimals;
        this.priceDecimals = priceDecimals;
        this.customerNo = customerNo;
        this.currency = currency;
    }


    /**
     * Builds the dialog pre-filled from an existing line; unit is also set to initUnit so the unit
     * dialog has a starting unit before any lookup has run.
     */
    public QuoteInsertDialog(Context context,
                             String initCode, String initName, String initUnit, String initCount, String initPrice,
                             String initTotal, String unitDecimals, String priceDecimals, Boolean bn, String customerNo, String currency) {
        super(context, dialogTheme);
        this.unit = initUnit;
        this.context = context;
        this.unitDecimals = unitDecimals;
        this.priceDecimals = priceDecimals;
        this.initCode = initCode;
        this.initName = initName;
        this.initUnit = initUnit;
        this.initCount = initCount;
        this.initPrice = initPrice;
        this.initTotal = initTotal;
        this.customerNo = customerNo;
        this.currency = currency;

    }

    //입력창 및 버튼 리스너 설정
    private void bindListeners() {
        // Exactly one entry means the item has only its base unit, so a toast is shown instead of
        // the conversion dialog.
        unitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (unitNames.size() == 1) {
                    Toast.makeText(context, context.getResources().getString(R.string.no_other_unit), Toast.LENGTH_SHORT).show();
                } else {

                    final UnitConversionDialog unitDialog = new UnitConversionDialog(context, codeEdit.getText().toString().trim(), unit);
                    unitDialog.show();
                    unitDialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Picking a unit re-queries the same item by exact sk_no, so the price
                            // is fetched again for the new unit; unitItemNo ties the choice to
                            // this item.
                            queryValue = codeEdit.getText().toString().trim();
                            whereClause = "sk_no = '@v1@'";
                            unitItemNo = queryValue;
                            unitText.setText(unitDialog.getUnit(position));
                            unitRate = unitDialog.getQuantity(position);
                            unitChosen = true;
                            unitDialog.dismiss();
                            loadingDialog.show();
                            new QueryThread().start();
                        }
                    });
                }
            }
        });

        // Recomputes the total as price times count on each edit, with commas removed; for example
        // "1,200" and "3" give 3600 in priceFormat, and empty or unparsable input gives 0.
        priceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!priceEdit.getText().toString().trim().equals("") && !countEdit.getText().toString().trim().equals("")) {
                    try {
                        float m_price = Float.parseFloat(priceEdit.getText().toString().trim().replace(",", ""));
                        float m_count = Float.parseFloat(countEdit.getText().toString().trim().replace(",", ""));
                        totalText.setText(MainActivity.priceFormat.format(m_price * m_count));
                    } catch (NumberFormatException e) {
                        totalText.setText(MainActivity.priceFormat.format(0.0));
                    }
                } else {
                    totalText.setText(MainActivity.priceFormat.format(0.0));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        priceEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false lets the default action still run.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEND) {
                    if (!priceEdit.getText().toString().trim().equals("")) {

                        // Rewrites the typed price in qtyFormat once the Done or Send action
                        // fires; a value the parser cannot read throws here.
                        priceEdit.setText(MainActivity.qtyFormat.format(Float.parseFloat(priceEdit.getText().toString().trim().replace(",", ""))));

                    }
                }
                return false;
            }
        });

        priceEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Same reformatting when the price field loses focus, so a price left by tapping
                // elsewhere is also formatted.
                if (!hasFocus) {
                    if (!priceEdit.getText().toString().trim().equals("")) {
                        priceEdit.setText(MainActivity.qtyFormat.format(Float.parseFloat(priceEdit.getText().toString().trim().replace(",", ""))));
                    }
                }

            }
        });

        countEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the count empty puts back a count of 1 in rateFormat, so the total never
                // rests on an empty count.
                if (!hasFocus) {
                    if (countEdit.getText().toString().trim().equals("")) {
                        countEdit.setText(MainActivity.rateFormat.format(1.0));
                    }
                }
                // Gaining focus clears the count, so the user types a fresh number; the count
                // watcher then sets the total to 0 until a digit is entered.
                if (hasFocus) {
                    countEdit.setText("");
                }

            }
        });


        // Mirrors the price watcher so the total follows whichever of the two fields changed.
        countEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (countEdit.getText().toString().trim().equals("") || priceEdit.getText().toString().trim().equals("")) {
                    totalText.setText(MainActivity.priceFormat.format(0.0));

                } else {
                    try {
                        float m_price = Float.parseFloat(priceEdit.getText().toString().trim().replace(",", ""));
                        float m_count = Float.parseFloat(countEdit.getText().toString().trim().replace(",", ""));
                        totalText.setText(MainActivity.priceFormat.format(m_price * m_count));
                    } catch (NumberFormatException e) {
                        totalText.setText(MainActivity.priceFormat.format(0.0));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });

        //코드 입력창에서 엔터를 치거나 바코드 리더에서 스캔한 경우 검색처리함
        codeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.d("actionId", actionId + "");
                // Marks that this lookup came from Enter or a scan, so the focus loss that follows
                // does not start a second query; the handler clears the flag.
                enterPressed = true;
                // A null event comes from a soft-keyboard action and starts the lookup at once; a
                // hardware key event starts it only on ACTION_DOWN, so the key-up does not query
                // again.
                if (event == null) {
                    loadingDialog.show();
                    whereClause = "sk_no = '@v1@' or sk_bcode = '@v1@'";
                    queryValue = codeEdit.getText().toString().trim();
                    new QueryThread().start();
                } else {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        loadingDialog.show();
                        whereClause = "sk_no = '@v1@' or sk_bcode = '@v1@'";
                        queryValue = codeEdit.getText().toString().trim();
                        new QueryThread().start();
                    }
                }
                // Returning false leaves the default editor action in place.
                return false;
            }
        });
        codeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {


            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Kept for isCodeFocused, so callers can tell whether the code field has focus.
                codeFocused = hasFocus;
                // Queries only when the field loses focus with no pending list selection or Enter
                // lookup; those paths already started their own query.
                if (hasFocus || searchSelected || enterPressed) {
                    return;
                }
                Log.d("dailogBarcodeEdt", codeEdit.getText().toString());
                // An empty code starts no query, so leaving the field blank keeps the current
                // name, unit and price.
                if (!codeEdit.getText().toString().trim().equals("")) {
                    whereClause = "sk_no = '@v1@' or sk_bcode = '@v1@'";
                    queryValue = codeEdit.getText().toString().trim();
                    loadingDialog.show();
                    new QueryThread().start();
                }

            }
        });
        searchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty code, whereClause and queryValue keep what the previous lookup set
                // and are passed to the search dialog as they are.
                if (!codeEdit.getText().toString().trim().equals("")) {

                    // A leading "*" searches codes containing the rest; for example "*123" sends
                    // "123" with sk_no like '%123%' or an exact barcode.
                    if (codeEdit.getText().toString().startsWith("*")) {

                        whereClause = "sk_no like '%@v1@%' or sk_bcode = '@v1@'";
                        queryValue = codeEdit.getText().toString().trim().substring(1);

                    } else if (codeEdit.getText().toString().startsWith(AppSettings.getInstance().getPreambleSymbol())) {

                        // The app's preamble symbol as first character switches to a name search
                        // on the text after it.
                        whereClause = "sk_name like '%@v1@%'";
                        queryValue = codeEdit.getText().toString().trim().substring(1);

                    } else {


                        // Plain text matches codes that start with it, or a barcode equal to it.
                        whereClause = "sk_no like '@v1@%' or sk_bcode = '@v1@'";
                        queryValue = codeEdit.getText().toString().trim();

                    }


                }

                final ItemQueryDialog itemDialog = new ItemQueryDialog(context, whereClause, queryValue);
                itemDialog.show();
                itemDialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Copies the picked row into the inputs, with a non-empty price
                        // reformatted in qtyFormat, before the exact lookup below refreshes the
                        // price and units.
                        codeEdit.setText(itemDialog.getCode(position));
                        nameEdit.setText(itemDialog.getName(position));
                        unitText.setText(itemDialog.getUnit(position));
                        // Set before nameEdit takes focus, because that focus change makes
                        // codeEdit lose focus and would otherwise start a duplicate lookup.
                        searchSelected = true;
                        if (!itemDialog.getPrice(position).replace(",", "").equals("")) {
                            priceEdit.setText(MainActivity.qtyFormat.format(Float.parseFloat(itemDialog.getPrice(position).replace(",", ""))));
                        }
                        spec = itemDialog.getSpec(position);
                        nameEdit.requestFocus();
                        loadingDialog.show();
                        queryValue = codeEdit.getText().toString().trim();
                        whereClause = "sk_no = '@v1@'";
                        new QueryThread().start();

                        itemDialog.dismiss();
                    }
                });
            }
        });
    }


    /**
     * Runs the same exact code-or-barcode lookup as pressing Enter, for a value given by the
     * caller; onCreate must have run first, since the loading dialog is created there.
     */
    public void search(String data) {
        whereClause = "sk_no = '@v1@' or sk_bcode = '@v1@'";
        queryValue = data;
        loadingDialog.show();
        new QueryThread().start();
    }

    /**
     * The document kind the prices are asked for: 0 quote, 1 purchase order, 2 sales order.
     */
    public void setBillType(int billType) {
        this.billType = billType;
    }

    public boolean isCodeFocused() {
        return codeFocused;
    }


    public Button getSaveButton() {
        return saveButton;
    }

    public EditText getCodeEdit() {
        return codeEdit;
    }

    public String getNameText() {
        return nameEdit.getText().toString().trim();
    }

    public String getUnitText() {
        return unitText.getText().toString().trim();
    }

    public String getPriceText() {
        return priceEdit.getText().toString().trim();
    }

    public String getCountText() {
        return countEdit.getText().toString().trim();
    }

    public String getTotalText() {
        return totalText.getText().toString().trim();
    }

    public String getSpec() {
        return spec;
    }

    /**
     * Stays "1" unless a unit was picked in the conversion dialog; the handler resets it to "1"
     * after a lookup with no unit picked.
     */
    public String getUnitRate() {
        return unitRate;
    }


    // 코드, 품명, 단위, 단가 중 하나라도 비어 있으면 true

    public boolean hasMissingInput() {
        // The count is not checked, because leaving the count field empty resets it to 1.
        return codeEdit.getText().toString().trim().equals("")
                || nameEdit.getText().toString().trim().equals("")
                || unitText.getText().toString().trim().equals("")
                || priceEdit.getText().toString().trim().equals("");

    }

    public ImageView getCodeImage() {
        return codeImage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated manually and every view is looked up here, so bindListeners and
        // the public getters are usable only after the dialog has been created.
        contentView = LayoutInflater.from(context).inflate(R.layout.quote_insert_dailog, null);
        setContentView(contentView);

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Sizes the window from MainActivity's screen size; for example a 1080 by 1920 screen
        // gives a 972 by 1536 dialog.
        layoutParams.width = (int) (MainActivity.screenWidth * 0.9);
        layoutParams.height = (int) (MainActivity.screenHeight * 0.8);
        getWindow().setAttributes(layoutParams);
        loadingDialog = new LoadingDialog(context);
        searchImage = (ImageView) contentView.findViewById(R.id.search_img);
        unitLayout = (LinearLayout) contentView.findViewById(R.id.unit_layout);
        saveButton = (Button) contentView.findViewById(R.id.savebtn);
        codeEdit = (EditText) contentView.findViewById(R.id.code_edt);
        nameEdit = (EditText) contentView.findViewById(R.id.name_edt);
        unitText = (TextView) contentView.findViewById(R.id.unit_edt);
        countEdit = (EditText) contentView.findViewById(R.id.count_edt);
        priceEdit = (EditText) contentView.findViewById(R.id.price_edt);
        codeImage = (ImageView) contentView.findViewById(R.id.code_img);
        totalText = (TextView) contentView.findViewById(R.id.total_txt);

        // Focus goes to the name field when editing a line with a code, instead of the empty code
        // field of a new line.
        if (!initCode.equals("")) {
            nameEdit.requestFocus();
        }
        //소숫점 자리수 설정
        MainActivity.setDecimalFormats(unitDecimals, priceDecimals, "0");

        // Starting values are shown before bindListeners attaches the watchers, so setting them
        // does not recompute the total; the total shown is initTotal.
        codeEdit.setText(initCode);
        nameEdit.setText(initName);
        unitText.setText(initUnit);
        // The count is parsed after removing commas, so a value such as "1,000" is accepted; the
        // default "1" shows as 1 in rateFormat.
        countEdit.setText(MainActivity.rateFormat.format(Float.parseFloat(initCount.replace(",", ""))));
        // An empty price or total is kept as empty text, since there is no number to parse and
        // format.
        if (initPrice.equals("")) {
            priceEdit.setText(initPrice);
        } else {
            priceEdit.setText(MainActivity.qtyFormat.format(Float.parseFloat(initPrice.replace(",", ""))));
        }
        if (initTotal.equals("")) {
            totalText.setText(initTotal);
        } else {
            totalText.setText(MainActivity.priceFormat.format(Float.parseFloat(initTotal.replace(",", ""))));
        }
        // Listeners are bound last, after every view they use has been looked up.
        bindListeners();
    }

    /**
     * Created with no Looper argument, so it runs on the thread that built the dialog; QueryThread
     * posts here to touch views. The status code is 0 for a connection failure, 1 for no result,
     * and any other value for success.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            // The loading dialog is closed and both flags are cleared on every status, so the next
            // focus loss or Enter can query again.
            loadingDialog.dismiss();

            enterPressed = false;
            searchSelected = false;
            try {
                // Failures clear name, unit and price and return focus to the code field, so a
                // stale item is not saved under a new code.
                if (msg.obj.equals(0)) {
                    Toast.makeText(context, context.getResources().getString(R.string.connection_failed), Toast.LENGTH_SHORT).show();
                    codeEdit.requestFocus();
                    nameEdit.setText("");
                    unitText.setText("");
                    priceEdit.setText("");

                } else if (msg.obj.equals(1)) {
                    Toast.makeText(context, context.getResources().getString(R.string.no_results), Toast.LENGTH_SHORT).show();
                    codeEdit.requestFocus();
                    nameEdit.setText("");
                    unitText.setText("");
                    priceEdit.setText("");
                } else {
                    codeEdit.setText(fetchedNo);
                    nameEdit.setText(fetchedName);
                    // Without a picked unit, the unit text goes back to the item's base unit from
                    // the lookup and the rate to 1.
                    if (!unitChosen) {
                        unitChosen = false;
                        unitText.setText(unit);
                        unitRate = "1";
                    }
                    // The price uses a pattern built from unitDecimals; for example "2" gives
                    // "%.2f", so 1234.5 shows as 1234.50.
                    priceEdit.setText(String.format("%." + unitDecimals + "f", Float.parseFloat(fetchedPrice.replace(",", ""))));
                    searchSelected = false;
                }
            } catch (Exception ex) {
                // Any error here, such as a null or non-numeric fetchedPrice, is only logged and
                // leaves the fields as they were.
                Log.e("handlerException", ex.toString());
            }


        }

    };


    /**
     * Runs the whole lookup off the UI thread and reports through handler; results travel in the
     * dialog's fields, which the handler reads after the message arrives.
     */
    class QueryThread extends Thread {
        @Override
        public void run() {
            super.run();
            ServiceRequest request = new ServiceRequest();
            // A result code of 99, a negative pass key or an unreadable one all end the lookup
            // with status 0 before any data is asked for.
            ErpWebServiceClient.requestPassKeyAppFromSession(request);
            try {
                if (request.resultCode == 99 || Integer.parseInt(request.passKey) < 0) {
                    Message msg = new Message();
                    msg.obj = 0;
                    handler.sendMessage(msg);
                    return;
                }
            } catch (Exception e) {
                Log.e("Login", "Login : " + e.toString());
                Message msg = new Message();
                msg.obj = 0;
                handler.sendMessage(msg);
                return;
            }
            // Asks for code, name, spec, list price and unit of the items matching whereClause,
            // with queryValue bound as whereValue.
            request.fields = "sk_no,sk_name,sk_spec,sk_price1,sk_unit";
            request.detailFields = "";
            request.whereClause = whereClause;
            request.whereValue = queryValue;
            request.recordCount = 0;
            request.mode = "01000000000000000000";
            request.order = "";
            request.akdCode = "000000";
            com.erp.lys.lybiz.Tool.ErpWebServiceClient.dataOutForJson(request);
            if (request.resultCode == 99) {
                Message msg = new Message();
                msg.obj = 0;
                handler.sendMessage(msg);
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(request.response);
                    JSONObject DocumentElement = new JSONObject(jsonObject.getString("DocumentElement"));
                    JSONObject objectDataOut = new JSONObject(DocumentElement.getString("LYDATAOUT"));
                    // Any errnum other than "0" gives status 0; a total of "0" records gives
                    // status 1.
                    if (objectDataOut.getString("errnum").equals("0")) {
                        String itotrec = objectDataOut.getString("itotrec");
                        if (itotrec.equals("0")) {
                            Message msg = new Message();
                            msg.obj = 1;
                            handler.sendMessage(msg);
                            return;
                        }
                        String XString = DocumentElement.getString("LYDATATITLE");
                        // One record comes back as a JSON object and several as an array; with
                        // several, each row overwrites the fields, so the last row is the one
                        // used.
                        if (itotrec.equals("1")) {
                            JSONObject jsonObjectTitle = new JSONObject(XString);
                            fetchedNo = jsonObjectTitle.getString("SK_NO");
                            fetchedName = jsonObjectTitle.getString("SK_NAME");
                            fetchedPrice = jsonObjectTitle.getString("SK_PRICE1");
                            unit = jsonObjectTitle.getString("SK_UNIT");
                            // A missing spec arrives as the text "null" and is stored as an empty
                            // string.
                            if (jsonObjectTitle.getString("SK_SPEC").equals("null")) {
                                spec = "";
                            } else {
                                spec = jsonObjectTitle.getString("SK_SPEC");
                            }

                        } else {
                            JSONArray jsonArrayTitle = new JSONArray(XString);
                            for (int i = 0; i < jsonArrayTitle.length(); i++) {
                                JSONObject jsonObjectTitle = new JSONObject(jsonArrayTitle.getString(i));
                                fetchedNo = jsonObjectTitle.getString("SK_NO");
                                fetchedName = jsonObjectTitle.getString("SK_NAME");
                                fetchedPrice = jsonObjectTitle.getString("SK_PRICE1");
                                unit = jsonObjectTitle.getString("SK_UNIT");
                                if (jsonObjectTitle.getString("SK_SPEC").equals("null")) {
                                    spec = "";
                                } else {
                                    spec = jsonObjectTitle.getString("SK_SPEC");
                                }

                            }

                        }
                        Log.d("sk_spec", spec);


                    } else {
                        Message msg = new Message();
                        msg.obj = 0;
                        handler.sendMessage(msg);
                        return;
                    }
                } catch (Exception ex) {
                    // A response that cannot be parsed is reported as no result (1), not as a
                    // connection failure.
                    Log.e("TAG", "QueryListFragment LyDataOut : " + ex.toString());
                    Message msg = new Message();
                    msg.obj = 1;
                    handler.sendMessage(msg);
                    return;
                }

                // The conversion query is passed through XorCodec with the session pass key, and
                // the found item number is bound as its value.
                request.sql = XorCodec.xorTransform("select UC_AUX_U, UC_AUX_Q FROM unitconv WHERE UC_SKNO = @v1", true, request.passKey);

                request.whereValue = fetchedNo;
                //
                // 단위변환 정보 조회
                //
                ErpWebServiceClient.getAnyDataFromSession(request);
                if (request.resultCode == 99) {
                    Message msg = new Message();
                    msg.obj = 0;
                    handler.sendMessage(msg);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(request.response);
                        // Lists are rebuilt on each lookup, base unit first with rate "1"; for
                        // example a base unit EA plus a row BOX 12 gives names [EA, BOX] and rates
                        // [1, 12].
                        unitNames.clear();
                        unitRates2.clear();
                        unitNames.add(unit);
                        unitRates2.add("1");
                        // An array marker in LYDATATITLE means several conversion rows; otherwise
                        // it is parsed as one object.
                        if (jsonObject.getString("LYDATATITLE").contains("[")) {
                            JSONArray jsonArrayTitle = new JSONArray(jsonObject.getString("LYDATATITLE"));
                            for (int i = 0; i < jsonArrayTitle.length(); i++) {
                                JSONObject jsonObjectTitle = new JSONObject(jsonArrayTitle.getString(i));
                                // Rows whose quantity is the text "null" are skipped, so only
                                // units with a rate are offered.
                                if (!jsonObjectTitle.getString("UC_AUX_Q").equals("null")) {
                                    unitNames.add(jsonObjectTitle.getString("UC_AUX_U"));
                                    unitRates2.add(jsonObjectTitle.getString("UC_AUX_Q"));
                                }
                            }

                        } else {

                            JSONObject jsonObjectTitle = new JSONObject(jsonObject.getString("LYDATATITLE"));
                            if (!jsonObjectTitle.getString("UC_AUX_Q").equals("null")) {
                                unitNames.add(jsonObjectTitle.getString("UC_AUX_U"));
                                unitRates2.add(jsonObjectTitle.getString("UC_AUX_Q"));
                            }

                        }

                    } catch (Exception ex) {
                        Log.e("TAG", "QueryListFragment LyDataOut : " + ex.toString());
                        Message msg = new Message();
                        msg.obj = 1;
                        handler.sendMessage(msg);
                        return;
                    }
                    // A unit picked for one item does not carry over to another item's lookup.
                    if (!fetchedNo.equals(unitItemNo)) {
                        unitChosen = false;
                    }
                    // A billType outside 0 to 2 leaves the code empty.
                    String bType = "";
                    switch (billType) {
                        case 0:
                            bType = "0000A5";
                            break;
                        case 1:
                            bType = "0000A9";
                            break;
                        case 2:
                            bType = "0000A0";
                            break;

                    }

                    // 단가 조회
                    if (unitChosen) {

                        // Fields are joined with "@#1#@" in this order: code, customerNo, item code,
                        // unit, currency, for example
                        // bType@#1#@customerNo@#1#@fetchedNo@#1#@unit@#1#@currency.
                        request.funcString = bType + "@#1#@" + customerNo + "@#1#@" + fetchedNo + "@#1#@" + unitText.getText().toString().trim() + "@#1#@" + currency;
                    } else {

                        request.funcString = bType + "@#1#@" + customerNo + "@#1#@" + fetchedNo + "@#1#@" + unit + "@#1#@" + currency;
                    }
                    // The price call's response replaces fetchedPrice; a result code of 99 gives
                    // status 1 and the list price is not shown.
                    com.erp.lys.lybiz.Tool.ErpWebServiceClient.callFun(request);
                    if (request.resultCode == 99) {
                        Message msg = new Message();
                        msg.obj = 1;
                        handler.sendMessage(msg);
                    } else {
                        try {


                            // Success posts status 2, and the handler then shows the code, name
                            // and this price.
                            fetchedPrice = request.response;
                            Message msg = new Message();
                            msg.obj = 2;
                            handler.sendMessage(msg);
                        } catch (Exception ex) {
                            Log.e("TAG", "QueryListFragment LyDataOut : " + ex.toString());
                            Message msg = new Message();
                            msg.obj = 1;
                            handler.sendMessage(msg);
                            return;
                        }
                    }


                }

            }
        }
    }


}
