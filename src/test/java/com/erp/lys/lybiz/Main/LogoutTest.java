/*
 * Tests the two ways a session ends in MainActivity: the drawer's logout item, and a server call
 * that fails because the user's password was changed on the server. Both end on LoginActivity.
 */
package com.erp.lys.lybiz.Main;

import static com.erp.lys.lybiz.Main.MainScreenTest.ALL;
import static com.erp.lys.lybiz.Main.MainScreenTest.clickDrawer;
import static com.erp.lys.lybiz.Main.MainScreenTest.openMain;
import static org.junit.Assert.assertTrue;

import com.erp.lys.lybiz.AppTestBase;
import com.erp.lys.lybiz.R;
import com.erp.lys.lybiz.Tool.AppSettings;

import org.junit.Test;

/** Leaving the session: logout, and a pass key the server refuses while a screen calls it. */
public class LogoutTest extends AppTestBase {

    @Test
    public void logoutReturnsToTheLogin() {
        loggedIn(ALL);
        MainActivity main = openMain();
        clickDrawer(main, R.string.logout);
        next(main, LoginActivity.class);
        // Logout both starts the login and finishes the main screen.
        assertTrue(main.isFinishing());
    }

    @Test
    public void aPasswordChangedOnTheServerSendsTheScreenBackToTheLogin() throws Exception {
        loggedIn(ALL);
        MainActivity main = openMain();
        clickDrawer(main, R.string.nav_aboutme);
        // The password is changed after the main screen is open, so the stored pass key no longer
        // matches when the About screen's version check calls the server.
        serverSql("UPDATE dbo.PEMPLOYE SET EM_PASSWORD = 'new' WHERE EM_USERID = 'A001'");
        click(main, R.id.check_ver_btn);
        waitForToast(R.string.connection_failed7);
        next(main, LoginActivity.class);
    }
}
