/*
 * Drives the first run in Robolectric, from the splash screen through the first login to the
 * connection form, then presses login against the test server. Each test builds the form through
 * openSettings and, where it needs the fields, fills them with fill, in that order. The outcome is
 * read from the toast that appears, the activity started next, or a dialog. One test first edits
 * the server's version table so that the login offers an update instead of going on.
 */
package com.erp.lys.lybiz.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.erp.lys.lybiz.AppTestBase;
import com.erp.lys.lybiz.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The first run: Splash, FirstLogin, FirstSettings and the login chain up to the licence check. */
public class FirstRunTest extends AppTestBase {

    /**
     * Each call builds a fresh splash activity and follows two screen hops, so every test starts
     * from its own settings form.
     */
    private FirstSettingsActivity openSettings() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        FirstLoginActivity firstLogin = next(splash, FirstLoginActivity.class);
        click(firstLogin, R.id.startsettings);
        return next(firstLogin, FirstSettingsActivity.class);
    }

    /**
     * Fills the host, the company code, the user and the password in one pass. The wrong-password
     * test calls it a second time with a different user and password.
     */
    private void fill(FirstSettingsActivity screen, String user, String password) {
        type(screen, R.id.ip_edt, host);
        type(screen, R.id.company_name_edt, "LY01");
        type(screen, R.id.user_name_edt, user);
        type(screen, R.id.user_password_edt, password);
    }

    @Test
    public void theLoginLoadsTheCompanyAndEndsAtTheLicenceRefusal() throws Exception {
        FirstSettingsActivity screen = openSettings();
        fill(screen, "A001", "1234");
        click(screen, R.id.login_btn);
        waitForToast(R.string.noreg);
        // No activity is started after the refusal toast, so the chain stops at the licence check
        // and does not reach the main screen.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void emptyFieldsAreAskedFor() throws Exception {
        FirstSettingsActivity screen = openSettings();
        click(screen, R.id.login_btn);
        // Each press of login reports only one missing field, so the fields are filled one at a
        // time in form order: host, company code, user, then password.
        waitForToast(R.string.please_enter_a_host_location);
        type(screen, R.id.ip_edt, host);
        // The company code is set to empty here so that its own message is the one reported on
        // this press.
        type(screen, R.id.company_name_edt, "");
        click(screen, R.id.login_btn);
        waitForToast(R.string.please_enter_a_company_code);
        type(screen, R.id.company_name_edt, "LY01");
        click(screen, R.id.login_btn);
        waitForToast(R.string.please_enter_username);
        type(screen, R.id.user_name_edt, "A001");
        // Passing through the password field leaves it empty: it is still asked for.
        screen.findViewById(R.id.user_password_edt).requestFocus();
        screen.findViewById(R.id.user_name_edt).requestFocus();
        click(screen, R.id.login_btn);
        waitForToast(R.string.please_enter_password);
    }

    @Test
    public void anUnknownUserAndAWrongPasswordGiveTheirMessages() throws Exception {
        FirstSettingsActivity screen = openSettings();
        fill(screen, "NOBODY", "1234");
        click(screen, R.id.login_btn);
        waitForToast(R.string.connection_failed1);
        fill(screen, "A001", "wrong");
        click(screen, R.id.login_btn);
        waitForToast(R.string.connection_failed4);
    }

    @Test
    public void anOlderAppIsOfferedTheNewVersion() throws Exception {
        // Sets the server's published version so that the login shows an update dialog instead of
        // going on.
        serverSql("UPDATE dbo.PVERSION SET VR_VER = '1.2.0'");
        FirstSettingsActivity screen = openSettings();
        fill(screen, "A001", "1234");
        click(screen, R.id.login_btn);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog update = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // On this dialog the negative button accepts the update and starts a VIEW intent for the
        // APK under the host's erpapi path, which the next lines check.
        update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString(), browser.getDataString().endsWith(host + "/erpapi/AppImg/lyerp.apk"));
    }
}
