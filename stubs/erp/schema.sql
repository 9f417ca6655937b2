-- Schema of the ERP server replacement (see java/erpserver/ErpServer.java): the tables the app's
-- calls read and write, in the ERP's own names. Runs in schema dbo of the H2 database.

-- Data kinds (idakd) of LyDataOutForJson, LyDataPageForJson, LyDataInForJson and LyGetWareLocate:
-- the title table and its key, the detail table, its key and join, a fixed filter and the fields
-- a call that names none gets; DK_AFTER: the statements (split on ';') a save of the kind runs
-- afterwards, each ? bound to the saved number.
CREATE TABLE DATAKIND (DK_AKD VARCHAR(6) PRIMARY KEY, DK_TITLE VARCHAR(40) NOT NULL, DK_KEY VARCHAR(30) NOT NULL,
  DK_DETAIL VARCHAR(40), DK_DKEY VARCHAR(30), DK_JOIN VARCHAR(200), DK_FILTER VARCHAR(200), DK_FIELDS VARCHAR(400),
  DK_AFTER VARCHAR(2000));

CREATE TABLE PCOMPANY (CP_KEYID VARCHAR(20) PRIMARY KEY, CP_NAME NVARCHAR(60), CP_ADDR NVARCHAR(100), CP_UNINO VARCHAR(10), CP_TEL VARCHAR(20));
CREATE TABLE PDEPT (DP_NO VARCHAR(10) PRIMARY KEY, DP_NAME NVARCHAR(40));
CREATE TABLE PEMPLOYE (EM_USERID VARCHAR(20) PRIMARY KEY, EM_NAME NVARCHAR(40), EM_DPNO VARCHAR(10), EM_PASSWORD VARCHAR(40));
-- System values, read by position in SY_NO order.
CREATE TABLE SSYSLB (SY_NO INT PRIMARY KEY, SY_VALUES NVARCHAR(40));
-- Currencies: code, name and the decimals of unit price, total and amount.
CREATE TABLE TAREA (AR_CURT VARCHAR(10) PRIMARY KEY, AR_CCURT NVARCHAR(20), AR_UDEC VARCHAR(2), AR_TDEC VARCHAR(2), AR_SDEC VARCHAR(2));
-- The app version the service expects, per customer build (app_versionCust).
CREATE TABLE PVERSION (VR_CUST VARCHAR(10) PRIMARY KEY, VR_VER VARCHAR(20), VR_APIVER VARCHAR(10));
-- Personal settings (LyGetPersonalSet / LyAddPersonalSet) per company and user.
CREATE TABLE PPERSONAL (PS_SEQ INT IDENTITY PRIMARY KEY, PS_CPNO VARCHAR(20), PS_USERID VARCHAR(20), PS_NAME VARCHAR(20), PS_VAL NVARCHAR(400));

-- Customers (CT_CLASS 0), manufacturers (1) and prospective customers (2).
CREATE TABLE PCUST (CT_NO VARCHAR(20) PRIMARY KEY, CT_NAME NVARCHAR(60), CT_CLASS VARCHAR(1), CT_TEL VARCHAR(20), CT_ADDR NVARCHAR(100));
-- Items and their unit conversions.
CREATE TABLE SSTOCK (SK_NO VARCHAR(20) PRIMARY KEY, SK_NAME NVARCHAR(60), SK_SPEC NVARCHAR(60), SK_UNIT NVARCHAR(10),
  SK_PRICE1 DECIMAL(18,4), SK_BCODE VARCHAR(30), SK_USEPH BIT DEFAULT 0,
  SK_FIGN VARCHAR(40), SK_FIGN2 VARCHAR(40), SK_FIGN3 VARCHAR(40), SK_FIGN4 VARCHAR(40));
CREATE TABLE UNITCONV (UC_SKNO VARCHAR(20), UC_UNIT NVARCHAR(10), UC_BASIC_Q DECIMAL(18,4), UC_AUX_U NVARCHAR(10), UC_AUX_Q DECIMAL(18,4));

-- Stock counts: uploaded count sheets, and who finished counting a warehouse.
CREATE TABLE INVCOUNT (IC_CPNO VARCHAR(20), IC_NO VARCHAR(30), IC_USERID VARCHAR(20), IC_WDNO NVARCHAR(40),
  IC_SKNO VARCHAR(20), IC_SPHNO VARCHAR(30), IC_AMT DECIMAL(18,4), IC_CLOSED INT);
CREATE TABLE INVFINISH (IF_CPNO VARCHAR(20), IF_WDNO VARCHAR(20), IF_USERID VARCHAR(20), IF_DATE TIMESTAMP, IF_CLOSED INT);

-- ==== Customers, manufacturers and business (customer.md) ====

-- ==== Quotes, orders, purchases, receiving and inspection (query.md) ====

-- ==== Commodities and combination (commodity.md) ====

-- ==== Stock count and factory picking (inventory.md) ====
