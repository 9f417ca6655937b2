/*
 * A single Serializable row holder for all four inventory tables; each table fills only its own
 * columns. InventoryDao.readRecord builds it with the default constructor plus setters, and
 * insertRecord and updateRecord read it through the getters. qty is a String to match the TEXT
 * column.
 */
package com.erp.lys.lybiz.Inventory;

import java.io.Serializable;

public class InventoryRecord implements Serializable{
    /**
     * Holds the table's _id column. insertRecord never writes it, because SQLite assigns it
     * through AUTOINCREMENT.
     */
    private long recordId;    // 資料編號
    private String skId;
    private String batchCode;
    private String qty;
    private String invenId;
    private String invenDate;
    /**
     * 0 means the sheet is open. InventoryDao.updateRecord case 1 sets it to 1 for a warehouse's
     * open sheets.
     */
    private int invenClose;
    /**
     * InventoryDao.updateRecord case 2 sets this column to 1 for one sheet.
     */
    private int invenUpdate;
    private String whName;
    private  String whNo;
    /**
     * Only rows of the sk_info_data table carry this value.
     */
    private  String barcode;

    /**
     * Used by InventoryDao.readRecord, which then sets only the columns of the table being read.
     */
    public InventoryRecord(){
        // 預設
    }

    /**
     * Takes most of its values as Strings in a fixed order, from skId through whNo and barcode.
     * Passing two of them in swapped positions still compiles.
     */
    public InventoryRecord(long recordId, String skId, String batchCode, String qty, String invenId, String invenDate, int invenClose, int invenUpdate, String whName, String whNo, String barcode) {
        this.recordId = recordId;
        this.skId = skId;
        this.batchCode = batchCode;
        this.qty = qty;
        this.invenId = invenId;
        this.invenDate = invenDate;
        this.invenClose = invenClose;
        this.invenUpdate = invenUpdate;
        this.whName = whName;
        this.whNo = whNo;
        this.barcode = barcode;
    }

    public long getRecordId() {
        return recordId;
    }

    public void setInvenClose(int invenClose) {
        this.invenClose = invenClose;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public void setSkId(String skId) {
        this.skId = skId;
    }

    public String getSkId() {
        return skId;
    }

    public void setInvenUpdate(int invenUpdate) {
        this.invenUpdate = invenUpdate;
    }

    public String getBatchCode() {
        return batchCode;
    }

    public void setBatchCode(String batchCode) {
        this.batchCode = batchCode;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getInvenId() {
        return invenId;
    }

    public void setInvenId(String invenId) {
        this.invenId = invenId;
    }

    public String getInvenDate() {
        return invenDate;
    }

    public void setInvenDate(String invenDate) {
        this.invenDate = invenDate;
    }

    public String getWhName() {
        return whName;
    }

    public void setWhName(String whName) {
        this.whName = whName;
    }

    public String getWhNo() {
        return whNo;
    }

    public void setWhNo(String whNo) {
        this.whNo = whNo;
    }

    public int getInvenClose() {
        return invenClose;
    }

    public int getInvenUpdate() {
        return invenUpdate;
    }


    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }
}
