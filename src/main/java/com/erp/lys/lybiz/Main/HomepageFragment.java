/*
 * Builds a home screen of six tappable tiles from a configuration string stored in AppSettings,
 * and replaces the main content area with a query screen when a tile is tapped. onCreateView
 * clears MainActivity's fragment stack, inflates the layout and hands off to setupViews.
 * setupViews reads the page index from the "which" argument, fills the six labels from
 * MainActivity's default menu titles, gives each label an icon through getIconForItem and colors
 * the tiles through applyColorScheme. Taps go through one shared listener to openPage, which
 * matches the label text against string resources to choose the fragment and its "which" code.
 * Labels, icons and navigation are all keyed by the localized title text, so the two if-else
 * chains must stay in step.
 */
package com.erp.lys.lybiz.Main;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.erp.lys.lybiz.Business.BusinessHomeFragment;
import com.erp.lys.lybiz.Combination.CombinationQueryFragment;
import com.erp.lys.lybiz.CustomerInfo.CustomerQueryFragment;
import com.erp.lys.lybiz.Inventory.InventoryQueryFragment;
import com.erp.lys.lybiz.PickMaterial.PickMaterialQueryFragment;
import com.erp.lys.lybiz.R;
import com.erp.lys.lybiz.Seized.SeizedQueryFragment;
import com.erp.lys.lybiz.Tool.AppSettings;
import com.erp.lys.lybiz.commodity.CommodityQueryFragment2;
import com.erp.lys.lybiz.query.QuotedPriceQueryFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Every field except rootView is refilled by setupViews each time the view is created, so state
 * does not carry over between view creations.
 */
public class HomepageFragment extends Fragment {
    private View rootView;

    /**
     * Page number used for every AppSettings lookup; it stays 0 when the fragment has no
     * arguments, and Bundle.getInt also yields 0 when the "which" key is absent.
     */
    private int itemIndex = 0;

    /**
     * Tile containers whose backgrounds applyColorScheme sets; the matching TextViews carry the
     * label, icon and click handling, so taps are identified by the TextView ids, not by these
     * layouts.
     */
    private LinearLayout gridLayout1, gridLayout2, gridLayout3, gridLayout4, gridLayout5, gridLayout6;
    private TextView text1, text2, text3, text4, text5, text6;

    /**
     * Titles for the six tiles in display order, padded with empty strings so indexes 0 to 5
     * always exist once setupViews has run.
     */
    private List<String> items = new ArrayList<>();
    private List<String> colors = new ArrayList<>();

    /**
     * Scratch field overwritten on every getIconForItem call; callers use the returned value, so
     * the field only holds the most recent icon.
     */
    private Drawable iconDrawable;
    /**
     * Icon edge length in pixels, derived from the first label's text size in setupViews;
     * getIconForItem reads it, so it must be set before any icon is built.
     */
    private int iconSize;

    /**
     * Chooses a drawable by comparing the label with localized string resources and sizes it to an
     * iconSize square. Empty padding labels and any unmatched text fall to the final branch and
     * get the nonimg drawable. Several labels share one drawable, for example the three
     * combination entries and the two inspection entries. A new menu entry needs a branch here and
     * a branch in openPage using the same string resource.
     */
    private Drawable getIconForItem(String item){
        if (item.equals(getActivity().getResources().getString(R.string.nav_customer_info))){
            iconDrawable = getResources().getDrawable(R.drawable.homepage_cust);
            // Bounds must be set because setCompoundDrawables draws the drawable with the bounds
            // it already has; a freshly loaded drawable has zero bounds and would not show.
            iconDrawable.setBounds(0, 0, iconSize, iconSize);
        }else if (item.equals(getActivity().getResources().getString(R.string.nav_manufacturer_info))){
            iconDrawable = getResources().getDrawable(R.drawable.homepage_manufacturer);
            iconDrawable.setBounds(0, 0, iconSize, iconSize);
        }else if (item.equals(getActivity().getResources().getString(R.string.nav_commodity_query))){
            iconDrawable = getResources().getDrawable(R.drawable.homepage_commodity);
            iconDrawable.setBounds(0, 0, iconSize, iconSize);
        }else if (item.equals(getActivity().getResources().getString(R.string.nav_quoted_price))){
            iconDrawable = getResources().getDrawable(R.drawable.homepage_quote);
            iconDrawable.setBounds(0, 0, iconSize, iconSize);
        }else if (item.equals(getActivity().getResources().getString(R.string.customer_orders))){
            iconDrawable = getResources().getDrawable(R.drawable.homepage_order);
            iconDrawable.setBounds(0, 0, iconSize, iconSize);
        }else if (item.equals(getActivity().getResources().getString(R.string.purchase))){
            iconDrawable = getResources().getDrawable(R.drawable.homepage_purchase);
            iconDrawable.setBounds(0, 0, iconSize, iconSize);
        }else if (item.equals(getActivity().getResources().getString(R.string.nav_seized_goods))){
            iconDrawable = getResources().getDrawable(R.drawable.homepage_inventory);
            iconDrawable.setBounds(0, 0, iconSize, iconSize);
        }else if (item.equals(getActivity().getResources().getString(R.string.seized))){
            iconDrawable = getResources().getDrawable(R.drawable.homepage_pickup);
            iconDrawable.setBounds(0, 0, iconSize, iconSize);
        }else if (item.equals(getActivity().getResources().getString(R.string.receipt_for_inspection))){
            iconDrawable = getResources().getDrawable(R.drawable.homepage_seized);
            iconDrawable.setBounds(0, 0, iconSize, iconSize);
        }else if (item.equals(getActivity().getResources().getString(R.string.manufacture_for_inspection))){
            iconDrawable = getResources().getDrawable(R.drawable.homepage_seized);
            iconDrawable.setBounds(0, 0, iconSize, iconSize);
        }else if (item.equals(getActivity().getResources().getString(R.string.factory_picking))){
            iconDrawable = getResources().getDrawable(R.drawable.homepage_pick);
            iconDrawable.setBounds(0, 0, iconSize, iconSize);
        }else if (item.equals(getActivity().getResources().getString(R.string.processing_collar_material))){
            iconDrawable = getResources().getDrawable(R.drawable.homepage_pick);
            iconDrawable.setBounds(0, 0, iconSize, iconSize);
        }else if (item.equals(getActivity().getResources().getString(R.string.oem_collar_material))){
            iconDrawable = getResources().getDrawable(R.drawable.homepage_pick);
            iconDrawable.setBounds(0, 0, iconSize, iconSize);
        }else if (item.equals(getActivity().getResources().getString(R.string.combination_factory))){
            iconDrawable = getResources().getDrawable(R.drawable.homepage_combination);
            iconDrawable.setBounds(0, 0, iconSize, iconSize);
        }else if (item.equals(getActivity().getResources().getString(R.string.combination_processing))){
            iconDrawable = getResources().getDrawable(R.drawable.homepage_combination);
            iconDrawable.setBounds(0, 0, iconSize, iconSize);
        }else if (item.equals(getActivity().getResources().getString(R.string.combination_oem))){
            iconDrawable = getResources().getDrawable(R.drawable.homepage_combination);
            iconDrawable.setBounds(0, 0, iconSize, iconSize);
        }else if (item.equals(getActivity().getResources().getString(R.string.businessmsg1))){
            iconDrawable = getResources().getDrawable(R.drawable.homepage_business);
            iconDrawable.setBounds(0, 0, iconSize, iconSize);
        }else {
            iconDrawable = getResources().getDrawable(R.drawable.nonimg);
            iconDrawable.setBounds(0, 0, iconSize, iconSize);
        }
        return iconDrawable;
    }

    /**
     * The lists are cleared first because the view may be created more than once for the same
     * instance; without clearing, the old entries would stay at indexes 0 to 5 and the new ones
     * would land past the displayed range.
     */
    private void setupViews(){
        items.clear();
        colors.clear();

        // All lookups go through rootView, so onCreateView must inflate it before this method is
        // called.
        text1 = (TextView) rootView.findViewById(R.id.grid_1);
        text2 = (TextView) rootView.findViewById(R.id.grid_2);
        text3 = (TextView) rootView.findViewById(R.id.grid_3);
        text4 = (TextView) rootView.findViewById(R.id.grid_4);
        text5 = (TextView) rootView.findViewById(R.id.grid_5);
        text6 = (TextView) rootView.findViewById(R.id.grid_6);

        gridLayout1 = (LinearLayout) rootView.findViewById(R.id.grid_1_layout);
        gridLayout2 = (LinearLayout) rootView.findViewById(R.id.grid_2_layout);
        gridLayout3 = (LinearLayout) rootView.findViewById(R.id.grid_3_layout);
        gridLayout4 = (LinearLayout) rootView.findViewById(R.id.grid_4_layout);
        gridLayout5 = (LinearLayout) rootView.findViewById(R.id.grid_5_layout);
        gridLayout6 = (LinearLayout) rootView.findViewById(R.id.grid_6_layout);

        Bundle args = getArguments();
        if (args != null) {
            // Selects which stored page this instance shows; the same index feeds both the grid
            // configuration and the color lookup below.
            itemIndex = args.getInt("which");
        }

        // One and a half times the label text size, each term truncated separately: a 41 px text
        // size gives 41 + 20 = 61, and a 40 px size gives 40 + 20 = 60.
        iconSize = (int)text1.getTextSize() + (int)text1.getTextSize()/2;

        // page config: "<title>@#1#@<index>@#2#@<index>..."
        MainActivity.showTitleText(AppSettings.getInstance().getHomegridId(itemIndex).split("@#1#@")[0]);

        // The part after "@#1#@" must exist, or indexing [1] throws. Each index it holds must
        // parse as an int and fall within MainActivity.getDefaultMenuTitles(). For example,
        // "Sales@#1#@3@#2#@5" gives the title "Sales" and the items nav[3] and nav[5]. Without
        // "@#2#@", the whole part is one index.
        if (AppSettings.getInstance().getHomegridId(itemIndex).split("@#1#@")[1].contains("@#2#@")){
            // Each piece maps to a menu title by position; for "3@#2#@5" the pieces are "3" and
            // "5". String.split drops a trailing empty piece, but an empty piece in the middle
            // reaches parseInt and makes it throw.
            String[] sp = AppSettings.getInstance().getHomegridId(itemIndex).split("@#1#@")[1].split("@#2#@");
            for (int m=0; m<sp.length; m++){
                items.add(MainActivity.getDefaultMenuTitles().get(Integer.parseInt(sp[m])));
            }
        }else {
            // Single-index form: the whole text after the title marker is parsed as one number and
            // yields exactly one item.
            items.add(MainActivity.getDefaultMenuTitles().get(Integer.parseInt(AppSettings.getInstance().getHomegridId(itemIndex).split("@#1#@")[1])));
        }

        // Pads to six so the fixed reads below cannot go out of range; entries beyond the sixth
        // stay in the list but are never displayed.
        while(items.size() < 6){
            items.add("");
        }

        Log.d("item_list", items.toString());

        // Tile order is fixed: items 0 to 5 go to grid_1 through grid_6 in that order.
        text1.setText(items.get(0));
        text2.setText(items.get(1));
        text3.setText(items.get(2));
        text4.setText(items.get(3));
        text5.setText(items.get(4));
        text6.setText(items.get(5));

        // Icons go on the top edge of each label; each call reads the text just set, so these
        // lines must come after the setText calls.
        text1.setCompoundDrawables(null, getIconForItem(text1.getText().toString()), null, null);
        text2.setCompoundDrawables(null, getIconForItem(text2.getText().toString()), null, null);
        text3.setCompoundDrawables(null, getIconForItem(text3.getText().toString()), null, null);
        text4.setCompoundDrawables(null, getIconForItem(text4.getText().toString()), null, null);
        text5.setCompoundDrawables(null, getIconForItem(text5.getText().toString()), null, null);
        text6.setCompoundDrawables(null, getIconForItem(text6.getText().toString()), null, null);

        colors.add("#0070C0");
        colors.add("#1A616F");
        colors.add("#00B050");
        colors.add("#B35406");
        colors.add("#7030A0");
        colors.add("#485D12");

        // The background scheme is looked up with the same page index as the grid configuration,
        // so each page can carry its own scheme.
        applyColorScheme(AppSettings.getInstance().getHomegridBakColor(itemIndex));

        // One shared listener serves all six tiles and tells them apart by view id; empty tiles
        // stay clickable, but openPage ignores them.
        text1.setOnClickListener(clickListener);
        text2.setOnClickListener(clickListener);
        text3.setOnClickListener(clickListener);
        text4.setOnClickListener(clickListener);
        text5.setOnClickListener(clickListener);
        text6.setOnClickListener(clickListener);
    }

    /**
     * Colors the six tiles with two shades chosen by the stored key: the key itself goes on tiles
     * 1, 4 and 5, and a paired second shade goes on tiles 2, 3 and 6. For "#0070C0", tiles 1, 4
     * and 5 get "#0070C0" and tiles 2, 3 and 6 get "#039BE5".
     */
    private void applyColorScheme(String ColorStr){
        Log.d("ColorStr", ColorStr);
        // Matching is exact text, including letter case, so "#0070c0" has no case; a key with no
        // case leaves every background as the layout defines it.
        switch (ColorStr){
            case "#c62828" :
                gridLayout1.setBackgroundColor(Color.parseColor("#c62828"));
                gridLayout2.setBackgroundColor(Color.parseColor("#ef5350"));
                gridLayout3.setBackgroundColor(Color.parseColor("#ef5350"));
                gridLayout4.setBackgroundColor(Color.parseColor("#c62828"));
                gridLayout5.setBackgroundColor(Color.parseColor("#c62828"));
                gridLayout6.setBackgroundColor(Color.parseColor("#ef5350"));
                break;
            case "#7030A0" :
                gridLayout1.setBackgroundColor(Color.parseColor("#7030A0"));
                gridLayout2.setBackgroundColor(Color.parseColor("#AB47BC"));
                gridLayout3.setBackgroundColor(Color.parseColor("#AB47BC"));
                gridLayout4.setBackgroundColor(Color.parseColor("#7030A0"));
                gridLayout5.setBackgroundColor(Color.parseColor("#7030A0"));
                gridLayout6.setBackgroundColor(Color.parseColor("#AB47BC"));
                break;
            case "#4527A0" :
                gridLayout1.setBackgroundColor(Color.parseColor("#4527A0"));
                gridLayout2.setBackgroundColor(Color.parseColor("#7E57C2"));
                gridLayout3.setBackgroundColor(Color.parseColor("#7E57C2"));
                gridLayout4.setBackgroundColor(Color.parseColor("#4527A0"));
                gridLayout5.setBackgroundColor(Color.parseColor("#4527A0"));
                gridLayout6.setBackgroundColor(Color.parseColor("#7E57C2"));
                break;
            case "#283593" :
                gridLayout1.setBackgroundColor(Color.parseColor("#283593"));
                gridLayout2.setBackgroundColor(Color.parseColor("#5C6BC0"));
                gridLayout3.setBackgroundColor(Color.parseColor("#5C6BC0"));
                gridLayout4.setBackgroundColor(Color.parseColor("#283593"));
                gridLayout5.setBackgroundColor(Color.parseColor("#283593"));
                gridLayout6.setBackgroundColor(Color.parseColor("#5C6BC0"));
                break;
            case "#0070C0" :
                gridLayout1.setBackgroundColor(Color.parseColor("#0070C0"));
                gridLayout2.setBackgroundColor(Color.parseColor("#039BE5"));
                gridLayout3.setBackgroundColor(Color.parseColor("#039BE5"));
                gridLayout4.setBackgroundColor(Color.parseColor("#0070C0"));
                gridLayout5.setBackgroundColor(Color.parseColor("#0070C0"));
                gridLayout6.setBackgroundColor(Color.parseColor("#039BE5"));
                break;
            case "#1A616F" :
                gridLayout1.setBackgroundColor(Color.parseColor("#1A616F"));
                gridLayout2.setBackgroundColor(Color.parseColor("#43A047"));
                gridLayout3.setBackgroundColor(Color.parseColor("#43A047"));
                gridLayout4.setBackgroundColor(Color.parseColor("#1A616F"));
                gridLayout5.setBackgroundColor(Color.parseColor("#1A616F"));
                gridLayout6.setBackgroundColor(Color.parseColor("#43A047"));
                break;
            case "#00B050" :
                gridLayout1.setBackgroundColor(Color.parseColor("#00B050"));
                gridLayout2.setBackgroundColor(Color.parseColor("#689F38"));
                gridLayout3.setBackgroundColor(Color.parseColor("#689F38"));
                gridLayout4.setBackgroundColor(Color.parseColor("#00B050"));
                gridLayout5.setBackgroundColor(Color.parseColor("#00B050"));
                gridLayout6.setBackgroundColor(Color.parseColor("#689F38"));
                break;
            case "#485D12" :
                gridLayout1.setBackgroundColor(Color.parseColor("#485D12"));
                gridLayout2.setBackgroundColor(Color.parseColor("#C0CA33"));
                gridLayout3.setBackgroundColor(Color.parseColor("#C0CA33"));
                gridLayout4.setBackgroundColor(Color.parseColor("#485D12"));
                gridLayout5.setBackgroundColor(Color.parseColor("#485D12"));
                gridLayout6.setBackgroundColor(Color.parseColor("#C0CA33"));
                break;
            case "#F57F17" :
                gridLayout1.setBackgroundColor(Color.parseColor("#F57F17"));
                gridLayout2.setBackgroundColor(Color.parseColor("#FBC02D"));
                gridLayout3.setBackgroundColor(Color.parseColor("#FBC02D"));
                gridLayout4.setBackgroundColor(Color.parseColor("#F57F17"));
                gridLayout5.setBackgroundColor(Color.parseColor("#F57F17"));
                gridLayout6.setBackgroundColor(Color.parseColor("#FBC02D"));
                break;
            case "#B35406" :
                gridLayout1.setBackgroundColor(Color.parseColor("#B35406"));
                gridLayout2.setBackgroundColor(Color.parseColor("#FB8C00"));
                gridLayout3.setBackgroundColor(Color.parseColor("#FB8C00"));
                gridLayout4.setBackgroundColor(Color.parseColor("#B35406"));
                gridLayout5.setBackgroundColor(Color.parseColor("#B35406"));
                gridLayout6.setBackgroundColor(Color.parseColor("#FB8C00"));
                break;
            case "#BF360C" :
                gridLayout1.setBackgroundColor(Color.parseColor("#BF360C"));
                gridLayout2.setBackgroundColor(Color.parseColor("#FF7043"));
                gridLayout3.setBackgroundColor(Color.parseColor("#FF7043"));
                gridLayout4.setBackgroundColor(Color.parseColor("#BF360C"));
                gridLayout5.setBackgroundColor(Color.parseColor("#BF360C"));
                gridLayout6.setBackgroundColor(Color.parseColor("#FF7043"));
                break;
            case "#4E342E" :
                gridLayout1.setBackgroundColor(Color.parseColor("#4E342E"));
                gridLayout2.setBackgroundColor(Color.parseColor("#795548"));
                gridLayout3.setBackgroundColor(Color.parseColor("#795548"));
                gridLayout4.setBackgroundColor(Color.parseColor("#4E342E"));
                gridLayout5.setBackgroundColor(Color.parseColor("#4E342E"));
                gridLayout6.setBackgroundColor(Color.parseColor("#795548"));
                break;
        }
    }

    /**
     * Reads the label at tap time, so the page opened is whatever text the tile currently shows,
     * not a stored index.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.grid_1 :
                    openPage(text1.getText().toString());
                    break;
                case R.id.grid_2 :
                    openPage(text2.getText().toString());
                    break;
                case R.id.grid_3 :
                    openPage(text3.getText().toString());
                    break;
                case R.id.grid_4 :
                    openPage(text4.getText().toString());
                    break;
                case R.id.grid_5 :
                    openPage(text5.getText().toString());
                    break;
                case R.id.grid_6 :
                    openPage(text6.getText().toString());
                default:
                    break;
            }
        }
    };

    /**
     * Replaces the R.id.id_content container with the screen named by the label and passes a
     * "which" code that selects a variant inside the target fragment. For
     * QuotedPriceQueryFragment, quoted price is 0, purchase 1 and customer orders 2, which is not
     * the branch order. An empty label does nothing, which keeps the padding tiles inert.
     */
    private void openPage(String itemName){
        if (!itemName.equals("")) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            Bundle args = new Bundle();

            // Switches the drawer button to the menu_b image while away from the home page;
            // onCreateView switches it back to menu_a.
            MainActivity.getDrawerButton().setImageDrawable(getResources().getDrawable(R.mipmap.menu_b));

            // Labels come from the same resources compared here, so a config title that differs
            // from every resource string matches no branch.
            if (itemName.equals(getActivity().getResources().getString(R.string.nav_customer_info))) {
                CustomerQueryFragment content = new CustomerQueryFragment();
                args.putInt("which", 0);
                content.setArguments(args);
                transaction.replace(R.id.id_content, content);
            } else if (itemName.equals(getActivity().getResources().getString(R.string.nav_manufacturer_info))) {
                CustomerQueryFragment content = new CustomerQueryFragment();
                args.putInt("which", 1);
                content.setArguments(args);
                transaction.replace(R.id.id_content, content);
            } else if (itemName.equals(getActivity().getResources().getString(R.string.nav_commodity_query))) {
                // CommodityQueryFragment2 and BusinessHomeFragment are created without any
                // arguments Bundle.
                transaction.replace(R.id.id_content, new CommodityQueryFragment2());
            } else if (itemName.equals(getActivity().getResources().getString(R.string.nav_quoted_price))) {
                QuotedPriceQueryFragment content = new QuotedPriceQueryFragment();
                args.putInt("which", 0);
                content.setArguments(args);
                transaction.replace(R.id.id_content, content);
            } else if (itemName.equals(getActivity().getResources().getString(R.string.customer_orders))) {
                QuotedPriceQueryFragment content = new QuotedPriceQueryFragment();
                args.putInt("which", 2);
                content.setArguments(args);
                transaction.replace(R.id.id_content, content);
            } else if (itemName.equals(getActivity().getResources().getString(R.string.purchase))) {
                QuotedPriceQueryFragment content = new QuotedPriceQueryFragment();
                args.putInt("which", 1);
                content.setArguments(args);
                transaction.replace(R.id.id_content, content);
            } else if (itemName.equals(getActivity().getResources().getString(R.string.nav_seized_goods))) {
                // InventoryQueryFragment receives the empty Bundle, with no "which" code in it.
                InventoryQueryFragment content = new InventoryQueryFragment();
                content.setArguments(args);
                transaction.replace(R.id.id_content, content);
            } else if (itemName.equals(getActivity().getResources().getString(R.string.seized))) {
                SeizedQueryFragment content = new SeizedQueryFragment();
                args.putInt("which", 0);
                content.setArguments(args);
                transaction.replace(R.id.id_content, content);
            } else if (itemName.equals(getActivity().getResources().getString(R.string.receipt_for_inspection))) {
                SeizedQueryFragment content = new SeizedQueryFragment();
                args.putInt("which", 1);
                content.setArguments(args);
                transaction.replace(R.id.id_content, content);
            } else if (itemName.equals(getActivity().getResources().getString(R.string.manufacture_for_inspection))) {
                SeizedQueryFragment content = new SeizedQueryFragment();
                args.putInt("which", 2);
                content.setArguments(args);
                transaction.replace(R.id.id_content, content);
            } else if (itemName.equals(getActivity().getResources().getString(R.string.factory_picking))) {
                PickMaterialQueryFragment content = new PickMaterialQueryFragment();
                args.putInt("which", 0);
                content.setArguments(args);
                transaction.replace(R.id.id_content, content);
            } else if (itemName.equals(getActivity().getResources().getString(R.string.processing_collar_material))) {
                PickMaterialQueryFragment content = new PickMaterialQueryFragment();
                args.putInt("which", 1);
                content.setArguments(args);
                transaction.replace(R.id.id_content, content);
            } else if (itemName.equals(getActivity().getResources().getString(R.string.oem_collar_material))) {
                PickMaterialQueryFragment content = new PickMaterialQueryFragment();
                args.putInt("which", 2);
                content.setArguments(args);
                transaction.replace(R.id.id_content, content);
            } else if (itemName.equals(getActivity().getResources().getString(R.string.combination_factory))) {
                CombinationQueryFragment content = new CombinationQueryFragment();
                args.putInt("which", 0);
                content.setArguments(args);
                transaction.replace(R.id.id_content, content);
            } else if (itemName.equals(getActivity().getResources().getString(R.string.combination_processing))) {
                CombinationQueryFragment content = new CombinationQueryFragment();
                args.putInt("which", 1);
                content.setArguments(args);
                transaction.replace(R.id.id_content, content);
            } else if (itemName.equals(getActivity().getResources().getString(R.string.combination_oem))) {
                CombinationQueryFragment content = new CombinationQueryFragment();
                args.putInt("which", 2);
                content.setArguments(args);
                transaction.replace(R.id.id_content, content);
            } else if (itemName.equals(getActivity().getResources().getString(R.string.businessmsg1))) {
                transaction.replace(R.id.id_content, new BusinessHomeFragment());
            }

            // The home fragment is handed to MainActivity's stack before the commit; this
            // transaction is not added to the FragmentManager back stack. A non-empty label that
            // matches no branch still changes the drawer image, pushes this fragment and commits a
            // transaction with no operations.
            MainActivity.pushFragment(this);
            transaction.commit();
        }
    }

    /**
     * Order matters here: MainActivity's state is reset before the view is built, and setupViews
     * runs only after rootView is inflated, because every view lookup goes through it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity.showMenuButton();
        // Runs on every view creation, so each return to this page clears MainActivity's fragment
        // stack before openPage pushes again.
        MainActivity.clearFragmentStack();
        MainActivity.showMenuButton();

        MainActivity.getDrawerButton().setImageDrawable(getResources().getDrawable(R.mipmap.menu_a));
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.homepage, container, false);

        setupViews();

        return rootView;
    }
}
