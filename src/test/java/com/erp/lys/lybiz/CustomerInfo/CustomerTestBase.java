/*
 * Shared setup and view-reading helpers for the customer screen tests. A Robolectric shadow
 * replaces Geocoder for every subclass and answers from a fixed table of addresses, so map screens
 * get known coordinates. Other helpers sign in and open a drawer entry, flatten ListView rows into
 * plain strings for assertions, and feed item clicks or touch drags. Each input helper idles the
 * main looper afterwards, so posted work runs before the caller checks anything.
 */
package com.erp.lys.lybiz.CustomerInfo;

import static com.erp.lys.lybiz.Main.MainScreenTest.ALL;
import static com.erp.lys.lybiz.Main.MainScreenTest.clickDrawer;
import static com.erp.lys.lybiz.Main.MainScreenTest.openMain;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.erp.lys.lybiz.AppTestBase;
import com.erp.lys.lybiz.Main.MainActivity;

import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The customer screens from MainActivity behind the licence, with the device's geocoder. */
@Config(shadows = CustomerTestBase.KnownAddressGeocoder.class)
public abstract class CustomerTestBase extends AppTestBase {

    /**
     * The device's geocoder: Robolectric's own answers only the listener form, which the app does
     * not call. This one knows the points of the seeded addresses the tests look up.
     */
    @Implements(Geocoder.class)
    public static class KnownAddressGeocoder {
        /**
         * A key must match an address string exactly; any other string has no point.
         */
        static final Map<String, double[]> POINTS = new HashMap<>();

        static {
            POINTS.put("台北市大同區承德路一段1號", new double[] {25.0490, 121.5170});
            POINTS.put("台北市大同區承德路二段8號", new double[] {25.0530, 121.5185});
            POINTS.put("台北市大同區迪化街一段20號", new double[] {25.0560, 121.5100});
            POINTS.put("台北市大同區南京西路233號", new double[] {25.0540, 121.5090});
            POINTS.put("台北市大同區民生西路300號", new double[] {25.0575, 121.5105});
        }

        @Implementation
        protected static boolean isPresent() {
            // Reporting the geocoder as present lets callers that check availability first go on
            // to the lookup.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            List<Address> found = new ArrayList<>();
            double[] point = POINTS.get(name);
            if (point != null) {
                Address address = new Address(Locale.TAIWAN);
                address.setLatitude(point[0]);
                address.setLongitude(point[1]);
                found.add(address);
            }
            return found;
        }
    }

    /** MainActivity with the search form the drawer item opens. */
    protected MainActivity openSearch(int drawerTitle) {
        // The login state is set before MainActivity is built, so the activity opens already
        // signed in.
        loggedIn(ALL);
        MainActivity main = openMain();
        clickDrawer(main, drawerTitle);
        return main;
    }

    protected static ListView list(MainActivity main, int id) {
        return main.findViewById(id);
    }

    /** The rows a list shows, without its loading footer. */
    protected static int rows(ListView list) {
        // Example: 15 rows plus a loading footer give an adapter count of 16, so this returns 15.
        // With no adapter yet it returns 0, so waitFor can poll before the first answer arrives.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /** The texts of a row as the user reads them. */
    protected static String rowText(ListView list, int position) {
        // Builds a fresh row view from the adapter instead of reading one on screen, so rows
        // scrolled out of view can be read too.
        return texts(list.getAdapter().getView(position, null, list));
    }

    protected static String texts(View view) {
        if (view instanceof TextView) {
            // Every TextView adds its text plus one space, and children are visited depth-first in
            // layout order. Views that are neither a TextView nor a ViewGroup add nothing.
            return ((TextView) view).getText() + " ";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    protected static void tapRow(ListView list, int position) {
        // performItemClick with no view and id 0 still reaches the list's item listener. Idling
        // then runs whatever that listener posts, such as the fragment change a test checks next.
        list.performItemClick(null, position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags the list up, as a finger does, until its last row shows. */
    protected static void scrollToEnd(ListView list) {
        // Stops as soon as the last adapter position is visible, or after 20 drags. That position
        // includes the loading footer, so the loop drags until the footer shows.
        for (int drag = 0; drag < 20 && list.getLastVisiblePosition() < list.getAdapter().getCount() - 1; drag++) {
            long time = SystemClock.uptimeMillis();
            int x = list.getWidth() / 2, bottom = list.getHeight() - 10;
            list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, bottom, 0));
            // Example: a list 800 px high gets a down at y 790, then 38 moves from 770 to 30 in 20
            // px steps 100 ms apart, then an up at y 10 one second later.
            for (int y = bottom - 20; y > 10; y -= 20) {
                time += 100;
                list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, y, 0));
            }
            time += 1000;
            list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, 10, 0));
            // Idling after each drag lets the list's scroll handling run before the loop checks
            // the last visible position again.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
