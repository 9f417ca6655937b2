/*
 * Hosts the app's main screen. A drawer menu swaps query fragments into one content area, and a
 * static list acts as a hand-kept back stack. Barcode scan results become ERP web-service lookups:
 * onActivityResult uses the static menuMode to pick a where clause and one of three worker
 * threads. That thread gets a pass key, calls ErpWebServiceClient, copies JSON fields into
 * instance fields and posts a Message whose obj is 0, 1 or 2. resultHandler then reads those
 * fields and opens a gallery fragment or a detail activity. Callers must set menuMode, and
 * makeKind for mode 6, before starting the scanner, because both the query and the reply handling
 * read them.
 */
package com.erp.lys.lybiz.Main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.erp.lys.lybiz.R;
import com.erp.lys.lybiz.Combination.CombinationInfoActivity;
import com.erp.lys.lybiz.Combination.CombinationQueryFragment;
import com.erp.lys.lybiz.Business.BusinessHomeFragment;
import com.erp.lys.lybiz.CustomerInfo.CustomerQueryFragment;
import com.erp.lys.lybiz.Inventory.InventoryQueryFragment;
import com.erp.lys.lybiz.PickMaterial.PickMatInfoActivity;
import com.erp.lys.lybiz.PickMaterial.PickMaterialQueryFragment;
import com.erp.lys.lybiz.Seized.SeizedInfoActivity;
import com.erp.lys.lybiz.Seized.SeizedQueryFragment;
import com.erp.lys.lybiz.Tool.AppSettings;
import com.erp.lys.lybiz.Tool.ErpWebServiceClient;
import com.erp.lys.lybiz.Tool.NavDrawerActivity;
import com.erp.lys.lybiz.Tool.ServiceRequest;
import com.erp.lys.lybiz.Tool.UILApplication;
import com.erp.lys.lybiz.Tool.dialog.LoadingDialog;
import com.erp.lys.lybiz.commodity.CommodityQueryFragment2;
import com.erp.lys.lybiz.commodity.EcoGalleryFragment;
import com.erp.lys.lybiz.query.QuoteInsertFragment;
import com.erp.lys.lybiz.query.QuotedPriceInfoFragment;
import com.erp.lys.lybiz.query.QuotedPriceQueryFragment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * getNavListView, getDrawerButton, getDrawerLayout, getMenuGroupTitles, hideCountText,
 * flashTitleColor and resetTitleColorDelayed are not declared here, so they come from
 * NavDrawerActivity. getDrawerButton is called from the static showMenuButton without an instance,
 * so it is static there.
 */
public class MainActivity extends NavDrawerActivity {
    /**
     * A new HomeFragment is created on every drawer pick. It is shown directly for the home entry
     * and pushed as the back target for every other entry, so back from any menu screen lands on a
     * home screen.
     */
    private HomeFragment homeFragment;
    /**
     * SK_NO of the last item read by SkuQueryThread. It starts as "", and resultHandler treats ""
     * as no match in menuMode 1, so only a successful read makes the gallery open.
     */
    private String code = "";
    /**
     * Set by SkuQueryThread and passed to EcoGalleryFragment as sk_useph and sk_fign. hasFign is
     * false only when all four SK_FIGN columns come back as JSON null, and true when any one of
     * them has a value.
     */
    private boolean usePhone;
    private boolean hasFign;

    /**
     * Name of the scanned item. With spec and price below, it is filled by SkuQueryThread and sent
     * to EcoGalleryFragment under the keys name, spec and price.
     */
    private String itemName;

    // 規格
    private String spec;
    // 單價
    private String price;



    // 單號
    private String slipNo;
    // 日期
    private String slipDate;
    // 客戶編號
    private String customerNo;
    // 客戶名稱
    private String customerName;
    // 品號
    private String skuNo;
    // 品名
    private String skuName;
    // 幣別
    private String rateName;
    // 未稅金額
    private String totAmount;
    // 稅額
    private String taxAmount;
    // 含稅金額
    private String totalAmount;
    // 已收金額
    private String talRec;
    // 未收金額
    private String talSum;
    // 數量小數位數
    private String udec;
    // 單價小數位數
    private String tdec;
    // 金額小數位數
    private String sdec;
    // 總數量
    private String quantity;
    /**
     * wrNo, skdh, bzcNo and zcNo are filled only by MaterialQueryThread, from MP_WRNO, MP_SKDH,
     * MP_BZCNO and MP_ZCNO, with "" when the value is JSON null. They reach the pick-material or
     * combination detail screen as the mp_ extras.
     */
    private String wrNo;
    private String skdh;
    private String bzcNo;
    private String zcNo;
    // 聯絡人
    private String contact;

    /**
     * optionSeven to optionTwelve hold the six home grid item IDs, and optionOne to optionSix hold
     * the six grid background colours. All twelve are loaded from AppSettings only when the
     * settings entry is picked in the drawer, just before SettingsMenuFragment is created.
     */
    public static String optionSeven;
    public static String optionEight;
    public static String optionNine;
    public static String optionTen;
    public static String optionEleven;
    public static String optionTwelve;

    /**
     * Set in onCreate to the most recently created MainActivity. Being static, it keeps pointing
     * at that instance until another onCreate replaces it.
     */
    public static Activity currentActivity;

    /**
     * Built by setDecimalFormats and null until that method has been called. rateFormat is the
     * exception: onCreate builds it from the rate decimals setting.
     */
    public static DecimalFormat qtyFormat; // 數量小數位數
    public static DecimalFormat priceFormat; // 單價小數位數
    public static DecimalFormat amountFormat; // 金額小數位數
    public static DecimalFormat rateFormat; // 匯率小數位數

    /**
     * Pixel size of the default display, captured once in onCreate.
     */
    public static int screenWidth;
    public static int screenHeight;

    /**
     * Background colours for the six home grid cells, filled together with the ID fields above.
     */
    public static String optionOne;
    public static String optionTwo;
    public static String optionThree;
    public static String optionFour;
    public static String optionFive;
    public static String optionSix;

    /**
     * While true, a drawer pick and the back key only repeat the save-or-cancel prompt and change
     * no screen. initViews flips it.
     */
    private static boolean editMode = false; // 編輯模式
    /**
     * Read once from AppSettings in onCreate. isThousandsFormat returns it, and both onCreate and
     * setDecimalFormats use it to choose between a grouping and a plain pattern.
     */
    private static boolean useThousands = false; // 千分位顯示

    public static boolean stateFlag = false;

    /**
     * Obtained in onCreate. isNetworkAvailable and checkNetwork dereference it, so both rely on
     * onCreate having run first.
     */
    private static ConnectivityManager connectivityManager;
    /**
     * networkAvailable ends the polling loop once networkHandler finds a network. reconnecting is
     * true while the loop runs, which stops checkNetwork from starting another poller while one is
     * active. Both are volatile because the poller thread and the handler's thread read and write
     * them.
     */
    private static volatile boolean networkAvailable = false;
    private static volatile boolean reconnecting = false;

    /**
     * Set in onActivityResult before a query thread starts. It selects the akdCode and the JSON
     * key names inside SlipQueryThread and MaterialQueryThread, and goes to the detail activity as
     * the which extra.
     */
    private int queryKind = 0;
    /**
     * JSON key names that SlipQueryThread reads from each row. The defaults match queryKind 0, and
     * the thread rewrites every one of them for the current kind before parsing, so the parse
     * always uses the names of the current kind.
     */
    private String noKey = "SP_NO";
    private String dateKey = "SP_DATE";
    private String ctnoKey = "SP_CTNO";
    private String ctnameKey = "SP_CTNAME";
    private String rateKey = "SP_RATE_NM";
    private String totKey = "SP_TOT";
    private String taxKey = "SP_TAX";
    private String totalKey = "SP_TOTAL";
    private String recKey = "SP_TAL_REC";
    private String talsumKey = "SP_TALSUM";
    private String udecKey = "SP_UDEC";
    private String tdecKey = "SP_TDEC";
    private String sdecKey = "SP_SDEC";
    private String contactKey = "SP_CONTACT";
    private String swnoKey = "sd_id";

    /**
     * Negative pass-key status stored by a query thread just before it posts obj 1. resultHandler
     * tests it before msg.obj, shows the matching message and resets it to 0.
     */
    private int errorCode = 0;

    // 掃描結果的處理方式：1 商品查詢，2 報價明細，3 報價新增，
    // 4~6 單據查詢，7~9 領料，10~12 組合
    private static int menuMode = 0;
    /**
     * Created in onCreate for the current activity. It is shown when a scan starts a query thread
     * and dismissed in every resultHandler branch. showProgress and hideProgress let other screens
     * use the same dialog.
     */
    private static LoadingDialog loadingDialog;
    /**
     * Hand-kept back stack: the last entry is the fragment onBackPressed restores next. It is
     * static, so every MainActivity instance shares it. It is cleared by each drawer pick, by
     * showHome and by the login-error cases in resultHandler.
     */
    private static List<Fragment> fragmentStack = new ArrayList<Fragment>();
    /**
     * Expected to be 0, 1 or 2. In menuMode 6 it picks the MP_SLIP_FG value of the where clause
     * and the akdCode used by SlipQueryThread for kind 2. It is also passed to SeizedInfoActivity
     * as the makeKind extra.
     */
    private static int makeKind = 0;
    private static int subKind = 0;

    /**
     * Anchored at both ends, so it accepts exactly eight ASCII digits. "1234567", "123456789" and
     * "1234567A" all fail, and isValidCheckDigit then returns false.
     */
    public static final Pattern eightDigitPattern = Pattern
            .compile("^[0-9]{8}$");

    private String whereClause;
    private String paramValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of steps matters. The thousands flag must be loaded before the rate format is
        // built, and loadingDialog and connectivityManager must exist before any scan or static
        // network helper uses them.
        super.onCreate(savedInstanceState);
        inflateContentView(R.layout.main_activity);
        currentActivity = this;

        // 取得螢幕大小
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // Must come before any format is built, because isThousandsFormat returns this value and
        // is false until it is read.
        useThousands = AppSettings.getInstance().isUseThousands();
        loadingDialog = new LoadingDialog(this);

        String mask = "";
        String format = "";
        // With grouping, 12345 prints as 12,345. With the plain pattern it prints as 12345.
        if (isThousandsFormat())
            format = "#,##0";
        else
            format = "###0";

        // 匯率格式
        if (AppSettings.getInstance().getRateDecimals().equals("0")) {
            // Zero decimals keeps the integer pattern and adds no decimal point.
            rateFormat = new DecimalFormat(format);
        } else {
            // Appends one '0' per decimal place. A setting of "3" with grouping gives "#,##0.000",
            // so 1.5 prints as 1.500. Text that is not a number makes parseInt throw, and that
            // happens during onCreate.
            for (int i = 0; i < Integer.parseInt(AppSettings.getInstance()
                    .getRateDecimals()); i++) {
                mask = mask + "0";
            }
            rateFormat = new DecimalFormat(format + "." + mask);
        }


        // 取得系統網路資源連接對象參數
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Shows home with an empty back stack, so the first back press in a fresh activity opens
        // the exit dialog.
        showHome();
        // 點選指定項目事件
        getNavListView().setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // 編輯模式出現提示
                if (editMode) {
                    // In edit mode the pick is refused. The toast asks the user to save or cancel,
                    // and the drawer closes with the content left unchanged.
                    Toast.makeText(
                            MainActivity.this,
                            getResources().getString(
                                    R.string.please_select_save_or_cancel),
                            Toast.LENGTH_SHORT).show();
                    MainActivity.this.getDrawerLayout().closeDrawer(Gravity.START);
                } else {
                    hideCountText();
                    editMode = false;

                    // 軟鍵盤以平移方式調整畫面
                    getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

                    // 切換頁面
                    FragmentTransaction transaction = getFragmentManager()
                            .beginTransaction();
                    // fragmentStack is cleared right after this, so after any drawer pick the
                    // stack holds at most this one HomeFragment.
                    homeFragment = new HomeFragment();
                    fragmentStack.clear();

                    // One Bundle serves whichever branch runs. Its "which" int tells a shared
                    // fragment class which variant to show; for example, CustomerQueryFragment
                    // gets 0 for the customer entry and 1 for the manufacturer entry.
                    Bundle bundle = new Bundle();
                    // 切換Fragment
                    if (getMenuGroupTitles().get(groupPosition)
                            .get(childPosition)
                            .equals(getResources().getString(R.string.home))) {
                        // Entries are matched by their displayed title, compared against string
                        // resources. A title that matches no branch commits an empty transaction.
                        // The home entry restores the menu_a drawer icon, and every screen entry
                        // uses menu_b.
                        getDrawerButton()
                                .setImageDrawable(
                                        getResources()
                                                .getDrawable(
                                                        R.mipmap.menu_a));
                        // Home is shown and nothing is pushed, so back from here opens the exit
                        // dialog.
                        transaction
                                .replace(R.id.id_content, homeFragment);
                    } else if (getMenuGroupTitles().get(groupPosition)
                            .get(childPosition)
                            .equals(getResources().getString(R.string.nav_customer_info))) {
                        // 客戶查詢
                        getDrawerButton().setImageDrawable(
                                getResources().getDrawable(
                                        R.mipmap.menu_b));
                        CustomerQueryFragment customerQueryFragment = new CustomerQueryFragment();
                        bundle.putInt("which", 0);
                        customerQueryFragment.setArguments(bundle);
                        transaction.replace(R.id.id_content,
                                customerQueryFragment);
                        fragmentStack.add(homeFragment);
                    } else if (getMenuGroupTitles().get(groupPosition)
                            .get(childPosition)
                            .equals(getResources().getString(R.string.nav_manufacturer_info))) {
                        // 廠商查詢
                        getDrawerButton().setImageDrawable(
                                getResources().getDrawable(
                                        R.mipmap.menu_b));
                        // Same fragment class as the customer entry, told apart only by which = 1.
                        CustomerQueryFragment customerQueryFragment = new CustomerQueryFragment();
                        bundle.putInt("which", 1);
                        customerQueryFragment.setArguments(bundle);
                        transaction.replace(R.id.id_content,
                                customerQueryFragment);
                        fragmentStack.add(homeFragment);
                    } else if (getMenuGroupTitles().get(groupPosition)
                            .get(childPosition)
                            .equals(getResources().getString(R.string.nav_commodity_query))) {
                        // 商品查詢
                        getDrawerButton().setImageDrawable(
                                getResources().getDrawable(R.mipmap.menu_b));
                        // CommodityQueryFragment2 is given no arguments, and the prepared bundle
                        // stays unused on this path.
                        transaction.replace(R.id.id_content, new CommodityQueryFragment2());
                        fragmentStack.add(homeFragment);
                    } else if (getMenuGroupTitles().get(groupPosition)
                            .get(childPosition)
                            .equals(getResources().getString(R.string.nav_quoted_price))) {
                        // 報價查詢
                        getDrawerButton().setImageDrawable(
                                getResources().getDrawable(
                                        R.mipmap.menu_b));
                        // QuotedPriceQueryFragment serves three entries: which 0 for quoted
                        // prices, 2 for customer orders and 1 for purchases. The numbers do not
                        // follow the order of the branches.
                        QuotedPriceQueryFragment quotedPriceQueryFragment = new QuotedPriceQueryFragment();
                        bundle.putInt("which", 0);
                        quotedPriceQueryFragment.setArguments(bundle);
                        transaction.replace(R.id.id_content,
                                quotedPriceQueryFragment);
                        fragmentStack.add(homeFragment);
                    } else if (getMenuGroupTitles().get(groupPosition)
                            .get(childPosition)
                            .equals(getResources().getString(R.string.customer_orders))) {
                        // 訂單查詢
                        getDrawerButton().setImageDrawable(
                                getResources().getDrawable(R.mipmap.menu_b));
                        QuotedPriceQueryFragment quotedPriceQueryFragment = new QuotedPriceQueryFragment();
                        bundle.putInt("which", 2);
                        quotedPriceQueryFragment.setArguments(bundle);
                        transaction.replace(R.id.id_content,
                                quotedPriceQueryFragment);
                        fragmentStack.add(homeFragment);
                    } else if (getMenuGroupTitles().get(groupPosition)
                            .get(childPosition)
                            .equals(getResources().getString(R.string.purchase))) {
                        // 採購查詢
                        getDrawerButton().setImageDrawable(
                                getResources().getDrawable(R.mipmap.menu_b));
                        QuotedPriceQueryFragment quotedPriceQueryFragment = new QuotedPriceQueryFragment();
                        bundle.putInt("which", 1);
                        quotedPriceQueryFragment.setArguments(bundle);
                        transaction.replace(R.id.id_content,
                                quotedPriceQueryFragment);
                        fragmentStack.add(homeFragment);
                    } else if (getMenuGroupTitles().get(groupPosition).get(childPosition).equals(getResources().getString(R.string.nav_seized_goods))) {
                        getDrawerButton().setImageDrawable(getResources().getDrawable(R.mipmap.menu_b));
                        // The entry titled nav_seized_goods opens InventoryQueryFragment with the
                        // empty bundle, so that fragment receives no which value.
                        InventoryQueryFragment inventoryQueryFragment = new InventoryQueryFragment();
                        inventoryQueryFragment.setArguments(bundle);
                        transaction.replace(R.id.id_content,inventoryQueryFragment);
                        fragmentStack.add(homeFragment);
                    } else if (getMenuGroupTitles().get(groupPosition).get(childPosition).equals(getResources().getString(R.string.nav_gcm))) {
                        // This entry only shows its title as a toast. The transaction committed
                        // below is empty, and because fragmentStack was cleared above, the next
                        // back press on the unchanged content opens the exit dialog.
                        Toast.makeText(MainActivity.this,
                                getResources().getString(R.string.nav_gcm),
                                Toast.LENGTH_SHORT).show();
                    } else if (getMenuGroupTitles().get(groupPosition)
                            .get(childPosition)
                            .equals(getResources().getString(R.string.settings))) {
                        //系統設定
                        getDrawerButton().setImageDrawable(
                                getResources().getDrawable(R.mipmap.menu_b));
                        // Loads the home grid colours and IDs into the public statics before
                        // SettingsMenuFragment is created.
                        optionOne = AppSettings.getInstance().getHomegridBakColor1();
                        optionTwo = AppSettings.getInstance().getHomegridBakColor2();
                        optionThree = AppSettings.getInstance().getHomegridBakColor3();
                        optionFour = AppSettings.getInstance().getHomegridBakColor4();
                        optionFive = AppSettings.getInstance().getHomegridBakColor5();
                        optionSix = AppSettings.getInstance().getHomegridBakColor6();
                        optionSeven = AppSettings.getInstance()
                                .getHomegridId1();
                        optionEight = AppSettings.getInstance()
                                .getHomegridId2();
                        optionNine = AppSettings.getInstance().getHomegridId3();
                        optionTen = AppSettings.getInstance().getHomegridId4();
                        optionEleven = AppSettings.getInstance()
                                .getHomegridId5();
                        optionTwelve = AppSettings.getInstance()
                                .getHomegridId6();
                        // 若沒有設定首頁或為預設選項
                        if (optionSeven.equals("") && optionEight.equals("")
                                && optionNine.equals("") && optionTen.equals("")
                                && optionEleven.equals("")
                                && optionTwelve.equals("")
                                || optionSeven.equals("17")
                                && optionEight.equals("17")
                                && optionNine.equals("17")
                                && optionTen.equals("17")
                                && optionEleven.equals("17")
                                && optionTwelve.equals("17")) {
                            // 設定系統預設首頁項目
                            optionSeven = "0";
                            // Reached when all six IDs are empty or all six are "17", because &&
                            // binds tighter than ||. A mix, such as five "17" and one "", keeps
                            // the stored values. The defaults become 0, 1, 2, 5, 6 and 8.
                            optionEight = "1";
                            optionNine = "2";
                            optionTen = "5";
                            optionEleven = "6";
                            optionTwelve = "8";
                        }
                        transaction.replace(R.id.id_content,
                                new SettingsMenuFragment());
                        fragmentStack.add(homeFragment);
                    } else if (getMenuGroupTitles().get(groupPosition)
                            .get(childPosition)
                            .equals(getResources().getString(R.string.nav_aboutme))) {
                        // 關於
                        getDrawerButton().setImageDrawable(
                                getResources().getDrawable(R.mipmap.menu_b));
                        transaction.replace(R.id.id_content, new AboutFragment());
                        fragmentStack.add(homeFragment);
                    } else if (getMenuGroupTitles().get(groupPosition)
                            .get(childPosition)
                            .equals(getResources().getString(R.string.logout))) {
                        Toast.makeText(MainActivity.this,
                                getResources().getString(R.string.logout),
                                Toast.LENGTH_SHORT).show();
                        // Logout opens LoginActivity and finishes this activity. fragmentStack was
                        // already cleared above, and the empty transaction is still committed and
                        // the drawer closed afterwards.
                        startActivity(new Intent(MainActivity.this,
                                LoginActivity.class));
                        finish();
                    } else if (getMenuGroupTitles().get(groupPosition)
                            .get(childPosition)
                            .equals(getResources().getString(R.string.seized))) {
                        getDrawerButton().setImageDrawable(
                                getResources().getDrawable(R.mipmap.menu_b));
                        // SeizedQueryFragment, PickMaterialQueryFragment and
                        // CombinationQueryFragment each serve three entries, with which 0, 1 and 2
                        // in the order their branches appear.
                        SeizedQueryFragment seizedQueryFragment = new SeizedQueryFragment();
                        bundle.putInt("which", 0);
                        seizedQueryFragment.setArguments(bundle);
                        transaction.replace(R.id.id_content, seizedQueryFragment);
                        fragmentStack.add(homeFragment);
                    } else if (getMenuGroupTitles().get(groupPosition)
                            .get(childPosition)
                            .equals(getResources().getString(R.string.receipt_for_inspection))) {
                        getDrawerButton().setImageDrawable(
                                getResources().getDrawable(R.mipmap.menu_b));
                        SeizedQueryFragment seizedQueryFragment = new SeizedQueryFragment();
                        bundle.putInt("which", 1);
                        seizedQueryFragment.setArguments(bundle);
                        transaction.replace(R.id.id_content, seizedQueryFragment);
                        fragmentStack.add(homeFragment);
                    } else if (getMenuGroupTitles().get(groupPosition)
                            .get(childPosition)
                            .equals(getResources().getString(R.string.manufacture_for_inspection))) {
                        getDrawerButton().setImageDrawable(
                                getResources().getDrawable(R.mipmap.menu_b));
                        SeizedQueryFragment seizedQueryFragment = new SeizedQueryFragment();
                        bundle.putInt("which", 2);
                        seizedQueryFragment.setArguments(bundle);
                        transaction.replace(R.id.id_content, seizedQueryFragment);
                        fragmentStack.add(homeFragment);
                    } else if (getMenuGroupTitles().get(groupPosition)
                            .get(childPosition)
                            .equals(getResources().getString(R.string.factory_picking))) {
                        getDrawerButton().setImageDrawable(
                                getResources().getDrawable(R.mipmap.menu_b));
                        PickMaterialQueryFragment pickMaterialQueryFragment = new PickMaterialQueryFragment();
                        bundle.putInt("which", 0);
                        pickMaterialQueryFragment.setArguments(bundle);
                        transaction.replace(R.id.id_content,
                                pickMaterialQueryFragment);
                        fragmentStack.add(homeFragment);
                    } else if (getMenuGroupTitles().get(groupPosition)
                            .get(childPosition)
                            .equals(getResources().getString(R.string.processing_collar_material))) {
                        getDrawerButton().setImageDrawable(
                                getResources().getDrawable(R.mipmap.menu_b));
                        PickMaterialQueryFragment pickMaterialQueryFragment = new PickMaterialQueryFragment();
                        bundle.putInt("which", 1);
                        pickMaterialQueryFragment.setArguments(bundle);
                        transaction.replace(R.id.id_content,
                                pickMaterialQueryFragment);
                        fragmentStack.add(homeFragment);
                    } else if (getMenuGroupTitles().get(groupPosition)
                            .get(childPosition)
                            .equals(getResources().getString(R.string.oem_collar_material))) {
                        getDrawerButton().setImageDrawable(
                                getResources().getDrawable(R.mipmap.menu_b));
                        PickMaterialQueryFragment pickMaterialQueryFragment = new PickMaterialQueryFragment();
                        bundle.putInt("which", 2);
                        pickMaterialQueryFragment.setArguments(bundle);
                        transaction.replace(R.id.id_content,
                                pickMaterialQueryFragment);
                        fragmentStack.add(homeFragment);
                    } else if (getMenuGroupTitles().get(groupPosition)
                            .get(childPosition)
                            .equals(getResources().getString(R.string.combination_factory))) {
                        getDrawerButton().setImageDrawable(
                                getResources().getDrawable(R.mipmap.menu_b));
                        CombinationQueryFragment combinationQueryFragment = new CombinationQueryFragment();
                        bundle.putInt("which", 0);
                        combinationQueryFragment.setArguments(bundle);
                        transaction.replace(R.id.id_content,
                                combinationQueryFragment);
                        fragmentStack.add(homeFragment);
                    } else if (getMenuGroupTitles().get(groupPosition)
                            .get(childPosition)
                            .equals(getResources().getString(R.string.combination_processing))) {
                        getDrawerButton().setImageDrawable(
                                getResources().getDrawable(R.mipmap.menu_b));
                        CombinationQueryFragment combinationQueryFragment = new CombinationQueryFragment();
                        bundle.putInt("which", 1);
                        combinationQueryFragment.setArguments(bundle);
                        transaction.replace(R.id.id_content,
                                combinationQueryFragment);
                        fragmentStack.add(homeFragment);
                    } else if (getMenuGroupTitles().get(groupPosition)
                            .get(childPosition)
                            .equals(getResources().getString(R.string.combination_oem))) {
                        getDrawerButton().setImageDrawable(
                                getResources().getDrawable(R.mipmap.menu_b));
                        CombinationQueryFragment combinationQueryFragment = new CombinationQueryFragment();
                        bundle.putInt("which", 2);
                        combinationQueryFragment.setArguments(bundle);
                        transaction.replace(R.id.id_content,
                                combinationQueryFragment);
                        fragmentStack.add(homeFragment);
                    } else if (getMenuGroupTitles().get(groupPosition)
                            .get(childPosition)
                            .equals(getResources().getString(R.string.businessmsg1))) {
                        getDrawerButton().setImageDrawable(
                                getResources().getDrawable(R.mipmap.menu_b));
                        transaction.replace(R.id.id_content,
                                new BusinessHomeFragment());
                        fragmentStack.add(homeFragment);
                    }
                    // Every pick outside edit mode reaches this commit, including the toast-only
                    // and logout branches, whose transactions are empty.
                    transaction.commit();
                    MainActivity.this.getDrawerLayout().closeDrawer(
                            Gravity.START);
                }

                // Returning false tells ExpandableListView that the click was not consumed here.
                return false;
            }
        });
    }

    // 顯示首頁
    private void showHome() {
        fragmentStack.clear();
        this.getDrawerButton().setImageDrawable(
                getResources().getDrawable(R.mipmap.menu_a));
        FragmentTransaction transaction = this.getFragmentManager()
                .beginTransaction();
        // Uses a new HomeFragment rather than the homeFragment field, because that field is only
        // assigned in the drawer listener and is still null when onCreate calls this.
        transaction.replace(R.id.id_content, new HomeFragment());
        transaction.commit();
    }

    // 退出應用提示
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.checkout5));
        builder.setTitle(getResources().getString(R.string.checkout));
        // Not cancelable, so back or an outside tap cannot dismiss it; one of the buttons must be
        // pressed.
        builder.setCancelable(false);
        // The button labelled ok is registered as the negative button and quits: it asks
        // UILApplication to exit and then finishes this activity. The cancel-labelled positive
        // button only closes the dialog.
        builder.setNegativeButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        UILApplication.getInstance().exitApp();
                        MainActivity.this.finish();
                    }
                });
        builder.setPositiveButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    @Override
    public void onBackPressed() {
        // In edit mode back never navigates. It first closes an open drawer; otherwise it scrolls
        // the quote detail to the bottom and repeats the save-or-cancel prompt.
        if (editMode) {
            if (this.getDrawerLayout().isDrawerOpen(Gravity.START))
                this.getDrawerLayout().closeDrawer(Gravity.START);
            else {
                QuotedPriceInfoFragment.scrollToBottom();
                Toast.makeText(this, getResources().getString(R.string.please_select_save_or_cancel), Toast.LENGTH_SHORT).show();
            }
        } else {
            // 軟鍵盤以平移方式調整畫面
            this.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            // The transaction is begun on every back press outside edit mode but committed only
            // when there is a fragment to restore.
            FragmentTransaction transaction;
            transaction = this.getFragmentManager().beginTransaction();

            if (this.getDrawerLayout().isDrawerOpen(Gravity.START))
                this.getDrawerLayout().closeDrawer(Gravity.START);
            else {
                // Worked example: after the customer query is opened from the drawer, the stack is
                // [home]. The first back shows home, empties the stack and restores the menu_a
                // icon. The next back finds the stack empty and opens the exit dialog.
                if (fragmentStack.size() == 0) {
                    // 退出應用提示
                    showExitDialog();
                }
                if (fragmentStack.size() > 0) {
                    // The fragment instance that was pushed is put back as is, not recreated.
                    transaction
                            .replace(R.id.id_content,
                                    fragmentStack.get(fragmentStack.size() - 1));
                    transaction.commit();

                    // The entry removed is the one just scheduled for display, so each back press
                    // consumes exactly one entry.
                    fragmentStack.remove(fragmentStack.size() - 1);
                    if (fragmentStack.size() == 0)
                        this.getDrawerButton().setImageDrawable(
                                getResources().getDrawable(R.mipmap.menu_a));
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d("onActivityResult", "requestCode = " + requestCode + " resultCode = " + resultCode);

        // resultCode 5 brings extras for EcoGalleryFragment from another screen.
        // CommodityQueryFragment2 is pushed first, so back from the gallery lands on commodity
        // query.
        if (resultCode == 5) {
            Bundle bundle = intent.getExtras();
            pushFragment(new CommodityQueryFragment2());
            EcoGalleryFragment ecoGalleryFragment = new EcoGalleryFragment();
            FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
            transaction.replace(R.id.id_content, ecoGalleryFragment);
            ecoGalleryFragment.setArguments(bundle);
            transaction.commit();
        } else if (resultCode == 6) {
            // resultCode 6 acts exactly like the back key, including the edit-mode prompt and the
            // exit dialog when the stack is empty.
            onBackPressed();
        } else {
            // Any other result goes to ZXing's IntentIntegrator. It returns null when the request
            // was not a scan, and getContents is null when the scan was cancelled; both cases do
            // nothing.
            com.google.zxing.integration.android.IntentResult scanResult = com.google.zxing.integration.android.IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

            if (scanResult != null && scanResult.getContents() != null) {
                // Only modes 2 and 3 use this transaction. They swap in a quote fragment directly
                // with the scanned text and barcode format name, and push nothing onto
                // fragmentStack.
                FragmentTransaction transaction = this.getFragmentManager().beginTransaction();

                // menuMode is read here and again in resultHandler when the thread replies, so it
                // must not change between the scan and the reply. A value outside 1 to 12 drops
                // the scan silently.
                if (menuMode == 1) {
                    // The loading dialog stays up until resultHandler dismisses it on the thread's
                    // reply.
                    loadingDialog.show();
                    whereClause = "sk_no = '@v1@' or sk_bcode = '@v1@'";
                    paramValue = scanResult.getContents();
                    new SkuQueryThread().start();
                } else if (menuMode == 2) {
                    transaction.replace(R.id.id_content, QuotedPriceInfoFragment.newInstance(scanResult.getContents(), scanResult.getFormatName())).commit();
                } else if (menuMode == 3) {
                    transaction.replace(R.id.id_content, QuoteInsertFragment.newInstance(scanResult.getContents(), scanResult.getFormatName())).commit();
                } else if (menuMode == 4) {
                    // Modes 4 to 6 share SlipQueryThread, with queryKind 0, 1 and 2 choosing its
                    // akdCode and key names. Each clause keeps only slips whose check flags are 1.
                    // Modes 4 and 5 also exclude slips found by their sub-queries.
                    loadingDialog.show();
                    queryKind = 0;
                    whereClause = "sp_no = '@v1@' AND (SP_SLIP_FG = '2') AND (SP_WXKIND = '') AND (SP_NO NOT IN  (SELECT CHS_SPNO FROM  STKSLIP)) AND (SP_CHECK = 1) AND (SP_CHECK2 = 1)";
                    paramValue = scanResult.getContents();
                    new SlipQueryThread().start();
                } else if (menuMode == 5) {
                    loadingDialog.show();
                    queryKind = 1;
                    whereClause = "or_no = '@v1@' and or_check=1 and od_class ='1' and OD_QTY-isnull(OD_QCQTY,0) >0 and  (or_no not in (select or_no from  SORDER_CHANGE BB where BB.or_class='1' and BB.or_check<>1)) AND  isnull(od_pricefg,0)=0  and od_is_pack ='0' and od_no+'@'+cast(od_seqfld as nvarchar(10)) in (select distinct yy.od_no+'@'+cast(yy.od_seqfld as nvarchar(10)) from sorder xx inner join sorddt yy on (xx.or_no=yy.od_no and xx.or_class=yy.od_class) where xx.or_class='1' and (isnull(xx.or_role,0)=0 or (isnull(xx.or_role,0)=1 and isnull(yy.od_status,0)=0)) )";
                    paramValue = scanResult.getContents();
                    new SlipQueryThread().start();
                } else if (menuMode == 6) {
                    loadingDialog.show();
                    queryKind = 2;

                    // makeKind 0, 1 and 2 give MP_SLIP_FG '5', '9' and 'c'. There is no default
                    // case, so any other value leaves whereClause as the previous scan set it.
                    switch (makeKind) {
                        case 0: // 生産領料
                            whereClause = "mp_no = '@v1@' and (MP_SLIP_FG = '5') AND (MP_CHECK = 1) AND (MP_CHECK2 = 1) AND (ISNULL(MP_SDTE, '1900/01/01') = '1900/01/01')";
                            break;
                        case 1: // 重工領料
                            whereClause = "mp_no = '@v1@' and (MP_SLIP_FG = '9') AND (MP_CHECK = 1) AND (MP_CHECK2 = 1) AND (ISNULL(MP_SDTE, '1900/01/01') = '1900/01/01')";
                            break;
                        case 2: // 委外領料
                            whereClause = "mp_no = '@v1@' and (MP_SLIP_FG = 'c') AND (MP_CHECK = 1) AND (MP_CHECK2 = 1) AND (ISNULL(MP_SDTE, '1900/01/01') = '1900/01/01')";
                            break;
                    }

                    paramValue = scanResult.getContents();
                    new SlipQueryThread().start();
                } else if (menuMode == 7) {
                    // Modes 7 to 9 and 10 to 12 both use MaterialQueryThread, with queryKind 0, 1
                    // and 2 matching slip flags '5', '9' and 'c'. Modes 7 to 9 filter on detail
                    // rows in BMSLIPDT and open PickMatInfoActivity. Modes 10 to 12 filter on
                    // MP_QCQTY and MP_ZCNO and open CombinationInfoActivity.
                    loadingDialog.show();
                    queryKind = 0;
                    whereClause = "mp_no = '@v1@' and MP_CHECK=1 and (MP_SDTE IS NULL)  and (MP_ETDTE IS NULL) and MP_NO in (select distinct md_no from BMSLIPDT where md_slip_fg='5'  and dbo.crounds(isnull(MD_BTKNUM,0),4)<dbo.crounds((isnull(MD_AQTY,0)+isnull(MD_ABQTY,0))*isnull(MD_RQTY,1),4))";
                    paramValue = scanResult.getContents();
                    new MaterialQueryThread().start();
                } else if (menuMode == 8) {
                    loadingDialog.show();
                    queryKind = 1;
                    whereClause = "mp_no = '@v1@' and MP_CHECK=1 and (MP_SDTE IS NULL)  and (MP_ETDTE IS NULL) and MP_NO in (select distinct md_no from BMSLIPDT where md_slip_fg='9'  and dbo.crounds(isnull(MD_BTKNUM,0),4)<dbo.crounds((isnull(MD_AQTY,0)+isnull(MD_ABQTY,0))*isnull(MD_RQTY,1),4))";
                    paramValue = scanResult.getContents();
                    new MaterialQueryThread().start();
                } else if (menuMode == 9) {
                    loadingDialog.show();
                    queryKind = 2;
                    whereClause = "mp_no = '@v1@' and MP_CHECK=1 and (MP_SDTE IS NULL)  and (MP_ETDTE IS NULL) and MP_NO in (select distinct md_no from BMSLIPDT where md_slip_fg='c'  and dbo.crounds(isnull(MD_BTKNUM,0),4)<dbo.crounds((isnull(MD_AQTY,0)+isnull(MD_ABQTY,0))*isnull(MD_RQTY,1),4))";
                    paramValue = scanResult.getContents();
                    new MaterialQueryThread().start();
                } else if (menuMode == 10) {
                    loadingDialog.show();
                    queryKind = 0;
                    whereClause = "mp_no = '@v1@' and (MP_SLIP_FG='5' and MP_CHECK=1 and (MP_SDTE IS NULL)  and (MP_ETDTE IS NULL) And (Isnull(MP_QCQTY,0)=0 Or Isnull(MP_ZCNO,'')<>''))";
                    paramValue = scanResult.getContents();
                    new MaterialQueryThread().start();
                } else if (menuMode == 11) {
                    loadingDialog.show();
                    queryKind = 1;
                    whereClause = "mp_no = '@v1@' and (MP_SLIP_FG='9' and MP_CHECK=1 and (MP_SDTE IS NULL)  and (MP_ETDTE IS NULL) And (Isnull(MP_QCQTY,0)=0 Or Isnull(MP_ZCNO,'')<>''))";
                    paramValue = scanResult.getContents();
                    new MaterialQueryThread().start();
                } else if (menuMode == 12) {
                    loadingDialog.show();
                    queryKind = 2;
                    whereClause = "mp_no = '@v1@' and (MP_SLIP_FG='c' and MP_CHECK=1 and (MP_SDTE IS NULL)  and (MP_ETDTE IS NULL) And (Isnull(MP_QCQTY,0)=0 Or Isnull(MP_ZCNO,'')<>''))";
                    paramValue = scanResult.getContents();
                    new MaterialQueryThread().start();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Adds to the top of the shared back stack. The next back press shows this fragment and
     * removes it.
     */
    public static void pushFragment(Fragment fragment) {
        fragmentStack.add(fragment);
    }

    // DecimalFormat型態格式
    public static void setDecimalFormats(String quantityDecimals, String priceDecimals, String amountDecimals) {
        String mask = "";
        String format = "";

        // Reads the flag loaded in onCreate. Before onCreate has run it is false, and the plain
        // pattern is used.
        if (isThousandsFormat())
            format = "#,##0";
        else
            format = "###0";

        //數量格式
        if (quantityDecimals.equals("0")) {
            qtyFormat = new DecimalFormat(format);
        } else {
            for (int i = 0; i < Integer.parseInt(quantityDecimals); i++) {
                mask = mask + "0";
            }
            qtyFormat = new DecimalFormat(format + "." + mask);
        }

        //單價格式
        if (priceDecimals.equals("0")) {
            priceFormat = new DecimalFormat(format);
        } else {
            // mask is reset before the price and amount loops. The quantity loop starts from the
            // empty string set at the top.
            mask = "";
            for (int i = 0; i < Integer.parseInt(priceDecimals); i++) {
                mask = mask + "0";
            }
            priceFormat = new DecimalFormat(format + "." + mask);
        }

        //金額格式
        mask = "";
        if (amountDecimals.equals("0")) {
            amountFormat = new DecimalFormat(format);
        } else {
            for (int i = 0; i < Integer.parseInt(amountDecimals); i++) {
                mask = mask + "0";
            }
            amountFormat = new DecimalFormat(format + "." + mask);
        }
    }

    // 台灣統編檢查
    public static boolean isValidCheckDigit(String cn) {
        boolean negatives = false;
        // 第七碼為7時，總和加1可被10整除亦視為有效
        if (eightDigitPattern.matcher(cn).matches()) {
            // These are the weights for each position. Each product adds its tens digit plus its
            // units digit once, so 7 × 4 = 28 adds 10. Example "12345675": 1+4+3+8+5+3+10+5 = 39.
            // 39 is not a multiple of 10, but the seventh digit is 7, so 40 is also tested and the
            // number passes. "10000000" sums to 1 and fails.
            String wmn = "12121241";
            int wms = 0;
            int wmr = 0;

            for (int i = 0; i < 8; i++) {
                wmr = (((int) (cn.charAt(i) - '0') * (int) (wmn.charAt(i) - '0')));
                wms += (wmr / 10) + (wmr % 10);

                // 例外允許的7
                if ((i == 6) && (cn.charAt(i) == '7'))
                    negatives = true;
            }

            if (negatives)
                return wms % 10 == 0 || (wms + 1) % 10 == 0;
            else
                return wms % 10 == 0;
        } else {
            // Input that is not exactly eight digits fails without any sum being computed.
            return false;
        }
    }

    /**
     * Static, so the value persists across scans and screens until it is set again.
     */
    public static void setMenuMode(int menuMode) {
        MainActivity.menuMode = menuMode;
    }

    public static void setMakeKind(int makeKind) {
        MainActivity.makeKind = makeKind;
    }

    public static void setSubKind(int subKind) {
        MainActivity.subKind = subKind;
    }

    /**
     * Flips editMode rather than setting it: the first call enters edit mode and the next leaves
     * it, so calls must come in pairs.
     */
    public static void initViews() {
        if (editMode)
            editMode = false;
        else
            editMode = true;
    }

    public static boolean isThousandsFormat() {
        return useThousands;
    }

    public static int getMenuMode() {
        return menuMode;
    }

    public static int getMakeKind() {
        return makeKind;
    }

    public static int getSubKind() {
        return subKind;
    }

    /**
     * Returns the list itself, not a copy, so changes made through it alter what onBackPressed
     * restores.
     */
    public static List<Fragment> getFragmentStack() {
        return fragmentStack;
    }

    /**
     * resultHandler calls this on the -12 and -11 login errors before returning to LoginActivity.
     */
    public static void clearFragmentStack() {
        fragmentStack.clear();
    }

    /**
     * True only when an active network exists and reports itself available. On success it also
     * calls resetTitleColorDelayed and clears reconnecting. networkHandler uses the result to end
     * polling.
     */
    public static boolean isNetworkAvailable() {
        boolean isReady = false;
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isAvailable()) {
            resetTitleColorDelayed();
            isReady = true;
            reconnecting = false;
        }

        return isReady;
    }

    /**
     * showProgress and hideProgress act on the dialog of the most recently created MainActivity.
     */
    public static void showProgress() {
        loadingDialog.show();
    }

    public static void hideProgress() {
        loadingDialog.dismiss();
    }

    // 首頁狀態：選單圖示改回 menu_a
    public static void showMenuButton() {
        getDrawerButton().setImageResource(R.mipmap.menu_a);
    }

    /**
     * Returns true only for an available active network. When there is no network, or it is
     * unavailable, it marks the network as lost and, unless a poller is already running, calls
     * flashTitleColor and starts startNetworkPolling. The order of those two calls differs between
     * the two branches.
     */
    public static boolean checkNetwork() {
        boolean isReady = false;
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo == null) {
            if (!reconnecting) {
                networkAvailable = false;
                flashTitleColor();
                startNetworkPolling();
            }
        } else {
            if (networkInfo.isAvailable()) {
                resetTitleColorDelayed();
                isReady = true;
            } else {
                if (!reconnecting) {
                    networkAvailable = false;
                    startNetworkPolling();
                    flashTitleColor();
                }
            }
        }

        return isReady;
    }

    // 斷網時每5秒檢查一次網路
    private static void startNetworkPolling() {
        // Each pass sets reconnecting, posts one message to networkHandler and sleeps 5000 ms. The
        // handler sets networkAvailable from isNetworkAvailable, so the loop ends at the first
        // check after a pass that found a network. An interrupt is only logged, and the loop
        // continues.
        new Thread(new Runnable() {
            public void run() {
                while (!networkAvailable) {
                    reconnecting = true;
                    Message msg = new Message();
                    // networkHandler does not read obj; any message triggers one check.
                    msg.obj = 1;
                    networkHandler.sendMessage(msg);
                    Log.d("CheckNetWork is running", "CheckNetWork is running");

                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException ex) {
                        Log.d("InterruptedException", "InterruptedException");
                    }
                }
            }
        }).start();
    }

    /**
     * Built with the no-argument Handler constructor during static initialisation, so it runs on
     * the Looper of the thread that first loads MainActivity. The title flash and the network
     * check therefore run there, not on the poller thread.
     */
    private static Handler networkHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            flashTitleColor();
            networkAvailable = isNetworkAvailable();
        }
    };

    /**
     * Created with the activity, so replies from the query threads are handled on the activity's
     * thread. msg.obj is an Integer: 0 means the service answered with a non-zero errnum; 1 means
     * unreachable, no result or a parse failure; 2 means the result fields have been filled.
     */
    Handler resultHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // errorCode is tested before msg.obj. When a thread has stored a negative login
            // status, the loading dialog is closed, the switch below decides the outcome and the
            // message value is ignored; the code is then cleared for the next scan. -12 and -11
            // clear the shared fragment stack, return to LoginActivity and finish this activity.
            if (errorCode != 0) {
                loadingDialog.dismiss();
                switch (errorCode) {
                    case -12:
                        Toast.makeText(
                                MainActivity.this,
                                getResources().getString(
                                        R.string.connection_failed7),
                                Toast.LENGTH_SHORT).show();
                        MainActivity.clearFragmentStack();
                        startActivity(new Intent(MainActivity.this,
                                LoginActivity.class));
                        finish();
                        break;
                    case -11:
                        Toast.makeText(
                                MainActivity.this,
                                getResources().getString(
                                        R.string.connection_failed6),
                                Toast.LENGTH_SHORT).show();
                        MainActivity.clearFragmentStack();
                        startActivity(new Intent(MainActivity.this,
                                LoginActivity.class));
                        finish();
                        break;
                    case -4:
                        Toast.makeText(
                                MainActivity.this,
                                getResources().getString(
                                        R.string.connection_failed4),
                                Toast.LENGTH_SHORT).show();
                        break;
                    case -3:
                        Toast.makeText(
                                MainActivity.this,
                                getResources().getString(
                                        R.string.connection_failed3),
                                Toast.LENGTH_SHORT).show();
                        break;
                    case -2:
                        Toast.makeText(
                                MainActivity.this,
                                getResources().getString(
                                        R.string.connection_failed2),
                                Toast.LENGTH_SHORT).show();
                        break;
                    case -1:
                        Toast.makeText(
                                MainActivity.this,
                                getResources().getString(
                                        R.string.connection_failed1),
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 0:
                        Toast.makeText(
                                MainActivity.this,
                                getResources().getString(
                                        R.string.account_password_is_incorrect),
                                Toast.LENGTH_SHORT).show();
                        break;
                }
                errorCode = 0;
            } else {
                if (menuMode == 1) {
                    // equals(0) compares against the Integer that the threads autobox from an int
                    // literal.
                    if (msg.obj.equals(0)) {
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.connection_failed), Toast.LENGTH_SHORT).show();
                        loadingDialog.dismiss();
                    } else if (msg.obj.equals(1)) {
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.no_results), Toast.LENGTH_SHORT).show();
                        loadingDialog.dismiss();
                    } else {
                        if (code.equals("")) {
                            Toast.makeText(MainActivity.this, getResources().getString(R.string.no_results), Toast.LENGTH_SHORT).show();
                            loadingDialog.dismiss();
                        } else {
                            // CommodityQueryFragment2 becomes the back target, so back from the
                            // gallery returns to commodity query. The bundle carries the fields
                            // SkuQueryThread filled.
                            pushFragment(new CommodityQueryFragment2());
                            loadingDialog.dismiss();
                            FragmentTransaction transaction;
                            transaction = MainActivity.this.getFragmentManager().beginTransaction();
                            EcoGalleryFragment ecoGalleryFragment = new EcoGalleryFragment();
                            transaction.replace(R.id.id_content, ecoGalleryFragment);
                            Bundle bundle = new Bundle();
                            bundle.putString("code", code);
                            bundle.putString("name", itemName);
                            bundle.putString("price", price);
                            bundle.putBoolean("sk_fign", hasFign);
                            bundle.putBoolean("sk_useph", usePhone);
                            bundle.putString("spec", spec);
                            ecoGalleryFragment.setArguments(bundle);
                            transaction.commit();
                        }
                    }
                } else if ((menuMode == 4) || (menuMode == 5) || (menuMode == 6)) {
                    if (msg.obj.equals(0)) {
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.connection_failed), Toast.LENGTH_SHORT).show();
                        loadingDialog.dismiss();
                    } else if (msg.obj.equals(1)) {
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.no_results), Toast.LENGTH_SHORT).show();
                        loadingDialog.dismiss();
                    } else {
                        // Modes 4 to 6 open SeizedInfoActivity without checking slipNo. skuNo,
                        // quantity and the mp_ fields are not sent on this path, but makeKind is.
                        loadingDialog.dismiss();
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("sp_no", slipNo);
                        bundle.putString("sp_date", slipDate);
                        bundle.putString("sp_ctno", customerNo);
                        bundle.putString("sp_ctname", customerName);
                        bundle.putString("sp_rate_nm", rateName);
                        bundle.putString("sp_tot", totAmount);
                        bundle.putString("sp_tax", taxAmount);
                        bundle.putString("sp_total", totalAmount);
                        bundle.putString("sp_tal_rec", talRec);
                        bundle.putString("sp_talsum", talSum);
                        bundle.putString("sp_udec", udec);
                        bundle.putString("sp_tdec", tdec);
                        bundle.putString("sp_sdec", sdec);
                        bundle.putString("sp_contact", contact);
                        bundle.putInt("which", queryKind);
                        bundle.putInt("makeKind", makeKind);
                        intent.putExtras(bundle);
                        intent.setClass(MainActivity.this, SeizedInfoActivity.class);
                        startActivity(intent);
                    }
                } else if ((menuMode == 7) || (menuMode == 8)
                        || (menuMode == 9) || (menuMode == 10)
                        || (menuMode == 11) || (menuMode == 12)) {
                    if (msg.obj.equals(0)) {
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.connection_failed), Toast.LENGTH_SHORT).show();
                        loadingDialog.dismiss();
                    } else if (msg.obj.equals(1)) {
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.no_results), Toast.LENGTH_SHORT).show();
                        loadingDialog.dismiss();
                    } else {
                        // An empty slipNo, which is what JSON null in MP_NO becomes, is reported
                        // as no result, and no activity opens.
                        if (slipNo.equals("")) {
                            Toast.makeText(MainActivity.this, getResources().getString(R.string.no_results), Toast.LENGTH_SHORT).show();
                            loadingDialog.dismiss();
                        } else {
                            loadingDialog.dismiss();
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("sp_no", slipNo);
                            bundle.putString("sp_date", slipDate);
                            bundle.putString("sp_ctno", customerNo);
                            bundle.putString("sp_ctname", customerName);
                            bundle.putString("sp_skno", skuNo);
                            bundle.putString("sp_skname", skuName);
                            bundle.putString("sp_rate_nm", rateName);
                            bundle.putString("sp_tot", totAmount);
                            bundle.putString("sp_tax", taxAmount);
                            bundle.putString("sp_total", totalAmount);
                            bundle.putString("sp_tal_rec", talRec);
                            bundle.putString("sp_talsum", talSum);
                            bundle.putString("sp_udec", udec);
                            bundle.putString("sp_tdec", tdec);
                            bundle.putString("sp_sdec", sdec);
                            bundle.putString("sp_qty", quantity);
                            bundle.putString("mp_wrno", wrNo);
                            bundle.putString("mp_skdh", skdh);
                            bundle.putString("mp_bzcno", bzcNo);
                            bundle.putString("mp_zcno", zcNo);
                            bundle.putString("sp_contact", contact);
                            bundle.putInt("which", queryKind);
                            intent.putExtras(bundle);

                            if ((menuMode == 7) || (menuMode == 8) || (menuMode == 9))
                                intent.setClass(MainActivity.this, PickMatInfoActivity.class);
                            else
                                intent.setClass(MainActivity.this, CombinationInfoActivity.class);

                            startActivity(intent);
                        }
                    }
                }

            }
        }
    };

    // 取得單號
    class SlipQueryThread extends Thread {
        @Override
        public void run() {
            super.run();
            // Each query thread first obtains a pass key. resultCode 99 means the service could
            // not be called and ends as obj 1, the same message as an empty result.
            ServiceRequest sr = new ServiceRequest();
            /*** 进入系统 ***/
            ErpWebServiceClient.requestPassKeyAppFromSession(sr);

            if (sr.resultCode == 99) { // 無法連線至網址(服務暫停)，無法呼叫Service
                Message msg = new Message();
                msg.obj = 1;
                resultHandler.sendMessage(msg);
                return;
            } else {
                try {
                    // Only a passKey that parses as an integer of 0 or more lets the query go on.
                    // A negative value is kept in errorCode for resultHandler, and any text that
                    // is not a number ends the run as obj 1.
                    int statusCode = Integer.parseInt(sr.passKey);
                    if (statusCode < 0) {// Process error
                        errorCode = statusCode;
                        Message msg = new Message();
                        msg.obj = 1;
                        resultHandler.sendMessage(msg);
                        return;
                    }
                } catch (Exception e) {
                    Log.e("Login", "Login : " + e.toString());
                    Message msg = new Message();
                    msg.obj = 1;
                    resultHandler.sendMessage(msg);
                    return;
                }
            }

            sr.whereClause = whereClause;
            sr.whereValue = paramValue;
            sr.recordCount = 0;
            sr.mode = "11000000000000000000";
            JSONObject obj;

            // Each kind sets its own key names (SP_, OR_ or MP_) before the parse below reads
            // them, so a kind 0 scan after a kind 1 or 2 scan reads SP_ keys again.
            switch (queryKind) {
                case 0: // 送貨
                    sr.akdCode = "0000A1";
                    sr.fields = "sp_date,sp_no,sp_ctno,sp_ctname,sp_rate_nm,sp_tot,sp_tax,sp_total,sp_tal_rec,sp_talsum,sp_udec,sp_tdec,sp_sdec,sp_contact";
                    noKey = "SP_NO";
                    dateKey = "SP_DATE";
                    ctnoKey = "SP_CTNO";
                    ctnameKey = "SP_CTNAME";
                    rateKey = "SP_RATE_NM";
                    totKey = "SP_TOT";
                    taxKey = "SP_TAX";
                    totalKey = "SP_TOTAL";
                    recKey = "SP_TAL_REC";
                    talsumKey = "SP_TALSUM";
                    udecKey = "SP_UDEC";
                    tdecKey = "SP_TDEC";
                    sdecKey = "SP_SDEC";
                    contactKey = "SP_CONTACT";
                    swnoKey = "sd_id";
                    break;
                case 1: // 出貨
                    sr.akdCode = "0000A9";
                    sr.fields = "or_date1,or_no,or_ctno,or_ctname,or_rate_nm,or_tot,or_tax,or_sum,or_tal_rec,or_talsum,or_udec,or_tdec,or_sdec,or_contact";
                    noKey = "OR_NO";
                    dateKey = "OR_DATE1";
                    ctnoKey = "OR_CTNO";
                    ctnameKey = "OR_CTNAME";
                    rateKey = "OR_RATE_NM";
                    totKey = "OR_TOT";
                    taxKey = "OR_TAX";
                    totalKey = "OR_SUM";
                    recKey = "OR_TAL_REC";
                    talsumKey = "OR_TALSUM";
                    udecKey = "OR_UDEC";
                    tdecKey = "OR_TDEC";
                    sdecKey = "OR_SDEC";
                    contactKey = "OR_CONTACT";
                    swnoKey = "od_no";
                    break;
                // Kind 2 reads MP_ columns. Customer name comes from MP_SKNO, contact from
                // MP_CTNO, and the five amount keys all point at MP_SKNM, so the amount extras on
                // this path carry that value. akdCode follows makeKind, and any value other than 0
                // or 1 gives 0000AD.
                case 2: // 生产领料
                    if (makeKind == 0) {
                        sr.akdCode = "0000AB";
                    } else if (makeKind == 1) {
                        sr.akdCode = "0000AC";
                    } else {
                        sr.akdCode = "0000AD";
                    }

                    sr.fields = "mp_date,mp_no,mp_ctno,mp_ctnm,mp_rate_nm,mp_sumcost,mp_udec,mp_sdec,mp_tdec,mp_skno,mp_sknm";
                    noKey = "MP_NO";
                    dateKey = "MP_DATE";
                    ctnoKey = "MP_CTNO";
                    ctnameKey = "MP_SKNO";
                    rateKey = "MP_RATE_NM";
                    totKey = "MP_SKNM";
                    taxKey = "MP_SKNM";
                    totalKey = "MP_SKNM";
                    recKey = "MP_SKNM";
                    talsumKey = "MP_SKNM";
                    udecKey = "MP_UDEC";
                    tdecKey = "MP_TDEC";
                    sdecKey = "MP_SDEC";
                    contactKey = "MP_CTNO";
                    swnoKey = "md_swno";
                    break;
            }

            // The sort key follows the kind: sd_id, od_no or md_swno.
            sr.order = swnoKey;
            // 發出查詢請求並接收資料
            ErpWebServiceClient.dataOutForJson(sr);
            // The data call can fail the same way as the pass-key call, and is also reported as
            // obj 1.
            if (sr.resultCode == 99) {// 無法連結
                Message msg = new Message();
                msg.obj = 1;
                resultHandler.sendMessage(msg);
            } else {
                try {
                    String itotalrec = "";

                    // The response nests DocumentElement. Inside it, LYDATAOUT holds errnum and
                    // itotrec and LYDATATITLE holds the rows. Each level is read with getString
                    // and parsed again.
                    JSONObject jsonObject = new JSONObject(sr.response);
                    jsonObject = new JSONObject(
                            jsonObject.getString("DocumentElement"));

                    // 錯誤訊息內容
                    obj = new JSONObject(
                            jsonObject.getString("LYDATAOUT"));
                    // getString throws when LYDATAOUT has no errnum key, which sends the thread
                    // to the catch and obj 1. As in the other two query threads, a non-zero
                    // errnum stops the parse here and is reported as obj 0.
                    if (!obj.getString("errnum").equals("0")) {
                        Message msg = new Message();
                        msg.obj = 0;
                        resultHandler.sendMessage(msg);
                        return;
                    }
                    // 總筆數
                    itotalrec = obj.getString("itotrec");
                    String dataTitle = jsonObject.getString("LYDATATITLE");

                    JSONArray jsonarray;
                    JSONObject jsonData;

                    // 若總筆數為1，資料為單一物件
                    if (itotalrec.equals("1")) {
                        // getString returns a JSON null as the text "null", so each field maps it
                        // to "" for text or "0" for amounts and decimal counts. A missing key
                        // throws instead, and the run ends as obj 1.
                        jsonData = new JSONObject(dataTitle);
                        if (jsonData.getString(noKey).equals("null"))
                            slipNo = "";
                        else
                            slipNo = jsonData.getString(noKey);
                        if (jsonData.getString(dateKey).equals("null"))
                            slipDate = "";
                        else
                            slipDate = jsonData.getString(dateKey);
                        if (jsonData.getString(ctnoKey).equals("null"))
                            customerNo = "";
                        else
                            customerNo = jsonData.getString(ctnoKey);
                        if (jsonData.getString(ctnameKey).equals("null"))
                            customerName = "";
                        else
                            customerName = jsonData.getString(ctnameKey);
                        if (jsonData.getString(rateKey).equals("null"))
                            rateName = "";
                        else
                            rateName = jsonData.getString(rateKey);
                        if (jsonData.getString(totKey).equals("null"))
                            totAmount = "0";
                        else
                            totAmount = jsonData.getString(totKey);
                        if (jsonData.getString(taxKey).equals("null"))
                            taxAmount = "0";
                        else
                            taxAmount = jsonData.getString(taxKey);
                        if (jsonData.getString(totalKey).equals("null"))
                            totalAmount = "0";
                        else
                            totalAmount = jsonData.getString(totalKey);
                        if (jsonData.getString(recKey).equals("null"))
                            talRec = "0";
                        else
                            talRec = jsonData.getString(recKey);
                        if (jsonData.getString(talsumKey).equals(
                                "null"))
                            talSum = "0";
                        else
                            talSum = jsonData.getString(talsumKey);
                        if (jsonData.getString(udecKey).equals("null"))
                            udec = "0";
                        else
                            udec = jsonData.getString(udecKey);
                        if (jsonData.getString(tdecKey).equals("null"))
                            tdec = "0";
                        else
                            tdec = jsonData.getString(tdecKey);
                        if (jsonData.getString(sdecKey).equals("null"))
                            sdec = "0";
                        else
                            sdec = jsonData.getString(sdecKey);
                        if (jsonData.getString(contactKey).equals("null"))
                            contact = "";
                        else
                            contact = jsonData.getString(contactKey);
                    } else { // 否則逐筆讀取，保留最後一筆資料
                        // With three rows, every field ends holding the third row's value, since
                        // each pass overwrites all of them.
                        jsonarray = new JSONArray(dataTitle);
                        for (int i = 0; i < jsonarray.length(); i++) {
                            jsonData = new JSONObject(
                                    jsonarray.getString(i));
                            if (jsonData.getString(noKey).equals("null"))
                                slipNo = "";
                            else
                                slipNo = jsonData.getString(noKey);
                            if (jsonData.getString(dateKey).equals("null"))
                                slipDate = "";
                            else
                                slipDate = jsonData.getString(dateKey);
                            if (jsonData.getString(ctnoKey)
                                    .equals("null"))
                                customerNo = "";
                            else
                                customerNo = jsonData.getString(ctnoKey);
                            if (jsonData.getString(ctnameKey).equals(
                                    "null"))
                                customerName = "";
                            else
                                customerName = jsonData.getString(ctnameKey);
                            if (jsonData.getString(rateKey).equals(
                                    "null"))
                                rateName = "";
                            else
                                rateName = jsonData.getString(rateKey);
                            if (jsonData.getString(totKey).equals("null"))
                                totAmount = "0";
                            else
                                totAmount = jsonData.getString(totKey);
                            if (jsonData.getString(taxKey).equals("null"))
                                taxAmount = "0";
                            else
                                taxAmount = jsonData.getString(taxKey);
                            if (jsonData.getString(totalKey).equals(
                                    "null"))
                                totalAmount = "0";
                            else
                                totalAmount = jsonData.getString(totalKey);
                            if (jsonData.getString(recKey).equals("null"))
                                talRec = "0";
                            else
                                talRec = jsonData.getString(recKey);
                            if (jsonData.getString(talsumKey).equals(
                                    "null"))
                                talSum = "0";
                            else
                                talSum = jsonData.getString(talsumKey);
                            if (jsonData.getString(udecKey).equals(
                                    "null"))
                                udec = "0";
                            else
                                udec = jsonData.getString(udecKey);
                            if (jsonData.getString(tdecKey).equals(
                                    "null"))
                                tdec = "0";
                            else
                                tdec = jsonData.getString(tdecKey);
                            if (jsonData.getString(sdecKey).equals(
                                    "null"))
                                sdec = "0";
                            else
                                sdec = jsonData.getString(sdecKey);
                            if (jsonData.getString(contactKey).equals(
                                    "null"))
                                contact = "";
                            else
                                contact = jsonData.getString(contactKey);
                        }
                    }
                    // obj 2 is posted only after every field has been written in this run.
                    Message msg = new Message();
                    msg.obj = 2;
                    resultHandler.sendMessage(msg);
                } catch (Exception e) {
                    Log.e("TAG", "QueryListFragment LyDataOut : "
                            + e.toString());
                    Message msg = new Message();
                    msg.obj = 1;
                    resultHandler.sendMessage(msg);
                }
            }
        }
    }

    // 取得品號
    class SkuQueryThread extends Thread {
        /**
         * Same pass-key gate as SlipQueryThread, then a single item query. Unlike SlipQueryThread,
         * it checks errnum before reading itotrec and reports a count of "0" as obj 1.
         */
        @Override
        public void run() {
            super.run();

            ServiceRequest sr = new ServiceRequest();
            /*** 进入系统 ***/
            ErpWebServiceClient.requestPassKeyAppFromSession(sr);

            if (sr.resultCode == 99) { // 無法連線至網址(服務暫停)，無法呼叫Service
                Message msg = new Message();
                msg.obj = 1;
                resultHandler.sendMessage(msg);
                return;
            } else {
                try {
                    int statusCode = Integer.parseInt(sr.passKey);
                    if (statusCode < 0) {// Process error
                        errorCode = statusCode;
                        Message msg = new Message();
                        msg.obj = 1;
                        resultHandler.sendMessage(msg);
                        return;
                    }
                } catch (Exception e) {
                    Log.e("Login", "Login : " + e.toString());
                    Message msg = new Message();
                    msg.obj = 1;
                    resultHandler.sendMessage(msg);
                    return;
                }
            }

            // 查詢商品資料
            sr.akdCode = "000000";
            // whereClause from mode 1 matches the scanned text against either sk_no or sk_bcode.
            // The SK_FIGN columns in the field list are read here only to compute hasFign.
            sr.whereClause = whereClause;
            sr.whereValue = paramValue;
            sr.recordCount = 0;
            sr.mode = "01000000000000000000";
            sr.fields = "sk_no,sk_name,sk_spec,sk_price1,sk_fign,sk_fign2,sk_fign3,sk_fign4,sk_useph";
            sr.order = "";
            JSONObject obj;

            // 發出商品資料查詢請求並接收商品資料
            ErpWebServiceClient.dataOutForJson(sr);
            if (sr.resultCode == 99) {// 無法連結
                Message msg = new Message();
                msg.obj = 1;
                resultHandler.sendMessage(msg);
            } else {
                try {
                    // This local errorCode is a String and hides the int field. A non-zero errnum
                    // here is therefore posted as obj 0 and never reaches the login-error switch
                    // in resultHandler.
                    String errorCode = "";
                    String itotalrec = "";

                    JSONObject jsonObject = new JSONObject(sr.response);
                    jsonObject = new JSONObject(jsonObject.getString("DocumentElement"));

                    // 錯誤訊息內容
                    obj = new JSONObject(jsonObject.getString("LYDATAOUT"));
                    errorCode = obj.getString("errnum");

                    JSONArray jsonarray;
                    JSONObject jsonData;

                    // 資料正確
                    if (errorCode.equals("0")) {
                        // 總筆數
                        itotalrec = obj.getString("itotrec");
                        if (itotalrec.equals("0")) {
                            Message msg = new Message();
                            msg.obj = 1;
                            resultHandler.sendMessage(msg);
                        } else {
                            String dataTitle = jsonObject.getString("LYDATATITLE");

                            // 若總筆數為1，資料為單一物件
                            if (itotalrec.equals("1")) {
                                jsonData = new JSONObject(dataTitle);
                                // SK_NO, SK_NAME and SK_PRICE1 are taken without the "null" check,
                                // so a JSON null in any of them arrives as the text "null".
                                code = jsonData.getString("SK_NO");
                                itemName = jsonData.getString("SK_NAME");
                                price = jsonData.getString("SK_PRICE1");

                                // Example: if SK_FIGN2 holds a value while the other three are
                                // null, hasFign is true.
                                if (jsonData.getString("SK_FIGN").equals("null") && jsonData.getString("SK_FIGN2").equals("null") && jsonData.getString("SK_FIGN3").equals("null") && jsonData.getString("SK_FIGN4").equals("null"))
                                    hasFign = false;
                                else
                                    hasFign = true;

                                if (jsonData.getString("SK_SPEC").equals("null"))
                                    spec = "";
                                else
                                    spec = jsonData.getString("SK_SPEC");
                                // getBoolean accepts a JSON boolean or the text true or false.
                                // Anything else throws, and the scan ends as obj 1.
                                usePhone = jsonData.getBoolean("SK_USEPH");
                            } else { // 否則逐筆讀取，保留最後一筆資料
                                jsonarray = new JSONArray(dataTitle);
                                for (int i = 0; i < jsonarray.length(); i++) {
                                    jsonData = new JSONObject(jsonarray.getString(i));
                                    code = jsonData.getString("SK_NO");
                                    itemName = jsonData.getString("SK_NAME");
                                    price = jsonData.getString("SK_PRICE1");

                                    if (jsonData.getString("SK_FIGN").equals("null") && jsonData.getString("SK_FIGN2").equals("null") && jsonData.getString("SK_FIGN3").equals("null") && jsonData.getString("SK_FIGN4").equals("null"))
                                        hasFign = false;
                                    else
                                        hasFign = true;

                                    if (jsonData.getString("SK_SPEC").equals("null"))
                                        spec = "";
                                    else
                                        spec = jsonData.getString("SK_SPEC");
                                    usePhone = jsonData.getBoolean("SK_USEPH");
                                }
                            }

                            Message msg = new Message();
                            msg.obj = 2;
                            resultHandler.sendMessage(msg);
                        }
                    } else {
                        Message msg = new Message();
                        msg.obj = 0;
                        resultHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    Log.e("TAG", "QueryListFragment LyDataOut : " + e.toString());
                    Message msg = new Message();
                    msg.obj = 1;
                    resultHandler.sendMessage(msg);
                }
            }
        }
    }

    // 取得生産單據
    class MaterialQueryThread extends Thread {
        /**
         * Same pass-key gate as the other threads, then one query with a fixed MP_ field list.
         * queryKind 0, 1 and 2 pick akdCode 0000AB, 0000AC and 0000AD.
         */
        @Override
        public void run() {
            super.run();
            ServiceRequest sr = new ServiceRequest();
            /*** 进入系统 ***/
            ErpWebServiceClient.requestPassKeyAppFromSession(sr);

            if (sr.resultCode == 99) { // 無法連線至網址(服務暫停)，無法呼叫Service
                Message msg = new Message();
                msg.obj = 1;
                resultHandler.sendMessage(msg);
                return;
            } else {
                try {
                    int statusCode = Integer.parseInt(sr.passKey);
                    if (statusCode < 0) {// Process error
                        errorCode = statusCode;
                        Message msg = new Message();
                        msg.obj = 1;
                        resultHandler.sendMessage(msg);
                        return;
                    }
                } catch (Exception e) {
                    Log.e("Login", "Login : " + e.toString());
                    Message msg = new Message();
                    msg.obj = 1;
                    resultHandler.sendMessage(msg);
                    return;
                }
            }

            // 欲查詢欄位
            sr.fields = "mp_date,mp_no,mp_ctno,mp_ctnm,mp_rate_nm,mp_sumcost,mp_udec,mp_sdec,mp_tdec,mp_skno,mp_sknm,mp_aqty,mp_wrno,mp_skdh,mp_bzcno,mp_zcno";
            sr.order = "";
            // 欲查詢的條件
            sr.whereClause = whereClause;
            sr.whereValue = paramValue;
            sr.recordCount = 0;
            sr.mode = "11000000000000000000";

            JSONObject obj;

            switch (queryKind) {
                case 0: // 生产领料
                    sr.akdCode = "0000AB";
                    break;
                case 1: // 重工领料
                    sr.akdCode = "0000AC";
                    break;
                case 2: // 委外领料
                    sr.akdCode = "0000AD";
                    break;
            }

            // 發出查詢請求並接收資料
            ErpWebServiceClient.dataOutForJson(sr);
            if (sr.resultCode == 99) {// 無法連結
                Message msg = new Message();
                msg.obj = 1;
                resultHandler.sendMessage(msg);
            } else {
                try {
                    // Also a local String that hides the int field, so a non-zero errnum is posted
                    // as obj 0 and resultHandler shows connection_failed.
                    String errorCode = "";
                    String itotalrec = "";

                    JSONObject jsonObject = new JSONObject(sr.response);
                    jsonObject = new JSONObject(jsonObject.getString("DocumentElement"));

                    // 錯誤訊息內容
                    obj = new JSONObject(jsonObject.getString("LYDATAOUT"));
                    errorCode = obj.getString("errnum");
                    // 錯誤訊息
                    @SuppressWarnings("unused")
                    String errorMessage = obj.getString("itmpnm");

                    JSONArray jsonarray;
                    JSONObject jsonData;

                    // 資料正確
                    if (errorCode.equals("0")){
                        // 總筆數
                        itotalrec = obj.getString("itotrec");
                        // A count of "0" is posted as obj 1 without LYDATATITLE being read.
                        if (itotalrec.equals("0")) {
                            Message msg = new Message();
                            msg.obj = 1;
                            resultHandler.sendMessage(msg);
                        } else {
                            String dataTitle = jsonObject.getString("LYDATATITLE");

                            // 若總筆數為1，資料為單一物件
                            if (itotalrec.equals("1")) {
                                jsonData = new JSONObject(dataTitle);
                                if (jsonData.getString("MP_NO").equals("null"))
                                    slipNo = "";
                                else
                                    slipNo = jsonData.getString("MP_NO");
                                if (jsonData.getString("MP_DATE").equals("null"))
                                    slipDate = "";
                                else
                                    slipDate = jsonData.getString("MP_DATE");
                                if (jsonData.getString("MP_CTNO").equals("null"))
                                    customerNo = "";
                                else
                                    customerNo = jsonData.getString("MP_CTNO");
                                if (jsonData.getString("MP_CTNM").equals("null"))
                                    customerName = "";
                                else
                                    customerName = jsonData.getString("MP_CTNM");
                                if (jsonData.getString("MP_RATE_NM").equals(
                                        "null"))
                                    rateName = "";
                                else
                                    rateName = jsonData.getString("MP_RATE_NM");
                                // totAmount, taxAmount, totalAmount, talRec and talSum all take
                                // MP_SUMCOST, and contact repeats MP_CTNO. The detail screen
                                // therefore receives the same cost in all five amount extras.
                                if (jsonData.getString("MP_SUMCOST").equals(
                                        "null"))
                                    totAmount = "0";
                                else
                                    totAmount = jsonData.getString("MP_SUMCOST");
                                if (jsonData.getString("MP_SUMCOST").equals(
                                        "null"))
                                    taxAmount = "0";
                                else
                                    taxAmount = jsonData.getString("MP_SUMCOST");
                                if (jsonData.getString("MP_SUMCOST").equals(
                                        "null"))
                                    totalAmount = "0";
                                else
                                    totalAmount = jsonData.getString("MP_SUMCOST");
                                if (jsonData.getString("MP_SUMCOST").equals(
                                        "null"))
                                    talRec = "0";
                                else
                                    talRec = jsonData.getString("MP_SUMCOST");
                                if (jsonData.getString("MP_SUMCOST").equals(
                                        "null"))
                                    talSum = "0";
                                else
                                    talSum = jsonData.getString("MP_SUMCOST");
                                if (jsonData.getString("MP_UDEC").equals("null"))
                                    udec = "0";
                                else
                                    udec = jsonData.getString("MP_UDEC");
                                if (jsonData.getString("MP_TDEC").equals("null"))
                                    tdec = "0";
                                else
                                    tdec = jsonData.getString("MP_TDEC");
                                if (jsonData.getString("MP_SDEC").equals("null"))
                                    sdec = "0";
                                else
                                    sdec = jsonData.getString("MP_SDEC");
                                if (jsonData.getString("MP_CTNO").equals("null"))
                                    contact = "";
                                else
                                    contact = jsonData.getString("MP_CTNO");
                                if (jsonData.getString("MP_SKNO").equals("null"))
                                    skuNo = "";
                                else
                                    skuNo = jsonData.getString("MP_SKNO");
                                if (jsonData.getString("MP_SKNM").equals("null"))
                                    skuName = "";
                                else
                                    skuName = jsonData.getString("MP_SKNM");
                                // MP_AQTY becomes the sp_qty extra, and "0" when it is null.
                                if (jsonData.getString("MP_AQTY").equals("null"))
                                    quantity = "0";
                                else
                                    quantity = jsonData.getString("MP_AQTY");
                                if (jsonData.getString("MP_WRNO").equals("null"))
                                    wrNo = "";
                                else
                                    wrNo = jsonData.getString("MP_WRNO");
                                if (jsonData.getString("MP_SKDH").equals("null"))
                                    skdh = "";
                                else
                                    skdh = jsonData.getString("MP_SKDH");
                                if (jsonData.getString("MP_BZCNO")
                                        .equals("null"))
                                    bzcNo = "";
                                else
                                    bzcNo = jsonData.getString("MP_BZCNO");
                                if (jsonData.getString("MP_ZCNO").equals("null"))
                                    zcNo = "";
                                else
                                    zcNo = jsonData.getString("MP_ZCNO");
                            } else { // 否則逐筆讀取，保留最後一筆資料
                                jsonarray = new JSONArray(dataTitle);
                                for (int i = 0; i < jsonarray.length(); i++) {
                                    jsonData = new JSONObject(jsonarray.getString(i));
                                    // The rows are read the same way as the single object above,
                                    // key by key. The last row's values survive, and any missing
                                    // key ends the run as obj 1.
                                    if (jsonData.getString("MP_NO").equals("null"))
                                        slipNo = "";
                                    else
                                        slipNo = jsonData.getString("MP_NO");
                                    if (jsonData.getString("MP_DATE").equals("null"))
                                        slipDate = "";
                                    else
                                        slipDate = jsonData.getString("MP_DATE");
                                    if (jsonData.getString("MP_CTNO").equals("null"))
                                        customerNo = "";
                                    else
                                        customerNo = jsonData.getString("MP_CTNO");
                                    if (jsonData.getString("MP_CTNM").equals("null"))
                                        customerName = "";
                                    else
                                        customerName = jsonData.getString("MP_CTNM");
                                    if (jsonData.getString("MP_RATE_NM").equals("null"))
                                        rateName = "";
                                    else
                                        rateName = jsonData.getString("MP_RATE_NM");
                                    if (jsonData.getString("MP_SUMCOST").equals("null"))
                                        totAmount = "0";
                                    else
                                        totAmount = jsonData.getString("MP_SUMCOST");
                                    if (jsonData.getString("MP_SUMCOST").equals("null"))
                                        taxAmount = "0";
                                    else
                                        taxAmount = jsonData.getString("MP_SUMCOST");
                                    if (jsonData.getString("MP_SUMCOST").equals("null"))
                                        totalAmount = "0";
                                    else
                                        totalAmount = jsonData.getString("MP_SUMCOST");
                                    if (jsonData.getString("MP_SUMCOST").equals("null"))
                                        talRec = "0";
                                    else
                                        talRec = jsonData.getString("MP_SUMCOST");
                                    if (jsonData.getString("MP_SUMCOST").equals("null"))
                                        talSum = "0";
                                    else
                                        talSum = jsonData.getString("MP_SUMCOST");
                                    if (jsonData.getString("MP_UDEC").equals("null"))
                                        udec = "0";
                                    else
                                        udec = jsonData.getString("MP_UDEC");
                                    if (jsonData.getString("MP_TDEC").equals("null"))
                                        tdec = "0";
                                    else
                                        tdec = jsonData.getString("MP_TDEC");
                                    if (jsonData.getString("MP_SDEC").equals("null"))
                                        sdec = "0";
                                    else
                                        sdec = jsonData.getString("MP_SDEC");
                                    if (jsonData.getString("MP_CTNO").equals("null"))
                                        contact = "";
                                    else
                                        contact = jsonData.getString("MP_CTNO");
                                    if (jsonData.getString("MP_SKNO").equals("null"))
                                        skuNo = "";
                                    else
                                        skuNo = jsonData.getString("MP_SKNO");
                                    if (jsonData.getString("MP_SKNM").equals("null"))
                                        skuName = "";
                                    else
                                        skuName = jsonData.getString("MP_SKNM");
                                    if (jsonData.getString("MP_AQTY").equals("null"))
                                        quantity = "0";
                                    else
                                        quantity = jsonData.getString("MP_AQTY");
                                    if (jsonData.getString("MP_WRNO").equals("null"))
                                        wrNo = "";
                                    else
                                        wrNo = jsonData.getString("MP_WRNO");
                                    if (jsonData.getString("MP_SKDH")
                                            .equals("null"))
                                        skdh = "";
                                    else
                                        skdh = jsonData.getString("MP_SKDH");
                                    if (jsonData.getString("MP_BZCNO").equals(
                                            "null"))
                                        bzcNo = "";
                                    else
                                        bzcNo = jsonData.getString("MP_BZCNO");
                                    if (jsonData.getString("MP_ZCNO").equals(
                                            "null"))
                                        zcNo = "";
                                    else
                                        zcNo = jsonData.getString("MP_ZCNO");
                                }
                            }
                            // Posted after all twenty fields are written. resultHandler still
                            // rejects the result if MP_NO was null.
                            Message msg = new Message();
                            msg.obj = 2;
                            resultHandler.sendMessage(msg);

                        }
                    } else {
                        Message msg = new Message();
                        msg.obj = 0;
                        resultHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    Log.e("TAG", "QueryListFragment LyDataOut : " + e.toString());
                    Message msg = new Message();
                    msg.obj = 1;
                    resultHandler.sendMessage(msg);
                }
            }
        }
    }
}
