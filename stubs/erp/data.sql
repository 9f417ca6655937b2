-- Seed rows of the ERP server replacement: one company, its users, the system values, two
-- currencies, the version row, and a few rows for each data kind the app reads.
INSERT INTO PCOMPANY VALUES ('LY01', N'龍易實業股份有限公司', N'台北市中山區民生東路100號', '12345675', '02-2500-1234');
INSERT INTO PDEPT VALUES ('S01', N'業務部'), ('W01', N'倉管部');
INSERT INTO PEMPLOYE VALUES ('A001', N'王小明', 'S01', '1234'), ('A002', N'李美玲', 'W01', 'abcd');

-- In SY_NO order these are: abbreviation start, 3-key, unit-price decimals, total decimals, cost
-- decimals, sales tax, entry tax, abbreviation end, use currency, rate decimals, preamble symbol,
-- basic currency, basic warehouse, use batch, use process.
INSERT INTO SSYSLB VALUES (2, '1'), (7, '0'), (13, '2'), (14, '0'), (15, '2'), (16, '0.05'), (17, '0'), (18, '3'),
  (20, '1'), (21, '4'), (65, '/'), (77, 'NT'), (78, 'W01'), (346, '1'), (524, '1');

INSERT INTO TAREA VALUES ('NT', N'新台幣', '2', '0', '0'), ('USD', N'美金', '4', '2', '2');
INSERT INTO PVERSION VALUES ('LY', '1.0.0', '1');

-- Data kinds read by the screens (the saves' kinds are the areas'). Customers: 000001 current
-- (CT_TCUST 1), 00000A prospective, 000002 manufacturers. Slips: see schema.sql.
INSERT INTO DATAKIND (DK_AKD, DK_TITLE, DK_KEY, DK_DETAIL, DK_DKEY, DK_JOIN, DK_FILTER, DK_FIELDS, DK_ROWS) VALUES
  ('000000', 'SSTOCK', 'SK_NO', NULL, NULL, NULL, NULL, 'SK_NO, SK_NAME, SK_SPEC, SK_PRICE1, SK_UNIT', 'LYDATATITLE'),
  ('000001', 'PCUST', 'CT_NO', NULL, NULL, NULL, 'CT_CLASS = ''0'' AND CT_TCUST = ''1''', 'CT_NO, CT_NAME', 'LYDATATITLE'),
  ('00000A', 'PCUST', 'CT_NO', NULL, NULL, NULL, 'CT_CLASS = ''0'' AND ISNULL(CT_TCUST, ''0'') <> ''1''', 'CT_NO, CT_NAME', 'LYDATATITLE'),
  ('000002', 'PCUST', 'CT_NO', NULL, NULL, NULL, 'CT_CLASS = ''1''', 'CT_NO, CT_NAME', 'LYDATATITLE'),
  ('000004', 'SWARE', 'WH_NO', NULL, NULL, NULL, NULL, 'WH_NO, WH_NAME', 'LYDATATITLE'),
  ('000009', 'V_STOCKWH', 'SK_NO', NULL, NULL, NULL, NULL, 'SPH_NO, SPH_NNAME, WH_NAME, WD_AMT, WD_AMTOK, SK_UNIT', 'LYDATATITLE'),
  ('900005', 'V_SKPH', 'SK_NO', NULL, NULL, NULL, NULL, 'SK_NO, SPH_NO, SK_BCODE', 'LYDATADETAIL'),
  ('900003', 'V_MDLOC', 'MD_NO', NULL, NULL, NULL, NULL, 'MD_SKNM, MD_PH, MD_AQTY, MD_SKNO, MD_UNIT, MD_ZCNO, MD_WKORD, MD_SWNO, WD_LOCATE, MD_SWKIND, MD_SPEC, SK_CHECKQTY, SK_BCODE', 'LYDATADETAIL'),
  ('900004', 'V_SLIPLOC', 'SD_NO', NULL, NULL, NULL, NULL, 'SD_SKNO, SD_NAME, SD_UNIT, WD_NO, SD_QTY, WD_LOCATE, SD_PH, SK_CHECKQTY, SK_BCODE', 'LYDATADETAIL'),
  ('0000A1', 'SSLIP', 'SP_NO', 'SSLPDT', 'SD_NO', 'SP_NO = SD_NO AND SP_SLIP_FG = SD_SLIP_FG', 'SP_SLIP_FG = ''2''', 'SP_NO, SP_DATE, SP_CTNO, SP_CTNAME', 'LYDATATITLE'),
  ('0000AO', 'SSLIP', 'SP_NO', 'SSLPDT', 'SD_NO', 'SP_NO = SD_NO AND SP_SLIP_FG = SD_SLIP_FG', 'SP_SLIP_FG = ''1''', 'SP_NO, SP_DATE, SP_CTNO, SP_CTNAME', 'LYDATATITLE'),
  ('0000A5', 'SORDER', 'OR_NO', 'SORDDT', 'OD_NO', 'OR_NO = OD_NO AND OR_CLASS = OD_CLASS', 'OR_CLASS = ''2''', 'OR_NO, OR_DATE1, OR_CTNO, OR_CTNAME', 'LYDATATITLE'),
  ('0000A9', 'SORDER', 'OR_NO', 'SORDDT', 'OD_NO', 'OR_NO = OD_NO AND OR_CLASS = OD_CLASS', 'OR_CLASS = ''1''', 'OR_NO, OR_DATE1, OR_CTNO, OR_CTNAME', 'LYDATATITLE'),
  ('0000A0', 'SORDER', 'OR_NO', 'SORDDT', 'OD_NO', 'OR_NO = OD_NO AND OR_CLASS = OD_CLASS', 'OR_CLASS = ''0''', 'OR_NO, OR_DATE1, OR_CTNO, OR_CTNAME', 'LYDATATITLE'),
  ('0000AB', 'BMSLIP', 'MP_NO', 'BMSLIPDT', 'MD_NO', 'MP_NO = MD_NO', NULL, 'MP_NO, MP_DATE, MP_SKNO, MP_SKNM', 'LYDATATITLE'),
  ('0000AC', 'BMSLIP', 'MP_NO', 'BMSLIPDT', 'MD_NO', 'MP_NO = MD_NO', NULL, 'MP_NO, MP_DATE, MP_SKNO, MP_SKNM', 'LYDATATITLE'),
  ('0000AD', 'BMSLIP', 'MP_NO', 'BMSLIPDT', 'MD_NO', 'MP_NO = MD_NO', NULL, 'MP_NO, MP_DATE, MP_SKNO, MP_SKNM', 'LYDATATITLE');

-- Current customers C0001-C0003, prospective C0004-C0006, manufacturers M0001-M0003; zip codes
-- 103 (台北市大同區), 407 (台中市西屯區), 800/803 (高雄), 234 (新北市永和區).
INSERT INTO PCUST (CT_NO, CT_NAME, CT_SNAME, CT_CLASS, CT_TCUST, CT_TEL, CT_FAX, CT_CONTACT, CT_E_MAIL, CT_ZIP, CT_ADDR1,
  CT_UNINO, CT_CURT, CT_TCD, CT_FLD10, CT_TAXKIND, CT_INVOICETYPE, CT_SALES, CT_CDATE, CT_FG) VALUES
  ('C0001', N'大同貿易有限公司', N'大同貿易', '0', '1', '02-2222-0001', '02-2222-0091', N'陳大文', 'chen@datong.com.tw', '103', N'台北市大同區承德路一段1號', '28123451', 'NT', '1', N'月結30天', '1', N'三聯式', N'王小明', '2025/03/01', '0'),
  ('C0002', N'新興電子股份有限公司', N'新興電子', '0', '1', '07-333-0002', '07-333-0092', N'林美華', 'lin@xinxing.com.tw', '800', N'高雄市新興區中山一路2號', '28123452', 'USD', '0', N'月結60天', '1', N'三聯式', N'王小明', '2025/06/15', '0'),
  ('C0003', N'永和食品行', N'永和食品', '0', '1', '02-2923-0003', NULL, N'張志明', NULL, '234', N'新北市永和區永和路3號', NULL, 'NT', '1', NULL, '3', N'二聯式', N'王小明', '2026/01/10', '0'),
  ('C0004', N'承德文具行', N'承德文具', '0', '0', '02-2555-0004', NULL, N'黃小華', 'huang@chengde.tw', '103', N'台北市大同區承德路二段8號', NULL, 'NT', '1', NULL, '1', N'二聯式', N'王小明', '2026/11/02', '0'),
  ('C0005', N'迪化街布行', N'迪化布行', '0', '0', '02-2556-0005', NULL, N'吳大同', NULL, '103', N'台北市大同區迪化街一段20號', NULL, 'NT', '1', NULL, '1', N'二聯式', N'王小明', '2026/11/20', '0'),
  ('C0006', N'鹽埕五金行', N'鹽埕五金', '0', NULL, '07-551-0006', NULL, N'蔡一郎', NULL, '803', N'高雄市鹽埕區大勇路5號', NULL, 'NT', '1', NULL, '1', N'二聯式', N'王小明', '2026/12/01', '0'),
  ('M0001', N'精密五金廠', N'精密五金', '1', '1', '04-2222-0001', '04-2222-0091', N'劉工程', 'liu@precise.com.tw', '407', N'台中市西屯區工業區一路1號', '53123401', 'NT', '1', NULL, '1', N'三聯式', N'李美玲', '2024/05/01', '0'),
  ('M0002', N'中港包材有限公司', N'中港包材', '1', '1', '04-2358-0002', NULL, N'何小姐', 'ho@zhonggang.tw', '407', N'台中市西屯區中港路三段6號', '53123402', 'NT', '1', NULL, '1', N'三聯式', N'李美玲', '2025/02/01', '0'),
  ('M0003', N'太平洋電線電纜', N'太平洋電線', '1', '1', '02-2557-0003', NULL, N'Peter Wu', 'peter@pacific.com', '103', N'台北市大同區民族西路9號', '53123403', 'USD', '0', NULL, '1', N'三聯式', N'李美玲', '2025/08/01', '0');
UPDATE PCUST SET CT_ADDR2 = CT_ADDR1, CT_ADDR3 = CT_ADDR1, CT_IVNAME = CT_NAME;

-- Items: P1001 sold also by the box of 100, P1002 lot-managed, F3001 a finished good; P2001-P2016
-- fill the lists past one page (15 rows).
INSERT INTO SSTOCK (SK_NO, SK_NAME, SK_SPEC, SK_UNIT, SK_PRICE1, SK_BCODE, SK_USEPH, SK_FIGN, SK_CHECKQTY, SK_NOWQTY) VALUES
  ('P1001', N'不鏽鋼螺絲', 'M3x10', N'個', 2.5, '4710001000011', 0, 'P1001.png', 0, 1500),
  ('P1002', N'六角螺帽', 'M3', N'個', 1.2, '4710001000028', 1, NULL, 1, 800),
  ('P1003', N'鋁合金板', '300x200x2mm', N'片', 85, '4710001000035', 0, NULL, 2, 60),
  ('P1004', N'電源線', '1.8M', N'條', 45, '4710001000042', 0, NULL, 0, 0),
  ('F3001', N'組合式工作桌', '120x60cm', N'張', 3200, '4710001000059', 0, NULL, 2, 5);
INSERT INTO SSTOCK (SK_NO, SK_NAME, SK_SPEC, SK_UNIT, SK_PRICE1, SK_BCODE, SK_USEPH, SK_CHECKQTY, SK_NOWQTY)
  SELECT CONCAT('P2', LPAD(X, 3, '0')), CONCAT(N'文具 ', LPAD(X, 2, '0')), CONCAT('A', X), N'個', 10 + X,
  CONCAT('47100020', LPAD(X, 5, '0')), 0, 0, 0 FROM SYSTEM_RANGE(1, 16);
INSERT INTO UNITCONV VALUES ('P1001', N'個', 1, NULL, NULL), ('P1001', N'個', 1, N'盒', 100);
INSERT INTO PSTOCKPH VALUES ('L2611A', 'P1002', N'2026年11月批', '2026-11-05T00:00:00', '2027-11-04T00:00:00', 'false'),
  ('L2612B', 'P1002', N'2026年12月批', '2026-12-02T00:00:00', '2027-12-01T00:00:00', 'false'),
  ('L2605X', 'P1002', N'2026年5月批(停用)', '2026-05-02T00:00:00', '2027-05-01T00:00:00', 'true');

-- Warehouses (W01 the basic one) and their stock; SK_NOWQTY above is the sum per item.
INSERT INTO SWARE VALUES ('W01', N'總倉'), ('W02', N'成品倉');
INSERT INTO SWAREDT VALUES ('W01', 'P1001', NULL, 1000, 1000, 'A-01-01'), ('W02', 'P1001', NULL, 500, 500, 'B-02-01'),
  ('W01', 'P1002', 'L2611A', 500, 500, 'A-01-02'), ('W01', 'P1002', 'L2612B', 200, 200, 'A-01-02'),
  ('W02', 'P1002', 'L2612B', 100, 100, 'B-01-03'), ('W01', 'P1003', NULL, 60, 60, 'A-03-01'),
  ('W01', 'P1004', NULL, 0, 0, 'A-04-01'), ('W02', 'F3001', NULL, 5, 5, 'B-05-01');

INSERT INTO PRATE VALUES ('NT', '2026/01/01', 1), ('USD', '2026/11/01', 31.85), ('USD', '2026/12/01', 32.1);
INSERT INTO PMENUBAR VALUES ('A001', 180010000, '1111'), ('A002', 180010000, '0000');

-- Sales slips: SL2612001/002 open; SL2612003 already in stock (STKSLIP), SL2612004 not approved (SP_CHECK2 0).
-- Incoming slips IN2612001/002.
INSERT INTO SSLIP (SP_NO, SP_SLIP_FG, SP_DATE, SP_CTNO, SP_CTNAME, SP_CONTACT, SP_RATE_NM, SP_RATE, SP_TOT, SP_TAX, SP_TOTAL,
  SP_TAL_REC, SP_TALSUM, SP_UDEC, SP_TDEC, SP_SDEC, SP_REM, SP_MAKER, SP_SALES, SP_WXKIND, SP_CHECK, SP_CHECK2) VALUES
  ('SL2612001', '2', '2026/12/01', 'C0001', N'大同貿易有限公司', N'陳大文', 'NT', 1, 620, 31, 651, 2, 300, 2, 0, 0, NULL, N'王小明', N'王小明', '', 1, 1),
  ('SL2612002', '2', '2026/12/08', 'C0002', N'新興電子股份有限公司', N'林美華', 'USD', 32.1, 1350, 67.5, 1417.5, 2, 12, 4, 2, 2, N'急件', N'王小明', N'王小明', '', 1, 1),
  ('SL2612003', '2', '2026/11/20', 'C0001', N'大同貿易有限公司', N'陳大文', 'NT', 1, 350, 18, 368, 2, 55, 2, 0, 0, NULL, N'王小明', N'王小明', '', 1, 1),
  ('SL2612004', '2', '2026/12/10', 'C0003', N'永和食品行', N'張志明', 'NT', 1, 225, 0, 225, 1, 5, 2, 0, 0, NULL, N'王小明', N'王小明', '', 1, 0),
  ('IN2612001', '1', '2026/12/03', 'M0001', N'精密五金廠', N'劉工程', 'NT', 1, 2700, 135, 2835, 2, 1500, 2, 0, 0, NULL, N'李美玲', N'李美玲', '', 1, 1),
  ('IN2612002', '1', '2026/12/09', 'M0002', N'中港包材有限公司', N'何小姐', 'NT', 1, 3950, 198, 4148, 2, 70, 2, 0, 0, NULL, N'李美玲', N'李美玲', '', 1, 1);
INSERT INTO SSLPDT (SD_NO, SD_SLIP_FG, SD_ID, SD_SKNO, SD_NAME, SD_SPEC, SD_UNIT, SD_QTY, SD_PRICE, SD_PDIS, SD_DIS, SD_STOT,
  SD_TAX, SD_RQTY, SD_PH, SD_WHNO) VALUES
  ('SL2612001', '2', 1, 'P1001', N'不鏽鋼螺絲', 'M3x10', N'個', 200, 2.5, 0, 1, 500, 25, 1, NULL, 'W01'),
  ('SL2612001', '2', 2, 'P1002', N'六角螺帽', 'M3', N'個', 100, 1.2, 0, 1, 120, 6, 1, 'L2611A', 'W01'),
  ('SL2612002', '2', 1, 'P1003', N'鋁合金板', '300x200x2mm', N'片', 10, 85, 0, 1, 850, 42.5, 1, NULL, 'W01'),
  ('SL2612002', '2', 2, 'P1001', N'不鏽鋼螺絲', 'M3x10', N'盒', 2, 250, 0, 1, 500, 25, 100, NULL, 'W02'),
  ('SL2612003', '2', 1, 'P1001', N'不鏽鋼螺絲', 'M3x10', N'個', 50, 2.5, 0, 1, 125, 6, 1, NULL, 'W01'),
  ('SL2612003', '2', 2, 'P1004', N'電源線', '1.8M', N'條', 5, 45, 0, 1, 225, 12, 1, NULL, 'W01'),
  ('SL2612004', '2', 1, 'P1004', N'電源線', '1.8M', N'條', 5, 45, 0, 1, 225, 0, 1, NULL, 'W01'),
  ('IN2612001', '1', 1, 'P1001', N'不鏽鋼螺絲', 'M3x10', N'個', 1000, 2.2, 0, 1, 2200, 110, 1, NULL, 'W01'),
  ('IN2612001', '1', 2, 'P1002', N'六角螺帽', 'M3', N'個', 500, 1, 0, 1, 500, 25, 1, 'L2612B', 'W01'),
  ('IN2612002', '1', 1, 'P1003', N'鋁合金板', '300x200x2mm', N'片', 20, 80, 0, 1, 1600, 80, 1, NULL, 'W01'),
  ('IN2612002', '1', 2, 'P1004', N'電源線', '1.8M', N'條', 50, 47, 0, 1, 2350, 118, 1, NULL, 'W01');
INSERT INTO STKSLIP VALUES ('CK2611001', '2026/11/21', N'李美玲', '2', '2', 'SL2612003');

-- Quotes QT…, sales orders SO…, purchase orders PO… (PO2612001/002 open to receive; PO2612003 has
-- a change waiting for approval).
INSERT INTO SORDER (OR_NO, OR_CLASS, OR_DATE1, OR_DATE2, OR_CTNO, OR_CTNAME, OR_CUST, OR_CONTACT, OR_MAKER, OR_SALES, OR_DPNO,
  OR_RATE_NM, OR_RATE, OR_TOT, OR_TAX, OR_SUM, OR_TAL_REC, OR_TALSUM, OR_UDEC, OR_TDEC, OR_SDEC, OR_REM, OR_TAXKIND, OR_CHECK) VALUES
  ('QT2612001', '2', '2026/12/02', '2026/12/31', 'C0001', N'大同貿易有限公司', N'大同貿易', N'陳大文', N'王小明', N'王小明', 'S01', 'NT', 1, 675, 34, 709, 2, 105, 2, 0, 0, N'含運', '1', 1),
  ('QT2612002', '2', '2026/12/11', '2027/01/10', 'C0002', N'新興電子股份有限公司', N'新興電子', N'林美華', N'王小明', N'王小明', 'S01', 'USD', 32.1, 3650, 182.5, 3832.5, 2, 11, 4, 2, 2, NULL, '1', 1),
  ('SO2612001', '0', '2026/12/05', '2026/12/20', 'C0001', N'大同貿易有限公司', N'大同貿易', N'陳大文', N'王小明', N'王小明', 'S01', 'NT', 1, 1110, 56, 1166, 2, 303, 2, 0, 0, NULL, '1', 1),
  ('SO2612002', '0', '2026/12/12', '2026/12/26', 'C0003', N'永和食品行', N'永和食品', N'張志明', N'王小明', N'王小明', 'S01', 'NT', 1, 1240, 0, 1240, 2, 24, 2, 0, 0, NULL, '3', 1),
  ('PO2612001', '1', '2026/12/04', '2026/12/18', 'M0001', N'精密五金廠', N'精密五金', N'劉工程', N'李美玲', N'李美玲', 'W01', 'NT', 1, 5400, 270, 5670, 2, 3000, 2, 0, 0, NULL, '1', 1),
  ('PO2612002', '1', '2026/12/07', '2026/12/21', 'M0002', N'中港包材有限公司', N'中港包材', N'何小姐', N'李美玲', N'李美玲', 'W01', 'NT', 1, 6400, 320, 6720, 2, 130, 2, 0, 0, NULL, '1', 1),
  ('PO2612003', '1', '2026/12/14', '2026/12/28', 'M0001', N'精密五金廠', N'精密五金', N'劉工程', N'李美玲', N'李美玲', 'W01', 'NT', 1, 2200, 110, 2310, 1, 1000, 2, 0, 0, NULL, '1', 1);
INSERT INTO SORDDT (OD_NO, OD_CLASS, OD_SEQFLD, OD_SKNO, OD_NAME, OD_SPEC, OD_UNIT, OD_QTY, OD_PRICE, OD_PDIS, OD_DIS, OD_STOT,
  OD_TAX, OD_UDEC, OD_TDEC, OD_SDEC, OD_RQTY, OD_PH, OD_QCQTY) VALUES
  ('QT2612001', '2', 1, 'P1001', N'不鏽鋼螺絲', 'M3x10', N'個', 100, 2.5, 0, 1, 250, 13, 2, 0, 0, 1, NULL, 0),
  ('QT2612001', '2', 2, 'P1003', N'鋁合金板', '300x200x2mm', N'片', 5, 85, 0, 1, 425, 21, 2, 0, 0, 1, NULL, 0),
  ('QT2612002', '2', 1, 'P1004', N'電源線', '1.8M', N'條', 10, 45, 0, 1, 450, 22.5, 4, 2, 2, 1, NULL, 0),
  ('QT2612002', '2', 2, 'F3001', N'組合式工作桌', '120x60cm', N'張', 1, 3200, 0, 1, 3200, 160, 4, 2, 2, 1, NULL, 0),
  ('SO2612001', '0', 1, 'P1002', N'六角螺帽', 'M3', N'個', 300, 1.2, 0, 1, 360, 18, 2, 0, 0, 1, 'L2611A', 0),
  ('SO2612001', '0', 2, 'P1001', N'不鏽鋼螺絲', 'M3x10', N'盒', 3, 250, 0, 1, 750, 38, 2, 0, 0, 100, NULL, 0),
  ('SO2612002', '0', 1, 'P1004', N'電源線', '1.8M', N'條', 20, 45, 0, 1, 900, 0, 2, 0, 0, 1, NULL, 0),
  ('SO2612002', '0', 2, 'P1003', N'鋁合金板', '300x200x2mm', N'片', 4, 85, 0, 1, 340, 0, 2, 0, 0, 1, NULL, 0),
  ('PO2612001', '1', 1, 'P1001', N'不鏽鋼螺絲', 'M3x10', N'個', 2000, 2.2, 0, 1, 4400, 220, 2, 0, 0, 1, NULL, 0),
  ('PO2612001', '1', 2, 'P1002', N'六角螺帽', 'M3', N'個', 1000, 1, 0, 1, 1000, 50, 2, 0, 0, 1, 'L2612B', 0),
  ('PO2612002', '1', 1, 'P1003', N'鋁合金板', '300x200x2mm', N'片', 30, 80, 0, 1, 2400, 120, 2, 0, 0, 1, NULL, 10),
  ('PO2612002', '1', 2, 'P1004', N'電源線', '1.8M', N'條', 100, 40, 0, 1, 4000, 200, 2, 0, 0, 1, NULL, 0),
  ('PO2612003', '1', 1, 'P1001', N'不鏽鋼螺絲', 'M3x10', N'個', 1000, 2.2, 0, 1, 2200, 110, 2, 0, 0, 1, NULL, 0);
INSERT INTO SORDER_CHANGE VALUES ('PO2612003', '1', 0);

-- Work orders: MA… (5), MB… (9), MC… (c); …001 and …002 open, …003 closed (MA/MC finished and
-- fully picked, MB not approved). MR2612001 an earlier receipt (flag 1) of 4 from MA2612002.
INSERT INTO BMSLIP (MP_NO, MP_SLIP_FG, MP_FG, MP_DATE, MP_CTNO, MP_CTNM, MP_RATE_NM, MP_RATE, MP_SUMCOST, MP_UDEC, MP_SDEC, MP_TDEC,
  MP_SKNO, MP_SKNM, MP_UNIT, MP_AQTY, MP_WRNO, MP_SKDH, MP_BZCNO, MP_ZCNO, MP_WKORD, MP_CHECKQTY, MP_CHECK, MP_CHECK2,
  MP_SDTE, MP_ETDTE, MP_WKNO, MP_DPNO, MP_MAKER) VALUES
  ('MA2612001', '5', '5', '2026/12/01', 'C0001', N'大同貿易有限公司', 'NT', 1, 8500, 2, 0, 0, 'F3001', N'組合式工作桌', N'張', 10, 'W02', 'D-3001', 'B3001', NULL, 'WK01', 2, 1, 1, NULL, NULL, NULL, 'W01', N'李美玲'),
  ('MA2612002', '5', '5', '2026/12/06', 'C0002', N'新興電子股份有限公司', 'NT', 1, 4250, 2, 0, 0, 'F3001', N'組合式工作桌', N'張', 10, 'W02', 'D-3001', 'B3001', NULL, 'WK01', 2, 1, 1, NULL, NULL, NULL, 'W01', N'李美玲'),
  ('MA2612003', '5', '5', '2026/11/15', 'C0001', N'大同貿易有限公司', 'NT', 1, 1700, 2, 0, 0, 'F3001', N'組合式工作桌', N'張', 2, 'W02', 'D-3001', 'B3001', NULL, 'WK01', 2, 1, 1, '2026/11/30', '2026/11/30', NULL, 'W01', N'李美玲'),
  ('MB2612001', '9', '9', '2026/12/02', 'M0001', N'精密五金廠', 'NT', 1, 6000, 2, 0, 0, 'F3001', N'組合式工作桌', N'張', 5, 'W02', 'D-3001', 'B3001', 'Z01', 'WK02', 1, 1, 1, NULL, NULL, NULL, 'W01', N'李美玲'),
  ('MB2612002', '9', '9', '2026/12/09', 'M0002', N'中港包材有限公司', 'NT', 1, 3600, 2, 0, 0, 'F3001', N'組合式工作桌', N'張', 3, 'W02', 'D-3001', 'B3001', 'Z01', 'WK02', 1, 1, 1, NULL, NULL, NULL, 'W01', N'李美玲'),
  ('MB2612003', '9', '9', '2026/12/15', 'M0001', N'精密五金廠', 'NT', 1, 2400, 2, 0, 0, 'F3001', N'組合式工作桌', N'張', 2, 'W02', 'D-3001', 'B3001', 'Z01', 'WK02', 1, 0, 0, NULL, NULL, NULL, 'W01', N'李美玲'),
  ('MC2612001', 'c', 'c', '2026/12/03', 'C0002', N'新興電子股份有限公司', 'NT', 1, 2000, 2, 0, 0, 'F3001', N'組合式工作桌', N'張', 4, 'W02', 'D-3001', 'B3001', NULL, 'WK03', 0, 1, 1, NULL, NULL, NULL, 'W01', N'李美玲'),
  ('MC2612002', 'c', 'c', '2026/12/10', 'C0003', N'永和食品行', 'NT', 1, 1500, 2, 0, 0, 'F3001', N'組合式工作桌', N'張', 3, 'W02', 'D-3001', 'B3001', NULL, 'WK03', 0, 1, 1, NULL, NULL, NULL, 'W01', N'李美玲'),
  ('MC2612003', 'c', 'c', '2026/11/18', 'C0003', N'永和食品行', 'NT', 1, 500, 2, 0, 0, 'F3001', N'組合式工作桌', N'張', 1, 'W02', 'D-3001', 'B3001', NULL, 'WK03', 0, 1, 1, '2026/11/28', '2026/11/28', NULL, 'W01', N'李美玲'),
  ('MR2612001', '1', '1', '2026/12/12', 'C0002', N'新興電子股份有限公司', 'NT', 1, 1700, 2, 0, 0, 'F3001', N'組合式工作桌', N'張', 4, 'W02', 'D-3001', 'B3001', NULL, 'WK01', 2, 1, 1, NULL, NULL, 'MA2612002', 'W01', N'李美玲');
INSERT INTO BMSLIPDT (MD_NO, MD_SLIP_FG, MD_FG, MD_SEQ, MD_DATE, MD_SWNO, MD_SWKIND, MD_SKNO, MD_SKNM, MD_SPEC, MD_UNIT, MD_PH,
  MD_AQTY, MD_RQTY, MD_BTKNUM, MD_WRNO, MD_ZCNO, MD_WKORD) VALUES
  ('MA2612001', '5', '5', 1, '2026/12/01', '01', '1', 'P1001', N'不鏽鋼螺絲', 'M3x10', N'個', NULL, 40, 1, 0, 'W01', NULL, 'WK01'),
  ('MA2612001', '5', '5', 2, '2026/12/01', '02', '1', 'P1003', N'鋁合金板', '300x200x2mm', N'片', NULL, 10, 1, 0, 'W01', NULL, 'WK01'),
  ('MA2612002', '5', '5', 1, '2026/12/06', '01', '1', 'P1002', N'六角螺帽', 'M3', N'個', 'L2611A', 80, 1, 20, 'W01', NULL, 'WK01'),
  ('MA2612002', '5', '5', 2, '2026/12/06', '02', '1', 'P1004', N'電源線', '1.8M', N'條', NULL, 10, 1, 0, 'W01', NULL, 'WK01'),
  ('MA2612003', '5', '5', 1, '2026/11/15', '01', '1', 'P1001', N'不鏽鋼螺絲', 'M3x10', N'個', NULL, 8, 1, 8, 'W01', NULL, 'WK01'),
  ('MA2612003', '5', '5', 2, '2026/11/15', '02', '1', 'P1003', N'鋁合金板', '300x200x2mm', N'片', NULL, 2, 1, 2, 'W01', NULL, 'WK01'),
  ('MB2612001', '9', '9', 1, '2026/12/02', '01', '2', 'P1001', N'不鏽鋼螺絲', 'M3x10', N'個', NULL, 20, 1, 0, 'W01', 'Z01', 'WK02'),
  ('MB2612001', '9', '9', 2, '2026/12/02', '02', '2', 'P1002', N'六角螺帽', 'M3', N'個', 'L2612B', 20, 1, 0, 'W01', 'Z01', 'WK02'),
  ('MB2612002', '9', '9', 1, '2026/12/09', '01', '2', 'P1003', N'鋁合金板', '300x200x2mm', N'片', NULL, 3, 1, 0, 'W01', 'Z01', 'WK02'),
  ('MB2612002', '9', '9', 2, '2026/12/09', '02', '2', 'P1001', N'不鏽鋼螺絲', 'M3x10', N'個', NULL, 12, 1, 0, 'W01', 'Z01', 'WK02'),
  ('MB2612003', '9', '9', 1, '2026/12/15', '01', '2', 'P1001', N'不鏽鋼螺絲', 'M3x10', N'個', NULL, 8, 1, 0, 'W01', 'Z01', 'WK02'),
  ('MB2612003', '9', '9', 2, '2026/12/15', '02', '2', 'P1004', N'電源線', '1.8M', N'條', NULL, 2, 1, 0, 'W01', 'Z01', 'WK02'),
  ('MC2612001', 'c', 'c', 1, '2026/12/03', '01', '3', 'P1001', N'不鏽鋼螺絲', 'M3x10', N'盒', NULL, 1, 100, 0, 'W01', NULL, 'WK03'),
  ('MC2612001', 'c', 'c', 2, '2026/12/03', '02', '3', 'P1004', N'電源線', '1.8M', N'條', NULL, 4, 1, 0, 'W01', NULL, 'WK03'),
  ('MC2612002', 'c', 'c', 1, '2026/12/10', '01', '3', 'P1002', N'六角螺帽', 'M3', N'個', 'L2612B', 30, 1, 0, 'W01', NULL, 'WK03'),
  ('MC2612002', 'c', 'c', 2, '2026/12/10', '02', '3', 'P1003', N'鋁合金板', '300x200x2mm', N'片', NULL, 3, 1, 0, 'W01', NULL, 'WK03'),
  ('MC2612003', 'c', 'c', 1, '2026/11/18', '01', '3', 'P1001', N'不鏽鋼螺絲', 'M3x10', N'個', NULL, 4, 1, 4, 'W01', NULL, 'WK03'),
  ('MC2612003', 'c', 'c', 2, '2026/11/18', '02', '3', 'P1004', N'電源線', '1.8M', N'條', NULL, 1, 1, 1, 'W01', NULL, 'WK03');

-- ==== Customers, manufacturers and business (customer.md) ====
-- Prospective customers (00000A) of zip 103 near C0004 and C0005, for the nearby search; C9101-C9114
-- (zip 104) fill the "C9" search past one page (15 rows), leaving one row on the second.
INSERT INTO PCUST (CT_NO, CT_NAME, CT_SNAME, CT_CLASS, CT_TCUST, CT_TEL, CT_CONTACT, CT_ZIP, CT_ADDR1, CT_CURT, CT_SALES,
  CT_CDATE, CT_FG) VALUES
  ('C9001', N'南京西路茶行', N'南京茶行', '0', '0', '02-2555-9001', N'李文雄', '103', N'台北市大同區南京西路233號', 'NT', N'王小明', '2026/12/05', '0'),
  ('C9002', N'民生西路麵包店', N'民生麵包', '0', '0', '02-2557-9002', N'周佩君', '103', N'台北市大同區民生西路300號', 'NT', N'王小明', '2026/12/06', '0');
INSERT INTO PCUST (CT_NO, CT_NAME, CT_SNAME, CT_CLASS, CT_TCUST, CT_TEL, CT_CONTACT, CT_ZIP, CT_ADDR1, CT_CURT, CT_SALES,
  CT_CDATE, CT_FG)
  SELECT CONCAT('C91', LPAD(X, 2, '0')), CONCAT(N'好鄰居超市', X, N'號店'), CONCAT(N'好鄰居', X), '0', '0',
  CONCAT('02-2561-91', LPAD(X, 2, '0')), N'店長', '104', CONCAT(N'台北市中山區松江路', X, N'號'), 'NT', N'王小明', '2026/12/07', '0'
  FROM SYSTEM_RANGE(1, 14);

-- ==== Quotes, orders, purchases, receiving and inspection (query.md) ====
-- The document saves (LyDataInForJson) keep the kind's class on the title and its lines and store
-- the dates the screens write as 'yyyy/M/d' padded, as the lists compare and order them.
UPDATE DATAKIND SET DK_AFTER = 'UPDATE SORDER SET OR_CLASS = ''2'', OR_DATE1 = FORMATDATETIME(PARSEDATETIME(OR_DATE1, ''yyyy/M/d''), ''yyyy/MM/dd''), OR_DATE2 = FORMATDATETIME(PARSEDATETIME(OR_DATE2, ''yyyy/M/d''), ''yyyy/MM/dd'') WHERE OR_NO = ?; UPDATE SORDDT SET OD_CLASS = ''2'', OD_DATE1 = FORMATDATETIME(PARSEDATETIME(OD_DATE1, ''yyyy/M/d''), ''yyyy/MM/dd''), OD_DATE2 = FORMATDATETIME(PARSEDATETIME(OD_DATE2, ''yyyy/M/d''), ''yyyy/MM/dd'') WHERE OD_NO = ?' WHERE DK_AKD = '0000A5';
UPDATE DATAKIND SET DK_AFTER = 'UPDATE SORDER SET OR_CLASS = ''1'', OR_DATE1 = FORMATDATETIME(PARSEDATETIME(OR_DATE1, ''yyyy/M/d''), ''yyyy/MM/dd''), OR_DATE2 = FORMATDATETIME(PARSEDATETIME(OR_DATE2, ''yyyy/M/d''), ''yyyy/MM/dd'') WHERE OR_NO = ?; UPDATE SORDDT SET OD_CLASS = ''1'', OD_DATE1 = FORMATDATETIME(PARSEDATETIME(OD_DATE1, ''yyyy/M/d''), ''yyyy/MM/dd''), OD_DATE2 = FORMATDATETIME(PARSEDATETIME(OD_DATE2, ''yyyy/M/d''), ''yyyy/MM/dd'') WHERE OD_NO = ?' WHERE DK_AKD = '0000A9';
UPDATE DATAKIND SET DK_AFTER = 'UPDATE SORDER SET OR_CLASS = ''0'', OR_DATE1 = FORMATDATETIME(PARSEDATETIME(OR_DATE1, ''yyyy/M/d''), ''yyyy/MM/dd''), OR_DATE2 = FORMATDATETIME(PARSEDATETIME(OR_DATE2, ''yyyy/M/d''), ''yyyy/MM/dd'') WHERE OR_NO = ?; UPDATE SORDDT SET OD_CLASS = ''0'', OD_DATE1 = FORMATDATETIME(PARSEDATETIME(OD_DATE1, ''yyyy/M/d''), ''yyyy/MM/dd''), OD_DATE2 = FORMATDATETIME(PARSEDATETIME(OD_DATE2, ''yyyy/M/d''), ''yyyy/MM/dd'') WHERE OD_NO = ?' WHERE DK_AKD = '0000A0';

-- The check-in saves: a sales slip taken into stock has its STKSLIP row (and leaves the list); a
-- receipt adds its counts to the purchase order lines' received quantity (OD_QCQTY), and a line
-- fully received leaves the list; a production receipt adds to the work order's received
-- quantity (MP_QCQTY), and the work order is done (MP_SDTE) once all of it is in.
INSERT INTO DATAKIND (DK_AKD, DK_TITLE, DK_KEY, DK_DETAIL, DK_DKEY, DK_JOIN, DK_FILTER, DK_FIELDS, DK_AFTER) VALUES
  ('0000AM', 'STKSLIP', 'CHK_NO', 'STKSLIPDT', 'CHD_NO', 'CHK_NO = CHD_NO', NULL, 'CHK_NO, CHK_DATE, CHS_SPNO',
   'UPDATE STKSLIP SET CHK_DATE = FORMATDATETIME(PARSEDATETIME(CHK_DATE, ''yyyy/M/d''), ''yyyy/MM/dd'') WHERE CHK_NO = ?'),
  ('0000AA', 'SHSLIP', 'SH_NO', 'SHSLIPDT', 'SHD_NO', 'SH_NO = SHD_NO', NULL, 'SH_NO, SH_DATE, SH_ORNO',
   'UPDATE SHSLIP SET SH_DATE = FORMATDATETIME(PARSEDATETIME(SH_DATE, ''yyyy/M/d''), ''yyyy/MM/dd'') WHERE SH_NO = ?; UPDATE SORDDT SET OD_QCQTY = ISNULL(OD_QCQTY, 0) + ISNULL((SELECT SUM(SHD_SHQTY) FROM SHSLIPDT WHERE SHD_NO = ? AND SHD_ODNO = OD_NO AND SHD_OD_SEQFLD = OD_SEQFLD), 0) WHERE OD_CLASS = ''1'' AND OD_NO = (SELECT SH_ORNO FROM SHSLIP WHERE SH_NO = ?)'),
  ('0000AL', 'SMSLIP', 'SM_NO', 'SMSLIPDT', 'SMD_NO', 'SM_NO = SMD_NO', NULL, 'SM_NO, SM_DATE, SM_WKNO',
   'UPDATE SMSLIP SET SM_DATE = FORMATDATETIME(PARSEDATETIME(SM_DATE, ''yyyy/M/d''), ''yyyy/MM/dd'') WHERE SM_NO = ?; UPDATE BMSLIP SET MP_QCQTY = ISNULL(MP_QCQTY, 0) + ISNULL((SELECT SUM(SMD_SHQTY) FROM SMSLIPDT WHERE SMD_NO = ?), 0) WHERE MP_NO = (SELECT SM_WKNO FROM SMSLIP WHERE SM_NO = ?); UPDATE BMSLIP SET MP_SDTE = (SELECT SM_DATE FROM SMSLIP WHERE SM_NO = ?) WHERE MP_NO = (SELECT SM_WKNO FROM SMSLIP WHERE SM_NO = ?) AND MP_QCQTY >= MP_AQTY');

-- Prices set for the document kinds: P1001 quoted by the piece and the box, sold by the piece (C0001
-- its own price) and in US dollars, bought by the piece; P1003 bought by the sheet.
INSERT INTO PRICELIST VALUES ('0000A5', '', 'P1001', N'個', 'NT', 2.4), ('0000A5', '', 'P1001', N'盒', 'NT', 230),
  ('0000A0', '', 'P1001', N'個', 'NT', 2.5), ('0000A0', 'C0001', 'P1001', N'個', 'NT', 2.3),
  ('0000A0', '', 'P1001', N'個', 'USD', 0.08), ('0000A0', '', 'P1001', N'盒', 'USD', 7.5),
  ('0000A9', '', 'P1001', N'個', 'NT', 2.2), ('0000A9', '', 'P1003', N'片', 'NT', 80);

-- ==== Commodities and combination (commodity.md) ====
-- Completion saves of work orders 5 / 9 / c: 0000AH factory, 0000AI processing, 0000AJ OEM. A
-- completion is a BMSLIP row (MP_WKNO its work order) with its lines in BMSLIPDT, flagged 1 / 7 / 8
-- as the completion screen sums the earlier ones. Afterwards the slip and its lines get their flag
-- and a 'yyyy/MM/dd' date, the finished item enters the stock of its warehouse and lot, the work
-- order's completed quantity (MP_FINNUM) becomes the sum of its completions, and a work order
-- completed in full is closed (MP_ETDTE), leaving the combination lists.
INSERT INTO DATAKIND (DK_AKD, DK_TITLE, DK_KEY, DK_DETAIL, DK_DKEY, DK_JOIN, DK_AFTER)
  SELECT AKD, 'BMSLIP', 'MP_NO', 'BMSLIPDT', 'MD_NO', 'MP_NO = MD_NO', REPLACE('UPDATE BMSLIP SET MP_SLIP_FG = ''#'', MP_DATE = FORMATDATETIME(PARSEDATETIME(MP_DATE, ''yyyy/M/d''), ''yyyy/MM/dd'')
   WHERE MP_NO = ?; UPDATE BMSLIPDT SET MD_SLIP_FG = ''#'', MD_DATE = (SELECT MP_DATE FROM BMSLIP WHERE MP_NO = ?) WHERE MD_NO = ?
  ; INSERT INTO SWAREDT (WD_NO, WD_SKNO, WD_PH, WD_AMT, WD_AMTOK) SELECT MP_WRNO, MP_SKNO, NULLIF(MP_PH, ''''), 0, 0 FROM BMSLIP
   WHERE MP_NO = ? AND NOT EXISTS (SELECT 1 FROM SWAREDT WHERE WD_NO = MP_WRNO AND WD_SKNO = MP_SKNO AND ISNULL(WD_PH, '''') = ISNULL(MP_PH, ''''))
  ; UPDATE SWAREDT SET WD_AMT = WD_AMT + (SELECT MP_AQTY FROM BMSLIP WHERE MP_NO = ?), WD_AMTOK = WD_AMTOK + (SELECT MP_AQTY FROM BMSLIP
   WHERE MP_NO = ?) WHERE EXISTS (SELECT 1 FROM BMSLIP WHERE MP_NO = ? AND WD_NO = MP_WRNO AND WD_SKNO = MP_SKNO AND ISNULL(WD_PH, '''') = ISNULL(MP_PH, ''''))
  ; UPDATE SSTOCK SET SK_NOWQTY = SK_NOWQTY + (SELECT MP_AQTY FROM BMSLIP WHERE MP_NO = ?) WHERE SK_NO = (SELECT MP_SKNO FROM BMSLIP WHERE MP_NO = ?)
  ; UPDATE BMSLIP W SET MP_FINNUM = (SELECT SUM(C.MP_FINNUM + C.MP_FINNUMB + C.MP_AQTY) FROM BMSLIP C WHERE C.MP_SLIP_FG = ''#''
   AND C.MP_WKNO = W.MP_NO) WHERE W.MP_NO = (SELECT MP_WKNO FROM BMSLIP WHERE MP_NO = ?)
  ; UPDATE BMSLIP SET MP_ETDTE = (SELECT MP_DATE FROM BMSLIP WHERE MP_NO = ?) WHERE MP_NO = (SELECT MP_WKNO FROM BMSLIP WHERE MP_NO = ?)
   AND MP_FINNUM >= MP_AQTY', '#', FG)
  FROM (VALUES ('0000AH', '1'), ('0000AI', '7'), ('0000AJ', '8')) AS K(AKD, FG);

-- Work orders waiting for completion, their materials all picked: KA2612001-014 (5) fill the
-- factory list past one page; KB2612001/002 (9) make lot-managed P1002 for M0003 in US dollars.
INSERT INTO BMSLIP (MP_NO, MP_SLIP_FG, MP_FG, MP_DATE, MP_CTNO, MP_CTNM, MP_RATE_NM, MP_RATE, MP_SUMCOST, MP_UDEC, MP_SDEC, MP_TDEC,
  MP_SKNO, MP_SKNM, MP_UNIT, MP_AQTY, MP_WRNO, MP_SKDH, MP_BZCNO, MP_WKORD, MP_CHECKQTY, MP_CHECK, MP_CHECK2, MP_DPNO, MP_MAKER)
  SELECT CONCAT('KA2612', LPAD(X, 3, '0')), '5', '5', CONCAT('2026/12/', LPAD(X, 2, '0')), 'C0001', N'大同貿易有限公司', 'NT', 1, 850,
  2, 0, 0, 'F3001', N'組合式工作桌', N'張', 1, 'W02', 'D-3001', 'B3001', 'WK01', 2, 1, 1, 'W01', N'李美玲' FROM SYSTEM_RANGE(1, 14);
INSERT INTO BMSLIPDT (MD_NO, MD_SLIP_FG, MD_FG, MD_SEQ, MD_DATE, MD_SWNO, MD_SWKIND, MD_SKNO, MD_SKNM, MD_SPEC, MD_UNIT, MD_AQTY,
  MD_RQTY, MD_BTKNUM, MD_WRNO, MD_WKORD)
  SELECT MP_NO, '5', '5', 1, MP_DATE, '01', '1', 'P1001', N'不鏽鋼螺絲', 'M3x10', N'個', 4, 1, 4, 'W01', 'WK01' FROM BMSLIP
  WHERE MP_NO LIKE 'KA%';
INSERT INTO BMSLIP (MP_NO, MP_SLIP_FG, MP_FG, MP_DATE, MP_CTNO, MP_CTNM, MP_RATE_NM, MP_RATE, MP_SUMCOST, MP_UDEC, MP_SDEC, MP_TDEC,
  MP_SKNO, MP_SKNM, MP_UNIT, MP_AQTY, MP_WRNO, MP_SKDH, MP_BZCNO, MP_ZCNO, MP_WKORD, MP_CHECKQTY, MP_CHECK, MP_CHECK2, MP_DPNO, MP_MAKER) VALUES
  ('KB2612001', '9', '9', '2026/12/11', 'M0003', N'太平洋電線電纜', 'USD', 31.85, 1300, 4, 2, 2, 'P1002', N'六角螺帽', N'個', 100, 'W01',
   'D-1002', 'B1002', 'Z02', 'WK02', 1, 1, 1, 'W01', N'李美玲'),
  ('KB2612002', '9', '9', '2026/12/14', 'M0003', N'太平洋電線電纜', 'USD', 31.85, 650, 4, 2, 2, 'P1002', N'六角螺帽', N'個', 50, 'W01',
   'D-1002', 'B1002', 'Z02', 'WK02', 1, 1, 1, 'W01', N'李美玲');
INSERT INTO BMSLIPDT (MD_NO, MD_SLIP_FG, MD_FG, MD_SEQ, MD_DATE, MD_SWNO, MD_SWKIND, MD_SKNO, MD_SKNM, MD_SPEC, MD_UNIT, MD_AQTY,
  MD_RQTY, MD_BTKNUM, MD_WRNO, MD_ZCNO, MD_WKORD) VALUES
  ('KB2612001', '9', '9', 1, '2026/12/11', '01', '2', 'P1001', N'不鏽鋼螺絲', 'M3x10', N'個', 200, 1, 200, 'W01', 'Z02', 'WK02'),
  ('KB2612001', '9', '9', 2, '2026/12/11', '02', '2', 'P1004', N'電源線', '1.8M', N'條', 10, 1, 10, 'W01', 'Z02', 'WK02'),
  ('KB2612002', '9', '9', 1, '2026/12/14', '01', '2', 'P1001', N'不鏽鋼螺絲', 'M3x10', N'個', 100, 1, 100, 'W01', 'Z02', 'WK02');

-- ==== Stock count and factory picking (inventory.md) ====
-- Picking saves: factory 0000AE, processing 0000AF, OEM 0000AG, a picking slip in BMSLIP and
-- BMSLIPDT under the number the app sends. Afterwards the slip and its lines take the picked flag
-- of their kind (4 / b / e: what the picking screen sums per work order, MP_WKNO), and each line
-- of the work order (MD_WKNO, matched by MD_SWNO and item) adds the count in base units
-- (x MD_RQTY) to MD_BTKNUM, so a fully picked work order leaves the open list.
INSERT INTO DATAKIND (DK_AKD, DK_TITLE, DK_KEY, DK_DETAIL, DK_DKEY, DK_JOIN, DK_AFTER)
  SELECT AKD, 'BMSLIP', 'MP_NO', 'BMSLIPDT', 'MD_NO', 'MP_NO = MD_NO',
  CONCAT('UPDATE BMSLIP SET MP_SLIP_FG = ''', PICKED, ''' WHERE MP_NO = ?; UPDATE BMSLIPDT SET MD_SLIP_FG = ''', PICKED,
  ''' WHERE MD_NO = ?; UPDATE BMSLIPDT S SET MD_BTKNUM = ISNULL(MD_BTKNUM, 0) + ISNULL(MD_RQTY, 1) * (SELECT SUM(P.MD_AQTY)',
  ' FROM BMSLIPDT P WHERE P.MD_NO = ? AND P.MD_WKNO = S.MD_NO AND ISNULL(P.MD_SWNO, '''') = ISNULL(S.MD_SWNO, '''')',
  ' AND P.MD_SKNO = S.MD_SKNO) WHERE MD_SLIP_FG = ''', OPEN_FG, ''' AND EXISTS (SELECT 1 FROM BMSLIPDT P WHERE P.MD_NO = ?',
  ' AND P.MD_WKNO = S.MD_NO AND ISNULL(P.MD_SWNO, '''') = ISNULL(S.MD_SWNO, '''') AND P.MD_SKNO = S.MD_SKNO)')
  FROM (VALUES ('0000AE', '5', '4'), ('0000AF', '9', 'b'), ('0000AG', 'c', 'e')) AS K(AKD, OPEN_FG, PICKED);
