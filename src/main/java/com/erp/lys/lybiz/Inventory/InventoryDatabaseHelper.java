/*
 * Opens one writable SQLite file named mydata.db and hands the same connection to every caller
 * until it is closed. The connection is kept in a static field. onCreate builds the four inventory
 * tables on first use. Raising the version makes onUpgrade drop and rebuild all four tables.
 */
package com.erp.lys.lybiz.Inventory;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class InventoryDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Static, so it outlives any single helper or DAO. It stays null until the first getDatabase
     * call.
     */
    private static SQLiteDatabase sharedDatabase;  // 資料庫物件
    /**
     * Public and not final. Increasing it causes SQLiteOpenHelper to call onUpgrade on the next
     * open, which erases every stored row.
     */
    public static int databaseVersion = 4;

    public InventoryDatabaseHelper(Context context, String name,
                                   SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    // 需要取得資料庫物件時呼叫這個方法
    public static SQLiteDatabase getDatabase(Context context) {
        // Opens a new connection on the first call, or after InventoryDao.close has closed the old
        // one. Otherwise the cached connection is returned, and the context passed in is not used.
        if (null == sharedDatabase || false == sharedDatabase.isOpen()) {
            // 如果資料庫物件不存在或關閉時，取得一個寫入用的資料庫物件，並指定資料庫檔案名稱
            sharedDatabase = new InventoryDatabaseHelper(
                    context, "mydata.db",
                    null, databaseVersion).getWritableDatabase();
        }

        return sharedDatabase;
    }

    // 在資料庫第一次被建立時執行，進行表格的初始化工作
    // SQLiteDatabase資料庫物件 : 代表目前資料庫
    @Override
    public void onCreate(SQLiteDatabase db) {
        // 建立盤點單資料表的SQL指令字串
        // inven_close(盤點完成) inven_update(盤點上傳)
        String CREATE_INVEN_NO_TABLE_SQL =
                "CREATE TABLE inven_no_data (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "inven_id TEXT NOT NULL, " +
                        "inven_date TEXT, " +
                        "inven_close INTEGER, " +
                        "inven_update INTEGER, " +
                        "wh_name TEXT, " +
                        "wh_no TEXT)";

        // 建立盤點單資料表
        db.execSQL(CREATE_INVEN_NO_TABLE_SQL);

        // inven_info_data
        String CREATE_INVEN_INFO_TABLE_SQL =
                "CREATE TABLE inven_info_data (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "inven_id TEXT NOT NULL, " +
                        "sk_id TEXT NOT NULL, " +
                        "batchcode TEXT, " +
                        "qty TEXT NOT NULL)";

        // 建立盤點明細資料表
        db.execSQL(CREATE_INVEN_INFO_TABLE_SQL);

        // barcode
        String CREATE_BARCODE_TABLE_SQL =
                "CREATE TABLE sk_info_data (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "sk_id TEXT NOT NULL, " +
                        "batchcode TEXT, " +
                        "barcode TEXT)";

        // 建立條碼資料表
        db.execSQL(CREATE_BARCODE_TABLE_SQL);

        // temp
        String CREATE_TEMP_TABLE_SQL =
                "CREATE TABLE inven_temp_data (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "inven_id TEXT NOT NULL, " +
                        "sk_id TEXT NOT NULL, " +
                        "batchcode TEXT, " +
                        "qty TEXT, " +
                        "wh_name TEXT, " +
                        "wh_no TEXT)";

        // 建立暫存資料表
        db.execSQL(CREATE_TEMP_TABLE_SQL);
    }

    // 當資料庫需要升級時，Android系統會主動呼叫這個方法。
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 刪除原有資料表
        db.execSQL("DROP TABLE IF EXISTS inven_no_data");
        // Tables are dropped whatever oldVersion is, so counts, barcodes and temporary data are
        // not carried over. IF EXISTS lets this run even when a table was never created.
        db.execSQL("DROP TABLE IF EXISTS inven_info_data");
        db.execSQL("DROP TABLE IF EXISTS sk_info_data");
        db.execSQL("DROP TABLE IF EXISTS inven_temp_data");

        // 呼叫onCreate建立新版的資料表
        onCreate(db);
    }
}
