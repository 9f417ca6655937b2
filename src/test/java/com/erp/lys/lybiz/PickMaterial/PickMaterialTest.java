/*
 * Exercises the picking screens behind the licence. A search form in MainActivity lists open work
 * orders page by page, and a row opens PickMatInfoActivity, where quantities are counted by item
 * number, barcode or scan and then saved. A scanner activity opens an order by the number typed or
 * scanned. The MainActivity controller is kept in a field so a test can pause and resume the
 * activity, which reloads the list after a save. Camera permission is granted before MainActivity
 * is built, for the scan buttons. Results are checked on screen and through queries on the
 * server's slip tables.
 */
package com.erp.lys.lybiz.PickMaterial;

import static com.erp.lys.lybiz.Main.MainScreenTest.ALL;
import static com.erp.lys.lybiz.Main.MainScreenTest.clickDrawer;
import static com.erp.lys.lybiz.Main.MainScreenTest.content;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.erp.lys.lybiz.AppTestBase;
import com.erp.lys.lybiz.Combination.CombinationInfoActivity;
import com.erp.lys.lybiz.Main.MainActivity;
import com.erp.lys.lybiz.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

/** Factory picking behind the licence: search, the paged list, the picking screen, the scanner. */
public class PickMaterialTest extends AppTestBase {
    /**
     * Set by openPicking and kept so that tests can pause and resume MainActivity after the
     * picking screen has finished.
     */
    private ActivityController<MainActivity> mainController;

    /**
     * Each call builds a new MainActivity and replaces mainController. titleId chooses which
     * picking kind's search form opens.
     */
    private MainActivity openPicking(int titleId) {
        loggedIn(ALL);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        clickDrawer(main, titleId);
        return main;
    }

    /** Swipes the list up to its last row. */
    private static void scrollToEnd(ListView list) {
        // The loop is capped at twenty swipes, so a list whose last visible position never
        // advances cannot loop forever. Each swipe is followed by 20 ms of main-looper time so the
        // scroll can be handled before the next check.
        for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(list.getHeight());
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    private static ListView list(MainActivity main) {
        return (ListView) main.findViewById(R.id.infolistview);
    }

    /** The count field of a line of the picking screen, and the open quantity shown beside it. */
    private static EditText count(PickMatInfoActivity screen, int line) {
        ViewGroup row = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.content_view)).getChildAt(2 * line + 1);
        return (EditText) row.getChildAt(3);
    }

    private static String open(PickMatInfoActivity screen, int line) {
        ViewGroup row = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.content_view)).getChildAt(2 * line + 1);
        // The open quantity is the first child of the row's third child, in the same row layout as
        // count.
        return ((TextView) ((ViewGroup) row.getChildAt(2)).getChildAt(0)).getText().toString();
    }

    private PickMatInfoActivity loaded(Activity from) throws Exception {
        // The row click starts the picking activity asynchronously, so the test waits for the
        // intent and checks its target. It then builds the activity from that same intent so the
        // extras reach it.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(PickMatInfoActivity.class.getName(), intent.getComponent().getClassName());
        PickMatInfoActivity screen = Robolectric.buildActivity(PickMatInfoActivity.class, intent).setup().get();
        // The lines arrive after a server reply. Returning earlier would make count and open read
        // children that do not exist yet.
        waitFor(() -> ((ViewGroup) screen.findViewById(R.id.content_view)).getChildCount() > 0);
        return screen;
    }

    @Test
    public void aWorkOrderFoundByDateAndNumberIsPickedInFullAndLeavesTheList() throws Exception {
        MainActivity main = openPicking(R.string.factory_picking);
        assertTrue(content(main) instanceof PickMaterialQueryFragment);
        pickDate(main, R.id.start, 2026, 12, 1);
        pickDate(main, R.id.end, 2026, 12, 5);
        assertEquals("2026/12/1", text(main, R.id.start_time));
        assertEquals("2026/12/5", text(main, R.id.end_time));
        type(main, R.id.or_no, "MA26");
        click(main, R.id.quoted_price_query_btn);
        assertTrue(content(main) instanceof PickMatListFragment);
        waitFor(() -> list(main).getAdapter() != null && list(main).getAdapter().getCount() > 1);
        // MA2612002 is dated after the end date, MA2612003 is closed: one row and its footer.
        assertEquals(2, list(main).getAdapter().getCount());
        assertEquals("MA2612001", list(main).getAdapter().getItem(0));

        list(main).performItemClick(null, 0, 0);
        PickMatInfoActivity screen = loaded(main);
        // The set count reads 10, and the two lines are open for 40 and 10.
        assertEquals("10.0", text(screen, R.id.sk_cnt_edt));
        assertEquals("40.0", open(screen, 0));
        assertEquals("10.0", open(screen, 1));
        // By item number (any case), then by barcode; the batch field stays empty for unbatched items.
        type(screen, R.id.code_edt, "p1001");
        type(screen, R.id.cnt_edt, "30");
        click(screen, R.id.checkbtn);
        type(screen, R.id.code_edt, "4710001000011");
        type(screen, R.id.cnt_edt, "10");
        click(screen, R.id.checkbtn);
        // Thirty and then ten on the first line add up to 40, its full open quantity.
        assertEquals("40.0", count(screen, 0).getText().toString());
        // Auto quantity counts each scan as 1 and scans on.
        ((android.widget.CheckBox) screen.findViewById(R.id.is_auto_qty)).setChecked(true);
        assertEquals("1", text(screen, R.id.cnt_edt));
        click(screen, R.id.sk_id_scanimg);
        scanned(screen, "4710001000035");
        assertEquals("1", count(screen, 1).getText().toString());
        click(screen, R.id.setcntbtn);
        assertEquals("10.0", count(screen, 1).getText().toString());
        pickDate(screen, R.id.date_txt, 2026, 12, 3);
        assertEquals("2026/12/3", text(screen, R.id.date_txt));

        click(screen, R.id.savebtn);
        // The save ends with a dialog. The new slip number is taken from the server row linked to
        // this work order and must end the dialog's message.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        String number = (String) serverValue("SELECT MP_NO FROM dbo.BMSLIP WHERE MP_WKNO = 'MA2612001'");
        AlertDialog saved = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(saved).getMessage().toString().endsWith(number));
        // The saved slip is read back: its flag is 4 and its quantity 10.00, returned as a
        // BigDecimal by the numeric column, and 40.00 has been picked for P1001 on the work
        // order's line.
        assertEquals("4", serverValue("SELECT MP_SLIP_FG FROM dbo.BMSLIP WHERE MP_NO = '" + number + "'"));
        assertEquals(new BigDecimal("10.00"), serverValue("SELECT MP_AQTY FROM dbo.BMSLIP WHERE MP_NO = '" + number + "'"));
        // The date and the basic currency's three decimals (unit 2, total 0, the third 2).
        assertEquals("2026/12/3 2 0 2", serverValue("SELECT CONCAT(MP_DATE, ' ', MP_UDEC, ' ', MP_TDEC, ' ', MP_SDEC) FROM dbo.BMSLIP WHERE MP_NO = '" + number + "'"));
        assertEquals(new BigDecimal("40.00"), serverValue("SELECT MD_BTKNUM FROM dbo.BMSLIPDT WHERE MD_NO = 'MA2612001' AND MD_SKNO = 'P1001'"));
        // Dismissing the dialog with the negative button finishes the picking screen.
        saved.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());

        // Back on the list it reloads: the fully picked work order is gone, so nothing is left.
        mainController.pause().resume();
        waitForToast(R.string.no_results);
        assertTrue(content(main) instanceof PickMaterialQueryFragment);
    }

    @Test
    public void aProcessingPickFoundByThePickedManufacturerIsSavedAsItsKind() throws Exception {
        MainActivity main = openPicking(R.string.processing_collar_material);
        // The search icon opens a CtQueryDialog listing manufacturers. Picking position 1, once
        // the rows have loaded, fills M0002's code and name into the search form.
        click(main, R.id.ctnosearch_img);
        com.erp.lys.lybiz.Tool.dialog.CtQueryDialog contacts = (com.erp.lys.lybiz.Tool.dialog.CtQueryDialog) ShadowDialog.getLatestDialog();
        ListView manufacturers = (ListView) contacts.findViewById(R.id.infolistview);
        waitFor(() -> manufacturers.getAdapter() != null && manufacturers.getAdapter().getCount() > 3);
        manufacturers.performItemClick(null, 1, 1);
        assertEquals("M0002", text(main, R.id.or_ctno));
        assertEquals("中港包材有限公司", text(main, R.id.or_ctname));
        click(main, R.id.quoted_price_query_btn);
        waitFor(() -> list(main).getAdapter() != null && list(main).getAdapter().getCount() > 1);
        assertEquals(2, list(main).getAdapter().getCount());
        assertEquals("MB2612002", list(main).getAdapter().getItem(0));

        list(main).performItemClick(null, 0, 0);
        PickMatInfoActivity screen = loaded(main);
        assertEquals("M0002", text(screen, R.id.ct_no_txt));
        // Two of the three sets: each line shows two thirds of its need.
        type(screen, R.id.sk_cnt_edt, "2");
        // Moving focus out of the set-count field applies the new count, so focus is moved in and
        // out instead of pressing a key. Two of three sets turns the open quantities into 2.0 and
        // 8.0.
        screen.findViewById(R.id.sk_cnt_edt).requestFocus();
        screen.findViewById(R.id.code_edt).requestFocus();
        assertEquals("2.0", open(screen, 0));
        assertEquals("8.0", open(screen, 1));
        click(screen, R.id.setcntbtn);
        click(screen, R.id.savebtn);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // This kind saves with slip flag b, and P1001's picked total on the work order is 8.00,
        // the recounted open quantity.
        assertEquals(main.getString(R.string.picking_msg3), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals("b", serverValue("SELECT MP_SLIP_FG FROM dbo.BMSLIP WHERE MP_WKNO = 'MB2612002'"));
        assertEquals(new BigDecimal("8.00"), serverValue("SELECT MD_BTKNUM FROM dbo.BMSLIPDT WHERE MD_NO = 'MB2612002' AND MD_SKNO = 'P1001'"));
    }

    @Test
    public void theListPagesByFifteenAndAnEmptySearchGoesBack() throws Exception {
        // Fourteen more open work orders: with MA2612001 and MA2612002 sixteen, the second page one row.
        serverSql("INSERT INTO dbo.BMSLIP (MP_NO, MP_SLIP_FG, MP_DATE, MP_SKNO, MP_SKNM, MP_AQTY, MP_CHECK) "
                + "SELECT CONCAT('MA26131', LPAD(X, 2, '0')), '5', '2026/12/13', 'F3001', '組合式工作桌', 1, 1 FROM SYSTEM_RANGE(1, 14)");
        // Each inserted order gets one detail line for P1001 with a quantity of 4.
        serverSql("INSERT INTO dbo.BMSLIPDT (MD_NO, MD_SLIP_FG, MD_SEQ, MD_SWNO, MD_SKNO, MD_AQTY) "
                + "SELECT CONCAT('MA26131', LPAD(X, 2, '0')), '5', 1, '01', 'P1001', 4 FROM SYSTEM_RANGE(1, 14)");
        MainActivity main = openPicking(R.string.factory_picking);
        type(main, R.id.or_no, "*A26");
        click(main, R.id.quoted_price_query_btn);
        // The first page holds 15 rows plus a footer, so more than 15 adapter entries means it has
        // arrived. cnt_txt shows the full total, 16.
        waitFor(() -> list(main).getAdapter() != null && list(main).getAdapter().getCount() > 15);
        assertEquals("(16)", text(main, R.id.cnt_txt));
        scrollToEnd(list(main));
        // Scrolling brings the second page with its single row: 16 rows plus the footer make 17
        // entries, and the last inserted order sits at index 15.
        waitFor(() -> list(main).getAdapter().getCount() == 17);
        assertEquals("MA2613114", list(main).getAdapter().getItem(15));
        scrollToEnd(list(main));
        // A further scroll finds no page left and shows the end toast.
        waitForToast(R.string.already_in_the_end);

        // Back from the list returns to the search form. A number that matches nothing gives the
        // no-results toast, and the form stays.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        type(main, R.id.or_no, "MZ");
        click(main, R.id.quoted_price_query_btn);
        waitForToast(R.string.no_results);
        assertTrue(content(main) instanceof PickMaterialQueryFragment);
    }

    @Test
    public void theScannerOpensTheWorkOrderTypedOrScanned() throws Exception {
        MainActivity main = openPicking(R.string.factory_picking);
        // Typed into the scanner's own bar.
        click(main, R.id.scanimg);
        Intent scanner = shadowOf(main).getNextStartedActivity();
        assertEquals(PickMatScanActivity.class.getName(), scanner.getComponent().getClassName());
        // Robolectric only records the started intent, so the test builds the scanner activity
        // from it.
        PickMatScanActivity scan = Robolectric.buildActivity(PickMatScanActivity.class, scanner).setup().get();
        type(scan, R.id.code_txt, "MA2612002");
        click(scan, R.id.save_btn);
        // Saving the typed number makes the scanner start the picking screen itself, so loaded
        // watches scan and not main.
        PickMatInfoActivity screen = loaded(scan);
        assertEquals("MA2612002", text(screen, R.id.inventory_code));
        assertEquals("80.0", open(screen, 0));

        // Scanned by the camera and handed back to the main screen.
        click(main, R.id.scanimg);
        scanned(main, "MA2612001");
        assertEquals("MA2612001", text(loaded(main), R.id.inventory_code));

        // From the combination search the same scanner opens the completion screen.
        clickDrawer(main, R.string.combination_factory);
        click(main, R.id.scanimg);
        scan = Robolectric.buildActivity(PickMatScanActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        type(scan, R.id.code_txt, "MA2612001");
        click(scan, R.id.save_btn);
        PickMatScanActivity from = scan;
        // The lambda needs an effectively final variable, hence the copy of scan into from.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent completion = shadowOf(scan).getNextStartedActivity();
        assertEquals(CombinationInfoActivity.class.getName(), completion.getComponent().getClassName());
        // The completion screen receives the order number as the sp_no extra.
        assertEquals("MA2612001", completion.getStringExtra("sp_no"));
    }
}
