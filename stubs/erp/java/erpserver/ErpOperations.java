/*
 * Part of the ERP server replacement (see ErpServer): the service's operations, each computed from
 * its parameters and the database. Pass-key answers: a live key is a positive integer followed by
 * "@#@" and a secondary key; -1 unknown user, -2 no user given, -3 unknown company, -4 wrong
 * password, -11 / -12 a session's stored user unknown / password changed, -13 app older than the
 * version row, -14 other API version. The registration check (LyGetRegInfo) always refuses.
 */
package erpserver;

import com.erp.lys.lybiz.Tool.XorCodec;

import java.security.SecureRandom;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ErpOperations {
    private static final String SEP = "@#1#@";
    private static final Pattern DATA_OUT_VALUE = Pattern.compile("'([^']*?)@v(\\d+)@([^']*?)'|@v(\\d+)@");
    private static final Pattern ANY_DATA_VALUE = Pattern.compile("@v(\\d+)");
    private static final Pattern SLASH_DATE = Pattern.compile("(\\d{4})/(\\d{1,2})/(\\d{1,2})");
    private final ErpDatabase db;
    private final SecureRandom random = new SecureRandom();
    /** Live pass keys and the user each was given to. */
    private final Map<String, String> sessions = new HashMap<>();
    /** Full results of LyDataOutForJson kept for LyDataPageForJson, by temp name. */
    private final Map<String, List<Map<String, Object>>> pages = new HashMap<>();
    private final Map<String, Integer> pageSizes = new HashMap<>();

    ErpOperations(ErpDatabase db) {
        this.db = db;
    }

    synchronized String call(String op, Map<String, String> p) throws Exception {
        switch (op) {
            case "LyGetPassKey": return passKey(p.get("pusid"), p.get("pverifykey"), null, null, null);
            case "LyGetPassKeyApp": return passKey(p.get("pusid"), p.get("pverifykey"), p.get("icpno"), p.get("iVer"), p.get("iApiVer"));
            case "LyGetAnyData": return anyData(p);
            case "LyDataOutForJson": return dataOut(p);
            case "LyDataPageForJson": return dataPage(p);
            case "LyDataInForJson": return dataIn(p);
            case "LyGetWareLocate": return wareLocate(p);
            case "LyGetImgUrl": return imgUrl(p);
            case "LyCallFun": return callFun(p);
            case "LyGetRegInfo": return "-1";
            case "LyGetPersonalSet": return personalSet(p);
            case "LyAddPersonalSet": return addPersonalSet(p);
            case "LyUpdateVer": return updateVer(p);
            case "LyGetFinishList": return finishList(p);
            case "LyAloneClose": return aloneClose(p);
            case "LyInvoiceClose": return invoiceClose(p);
            case "LyInvDelByNo": return invDelByNo(p);
            case "LyInvGdsUpload": return invGdsUpload(p);
            default: throw new IllegalArgumentException("no operation " + op);
        }
    }

    /** company null: LyGetPassKey; version null: a session's renewal (LyGetPassKeyApp without iVer). */
    private String passKey(String user, String password, String company, String version, String apiVersion) throws SQLException {
        boolean session = company != null && version == null;
        if (user == null || user.trim().isEmpty()) {
            return "-2";
        }
        if (company != null && db.value("SELECT CP_KEYID FROM PCOMPANY WHERE CP_KEYID = ?", company) == null) {
            return "-3";
        }
        Object stored = db.value("SELECT EM_PASSWORD FROM PEMPLOYE WHERE EM_USERID = ?", user);
        if (stored == null) {
            return session ? "-11" : "-1";
        }
        if (!stored.equals(password)) {
            return session ? "-12" : "-4";
        }
        if (version != null) {
            Map<String, Object> row = db.rows("SELECT VR_VER, VR_APIVER FROM PVERSION", new ArrayList<>()).get(0);
            if (compareVersions(version, (String) row.get("VR_VER")) < 0) {
                return "-13";
            }
            if (apiVersion != null && !apiVersion.equals(row.get("VR_APIVER"))) {
                return "-14";
            }
        }
        String key = String.valueOf(100000 + random.nextInt(900000000));
        sessions.put(key, user);
        return key + "@#@" + Integer.toHexString(random.nextInt());
    }

    private String user(Map<String, String> p) {
        String user = sessions.get(p.get("ikye"));
        if (user == null) {
            throw new IllegalArgumentException("pass key " + p.get("ikye") + " is not live");
        }
        return user;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static List<String> values(String joined) {
        List<String> values = new ArrayList<>();
        for (String value : (joined == null ? "" : joined).split(Pattern.quote(SEP), -1)) {
            values.add(value);
        }
        return values;
    }

    /** LyGetAnyData: the app's XOR-encoded SQL, @v1..@vN bound from iwhval; keys as the select list writes them. */
    private String anyData(Map<String, String> p) throws Exception {
        String key = p.get("ikye");
        user(p);
        String sql = XorCodec.xorTransform(p.get("isql"), false, key);
        List<String> values = values(p.get("iwhval"));
        List<Object> params = new ArrayList<>();
        Matcher m = ANY_DATA_VALUE.matcher(sql);
        StringBuffer bound = new StringBuffer();
        while (m.find()) {
            params.add(values.get(Integer.parseInt(m.group(1)) - 1));
            m.appendReplacement(bound, "?");
        }
        m.appendTail(bound);
        List<Map<String, Object>> rows = db.rows(bound.toString(), params);
        String selectList = sql.replaceAll("(?is)\\bfrom\\b.*", "");
        JSONArray array = new JSONArray();
        for (Map<String, Object> row : rows) {
            JSONObject object = new JSONObject();
            for (Map.Entry<String, Object> cell : row.entrySet()) {
                Matcher written = Pattern.compile("(?i)\\b" + Pattern.quote(cell.getKey()) + "\\b").matcher(selectList);
                object.put(written.find() ? written.group() : cell.getKey(), cell.getValue() == null ? JSONObject.NULL : cell.getValue());
            }
            array.put(object);
        }
        return new JSONObject().put("LYDATATITLE", rows.size() == 1 ? array.get(0) : array).toString();
    }

    /** A data kind (idakd): its title table and key, detail table, detail key, join, filter and default fields. */
    private Map<String, Object> kind(String akd) throws SQLException {
        List<Map<String, Object>> rows = db.rows("SELECT * FROM DATAKIND WHERE DK_AKD = ?", java.util.Collections.singletonList(akd));
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * Turns the '@vN@' values of a where clause into parameters, in the order they stand. Slip dates
     * are held as 'yyyy/MM/dd' text: a 'yyyy/M/d' date, written in the clause or as a value, is
     * padded so that it compares as the ERP's date columns do.
     */
    private static String bindWhere(String where, List<String> values, List<Object> params) {
        Matcher m = DATA_OUT_VALUE.matcher(padDates(where == null ? "" : where));
        StringBuffer bound = new StringBuffer();
        while (m.find()) {
            String n = m.group(2) != null ? m.group(2) : m.group(4);
            String value = values.get(Integer.parseInt(n) - 1);
            params.add(SLASH_DATE.matcher(value).matches() ? padDates(value) : value);
            String before = m.group(1), after = m.group(3);
            boolean plain = m.group(2) == null || (before.isEmpty() && after.isEmpty());
            m.appendReplacement(bound, plain ? "?" : Matcher.quoteReplacement("CONCAT('" + before + "', ?, '" + after + "')"));
        }
        m.appendTail(bound);
        return bound.toString();
    }

    private static String padDates(String text) {
        Matcher d = SLASH_DATE.matcher(text);
        StringBuffer padded = new StringBuffer();
        while (d.find()) {
            d.appendReplacement(padded, String.format("%s/%02d/%02d", d.group(1), Integer.parseInt(d.group(2)), Integer.parseInt(d.group(3))));
        }
        d.appendTail(padded);
        return padded.toString();
    }

    private static String conditions(Map<String, Object> kind, String where) {
        List<String> parts = new ArrayList<>();
        if (kind.get("DK_FILTER") != null) {
            parts.add("(" + kind.get("DK_FILTER") + ")");
        }
        if (!where.trim().isEmpty()) {
            parts.add("(" + where + ")");
        }
        return parts.isEmpty() ? "" : " WHERE " + String.join(" AND ", parts);
    }

    private static JSONObject dataOutHead(String errnum, String tmpName, int total) throws JSONException {
        return new JSONObject().put("errnum", errnum).put("itmpnm", tmpName).put("itotrec", String.valueOf(total));
    }

    /** LyDataOutForJson: title rows (paged when irec > 0) and detail rows of a data kind. */
    private String dataOut(Map<String, String> p) throws Exception {
        user(p);
        Map<String, Object> kind = kind(p.get("idakd"));
        JSONObject out = new JSONObject();
        JSONObject document = new JSONObject().put("DocumentElement", out);
        if (kind == null) {
            out.put("LYDATAOUT", dataOutHead("-1", "", 0));
            return document.toString();
        }
        String title = (String) kind.get("DK_TITLE"), detail = (String) kind.get("DK_DETAIL");
        String fields = p.get("ifld").trim().isEmpty() ? String.valueOf(kind.get("DK_FIELDS")) : p.get("ifld");
        String order = p.get("iorder").trim();
        boolean titleOrder = order.toLowerCase(Locale.ROOT).startsWith("order by");
        List<String> values = values(p.get("iwhval"));
        List<Object> params = new ArrayList<>();
        String where = bindWhere(p.get("irwhere"), values, params);
        String sql;
        if (detail != null && !where.trim().isEmpty()) {
            sql = "SELECT " + fields + " FROM " + title + " WHERE " + kind.get("DK_KEY") + " IN (SELECT " + title + "."
                    + kind.get("DK_KEY") + " FROM " + title + " LEFT JOIN " + detail + " ON " + kind.get("DK_JOIN")
                    + conditions(kind, where) + ")";
        } else {
            sql = "SELECT " + fields + " FROM " + title + conditions(kind, where);
        }
        List<Map<String, Object>> rows = db.rows(sql + (titleOrder ? " " + order : ""), params);
        String tmpName = "TMP" + (pages.size() + 1);
        int pageSize = Integer.parseInt(p.get("irec"));
        pages.put(tmpName, rows);
        pageSizes.put(tmpName, pageSize);
        out.put("LYDATAOUT", dataOutHead("0", tmpName, rows.size()));
        List<Map<String, Object>> shown = pageSize > 0 && rows.size() > pageSize ? rows.subList(0, pageSize) : rows;
        if (!shown.isEmpty()) {
            out.put((String) kind.get("DK_ROWS"), ErpDatabase.rowSet(shown, true));
        }
        String detailFields = p.get("idetfields");
        if (detail != null && !detailFields.trim().isEmpty()) {
            List<Object> detailParams = new ArrayList<>();
            String detailSql = "SELECT " + detailFields + " FROM " + title + " JOIN " + detail + " ON " + kind.get("DK_JOIN")
                    + conditions(kind, bindWhere(p.get("irwhere"), values, detailParams))
                    + (order.isEmpty() || titleOrder ? "" : " ORDER BY " + order);
            List<Map<String, Object>> details = db.rows(detailSql, detailParams);
            if (!details.isEmpty()) {
                out.put("LYDATADETAIL", ErpDatabase.rowSet(details, true));
            }
        }
        return document.toString();
    }

    /** LyDataPageForJson: page ipageno (from 1) of a result LyDataOutForJson kept. */
    private String dataPage(Map<String, String> p) throws Exception {
        user(p);
        List<Map<String, Object>> rows = pages.get(p.get("itmpnm"));
        if (rows == null) {
            throw new IllegalArgumentException("no result " + p.get("itmpnm"));
        }
        int size = pageSizes.get(p.get("itmpnm")), page = Integer.parseInt(p.get("ipageno"));
        int from = Math.min(rows.size(), (page - 1) * size), to = Math.min(rows.size(), page * size);
        JSONObject out = new JSONObject();
        if (to > from) {
            Map<String, Object> kind = kind(p.get("idakd"));
            out.put(kind == null ? "LYDATATITLE" : (String) kind.get("DK_ROWS"), ErpDatabase.rowSet(rows.subList(from, to), true));
        }
        return new JSONObject().put("DocumentElement", out).toString();
    }

    /** LyDataInForJson: inserts a new title row or updates one, and replaces its detail rows. */
    private String dataIn(Map<String, String> p) throws Exception {
        user(p);
        Map<String, Object> kind = kind(p.get("idakd"));
        if (kind == null) {
            throw new IllegalArgumentException("no data kind " + p.get("idakd"));
        }
        JSONObject set = new JSONObject(p.get("irset"));
        String title = (String) kind.get("DK_TITLE"), key = ((String) kind.get("DK_KEY")).toUpperCase(Locale.ROOT);
        JSONObject head = set.optJSONObject("LYDATATITLE");
        if (head == null) {
            head = set.getJSONArray("LYDATATITLE").getJSONObject(0);
        }
        String number = head.optString(key, head.optString(key.toLowerCase(Locale.ROOT)));
        if (number.endsWith("?")) {
            number = nextNumber(title, key, number.substring(0, number.length() - 1));
        } else if (p.get("imode").startsWith("3")) {
            // A new document: its number is the server's, the app's user and day (user + MMdd) and
            // the next free count after them, in place of the app's provisional user + MMddHHmm.
            number = nextNumber(title, key, number.substring(0, number.length() - 4));
        }
        Map<String, Object> row = upperKeys(head);
        row.put(key, number);
        if (db.value("SELECT COUNT(*) FROM " + title + " WHERE " + key + " = ?", number).equals("0")) {
            insert(title, row);
        } else {
            List<Object> params = new ArrayList<>();
            StringBuilder sql = new StringBuilder();
            for (String column : db.columns(title)) {
                if (row.containsKey(column) && !column.equals(key)) {
                    sql.append(sql.length() == 0 ? "" : ", ").append(column).append(" = ?");
                    params.add(row.get(column));
                }
            }
            params.add(number);
            if (sql.length() > 0) {
                db.update("UPDATE " + title + " SET " + sql + " WHERE " + key + " = ?", params);
            }
        }
        String detail = (String) kind.get("DK_DETAIL");
        Object lines = set.opt("LYDATADETAIL");
        if (detail != null && lines != null) {
            String detailKey = ((String) kind.get("DK_DKEY")).toUpperCase(Locale.ROOT);
            JSONArray array = lines instanceof JSONArray ? (JSONArray) lines : new JSONArray().put(lines);
            db.update("DELETE FROM " + detail + " WHERE " + detailKey + " = ?", number);
            for (int i = 0; i < array.length(); i++) {
                Map<String, Object> line = upperKeys(array.getJSONObject(i));
                line.put(detailKey, number);
                insert(detail, line);
            }
        }
        if (kind.get("DK_AFTER") != null) {
            // The save's side effects on other tables, each statement's ? bound to the saved number.
            for (String statement : ((String) kind.get("DK_AFTER")).split(";")) {
                List<Object> params = new ArrayList<>();
                for (int i = statement.indexOf('?'); i >= 0; i = statement.indexOf('?', i + 1)) {
                    params.add(number);
                }
                db.update(statement, params);
            }
        }
        return new JSONObject().put("DOC", new JSONObject().put("LYDATAOUT", new JSONObject().put("ireno", number))).toString();
    }

    private static Map<String, Object> upperKeys(JSONObject object) {
        Map<String, Object> row = new java.util.LinkedHashMap<>();
        for (java.util.Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String name = keys.next();
            Object value = object.opt(name);
            row.put(name.toUpperCase(Locale.ROOT), value == JSONObject.NULL ? null : String.valueOf(value));
        }
        return row;
    }

    private void insert(String table, Map<String, Object> row) throws SQLException {
        List<Object> params = new ArrayList<>();
        StringBuilder names = new StringBuilder(), marks = new StringBuilder();
        for (String column : db.columns(table)) {
            if (row.containsKey(column)) {
                names.append(names.length() == 0 ? "" : ", ").append(column);
                marks.append(marks.length() == 0 ? "?" : ", ?");
                params.add(row.get(column));
            }
        }
        db.update("INSERT INTO " + table + " (" + names + ") VALUES (" + marks + ")", params);
    }

    /** The next free number with a prefix: the highest numbered one plus one, as wide; else prefix + 0001. */
    private String nextNumber(String table, String key, String prefix) throws SQLException {
        long highest = 0;
        int width = 4;
        for (Map<String, Object> row : db.rows("SELECT " + key + " FROM " + table + " WHERE " + key + " LIKE ?",
                java.util.Collections.singletonList(prefix + "%"))) {
            String rest = String.valueOf(row.values().iterator().next()).substring(prefix.length());
            if (rest.matches("\\d+") && Long.parseLong(rest) >= highest) {
                highest = Long.parseLong(rest);
                width = rest.length();
            }
        }
        return prefix + String.format("%0" + width + "d", highest + 1);
    }

    /** LyGetWareLocate: a data kind's rows (its default fields) under a where clause, as detail rows. */
    private String wareLocate(Map<String, String> p) throws Exception {
        user(p);
        Map<String, Object> kind = kind(p.get("idakd"));
        JSONObject out = new JSONObject();
        if (kind == null) {
            out.put("LYDATAOUT", dataOutHead("-1", "", 0));
            return new JSONObject().put("DocumentElement", out).toString();
        }
        List<Object> params = new ArrayList<>();
        String where = bindWhere(p.get("irwhere"), values(p.get("iwhval")), params);
        String from = kind.get("DK_TITLE") + (kind.get("DK_DETAIL") == null ? ""
                : " JOIN " + kind.get("DK_DETAIL") + " ON " + kind.get("DK_JOIN"));
        List<Map<String, Object>> rows = db.rows("SELECT " + kind.get("DK_FIELDS") + " FROM " + from + conditions(kind, where), params);
        out.put("LYDATAOUT", dataOutHead("0", "", rows.size()));
        if (!rows.isEmpty()) {
            out.put("LYDATADETAIL", ErpDatabase.rowSet(rows, true));
        }
        return new JSONObject().put("DocumentElement", out).toString();
    }

    /** LyGetImgUrl: the item's picture file names, always as an array. */
    private String imgUrl(Map<String, String> p) throws Exception {
        checkPassword(p.get("pusid"), p.get("pverifykey"));
        JSONArray array = new JSONArray();
        for (Map<String, Object> row : db.rows("SELECT SK_FIGN, SK_FIGN2, SK_FIGN3, SK_FIGN4 FROM SSTOCK WHERE SK_NO = ?",
                java.util.Collections.singletonList(p.get("ino")))) {
            array.put(ErpDatabase.json(row, true));
        }
        return new JSONObject().put("LYDATATITLE", array).toString();
    }

    private void checkPassword(String user, String password) throws SQLException {
        Object stored = db.value("SELECT EM_PASSWORD FROM PEMPLOYE WHERE EM_USERID = ?", user);
        if (stored == null || !stored.equals(password)) {
            throw new IllegalArgumentException("user " + user + " is not known with this password");
        }
    }

    /**
     * LyCallFun: the price of an item for a unit: "code@#1#@customer@#1#@item@#1#@unit@#1#@currency",
     * from PRICELIST when set there, else the item's list price times the unit's conversion.
     */
    private String callFun(Map<String, String> p) throws Exception {
        user(p);
        List<String> args = values(p.get("istring"));
        String item = args.get(2), unit = args.get(3);
        // A price set for the document kind, item, unit and currency wins, the customer's own first.
        Object set = db.value("SELECT TOP 1 PR_PRICE FROM PRICELIST WHERE PR_AKD = ? AND PR_SKNO = ? AND PR_UNIT = ? AND PR_CURT = ?"
                + " AND PR_CTNO IN (?, '') ORDER BY PR_CTNO DESC", args.get(0), item, unit, args.get(4), args.get(1));
        if (set != null) {
            return new java.math.BigDecimal((String) set).setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
        }
        Object price = db.value("SELECT SK_PRICE1 FROM SSTOCK WHERE SK_NO = ?", item);
        if (price == null) {
            return "0";
        }
        Object factor = db.value("SELECT CAST(UC_AUX_Q AS DECIMAL(18,6)) / UC_BASIC_Q FROM UNITCONV WHERE UC_SKNO = ? AND UC_AUX_U = ?", item, unit);
        java.math.BigDecimal value = new java.math.BigDecimal((String) price);
        if (factor != null) {
            value = value.multiply(new java.math.BigDecimal((String) factor));
        }
        return value.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
    }

    /** LyGetPersonalSet: the user's stored settings of the company, "-2" when none. */
    private String personalSet(Map<String, String> p) throws Exception {
        user(p);
        List<Map<String, Object>> rows = db.rows("SELECT PS_NAME, PS_VAL FROM PPERSONAL WHERE PS_CPNO = ? AND PS_USERID = ? ORDER BY PS_SEQ",
                java.util.Arrays.asList(p.get("icpno"), p.get("id")));
        if (rows.isEmpty()) {
            return "-2";
        }
        JSONObject settings = new JSONObject();
        for (Map<String, Object> row : rows) {
            settings.put((String) row.get("PS_NAME"), row.get("PS_VAL"));
        }
        return new JSONObject().put("LYDATATITLE", settings).toString();
    }

    /** LyAddPersonalSet: stores {NAME, VAL} rows for the company and user; "0" when saved. */
    private String addPersonalSet(Map<String, String> p) throws Exception {
        user(p);
        JSONArray rows = new JSONObject(p.get("irset")).getJSONArray("LYDATATITLE");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            db.update("DELETE FROM PPERSONAL WHERE PS_CPNO = ? AND PS_USERID = ? AND PS_NAME = ?", p.get("icpno"), p.get("id"), row.getString("NAME"));
            db.update("INSERT INTO PPERSONAL (PS_CPNO, PS_USERID, PS_NAME, PS_VAL) VALUES (?, ?, ?, ?)",
                    p.get("icpno"), p.get("id"), row.getString("NAME"), row.getString("VAL"));
        }
        return "0";
    }

    /** LyUpdateVer: "0" when iVer is current, else the newer version; "-1" no row for iCust, "-3" dead key. */
    private String updateVer(Map<String, String> p) throws Exception {
        if (!sessions.containsKey(p.get("ikye"))) {
            return "-3";
        }
        Object newest = db.value("SELECT VR_VER FROM PVERSION WHERE VR_CUST = ?", p.get("iCust"));
        if (newest == null) {
            return "-1";
        }
        return compareVersions(p.get("iVer"), (String) newest) < 0 ? (String) newest : "0";
    }

    /** LyGetFinishList: who finished counting a warehouse and when, while its count is open. */
    private String finishList(Map<String, String> p) throws Exception {
        JSONArray array = new JSONArray();
        for (Map<String, Object> row : db.rows("SELECT IF_USERID, IF_DATE FROM INVFINISH WHERE IF_CPNO = ? AND IF_WDNO = ? AND IF_CLOSED = 0 ORDER BY IF_DATE",
                java.util.Arrays.asList(p.get("icpno"), p.get("wdno")))) {
            String date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT).format(
                    java.sql.Timestamp.valueOf((String) row.get("IF_DATE")));
            array.put(new JSONObject().put("ID", row.get("IF_USERID")).put("DATE", date));
        }
        return new JSONObject().put("LYDATATITLE", array).toString();
    }

    /** LyAloneClose: a user has finished counting a warehouse (date "yyyy/MM/dd HH:mm"). */
    private String aloneClose(Map<String, String> p) throws Exception {
        Date date = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ROOT).parse(p.get("date"));
        db.update("DELETE FROM INVFINISH WHERE IF_CPNO = ? AND IF_WDNO = ? AND IF_USERID = ? AND IF_CLOSED = 0", p.get("icpno"), p.get("wdno"), p.get("id"));
        db.update("INSERT INTO INVFINISH (IF_CPNO, IF_WDNO, IF_USERID, IF_DATE, IF_CLOSED) VALUES (?, ?, ?, ?, 0)",
                p.get("icpno"), p.get("wdno"), p.get("id"), new java.sql.Timestamp(date.getTime()));
        return "0";
    }

    /** LyInvoiceClose: ends the warehouse's count: the uploaded counts become its stock count. */
    private String invoiceClose(Map<String, String> p) throws Exception {
        if (db.value("SELECT EM_USERID FROM PEMPLOYE WHERE EM_USERID = ?", p.get("pusid")) == null) {
            return "-1";
        }
        db.update("UPDATE INVFINISH SET IF_CLOSED = 1 WHERE IF_CPNO = ? AND IF_WDNO = ?", p.get("icpno"), p.get("wdno"));
        db.update("UPDATE INVCOUNT SET IC_CLOSED = 1 WHERE IC_CPNO = ? AND IC_WDNO = ?", p.get("icpno"), p.get("wdno"));
        return "0";
    }

    /** LyInvDelByNo: deletes a user's uploaded count sheet by its number. */
    private String invDelByNo(Map<String, String> p) throws Exception {
        int deleted = db.update("DELETE FROM INVCOUNT WHERE IC_CPNO = ? AND IC_NO = ? AND IC_USERID = ? AND IC_CLOSED = 0",
                p.get("icpno"), p.get("no"), p.get("id"));
        return deleted > 0 ? "0" : "-1";
    }

    /** LyInvGdsUpload: stores (replaces) a count sheet's lines {SKNO, SPHNO, AMT}. */
    private String invGdsUpload(Map<String, String> p) throws Exception {
        JSONArray lines = new JSONObject(p.get("irset")).getJSONArray("LYDATATITLE");
        db.update("DELETE FROM INVCOUNT WHERE IC_CPNO = ? AND IC_NO = ? AND IC_USERID = ?", p.get("icpno"), p.get("no"), p.get("id"));
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            db.update("INSERT INTO INVCOUNT (IC_CPNO, IC_NO, IC_USERID, IC_WDNO, IC_SKNO, IC_SPHNO, IC_AMT, IC_CLOSED) VALUES (?, ?, ?, ?, ?, ?, ?, 0)",
                    p.get("icpno"), p.get("no"), p.get("id"), p.get("wdno"), line.getString("SKNO"), line.optString("SPHNO"), line.getString("AMT"));
        }
        return "0";
    }
}
