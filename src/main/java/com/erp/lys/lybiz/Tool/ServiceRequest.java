package com.erp.lys.lybiz.Tool;

/**
 * The values of one call through ErpWebServiceClient: what the caller sends, and what the call
 * answers (resultCode 0 or 99, passKey, response, regInfo).
 */
public class ServiceRequest {
    public String url = "";
    public String icpNo = "";
    public String userId = "";
    public String verifyKey = "";
    public String date = "";
    public String logDpNo = "";
    public String wdNo = "";
    public String no = "";
    public String passKey = "";
    public String akdCode = "";
    public String fields = "";
    public String detailFields = "";
    public String whereClause = "";
    public String whereValue = "";
    public int recordCount;
    public String mode = "";
    public String order = "";
    public String tmpName = "";
    public int pageNo;
    public String sql = "";
    public String resetSet = "";
    public String funcString = "";
    public String version = "";
    public String customer = "";
    public String apiVersion = "";
    public int resultCode;
    public String response = "";
    public String regInfo = "";
}
