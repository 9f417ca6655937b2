/*
 * Keeps the app's login data, company settings and home screen grid layout in one private
 * preferences file named "setting", read and written through a single lazily created instance.
 * Getters read from the preferences object and return a fixed default when a key is absent.
 * Setters stage values in one shared editor and call commit, so each setter's values are written
 * together. Home grid colors, grid ids, HomeHasEdit and the pre codes are stored under keys
 * prefixed with the stored user name, so each login keeps its own layout. Changing userName
 * through saveSettings or setCredentials switches which of those per-user keys later reads and
 * writes use.
 */
package com.erp.lys.lybiz.Tool;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Getters return defaults whenever a key is missing, so callers never receive null from the string
 * getters as long as the stored values themselves are not null.
 */
public class AppSettings {

    /**
     * Created on the first getInstance call and then reused for the life of the process.
     */
    private static AppSettings instance;
    private final SharedPreferences preferences;
    /**
     * One editor is shared by every setter; values put by one method stay staged until a commit,
     * and the next commit writes everything staged.
     */
    private SharedPreferences.Editor editor;

    /**
     * Opens the preferences through the application instance from UILApplication, so that instance
     * must exist before the first getInstance call.
     */
    private AppSettings() {
        preferences = UILApplication.getInstance().getSharedPreferences("setting", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public static AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    public String getArSdec() {
        return preferences.getString("ar_sdec", "");
    }

    public String getPreambleSymbol() {
        // Falls back to a slash when no symbol has been saved yet.
        return preferences.getString("PreambleSymbol", "/");
    }

    public String getIp() {
        return preferences.getString("ip", "");
    }

    public String getBasicCdec() {
        return preferences.getString("BasicCdec", "0");
    }

    public String getBasicCurt() {
        return preferences.getString("BasicCurt", "NT");
    }

    public String getHomegridBakColor1() {
        // The key is the user name followed by the slot name, so user "amy" reads
        // "amyHomegrid_BakColor1"; with no user saved the prefix is empty and the key is just
        // "Homegrid_BakColor1".
        return preferences.getString(getUserName() + "Homegrid_BakColor1", "#0070C0");
    }

    public String getHomegridBakColor2() {
        return preferences.getString(getUserName() + "Homegrid_BakColor2", "#1A616F");
    }

    public String getHomegridBakColor3() {
        return preferences.getString(getUserName() + "Homegrid_BakColor3", "#00B050");
    }

    public String getHomegridBakColor4() {
        return preferences.getString(getUserName() + "Homegrid_BakColor4", "#B35406");
    }

    public String getHomegridBakColor5() {
        return preferences.getString(getUserName() + "Homegrid_BakColor5", "#7030A0");
    }

    public String getHomegridBakColor6() {
        return preferences.getString(getUserName() + "Homegrid_BakColor6", "#485D12");
    }

    public String getHomegridId1() {
        // Default ids per slot are 0, 1, 2, 5, 6 and 8 for slots one to six.
        return preferences.getString(getUserName() + "Homegrid_id1", "0");
    }

    public String getHomegridId2() {
        return preferences.getString(getUserName() + "Homegrid_id2", "1");
    }

    public String getHomegridId3() {
        return preferences.getString(getUserName() + "Homegrid_id3", "2");
    }

    public String getHomegridId4() {
        return preferences.getString(getUserName() + "Homegrid_id4", "5");
    }

    public String getHomegridId5() {
        return preferences.getString(getUserName() + "Homegrid_id5", "6");
    }

    public String getHomegridId6() {
        return preferences.getString(getUserName() + "Homegrid_id6", "8");
    }

    public String getLoginTime() {
        return preferences.getString("LoginTime", "");
    }

    public String getCompanyCode() {
        return preferences.getString("CompanyCode", "");
    }

    public String getUserName() {
        return preferences.getString("userName", "");
    }

    public String getPassword() {
        return preferences.getString("password", "");
    }

    /**
     * Slots are numbered one to six; any other value, including 0 or 7, falls back to the slot one
     * key and default.
     */
    public String getHomegridBakColor(int i) {
        switch (i) {
            case 1:
                return preferences.getString(getUserName() + "Homegrid_BakColor1", "#0070C0");
            case 2:
                return preferences.getString(getUserName() + "Homegrid_BakColor2", "#1A616F");
            case 3:
                return preferences.getString(getUserName() + "Homegrid_BakColor3", "#00B050");
            case 4:
                return preferences.getString(getUserName() + "Homegrid_BakColor4", "#B35406");
            case 5:
                return preferences.getString(getUserName() + "Homegrid_BakColor5", "#7030A0");
            case 6:
                return preferences.getString(getUserName() + "Homegrid_BakColor6", "#485D12");
            default:
                return preferences.getString(getUserName() + "Homegrid_BakColor1", "#0070C0");
        }
    }

    public void setLoginTime(String loginTime) {
        editor.putString("LoginTime", loginTime);
        editor.commit();
    }

    /**
     * Here num is zero-based, unlike getHomegridBakColor: num 2 writes "Homegrid_BakColor3" under
     * the user prefix, which getHomegridBakColor(3) then reads.
     */
    public void setHomegridBakColor(String color, int num) {
        editor.putString(getUserName() + "Homegrid_BakColor" + (num + 1), color);
        editor.commit();
    }

    /**
     * The Boolean parameters are unboxed by putBoolean, so passing null for any of them throws
     * NullPointerException before anything is committed. Every value is staged and written in the
     * single commit at the end.
     */
    public void saveSettings(String regInfo, Boolean is3key, Boolean useCurt, Boolean useBatch, Boolean useProcess, String BasicUdec,
                           String BasicTdec, String BasicCdec, String BasicRatedec, String BasicCurt, String BasicWHno, String PreambleSymbol, int AbbreviationStart,
                           int AbbreviationEnd, String CompanyName, String EmName, String DP_NAME, String EM_DPNO, String userName,
                           String password, String AR_CCURT, String AR_CURT, String ar_udec, String ar_tdec, String ar_sdec, String BasicEntryTax,
                           String BasicSalesTax, String CP_ADDR, String CP_UNINO, String CP_TEL) {
        editor.putString("RegInfo", regInfo);
        editor.putBoolean("is3key", is3key);
        editor.putBoolean("useCurt", useCurt);
        editor.putBoolean("useBatch", useBatch);
        editor.putBoolean("useProcess", useProcess);
        editor.putString("BasicUdec", BasicUdec);
        editor.putString("BasicTdec", BasicTdec);
        editor.putString("BasicCdec", BasicCdec);
        editor.putString("BasicRatedec", BasicRatedec);
        editor.putString("BasicCurt", BasicCurt);
        editor.putString("BasicWHno", BasicWHno);
        editor.putString("PreambleSymbol", PreambleSymbol);
        editor.putInt("AbbreviationStart", AbbreviationStart);
        editor.putInt("AbbreviationEnd", AbbreviationEnd);
        editor.putString("CompanyName", CompanyName);
        editor.putString("EmName", EmName);
        editor.putString("DP_NAME", DP_NAME);
        editor.putString("EM_DPNO", EM_DPNO);
        // Replacing userName changes the prefix that every later per-user read and write uses.
        editor.putString("userName", userName);
        editor.putString("password", password);
        editor.putString("AR_CCURT", AR_CCURT);
        editor.putString("AR_CURT", AR_CURT);
        editor.putString("ar_udec", ar_udec);
        editor.putString("ar_tdec", ar_tdec);
        editor.putString("ar_sdec", ar_sdec);
        editor.putString("BasicEntryTax", BasicEntryTax);
        editor.putString("BasicSalesTax", BasicSalesTax);
        editor.putString("CP_ADDR", CP_ADDR);
        editor.putString("CP_UNINO", CP_UNINO);
        editor.putString("CP_TEL", CP_TEL);
        editor.commit();
    }

    /**
     * After this commit the per-user grid getters read the new user's keys, falling back to
     * defaults if that user has none yet.
     */
    public void setCredentials(String userName, String password) {
        editor.putString("userName", userName);
        editor.putString("password", password);
        editor.commit();
    }

    /**
     * getUserName reads from the preferences, not from the editor, so the prefix is the committed
     * user name even if a new userName is staged but not yet committed.
     */
    public void setHomegridBakColors(String BakColor1, String BakColor2, String BakColor3, String BakColor4, String BakColor5, String BakColor6,
                              String id1, String id2, String id3, String id4, String id5, String id6, boolean HomeHasEdit) {
        editor.putString(getUserName() + "Homegrid_BakColor1", BakColor1);
        editor.putString(getUserName() + "Homegrid_BakColor2", BakColor2);
        editor.putString(getUserName() + "Homegrid_BakColor3", BakColor3);
        editor.putString(getUserName() + "Homegrid_BakColor4", BakColor4);
        editor.putString(getUserName() + "Homegrid_BakColor5", BakColor5);
        editor.putString(getUserName() + "Homegrid_BakColor6", BakColor6);
        editor.putString(getUserName() + "Homegrid_id1", id1);
        editor.putString(getUserName() + "Homegrid_id2", id2);
        editor.putString(getUserName() + "Homegrid_id3", id3);
        editor.putString(getUserName() + "Homegrid_id4", id4);
        editor.putString(getUserName() + "Homegrid_id5", id5);
        editor.putString(getUserName() + "Homegrid_id6", id6);
        // HomeHasEdit is stored per user in the same commit as the colors and ids.
        editor.putBoolean(getUserName() + "HomeHasEdit", HomeHasEdit);
        editor.commit();
    }

    /**
     * Writes the six ids together with the pre codes and HomeHasEdit for the current user, leaving
     * the colors unchanged.
     */
    public void setHomegridIds(String id1, String id2, String id3, String id4, String id5, String id6, String preCtcode, String preMfcode, boolean HomeHasEdit) {
        editor.putString(getUserName() + "Homegrid_id1", id1);
        editor.putString(getUserName() + "Homegrid_id2", id2);
        editor.putString(getUserName() + "Homegrid_id3", id3);
        editor.putString(getUserName() + "Homegrid_id4", id4);
        editor.putString(getUserName() + "Homegrid_id5", id5);
        editor.putString(getUserName() + "Homegrid_id6", id6);
        editor.putString(getUserName() + "preCtcode", preCtcode);
        editor.putString(getUserName() + "preMfcode", preMfcode);
        editor.putBoolean(getUserName() + "HomeHasEdit", HomeHasEdit);
        editor.commit();
    }

    public void setRememberCheck(boolean remember_ischeck) {
        editor.putBoolean("remember_ischeck", remember_ischeck);
        editor.commit();
    }

    /**
     * Slots two to six use the named getters and their own defaults. Any other value builds the
     * key from the number with default "0": 1 reads "Homegrid_id1" with the same default as
     * getHomegridId1, while 7 reads "Homegrid_id7" and gives "0" when it is absent.
     */
    public String getHomegridId(int i) {
        switch (i) {
            case 2:
                return getHomegridId2();
            case 3:
                return getHomegridId3();
            case 4:
                return getHomegridId4();
            case 5:
                return getHomegridId5();
            case 6:
                return getHomegridId6();
            default:
                return preferences.getString(getUserName() + "Homegrid_id" + i, "0");
        }
    }

    public void setDownloadDate(String downloaddate) {
        // putString returns the same editor, so the commit can be chained and writes everything
        // staged.
        editor.putString("downloaddate", downloaddate).commit();
    }

    public void setIpAndCompanyCode(String ip, String companyCode) {
        editor.putString("ip", ip);
        editor.putString("CompanyCode", companyCode);
        editor.commit();
    }

    public void setFirst(boolean first) {
        editor.putBoolean("first", first).commit();
    }

    public boolean isFirst() {
        // Reports true until setFirst(false) has been committed.
        return preferences.getBoolean("first", true);
    }

    /**
     * Stored under the user prefix, so each login keeps its own pair of codes.
     */
    public void setPreCodes(String preCtcode, String preMfcode) {
        editor.putString(getUserName() + "preCtcode", preCtcode);
        editor.putString(getUserName() + "preMfcode", preMfcode);
        editor.commit();
    }

    public boolean isRememberCheck() {
        return preferences.getBoolean("remember_ischeck", false);
    }

    public boolean is3Key() {
        return preferences.getBoolean("is3key", false);
    }

    public boolean isUseBatch() {
        // Defaults to true, unlike the other boolean flags here, which default to false.
        return preferences.getBoolean("useBatch", true);
    }

    /**
     * When nothing is saved, the range is 0 to 8.
     */
    public int getAbbreviationEnd() {
        return preferences.getInt("AbbreviationEnd", 8);
    }

    public int getAbbreviationStart() {
        return preferences.getInt("AbbreviationStart", 0);
    }

    public boolean isHomeHasEdit() {
        // Read under the user prefix; a user who has never saved a layout gets false.
        return preferences.getBoolean(getUserName() + "HomeHasEdit", false);
    }

    public String getBasicSalesTax() {
        // The default is the text "0.05", and callers must parse it as a number.
        return preferences.getString("BasicSalesTax", "0.05");
    }

    public String getBasicUdec() {
        return preferences.getString("BasicUdec", "");
    }

    public String getBasicTdec() {
        return preferences.getString("BasicTdec", "");
    }

    public String getEmName() {
        return preferences.getString("EmName", "");
    }

    public String getDpName() {
        return preferences.getString("DP_NAME", "");
    }

    public String getRegInfo() {
        // Falls back to a fixed placeholder text when no registration info has been saved.
        return preferences.getString("RegInfo", "無");
    }

    public String getDownloadDate() {
        // "NO" marks that no download date has been recorded; callers compare against that text
        // rather than against an empty string.
        return preferences.getString("downloaddate", "NO");
    }

    public String getCpTel() {
        return preferences.getString("CP_TEL", "");
    }

    public String getCpUnino() {
        return preferences.getString("CP_UNINO", "");
    }

    public String getCpAddr() {
        return preferences.getString("CP_ADDR", "");
    }

    public String getCompanyName() {
        return preferences.getString("CompanyName", "");
    }

    public String getPreCtcode() {
        // Read under the current user prefix; empty when that user has no code saved.
        return preferences.getString(getUserName() + "preCtcode", "");
    }

    public String getPreMfcode() {
        return preferences.getString(getUserName() + "preMfcode", "");
    }

    public String getEmDpno() {
        return preferences.getString("EM_DPNO", "");
    }

    public String getArCurt() {
        return preferences.getString("AR_CURT", "");
    }

    public String getArCcurt() {
        return preferences.getString("AR_CCURT", "");
    }

    public String getArUdec() {
        return preferences.getString("ar_udec", "");
    }

    public String getArTdec() {
        return preferences.getString("ar_tdec", "");
    }

    public void saveSecondaryKey(String secondaryKey) {
        // Stored under a fixed key with no user prefix and committed at once.
        editor.putString("SecondaryKey", secondaryKey).commit();
    }

    public String getRateDecimals() {
        // Reads the key that saveSettings fills from BasicRatedec, defaulting to "0".
        return preferences.getString("BasicRatedec", "0");
    }

    public boolean isUseThousands() {
        // Reads a flag with no setter in this class, so it stays false until some other code
        // writes that key.
        return preferences.getBoolean("useThousands", false);
    }
}
