/*
 * Drives ErpWebServiceClient's static calls over HTTP against an ErpServer that serves from
 * stubs/erp and is started before each test and stopped after it. Each call reads and fills fields
 * of one ServiceRequest, so a test logs in first and reuses the returned passKey on the same
 * request. The AppSettings singleton is reset to this server, company LY01 and user A001 before
 * every test.
 */
package com.erp.lys.lybiz.Tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import erpserver.ErpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;

/** The service calls the jobs rest on, through ErpWebServiceClient against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ErpWebServiceClientTest {
    private ErpServer server;
    private String url;

    @Before
    public void startServer() throws Exception {
        server = new ErpServer(Paths.get("stubs/erp"));
        // The value start(0) returns becomes the port, so the URL points at this run's server.
        url = "http://127.0.0.1:" + server.start(0) + "/erpapi/erpservice.svc";
        AppSettings.getInstance().setIpAndCompanyCode(url, "LY01");
        AppSettings.getInstance().setCredentials("A001", "1234");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Login must succeed at the transport level (resultCode 0); a refusal shows only as a
     * non-positive passKey string, which the caller checks.
     */
    private ServiceRequest login(String company, String user, String password) {
        ServiceRequest request = new ServiceRequest();
        request.url = url;
        request.icpNo = company;
        request.userId = user;
        request.verifyKey = password;
        ErpWebServiceClient.requestPassKeyApp(request);
        assertEquals(0, request.resultCode);
        return request;
    }

    @Test
    public void passKeyIsAPositiveNumberOrTheErrorCode() {
        assertTrue(Integer.parseInt(login("LY01", "A001", "1234").passKey) > 0);
        // Each refusal changes one argument: an unknown user gives -1, an unknown company -3, a
        // wrong password -4.
        assertEquals("-1", login("LY01", "NOBODY", "1234").passKey);
        assertEquals("-3", login("XX", "A001", "1234").passKey);
        assertEquals("-4", login("LY01", "A001", "wrong").passKey);
        // The session call gets an empty request, so the result depends on AppSettings; with the
        // stored password changed it gets -12.
        AppSettings.getInstance().setCredentials("A001", "changed");
        ServiceRequest session = new ServiceRequest();
        ErpWebServiceClient.requestPassKeyAppFromSession(session);
        assertEquals("-12", session.passKey);
    }

    @Test
    public void anyDataDecodesTheSqlAndBindsItsValues() throws Exception {
        ServiceRequest request = login("LY01", "A001", "1234");
        // The query goes out encoded with this session's passKey; @v1 and @v2 are filled from
        // whereValue.
        request.sql = XorCodec.xorTransform("select CP_NAME, EM_NAME,EM_DPNO,DP_NAME FROM PCOMPANY join PEMPLOYE on EM_USERID = @v1 and CP_KEYID = @v2 join PDEPT on DP_NO = EM_DPNO", true, request.passKey);
        // Carries A001 for @v1 and LY01 for @v2, in that order.
        request.whereValue = "A001@#1#@LY01";
        ErpWebServiceClient.getAnyData(request);
        JSONObject row = new JSONObject(request.response).getJSONObject("LYDATATITLE");
        assertEquals("王小明", row.getString("EM_NAME"));
        assertEquals("業務部", row.getString("DP_NAME"));
    }

    @Test
    public void dataOutPagesTheRowsAndGivesALastSingleRowAsAnObject() throws Exception {
        ServiceRequest request = login("LY01", "A001", "1234");
        request.akdCode = "000001";
        request.fields = "CT_NO,CT_NAME";
        request.recordCount = 2;
        request.mode = "11000000000000000000";
        request.order = " order by ct_no";
        ErpWebServiceClient.dataOutForJson(request);
        JSONObject out = new JSONObject(request.response).getJSONObject("DocumentElement");
        // itotrec counts all three matching rows, although recordCount caps the first page at two.
        assertEquals("3", out.getJSONObject("LYDATAOUT").getString("itotrec"));
        JSONArray first = out.getJSONArray("LYDATATITLE");
        assertEquals("C0001", first.getJSONObject(0).getString("CT_NO"));

        // Page 2 must use the itmpnm name from the first call; it holds the one remaining row,
        // which arrives as a JSON object, not an array.
        request.tmpName = out.getJSONObject("LYDATAOUT").getString("itmpnm");
        request.pageNo = 2;
        ErpWebServiceClient.dataPageForJson(request);
        JSONObject last = new JSONObject(request.response).getJSONObject("DocumentElement").getJSONObject("LYDATATITLE");
        assertEquals("永和食品行", last.getString("CT_NAME"));
    }

    @Test
    public void theRegistrationCheckRefuses() {
        ServiceRequest request = login("LY01", "A001", "1234");
        ErpWebServiceClient.getRegInfo(request);
        assertEquals("-1", request.regInfo);
    }
}
