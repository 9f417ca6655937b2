/*
 * Drives the app's quote, sales-order and purchase-order screens end to end, checking the database
 * rows behind them with serverSql and serverValue. Every test logs in, opens the main screen and
 * picks a drawer item, then taps views. Because lookups finish later than the taps that start
 * them, the tests wait with waitFor on fragment changes, loaded lists and filled fields. The
 * static helpers flatten list rows and dialogs to text, count rows without the load-more footer,
 * and pick rows. Dialogs are found as the latest one shown, so each dialog() call must come
 * straight after the tap that opened the dialog.
 */
package com.erp.lys.lybiz.query;

import static com.erp.lys.lybiz.Main.MainScreenTest.ALL;
import static com.erp.lys.lybiz.Main.MainScreenTest.clickDrawer;
import static com.erp.lys.lybiz.Main.MainScreenTest.content;
import static com.erp.lys.lybiz.Main.MainScreenTest.openMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.erp.lys.lybiz.AppTestBase;
import com.erp.lys.lybiz.Main.MainActivity;
import com.erp.lys.lybiz.R;
import com.erp.lys.lybiz.Tool.dialog.CtQueryDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.Collections;
import java.util.UUID;

/** Quotes, purchase and sales orders behind the licence: search, the document, editing, a new one. */
public class QuoteJobsTest extends AppTestBase {

    /**
     * Every tap is followed by idle(), and the tests rely on that before they read the screen
     * again.
     */
    public static void tap(View view) {
        view.performClick();
        idle();
    }

    /** What a row of a list shows: the texts of its views, joined by "|". */
    public static String row(ListView list, int position) {
        // Builds a fresh row view from the adapter with no view to reuse, so it reads the data for
        // that position even when the row is not on screen.
        return texts(list.getAdapter().getView(position, null, list));
    }

    /**
     * Flattens a view to text, depth first. A TextView gives its own text even when it is hidden.
     * A visible ViewGroup joins its children's texts with "|". Anything else gives "", hidden
     * groups included. For example, a row holding "P1001", an empty view and a group with "a" and
     * "b" yields "P1001|a|b".
     */
    public static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder joined = new StringBuilder();
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                // Empty texts are skipped, so no "||" or leading "|" appears.
                if (!text.isEmpty()) {
                    joined.append(joined.length() == 0 ? "" : "|").append(text);
                }
            }
        }
        return joined.toString();
    }

    /** Rows of a list, its load-more footer left out. */
    public static int rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // Only footers are subtracted, so header views would still count. A list with no adapter
        // yet counts as empty, which lets waitFor poll before the first load arrives.
        return adapter == null ? 0 : adapter.getCount() - list.getFooterViewsCount();
    }

    /** The user scrolls a list to its last row, which asks a load-more list for its next page. */
    public static void scrollToEnd(ListView list) {
        // Selects the last data row, with the footer excluded. With 15 rows and a footer, that is
        // position 14.
        list.setSelection(rows(list) - 1);
        idle();
    }

    public static String label(ByteArrayOutputStream printed) {
        // Holds the same lock the printer reader thread takes for each byte, so a read never
        // overlaps a write. The captured bytes are decoded as Big5.
        synchronized (printed) {
            return new String(printed.toByteArray(), Charset.forName("Big5"));
        }
    }

    /** Taps the row of the customer or manufacturer picker that shows the number. */
    public static void pick(CtQueryDialog picker, String number) {
        // Walks only the data rows and clicks the first row whose code equals number exactly. The
        // click passes no view, with both position and id set to i.
        for (int i = 0; i < rows(picker.getListView()); i++) {
            if (picker.getCode(i).equals(number)) {
                picker.getListView().performItemClick(null, i, i);
                return;
            }
        }
        // Reaching here fails the test and names the missing number.
        throw new AssertionError("no row " + number);
    }

    public static Dialog dialog() {
        // Robolectric's most recently shown dialog, which may already be dismissed. That is why
        // callers can still poll a loading dialog's isShowing after it hides.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aQuoteFoundByDateAndPickedCustomerShowsItsLinesAndIsMailedAndPrinted() throws Exception {
        loggedIn(ALL);
        MainActivity main = openMain();
        clickDrawer(main, R.string.nav_quoted_price);
        // The search icon opens the customer picker as a dialog. Its rows load later, hence the
        // wait before C0001 is picked.
        tap(main.findViewById(R.id.ctnosearch_img));
        CtQueryDialog picker = (CtQueryDialog) dialog();
        waitFor(() -> rows(picker.getListView()) > 0);
        pick(picker, "C0001");
        assertEquals("C0001", text(main, R.id.or_ctno));
        // The date comes back as 2026/12/1, with the day unpadded.
        pickDate(main, R.id.start, 2026, 12, 1);
        assertEquals("2026/12/1", text(main, R.id.start_time));
        tap(main.findViewById(R.id.quoted_price_query_btn));

        // QT2612001 of C0001 is the one quote from December 1st on.
        waitFor(() -> content(main) instanceof OrderListFragment && rows((ListView) main.findViewById(R.id.infolistview)) > 0);
        ListView list = main.findViewById(R.id.infolistview);
        assertEquals(1, rows(list));
        assertEquals("報價|QT2612001|2026/12/02|大同貿易有限公司|$ 709.00", row(list, 0));
        // Clicks the first row with no view. The details count as loaded once commodity_total has
        // text, and the wait uses that as its signal.
        list.performItemClick(null, 0, 0);
        idle();
        waitFor(() -> content(main) instanceof QuotedPriceInfoFragment && !text(main, R.id.commodity_total).isEmpty());
        assertEquals("報價日期|2026/12/02|有效日期|2026/12/31|客戶編號|C0001|客戶名稱|大同貿易有限公司|幣別|NT|匯率|1.0000",
                texts(main.findViewById(R.id.custinfo_layout)));
        ListView lines = main.findViewById(R.id.quoted_list);
        assertEquals("P1001|不鏽鋼螺絲|$ 2.50 X 100.0000  =$ 250", row(lines, 0));
        assertEquals("P1003|鋁合金板|$ 85.00 X 5.0000  =$ 425", row(lines, 1));
        assertEquals("675 34 709", text(main, R.id.commodity_total) + " " + text(main, R.id.tax_txt) + " " + text(main, R.id.quoted_total));

        // Shared by mail: a summary of the quote.
        tap(main.findViewById(R.id.sharebtn));
        // The mail entry starts an activity. The mail intent is read from the started intent's
        // EXTRA_INTENT extra, which carries the subject and text.
        tap(dialog().findViewById(R.id.maillayout));
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("龍易實業股份有限公司--報價單：QT2612001", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String summary = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(summary, summary.contains("客戶名稱：大同貿易有限公司\n") && summary.contains("● P1003\n     鋁合金板\n        $ 85.00 X 5.0000 = $ 425\n")
                && summary.contains("總計：$ 709\n") && summary.contains("含運"));

        // Printed on the paired label printer, which answers each status query (ESC !?) with 0.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("TSC TDM-30");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        // Four zero bytes are queued on the socket's input before printing starts, as the
        // printer's replies.
        shadowOf(socket).getInputStreamFeeder().write(new byte[] {0, 0, 0, 0});
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Everything the app writes to the socket comes out of this stream. The thread drains it
        // byte by byte into printed and stops at end of stream or on an IOException. As a daemon
        // thread, it never keeps the JVM running.
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        Thread reader = new Thread(() -> {
            try {
                for (int b; (b = sink.read()) >= 0; ) {
                    synchronized (printed) {
                        printed.write(b);
                    }
                }
            } catch (IOException ignored) {
                // the port closed
            }
        });
        reader.setDaemon(true);
        reader.start();
        tap(main.findViewById(R.id.sharebtn));
        Dialog share = dialog();
        tap(share.findViewById(R.id.printlayout));
        assertEquals("TSC TDM-30", ((TextView) share.findViewById(R.id.devicename)).getText().toString());
        tap(share.findViewById(R.id.print_btn));
        // Printing is finished when the result alert is up and the bytes end with PRINT 1, EOP and
        // one more ESC !? query. Nothing further is written after that, so the label checked next
        // is complete.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && label(printed).endsWith("PRINT 1\nEOP\n\u001b!?"));
        String label = label(printed);
        // The Code 128 barcode carries the quote number, and the line and total texts match the
        // document's figures.
        assertTrue(label, label.contains("BARCODE 285, 225, \"128\",50,0,0,2,2,2,\"QT2612001\"\n")
                && label.contains("\"$85.00 X 5.0000 = $ 425\"\n") && label.contains("\"$ 709\"\n"));
        assertEquals(main.getString(R.string.print_msg44), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
    }

    /** Opens a document from the drawer item's search: its number typed, the row tapped. */
    void openDocument(MainActivity main, int drawerItem, String number) throws Exception {
        clickDrawer(main, drawerItem);
        ((TextView) main.findViewById(R.id.or_no)).setText(number);
        // Only the number is filled in, and the first result row is opened.
        tap(main.findViewById(R.id.quoted_price_query_btn));
        waitFor(() -> content(main) instanceof OrderListFragment && rows((ListView) main.findViewById(R.id.infolistview)) > 0);
        ((ListView) main.findViewById(R.id.infolistview)).performItemClick(null, 0, 0);
        idle();
        // commodity_total getting text marks the details as loaded.
        waitFor(() -> content(main) instanceof QuotedPriceInfoFragment && !text(main, R.id.commodity_total).isEmpty());
    }

    /** Picks a currency from the field's list and waits for its rate lookup to end. */
    void pickCurrency(MainActivity main, int field, int row) throws Exception {
        tap(main.findViewById(field));
        ((ListView) dialog().findViewById(R.id.infolistview)).performItemClick(null, row, row);
        // The dialog shown right after the click is taken as the rate lookup's loading dialog. It
        // has to be read before the lookup ends, and the wait ends when it hides.
        Dialog loading = dialog();
        waitFor(() -> !loading.isShowing());
    }

    @Test
    public void anEditedSalesOrderIsKeptByTheServerAndACancelledEditChangesNothing() throws Exception {
        loggedIn(ALL);
        MainActivity main = openMain();
        openDocument(main, R.string.customer_orders, "SO2612002");
        ListView lines = main.findViewById(R.id.quoted_list);
        assertEquals("P1004|電源線|$ 45.00 X 20.0000  =$ 900", row(lines, 0));

        // The delivery date, the currency (its rate fetched, then typed), tax and remark.
        tap(main.findViewById(R.id.edit_btn));
        // After edit_btn the screen uses its *_edit fields.
        pickDate(main, R.id.effective_date_edit, 2026, 12, 30);
        // Currency row 1 is USD. Its rate, 32.1000, comes from the server, so the wait polls for
        // that text.
        tap(main.findViewById(R.id.ct_curt_edit));
        ((ListView) dialog().findViewById(R.id.infolistview)).performItemClick(null, 1, 1);
        waitFor(() -> "32.1000".equals(text(main, R.id.r_rate_edt)));
        assertEquals("USD", text(main, R.id.ct_curt_edit));
        // A currency with no rate row shows no rate, not the last currency's.
        serverSql("DELETE FROM dbo.PRATE WHERE R_NAME = 'NT'");
        pickCurrency(main, R.id.ct_curt_edit, 0);
        assertEquals("NT ", text(main, R.id.ct_curt_edit) + " " + text(main, R.id.r_rate_edt));
        pickCurrency(main, R.id.ct_curt_edit, 1);
        assertEquals("32.1000", text(main, R.id.r_rate_edt));
        // The typed 32 overrides the fetched rate and is what the server stores, as 32.0000. Tax
        // 50 is typed rather than computed.
        type(main, R.id.r_rate_edt, "32");
        type(main, R.id.tax_txt_edit, "50");
        type(main, R.id.mark_txt_edit, "改美金");

        // A line added: its barcode typed (Enter), the box picked as unit, 2 of them at the
        // sales-order price in US dollars.
        tap(MainActivity.getPlusButton());
        // The plus button opens the line dialog. A barcode goes into its code box, and
        // IME_ACTION_DONE starts the lookup, which ends when the price appears.
        Dialog item = dialog();
        TextView code = item.findViewById(R.id.code_edt);
        code.setText("4710001000011");
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> "0.0800".equals(field(item, R.id.price_edt)));
        assertEquals("P1001 不鏽鋼螺絲 個", field(item, R.id.code_edt) + " " + field(item, R.id.name_edt) + " " + field(item, R.id.unit_edt));
        // The unit list loads two units. Row 1, the box, moves the price from 0.0800 to 7.5000.
        tap(item.findViewById(R.id.unit_layout));
        ListView units = dialog().findViewById(R.id.infolistview);
        waitFor(() -> rows(units) == 2);
        units.performItemClick(null, 1, 1);
        waitFor(() -> "7.5000".equals(field(item, R.id.price_edt)));
        // Tapping the count leaves the code box, which looks the item up again: the box stays.
        item.findViewById(R.id.count_edt).requestFocus();
        Dialog loading = dialog();
        waitFor(() -> !loading.isShowing());
        ((TextView) item.findViewById(R.id.count_edt)).setText("2");
        assertEquals("盒 7.5000 15.00", field(item, R.id.unit_edt) + " " + field(item, R.id.price_edt) + " " + field(item, R.id.total_txt));
        tap(item.findViewById(R.id.savebtn));
        // The first line's count changed to 10, the second line (P1003) deleted.
        lines.performItemClick(null, 0, 0);
        Dialog change = dialog();
        ((TextView) change.findViewById(R.id.count_edt)).setText("10");
        tap(change.findViewById(R.id.savebtn));
        // closeimg in row 1 is P1003's delete icon. The dialog it opens is confirmed with its
        // savebtn.
        tap(row(lines, 1, R.id.closeimg));
        tap(dialog().findViewById(R.id.savebtn));
        assertEquals(2, rows(lines));
        // The goods come to 450 + 15 = 465, and the typed tax of 50 brings the total to 515.
        assertEquals("465.00 50.00 515.00", text(main, R.id.commodity_total_edit) + " " + text(main, R.id.tax_txt_edit) + " " + text(main, R.id.quoted_total_edit));
        tap(main.findViewById(R.id.save_btn));
        waitForToast(R.string.editok);
        // The server keeps the currency, typed rate, tax, total, remark and delivery date on the
        // SORDER row.
        assertEquals("USD 32.0000 50.00 515.00 改美金 2026/12/30", serverValue("SELECT CONCAT(OR_RATE_NM, ' ', OR_RATE, ' ', OR_TAX, ' ', OR_SUM, ' ', OR_REM, ' ', OR_DATE2) FROM dbo.SORDER WHERE OR_NO = 'SO2612002'"));
        // The class '0' lines under the order are numbered 1 and 2, and P1003's row is gone.
        assertEquals("1:P1004 條 10.00x45.0000=450.00,2:P1001 盒 2.00x7.5000=15.00", serverValue("SELECT GROUP_CONCAT(CONCAT(OD_SEQFLD, ':', OD_SKNO, ' ', OD_UNIT, ' ', OD_QTY, 'x', OD_PRICE, '=', OD_STOT) ORDER BY OD_SEQFLD) FROM dbo.SORDDT WHERE OD_NO = 'SO2612002' AND OD_CLASS = '0'"));

        // The list shows the new total, and the document opened again its lines.
        main.onBackPressed();
        idle();
        waitFor(() -> content(main) instanceof OrderListFragment && row((ListView) main.findViewById(R.id.infolistview), 0).endsWith("$ 515.00"));
        ((ListView) main.findViewById(R.id.infolistview)).performItemClick(null, 0, 0);
        idle();
        waitFor(() -> content(main) instanceof QuotedPriceInfoFragment && !text(main, R.id.commodity_total).isEmpty());
        ListView saved = main.findViewById(R.id.quoted_list);
        // Reopened, the new line shows its price with four decimals.
        assertEquals("P1001|不鏽鋼螺絲|$ 7.5000 X 2.0000  =$ 15.00", row(saved, 1));
        assertEquals("2026/12/30", text(main, R.id.effective_date));

        // A line deleted and the edit cancelled: the document and the server keep both lines.
        tap(main.findViewById(R.id.edit_btn));
        tap(row(saved, 0, R.id.closeimg));
        tap(dialog().findViewById(R.id.savebtn));
        assertEquals(1, rows(saved));
        tap(main.findViewById(R.id.cancel_btn));
        assertEquals(2, rows(saved));
        assertEquals("P1004|電源線|$ 45.0000 X 10.0000  =$ 450.00", row(saved, 0));
        // The count has no OD_CLASS filter, so it covers every detail row under the number.
        assertEquals(2L, ((Number) serverValue("SELECT COUNT(*) FROM dbo.SORDDT WHERE OD_NO = 'SO2612002'")).longValue());
    }

    public static String field(Dialog dialog, int id) {
        // The id must name a TextView in that dialog, or the cast fails.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void aNewQuoteForAProspectiveCustomerIsSavedAndOpensForEditing() throws Exception {
        loggedIn(ALL);
        MainActivity main = openMain();
        clickDrawer(main, R.string.nav_quoted_price);
        tap(MainActivity.getPlusButton());
        // class2 is tapped before the search. The number C000 and the name pattern then narrow the
        // result to the one customer C0004.
        tap(main.findViewById(R.id.class2));
        type(main, R.id.customer_id_edt, "C000");
        type(main, R.id.customer_name_edt, "*文具");
        tap(main.findViewById(R.id.sumitbtn));
        waitFor(() -> content(main) instanceof CustomerQueryFragment && rows((ListView) main.findViewById(R.id.infolistview)) > 0);
        ListView customers = main.findViewById(R.id.infolistview);
        assertEquals(1, rows(customers));
        assertEquals("承德文具行|02-2555-0004|台北市大同區承德路二段8號", row(customers, 0));
        customers.performItemClick(null, 0, 0);
        idle();

        // Today's dates, the customer's currency and its rate, no lines yet.
        waitFor(() -> content(main) instanceof QuoteInsertFragment && !text(main, R.id.r_rate).isEmpty());
        Calendar now = Calendar.getInstance();
        // Built as y/M/d with the month and day unpadded, as the screen writes dates, for example
        // 2026/3/5.
        String today = now.get(Calendar.YEAR) + "/" + (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.DAY_OF_MONTH);
        assertEquals(today + " " + today + " C0004 NT 1.0000 0", text(main, R.id.quote_date) + " " + text(main, R.id.effective_date) + " "
                + text(main, R.id.cust_no) + " " + text(main, R.id.ct_curt) + " " + text(main, R.id.r_rate) + " " + text(main, R.id.tax_edt));
        // A currency with no rate row shows no rate, not the last currency's.
        serverSql("DELETE FROM dbo.PRATE WHERE R_NAME = 'USD'");
        pickCurrency(main, R.id.ct_curt, 1);
        assertEquals("USD ", text(main, R.id.ct_curt) + " " + text(main, R.id.r_rate));
        pickCurrency(main, R.id.ct_curt, 0);
        assertEquals("1.0000", text(main, R.id.r_rate));

        // A line from the item picker: "P100" lists P1001-P1004; 10 of P1001 at the quote price.
        tap(MainActivity.getPlusButton());
        Dialog item = dialog();
        ((TextView) item.findViewById(R.id.code_edt)).setText("P100");
        tap(item.findViewById(R.id.search_img));
        ListView items = dialog().findViewById(R.id.infolistview);
        waitFor(() -> rows(items) == 4);
        items.performItemClick(null, 0, 0);
        waitFor(() -> "2.40".equals(field(item, R.id.price_edt)));
        item.findViewById(R.id.count_edt).requestFocus();
        ((TextView) item.findViewById(R.id.count_edt)).setText("10");
        tap(item.findViewById(R.id.savebtn));
        assertEquals("P1001|不鏽鋼螺絲|$ 2.40 X 10.0000  =$ 24", row((ListView) main.findViewById(R.id.quoted_list), 0));
        // The goods come to 24 and the tax to 1, giving 25.
        assertEquals("24 1 25", text(main, R.id.commodity_total) + " " + text(main, R.id.tax_edt) + " " + text(main, R.id.quoted_total));

        tap(main.findViewById(R.id.save_btn));
        // Saving switches to the success fragment, which shows the number the server gave.
        waitFor(() -> content(main) instanceof QuoteInsertSuccessFragment);
        String number = text(main, R.id.order_no);
        // In the database the date is zero-padded by %tY/%tm/%td, for example 2026/03/05, unlike
        // the screen. The row has class '2' and exactly one class '2' detail line.
        assertEquals(String.format("2 C0004 %1$tY/%1$tm/%1$td NT 24.00 1.00 25.00 1", now), serverValue("SELECT CONCAT(OR_CLASS, ' ', OR_CTNO, ' ', OR_DATE1, ' ', OR_RATE_NM, ' ', OR_TOT, ' ', OR_TAX, ' ', OR_SUM, ' ', "
                + "(SELECT COUNT(*) FROM dbo.SORDDT WHERE OD_NO = OR_NO AND OD_CLASS = '2')) FROM dbo.SORDER WHERE OR_NO = '" + number + "'"));
        // editbtn on the success screen opens the saved quote's details. edit_btn then titles the
        // screen quote_modify, and cancel_btn leaves it unchanged.
        tap(main.findViewById(R.id.editbtn));
        waitFor(() -> content(main) instanceof QuotedPriceInfoFragment && !text(main, R.id.commodity_total).isEmpty());
        assertEquals("P1001|不鏽鋼螺絲|$ 2.40 X 10.0000  =$ 24", row((ListView) main.findViewById(R.id.quoted_list), 0));
        assertEquals("C0004 25", text(main, R.id.cust_no) + " " + text(main, R.id.quoted_total));
        tap(main.findViewById(R.id.edit_btn));
        assertEquals(main.getString(R.string.quote_modify), text(main, R.id.titletxt));
        tap(main.findViewById(R.id.cancel_btn));
    }

    @Test
    public void theDocumentListPagesOnAndAnEmptySearchGoesBack() throws Exception {
        // Adds sixteen class '2' rows, QX01 to QX16, for QC001, each totalling 100 NT and dated
        // 2026/11/01 to 2026/11/16, using H2's SYSTEM_RANGE(1, 16).
        serverSql("INSERT INTO dbo.SORDER (OR_NO, OR_CLASS, OR_DATE1, OR_CTNO, OR_CTNAME, OR_SUM, OR_RATE_NM) SELECT CONCAT('QX', LPAD(X, 2, '0')), '2', "
                + "CONCAT('2026/11/', LPAD(X, 2, '0')), 'QC001', N'測試客戶', 100, 'NT' FROM SYSTEM_RANGE(1, 16)");
        loggedIn(ALL);
        MainActivity main = openMain();
        clickDrawer(main, R.string.nav_quoted_price);
        type(main, R.id.or_ctno, "QC001");
        tap(main.findViewById(R.id.quoted_price_query_btn));
        // 16 quotes, newest first: page 1 holds 15; scrolled to its end, page 2 (QX01 alone) follows.
        waitFor(() -> content(main) instanceof OrderListFragment && rows((ListView) main.findViewById(R.id.infolistview)) == 15);
        // Scrolling to position 14, the last row of page 1, makes the list ask for page 2, so the
        // wait looks for 16 rows.
        scrollToEnd(main.findViewById(R.id.infolistview));
        waitFor(() -> rows((ListView) main.findViewById(R.id.infolistview)) == 16);
        // cnt_txt shows the full count, and the last row, at position 15, is the oldest, QX01.
        assertEquals("(16)", text(main, R.id.cnt_txt));
        assertEquals("報價|QX01|2026/11/01|測試客戶|$ 100.00", row((ListView) main.findViewById(R.id.infolistview), 15));

        // Back on the search, a number pattern that matches nothing shows no_results and stays on
        // the query fragment rather than opening an empty list.
        main.onBackPressed();
        idle();
        type(main, R.id.or_no, "*9999");
        tap(main.findViewById(R.id.quoted_price_query_btn));
        waitForToast(R.string.no_results);
        assertTrue(content(main) instanceof QuotedPriceQueryFragment);
    }

    @Test
    public void aNewPurchaseOrderNeedsALineItsItemAndGetsANumberOfItsOwn() throws Exception {
        loggedIn(ALL);
        MainActivity main = openMain();
        clickDrawer(main, R.string.purchase);
        // The vendor's delivery rule names Sunday alone (two days, weekday 0): the date stays.
        serverSql("UPDATE dbo.PCUST SET CT_FLD10 = '2,0' WHERE CT_NO = 'M0001'");
        // Row 0 of the vendor search is M0001, and under the rule the delivery date stays equal to
        // the document date.
        newFor(main, 0);
        assertEquals("M0001", text(main, R.id.cust_no));
        assertEquals(text(main, R.id.quote_date), text(main, R.id.effective_date));
        // Saving with no lines is refused with the please_enter_the_sk toast. Saving a blank line
        // dialog is refused with another toast, and that same line dialog is then passed on to be
        // filled.
        tap(main.findViewById(R.id.save_btn));
        assertEquals(main.getString(R.string.please_enter_the_sk), ShadowToast.getTextOfLatestToast());
        tap(MainActivity.getPlusButton());
        tap(dialog().findViewById(R.id.savebtn));
        assertEquals(main.getString(R.string.enter_the_full_information_has_not_been), ShadowToast.getTextOfLatestToast());

        // With a line it is saved under a number of the server's; a second one, from another
        // vendor in the same minute, gets its own, and both stay.
        String first = savedWithLine(main, dialog());
        tap(main.findViewById(R.id.backbtn));
        newFor(main, 1);
        tap(MainActivity.getPlusButton());
        String second = savedWithLine(main, dialog());
        // Had both saves got one number, the second would have updated the first row, and the
        // query would list only M0002. Listing both vendors proves there are two distinct class
        // '1' rows.
        assertEquals("M0001 M0002", serverValue("SELECT GROUP_CONCAT(OR_CTNO ORDER BY OR_CTNO SEPARATOR ' ') FROM dbo.SORDER WHERE OR_CLASS = '1' AND OR_NO IN ('"
                + first + "', '" + second + "')"));
    }

    /** A new document for the vendor in a row of the unfiltered search. */
    private void newFor(MainActivity main, int vendor) throws Exception {
        // The plus button opens the vendor search, and sumitbtn runs it with nothing typed. The
        // wait needs more rows than the index, so that row vendor exists.
        tap(MainActivity.getPlusButton());
        tap(main.findViewById(R.id.sumitbtn));
        waitFor(() -> content(main) instanceof CustomerQueryFragment && rows((ListView) main.findViewById(R.id.infolistview)) > vendor);
        ((ListView) main.findViewById(R.id.infolistview)).performItemClick(null, vendor, vendor);
        idle();
        // The new document is ready once its rate has text.
        waitFor(() -> content(main) instanceof QuoteInsertFragment && !text(main, R.id.r_rate).isEmpty());
    }

    /** Ten of P1001 from the open item picker, then the document saved: the number the success screen shows. */
    private String savedWithLine(MainActivity main, Dialog item) throws Exception {
        ((TextView) item.findViewById(R.id.code_edt)).setText("P100");
        // P100 lists four items and row 0 is taken. Only a non-empty price is awaited, since its
        // value is not checked here.
        tap(item.findViewById(R.id.search_img));
        ListView items = dialog().findViewById(R.id.infolistview);
        waitFor(() -> rows(items) == 4);
        items.performItemClick(null, 0, 0);
        waitFor(() -> !field(item, R.id.price_edt).isEmpty());
        item.findViewById(R.id.count_edt).requestFocus();
        ((TextView) item.findViewById(R.id.count_edt)).setText("10");
        tap(item.findViewById(R.id.savebtn));
        // Saves the line, then the document, and reads the number from the success screen.
        tap(main.findViewById(R.id.save_btn));
        waitFor(() -> content(main) instanceof QuoteInsertSuccessFragment);
        return text(main, R.id.order_no);
    }

    public static View row(ListView list, int position, int id) {
        // The child with that id is taken from a freshly built row view, not the one on screen.
        // Tapping it runs only the listeners getView gave it.
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }


}
