/*
 * Tests the settings area reached through the drawer: the summary header, the parameter form that
 * limits code length and saves to the server, the connection form that reruns the login, and the
 * home-tile editor. Each test starts with openSettings, which stores an all-modules session and
 * opens the settings menu. tap clicks a view and then drains the main looper, so any fragment
 * switch is done before the next lookup. Server state is read back with queries on the personal
 * settings table, filtered by setting name and user.
 */
package com.erp.lys.lybiz.Main;

import static com.erp.lys.lybiz.Main.MainScreenTest.ALL;
import static com.erp.lys.lybiz.Main.MainScreenTest.clickDrawer;
import static com.erp.lys.lybiz.Main.MainScreenTest.content;
import static com.erp.lys.lybiz.Main.MainScreenTest.openMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;

import com.erp.lys.lybiz.AppTestBase;
import com.erp.lys.lybiz.R;
import com.erp.lys.lybiz.Tool.AppSettings;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Settings behind the licence: the menu, parameter, connection and home settings. */
public class SettingsTest extends AppTestBase {

    private MainActivity openSettings() {
        loggedIn(ALL);
        MainActivity main = openMain();
        clickDrawer(main, R.string.settings);
        return main;
    }

    /**
     * Idling after the click lets fragment changes posted by it run before the next findViewById.
     */
    private static void tap(MainActivity main, int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theMenuShowsTheEmployeeDepartmentAndCompany() {
        MainActivity main = openSettings();
        assertEquals("王小明", text(main, R.id.em_name));
        assertTrue(text(main, R.id.name_and_code).contains("S01"));
        assertEquals("龍易實業股份有限公司", text(main, R.id.company_name));
    }

    @Test
    public void parameterCodesAreCutToThreeCharactersAndSentToTheServer() throws Exception {
        MainActivity main = openSettings();
        tap(main, R.id.parameter);
        assertTrue(content(main) instanceof ParameterSettingsFragment);
        // Typing four characters raises the limit toast, and the field keeps only the first three:
        // CUST becomes CUS.
        type(main, R.id.ctcode_edt, "CUST");
        waitForToast(R.string.code_can_not_be_more_than_three_characters);
        assertEquals("CUS", text(main, R.id.ctcode_edt));
        type(main, R.id.mfcode_edt, "MF");
        tap(main, R.id.save_btn);
        // The save reaches the server asynchronously, so the test polls until Cust02 for this user
        // holds MF. It then checks the cut value in Cust01 and in the locally stored code.
        waitFor(() -> "MF".equals(serverValue("SELECT PS_VAL FROM dbo.PPERSONAL WHERE PS_NAME = 'Cust02' AND PS_USERID = 'A001'")));
        assertEquals("CUS", serverValue("SELECT PS_VAL FROM dbo.PPERSONAL WHERE PS_NAME = 'Cust01'"));
        assertEquals("CUS", AppSettings.getInstance().getPreCtcode());
    }

    @Test
    public void theConnectionSettingsRunTheLoginUpToTheLicenceRefusal() throws Exception {
        MainActivity main = openSettings();
        tap(main, R.id.connection);
        assertTrue(content(main) instanceof ConnectionSettingsFragment);
        // The form is already filled with the host the session was stored with.
        assertEquals(host, text(main, R.id.ip_edt));
        // The keyboard's done key in the host field comes without a key event.
        ((EditText) main.findViewById(R.id.ip_edt)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        type(main, R.id.user_name_edt, "A001");
        type(main, R.id.user_password_edt, "1234");
        tap(main, R.id.login_btn);
        waitForToast(R.string.noreg);
    }

    @Test
    public void aTileEditedInTheHomeSettingsIsSavedAndShownOnTheHome() throws Exception {
        MainActivity main = openSettings();
        tap(main, R.id.home_settings);
        // Pressing grid_1 in the home settings opens the editor for that one tile.
        tap(main, R.id.grid_1);
        assertTrue(content(main) instanceof HomeSettingsMixFragment);
        String purchase = main.getString(R.string.purchase);
        ViewGroup choices = (ViewGroup) main.findViewById(R.id.onemyrgroup);
        // Picks the choice whose label equals the purchase string by scanning the radio group, so
        // the test does not depend on the order of the choices.
        for (int i = 0; i < choices.getChildCount(); i++) {
            RadioButton choice = (RadioButton) choices.getChildAt(i);
            if (purchase.equals(choice.getText().toString())) {
                choice.performClick();
            }
        }
        tap(main, R.id.color_layout);
        Dialog colours = ShadowDialog.getLatestDialog();
        colours.findViewById(R.id.drawview1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first save returns to the tile overview showing the edited title. The second save
        // sends the tiles to the server, where HomeGrid1 becomes 3.
        tap(main, R.id.save_btn);
        assertTrue(content(main) instanceof HomeSettingsFragment);
        assertEquals(purchase, text(main, R.id.grid_1));
        tap(main, R.id.save_btn);
        waitFor(() -> "3".equals(serverValue("SELECT PS_VAL FROM dbo.PPERSONAL WHERE PS_NAME = 'HomeGrid1' AND PS_USERID = 'A001'")));
        // The saved reply takes the screen back; the home is opened after it.
        waitFor(() -> !(content(main) instanceof HomeSettingsFragment));
        clickDrawer(main, R.string.home);
        assertEquals(purchase, text(main, R.id.grid_1));
    }
}
