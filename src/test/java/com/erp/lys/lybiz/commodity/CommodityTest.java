/*
 * Walks the commodity query screen through MainActivity after logging in and opening it from the
 * drawer. Each test types into the search form, triggers a search by button, magnifier, Enter or
 * scanner, then waits for the list or item fragment to show before reading its views. The static
 * helpers read lists and the item's stock table and are public or package-visible so other tests
 * can reuse them. Back presses step from item to list to form, and the main looper is idled after
 * each so the fragment change has happened before the next step.
 */
package com.erp.lys.lybiz.commodity;

import static com.erp.lys.lybiz.Main.MainScreenTest.ALL;
import static com.erp.lys.lybiz.Main.MainScreenTest.clickDrawer;
import static com.erp.lys.lybiz.Main.MainScreenTest.content;
import static com.erp.lys.lybiz.Main.MainScreenTest.openMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.erp.lys.lybiz.AppTestBase;
import com.erp.lys.lybiz.Main.MainActivity;
import com.erp.lys.lybiz.R;
import com.erp.lys.lybiz.Tool.ScanActivity;
import com.erp.lys.lybiz.Tool.Views.EcoGallery;
import com.google.zxing.client.android.Intents;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Commodity search, its two lists, the scanner and the item screen, behind the licence. */
public class CommodityTest extends AppTestBase {

    private MainActivity openSearch() {
        loggedIn(ALL);
        MainActivity main = openMain();
        clickDrawer(main, R.string.nav_commodity_query);
        return main;
    }

    /** The user taps a field, which takes the focus. */
    public static void focus(Activity activity, View field) {
        // requestFocus alone is not enough; the shadow activity is also told the current focus, so
        // code that asks the activity for its focused view finds this field.
        field.requestFocus();
        shadowOf(activity).setCurrentFocus(field);
    }

    /** The user taps the number field, types and presses Enter. */
    static void enter(MainActivity main, String number) {
        EditText field = main.findViewById(R.id.commodity_edit_number);
        focus(main, field);
        field.setText(number);
        // IME_ACTION_DONE stands for the Enter key; the looper is then idled so work the action
        // posts has run before the caller checks the screen.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The codes of the rows a list shows. */
    public static List<String> rows(ListView list) {
        List<String> codes = new ArrayList<>();
        // A null adapter yields an empty list. Footer views are left out, so a list with 15 items
        // and one footer gives count 16 and the loop stops after index 14.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            codes.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return codes;
    }

    /** The user scrolls the list to its last row and flings on. */
    public static void scrollToEnd(ListView list) {
        // Selects the last data row, not a footer, then lets the scroll settle for 50 ms before
        // the fling. Needs an adapter: with none this throws.
        list.setSelection(list.getAdapter().getCount() - 1 - list.getFooterViewsCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // The fling after reaching the end is what triggers loading the next page in these tests.
        list.fling(2000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The item screen's stock table: name, code and quantity of each warehouse row. */
    static List<String> stockRows(MainActivity main) {
        ViewGroup table = main.findViewById(R.id.content_view);
        List<String> rows = new ArrayList<>();
        // Only every second child is read, starting at 0; each read row is cast and its first
        // three TextViews joined by spaces, for example "總倉 W01 700".
        for (int i = 0; i < table.getChildCount(); i += 2) {
            ViewGroup row = (ViewGroup) table.getChildAt(i);
            rows.add(((TextView) row.getChildAt(0)).getText() + " " + ((TextView) row.getChildAt(1)).getText() + " "
                    + ((TextView) row.getChildAt(2)).getText());
        }
        return rows;
    }

    private void waitForItem(MainActivity main, String code) throws Exception {
        // All three must hold: the item fragment is shown, its code matches, and the stock table
        // has rows, so a header shown before the stock arrives does not count.
        waitFor(() -> content(main) instanceof EcoGalleryFragment && code.equals(text(main, R.id.commodity_code))
                && ((ViewGroup) main.findViewById(R.id.content_view)).getChildCount() > 0);
    }

    @Test
    public void theSearchListsItsItemsPagedAndTheMagnifierAndEnterFindThemToo() throws Exception {
        MainActivity main = openSearch();
        type(main, R.id.commodity_edit_number, "P");
        focus(main, main.findViewById(R.id.commodity_edit_number));
        click(main, R.id.commodity_btn);
        waitFor(() -> "(20)".equals(text(main, R.id.cnt_txt)));
        ListView list = main.findViewById(R.id.infolistview);
        // 20 matches but only 15 rows at first; scrolling to the end loads the other 5.
        assertEquals(15, rows(list).size());
        scrollToEnd(list);
        waitFor(() -> rows(list).size() == 20);
        assertEquals("P2016", rows(list).get(19));

        // An item that no warehouse holds opens from the list with none in each, in its unit.
        list.performItemClick(null, 19, 19);
        waitForItem(main, "P2016");
        assertEquals(Arrays.asList("總倉 W01 0", "成品倉 W02 0"), stockRows(main));
        assertEquals("0  ( 個 )", text(main, R.id.qty_txt));
        // The first back returns from the item to the list, the second from the list to the search
        // form.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        // Number, spec and name together: each narrows the others.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        type(main, R.id.commodity_edit_number, "P2");
        type(main, R.id.sk_spec_edt, "A1");
        type(main, R.id.sk_name_edt, "文具 1");
        focus(main, main.findViewById(R.id.sk_name_edt));
        click(main, R.id.commodity_btn);
        waitFor(() -> "(7)".equals(text(main, R.id.cnt_txt)));
        assertEquals(Arrays.asList("P2010", "P2011", "P2012", "P2013", "P2014", "P2015", "P2016"),
                rows(main.findViewById(R.id.infolistview)));

        // The magnifier lists code and name of the items whose number holds the text.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        type(main, R.id.commodity_edit_number, "*100");
        focus(main, main.findViewById(R.id.commodity_edit_number));
        click(main, R.id.img_search);
        // The magnifier opens a QueryListFragment rather than the paged list.
        waitFor(() -> content(main) instanceof QueryListFragment && "(4)".equals(text(main, R.id.cnt_txt)));
        assertEquals(Arrays.asList("P1001", "P1002", "P1003", "P1004"), rows(main.findViewById(R.id.infolistview)));

        // Enter on a number opens that item.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        enter(main, "P1003");
        waitForItem(main, "P1003");
        assertEquals("鋁合金板", text(main, R.id.commodity_name));
        assertEquals("300x200x2mm", text(main, R.id.spec_txt));
        assertEquals("85.0000", text(main, R.id.price_txt));
    }

    @Test
    public void theScannersTypedCodeAndACameraScanOpenTheItem() throws Exception {
        MainActivity main = openSearch();
        click(main, R.id.scanimg);
        Intent scanning = shadowOf(main).getNextStartedActivityForResult().intent;
        ScanActivity scanner = Robolectric.buildActivity(ScanActivity.class, scanning).setup().get();
        type(scanner, R.id.code_txt, "4710001000028");
        click(scanner, R.id.save_btn);
        waitFor(scanner::isFinishing);
        // The scanner's own result code and intent are handed back for the same intent that
        // started it. The typed code is not an item number, yet item P1002 opens.
        shadowOf(main).receiveResult(scanning, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        waitForItem(main, "P1002");
        assertEquals("六角螺帽", text(main, R.id.commodity_name));
        assertEquals("M3", text(main, R.id.spec_txt));

        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        click(main, R.id.scanimg);
        scanning = shadowOf(main).getNextStartedActivityForResult().intent;
        // This path skips ScanActivity and returns a camera result with the ZXing RESULT and
        // RESULT_FORMAT extras, here an item number.
        shadowOf(main).receiveResult(scanning, Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, "P1004").putExtra(Intents.Scan.RESULT_FORMAT, "CODE_128"));
        waitForItem(main, "P1004");
        assertEquals("電源線", text(main, R.id.commodity_name));
        assertEquals("1.8M", text(main, R.id.spec_txt));
    }

    @Test
    public void theItemShowsItsStockItsLotsAndItsPictures() throws Exception {
        MainActivity main = openSearch();
        enter(main, "P1002");
        waitForItem(main, "P1002");
        assertEquals("1.2000", text(main, R.id.price_txt));
        assertEquals(Arrays.asList("總倉 W01 700", "成品倉 W02 100"), stockRows(main));
        // The total is the sum of the warehouse rows: 700 + 100 = 800.
        assertEquals("800  ( 個 )", text(main, R.id.qty_txt));

        // A warehouse's lots.
        ((ViewGroup) main.findViewById(R.id.content_view)).getChildAt(0).performClick();
        Dialog lots = ShadowDialog.getLatestDialog();
        assertEquals("總倉  W01", ((TextView) lots.findViewById(R.id.wh_name)).getText().toString());
        ListView lotList = lots.findViewById(R.id.cmd_list);
        // The lot checked here is at adapter position 1, not 0.
        View first = lotList.getAdapter().getView(1, null, lotList);
        assertEquals("L2612B", ((TextView) first.findViewById(R.id.wh_no)).getText().toString());
        assertEquals("200", ((TextView) first.findViewById(R.id.wh_name)).getText().toString());
        lots.dismiss();

        // The lot search, its table, and cancel.
        click(main, R.id.batch_btn);
        Dialog search = ShadowDialog.getLatestDialog();
        EditText lot = search.findViewById(R.id.code_txt);
        // The leading asterisk is typed as part of the lot text; the search finds the one lot
        // L2612B.
        lot.setText("*2612");
        focus(main, lot);
        search.findViewById(R.id.img_search).performClick();
        ListView found = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        assertEquals(Arrays.asList("L2612B"), rows(found));
        found.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.current_query_lot) + "L2612B", text(main, R.id.search_txt));
        // Picking the lot filters the table to its stock: 200 + 100 gives 300, and cancel restores
        // 700 + 100 = 800.
        assertEquals(Arrays.asList("總倉 W01 200", "成品倉 W02 100"), stockRows(main));
        assertEquals("300  ( 個 )", text(main, R.id.qty_txt));
        click(main, R.id.cancel_btn);
        assertEquals(Arrays.asList("總倉 W01 700", "成品倉 W02 100"), stockRows(main));
        assertEquals("800  ( 個 )", text(main, R.id.qty_txt));

        // An item with a picture: the gallery shows it, and a tap opens the big picture.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        enter(main, "P1001");
        waitForItem(main, "P1001");
        assertEquals(Arrays.asList("總倉 W01 1000", "成品倉 W02 500"), stockRows(main));
        EcoGallery gallery = main.findViewById(R.id.gallery);
        // Each try idles the looper 100 ms, and passes only when the gallery's single picture is a
        // 64-pixel-wide bitmap.
        waitFor(() -> {   // the served 64-pixel picture, not the loader's placeholder, after its hand-over delay
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Drawable picture = gallery.getChildCount() == 1 ? ((ImageView) gallery.getChildAt(0).findViewById(R.id.imageView)).getDrawable() : null;
            return picture instanceof BitmapDrawable && ((BitmapDrawable) picture).getBitmap().getWidth() == 64;
        });
        gallery.performItemClick(gallery.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The big picture keeps the item header, and the quantity 1000 + 500 = 1500 matches the
        // two warehouse rows.
        assertTrue(content(main) instanceof BigImageFragment);
        assertEquals("不鏽鋼螺絲", text(main, R.id.commodity_name));
        assertEquals("1500  ( 個 )", text(main, R.id.qty_txt));
    }

    @Test
    public void aSearchWithoutMatchesSaysSoAndALastPageOfOneRowLoads() throws Exception {
        MainActivity main = openSearch();
        enter(main, "ZZZ");
        // With no match the screen stays on the search form and only a toast reports it.
        waitForToast(R.string.no_results);
        assertTrue(content(main) instanceof CommodityQueryFragment2);

        // Resetting the recorded toasts keeps the earlier toast from satisfying the next wait, so
        // the button search must show its own.
        ShadowToast.reset();
        type(main, R.id.commodity_edit_number, "ZZZ");
        focus(main, main.findViewById(R.id.commodity_edit_number));
        click(main, R.id.commodity_btn);
        waitFor(() -> content(main) instanceof CommodityQueryFragment2
                && main.getString(R.string.no_results).equals(ShadowToast.getTextOfLatestToast()));

        // 16 items: the second page holds one row.
        type(main, R.id.commodity_edit_number, "P2");
        focus(main, main.findViewById(R.id.commodity_edit_number));
        click(main, R.id.commodity_btn);
        // 16 matches make a first page of 15 and a last page of one row, the single-object case
        // ErpWebServiceClientTest shows.
        waitFor(() -> "(16)".equals(text(main, R.id.cnt_txt)));
        ListView list = main.findViewById(R.id.infolistview);
        scrollToEnd(list);
        waitFor(() -> rows(list).size() == 16);
        assertEquals("P2016", rows(list).get(15));
    }
}
