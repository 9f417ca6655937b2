/*
 * Tests receiving and inspection behind the licence. A search form in MainActivity lists sales
 * slips, purchase orders or work orders waiting for stock, and a row or a scanned number opens
 * SeizedInfoActivity, where lines are counted and saved. The server's tables are then queried to
 * check the result. Static helpers read the check-in rows as joined texts and as their count
 * fields, find a list row by number, and enter one check; the list helpers come from
 * QuoteJobsTest. Tests that expect a slip to leave its list keep the ActivityController and pause
 * and resume MainActivity to reload the list. Some tests insert server rows first to set up paging
 * or pack lines.
 */
package com.erp.lys.lybiz.Seized;

import static com.erp.lys.lybiz.Main.MainScreenTest.ALL;
import static com.erp.lys.lybiz.Main.MainScreenTest.clickDrawer;
import static com.erp.lys.lybiz.Main.MainScreenTest.content;
import static com.erp.lys.lybiz.query.QuoteJobsTest.dialog;
import static com.erp.lys.lybiz.query.QuoteJobsTest.pick;
import static com.erp.lys.lybiz.query.QuoteJobsTest.row;
import static com.erp.lys.lybiz.query.QuoteJobsTest.rows;
import static com.erp.lys.lybiz.query.QuoteJobsTest.scrollToEnd;
import static com.erp.lys.lybiz.query.QuoteJobsTest.tap;
import static com.erp.lys.lybiz.query.QuoteJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.erp.lys.lybiz.AppTestBase;
import com.erp.lys.lybiz.Main.MainActivity;
import com.erp.lys.lybiz.R;
import com.erp.lys.lybiz.Tool.dialog.CtQueryDialog;

import com.google.zxing.client.android.Intents;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Receiving and inspection behind the licence: search, the slip list, the check-in screen, the scanner. */
public class SeizedJobsTest extends AppTestBase {

    /** The check-in rows: each row's texts. */
    static List<String> lines(SeizedInfoActivity screen) {
        // Only ViewGroup children of content_view count as lines and other children are skipped,
        // so an index here is not a child index.
        List<String> lines = new ArrayList<>();
        ViewGroup content = screen.findViewById(R.id.content_view);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ViewGroup) {
                lines.add(texts(content.getChildAt(i)));
            }
        }
        return lines;
    }

    /** The count typed in each check-in row. */
    static List<EditText> counts(SeizedInfoActivity screen) {
        // The count field is the last child of each line, collected in the same order as lines, so
        // index n in both lists is the same line.
        List<EditText> counts = new ArrayList<>();
        ViewGroup content = screen.findViewById(R.id.content_view);
        for (int i = 0; i < content.getChildCount(); i++) {
            View row = content.getChildAt(i);
            if (row instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) row;
                counts.add((EditText) group.getChildAt(group.getChildCount() - 1));
            }
        }
        return counts;
    }

    /** The row of a slip list showing a number, or -1. */
    static int position(ListView list, String number) {
        // Rows are matched on the number between bars, so a shorter number cannot match inside a
        // longer one.
        for (int i = 0; i < rows(list); i++) {
            if (row(list, i).contains("|" + number + "|")) {
                return i;
            }
        }
        return -1;
    }

    static String shown(SeizedInfoActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The fields are set directly rather than typed, then checkbtn is pressed once. An empty
     * string leaves a field empty, which the validation test relies on.
     */
    static void check(SeizedInfoActivity screen, String code, String batch, String count) {
        ((TextView) screen.findViewById(R.id.code_edt)).setText(code);
        ((TextView) screen.findViewById(R.id.batch_edt)).setText(batch);
        ((TextView) screen.findViewById(R.id.cnt_edt)).setText(count);
        tap(screen.findViewById(R.id.checkbtn));
    }

    /** The purchase orders of a vendor waiting to be received, picked in the search form. */
    private ListView purchaseOrders(MainActivity main, String vendor) throws Exception {
        // The vendor is picked through the contact dialog. The method returns only once the list
        // fragment has rows, so callers can read row 0 at once.
        clickDrawer(main, R.string.receipt_for_inspection);
        tap(main.findViewById(R.id.ctnosearch_img));
        CtQueryDialog picker = (CtQueryDialog) dialog();
        waitFor(() -> rows(picker.getListView()) > 0);
        pick(picker, vendor);
        tap(main.findViewById(R.id.quoted_price_query_btn));
        waitFor(() -> content(main) instanceof QuotedPriceListFragment && rows((ListView) main.findViewById(R.id.infolistview)) > 0);
        return main.findViewById(R.id.infolistview);
    }

    @Test
    public void aSalesSlipIsCheckedInLineByLineAndLeavesTheList() throws Exception {
        loggedIn(ALL);
        // The controller is kept for the pause and resume at the end, which reloads the list.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        clickDrawer(main, R.string.seized);
        tap(main.findViewById(R.id.ctnosearch_img));
        CtQueryDialog picker = (CtQueryDialog) dialog();
        waitFor(() -> rows(picker.getListView()) > 0);
        pick(picker, "C0001");
        pickDate(main, R.id.start, 2026, 11, 1);
        pickDate(main, R.id.end, 2026, 12, 31);
        tap(main.findViewById(R.id.quoted_price_query_btn));
        // Of C0001's slips SL2612003 is already in stock: SL2612001 waits.
        waitFor(() -> content(main) instanceof QuotedPriceListFragment && rows((ListView) main.findViewById(R.id.infolistview)) > 0);
        ListView list = main.findViewById(R.id.infolistview);
        assertEquals(1, rows(list));
        // Each row joins its texts with bars: kind, number, date, name and amount.
        assertEquals("銷貨|SL2612001|2026/12/01|大同貿易有限公司|$ 651.00", row(list, 0));
        list.performItemClick(null, 0, 0);
        SeizedInfoActivity screen = next(main, SeizedInfoActivity.class);
        waitFor(() -> lines(screen).size() == 2);
        assertEquals("SL2612001 C0001 大同貿易有限公司", shown(screen, R.id.inventory_code) + " " + shown(screen, R.id.ct_no_txt) + " " + shown(screen, R.id.ct_name_txt));
        // Each line: item, name, [lot], warehouse and location, the expected quantity and unit.
        assertEquals("[P1001|不鏽鋼螺絲|W01|A-01-01|200.0|個, P1002|六角螺帽|L2611A|W01|A-01-02|100.0|個]", lines(screen).toString());

        // Counted by barcode and by item number (any case); a lot the line lacks is refused.
        check(screen, "4710001000011", "", "150");
        // The 150 counted by barcode plus 50 counted by item number make 200 on the first line.
        check(screen, "p1001", "", "50");
        assertEquals("200.0", counts(screen).get(0).getText().toString());
        // P1002's line carries another lot, so this entry is refused with a notice dialog and not
        // counted.
        check(screen, "P1002", "L2612B", "5");
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.inventory_noskiderror), shadowOf(notice).getTitle());
        tap(notice.getButton(DialogInterface.BUTTON_NEGATIVE));
        // Every count set to the expected one, then one more P1002 of lot L2611A with the auto quantity.
        tap(screen.findViewById(R.id.setcntbtn));
        // Auto quantity counts each entry as 1. The lot given in lower case still matches, and the
        // editor's done action enters the code without the check button, raising P1002 from 100 to
        // 101.
        tap(screen.findViewById(R.id.is_auto_qty));
        ((TextView) screen.findViewById(R.id.batch_edt)).setText("l2611a");
        ((TextView) screen.findViewById(R.id.code_edt)).setText("P1002");
        ((TextView) screen.findViewById(R.id.code_edt)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("200.0 101.0", counts(screen).get(0).getText() + " " + counts(screen).get(1).getText());

        // The count above the expected one is confirmed first; the save answers the new number.
        tap(screen.findViewById(R.id.savebtn));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.combination_msg9), shadowOf(confirm).getTitle());
        // The negative button confirms and starts the save. The test then waits for a different
        // AlertDialog, the one that gives the stock slip number.
        tap(confirm.getButton(DialogInterface.BUTTON_NEGATIVE));
        waitFor(() -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        String number = (String) serverValue("SELECT CHK_NO FROM dbo.STKSLIP WHERE CHS_SPNO = 'SL2612001'");
        assertEquals(screen.getString(R.string.seized_no) + number, shadowOf(done).getMessage());
        // Both lines are stored: P1001 without a lot, hence the two spaces, and P1002 with its lot
        // and the 101 counted.
        assertEquals("P1001 W01  200.00,P1002 W01 L2611A 101.00", serverValue("SELECT GROUP_CONCAT(CONCAT(CHD_SKNO, ' ', CHD_WARE, ' ', "
                + "CHD_PH, ' ', CHD_QTY)) FROM dbo.STKSLIPDT WHERE CHD_NO = '" + number + "'"));
        tap(done.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(screen.isFinishing());
        // Back on the list, which loads again: the slip is gone, so the search form returns.
        controller.pause().resume();
        waitForToast(R.string.no_results);
        assertTrue(content(main) instanceof SeizedQueryFragment);
    }
    @Test
    public void aPurchaseOrderAndAWorkOrderAreReceivedAndLeaveTheirLists() throws Exception {
        loggedIn(ALL);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // M0002's first waiting purchase order has two lines, and setcntbtn fills each with its
        // expected quantity before the save.
        ListView list = purchaseOrders(main, "M0002");
        assertEquals("採購|PO2612002|2026/12/07|中港包材有限公司|$ 6720.00", row(list, 0));
        list.performItemClick(null, 0, 0);
        SeizedInfoActivity screen = next(main, SeizedInfoActivity.class);
        waitFor(() -> lines(screen).size() == 2);
        assertEquals("M0002 [P1003|鋁合金板|30.0|片, P1004|電源線|100.0|條]", shown(screen, R.id.ct_no_txt) + " " + lines(screen));
        tap(screen.findViewById(R.id.setcntbtn));
        tap(screen.findViewById(R.id.savebtn));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        String receipt = (String) serverValue("SELECT SH_NO FROM dbo.SHSLIP WHERE SH_ORNO = 'PO2612002'");
        assertEquals(screen.getString(R.string.receipt_no) + receipt, shadowOf(done).getMessage());
        // The counts are added to the lines' received quantities (P1003 had 10 already).
        assertEquals("1 40.00,2 100.00", serverValue("SELECT GROUP_CONCAT(CONCAT(OD_SEQFLD, ' ', OD_QCQTY) ORDER BY OD_SEQFLD) FROM dbo.SORDDT WHERE OD_NO = 'PO2612002'"));
        tap(done.getButton(DialogInterface.BUTTON_NEGATIVE));
        controller.pause().resume();
        waitForToast(R.string.no_results);

        // Processing work orders: MB2612001 and MB2612002 wait; MB2612001's product received.
        clickDrawer(main, R.string.manufacture_for_inspection);
        // The kind picker is a dialog list. Position 1 selects processing orders, as the label
        // check confirms.
        tap(main.findViewById(R.id.manufacture_kind));
        ((ListView) dialog().findViewById(R.id.infolistview)).performItemClick(null, 1, 1);
        assertEquals(main.getString(R.string.processing_orders), text(main, R.id.manufacture_kind));
        tap(main.findViewById(R.id.quoted_price_query_btn));
        waitFor(() -> content(main) instanceof QuotedPriceListFragment && rows((ListView) main.findViewById(R.id.infolistview)) > 0);
        ListView works = main.findViewById(R.id.infolistview);
        // position locates the row by number, since the order of the list is not asserted.
        assertEquals("製令|MB2612001|2026/12/02|F3001|組合式工作桌", row(works, position(works, "MB2612001")));
        works.performItemClick(null, position(works, "MB2612001"), 0);
        SeizedInfoActivity work = next(main, SeizedInfoActivity.class);
        waitFor(() -> lines(work).size() == 1);
        assertEquals("加工製令 [F3001|組合式工作桌|5.0|張]", shown(work, R.id.ct_name_txt) + " " + lines(work));
        tap(work.findViewById(R.id.setcntbtn));
        tap(work.findViewById(R.id.savebtn));
        // The wait skips the earlier receipt dialog, which would otherwise still be the latest
        // one.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != done);
        AlertDialog made = (AlertDialog) ShadowDialog.getLatestDialog();
        String number = (String) serverValue("SELECT SM_NO FROM dbo.SMSLIP WHERE SM_WKNO = 'MB2612001'");
        assertEquals(main.getString(R.string.manufacture_kind2) + main.getString(R.string.seized_msg2) + number, shadowOf(made).getMessage());
        // The work order stores the received quantity and the receipt date, which is formatted as
        // year/month/day from the current calendar.
        assertEquals(String.format("5.00 %1$tY/%1$tm/%1$td", java.util.Calendar.getInstance()),
                serverValue("SELECT CONCAT(MP_QCQTY, ' ', MP_SDTE) FROM dbo.BMSLIP WHERE MP_NO = 'MB2612001'"));
        tap(made.getButton(DialogInterface.BUTTON_NEGATIVE));
        controller.pause().resume();
        // After the reload, MB2612001 must be gone while MB2612002 is still listed.
        waitFor(() -> rows((ListView) main.findViewById(R.id.infolistview)) > 0 && position((ListView) main.findViewById(R.id.infolistview), "MB2612001") < 0);
        assertTrue(position((ListView) main.findViewById(R.id.infolistview), "MB2612002") >= 0);
    }
    @Test
    public void aPackLineIsLeftOutAndTheItemsAreReceivedOnTheirOwnOrderLines() throws Exception {
        serverSql("DELETE FROM dbo.SORDDT WHERE OD_NO = 'PO2612001'");
        // PO2612001's lines are replaced by a pack line for P1004 and two plain lines. Only the
        // two plain lines reach the check-in screen.
        serverSql("INSERT INTO dbo.SORDDT (OD_NO, OD_CLASS, OD_SEQFLD, OD_SKNO, OD_NAME, OD_UNIT, OD_QTY, OD_IS_PACK) VALUES ('PO2612001', '1', 1, 'P1004', N'電源線', N'條', 1, '1'),"
                + " ('PO2612001', '1', 2, 'P1001', N'不鏽鋼螺絲', N'個', 2000, '0'), ('PO2612001', '1', 3, 'P1002', N'六角螺帽', N'個', 1000, '0')");
        loggedIn(ALL);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = purchaseOrders(main, "M0001");
        list.performItemClick(null, position(list, "PO2612001"), 0);
        SeizedInfoActivity screen = next(main, SeizedInfoActivity.class);
        waitFor(() -> lines(screen).size() == 2);
        tap(screen.findViewById(R.id.setcntbtn));
        tap(screen.findViewById(R.id.savebtn));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("1 0.00,2 2000.00,3 1000.00", serverValue("SELECT GROUP_CONCAT(CONCAT(OD_SEQFLD, ' ', OD_QCQTY) ORDER BY OD_SEQFLD) FROM dbo.SORDDT WHERE OD_NO = 'PO2612001'"));
    }
    @Test
    public void aSlipNumberTypedInTheScannerOrScannedByTheCameraOpensItsCheckIn() throws Exception {
        loggedIn(ALL);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickDrawer(main, R.string.seized);
        tap(main.findViewById(R.id.scanimg));
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(SeizedScanActivity.class.getName(), scan.getComponent().getClassName());
        // The camera is the device's; the number is typed in the scanner's box instead.
        SeizedScanActivity scanner = Robolectric.buildActivity(SeizedScanActivity.class, scan).setup().get();
        ((TextView) scanner.findViewById(R.id.code_txt)).setText("SL2612002");
        tap(scanner.findViewById(R.id.save_btn));
        // The scanner finishes after it starts the check-in, and next then reads the intent it
        // left.
        waitFor(scanner::isFinishing);
        SeizedInfoActivity typed = next(scanner, SeizedInfoActivity.class);
        waitFor(() -> lines(typed).size() == 2);
        assertEquals("SL2612002 新興電子股份有限公司", shown(typed, R.id.inventory_code) + " " + shown(typed, R.id.ct_name_txt));
        // The second line shows P1001 at another warehouse and location, with a quantity of 2.0.
        assertEquals("[P1003|鋁合金板|W01|A-03-01|10.0|片, P1001|不鏽鋼螺絲|W02|B-02-01|2.0|盒]", lines(typed).toString());

        // The camera's scan comes back to the main screen as zxing returns it.

        tap(main.findViewById(R.id.scanimg));
        Intent camera = shadowOf(main).getNextStartedActivity();
        // The zxing result extra carries the scanned number back as the activity result. Idling
        // lets the lookup run, and the main screen starts the check-in once the server has
        // answered.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "SL2612001"));
        idle();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        SeizedInfoActivity scanned = next(main, SeizedInfoActivity.class);
        waitFor(() -> lines(scanned).size() == 2);
        assertEquals("SL2612001 大同貿易有限公司", shown(scanned, R.id.inventory_code) + " " + shown(scanned, R.id.ct_name_txt));
        assertEquals("P1001|不鏽鋼螺絲|W01|A-01-01|200.0|個", lines(scanned).get(0));
    }
    @Test
    public void theSlipListPagesToAOneRowPageAndAnEmptySearchGoesBack() throws Exception {
        // Sixteen slips for QC001 are inserted with two-digit numbers and totals of ten times
        // their index, so the list's pages hold 15 rows and 1 row.
        serverSql("INSERT INTO dbo.SSLIP (SP_NO, SP_SLIP_FG, SP_DATE, SP_CTNO, SP_CTNAME, SP_TOTAL, SP_WXKIND, SP_CHECK, SP_CHECK2) SELECT "
                + "CONCAT('QS', LPAD(X, 2, '0')), '2', '2026/12/15', 'QC001', N'測試客戶', 10 * X, '', 1, 1 FROM SYSTEM_RANGE(1, 16)");
        loggedIn(ALL);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickDrawer(main, R.string.seized);
        ((TextView) main.findViewById(R.id.or_ctno)).setText("QC001");
        // The customer code is set directly in the search form, without using the picker dialog.
        tap(main.findViewById(R.id.quoted_price_query_btn));
        // 16 slips of QC001 wait: page 1 holds 15, the last page a single row.
        waitFor(() -> content(main) instanceof QuotedPriceListFragment && rows((ListView) main.findViewById(R.id.infolistview)) == 15);
        scrollToEnd(main.findViewById(R.id.infolistview));
        // The second page adds the sixteenth row, and the count label shows the full total.
        waitFor(() -> rows((ListView) main.findViewById(R.id.infolistview)) == 16);
        assertEquals("(16)", text(main, R.id.cnt_txt));

        // Back returns to the search form. NOSUCH matches no slip, so the no-results toast shows
        // and the form stays.
        main.onBackPressed();
        idle();
        ((TextView) main.findViewById(R.id.or_no)).setText("NOSUCH");
        tap(main.findViewById(R.id.quoted_price_query_btn));
        waitForToast(R.string.no_results);
        assertTrue(content(main) instanceof SeizedQueryFragment);
    }

    @Test
    public void theCheckInNeedsACodeACountAKnownItemAndEveryCount() throws Exception {
        loggedIn(ALL);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickDrawer(main, R.string.seized);
        tap(main.findViewById(R.id.scanimg));
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, "SL2612001"));
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        SeizedInfoActivity screen = next(main, SeizedInfoActivity.class);
        waitFor(() -> lines(screen).size() == 2);

        // Each check is refused in a different way: no code, no count, an unknown item, and a save
        // with one line still uncounted.
        check(screen, "", "", "1");
        assertEquals(screen.getString(R.string.combination_msg8), ShadowToast.getTextOfLatestToast());
        check(screen, "P1001", "", "");
        assertEquals(screen.getString(R.string.combination_msg11), ShadowToast.getTextOfLatestToast());
        check(screen, "P9999", "", "1");
        // An unknown item raises a dialog instead of a toast, and the dialog is dismissed before
        // the next check.
        assertEquals(screen.getString(R.string.inventory_noskid), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        // Only the first line is counted, so the save is refused and no stock slip row exists for
        // SL2612001 afterwards.
        check(screen, "P1001", "", "200");
        tap(screen.findViewById(R.id.savebtn));
        assertEquals(screen.getString(R.string.combination_msg7), ShadowToast.getTextOfLatestToast());
        assertEquals(null, serverValue("SELECT CHK_NO FROM dbo.STKSLIP WHERE CHS_SPNO = 'SL2612001'"));
    }
}
