package com.erp.lys.lybiz;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.erp.lys.lybiz.Tool.AppSettings;
import com.google.zxing.client.android.Intents;

import erpserver.ErpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.concurrent.Callable;

/** Runs the app's screens against the ERP server replacement, started in-process on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ErpServer server;
    /** What a user types as the host: 127.0.0.1:port. */
    protected String host;

    @Before
    public void startServer() throws Exception {
        // AppSettings keeps the preferences of the application it was first made with; each test
        // has an application of its own.
        java.lang.reflect.Field instance = AppSettings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        server = new ErpServer(Paths.get("stubs/erp"));
        host = "127.0.0.1:" + server.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Changes the server's data, as the ERP's own staff would. */
    protected void serverSql(String sql) throws Exception {
        try (Connection db = DriverManager.getConnection("jdbc:h2:mem:XMKEYDBLY50;MODE=MSSQLServer");
             Statement statement = db.createStatement()) {
            statement.execute(sql);
        }
    }

    /** One value the server holds, as the ERP's own staff would look it up. */
    protected Object serverValue(String sql) throws Exception {
        try (Connection db = DriverManager.getConnection("jdbc:h2:mem:XMKEYDBLY50;MODE=MSSQLServer");
             Statement statement = db.createStatement();
             java.sql.ResultSet result = statement.executeQuery(sql)) {
            return result.next() ? result.getObject(1) : null;
        }
    }

    /** Lets the main looper run while the app's worker threads talk to the server, until done. */
    protected void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            Thread.sleep(20);
        }
    }

    protected void waitForToast(final int stringId) throws Exception {
        final String text = RuntimeEnvironment.getApplication().getString(stringId);
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a date label and picks the date in the picker. */
    protected static void pickDate(Activity activity, int labelId, int year, int month, int day) {
        click(activity, labelId);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Hands a code back to the activity that opened the scanner, the way the camera does. */
    protected static void scanned(Activity activity, String code) {
        Intent request = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, code));
        idle();
    }

    /** Starts the activity that the given one started last. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * Behind the licence check: the values a finished login would have stored (PROJECT.md point 6),
     * with the module flags of the test's choosing.
     */
    protected void loggedIn(String moduleFlags) {
        AppSettings settings = AppSettings.getInstance();
        settings.setIpAndCompanyCode("http://" + host + "/erpapi/erpservice.svc", "LY01");
        settings.saveSettings(moduleFlags, false, true, true, true, "2", "0", "2", "4", "NT", "W01", "/", 0, 3,
                "龍易實業股份有限公司", "王小明", "業務部", "S01", "A001", "1234", "新台幣@#@美金", "NT@#@USD",
                "2@#@4", "0@#@2", "0@#@2", "0", "0.05", "台北市中山區民生東路100號", "12345675", "02-2500-1234");
        settings.setFirst(false);
    }
}
