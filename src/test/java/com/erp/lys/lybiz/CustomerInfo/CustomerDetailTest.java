/*
 * Robolectric tests of a customer's detail page. openDetail searches by code, among prospective
 * customers when asked, waits for exactly one row and taps it. The tests check what the page
 * starts: a dial intent, a mail intent wrapped in EXTRA_INTENT, and the map activity. They also
 * cover the sales history with its paging and a slip's lines, the slip's mail summary and a label
 * printed over a shadowed Bluetooth socket, and the nearby-customers list with its marker map.
 * Started intents are taken from the shadow's queue, so each read has to follow the click that
 * started it.
 */
package com.erp.lys.lybiz.CustomerInfo;

import static com.erp.lys.lybiz.Main.MainScreenTest.content;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.erp.lys.lybiz.Main.MainActivity;
import com.erp.lys.lybiz.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PipedOutputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.UUID;

/** A customer's detail: dialling, mail, its map, its sales history and slips, the nearby search. */
public class CustomerDetailTest extends CustomerTestBase {

    /** The detail of the one customer (or, with class2, prospective customer) found by its code. */
    private MainActivity openDetail(String code, boolean prospective) throws Exception {
        MainActivity main = openSearch(R.string.nav_customer_info);
        if (prospective) {
            click(main, R.id.class2);
        }
        type(main, R.id.customer_id_edt, code);
        click(main, R.id.sumitbtn);
        ListView list = list(main, R.id.infolistview);
        waitFor(() -> rows(list) == 1);
        tapRow(list, 0);
        return main;
    }

    /**
     * Each call removes and returns the oldest intent the activity has started since the last
     * call.
     */
    private static Intent started(MainActivity main) {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void theDetailDialsMailsAndShowsTheAddressOnTheMap() throws Exception {
        MainActivity main = openDetail("C0001", false);
        assertEquals("大同貿易有限公司", text(main, R.id.name));
        assertEquals("陳大文", text(main, R.id.people_txt));
        assertEquals("02-2222-0091", text(main, R.id.fax));
        assertEquals("28123451", text(main, R.id.ct_unino));

        click(main, R.id.phonelayout2);
        Intent dial = started(main);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The phone row starts ACTION_DIAL with the number as a tel: URI.
        assertEquals("tel:02-2222-0001", dial.getDataString());

        click(main, R.id.ct_email);
        // The started intent wraps the real one: the ACTION_SENDTO mail intent sits in its
        // EXTRA_INTENT.
        Intent mail = started(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("chen@datong.com.tw", mail.getData().getSchemeSpecificPart());

        click(main, R.id.maplayout);
        Intent shown = started(main);
        // A map closed before its address is found: the late answer asks nothing of it.
        Robolectric.buildActivity(CustomerInfoMapsActivity.class, shown).setup().pause().stop().destroy();
        Thread.sleep(300);
        idle();
        // A second map from the same intent stays open and gets its marker with name and
        // coordinates.
        CustomerInfoMapsActivity map = Robolectric.buildActivity(CustomerInfoMapsActivity.class, shown).setup().get();
        waitFor(() -> texts(map.findViewById(R.id.map)).contains("大同貿易有限公司  (25.049, 121.517)"));
    }

    @Test
    public void aSlipOfTheSalesHistoryShowsItsLinesAndIsMailedAndPrinted() throws Exception {
        MainActivity main = openDetail("C0001", false);
        click(main, R.id.sale_info_btn);
        ListView slips = list(main, R.id.infolistview);
        waitFor(() -> rows(slips) == 2);
        assertEquals(main.getString(R.string.transaction_history), text(main, R.id.titletxt));
        assertTrue(rowText(slips, 0), rowText(slips, 0).contains("SL2612001"));
        tapRow(slips, 0);
        ListView lines = list(main, R.id.quoted_list);
        // The slip's lines load asynchronously into quoted_list.
        waitFor(() -> lines.getAdapter().getCount() == 2);
        assertTrue(content(main) instanceof QuotedPriceInfoFragment);
        assertEquals("2026/12/01", text(main, R.id.quote_date));
        assertEquals("P1001 不鏽鋼螺絲 $ 2.50 X 200  =$ 500 ", rowText(lines, 0));
        assertEquals("620", text(main, R.id.commodity_total));
        // A tax of 31 is 5% of the 620 sum, and 620 plus 31 gives the 651 total.
        assertEquals("31", text(main, R.id.tax_txt));
        assertEquals("651", text(main, R.id.quoted_total));

        click(main, R.id.sharebtn);
        ShadowDialog.getLatestDialog().findViewById(R.id.maillayout).performClick();
        // The share dialog's mail item sends a text summary holding the slip number, an item name
        // and the total.
        Intent mail = started(main).getParcelableExtra(Intent.EXTRA_INTENT);
        String summary = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(summary, summary.contains("SL2612001") && summary.contains("不鏽鋼螺絲") && summary.contains("651"));

        // A paired printer answers its status byte; the label's commands arrive on its socket.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("TSC Alpha-3R");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
        BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(UUID.randomUUID());
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // setOutputStream takes a PipedOutputStream; both write methods are overridden to copy
        // into a byte buffer instead, so the label can be read back.
        shadowOf(socket).setOutputStream(new PipedOutputStream() {
            @Override
            public synchronized void write(byte[] bytes, int offset, int length) {
                written.write(bytes, offset, length);
            }

            @Override
            public synchronized void write(int b) {
                written.write(b);
            }
        });
        // Zero bytes are queued on the socket's input for the app to read as the printer's status
        // reply.
        shadowOf(socket).getInputStreamFeeder().write(new byte[8]);
        click(main, R.id.sharebtn);
        android.app.Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.printlayout).performClick();
        // The print panel shows the bonded device's name.
        assertEquals("TSC Alpha-3R", ((android.widget.TextView) share.findViewById(R.id.devicename)).getText().toString());
        share.findViewById(R.id.print_btn).performClick();
        // The output is decoded as BIG5, in which the label's text is checked, and the wait ends
        // once the EOP command has been written.
        waitFor(() -> new String(written.toByteArray(), Charset.forName("BIG5")).contains("EOP"));
        String label = new String(written.toByteArray(), Charset.forName("BIG5"));
        // Checks the page setup, the slip number as a Code 128 barcode, one line's amount, the
        // total and the final print command.
        assertTrue(label, label.contains("SIZE 70 mm, 122 mm\nSPEED 2\nDENSITY 10\nGAP 0 mm, 0 mm\nCLS\n")
                && label.contains("BARCODE 285, 225, \"128\",50,0,0,2,2,2,\"SL2612001\"")
                && label.contains("\"$2.50 X 200.0000 = $ 500\"") && label.contains("\"$ 651\"\n")
                && label.contains("PRINT 1\nEOP\n"));
    }

    @Test
    public void theHistoryHoldsThisCustomersSlipsOnlyAndALaterPageOfOne() throws Exception {
        // Adds 15 slips for C0002 through SYSTEM_RANGE(1, 15), numbered SL2611001 to SL2611015 by
        // the padded counter.
        serverSql("INSERT INTO dbo.SSLIP (SP_NO, SP_SLIP_FG, SP_DATE, SP_CTNO, SP_CTNAME, SP_RATE_NM, SP_RATE, SP_TOT, SP_TAX, SP_TOTAL)"
                + " SELECT CONCAT('SL2611', LPAD(X, 3, '0')), '2', '2026/11/01', 'C0002', '新興電子股份有限公司', 'NT', 1, 100, 5, 105"
                + " FROM SYSTEM_RANGE(1, 15)");
        // A branch whose number and name begin like C0002's is another customer.
        serverSql("INSERT INTO dbo.SSLIP (SP_NO, SP_SLIP_FG, SP_DATE, SP_CTNO, SP_CTNAME) VALUES"
                + " ('SL2612901', '2', '2026/12/20', 'C00021', '新興電子股份有限公司台中分公司')");
        MainActivity main = openDetail("C0002", false);
        click(main, R.id.sale_info_btn);
        ListView slips = list(main, R.id.infolistview);
        // The first page shows 15 rows while the count reads 16: the 15 added slips plus C0002's
        // own SL2612002, with the C00021 branch left out.
        waitFor(() -> rows(slips) == 15);
        assertEquals("(16)", text(main, R.id.cnt_txt));
        scrollToEnd(slips);
        waitFor(() -> rows(slips) == 16);
        // The row fetched on scrolling, at index 15, is C0002's own slip.
        assertTrue(rowText(slips, 15), rowText(slips, 15).contains("SL2612002"));
        // The page is added below the rows in view, which stay.
        assertTrue(String.valueOf(slips.getFirstVisiblePosition()), slips.getFirstVisiblePosition() > 0);
    }

    @Test
    public void theNearbySearchListsTheNeighboursWithTheirDistances() throws Exception {
        // C0004 is a prospective customer, so the search runs with class2.
        MainActivity main = openDetail("C0004", true);
        click(main, R.id.nearbtn);
        waitFor(() -> content(main) instanceof CustomerResultFragment);
        ListView near = list(main, R.id.infolistview);
        waitFor(() -> rows(near) == 3);
        assertEquals(main.getString(R.string.customer_label_nearby_customers), text(main, R.id.titletxt));
        assertEquals("(3)", text(main, R.id.cnt_txt));
        assertEquals("迪化街布行 0.92km 吳大同 02-2556-0005 台北市大同區迪化街一段20號 ", rowText(near, 0));
        assertEquals("南京西路茶行 0.96km 李文雄 02-2555-9001 台北市大同區南京西路233號 ", rowText(near, 1));
        assertEquals("民生西路麵包店 0.95km 周佩君 02-2557-9002 台北市大同區民生西路300號 ", rowText(near, 2));

        tapRow(near, 0);
        assertTrue(content(main) instanceof CustomerInfoFragment);
        assertEquals("迪化街布行", text(main, R.id.name));
        // The list's 0.92km shows as 920m on the detail page.
        assertEquals(main.getString(R.string.distance) + "920m", text(main, R.id.distance));

        // Back returns to the nearby list, whose showallmarker button starts ShowMarker.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        click(main, R.id.showallmarker);
        ShowMarker map = Robolectric.buildActivity(ShowMarker.class, started(main)).setup().get();
        waitFor(() -> texts(map.findViewById(R.id.map)).contains("民生西路麵包店"));
        String shown = texts(map.findViewById(R.id.map));
        // The map's text begins with a position followed by x15.0, the same position as one
        // marker's entry, and then lists each marker's name and position.
        assertTrue(shown, shown.startsWith("(25.053, 121.5185)  x15.0 ")
                && shown.contains("南京西路茶行  (25.054, 121.509) 承德文具行  (25.053, 121.5185) "));
    }
}
