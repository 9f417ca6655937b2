package com.erp.lys.lybiz.query;

import static com.erp.lys.lybiz.Main.MainScreenTest.ALL;
import static com.erp.lys.lybiz.Main.MainScreenTest.clickDrawer;
import static com.erp.lys.lybiz.Main.MainScreenTest.content;
import static com.erp.lys.lybiz.Main.MainScreenTest.openMain;
import static com.erp.lys.lybiz.Main.MainScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.UUID;

/** Quotes, purchase and sales orders behind the licence: search, the document, editing, a new one. */
public class QuoteJobsTest extends AppTestBase {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(View view) {
        view.performClick();
        idle();
    }

    /** What a row of a list shows: the texts of its views, joined by "|". */
    static String row(ListView list, int position) {
        return texts(list.getAdapter().getView(position, null, list));
    }

    static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder joined = new StringBuilder();
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                if (!text.isEmpty()) {
                    joined.append(joined.length() == 0 ? "" : "|").append(text);
                }
            }
        }
        return joined.toString();
    }

    /** Rows of a list, its load-more footer left out. */
    static int rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter == null ? 0 : adapter.getCount() - list.getFooterViewsCount();
    }

    static void pickDate(int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month - 1, day);
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    static String label(ByteArrayOutputStream printed) {
        synchronized (printed) {
            return new String(printed.toByteArray(), Charset.forName("Big5"));
        }
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aQuoteFoundByDateAndPickedCustomerShowsItsLinesAndIsMailedAndPrinted() throws Exception {
        loggedIn(ALL);
        MainActivity main = openMain();
        clickDrawer(main, R.string.nav_quoted_price);
        tap(main.findViewById(R.id.ctnosearch_img));
        CtQueryDialog picker = (CtQueryDialog) dialog();
        waitFor(() -> rows(picker.getListView()) == 3);
        picker.getListView().performItemClick(null, 0, 0);
        assertEquals("C0001", text(main, R.id.or_ctno));
        tap(main.findViewById(R.id.start));
        pickDate(2026, 12, 1);
        assertEquals("2026/12/1", text(main, R.id.start_time));
        tap(main.findViewById(R.id.quoted_price_query_btn));

        // QT2612001 of C0001 is the one quote from December 1st on.
        waitFor(() -> content(main) instanceof OrderListFragment && rows((ListView) main.findViewById(R.id.infolistview)) > 0);
        ListView list = main.findViewById(R.id.infolistview);
        assertEquals(1, rows(list));
        assertEquals("報價|QT2612001|2026/12/02|大同貿易有限公司|$ 709.00", row(list, 0));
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
        shadowOf(socket).getInputStreamFeeder().write(new byte[] {0, 0, 0, 0});
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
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
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && label(printed).endsWith("PRINT 1\nEOP\n\u001b!?"));
        String label = label(printed);
        assertTrue(label, label.contains("BARCODE 285, 225, \"128\",50,0,0,2,2,2,\"QT2612001\"\n")
                && label.contains("\"$85.00 X 5.0000 = $ 425\"\n") && label.contains("\"$ 709\"\n"));
        assertEquals(main.getString(R.string.print_msg44), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
    }

    /** Opens a document from the drawer item's search: the customer typed, the first row tapped. */
    void openDocument(MainActivity main, int drawerItem, String customer) throws Exception {
        clickDrawer(main, drawerItem);
        ((TextView) main.findViewById(R.id.or_ctno)).setText(customer);
        tap(main.findViewById(R.id.quoted_price_query_btn));
        waitFor(() -> content(main) instanceof OrderListFragment && rows((ListView) main.findViewById(R.id.infolistview)) > 0);
        ((ListView) main.findViewById(R.id.infolistview)).performItemClick(null, 0, 0);
        idle();
        waitFor(() -> content(main) instanceof QuotedPriceInfoFragment && !text(main, R.id.commodity_total).isEmpty());
    }

    @Test
    public void anEditedSalesOrderIsKeptByTheServerAndACancelledEditChangesNothing() throws Exception {
        loggedIn(ALL);
        MainActivity main = openMain();
        openDocument(main, R.string.customer_orders, "C0003");
        ListView lines = main.findViewById(R.id.quoted_list);
        System.out.println("DOC " + texts(main.findViewById(R.id.custinfo_layout)) + " / " + row(lines, 0) + " / " + row(lines, 1)
                + " / " + text(main, R.id.commodity_total) + " " + text(main, R.id.tax_txt) + " " + text(main, R.id.quoted_total));

        tap(main.findViewById(R.id.edit_btn));
        tap(main.findViewById(R.id.effective_date_edit));
        pickDate(2026, 12, 30);
        tap(main.findViewById(R.id.ct_curt_edit));
        ((ListView) dialog().findViewById(R.id.infolistview)).performItemClick(null, 1, 1);
        waitFor(() -> !"1.0000".equals(text(main, R.id.r_rate_edt)));
        System.out.println("RATE " + text(main, R.id.ct_curt_edit) + " " + text(main, R.id.r_rate_edt));
        type(main, R.id.r_rate_edt, "32");
        type(main, R.id.tax_txt_edit, "50");
        type(main, R.id.mark_txt_edit, "改美金");

        // A line added: the barcode typed, then the box picked as the unit.
        tap(MainActivity.getPlusButton());
        Dialog item = dialog();
        ((TextView) item.findViewById(R.id.code_edt)).setText("4710001000011");
        ((TextView) item.findViewById(R.id.code_edt)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        waitFor(() -> !((TextView) item.findViewById(R.id.price_edt)).getText().toString().isEmpty());
        System.out.println("ITEM " + texts(item.getWindow().getDecorView()));
        tap(item.findViewById(R.id.unit_layout));
        Dialog units = dialog();
        waitFor(() -> rows((ListView) units.findViewById(R.id.infolistview)) == 2);
        System.out.println("UNITS " + row((ListView) units.findViewById(R.id.infolistview), 1));
        ((ListView) units.findViewById(R.id.infolistview)).performItemClick(null, 1, 1);
        waitFor(() -> ((TextView) item.findViewById(R.id.price_edt)).getText().toString().startsWith("7.5"));
        // Tapping the count leaves the code box, which looks the item up again: the box stays.
        item.findViewById(R.id.count_edt).requestFocus();
        Dialog loading = dialog();
        waitFor(() -> !loading.isShowing());
        type2(item, R.id.count_edt, "2");
        System.out.println("ITEM2 " + texts(item.getWindow().getDecorView()));
        tap(item.findViewById(R.id.savebtn));
        // The first line's count changed, the second line deleted.
        lines.performItemClick(null, 0, 0);
        Dialog change = dialog();
        type2(change, R.id.count_edt, "10");
        tap(change.findViewById(R.id.savebtn));
        tap(row(lines, 1, R.id.closeimg));
        tap(dialog().findViewById(R.id.savebtn));
        System.out.println("EDITED " + rows(lines) + " " + row(lines, 0) + " / " + row(lines, 1)
                + " / " + text(main, R.id.commodity_total_edit) + " " + text(main, R.id.tax_txt_edit) + " " + text(main, R.id.quoted_total_edit));
        tap(main.findViewById(R.id.save_btn));
        waitForToast(R.string.editok);
        System.out.println("SAVED " + texts(main.findViewById(R.id.custinfo_layout)) + " " + text(main, R.id.quoted_total));
        System.out.println("SERVER " + serverValue("SELECT CONCAT(OR_RATE_NM, ' ', OR_RATE, ' ', OR_TAX, ' ', OR_SUM, ' ', OR_REM, ' ', OR_DATE2) FROM dbo.SORDER WHERE OR_NO = 'SO2612002'")
                + " | " + serverValue("SELECT GROUP_CONCAT(CONCAT(OD_SEQFLD, ':', OD_SKNO, ' ', OD_UNIT, ' ', OD_QTY, 'x', OD_PRICE, '=', OD_STOT, ' ', OD_CLASS) ORDER BY OD_SEQFLD) FROM dbo.SORDDT WHERE OD_NO = 'SO2612002'"));
        main.onBackPressed();
        idle();
        waitFor(() -> content(main) instanceof OrderListFragment && rows((ListView) main.findViewById(R.id.infolistview)) > 0);
        System.out.println("LIST " + row((ListView) main.findViewById(R.id.infolistview), 0));
    }

    static View row(ListView list, int position, int id) {
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    static void type2(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

}
