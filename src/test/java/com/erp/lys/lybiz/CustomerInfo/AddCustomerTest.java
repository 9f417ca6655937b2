/*
 * Tests of adding a customer or manufacturer. Each test opens the search page from the drawer,
 * sets the number prefixes C and M, and taps the plus button to reach the add form. The customer
 * test works through the form's refusals in order: an empty name, a uniform number that fails its
 * check, and a malformed email. It then saves, checks the success page and the stored PCUST
 * columns, and finds the new record among prospective customers. The manufacturer test saves one,
 * finds it by number, and then recreates the activity while a second save is under way.
 */
package com.erp.lys.lybiz.CustomerInfo;

import static com.erp.lys.lybiz.Main.MainScreenTest.content;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.erp.lys.lybiz.Main.MainActivity;
import com.erp.lys.lybiz.R;
import com.erp.lys.lybiz.Tool.AppSettings;

import org.junit.Test;

/** Adding a customer or manufacturer: the form's checks, the saved record, its new number. */
public class AddCustomerTest extends CustomerTestBase {

    private MainActivity openAdd(int drawerTitle) {
        MainActivity main = openSearch(drawerTitle);
        // The user's number prefixes (parameter settings).
        AppSettings.getInstance().setPreCodes("C", "M");
        click(main, R.id.plus_btn);
        return main;
    }

    @Test
    public void aCustomerIsCheckedSavedWithANewNumberAndFoundBySearch() throws Exception {
        MainActivity main = openAdd(R.string.nav_customer_info);
        assertEquals(main.getString(R.string.add_customer_information), text(main, R.id.titletxt));
        // An empty form is refused first, for its missing name.
        click(main, R.id.sumitbtn);
        waitForToast(R.string.customer_name_can_not_be_empty);
        type(main, R.id.customer_name_edt, "松江路花店");
        type(main, R.id.customer_unino_edt, "12345678");
        click(main, R.id.sumitbtn);
        waitForToast(R.string.uniform_number_format_error);
        // 12345678 fails the uniform number check and 12345675 passes; only the last digit
        // differs.
        type(main, R.id.customer_unino_edt, "12345675");
        type(main, R.id.customer_email_edt, "flower@");
        click(main, R.id.sumitbtn);
        waitForToast(R.string.email_format_error);
        type(main, R.id.customer_email_edt, "flower@songjiang.tw");
        type(main, R.id.contact_persone_edt, "江小姐");
        type(main, R.id.customer_phone_edt1, "02-2563-1234");
        type(main, R.id.customer_addr_edt, "台北市中山區松江路200號");
        click(main, R.id.sumitbtn);

        waitFor(() -> content(main) instanceof CustomerInsertSuccessFragment);
        assertEquals("松江路花店", text(main, R.id.name));
        assertEquals("C9115", text(main, R.id.cust_id));
        // The stored short name is the first character of the name, the class is "0", and CT_TCUST
        // is left null.
        assertEquals("松", serverValue("SELECT CT_SNAME FROM dbo.PCUST WHERE CT_NO = 'C9115'"));
        assertEquals("0", serverValue("SELECT CT_CLASS FROM dbo.PCUST WHERE CT_NO = 'C9115'"));
        assertNull(serverValue("SELECT CT_TCUST FROM dbo.PCUST WHERE CT_NO = 'C9115'"));

        // Back on the search form, a new customer is a prospective one.
        click(main, R.id.sumitbtn);
        assertTrue(content(main) instanceof CustomerQueryFragment);
        // class2 limits the search to prospective customers, where part of the new name finds the
        // record.
        click(main, R.id.class2);
        type(main, R.id.customer_name_edt, "松江路");
        click(main, R.id.sumitbtn);
        ListView list = list(main, R.id.infolistview);
        waitFor(() -> rows(list) == 1);
        // The pattern allows one or more spaces between the name and the contact.
        assertTrue(rowText(list, 0), rowText(list, 0).matches("松江路花店 +江小姐 02-2563-1234 台北市中山區松江路200號 "));
    }

    @Test
    public void aManufacturerIsSavedAsOneAndFoundBySearch() throws Exception {
        MainActivity main = openAdd(R.string.nav_manufacturer_info);
        assertEquals(main.getString(R.string.add_manufacturer_information), text(main, R.id.titletxt));
        type(main, R.id.customer_name_edt, "北投模具廠");
        click(main, R.id.sumitbtn);
        waitFor(() -> content(main) instanceof CustomerInsertSuccessFragment);
        assertEquals(main.getString(R.string.manufacturer_info_successfully_added), text(main, R.id.title));
        assertEquals("M0004", text(main, R.id.cust_id));

        click(main, R.id.sumitbtn);
        type(main, R.id.customer_id_edt, "M0004");
        click(main, R.id.search_img);
        ListView list = list(main, R.id.infolistview);
        waitFor(() -> rows(list) == 1);
        assertEquals("M0004 北投模具廠 ", rowText(list, 0));

        // The device turns while a save runs: the reply finds its screen gone and is saved all the same.
        main.onBackPressed();
        idle();
        click(main, R.id.plus_btn);
        type(main, R.id.customer_name_edt, "士林塑膠廠");
        // The save is clicked and the activity recreated at once, so the server's reply arrives
        // after the screen that sent it is gone; the wait polls the database for the M0005 row.
        main.findViewById(R.id.sumitbtn).performClick();
        main.recreate();
        waitFor(() -> "士林塑膠廠".equals(serverValue("SELECT CT_NAME FROM dbo.PCUST WHERE CT_NO = 'M0005'")));
        // The short sleep and the idle let the late reply's callback run on the main looper, so an
        // exception there would fail this test.
        Thread.sleep(200);
        idle();
    }
}
