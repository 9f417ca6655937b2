/*
 * Robolectric tests of the combination work-order screens: the query form reached from the drawer,
 * the result list, and CombinationInfoActivity, where counts are entered and a completion is
 * saved. After each save, the tests query the test database through serverValue and serverSql to
 * check the slip header, its detail rows, warehouse stock and the work order's state. search runs
 * every query: it focuses the order-number field, then presses the query button. open taps a
 * result row, takes the activity that starts and waits for its table. count enters a code, a batch
 * and an optional count. lines reads the table back as strings such as "P1001 200.0 個 150". The
 * expectations rest on the database's prepared rows.
 */
package com.erp.lys.lybiz.Combination;

import static com.erp.lys.lybiz.Main.MainScreenTest.ALL;
import static com.erp.lys.lybiz.Main.MainScreenTest.clickDrawer;
import static com.erp.lys.lybiz.Main.MainScreenTest.content;
import static com.erp.lys.lybiz.commodity.CommodityTest.focus;
import static com.erp.lys.lybiz.commodity.CommodityTest.rows;
import static com.erp.lys.lybiz.commodity.CommodityTest.scrollToEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.erp.lys.lybiz.AppTestBase;
import com.erp.lys.lybiz.Main.MainActivity;
import com.erp.lys.lybiz.R;
import com.erp.lys.lybiz.Tool.dialog.CtQueryDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Combination: the work-order search and list, and the completion screen with its save. */
public class CombinationTest extends AppTestBase {

    /** Taps a row of the latest dialog's list. */
    private static void pickRow(int listId, int position) {
        // The list is looked up in whatever dialog is newest, so the call has to follow the click
        // that opened that dialog.
        ListView list = ShadowDialog.getLatestDialog().findViewById(listId);
        list.performItemClick(null, position, 0);
        // Running the looper lets the row's click handler finish before the caller reads the
        // screen.
        idle();
    }

    private void search(MainActivity main) {
        // Focus goes to or_no before the query button is clicked, whether or not the field has
        // been filled.
        focus(main, main.findViewById(R.id.or_no));
        click(main, R.id.quoted_price_query_btn);
    }

    /** The completion lines: code, open quantity, unit and count of each. */
    private static List<String> lines(Activity info) {
        ViewGroup table = info.findViewById(R.id.content_view);
        List<String> lines = new ArrayList<>();
        // Only odd-indexed children of the table are read as lines; child 0 and every even-indexed
        // child are skipped.
        for (int i = 1; i < table.getChildCount(); i += 2) {
            ViewGroup line = (ViewGroup) table.getChildAt(i);
            // Within a line, child 0 holds the code in its first TextView, child 2 holds the open
            // quantity and unit, and child 3 is the count; child 1 is not read.
            ViewGroup item = (ViewGroup) line.getChildAt(0), stock = (ViewGroup) line.getChildAt(2);
            lines.add(((TextView) item.getChildAt(0)).getText() + " " + ((TextView) stock.getChildAt(0)).getText() + " "
                    + ((TextView) stock.getChildAt(1)).getText() + " " + ((TextView) line.getChildAt(3)).getText());
        }
        return lines;
    }

    private CombinationInfoActivity open(MainActivity main, int row) throws Exception {
        ((ListView) main.findViewById(R.id.infolistview)).performItemClick(null, row, 0);
        // next returns the CombinationInfoActivity that the tap started; its table fills
        // asynchronously, and the wait keeps lines() from reading an empty table.
        CombinationInfoActivity info = next(main, CombinationInfoActivity.class);
        waitFor(() -> ((ViewGroup) info.findViewById(R.id.content_view)).getChildCount() > 0);
        return info;
    }

    /** Types a code (and batch) and presses Enter, or the check button with a count. */
    private static void count(CombinationInfoActivity info, String code, String batch, String count) {
        type(info, R.id.code_edt, code);
        type(info, R.id.batch_edt, batch);
        // With a null count the code field receives IME_ACTION_DONE, as the Enter key would send,
        // and the looper is run so the handler finishes. Otherwise the count is typed and the
        // check button pressed.
        if (count == null) {
            ((EditText) info.findViewById(R.id.code_edt)).onEditorAction(EditorInfo.IME_ACTION_DONE);
            idle();
        } else {
            type(info, R.id.cnt_edt, count);
            click(info, R.id.checkbtn);
        }
    }

    @Test
    public void aProcessingWorkOrderFoundByDateAndVendorIsCompletedAndLeavesTheList() throws Exception {
        loggedIn(ALL);
        // The activity is built through a controller rather than openMain, so that it can later be
        // paused and resumed to reload the list.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        clickDrawer(main, R.string.combination_processing);
        // The month argument 12 shows as 12 in the start label: "2026/12/1".
        pickDate(main, R.id.start, 2026, 12, 1);
        pickDate(main, R.id.end, 2026, 12, 31);
        assertEquals("2026/12/1", text(main, R.id.start_time));
        click(main, R.id.ctnosearch_img);
        CtQueryDialog vendors = (CtQueryDialog) ShadowDialog.getLatestDialog();
        // The vendor dialog fills asynchronously; once it has three rows, the row whose text is
        // M0003 is found by indexOf and tapped, which fills the vendor name.
        waitFor(() -> rows(vendors.getListView()).size() == 3);
        vendors.getListView().performItemClick(null, rows(vendors.getListView()).indexOf("M0003"), 0);
        assertEquals("太平洋電線電纜", text(main, R.id.or_ctname));
        search(main);
        // The count label reads (2) once the query returns, with two work orders for this vendor
        // in the date range.
        waitFor(() -> "(2)".equals(text(main, R.id.cnt_txt)));
        assertEquals(Arrays.asList("KB2612001", "KB2612002"), rows(main.findViewById(R.id.infolistview)));

        CombinationInfoActivity info = open(main, 0);
        assertEquals("P1002", text(info, R.id.sk_no_txt));
        assertEquals("M0003", text(info, R.id.ct_no_txt));
        assertEquals("USD", text(info, R.id.curt_txt));
        assertEquals("100.0", text(info, R.id.sk_cnt_edt));
        // Each line first shows its open quantity and unit with an empty count, hence the trailing
        // space.
        assertEquals(Arrays.asList("P1001 200.0 個 ", "P1004 10.0 條 "), lines(info));

        // Counts by barcode with a count, by code with auto quantity (batch mode: no batch on these
        // lines), then every count set to its open quantity.
        count(info, "4710001000011", "", "150");
        ((android.widget.CheckBox) info.findViewById(R.id.is_auto_qty)).setChecked(true);
        // With auto quantity on, each Enter adds 1. The lower-case and upper-case codes both count
        // on P1004, giving 2.0, so codes are matched regardless of case. The barcode counted
        // before with 150 landed on P1001.
        count(info, "p1004", "", null);
        count(info, "P1004", "", null);
        assertEquals(Arrays.asList("P1001 200.0 個 150", "P1004 10.0 條 2.0"), lines(info));
        // setcntbtn overwrites every count with its line's open quantity: 150 becomes 200.0 and
        // 2.0 becomes 10.0.
        click(info, R.id.setcntbtn);
        assertEquals(Arrays.asList("P1001 200.0 個 200.0", "P1004 10.0 條 10.0"), lines(info));

        // The pickers: warehouse, batch, currency (its latest rate), date.
        focus(info, info.findViewById(R.id.code_edt));
        click(info, R.id.wh_name_txt);
        // The warehouse dialog's list is built after the dialog opens, hence the wait; its row 1
        // is W02.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.list_view) != null);
        pickRow(R.id.list_view, 1);
        assertEquals("W02", text(info, R.id.wh_name_txt));
        click(info, R.id.batch_title_edt);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.list_view) != null);
        // Two batches are offered for this item; row 1 is L2612B.
        assertEquals(2, rows(ShadowDialog.getLatestDialog().findViewById(R.id.list_view)).size());
        pickRow(R.id.list_view, 1);
        assertEquals("L2612B", text(info, R.id.batch_title_edt));
        click(info, R.id.curt_txt);
        // Row 1 of the currency list is USD, as the saved slip shows; choosing it loads its latest
        // rate, 32.1000, into the rate field.
        pickRow(R.id.infolistview, 1);
        waitFor(() -> "32.1000".equals(text(info, R.id.r_rate_edt)));
        // A currency with no rate row gets 1, not the last currency's rate.
        serverSql("DELETE FROM dbo.PRATE WHERE R_NAME = 'NT'");
        click(info, R.id.curt_txt);
        pickRow(R.id.infolistview, 0);
        Dialog loading = ShadowDialog.getLatestDialog();
        // The rate lookup shows a loading dialog. Waiting for it to close means the rate field
        // holds its final value, here 1, because NT no longer has a rate row.
        waitFor(() -> !loading.isShowing());
        assertEquals("NT 1", text(info, R.id.curt_txt) + " " + text(info, R.id.r_rate_edt));
        click(info, R.id.curt_txt);
        // USD is chosen again so that the saved slip carries its rate.
        pickRow(R.id.infolistview, 1);
        waitFor(() -> "32.1000".equals(text(info, R.id.r_rate_edt)));
        pickDate(info, R.id.date_txt, 2026, 12, 20);
        assertEquals("2026/12/20", text(info, R.id.date_txt));

        // Price and tax give the totals, in the currency's decimals.
        type(info, R.id.price_edt, "12.5");
        type(info, R.id.tax_txt, "62.5");
        // 12.5 times the quantity of 100 gives 1250.00, and adding the typed tax of 62.5 gives
        // 1312.50.
        assertEquals("1250.00", text(info, R.id.commodity_total));
        assertEquals("1312.50", text(info, R.id.quoted_total));

        click(info, R.id.savebtn);
        // The save ends in an alert that carries the new slip number; the wait covers the server
        // round trip.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog saved = ShadowAlertDialog.getLatestAlertDialog();
        // The completion slip is the flag-7 BMSLIP row whose MP_WKNO points at the work order; its
        // number has to follow combination_msg4 in the alert.
        String number = (String) serverValue("SELECT MP_NO FROM dbo.BMSLIP WHERE MP_WKNO = 'KB2612001' AND MP_SLIP_FG = '7'");
        assertEquals(info.getString(R.string.combination_msg4) + number, shadowOf(saved).getMessage().toString());
        // The header stores the date, warehouse, batch, currency, rate, total with tax, and the
        // completed quantity of 100.
        assertEquals("2026/12/20 W02 L2612B USD 32.1000 1312.50 100.00", serverValue("SELECT CONCAT_WS(' ', MP_DATE, MP_WRNO, MP_PH,"
                + " MP_RATE_NM, MP_RATE, MP_SUMCOST, MP_AQTY) FROM dbo.BMSLIP WHERE MP_NO = '" + number + "'"));
        // One detail row is stored per completion line, two here.
        assertEquals("2", String.valueOf(serverValue("SELECT COUNT(*) FROM dbo.BMSLIPDT WHERE MD_NO = '" + number + "' AND MD_SLIP_FG = '7'")));
        // The lot's stock in the warehouse rose, and the work order, now completed, is closed.
        assertEquals("200.00", String.valueOf(serverValue("SELECT WD_AMT FROM dbo.SWAREDT WHERE WD_NO = 'W02' AND WD_SKNO = 'P1002' AND WD_PH = 'L2612B'")));
        assertEquals("2026/12/20", serverValue("SELECT MP_ETDTE FROM dbo.BMSLIP WHERE MP_NO = 'KB2612001'"));

        // The alert's negative button closes it and finishes the info screen.
        saved.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(info.isFinishing());
        // Pausing and resuming the main activity reloads the list, which no longer holds
        // KB2612001.
        controller.pause().resume();
        waitFor(() -> "(1)".equals(text(main, R.id.cnt_txt)));
        assertEquals(Arrays.asList("KB2612002"), rows(main.findViewById(R.id.infolistview)));
    }

    @Test
    public void theFactoryListPagesAndSaysWhenNothingMatches() throws Exception {
        loggedIn(ALL);
        MainActivity main = com.erp.lys.lybiz.Main.MainScreenTest.openMain();
        clickDrawer(main, R.string.combination_factory);
        search(main);
        // Sixteen orders match, but only 15 rows show at first: the first page holds 15, and
        // scrolling to the end fetches the sixteenth.
        waitFor(() -> "(16)".equals(text(main, R.id.cnt_txt)));
        ListView list = main.findViewById(R.id.infolistview);
        assertEquals(15, rows(list).size());
        scrollToEnd(list);
        waitFor(() -> rows(list).size() == 16);
        // A set of the row texts has 16 members, so the later page repeats no row of the first.
        assertEquals(16, new java.util.HashSet<>(rows(list)).size());

        // Back returns from the list to the query form before the search that matches nothing.
        main.onBackPressed();
        idle();
        type(main, R.id.or_no, "ZZZ");
        search(main);
        waitForToast(R.string.no_results);
        // After the no_results toast the query form stays in place.
        assertTrue(content(main) instanceof CombinationQueryFragment);
    }

    @Test
    public void aCompletionNeedsEveryCountAndAPartOneLeavesTheRestOpen() throws Exception {
        loggedIn(ALL);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        clickDrawer(main, R.string.combination_factory);
        type(main, R.id.or_no, "MA2612002");
        search(main);
        waitFor(() -> "(1)".equals(text(main, R.id.cnt_txt)));
        CombinationInfoActivity info = open(main, 0);
        // 4 of the 10 were completed before (MR2612001): 6 are open, the lines scaled to them.
        assertEquals("6.0", text(info, R.id.sk_cnt_edt));
        // The lines for 6 open units imply 8 of P1002 and 1 of P1004 per unit.
        assertEquals(Arrays.asList("P1002 48.0 個 ", "P1004 6.0 條 "), lines(info));
        // Saving while counts are empty is refused with the combination_msg7 toast.
        click(info, R.id.savebtn);
        assertEquals(info.getString(R.string.combination_msg7), ShadowToast.getTextOfLatestToast());

        // In batch mode a code counts only with its line's batch.
        count(info, "P1002", "X", "5");
        // A batch that matches no line brings an alert titled inventory_noskiderror, which is
        // dismissed before going on.
        assertEquals(info.getString(R.string.inventory_noskiderror), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // Completing 3 of the 6 halves the lines; a count above its line asks first.
        EditText quantity = info.findViewById(R.id.sk_cnt_edt);
        // Focus is put on the quantity field, the text set, then focus moved to the code field, as
        // a user leaving the field would; the new quantity of 3 halves the lines to 24.0 and 3.0.
        focus(info, quantity);
        quantity.setText("3");
        focus(info, info.findViewById(R.id.code_edt));
        // setcntbtn fills in 24.0 and 3.0, then counting P1002 with batch L2611A, typed in lower
        // case, adds 1 for 25.0, one above its open 24.0.
        click(info, R.id.setcntbtn);
        count(info, "p1002", "l2611a", "1");
        assertEquals(Arrays.asList("P1002 24.0 個 25.0", "P1004 3.0 條 3.0"), lines(info));
        // A later count left empty is refused too, though the first line already differs.
        TextView second = (TextView) ((ViewGroup) ((ViewGroup) info.findViewById(R.id.content_view)).getChildAt(3)).getChildAt(3);
        second.setText("");
        ShadowToast.reset();
        click(info, R.id.savebtn);
        assertEquals(info.getString(R.string.combination_msg7), ShadowToast.getTextOfLatestToast());
        second.setText("3.0");
        click(info, R.id.savebtn);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The count above its open quantity brings a question titled combination_msg9. After its
        // positive button, the counts are reset to the open quantities and the save is pressed
        // again.
        assertEquals(info.getString(R.string.combination_msg9), shadowOf(ask).getTitle());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(info, R.id.setcntbtn);
        click(info, R.id.savebtn);
        // Waiting for a new showing alert, not the earlier question, means the save has finished.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != ask && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The new flag-1 slip for MA2612002, other than MR2612001, completed 3, and the work
        // order's finished count is now 7: the earlier 4 plus 3.
        assertEquals("3.00 7.00", serverValue("SELECT CONCAT_WS(' ', C.MP_AQTY, W.MP_FINNUM) FROM dbo.BMSLIP C JOIN dbo.BMSLIP W"
                + " ON W.MP_NO = C.MP_WKNO WHERE C.MP_WKNO = 'MA2612002' AND C.MP_SLIP_FG = '1' AND C.MP_NO <> 'MR2612001'"));
        assertEquals("8.00", String.valueOf(serverValue("SELECT WD_AMT FROM dbo.SWAREDT WHERE WD_NO = 'W02' AND WD_SKNO = 'F3001'")));

        // Still open: the list keeps it, and 3 remain.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        controller.pause().resume();
        waitFor(() -> "(1)".equals(text(main, R.id.cnt_txt)) && rows(main.findViewById(R.id.infolistview)).size() == 1);
        // Reopened, the order shows 3 open: 10 less the 7 completed.
        assertEquals("3.0", text(open(main, 0), R.id.sk_cnt_edt));
    }
}
