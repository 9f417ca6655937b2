/*
 * Checks MainActivity once a session with module flags is stored: which fragment fills the content
 * area, what the drawer lists, and what the home tiles show and open. The other screen tests
 * import the static helpers openMain, clickDrawer and content and drive the drawer the same way.
 * clickDrawer finds an item by its visible title in the expandable list adapter, turns its group
 * and child indexes into a flat position and clicks it. It then drains the main looper, so the
 * fragment switch is done before content reads the fragment manager.
 */
package com.erp.lys.lybiz.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.erp.lys.lybiz.AppTestBase;
import com.erp.lys.lybiz.R;
import com.erp.lys.lybiz.Tool.AppSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** MainActivity behind the licence: the drawer the module flags allow, the home tiles, Back. */
public class MainScreenTest extends AppTestBase {
    /** Every module on; flags are read at indexes 1..16 of split(""), so 17 characters. */
    public static final String ALL = "11111111111111111";

    /**
     * setup runs the activity through create, start and resume, so the drawer and the home
     * fragment exist when it returns. The session must be stored before this is called.
     */
    public static MainActivity openMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Collects only child titles, skipping group headers, so the list holds the items a user can
     * click.
     */
    static List<String> drawerTitles(MainActivity main) {
        ExpandableListAdapter adapter = main.getNavListView().getExpandableListAdapter();
        List<String> titles = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                titles.add((String) adapter.getChild(g, c));
            }
        }
        return titles;
    }

    /**
     * Matches the visible text against the string resource in the test's locale. If no item
     * matches, the test fails with the missing title in the message.
     */
    public static void clickDrawer(MainActivity main, int titleId) {
        String title = RuntimeEnvironment.getApplication().getString(titleId);
        ExpandableListView list = main.getNavListView();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (title.equals(adapter.getChild(g, c))) {
                    // performItemClick takes a flat list position rather than group and child
                    // indexes, hence the conversion through a packed child position.
                    int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    list.performItemClick(null, flat, 0);
                    // Draining the main looper lets the fragment transaction posted by the click
                    // run before the caller reads content.
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        throw new AssertionError("no drawer item " + title);
    }

    /**
     * Returns whatever fragment sits in the id_content container, or null when no transaction has
     * put one there.
     */
    public static Fragment content(MainActivity main) {
        return main.getFragmentManager().findFragmentById(R.id.id_content);
    }

    @Test
    public void theDrawerAndTilesOpenTheirScreensAndBackWalksHome() throws Exception {
        loggedIn(ALL);
        MainActivity main = openMain();
        assertTrue(content(main) instanceof HomeFragment);
        assertEquals(main.getString(R.string.nav_customer_info), text(main, R.id.grid_1));
        assertEquals(main.getString(R.string.nav_seized_goods), text(main, R.id.grid_6));

        // Each row pairs a drawer title with the fragment class it must put in the content area,
        // and several titles share one class. The loop ends on home, which puts the home fragment
        // back for the tile checks below.
        Object[][] items = {
                {R.string.nav_customer_info, com.erp.lys.lybiz.CustomerInfo.CustomerQueryFragment.class},
                {R.string.nav_manufacturer_info, com.erp.lys.lybiz.CustomerInfo.CustomerQueryFragment.class},
                {R.string.nav_commodity_query, com.erp.lys.lybiz.commodity.CommodityQueryFragment2.class},
                {R.string.nav_quoted_price, com.erp.lys.lybiz.query.QuotedPriceQueryFragment.class},
                {R.string.customer_orders, com.erp.lys.lybiz.query.QuotedPriceQueryFragment.class},
                {R.string.purchase, com.erp.lys.lybiz.query.QuotedPriceQueryFragment.class},
                {R.string.seized, com.erp.lys.lybiz.Seized.SeizedQueryFragment.class},
                {R.string.receipt_for_inspection, com.erp.lys.lybiz.Seized.SeizedQueryFragment.class},
                {R.string.manufacture_for_inspection, com.erp.lys.lybiz.Seized.SeizedQueryFragment.class},
                {R.string.factory_picking, com.erp.lys.lybiz.PickMaterial.PickMaterialQueryFragment.class},
                {R.string.processing_collar_material, com.erp.lys.lybiz.PickMaterial.PickMaterialQueryFragment.class},
                {R.string.oem_collar_material, com.erp.lys.lybiz.PickMaterial.PickMaterialQueryFragment.class},
                {R.string.combination_factory, com.erp.lys.lybiz.Combination.CombinationQueryFragment.class},
                {R.string.combination_processing, com.erp.lys.lybiz.Combination.CombinationQueryFragment.class},
                {R.string.combination_oem, com.erp.lys.lybiz.Combination.CombinationQueryFragment.class},
                {R.string.nav_seized_goods, com.erp.lys.lybiz.Inventory.InventoryQueryFragment.class},
                {R.string.businessmsg1, com.erp.lys.lybiz.Business.BusinessHomeFragment.class},
                {R.string.nav_aboutme, AboutFragment.class},
                {R.string.settings, SettingsMenuFragment.class},
                {R.string.home, HomeFragment.class},
        };
        for (Object[] item : items) {
            clickDrawer(main, (Integer) item[0]);
            // The title text is the assertion message, so a failure names the drawer item that
            // opened the wrong screen.
            assertEquals(main.getString((Integer) item[0]), item[1], content(main).getClass());
        }

        // A tile opens its screen; Back returns home, and at home Back asks before leaving.
        main.findViewById(R.id.grid_3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content(main) instanceof com.erp.lys.lybiz.commodity.CommodityQueryFragment2);
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content(main) instanceof HomeFragment);
        // The second Back happens at home, where it does not leave but shows a dialog asking
        // first.
        main.onBackPressed();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void aCustomisedGroupTileOpensItsPage() {
        loggedIn(ALL);
        // The first tile value is a custom group whose title appears on grid_1. Pressing that tile
        // opens a HomepageFragment whose first two tiles come from the group.
        AppSettings.getInstance().setHomegridIds("客戶往來@#1#@0@#2#@2", "1", "2", "5", "6", "8", "", "", true);
        MainActivity main = openMain();
        assertEquals("客戶往來", text(main, R.id.grid_1));
        main.findViewById(R.id.grid_1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content(main) instanceof HomepageFragment);
        assertEquals(main.getString(R.string.nav_customer_info), text(main, R.id.grid_1));
        assertEquals(main.getString(R.string.nav_commodity_query), text(main, R.id.grid_2));
    }

    @Test
    public void theDrawerShowsOnlyTheModulesTheFlagsAllow() {
        // Only customers (flag 8): no transactions, factory, stock count or business items.
        String flags = "00000000100000000";
        // Only the character at index 8 is 1, yet the settings entry still appears, so settings is
        // not turned off by the zero flags here.
        loggedIn(flags);
        List<String> titles = drawerTitles(openMain());
        assertTrue(titles.contains(RuntimeEnvironment.getApplication().getString(R.string.nav_customer_info)));
        assertFalse(titles.contains(RuntimeEnvironment.getApplication().getString(R.string.nav_quoted_price)));
        assertFalse(titles.contains(RuntimeEnvironment.getApplication().getString(R.string.factory_picking)));
        assertFalse(titles.contains(RuntimeEnvironment.getApplication().getString(R.string.businessmsg1)));
        assertTrue(titles.contains(RuntimeEnvironment.getApplication().getString(R.string.settings)));
    }
}
