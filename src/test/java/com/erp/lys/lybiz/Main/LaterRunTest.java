/*
 * Covers a run after a login has been stored: with a session saved and the remember flag set, the
 * splash screen opens LoginActivity with the user filled in. Its login button and settings link
 * are then exercised.
 */
package com.erp.lys.lybiz.Main;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.erp.lys.lybiz.AppTestBase;
import com.erp.lys.lybiz.R;
import com.erp.lys.lybiz.Tool.AppSettings;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A later run: Splash opens the login with the remembered user. */
public class LaterRunTest extends AppTestBase {

    private LoginActivity openLogin() {
        // The session and the remember flag are both stored before the splash activity is built,
        // so its start-up sees them.
        loggedIn("11111111111111111");
        AppSettings.getInstance().setRememberCheck(true);
        return next(Robolectric.buildActivity(SplashActivity.class).setup().get(), LoginActivity.class);
    }

    @Test
    public void theRememberedUserLogsInUpToTheLicenceRefusal() throws Exception {
        LoginActivity login = openLogin();
        // The user field shows the stored user before anything is typed.
        assertEquals("A001", ((TextView) login.findViewById(R.id.user_name_edt)).getText().toString());
        click(login, R.id.login_btn);
        waitForToast(R.string.noreg);
    }

    @Test
    public void theSettingsLinkOpensTheConnectionSettings() {
        LoginActivity login = openLogin();
        click(login, R.id.settings);
        next(login, FirstSettingsActivity.class);
    }
}
