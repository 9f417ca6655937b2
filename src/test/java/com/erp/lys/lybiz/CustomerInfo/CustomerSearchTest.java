/*
 * Drives the customer and manufacturer search screens of MainActivity from end to end, using the
 * CustomerTestBase helpers to fill in the form, submit it and read the resulting ListView as
 * flattened row text. Each test starts from openSearch. Results arrive asynchronously, so each
 * test waits for the row count before it checks titles, counters and row texts. To go back to the
 * form, a test calls onBackPressed and then idles the main looper, so the form is showing again
 * before the next search is typed.
 */
package com.erp.lys.lybiz.CustomerInfo;

import static com.erp.lys.lybiz.Main.MainScreenTest.content;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.erp.lys.lybiz.Main.MainActivity;
import com.erp.lys.lybiz.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Customer and manufacturer search: the form, the paged list, the quick search, the map of all. */
public class CustomerSearchTest extends CustomerTestBase {

    /**
     * Sixteen matches arrive as a first page of 15 rows, while the counter already shows the total
     * "(16)". The 16th row appears only after the list is dragged to its end.
     */
    @Test
    public void aSearchListsFifteenRowsAndTheRestOnScrollingToTheEnd() throws Exception {
        MainActivity main = openSearch(R.string.nav_customer_info);
        assertEquals(main.getString(R.string.customer_inquiry), text(main, R.id.titletxt));
        click(main, R.id.class2);
        type(main, R.id.customer_id_edt, "C9");
        click(main, R.id.sumitbtn);
        ListView list = list(main, R.id.infolistview);
        waitFor(() -> rows(list) == 15);
        assertEquals(main.getString(R.string.nav_customer_info_under), text(main, R.id.titletxt));
        assertEquals("(16)", text(main, R.id.cnt_txt));
        // The " +" in the pattern allows a run of spaces. texts adds one space after every
        // TextView, so an empty text view between two filled ones yields two spaces in a row.
        assertTrue(rowText(list, 0).matches("南京西路茶行 +李文雄 02-2555-9001 台北市大同區南京西路233號 "));

        // The second page holds one row, answered as a bare object.
        scrollToEnd(list);
        waitFor(() -> rows(list) == 16);
        assertTrue(rowText(list, 15).startsWith("好鄰居超市14號店"));
    }

    @Test
    public void aStarSearchesWithinAFieldAndAnEmptyResultSaysSo() throws Exception {
        MainActivity main = openSearch(R.string.nav_customer_info);
        // A lone star in the ID matches any ID and keeps the fields after it in place.
        type(main, R.id.customer_id_edt, "*");
        type(main, R.id.customer_name_edt, "*貿易");
        type(main, R.id.customer_addr_edt, "台北市");
        click(main, R.id.sumitbtn);
        ListView list = list(main, R.id.infolistview);
        waitFor(() -> rows(list) == 1);
        assertTrue(rowText(list, 0).matches("大同貿易有限公司 +陳大文 02-2222-0001 台北市大同區承德路一段1號 "));

        main.onBackPressed();
        // Idling lets the back navigation finish, so the query form is in place again before its
        // fields are typed into.
        shadowOf(Looper.getMainLooper()).idle();
        type(main, R.id.customer_addr_edt, "高雄市");
        click(main, R.id.sumitbtn);
        waitForToast(R.string.no_results);
        // An empty result only shows the toast and leaves the query form as the content, instead
        // of opening a list.
        assertTrue(content(main) instanceof CustomerQueryFragment);
    }

    @Test
    public void theQuickSearchFindsManufacturersByCodeOrNameAndOpensOne() throws Exception {
        MainActivity main = openSearch(R.string.nav_manufacturer_info);
        assertEquals(main.getString(R.string.manufacturer_inquiry), text(main, R.id.titletxt));
        // "*000" matches three manufacturer codes. Each row reads code then name, each followed by
        // the space that texts appends.
        type(main, R.id.customer_id_edt, "*000");
        click(main, R.id.search_img);
        ListView list = list(main, R.id.infolistview);
        waitFor(() -> rows(list) == 3);
        assertEquals(main.getString(R.string.nav_manufacturer_info), text(main, R.id.titletxt));
        assertEquals("M0002 中港包材有限公司 ", rowText(list, 1));

        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // With a leading slash the same field searches by name, as the single match shows.
        type(main, R.id.customer_id_edt, "/包材");
        click(main, R.id.search_img);
        ListView byName = list(main, R.id.infolistview);
        waitFor(() -> rows(byName) == 1);
        tapRow(byName, 0);
        assertTrue(content(main) instanceof CustomerInfoFragment);
        assertEquals("中港包材有限公司", text(main, R.id.name));
        assertEquals("M0002", text(main, R.id.ct_no));
    }

    @Test
    public void showAllOnTheMapMarksEveryListedAddress() throws Exception {
        MainActivity main = openSearch(R.string.nav_customer_info);
        click(main, R.id.class2);
        type(main, R.id.customer_addr_edt, "台北市大同區");
        click(main, R.id.sumitbtn);
        ListView list = list(main, R.id.infolistview);
        waitFor(() -> rows(list) == 4);
        click(main, R.id.showallmarker);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // Robolectric records the start but does not launch the activity, so the recorded intent
        // is replayed into a freshly built ShowMarker.
        ShowMarker map = Robolectric.buildActivity(ShowMarker.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> texts(map.findViewById(R.id.map)).contains("民生西路麵包店"));
        // No centre was given: the camera stays on the default point and no centre marker shows.
        String shown = texts(map.findViewById(R.id.map));
        // The camera check comes first because the shown text begins with the camera point and
        // zoom. Any "null" would mean a missing centre was printed.
        assertTrue(shown, shown.startsWith("(25.048577, 121.52653459999999)  x15.0 ") && !shown.contains("null"));
        // Each marker shows its name, then its point from KnownAddressGeocoder printed as a
        // double, so 25.0530 from the table appears as 25.053.
        assertTrue(shown, shown.contains("承德文具行  (25.053, 121.5185)"));
        assertTrue(shown, shown.contains("迪化街布行  (25.056, 121.51)"));
        assertTrue(shown, shown.contains("南京西路茶行  (25.054, 121.509)"));
    }
}
