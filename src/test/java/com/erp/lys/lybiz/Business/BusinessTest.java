/*
 * Robolectric tests that log in with the ALL rights, open the business dashboard from the main
 * screen's drawer and drive its pages by clicks, checking shown texts and list counts.
 * openDashboard is the shared entry point. back presses Back and drains the main looper, so the
 * previous page is showing before the next click. One test reads the dashboard's figures, chart
 * and schedule lists. The others pick a customer in a search dialog, and fill a new task through
 * its date, kind, customer and colour dialogs. Dialogs are reached as ShadowDialog's latest
 * dialog, so each lookup has to follow the click that opened it.
 */
package com.erp.lys.lybiz.Business;

import static com.erp.lys.lybiz.Main.MainScreenTest.ALL;
import static com.erp.lys.lybiz.Main.MainScreenTest.clickDrawer;
import static com.erp.lys.lybiz.Main.MainScreenTest.content;
import static com.erp.lys.lybiz.Main.MainScreenTest.openMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.erp.lys.lybiz.AppTestBase;
import com.erp.lys.lybiz.CustomerInfo.CustomerListFragment;
import com.erp.lys.lybiz.Main.MainActivity;
import com.erp.lys.lybiz.R;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** The business pages: the dashboard's sample figures, chart and schedules, customer search, new task. */
public class BusinessTest extends AppTestBase {
    /** The dashboard's sample amounts per month, in units of 10 000. */
    private static final int[] MONTHS = {6, 5, 8, 15, 9, 16, 18, 20, 8, 1, 6, 7};

    /**
     * Logs in with every right, opens the main activity and taps the business item in its drawer,
     * leaving the dashboard showing; each test starts here.
     */
    private MainActivity openDashboard() {
        loggedIn(ALL);
        MainActivity main = openMain();
        clickDrawer(main, R.string.businessmsg1);
        return main;
    }

    /**
     * Running the main looper's pending tasks after Back lets the fragment pop finish, so the next
     * click or read sees the previous page.
     */
    private static void back(MainActivity main) {
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView list(MainActivity main, int id) {
        return main.findViewById(id);
    }

    @Test
    public void theDashboardShowsTheAmountsTheChartAndTheSchedules() {
        MainActivity main = openDashboard();
        // The expected figure is picked by the current month's 0-based index, so it follows the
        // device clock: in March it is MONTHS[2], 8.
        String month = String.valueOf(MONTHS[Calendar.getInstance().get(Calendar.MONTH)]);
        assertEquals(month, text(main, R.id.month_money));
        // 1190000 is the sum of MONTHS, 119, in units of 10 000.
        assertEquals("1190000", text(main, R.id.year_money));
        assertEquals(4, list(main, R.id.day_schedule_list).getAdapter().getCount());

        click(main, R.id.chart_layout);
        assertTrue(content(main) instanceof MoneyChartFragment);
        assertEquals(month, text(main, R.id.chart_now));
        assertEquals("20", text(main, R.id.chart_goal));
        // The rate is the month figure over the goal of 20 as a percent, which is the figure times
        // 5: a figure of 8 gives 40%.
        assertEquals(Integer.parseInt(month) * 5 + "%", text(main, R.id.chart_rate));
        // The chart strip holds one child per month.
        assertEquals(12, ((LinearLayout) main.findViewById(R.id.chart_months)).getChildCount());

        back(main);
        // The today view reuses the week_list id and holds one entry.
        click(main, R.id.today_schedule_layout);
        assertEquals(1, list(main, R.id.week_list).getAdapter().getCount());
        back(main);
        click(main, R.id.week_schedule_layout);
        ListView week = list(main, R.id.week_list);
        assertEquals(7, week.getAdapter().getCount());
        // The week's first and last rows carry the names of the two end days in parentheses,
        // followed by " >> ".
        assertTrue(((String) week.getAdapter().getItem(0)).contains("(" + main.getString(R.string.businessmsg20) + ") >> "));
        assertTrue(((String) week.getAdapter().getItem(6)).contains("(" + main.getString(R.string.businessmsg26) + ") >> "));
    }

    @Test
    public void theCustomerSearchTakesAPickedCustomerToTheList() throws Exception {
        MainActivity main = openDashboard();
        click(main, R.id.cust_info_btn);
        assertEquals(main.getString(R.string.businessmsg3), text(main, R.id.titletxt));
        click(main, R.id.search_img);
        // The customer picker is the newest dialog; its list fills asynchronously, hence the wait
        // for more than one row before tapping position 1.
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView customers = picker.findViewById(R.id.infolistview);
        waitFor(() -> customers.getAdapter() != null && customers.getAdapter().getCount() > 1);
        customers.performItemClick(null, 1, 0);
        // Tapping the picker's second row fills both the code field and the name field.
        assertEquals("C0002", text(main, R.id.customer_id_edt));
        assertEquals("新興電子股份有限公司", text(main, R.id.customer_name_edt));

        // Toggles each of the six activity kinds once. With all six on, the submit is refused with
        // the businessmsg4 toast; after sales is toggled again, the submit leads to the customer
        // list.
        for (int id : new int[] {R.id.negotiate_txt, R.id.complaint_txt, R.id.quote_txt, R.id.order_txt,
                R.id.sales_txt, R.id.receivable_txt}) {
            click(main, id);
        }
        click(main, R.id.sumitbtn);
        waitForToast(R.string.businessmsg4);
        click(main, R.id.sales_txt);
        click(main, R.id.sumitbtn);
        assertTrue(content(main) instanceof CustomerListFragment);
        ListView list = list(main, R.id.infolistview);
        // The adapter is expected to hold two items while the count label reads (1), so both are
        // checked separately.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("(1)", text(main, R.id.cnt_txt));
    }

    @Test
    public void theNewTaskFormTakesItsDatesKindCustomerAndColour() throws Exception {
        MainActivity main = openDashboard();
        click(main, R.id.plus_btn);
        assertEquals(main.getString(R.string.businessmsg27), text(main, R.id.titletxt));

        click(main, R.id.start_daytime_txt);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month passed to updateDate is 0-based, so 11 is December and the label shows 12月24日
        // with the weekday name from businessmsg23.
        date.updateDate(2026, 11, 24);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Draining the looper lets the date listener write the label before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2026年\n12月24日(" + main.getString(R.string.businessmsg23) + ")", text(main, R.id.start_daytime_txt));

        // Tapping the third row (position 2) of the kind dialog is expected to set the kind text
        // to businessmsg40.
        click(main, R.id.kind_search);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.infolistview)).performItemClick(null, 2, 0);
        assertEquals(main.getString(R.string.businessmsg40), text(main, R.id.kind_txt));

        click(main, R.id.cust_search);
        ListView customers = ShadowDialog.getLatestDialog().findViewById(R.id.infolistview);
        waitFor(() -> customers.getAdapter() != null && customers.getAdapter().getCount() > 1);
        // This time position 0 is tapped, the picker's first customer.
        customers.performItemClick(null, 0, 0);
        assertEquals("大同貿易有限公司", text(main, R.id.cust_edt));

        click(main, R.id.color_layout);
        // drawview5 is one swatch in the colour dialog; tapping it repaints the form's drawview.
        ShadowDialog.getLatestDialog().findViewById(R.id.drawview5).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The view is drawn onto a bare Canvas so that its shadow records the last round rect and
        // the paint it used.
        Canvas drawn = new Canvas();
        main.findViewById(R.id.drawview).draw(drawn);
        ShadowLegacyCanvas swatch = Shadow.extract(drawn);
        assertEquals(Color.parseColor("#0070C0"), swatch.getLastDrawnRoundRect().paint.getColor());
    }
}
