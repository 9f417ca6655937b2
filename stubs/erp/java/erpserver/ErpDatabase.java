/*
 * Part of the ERP server replacement (see ErpServer): the in-memory H2 database that stands for
 * the company's SQL Server database, and the JSON forms the service answers rows in.
 */
package erpserver;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class ErpDatabase {
    /** The catalog is the ERP's database name, so that "XMKEYDBLY50.dbo.TABLE" resolves. */
    static final String URL = "jdbc:h2:mem:XMKEYDBLY50;MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;"
            + "CASE_INSENSITIVE_IDENTIFIERS=TRUE;DB_CLOSE_DELAY=-1";
    private final Connection connection;

    ErpDatabase(Path home) throws SQLException, IOException {
        connection = DriverManager.getConnection(URL);
        try (Statement statement = connection.createStatement()) {
            // Unlike a SQL Server database, which keeps its rows between connections, this
            // in-memory H2 database is dropped and refilled from schema.sql and data.sql each time
            // an ErpDatabase is built, so every server starts from the same rows.
            statement.execute("DROP ALL OBJECTS");
            statement.execute("CREATE SCHEMA dbo");
            statement.execute("SET SCHEMA dbo");
            statement.execute("CREATE ALIAS dbo.crounds FOR \"erpserver.ErpDatabase.crounds\"");
            for (String file : new String[] {"schema.sql", "data.sql"}) {
                String script = new String(Files.readAllBytes(home.resolve(file)), StandardCharsets.UTF_8);
                for (String sql : script.split(";\\s*(\\r?\\n|$)")) {
                    if (!sql.replaceAll("(?m)^\\s*--.*$", "").trim().isEmpty()) {
                        statement.execute(sql);
                    }
                }
            }
        }
    }

    /** The ERP's rounding function dbo.crounds(value, digits); H2 calls it, so the class is public. */
    public static BigDecimal crounds(BigDecimal value, int digits) {
        return value == null ? null : value.setScale(digits, java.math.RoundingMode.HALF_UP);
    }

    /** Runs a query; each row maps the column labels, in order, to String, Boolean or null. */
    List<Map<String, Object>> rows(String sql, List<?> params) throws SQLException {
        try (PreparedStatement statement = prepare(sql, params); ResultSet result = statement.executeQuery()) {
            ResultSetMetaData meta = result.getMetaData();
            List<Map<String, Object>> rows = new ArrayList<>();
            while (result.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    Object value = result.getObject(i);
                    if (value instanceof BigDecimal) {
                        value = ((BigDecimal) value).toPlainString();
                    } else if (value != null && !(value instanceof Boolean)) {
                        value = value.toString();
                    }
                    row.put(meta.getColumnLabel(i), value);
                }
                rows.add(row);
            }
            return rows;
        }
    }

    Object value(String sql, Object... params) throws SQLException {
        List<Map<String, Object>> rows = rows(sql, java.util.Arrays.asList(params));
        return rows.isEmpty() ? null : rows.get(0).values().iterator().next();
    }

    int update(String sql, List<?> params) throws SQLException {
        try (PreparedStatement statement = prepare(sql, params)) {
            return statement.executeUpdate();
        }
    }

    int update(String sql, Object... params) throws SQLException {
        return update(sql, java.util.Arrays.asList(params));
    }

    /** The columns of a table, upper-case. */
    Set<String> columns(String table) throws SQLException {
        Set<String> names = new TreeSet<>();
        try (Statement statement = connection.createStatement();
             ResultSet result = statement.executeQuery("SELECT * FROM " + table + " WHERE 1 = 0")) {
            for (int i = 1; i <= result.getMetaData().getColumnCount(); i++) {
                names.add(result.getMetaData().getColumnName(i).toUpperCase(Locale.ROOT));
            }
        }
        return names;
    }

    private PreparedStatement prepare(String sql, List<?> params) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < params.size(); i++) {
            statement.setObject(i + 1, params.get(i));
        }
        return statement;
    }

    /** One row as a JSON object, NULL as JSON null; keys upper-cased when asked. */
    static JSONObject json(Map<String, Object> row, boolean upperKeys) {
        JSONObject object = new JSONObject();
        try {
            for (Map.Entry<String, Object> cell : row.entrySet()) {
                String key = upperKeys ? cell.getKey().toUpperCase(Locale.ROOT) : cell.getKey();
                object.put(key, cell.getValue() == null ? JSONObject.NULL : cell.getValue());
            }
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return object;
    }

    /** The service's row set: one row as a bare object, other counts as an array. */
    static Object rowSet(List<Map<String, Object>> rows, boolean upperKeys) {
        if (rows.size() == 1) {
            return json(rows.get(0), upperKeys);
        }
        JSONArray array = new JSONArray();
        for (Map<String, Object> row : rows) {
            array.put(json(row, upperKeys));
        }
        return array;
    }
}
