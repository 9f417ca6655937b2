/*
 * Wraps each operation of a SOAP ERP service in a static method that takes a ServiceRequest, reads
 * its inputs from that object or from the AppSettings singleton, and writes results back into it.
 * Every method does the same steps: it builds a SoapObject named after the operation, adds
 * properties in the order the service expects, wraps it in a .NET-style envelope and posts it with
 * HttpTransportSE under a timeout. It then copies the reply string into rd. The pass-key methods
 * fill rd.passKey and may store a secondary key, and several data calls send rd.passKey as ikye.
 * Success sets resultCode 0 and any exception sets 99.
 */
package com.erp.lys.lybiz.Tool;

import android.util.Log;

import com.erp.lys.lybiz.R;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Holds no instance state; every member is static, and the only shared values are the two fields
 * below and whatever AppSettings holds.
 */
public class ErpWebServiceClient {
    private static String logTag = "CallWebService";    // ログ用タグ
    /**
     * Every method passes this to HttpTransportSE; addPersonalSet, getRegInfo and getPersonalSet
     * pass half of it, 30000 ms.
     */
    private static int timeoutMs = 60000;   // タイムアウト設定値（ミリ秒）

    // PassKey取得API
    public static void requestPassKeyApp(ServiceRequest rd){
        // Key request driven by rd: user id, verify key and company number come from the caller,
        // pdate is sent empty and idv is fixed at "0". App version and API version are read from
        // string resources through UILApplication.getInstance().
        SoapObject request = new SoapObject(
                "http://tempuri.org/",
                "LyGetPassKeyApp");
        request.addProperty("pusid", rd.userId);
        request.addProperty("pverifykey", rd.verifyKey);
        request.addProperty("pdate", "");
        request.addProperty("icpno", rd.icpNo);
        request.addProperty("idv", "0");
        request.addProperty("iVer", UILApplication.getInstance().getString(R.string.app_versionName));
        request.addProperty("iApiVer", UILApplication.getInstance().getString(R.string.app_iApiVer));

        // 110 is the ksoap2 value for SOAP 1.1 (SoapEnvelope.VER11), and dotNet=true makes ksoap2
        // write the body in the form .NET services expect; every method here uses this same pair.
        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(request);

        Log.d("request", "LyGetPassKeyApp");

        String soapAction = "http://tempuri.org/IErpService/LyGetPassKeyApp";
        // Posts to rd.url rather than AppSettings.getIp(), so the caller chooses the server for
        // this request.
        HttpTransportSE androidHttpTransport = new HttpTransportSE(rd.url, timeoutMs);
        try {
            // Blocks until the server answers or the timeout runs out. On Android a call made on
            // the main thread throws NetworkOnMainThreadException, which lands in the catch below
            // and gives 99.
            androidHttpTransport.call(soapAction, soapEnvelope);
            rd.passKey = soapEnvelope.getResponse().toString();

            // The reply may carry two keys joined by @#@. For example, "K1@#@K2" saves K2 as the
            // secondary key and leaves rd.passKey = "K1". Without the delimiter the whole reply is
            // the pass key and the stored secondary key is left as it was.
            if(rd.passKey.contains("@#@")){
                // セカンダリーキーは保存しておく。
                AppSettings.getInstance().saveSecondaryKey( rd.passKey.split("@#@")[1] );
                rd.passKey = rd.passKey.split("@#@")[0];    // 区切り文字より前の部分をパスキーとして保持する。
            }
            // 正常時は0をセット
            rd.resultCode = 0;
        } catch (Exception e) {
            // Any failure ends here: network, timeout, SOAP fault or reply handling. Callers must
            // check resultCode rather than rd.passKey, since a failure can leave the key
            // unchanged.
            Log.e(logTag, "LyGetPassKey Exception : " + e.toString());
            rd.resultCode = 99;     // エラー時99
        }
    }

    // PassKey取得API
    public static void requestPassKey(ServiceRequest rd){
        // Shorter key request: it sends only user id and verify key to a different operation, with
        // no company, date or version fields. The reply is handled as in requestPassKeyApp.
        SoapObject request = new SoapObject(
                "http://tempuri.org/",
                "LyGetPassKey");
        request.addProperty("pusid", rd.userId);
        request.addProperty("pverifykey", rd.verifyKey);

        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(request);

        String soapAction = "http://tempuri.org/IErpService/LyGetPassKey";
        HttpTransportSE androidHttpTransport = new HttpTransportSE(rd.url, timeoutMs);
        try {
            androidHttpTransport.call(soapAction, soapEnvelope);
            rd.passKey = soapEnvelope.getResponse().toString();

            if(rd.passKey.contains("@#@")){
                // セカンダリーキーは保存しておく。
                AppSettings.getInstance().saveSecondaryKey( rd.passKey.split("@#@")[1] );
                rd.passKey = rd.passKey.split("@#@")[0];    // 区切り文字より前の部分をパスキーとして保持する。
            }
            // 正常時は0をセット
            rd.resultCode = 0;
        } catch (Exception e) {
            Log.e(logTag, "LyGetPassKey Exception : " + e.toString());
            rd.resultCode = 99;     // エラー時99
        }
    }

    // PassKey取得API パラメーターが違う sessionObjectから取得。
    public static void requestPassKeyAppFromSession(ServiceRequest rd){
        // Same operation as requestPassKeyApp, but user name, password, login time (as pdate) and
        // company code all come from AppSettings, and the server is AppSettings.getIp(). rd only
        // receives the key. Unlike requestPassKeyApp, no iVer or iApiVer properties are sent.
        SoapObject request = new SoapObject(
                "http://tempuri.org/",
                "LyGetPassKeyApp");
        request.addProperty("pusid", AppSettings.getInstance().getUserName());
        request.addProperty("pverifykey", AppSettings.getInstance().getPassword());
        request.addProperty("pdate", AppSettings.getInstance().getLoginTime());
        request.addProperty("icpno", AppSettings.getInstance().getCompanyCode());
        request.addProperty("idv", "0");

        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(request);

        Log.d("request", "LyGetPassKeyApp");

        String soapAction = "http://tempuri.org/IErpService/LyGetPassKeyApp";
        HttpTransportSE androidHttpTransport = new HttpTransportSE(AppSettings.getInstance().getIp(), timeoutMs);
        try {
            androidHttpTransport.call(soapAction, soapEnvelope);
            rd.passKey = soapEnvelope.getResponse().toString();

            if(rd.passKey.contains("@#@")){
                // セカンダリーキーは保存しておく。
                AppSettings.getInstance().saveSecondaryKey( rd.passKey.split("@#@")[1] );
                rd.passKey = rd.passKey.split("@#@")[0];    // 区切り文字より前の部分をパスキーとして保持する。
            }
            // 正常時は0をセット
            rd.resultCode = 0;
        } catch (Exception e) {
            Log.e(logTag, "LyGetPassKey Exception : " + e.toString());
            rd.resultCode = 99;     // エラー時99
        }
    }

    // データ送信系のAPI
    public static void dataInForJson(ServiceRequest rd){
        // Sends rd.resetSet as irset, together with the pass key, the stored company code, the akd
        // code and a mode, to the stored server address.
        SoapObject request = new SoapObject(
                "http://tempuri.org/",
                "LyDataInForJson");
        request.addProperty("ikye", rd.passKey);
        request.addProperty("icpno", AppSettings.getInstance().getCompanyCode());
        request.addProperty("idakd", rd.akdCode);
        request.addProperty("irset", rd.resetSet);
        request.addProperty("imode", rd.mode);

        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(request);

        // Unlike the key requests, which log only the operation name, this logs the full
        // SoapObject text with every property value.
        Log.d("request", request.toString());

        String soapAction = "http://tempuri.org/IErpService/LyDataInForJson";
        HttpTransportSE androidHttpTransport = new HttpTransportSE(AppSettings.getInstance().getIp(), timeoutMs);
        try {
            androidHttpTransport.call(soapAction, soapEnvelope);

            Log.d("LyDataInForJson..",soapEnvelope.getResponse().toString());
            // The reply is kept as unparsed text. On failure rd.response is not cleared and may
            // still hold an earlier reply, so resultCode is the only success signal.
            rd.response = soapEnvelope.getResponse().toString();
            // 正常時は0をセット
            rd.resultCode = 0;
        } catch (Exception e) {
            Log.e(logTag, "LyDataInForJson Exception : " + e.toString());
            rd.resultCode = 99;     // エラー時99
        }
    }

    // データ取得系API
    public static void dataOutForJson(ServiceRequest rd) {
        // Query call: sends field list, detail fields, where clause with its values, record count,
        // mode and order from rd, plus the stored company code. The result text goes to
        // rd.response.
        SoapObject request = new SoapObject(
                "http://tempuri.org/",
                "LyDataOutForJson");
        request.addProperty("ikye", rd.passKey);
        request.addProperty("icpno", AppSettings.getInstance().getCompanyCode());
        request.addProperty("idakd", rd.akdCode);
        request.addProperty("ifld", rd.fields);
        request.addProperty("idetfields", rd.detailFields);
        request.addProperty("irwhere", rd.whereClause);
        request.addProperty("iwhval", rd.whereValue);
        request.addProperty("irec", rd.recordCount);
        request.addProperty("imode", rd.mode);
        request.addProperty("iorder", rd.order);

        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(request);

        Log.d("request", request.toString());

        String soapAction = "http://tempuri.org/IErpService/LyDataOutForJson";
        HttpTransportSE androidHttpTransport = new HttpTransportSE(AppSettings.getInstance().getIp(), timeoutMs);
        try {
            androidHttpTransport.call(soapAction, soapEnvelope);

            Log.d("LyDataOutForJson..",soapEnvelope.getResponse().toString());
            rd.response = soapEnvelope.getResponse().toString();

            // 正常時は0をセット
            rd.resultCode = 0;
        } catch (Exception e) {
            Log.e(logTag, "LyDataOutForJson Exception : " + e.toString());
            rd.resultCode = 99;     // エラー時99
        }
    }

    // GetAnyData用
    public static void getAnyData(ServiceRequest rd) {
        // Runs rd.sql with rd.whereValue on the server. Unlike getAnyDataFromSession, it takes the
        // company number and server URL from rd, so it does not depend on AppSettings for them.
        SoapObject request = new SoapObject(
                "http://tempuri.org/",
                "LyGetAnyData");
        request.addProperty("ikye", rd.passKey);
        request.addProperty("icpno", rd.icpNo);
        request.addProperty("isql", rd.sql);
        request.addProperty("iwhval", rd.whereValue);

        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(request);

        Log.d("request", request.toString());

        String soapAction = "http://tempuri.org/IErpService/LyGetAnyData";
        HttpTransportSE androidHttpTransport = new HttpTransportSE(rd.url, timeoutMs);
        try {
            androidHttpTransport.call(soapAction, soapEnvelope);

            Log.d("GetAny..",soapEnvelope.getResponse().toString());
            rd.response = soapEnvelope.getResponse().toString();

            // 正常時は0をセット
            rd.resultCode = 0;
        } catch (Exception ex) {
            Log.e(logTag, "LyGetAnyData Exception : " + ex.toString());
            rd.resultCode = 99;     // エラー時99
        }
    }

    // GetAnyData用
    public static void getAnyDataFromSession(ServiceRequest rd) {
        // Same operation and parameters as getAnyData, but company code and server address come
        // from AppSettings instead of rd.
        SoapObject request = new SoapObject(
                "http://tempuri.org/",
                "LyGetAnyData");
        request.addProperty("ikye", rd.passKey);
        request.addProperty("icpno", AppSettings.getInstance().getCompanyCode());
        request.addProperty("isql", rd.sql);
        request.addProperty("iwhval", rd.whereValue);

        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(request);

        Log.d("request", request.toString());

        String soapAction = "http://tempuri.org/IErpService/LyGetAnyData";
        HttpTransportSE androidHttpTransport = new HttpTransportSE(AppSettings.getInstance().getIp(), timeoutMs);
        try {
            androidHttpTransport.call(soapAction, soapEnvelope);

            Log.d("GetAny..",soapEnvelope.getResponse().toString());
            rd.response = soapEnvelope.getResponse().toString();

            // 正常時は0をセット
            rd.resultCode = 0;
        } catch (Exception ex) {
            Log.e(logTag, "LyGetAnyData Exception : " + ex.toString());
            rd.resultCode = 99;     // エラー時99
        }
    }

    // GetFinishList用
    public static void getFinishList(ServiceRequest rd){

        // Sends no pass key, only company number and wdNo from rd, posted to the stored server
        // address.
        SoapObject request = new SoapObject(
                "http://tempuri.org/",
                "LyGetFinishList");
        request.addProperty("icpno", rd.icpNo);
        request.addProperty("wdno", rd.wdNo);

        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(request);

        Log.d("request", request.toString());

        String soapAction = "http://tempuri.org/IErpService/LyGetFinishList";
        HttpTransportSE androidHttpTransport = new HttpTransportSE(AppSettings.getInstance().getIp(), timeoutMs);
        try {
            androidHttpTransport.call(soapAction, soapEnvelope);

            Log.d("GetAny..",soapEnvelope.getResponse().toString());
            rd.response = soapEnvelope.getResponse().toString();

            // 正常時は0をセット
            rd.resultCode = 0;
        } catch (Exception ex) {
            Log.e(logTag, "LyGetAnyData Exception : " + ex.toString());
            rd.resultCode = 99;     // エラー時99
        }
    }

    // ページ単位のデータ取得API
    public static void dataPageForJson(ServiceRequest rd){
        // Requests page rd.pageNo for rd.tmpName using the pass key and stored company code; itykd
        // is always "0" here.
        SoapObject request = new SoapObject(
                "http://tempuri.org/",
                "LyDataPageForJson");
        request.addProperty("ikye", rd.passKey);
        request.addProperty("icpno", AppSettings.getInstance().getCompanyCode());
        request.addProperty("idakd", rd.akdCode);
        request.addProperty("itykd", "0");
        request.addProperty("itmpnm", rd.tmpName);
        request.addProperty("ipageno", rd.pageNo);

        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(request);

        Log.d("request", request.toString());

        String soapAction = "http://tempuri.org/IErpService/LyDataPageForJson";
        HttpTransportSE androidHttpTransport = new HttpTransportSE(AppSettings.getInstance().getIp(), timeoutMs);
        try {
            androidHttpTransport.call(soapAction, soapEnvelope);

            Log.d("LyDataPageForJson..",soapEnvelope.getResponse().toString());
            rd.response = soapEnvelope.getResponse().toString();

            // 正常時は0をセット
            rd.resultCode = 0;
        } catch (Exception e) {
            Log.e(logTag, "LyDataPageForJson Exception : " + e.toString());
            rd.resultCode = 99;     // エラー時99
        }
    }

    // 伝票単体クローズAPI
    public static void aloneClose(ServiceRequest rd) {
        // Sends company, date, user id and wdNo from rd with no pass key; the reply text goes to
        // rd.response.
        SoapObject request = new SoapObject(
                "http://tempuri.org/",
                "LyAloneClose");
        request.addProperty("icpno", rd.icpNo);
        request.addProperty("date", rd.date);
        request.addProperty("id", rd.userId);
        request.addProperty("wdno", rd.wdNo);

        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(request);

        Log.d("request", request.toString());

        String soapAction = "http://tempuri.org/IErpService/LyAloneClose";
        HttpTransportSE androidHttpTransport = new HttpTransportSE(AppSettings.getInstance().getIp(), timeoutMs);
        try {
            androidHttpTransport.call(soapAction, soapEnvelope);

            Log.d("LyAloneClose..",soapEnvelope.getResponse().toString());
            rd.response = soapEnvelope.getResponse().toString();

            // 正常時は0をセット
            rd.resultCode = 0;
        } catch (Exception e) {
            Log.e(logTag, "LyAloneClose Exception : " + e.toString());
            rd.resultCode = 99;     // エラー時99
        }
    }

    // 伝票商品アップロードAPI
    public static void invGdsUpload(ServiceRequest rd) {
        // Posts rd.resetSet as irset along with company, rd.no, user id and wdNo; no pass key is
        // sent.
        SoapObject request = new SoapObject(
                "http://tempuri.org/",
                "LyInvGdsUpload");

        request.addProperty("icpno", rd.icpNo);
        request.addProperty("no", rd.no);
        request.addProperty("id", rd.userId);
        request.addProperty("wdno", rd.wdNo);
        request.addProperty("irset", rd.resetSet);

        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(request);

        Log.d("request", request.toString());

        String soapAction = "http://tempuri.org/IErpService/LyInvGdsUpload";
        HttpTransportSE androidHttpTransport = new HttpTransportSE(AppSettings.getInstance().getIp(), timeoutMs);
        try {
            androidHttpTransport.call(soapAction, soapEnvelope);

            Log.d("LyInvGdsUpload..",soapEnvelope.getResponse().toString());
            rd.response = soapEnvelope.getResponse().toString();

            // 正常時は0をセット
            rd.resultCode = 0;
        } catch (Exception e) {
            Log.e(logTag, "LyInvGdsUpload Exception : " + e.toString());
            rd.resultCode = 99;     // エラー時99
        }
    }

    // 伝票クローズAPI
    public static void invoiceClose(ServiceRequest rd){
        // Identifies the caller with user id and verify key instead of a pass key, and adds
        // rd.logDpNo and rd.date. Like the key requests, it logs only the operation name, not the
        // property values.
        SoapObject request = new SoapObject(
                "http://tempuri.org/",
                "LyInvoiceClose");
        request.addProperty("icpno", rd.icpNo);
        request.addProperty("pusid", rd.userId);
        request.addProperty("pverifykey", rd.verifyKey);
        request.addProperty("plogdpno", rd.logDpNo);
        request.addProperty("date", rd.date);
        request.addProperty("wdno", rd.wdNo);

        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(request);

        Log.d("request", "LyInvoiceClose");

        String soapAction = "http://tempuri.org/IErpService/LyInvoiceClose";
        HttpTransportSE androidHttpTransport = new HttpTransportSE(AppSettings.getInstance().getIp(), timeoutMs);
        try {
            androidHttpTransport.call(soapAction, soapEnvelope);

            Log.d("LyInvoiceClose..",soapEnvelope.getResponse().toString());
            rd.response = soapEnvelope.getResponse().toString();

            // 正常時は0をセット
            rd.resultCode = 0;
        } catch (Exception e) {
            Log.e(logTag, "LyInvoiceClose Exception : " + e.toString());
            rd.resultCode = 99;     // エラー時99
        }
    }

    // 伝票番号指定の削除API
    public static void invDelByNo(ServiceRequest rd) {
        // Names the record by rd.no together with company, user id, wdNo and date; there is no
        // pass key.
        SoapObject request = new SoapObject(
                "http://tempuri.org/",
                "LyInvDelByNo");

        request.addProperty("icpno", rd.icpNo);
        request.addProperty("no", rd.no);
        request.addProperty("id", rd.userId);
        request.addProperty("wdno", rd.wdNo);
        request.addProperty("date", rd.date);

        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(request);

        Log.d("request", request.toString());

        String soapAction = "http://tempuri.org/IErpService/LyInvDelByNo";
        HttpTransportSE androidHttpTransport = new HttpTransportSE(AppSettings.getInstance().getIp(), timeoutMs);
        try {
            androidHttpTransport.call(soapAction, soapEnvelope);

            Log.d("LyInvGdsUpload..",soapEnvelope.getResponse().toString());
            rd.response = soapEnvelope.getResponse().toString();

            // 正常時は0をセット
            rd.resultCode = 0;
        } catch (Exception e) {
            Log.e(logTag, "LyInvGdsUpload Exception : " + e.toString());
            rd.resultCode = 99;     // エラー時99
        }
    }

    // バージョン情報API（URL未指定時は設定のURLを使用）
    public static void updateVer(ServiceRequest rd) {
        // Version, customer and API version all come from rd here, whereas requestPassKeyApp reads
        // version values from resources.
        SoapObject request = new SoapObject(
                "http://tempuri.org/",
                "LyUpdateVer");
        request.addProperty("ikye", rd.passKey);
        request.addProperty("iVer", rd.version);
        request.addProperty("iCust", rd.customer);
        request.addProperty("iApiVer", rd.apiVersion);

        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(request);

        Log.d("request", request.toString());

        // An empty rd.url falls back to the stored server address, so "" goes to
        // AppSettings.getIp(). rd.url must not be null, because equals is called on it.
        String url = rd.url.equals("") ? AppSettings.getInstance().getIp() : rd.url;

        String soapAction = "http://tempuri.org/IErpService/LyUpdateVer";
        HttpTransportSE androidHttpTransport = new HttpTransportSE(url,  timeoutMs);
        try {
            androidHttpTransport.call(soapAction, soapEnvelope);

            Log.d("LyUpdateVer..",soapEnvelope.getResponse().toString());
            rd.response = soapEnvelope.getResponse().toString();
            // 正常時は0をセット
            rd.resultCode = 0;
        } catch (Exception e) {
            Log.e(logTag, "LyUpdateVer Exception : " + e.toString());
            rd.resultCode = 99;     // エラー時99
        }
    }

    /**
     * Calls a server function with ifnno fixed at "1" and rd.funcString as its argument, using the
     * pass key and stored company code; the reply goes to rd.response.
     */
    public static void callFun(ServiceRequest rd) {
        SoapObject request = new SoapObject(
                "http://tempuri.org/",
                "LyCallFun");
        request.addProperty("ikye", rd.passKey);
        request.addProperty("icpno", AppSettings.getInstance().getCompanyCode());
        request.addProperty("ifnno", "1");
        request.addProperty("istring", rd.funcString);

        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(request);

        Log.d("request", request.toString());

        String soapAction = "http://tempuri.org/IErpService/LyCallFun";
        HttpTransportSE androidHttpTransport = new HttpTransportSE(AppSettings.getInstance().getIp(),  timeoutMs);
        try {
            androidHttpTransport.call(soapAction, soapEnvelope);

            Log.d("LyCallFun..",soapEnvelope.getResponse().toString());
            rd.response = soapEnvelope.getResponse().toString();
            // 正常時は0をセット
            rd.resultCode = 0;
        } catch (Exception e) {
            Log.e(logTag, "LyCallFun Exception : " + e.toString());
            rd.resultCode = 99;     // エラー時99
        }
    }

    // イメージURL取得
    public static void getImgUrl(ServiceRequest rd){
        // Looks up by rd.no, sent as ino, with user id and verify key instead of a pass key. Like
        // invoiceClose, it logs only the operation name.
        SoapObject request = new SoapObject(
                "http://tempuri.org/",
                "LyGetImgUrl");
        request.addProperty("icpno", rd.icpNo);
        request.addProperty("ino", rd.no);
        request.addProperty("pusid", rd.userId);
        request.addProperty("pverifykey", rd.verifyKey);

        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(request);

        Log.d("request", "LyGetImgUrl");

        String soapAction = "http://tempuri.org/IErpService/LyGetImgUrl";
        HttpTransportSE androidHttpTransport = new HttpTransportSE(AppSettings.getInstance().getIp(),  timeoutMs);
        try {
            androidHttpTransport.call(soapAction, soapEnvelope);

            Log.d("LyGetImgUrl..",soapEnvelope.getResponse().toString());
            rd.response = soapEnvelope.getResponse().toString();
            // 正常時は0をセット
            rd.resultCode = 0;
        } catch (Exception e) {
            Log.e(logTag, "LyGetImgUrl Exception : " + e.toString());
            rd.resultCode = 99;     // エラー時99
        }
    }

    // 商品棚番取得API
    public static void getWareLocate(ServiceRequest rd) {
        // Uses the same filter fields as dataOutForJson without field lists or order: akd code,
        // where clause and values, record count and mode.
        SoapObject request = new SoapObject(
                "http://tempuri.org/",
                "LyGetWareLocate");
        request.addProperty("ikye",  rd.passKey);
        request.addProperty("icpno", AppSettings.getInstance().getCompanyCode());
        request.addProperty("idakd", rd.akdCode);
        request.addProperty("irwhere", rd.whereClause);
        request.addProperty("iwhval", rd.whereValue);
        request.addProperty("irec", rd.recordCount);
        request.addProperty("imode", rd.mode);

        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(request);

        Log.d("request", request.toString());

        String soapAction = "http://tempuri.org/IErpService/LyGetWareLocate";
        HttpTransportSE androidHttpTransport = new HttpTransportSE(AppSettings.getInstance().getIp(), timeoutMs);
        try {
            androidHttpTransport.call(soapAction, soapEnvelope);

            Log.d("LyGetWareLocate..", soapEnvelope.getResponse().toString());
            rd.response = soapEnvelope.getResponse().toString();

            // 正常時は0をセット
            rd.resultCode = 0;
        } catch (Exception ex) {
            Log.e(logTag, "LyGetWareLocate Exception : " + ex.toString());
            rd.resultCode = 99;     // エラー時99
        }
    }

    // 個人設定保存
    public static void addPersonalSet(ServiceRequest rd) {
        // Saves rd.resetSet for the user name stored in AppSettings, not rd.userId, with idv fixed
        // at "0".
        SoapObject request = new SoapObject(
                "http://tempuri.org/",
                "LyAddPersonalSet");
        request.addProperty("ikye", rd.passKey);
        request.addProperty("icpno", AppSettings.getInstance().getCompanyCode());
        request.addProperty("id", AppSettings.getInstance().getUserName());
        request.addProperty("idv", "0");
        request.addProperty("irset", rd.resetSet);

        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(request);

        Log.d("request", request.toString());

        String soapAction = "http://tempuri.org/IErpService/LyAddPersonalSet";
        // Half the usual timeout: 60000 / 2 = 30000 ms.
        HttpTransportSE androidHttpTransport = new HttpTransportSE(AppSettings.getInstance().getIp(), timeoutMs/2);
        try {
            androidHttpTransport.call(soapAction, soapEnvelope);

            Log.d("LyAddPersonalSet..", soapEnvelope.getResponse().toString());
            rd.response = soapEnvelope.getResponse().toString();

            // 正常時は0をセット
            rd.resultCode = 0;
        } catch (Exception ex) {
            Log.e(logTag, "LyAddPersonalSet Exception : " + ex.toString());
            rd.resultCode = 99;     // エラー時99
        }
    }

    /**
     * Sends the pass key and the resource app version to rd.url with the 30000 ms timeout. The
     * reply goes to rd.regInfo, not rd.response, and on failure rd.regInfo is left unchanged.
     */
    public static void getRegInfo(ServiceRequest rd){
        SoapObject request = new SoapObject(
                "http://tempuri.org/",
                "LyGetRegInfo");
        request.addProperty("ikye", rd.passKey);
        request.addProperty("iVer", UILApplication.getInstance().getString(R.string.app_versionName));

        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(request);

        String soapAction = "http://tempuri.org/IErpService/LyGetRegInfo";
        HttpTransportSE androidHttpTransport = new HttpTransportSE(rd.url, timeoutMs/2);
        try {
            androidHttpTransport.call(soapAction, soapEnvelope);

            Log.d("LyGetRegInfo..",soapEnvelope.getResponse().toString());
            rd.regInfo = soapEnvelope.getResponse().toString();
            // 正常時は0をセット
            rd.resultCode = 0;
        } catch (Exception e) {
            Log.e(logTag, "LyGetRegInfo Exception : " + e.toString());
            rd.resultCode = 99;     // エラー時99
        }
    }

    // 個人設定取得
    public static void getPersonalSet(ServiceRequest rd){
        // Reads settings for rd.userId and rd.icpNo from rd.url; inm and iType are sent empty and
        // idv as "0", and the reply lands in rd.response.
        SoapObject request = new SoapObject(
                "http://tempuri.org/",
                "LyGetPersonalSet");
        request.addProperty("ikye", rd.passKey);
        request.addProperty("icpno", rd.icpNo);
        request.addProperty("id", rd.userId);
        request.addProperty("idv", "0");
        request.addProperty("inm", "");
        request.addProperty("iType", "");

        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(request);

        Log.d("request", request.toString());

        String soapAction = "http://tempuri.org/IErpService/LyGetPersonalSet";
        HttpTransportSE androidHttpTransport = new HttpTransportSE(rd.url, timeoutMs/2);
        try {
            androidHttpTransport.call(soapAction, soapEnvelope);

            Log.d("LyGetPersonalSet..",soapEnvelope.getResponse().toString());
            rd.response = soapEnvelope.getResponse().toString();
            // 正常時は0をセット
            rd.resultCode = 0;
        } catch (Exception e) {
            Log.e(logTag, "LyGetPersonalSet Exception : " + e.toString());
            rd.resultCode = 99;     // エラー時99
        }
    }


}
