package com.erp.lys.lybiz.Tool;

import android.util.Log;

import com.erp.lys.lybiz.R;

import org.a.a.h;
import org.a.a.j;
import org.a.b.a;

public class ErpWebServiceClient {
    private static String logTag = "CallWebService";    // ログ用タグ
    private static int timeoutMs = 60000;   // タイムアウト設定値（ミリ秒）

    // PassKey取得API
    public static void requestPassKeyApp(ServiceRequest rd){
        h request = new h(
                "http://tempuri.org/",
                "LyGetPassKeyApp");
        request.b("pusid", rd.userId);
        request.b("pverifykey", rd.verifyKey);
        request.b("pdate", "");
        request.b("icpno", rd.icpNo);
        request.b("idv", "0");
        request.b("iVer", UILApplication.getInstance().getString(R.string.app_versionName));
        request.b("iApiVer", UILApplication.getInstance().getString(R.string.app_iApiVer));

        j soapEnvelope = new j(110);
        soapEnvelope.p = true;
        soapEnvelope.a(request);

        Log.d("request", "LyGetPassKeyApp");

        String soapAction = "http://tempuri.org/IErpService/LyGetPassKeyApp";
        a androidHttpTransport = new a(rd.url, timeoutMs);
        try {
            androidHttpTransport.a(soapAction, soapEnvelope);
            rd.passKey = soapEnvelope.a().toString();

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

    // PassKey取得API
    public static void requestPassKey(ServiceRequest rd){
        h request = new h(
                "http://tempuri.org/",
                "LyGetPassKey");
        request.b("pusid", rd.userId);
        request.b("pverifykey", rd.verifyKey);

        j soapEnvelope = new j(110);
        soapEnvelope.p = true;
        soapEnvelope.a(request);

        String soapAction = "http://tempuri.org/IErpService/LyGetPassKey";
        a androidHttpTransport = new a(rd.url, timeoutMs);
        try {
            androidHttpTransport.a(soapAction, soapEnvelope);
            rd.passKey = soapEnvelope.a().toString();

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
        h request = new h(
                "http://tempuri.org/",
                "LyGetPassKeyApp");
        request.b("pusid", AppSettings.getInstance().getUserName());
        request.b("pverifykey", AppSettings.getInstance().getPassword());
        request.b("pdate", AppSettings.getInstance().getLoginTime());
        request.b("icpno", AppSettings.getInstance().getCompanyCode());
        request.b("idv", "0");

        j soapEnvelope = new j(110);
        soapEnvelope.p = true;
        soapEnvelope.a(request);

        Log.d("request", "LyGetPassKeyApp");

        String soapAction = "http://tempuri.org/IErpService/LyGetPassKeyApp";
        a androidHttpTransport = new a(AppSettings.getInstance().getIp(), timeoutMs);
        try {
            androidHttpTransport.a(soapAction, soapEnvelope);
            rd.passKey = soapEnvelope.a().toString();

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
        h request = new h(
                "http://tempuri.org/",
                "LyDataInForJson");
        request.b("ikye", rd.passKey);
        request.b("icpno", AppSettings.getInstance().getCompanyCode());
        request.b("idakd", rd.akdCode);
        request.b("irset", rd.resetSet);
        request.b("imode", rd.mode);

        j soapEnvelope = new j(110);
        soapEnvelope.p = true;
        soapEnvelope.a(request);

        Log.d("request", request.toString());

        String soapAction = "http://tempuri.org/IErpService/LyDataInForJson";
        a androidHttpTransport = new a(AppSettings.getInstance().getIp(), timeoutMs);
        try {
            androidHttpTransport.a(soapAction, soapEnvelope);

            Log.d("LyDataInForJson..",soapEnvelope.a().toString());
            rd.response = soapEnvelope.a().toString();
            // 正常時は0をセット
            rd.resultCode = 0;
        } catch (Exception e) {
            Log.e(logTag, "LyDataInForJson Exception : " + e.toString());
            rd.resultCode = 99;     // エラー時99
        }
    }

    // データ取得系API
    public static void dataOutForJson(ServiceRequest rd) {
        h request = new h(
                "http://tempuri.org/",
                "LyDataOutForJson");
        request.b("ikye", rd.passKey);
        request.b("icpno", AppSettings.getInstance().getCompanyCode());
        request.b("idakd", rd.akdCode);
        request.b("ifld", rd.fields);
        request.b("idetfields", rd.detailFields);
        request.b("irwhere", rd.whereClause);
        request.b("iwhval", rd.whereValue);
        request.b("irec", rd.recordCount);
        request.b("imode", rd.mode);
        request.b("iorder", rd.order);

        j soapEnvelope = new j(110);
        soapEnvelope.p = true;
        soapEnvelope.a(request);

        Log.d("request", request.toString());

        String soapAction = "http://tempuri.org/IErpService/LyDataOutForJson";
        a androidHttpTransport = new a(AppSettings.getInstance().getIp(), timeoutMs);
        try {
            androidHttpTransport.a(soapAction, soapEnvelope);

            Log.d("LyDataOutForJson..",soapEnvelope.a().toString());
            rd.response = soapEnvelope.a().toString();

            // 正常時は0をセット
            rd.resultCode = 0;
        } catch (Exception e) {
            Log.e(logTag, "LyDataOutForJson Exception : " + e.toString());
            rd.resultCode = 99;     // エラー時99
        }
    }

    // GetAnyData用
    public static void getAnyData(ServiceRequest rd) {
        h request = new h(
                "http://tempuri.org/",
                "LyGetAnyData");
        request.b("ikye", rd.passKey);
        request.b("icpno", rd.icpNo);
        request.b("isql", rd.sql);
        request.b("iwhval", rd.whereValue);

        j soapEnvelope = new j(110);
        soapEnvelope.p = true;
        soapEnvelope.a(request);

        Log.d("request", request.toString());

        String soapAction = "http://tempuri.org/IErpService/LyGetAnyData";
        a androidHttpTransport = new a(rd.url, timeoutMs);
        try {
            androidHttpTransport.a(soapAction, soapEnvelope);

            Log.d("GetAny..",soapEnvelope.a().toString());
            rd.response = soapEnvelope.a().toString();

            // 正常時は0をセット
            rd.resultCode = 0;
        } catch (Exception ex) {
            Log.e(logTag, "LyGetAnyData Exception : " + ex.toString());
            rd.resultCode = 99;     // エラー時99
        }
    }

    // GetAnyData用
    public static void getAnyDataFromSession(ServiceRequest rd) {
        h request = new h(
                "http://tempuri.org/",
                "LyGetAnyData");
        request.b("ikye", rd.passKey);
        request.b("icpno", AppSettings.getInstance().getCompanyCode());
        request.b("isql", rd.sql);
        request.b("iwhval", rd.whereValue);

        j soapEnvelope = new j(110);
        soapEnvelope.p = true;
        soapEnvelope.a(request);

        Log.d("request", request.toString());

        String soapAction = "http://tempuri.org/IErpService/LyGetAnyData";
        a androidHttpTransport = new a(AppSettings.getInstance().getIp(), timeoutMs);
        try {
            androidHttpTransport.a(soapAction, soapEnvelope);

            Log.d("GetAny..",soapEnvelope.a().toString());
            rd.response = soapEnvelope.a().toString();

            // 正常時は0をセット
            rd.resultCode = 0;
        } catch (Exception ex) {
            Log.e(logTag, "LyGetAnyData Exception : " + ex.toString());
            rd.resultCode = 99;     // エラー時99
        }
    }

    // GetFinishList用
    public static void getFinishList(ServiceRequest rd){

        h request = new h(
                "http://tempuri.org/",
                "LyGetFinishList");
        request.b("icpno", rd.icpNo);
        request.b("wdno", rd.wdNo);

        j soapEnvelope = new j(110);
        soapEnvelope.p = true;
        soapEnvelope.a(request);

        Log.d("request", request.toString());

        String soapAction = "http://tempuri.org/IErpService/LyGetFinishList";
        a androidHttpTransport = new a(AppSettings.getInstance().getIp(), timeoutMs);
        try {
            androidHttpTransport.a(soapAction, soapEnvelope);

            Log.d("GetAny..",soapEnvelope.a().toString());
            rd.response = soapEnvelope.a().toString();

            // 正常時は0をセット
            rd.resultCode = 0;
        } catch (Exception ex) {
            Log.e(logTag, "LyGetAnyData Exception : " + ex.toString());
            rd.resultCode = 99;     // エラー時99
        }
    }

    // ページ単位のデータ取得API
    public static void dataPageForJson(ServiceRequest rd){
        h request = new h(
                "http://tempuri.org/",
                "LyDataPageForJson");
        request.b("ikye", rd.passKey);
        request.b("icpno", AppSettings.getInstance().getCompanyCode());
        request.b("idakd", rd.akdCode);
        request.b("itykd", "0");
        request.b("itmpnm", rd.tmpName);
        request.b("ipageno", rd.pageNo);

        j soapEnvelope = new j(110);
        soapEnvelope.p = true;
        soapEnvelope.a(request);

        Log.d("request", request.toString());

        String soapAction = "http://tempuri.org/IErpService/LyDataPageForJson";
        a androidHttpTransport = new a(AppSettings.getInstance().getIp(), timeoutMs);
        try {
            androidHttpTransport.a(soapAction, soapEnvelope);

            Log.d("LyDataPageForJson..",soapEnvelope.a().toString());
            rd.response = soapEnvelope.a().toString();

            // 正常時は0をセット
            rd.resultCode = 0;
        } catch (Exception e) {
            Log.e(logTag, "LyDataPageForJson Exception : " + e.toString());
            rd.resultCode = 99;     // エラー時99
        }
    }

    // 伝票単体クローズAPI
    public static void aloneClose(ServiceRequest rd) {
        h request = new h(
                "http://tempuri.org/",
                "LyAloneClose");
        request.b("icpno", rd.icpNo);
        request.b("date", rd.date);
        request.b("id", rd.userId);
        request.b("wdno", rd.wdNo);

        j soapEnvelope = new j(110);
        soapEnvelope.p = true;
        soapEnvelope.a(request);

        Log.d("request", request.toString());

        String soapAction = "http://tempuri.org/IErpService/LyAloneClose";
        a androidHttpTransport = new a(AppSettings.getInstance().getIp(), timeoutMs);
        try {
            androidHttpTransport.a(soapAction, soapEnvelope);

            Log.d("LyAloneClose..",soapEnvelope.a().toString());
            rd.response = soapEnvelope.a().toString();

            // 正常時は0をセット
            rd.resultCode = 0;
        } catch (Exception e) {
            Log.e(logTag, "LyAloneClose Exception : " + e.toString());
            rd.resultCode = 99;     // エラー時99
        }
    }

    // 伝票商品アップロードAPI
    public static void invGdsUpload(ServiceRequest rd) {
        h request = new h(
                "http://tempuri.org/",
                "LyInvGdsUpload");

        request.b("icpno", rd.icpNo);
        request.b("no", rd.no);
        request.b("id", rd.userId);
        request.b("wdno", rd.wdNo);
        request.b("irset", rd.resetSet);

        j soapEnvelope = new j(110);
        soapEnvelope.p = true;
        soapEnvelope.a(request);

        Log.d("request", request.toString());

        String soapAction = "http://tempuri.org/IErpService/LyInvGdsUpload";
        a androidHttpTransport = new a(AppSettings.getInstance().getIp(), timeoutMs);
        try {
            androidHttpTransport.a(soapAction, soapEnvelope);

            Log.d("LyInvGdsUpload..",soapEnvelope.a().toString());
            rd.response = soapEnvelope.a().toString();

            // 正常時は0をセット
            rd.resultCode = 0;
        } catch (Exception e) {
            Log.e(logTag, "LyInvGdsUpload Exception : " + e.toString());
            rd.resultCode = 99;     // エラー時99
        }
    }

    // 伝票クローズAPI
    public static void invoiceClose(ServiceRequest rd){
        h request = new h(
                "http://tempuri.org/",
                "LyInvoiceClose");
        request.b("icpno", rd.icpNo);
        request.b("pusid", rd.userId);
        request.b("pverifykey", rd.verifyKey);
        request.b("plogdpno", rd.logDpNo);
        request.b("date", rd.date);
        request.b("wdno", rd.wdNo);

        j soapEnvelope = new j(110);
        soapEnvelope.p = true;
        soapEnvelope.a(request);

        Log.d("request", "LyInvoiceClose");

        String soapAction = "http://tempuri.org/IErpService/LyInvoiceClose";
        a androidHttpTransport = new a(AppSettings.getInstance().getIp(), timeoutMs);
        try {
            androidHttpTransport.a(soapAction, soapEnvelope);

            Log.d("LyInvoiceClose..",soapEnvelope.a().toString());
            rd.response = soapEnvelope.a().toString();

            // 正常時は0をセット
            rd.resultCode = 0;
        } catch (Exception e) {
            Log.e(logTag, "LyInvoiceClose Exception : " + e.toString());
            rd.resultCode = 99;     // エラー時99
        }
    }

    // 伝票番号指定の削除API
    public static void invDelByNo(ServiceRequest rd) {
        h request = new h(
                "http://tempuri.org/",
                "LyInvDelByNo");

        request.b("icpno", rd.icpNo);
        request.b("no", rd.no);
        request.b("id", rd.userId);
        request.b("wdno", rd.wdNo);
        request.b("date", rd.date);

        j soapEnvelope = new j(110);
        soapEnvelope.p = true;
        soapEnvelope.a(request);

        Log.d("request", request.toString());

        String soapAction = "http://tempuri.org/IErpService/LyInvDelByNo";
        a androidHttpTransport = new a(AppSettings.getInstance().getIp(), timeoutMs);
        try {
            androidHttpTransport.a(soapAction, soapEnvelope);

            Log.d("LyInvGdsUpload..",soapEnvelope.a().toString());
            rd.response = soapEnvelope.a().toString();

            // 正常時は0をセット
            rd.resultCode = 0;
        } catch (Exception e) {
            Log.e(logTag, "LyInvGdsUpload Exception : " + e.toString());
            rd.resultCode = 99;     // エラー時99
        }
    }

    // バージョン情報API（URL未指定時は設定のURLを使用）
    public static void updateVer(ServiceRequest rd) {
        h request = new h(
                "http://tempuri.org/",
                "LyUpdateVer");
        request.b("ikye", rd.passKey);
        request.b("iVer", rd.version);
        request.b("iCust", rd.customer);
        request.b("iApiVer", rd.apiVersion);

        j soapEnvelope = new j(110);
        soapEnvelope.p = true;
        soapEnvelope.a(request);

        Log.d("request", request.toString());

        String url = rd.url.equals("") ? AppSettings.getInstance().getIp() : rd.url;

        String soapAction = "http://tempuri.org/IErpService/LyUpdateVer";
        a androidHttpTransport = new a(url,  timeoutMs);
        try {
            androidHttpTransport.a(soapAction, soapEnvelope);

            Log.d("LyUpdateVer..",soapEnvelope.a().toString());
            rd.response = soapEnvelope.a().toString();
            // 正常時は0をセット
            rd.resultCode = 0;
        } catch (Exception e) {
            Log.e(logTag, "LyUpdateVer Exception : " + e.toString());
            rd.resultCode = 99;     // エラー時99
        }
    }

    public static void callFun(ServiceRequest rd) {
        h request = new h(
                "http://tempuri.org/",
                "LyCallFun");
        request.b("ikye", rd.passKey);
        request.b("icpno", AppSettings.getInstance().getCompanyCode());
        request.b("ifnno", "1");
        request.b("istring", rd.funcString);

        j soapEnvelope = new j(110);
        soapEnvelope.p = true;
        soapEnvelope.a(request);

        Log.d("request", request.toString());

        String soapAction = "http://tempuri.org/IErpService/LyCallFun";
        a androidHttpTransport = new a(AppSettings.getInstance().getIp(),  timeoutMs);
        try {
            androidHttpTransport.a(soapAction, soapEnvelope);

            Log.d("LyCallFun..",soapEnvelope.a().toString());
            rd.response = soapEnvelope.a().toString();
            // 正常時は0をセット
            rd.resultCode = 0;
        } catch (Exception e) {
            Log.e(logTag, "LyCallFun Exception : " + e.toString());
            rd.resultCode = 99;     // エラー時99
        }
    }

    // イメージURL取得
    public static void getImgUrl(ServiceRequest rd){
        h request = new h(
                "http://tempuri.org/",
                "LyGetImgUrl");
        request.b("icpno", rd.icpNo);
        request.b("ino", rd.no);
        request.b("pusid", rd.userId);
        request.b("pverifykey", rd.verifyKey);

        j soapEnvelope = new j(110);
        soapEnvelope.p = true;
        soapEnvelope.a(request);

        Log.d("request", "LyGetImgUrl");

        String soapAction = "http://tempuri.org/IErpService/LyGetImgUrl";
        a androidHttpTransport = new a(AppSettings.getInstance().getIp(),  timeoutMs);
        try {
            androidHttpTransport.a(soapAction, soapEnvelope);

            Log.d("LyGetImgUrl..",soapEnvelope.a().toString());
            rd.response = soapEnvelope.a().toString();
            // 正常時は0をセット
            rd.resultCode = 0;
        } catch (Exception e) {
            Log.e(logTag, "LyGetImgUrl Exception : " + e.toString());
            rd.resultCode = 99;     // エラー時99
        }
    }

    // 商品棚番取得API
    public static void getWareLocate(ServiceRequest rd) {
        h request = new h(
                "http://tempuri.org/",
                "LyGetWareLocate");
        request.b("ikye",  rd.passKey);
        request.b("icpno", AppSettings.getInstance().getCompanyCode());
        request.b("idakd", rd.akdCode);
        request.b("irwhere", rd.whereClause);
        request.b("iwhval", rd.whereValue);
        request.b("irec", rd.recordCount);
        request.b("imode", rd.mode);

        j soapEnvelope = new j(110);
        soapEnvelope.p = true;
        soapEnvelope.a(request);

        Log.d("request", request.toString());

        String soapAction = "http://tempuri.org/IErpService/LyGetWareLocate";
        a androidHttpTransport = new a(AppSettings.getInstance().getIp(), timeoutMs);
        try {
            androidHttpTransport.a(soapAction, soapEnvelope);

            Log.d("LyGetWareLocate..", soapEnvelope.a().toString());
            rd.response = soapEnvelope.a().toString();

            // 正常時は0をセット
            rd.resultCode = 0;
        } catch (Exception ex) {
            Log.e(logTag, "LyGetWareLocate Exception : " + ex.toString());
            rd.resultCode = 99;     // エラー時99
        }
    }

    // 個人設定保存
    public static void addPersonalSet(ServiceRequest rd) {
        h request = new h(
                "http://tempuri.org/",
                "LyAddPersonalSet");
        request.b("ikye", rd.passKey);
        request.b("icpno", AppSettings.getInstance().getCompanyCode());
        request.b("id", AppSettings.getInstance().getUserName());
        request.b("idv", "0");
        request.b("irset", rd.resetSet);

        j soapEnvelope = new j(110);
        soapEnvelope.p = true;
        soapEnvelope.a(request);

        Log.d("request", request.toString());

        String soapAction = "http://tempuri.org/IErpService/LyAddPersonalSet";
        a androidHttpTransport = new a(AppSettings.getInstance().getIp(), timeoutMs/2);
        try {
            androidHttpTransport.a(soapAction, soapEnvelope);

            Log.d("LyAddPersonalSet..", soapEnvelope.a().toString());
            rd.response = soapEnvelope.a().toString();

            // 正常時は0をセット
            rd.resultCode = 0;
        } catch (Exception ex) {
            Log.e(logTag, "LyAddPersonalSet Exception : " + ex.toString());
            rd.resultCode = 99;     // エラー時99
        }
    }

    public static void getRegInfo(ServiceRequest rd){
        h request = new h(
                "http://tempuri.org/",
                "LyGetRegInfo");
        request.b("ikye", rd.passKey);
        request.b("iVer", UILApplication.getInstance().getString(R.string.app_versionName));

        j soapEnvelope = new j(110);
        soapEnvelope.p = true;
        soapEnvelope.a(request);

        String soapAction = "http://tempuri.org/IErpService/LyGetRegInfo";
        a androidHttpTransport = new a(rd.url, timeoutMs/2);
        try {
            androidHttpTransport.a(soapAction, soapEnvelope);

            Log.d("LyGetRegInfo..",soapEnvelope.a().toString());
            rd.regInfo = soapEnvelope.a().toString();
            // 正常時は0をセット
            rd.resultCode = 0;
        } catch (Exception e) {
            Log.e(logTag, "LyGetRegInfo Exception : " + e.toString());
            rd.resultCode = 99;     // エラー時99
        }
    }

    // 個人設定取得
    public static void getPersonalSet(ServiceRequest rd){
        h request = new h(
                "http://tempuri.org/",
                "LyGetPersonalSet");
        request.b("ikye", rd.passKey);
        request.b("icpno", rd.icpNo);
        request.b("id", rd.userId);
        request.b("idv", "0");
        request.b("inm", "");
        request.b("iType", "");

        j soapEnvelope = new j(110);
        soapEnvelope.p = true;
        soapEnvelope.a(request);

        Log.d("request", request.toString());

        String soapAction = "http://tempuri.org/IErpService/LyGetPersonalSet";
        a androidHttpTransport = new a(rd.url, timeoutMs/2);
        try {
            androidHttpTransport.a(soapAction, soapEnvelope);

            Log.d("LyGetPersonalSet..",soapEnvelope.a().toString());
            rd.response = soapEnvelope.a().toString();
            // 正常時は0をセット
            rd.resultCode = 0;
        } catch (Exception e) {
            Log.e(logTag, "LyGetPersonalSet Exception : " + e.toString());
            rd.resultCode = 99;     // エラー時99
        }
    }


}
