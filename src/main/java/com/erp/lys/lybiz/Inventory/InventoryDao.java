/*
 * Reads and writes the four inventory tables in one shared SQLite database: count sheets
 * (inven_no_data), sheet detail lines (inven_info_data), barcodes (sk_info_data) and temporary
 * counts (inven_temp_data). Every method picks its table with a tableNum switch, but the numbers
 * do not mean the same thing in each method. In queryRecords and readRecord, 0 to 3 follow the
 * table order above. updateRecord and deleteRecords number their cases on their own. All rows
 * travel as InventoryRecord objects, and fields that a table lacks stay null or 0.
 */
package com.erp.lys.lybiz.Inventory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class InventoryDao {
    /**
     * Holds the object returned by InventoryDatabaseHelper.getDatabase, which is one static
     * instance. Every DAO created while it is open shares the same connection.
     */
    private SQLiteDatabase database;

    // 建構子，一般的應用都不需要修改
    public InventoryDao(Context context) {
        database = InventoryDatabaseHelper.getDatabase(context);
    }

    // 讀取一筆資料用
    public InventoryRecord readRecord(Cursor cursor,int tableNum) {
        InventoryRecord result = new InventoryRecord();

        if(tableNum == 0){
            result.setRecordId(cursor.getLong(0));
            result.setInvenId(cursor.getString(1));
            result.setInvenDate(cursor.getString(2));
            // inven_close and inven_update are read as text and parsed. A NULL stored in either
            // column gives a null string, and parseInt then throws NumberFormatException.
            result.setInvenClose(Integer.parseInt(cursor.getString(3)));
            result.setInvenUpdate(Integer.parseInt(cursor.getString(4)));
            result.setWhName(cursor.getString(5));
            result.setWhNo(cursor.getString(6));
        }else if(tableNum == 1){
            result.setRecordId(cursor.getLong(0));
            result.setInvenId(cursor.getString(1));
            result.setSkId(cursor.getString(2));
            result.setBatchCode(cursor.getString(3));
            result.setQty(cursor.getString(4));
        }else if(tableNum == 2){
            result.setRecordId(cursor.getLong(0));
            result.setSkId(cursor.getString(1));
            result.setBatchCode(cursor.getString(2));
            result.setBarcode(cursor.getString(3));
        }else if(tableNum == 3){
            result.setRecordId(cursor.getLong(0));
            result.setInvenId(cursor.getString(1));
            result.setSkId(cursor.getString(2));
            result.setBatchCode(cursor.getString(3));
            result.setQty(cursor.getString(4));
            result.setWhName(cursor.getString(5));
            result.setWhNo(cursor.getString(6));
        }

        return result;
    }

    // 讀取盤點資料
    // 可以依照方式讀取

    // tableNum : 0 = 全部盤點單
    // tableNum : 1 = 依 name(inven_id) 讀取盤點明細
    // tableNum : 2 = 全部條碼
    // tableNum : 3 = 依 name(wh_no) 讀取暫存資料
    public List<InventoryRecord> queryRecords(int tableNum,String name) {
        List<InventoryRecord> result = new ArrayList<>();

        if(tableNum == 0){
            Cursor cursor =
                    database.query(
                            "inven_no_data", null, null, null, null, null, "_id DESC", null);

            while (cursor.moveToNext()) {
                result.add(readRecord(cursor,0));
            }

            cursor.close();
        }else if(tableNum == 1){
            String[] data = {name};
            Cursor cursor =
                    database.query(
                            "inven_info_data", null, "inven_id = ?", data, null, null, null, null);

            while (cursor.moveToNext()) {
                result.add(readRecord(cursor,1));
            }

            cursor.close();
        }else if(tableNum == 2){
            Cursor cursor =
                    database.query(
                            "sk_info_data", null, null, null, null, null, null, null);

            while (cursor.moveToNext()) {
                result.add(readRecord(cursor,2));
            }

            cursor.close();
        }else if(tableNum == 3){
            String[] data = {name};
            Cursor cursor =
                    database.query(
                            "inven_temp_data", null, "wh_no = ?", data, null, null, null, null);

            while (cursor.moveToNext()) {
                result.add(readRecord(cursor,3));
            }

            cursor.close();
        }

        return result;
    }

    // 依倉庫編號讀取盤點單資料
    public List<InventoryRecord> queryRecordsByWhNo(String whNo) {
        List<InventoryRecord> result = new ArrayList<>();

        String[] data = {whNo};
        Cursor cursor =
                database.query(
                        "inven_no_data", null, "wh_no = ?", data, null, null, "_id DESC", null);

        while (cursor.moveToNext()) {
            result.add(readRecord(cursor,0));
        }

        cursor.close();

        return result;
    }


    // 關閉資料庫，一般的應用都不需要修改
    public void close() {
        database.close();
    }

    // 新增參數指定的物件
    public void insertRecord(InventoryRecord record,int tableNum) {
        if(tableNum == 0){
            // 建立準備新增資料的ContentValues物件
            ContentValues cv = new ContentValues();

            // 新增並且建立各搊和資料的對應
            cv.put("inven_id", record.getInvenId());
            cv.put("inven_date", record.getInvenDate());
            // invenClose and invenUpdate are ints stored in INTEGER columns. readRecord later
            // reads them back as strings and parses them.
            cv.put("inven_close", record.getInvenClose());
            cv.put("inven_update", record.getInvenUpdate());
            cv.put("wh_name", record.getWhName());
            cv.put("wh_no", record.getWhNo());

            // 新增一筆資料
            // 第一個參數是表格的名稱
            // 第二個參數是沒有指定欄位值的欄位名稱
            // 第三個參數是包含要新增資料的ContentValues物件
            database.insert("inven_no_data", null, cv);
        }else if(tableNum == 1){
            // 建立準備新增資料的ContentValues物件
            ContentValues cv = new ContentValues();

            // 新增並且建立各搊和資料的對應
             cv.put("inven_id", record.getInvenId());
            cv.put("sk_id", record.getSkId());
            cv.put("batchcode", record.getBatchCode());
            cv.put("qty", record.getQty());

            // qty and sk_id are NOT NULL in inven_info_data, so a record missing either is not
            // stored.
            database.insert("inven_info_data", null, cv);
        }else if(tableNum == 2){
            // 建立準備新增資料的ContentValues物件
            ContentValues cv = new ContentValues();

            // 新增並且建立各搊和資料的對應
            cv.put("sk_id", record.getSkId());
            cv.put("batchcode", record.getBatchCode());
            cv.put("barcode", record.getBarcode());

            database.insert("sk_info_data", null, cv);
        }else if(tableNum == 3){
            // 建立準備新增資料的ContentValues物件
            ContentValues cv = new ContentValues();

            // 新增並且建立各搊和資料的對應
            cv.put("inven_id", record.getInvenId());
            cv.put("sk_id", record.getSkId());
            cv.put("batchcode", record.getBatchCode());
            cv.put("qty", record.getQty());
            cv.put("wh_name", record.getWhName());
            cv.put("wh_no", record.getWhNo());

            database.insert("inven_temp_data", null, cv);
        }
    }

    // 修改參數指定的物件
    public boolean updateRecord(InventoryRecord record,int tableNum,String whNo) {
        boolean isComplete = true;

        if(tableNum == 0){
            // 建立準備修改資料的ContentValues物件
            ContentValues cv = new ContentValues();

            // 加入ContentValues物件包裝的新酬資料
            // 第二個參數是包含要修改欄位名稱和資料的Map物件
            cv.put("inven_id", record.getInvenId());
            cv.put("sk_id", record.getSkId());
            cv.put("batchcode", record.getBatchCode());
            cv.put("qty", record.getQty());

            // 設定修改資料的條件為編號
            // 格式為「欄位名稱=資料」
            String where = "inven_id= ? and sk_id = ? and batchcode = ? ";
            // The three key values come from the record itself, so they must be filled even though
            // only their columns are being rewritten with the same values.
            String[] data = {record.getInvenId(), record.getSkId(),record.getBatchCode()};

            // 執行修改資料並取回影響的資料數量
            int count = database.update("inven_info_data", cv, where, data);
            isComplete =  (count > 0) ? true : false;
        }else if(tableNum == 1){
            // 建立準備修改資料的ContentValues物件
            ContentValues cv = new ContentValues();

            // 加入ContentValues物件包裝的新酬資料
            // 第二個參數是包含要修改欄位名稱和資料的Map物件
            cv.put("inven_close", 1); // 設定點選資料為盤點結束 1

            // 設定修改資料的條件為編號
            // 格式為「欄位名稱=資料」
            String where = "inven_close= 0 and wh_no = ?";
            // Only rows still at inven_close 0 match. If a warehouse has two open sheets, both
            // become 1, count is 2, and the result is true. A second call finds none and returns
            // false.
            String[] data = {whNo};

            // 執行修改資料並取回影響的資料數量
            int count = database.update("inven_no_data", cv, where, data);
            isComplete =  (count > 0) ? true : false;
        }else if(tableNum == 2){
            // 建立準備修改資料的ContentValues物件
            ContentValues cv = new ContentValues();

            // 加入ContentValues物件包裝的新酬資料
            // 第二個參數是包含要修改欄位名稱和資料的Map物件
            cv.put("inven_update", 1); // 設定點選資料為盤點上傳 1

            // 設定修改資料的條件為編號
            // 格式為「欄位名稱=資料」
            String where = "inven_id= ? and wh_no = ?";
            // Matches a single sheet by both sheet id and warehouse, so the same inven_id under
            // another warehouse is left untouched.
            String[] data = {record.getInvenId(),whNo};

            // 執行修改資料並取回影響的資料數量
            int count = database.update("inven_no_data", cv, where, data);
            isComplete =  (count > 0) ? true : false;
        }else if(tableNum == 3){
            // 建立準備修改資料的ContentValues物件
            ContentValues cv = new ContentValues();

            // 加入ContentValues物件包裝的新酬資料
            // 第二個參數是包含要修改欄位名稱和資料的Map物件
            cv.put("qty", record.getQty());

            // 設定修改資料的條件為編號
            // 格式為「欄位名稱=資料」
            String where = "inven_id= ? and sk_id = ? and batchcode = ? ";
            // Changes only qty. Rows are keyed by sheet, item and batch, matching the key used by
            // case 0 on the detail table.
            String[] data = {record.getInvenId(), record.getSkId(),record.getBatchCode()};

            // 執行修改資料並取回影響的資料數量
            int count = database.update("inven_temp_data", cv, where, data);

            isComplete =  (count > 0) ? true : false;
        }else{
            isComplete = false;
        }
        return isComplete;
    }

    // 刪除參數指定編號的資料
    public boolean deleteRecords(String invenId, int tableNum) {
        boolean isComplete = true;

        if(tableNum == 0){
            String where = "inven_id= ?";
            String[] data = {invenId};

            // Both deletes run before the results are combined. A sheet that has a header but no
            // detail lines is still removed, yet deleteInfo is false, so the method returns false.
            boolean deleteNo = (database.delete("inven_no_data", where, data) > 0) ? true : false;
            boolean deleteInfo = (database.delete("inven_info_data", where, data) > 0) ? true : false;

            isComplete = (deleteNo && deleteInfo) ? true : false;
        }else if(tableNum == 1){
            // 刪除全部條碼資料
            int count = database.delete("sk_info_data", null, null);
            isComplete =  (count > 0) ? true : false;
        }else if(tableNum == 2){
            // 刪除全部暫存資料
            int count = database.delete("inven_temp_data", null, null);
            isComplete =  (count > 0) ? true : false;
        }else{
            isComplete = false;
        }

        return isComplete;
    }

}
