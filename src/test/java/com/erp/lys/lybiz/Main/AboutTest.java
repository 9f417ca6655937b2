/*
 * Checks the About screen's version button against the server's PVERSION row. checkVersion signs
 * in, opens About from the drawer and presses the button. dialogSaying then waits until the latest
 * alert dialog's message contains a given string resource. With the seeded row the app reports
 * that it is current; once the row's version is raised, it offers a download, and that button
 * opens the package address on the test host.
 */
package com.erp.lys.lybiz.Main;

import static com.erp.lys.lybiz.Main.MainScreenTest.ALL;
import static com.erp.lys.lybiz.Main.MainScreenTest.clickDrawer;
import static com.erp.lys.lybiz.Main.MainScreenTest.openMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.erp.lys.lybiz.AppTestBase;
import com.erp.lys.lybiz.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** About: the version check against the server's version row. */
public class AboutTest extends AppTestBase {

    private MainActivity checkVersion() {
        loggedIn(ALL);
        MainActivity main = openMain();
        clickDrawer(main, R.string.nav_aboutme);
        click(main, R.id.check_ver_btn);
        return main;
    }

    private AlertDialog dialogSaying(int messageId) throws Exception {
        final String message = org.robolectric.RuntimeEnvironment.getApplication().getString(messageId);
        // Polls because the server's reply arrives asynchronously. The message only has to contain
        // the resource text, so extra wording around it still passes.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(message));
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void theCurrentVersionIsSaidToBeCurrent() throws Exception {
        checkVersion();
        dialogSaying(R.string.updatemsg3);
    }

    @Test
    public void aNewerVersionIsOfferedForDownload() throws Exception {
        // Raising the row makes the server's version read as newer than the app's.
        serverSql("UPDATE dbo.PVERSION SET VR_VER = '1.1.0'");
        MainActivity main = checkVersion();
        AlertDialog offer = dialogSaying(R.string.updatemsg2);
        // The negative button is the one that accepts the offer and starts the view intent checked
        // below.
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().endsWith(host + "/erpapi/AppImg/lyerp.apk"));
    }
}
