/*
 * Exercises the stock count flow behind the drawer's seized-goods entry against the test server
 * and the app's local InventoryDao store. Most tests follow one path: queryWithCatalogue signs in,
 * opens the query and downloads the catalogue; sheets picks a warehouse and opens its sheet list;
 * then a count or sheet activity opens. Each activity the app starts is taken from the shadow's
 * recorded intents and built by started. Dialogs are answered through the most recently shown one,
 * server rows are changed with serverSql and read with serverValue, and local lines are read
 * through InventoryDao.
 */
package com.erp.lys.lybiz.Inventory;

import static com.erp.lys.lybiz.Main.MainScreenTest.ALL;
import static com.erp.lys.lybiz.Main.MainScreenTest.clickDrawer;
import static com.erp.lys.lybiz.Main.MainScreenTest.content;
import static com.erp.lys.lybiz.Main.MainScreenTest.openMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.erp.lys.lybiz.AppTestBase;
import com.erp.lys.lybiz.Main.MainActivity;
import com.erp.lys.lybiz.R;
import com.erp.lys.lybiz.Tool.dialog.WarehouseListDialog2;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** Stock count behind the licence: warehouse and catalogue, a new count, a sheet, commit and end. */
public class InventoryTest extends AppTestBase {

    @Before
    public void freshLocalStore() {
        // The app keeps one open database in a static; this test's application gets its own file.
        new InventoryDao(RuntimeEnvironment.getApplication()).close();
    }

    /** Presses a button of the dialog shown last. */
    private static void answer(int button) {
        // Uses whichever dialog was shown last, so calls must follow the order in which the app
        // raises its confirmations. Idling then runs the button's handler.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    private String ok(int stringId) {
        return RuntimeEnvironment.getApplication().getString(stringId);
    }

    private static <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the intent, so the next call sees the next start. If
        // nothing was started the intent is null and getComponent throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup drives the new activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The stock count screen, its catalogue downloaded (OK is the dialog's negative button). */
    private MainActivity queryWithCatalogue() throws Exception {
        loggedIn(ALL);
        MainActivity main = openMain();
        clickDrawer(main, R.string.nav_seized_goods);
        main.findViewById(R.id.downloadbtn).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        // The date text stops reading "not downloaded" only once a download has succeeded and its
        // date is stored.
        waitFor(() -> !text(main, R.id.downloaddate_txt).equals(ok(R.string.inventory_download_no)));
        return main;
    }

    private ActivityController<InventoryListMainAc> sheets(MainActivity main, String warehouse) throws Exception {
        type(main, R.id.wh_no_edit, warehouse);
        click(main, R.id.commodity_btn);
        // Peeking leaves the intent in place, so started can still consume and check it.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return started(main, InventoryListMainAc.class);
    }

    /** Counts an item on the count screen: code, batch and quantity, then the check button. */
    private static void count(Activity screen, String code, String batch, String quantity) {
        type(screen, R.id.code_edt, code);
        type(screen, R.id.batch_edt, batch);
        type(screen, R.id.cnt_edt, quantity);
        click(screen, R.id.checkbtn);
    }

    /** Row i of a count screen's rows: its label and its count field. */
    private static ViewGroup row(Activity screen, int i) {
        // Rows sit at odd child positions of content_view: row 0 is child 1, row 1 is child 3.
        return (ViewGroup) ((ViewGroup) screen.findViewById(R.id.content_view)).getChildAt(2 * i + 1);
    }

    private static String label(Activity screen, int i) {
        // On the count screen a row's child 1 is the batch-and-item label and child 2 the count
        // field. The sheet screen uses other positions: 3 for the count and 0 for the delete
        // control.
        return ((TextView) row(screen, i).getChildAt(1)).getText().toString();
    }

    private static EditText countField(Activity screen, int i) {
        return (EditText) row(screen, i).getChildAt(2);
    }

    /** A sheet's row in the warehouse's list, as the adapter shows it. */
    private static View sheetRow(InventoryListMainAc list, int i) {
        ListView view = (ListView) list.findViewById(R.id.inven_list);
        // Builds a fresh view from the adapter, so it reflects the adapter's current data without
        // waiting for a layout pass.
        return view.getAdapter().getView(i, null, view);
    }

    @Test
    public void aWarehousePickedFromTheListOpensItsSheetsOnceTheCatalogueIsDownloaded() throws Exception {
        loggedIn(ALL);
        MainActivity main = openMain();
        clickDrawer(main, R.string.nav_seized_goods);
        assertTrue(content(main) instanceof InventoryQueryFragment);
        click(main, R.id.commodity_btn);
        // With no warehouse, commodity_btn only shows a toast. After a warehouse is picked but
        // before any catalogue download, it shows msg10 instead.
        assertEquals(ok(R.string.inventory_msg9), ShadowToast.getTextOfLatestToast());

        click(main, R.id.img_search);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof WarehouseListDialog2);
        ListView warehouses = ((WarehouseListDialog2) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, warehouses.getAdapter().getCount());
        // Position 1 is the second of the two warehouses, and picking it fills both the code and
        // the name fields.
        warehouses.performItemClick(null, 1, 1);
        assertEquals("W02", text(main, R.id.wh_no_edit));
        assertEquals("成品倉", text(main, R.id.wh_name_edit));
        click(main, R.id.commodity_btn);
        assertEquals(ok(R.string.inventory_msg10), ShadowToast.getTextOfLatestToast());

        // A download that fails keeps "not downloaded" (and the query closed).
        serverSql("UPDATE dbo.DATAKIND SET DK_AKD = 'X00005' WHERE DK_AKD = '900005'");
        click(main, R.id.downloadbtn);
        answer(DialogInterface.BUTTON_NEGATIVE);
        waitForToast(R.string.connection_failed);
        assertEquals(ok(R.string.inventory_download_no), text(main, R.id.downloaddate_txt));

        // The catalogue comes in three pages of ten: every item with each of its lots.
        serverSql("UPDATE dbo.DATAKIND SET DK_AKD = '900005' WHERE DK_AKD = 'X00005'");
        click(main, R.id.downloadbtn);
        answer(DialogInterface.BUTTON_NEGATIVE);
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // The date is compared in the same yyyyMMdd form the screen shows.
        waitFor(() -> today.equals(text(main, R.id.downloaddate_txt)));
        List<InventoryRecord> catalogue = new InventoryDao(main).queryRecords(2, "");
        // 22 records over three pages of ten means 10 + 10 + 2, with the last two records on the
        // third page.
        assertEquals(22, catalogue.size());
        assertEquals("L2612B", catalogue.get(2).getBatchCode());

        click(main, R.id.commodity_btn);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        InventoryListMainAc list = started(main, InventoryListMainAc.class).get();
        assertEquals("W02", text(list, R.id.wh_no_txt));
        assertEquals("成品倉", text(list, R.id.wh_name_txt));
    }

    @Test
    public void aNewCountResumesAfterLeavingAndItsHandEditedCountsAreUploadedAndKept() throws Exception {
        ActivityController<InventoryListMainAc> sheets = sheets(queryWithCatalogue(), "W01");
        click(sheets.get(), R.id.plus_btn);
        ActivityController<Inventory_mode_b_Ac> counting = started(sheets.get(), Inventory_mode_b_Ac.class);
        Inventory_mode_b_Ac screen = counting.get();
        // By item number in any case, then by barcode: the same item and batch add up.
        count(screen, "p1002", "l2611a", "3");
        count(screen, "4710001000028", "L2611A", "2");
        assertEquals("L2611A\nP1002", label(screen, 0));
        assertEquals("5", countField(screen, 0).getText().toString());
        count(screen, "P1002", "L9999", "1");
        // A batch the catalogue does not list for the item brings up an error dialog with this
        // title.
        assertEquals(ok(R.string.inventory_noskiderror), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        answer(DialogInterface.BUTTON_NEGATIVE);

        // Auto quantity: each scan counts 1 and the scanner opens again.
        ((CheckBox) screen.findViewById(R.id.is_auto_qty)).setChecked(true);
        click(screen, R.id.sk_id_scanimg);
        // The barcode and the code P1001 name the same item with no batch, so two auto scans bring
        // the second row to 2.
        scanned(screen, "4710001000011");
        scanned(screen, "P1001");
        assertEquals("P1001", label(screen, 1));
        assertEquals("2", countField(screen, 1).getText().toString());

        // Leaving without saving: the count comes back when the warehouse's sheets open again.
        counting.pause().stop().destroy();
        // Resuming the sheet list starts the unsaved count screen again, and started picks it up
        // with its rows as they were.
        sheets.pause().resume();
        counting = started(sheets.get(), Inventory_mode_b_Ac.class);
        screen = counting.get();
        assertEquals("P1001", label(screen, 1));
        assertEquals("5", countField(screen, 0).getText().toString());

        // A count corrected by hand is what is uploaded and what is kept.
        EditText corrected = countField(screen, 0);
        // The field gets focus before its text changes, the way a user's typing would give it
        // focus.
        corrected.requestFocus();
        corrected.setText("9");
        // The sheet number is read before saving, so the uploaded lines can be found on the server
        // and locally.
        String number = text(screen, R.id.inventory_code);
        click(screen, R.id.savebtn);
        Inventory_mode_b_Ac saving = screen;
        waitFor(saving::isFinishing);
        // The hand-entered 9, not the counted 5, is stored with four decimals. The row is keyed by
        // sheet number, item, batch, warehouse and the signed-in user A001.
        assertEquals(new BigDecimal("9.0000"), serverValue("SELECT IC_AMT FROM dbo.INVCOUNT WHERE IC_NO = '" + number
                + "' AND IC_SKNO = 'P1002' AND IC_SPHNO = 'L2611A' AND IC_WDNO = 'W01' AND IC_USERID = 'A001'"));
        assertEquals(new BigDecimal("2.0000"), serverValue("SELECT IC_AMT FROM dbo.INVCOUNT WHERE IC_NO = '" + number + "' AND IC_SKNO = 'P1001'"));
        // The local line for the sheet keeps the corrected 9 as well.
        assertEquals("9", new InventoryDao(screen).queryRecords(1, number).get(0).getQty());

        sheets.pause().resume();
        // After resuming, the list shows the new sheet first and marks it as uploaded.
        assertEquals(number, ((TextView) sheetRow(sheets.get(), 0).findViewById(R.id.inven_id)).getText().toString());
        assertEquals(ok(R.string.inventory_update_yes), ((TextView) sheetRow(sheets.get(), 0).findViewById(R.id.inven_update)).getText().toString());
    }

    @Test
    public void aSheetKeptOfflineIsUploadedEditedAndDeletedOnTheServerToo() throws Exception {
        ActivityController<InventoryListMainAc> sheets = sheets(queryWithCatalogue(), "W01");
        click(sheets.get(), R.id.plus_btn);
        Inventory_mode_b_Ac screen = started(sheets.get(), Inventory_mode_b_Ac.class).get();
        count(screen, "P1001", "", "5");
        count(screen, "P1002", "L2612B", "7");
        count(screen, "P1003", "", "2");
        // With no active network the save cannot reach the server. Answering OK keeps the sheet
        // locally and closes the screen, and nothing reaches INVCOUNT.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(screen, R.id.savebtn);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(screen.isFinishing());
        String number = text(screen, R.id.inventory_code);
        assertEquals(0L, serverValue("SELECT COUNT(*) FROM dbo.INVCOUNT"));

        sheets.pause().resume();
        assertEquals(ok(R.string.inventory_update_no), ((TextView) sheetRow(sheets.get(), 0).findViewById(R.id.inven_update)).getText().toString());
        // The warehouse's count can only be committed once every sheet is uploaded.
        click(sheets.get(), R.id.commitbtn);
        assertEquals(ok(R.string.inventory_msg5), ShadowToast.getTextOfLatestToast());

        ListView list = (ListView) sheets.get().findViewById(R.id.inven_list);
        // Tapping the sheet's row opens the sheet in InventoryListActivity.
        list.performItemClick(null, 0, 0);
        InventoryListActivity sheet = started(sheets.get(), InventoryListActivity.class).get();
        assertEquals(number, text(sheet, R.id.inven_id));
        // Submitting uploads all three lines under the sheet number.
        click(sheet, R.id.submitbtn);
        waitForToast(R.string.inventory_update_sussess);
        assertEquals(3L, serverValue("SELECT COUNT(*) FROM dbo.INVCOUNT WHERE IC_NO = '" + number + "'"));
        click(sheet, R.id.editbtn);
        ((EditText) row(sheet, 0).getChildAt(3)).setText("6");
        // Delete the second line: two confirmations.
        row(sheet, 1).getChildAt(0).performClick();
        // The first confirmation is accepted with its negative button and the second with its
        // positive one, in the order the dialogs appear.
        answer(DialogInterface.BUTTON_NEGATIVE);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Then the last one, P1003, now the second: its dialogs name it.
        row(sheet, 1).getChildAt(0).performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith(": P1003"));
        answer(DialogInterface.BUTTON_NEGATIVE);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Earlier toasts are cleared, so the wait below passes only on this save's own success
        // message, not the earlier submit's.
        ShadowToast.reset();
        click(sheet, R.id.savebtn);
        waitForToast(R.string.inventory_update_sussess);
        assertEquals(ok(R.string.inventory_update_yes), text(sheet, R.id.inven_update));
        // Only P1001 remains on the server, with the edited count of 6.
        assertEquals(1L, serverValue("SELECT COUNT(*) FROM dbo.INVCOUNT WHERE IC_NO = '" + number + "'"));
        assertEquals(new BigDecimal("6.0000"), serverValue("SELECT IC_AMT FROM dbo.INVCOUNT WHERE IC_SKNO = 'P1001'"));
        List<InventoryRecord> kept = new InventoryDao(sheet).queryRecords(1, number);
        assertEquals(1, kept.size());
        assertEquals("6", kept.get(0).getQty());

        // Uploaded and open: deleting it deletes it on the server first.
        click(sheet, R.id.deletebtn);
        // Two confirmations, as for a single line. The sheet is then gone both from INVCOUNT and
        // from the local store, which leaves W01 with no records.
        answer(DialogInterface.BUTTON_NEGATIVE);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(sheet::isFinishing);
        assertEquals(0L, serverValue("SELECT COUNT(*) FROM dbo.INVCOUNT"));
        assertEquals(0, new InventoryDao(sheet).queryRecordsByWhNo("W01").size());
    }

    @Test
    public void theUploadedSheetsAreCommittedAndTheCountIsEndedWithThePermission() throws Exception {
        MainActivity main = queryWithCatalogue();
        ActivityController<InventoryListMainAc> sheets = sheets(main, "W01");
        click(sheets.get(), R.id.plus_btn);
        Inventory_mode_b_Ac screen = started(sheets.get(), Inventory_mode_b_Ac.class).get();
        count(screen, "P1001", "", "3");
        click(screen, R.id.savebtn);
        // This save runs online, so the screen finishes once the upload succeeds.
        waitFor(screen::isFinishing);
        sheets.pause().resume();
        InventoryListMainAc list = sheets.get();
        // A001 may end the count (PMENUBAR), so the end button shows.
        waitFor(() -> list.findViewById(R.id.closebtn).getVisibility() == View.VISIBLE);

        click(list, R.id.commitbtn);
        // Commit takes one OK. The commit button then hides, the sheet row reads as ended, and
        // INVFINISH holds an open row for A001.
        answer(DialogInterface.BUTTON_NEGATIVE);
        waitFor(() -> list.findViewById(R.id.commitbtn).getVisibility() != View.VISIBLE);
        assertEquals(ok(R.string.inventory_end_yes), ((TextView) sheetRow(list, 0).findViewById(R.id.inven_close)).getText().toString());
        assertEquals("A001", serverValue("SELECT IF_USERID FROM dbo.INVFINISH WHERE IF_WDNO = 'W01' AND IF_CLOSED = 0"));

        // Ending: the users who finished, then OK and a confirmation.
        click(list, R.id.closebtn);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof WarehouseListDialog2);
        WarehouseListDialog2 finished = (WarehouseListDialog2) ShadowDialog.getLatestDialog();
        // The list of users who finished shows A001, the user who committed, first.
        assertEquals("A001", finished.getListView().getAdapter().getItem(0));
        finished.getOkButton().performClick();
        // OK in the user list is followed by one confirmation.
        answer(DialogInterface.BUTTON_NEGATIVE);
        waitForToast(R.string.inventory_end_sussess);
        assertTrue(list.isFinishing());
        // Ending marks the counted line closed and leaves no open INVFINISH row.
        assertEquals(1, serverValue("SELECT IC_CLOSED FROM dbo.INVCOUNT WHERE IC_SKNO = 'P1001'"));
        assertEquals(0L, serverValue("SELECT COUNT(*) FROM dbo.INVFINISH WHERE IF_CLOSED = 0"));

        // With no open count left there is nothing to end.
        InventoryListMainAc again = sheets(main, "W01").get();
        waitFor(() -> again.findViewById(R.id.closebtn).getVisibility() == View.VISIBLE);
        click(again, R.id.closebtn);
        waitForToast(R.string.inventory_noneed_allend);
    }
}
