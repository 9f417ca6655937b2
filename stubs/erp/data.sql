-- Seed rows of the ERP server replacement: one company, its users, the system values, two
-- currencies, the version row, and a few rows for each data kind the app reads.
INSERT INTO PCOMPANY VALUES ('LY01', N'龍易實業股份有限公司', N'台北市中山區民生東路100號', '12345675', '02-2500-1234');
INSERT INTO PDEPT VALUES ('S01', N'業務部'), ('W01', N'倉管部');
INSERT INTO PEMPLOYE VALUES ('A001', N'王小明', 'S01', '1234'), ('A002', N'李美玲', 'W01', 'abcd');

-- In SY_NO order these are: abbreviation start, 3-key, unit-price decimals, total decimals, cost
-- decimals, sales tax, entry tax, abbreviation end, use currency, rate decimals, preamble symbol,
-- basic currency, basic warehouse, use batch, use process.
INSERT INTO SSYSLB VALUES (2, '1'), (7, '0'), (13, '2'), (14, '0'), (15, '2'), (16, '5'), (17, '0'), (18, '3'),
  (20, '1'), (21, '4'), (65, '/'), (77, 'NT'), (78, 'W01'), (346, '1'), (524, '1');

INSERT INTO TAREA VALUES ('NT', N'新台幣', '2', '0', '0'), ('USD', N'美金', '4', '2', '2');
INSERT INTO PVERSION VALUES ('LY', '1.0.0', '1');

INSERT INTO DATAKIND (DK_AKD, DK_TITLE, DK_KEY, DK_FILTER, DK_FIELDS) VALUES
  ('000001', 'PCUST', 'CT_NO', 'CT_CLASS = ''0''', 'CT_NO, CT_NAME');
INSERT INTO PCUST VALUES ('C0001', N'大同貿易有限公司', '0', '02-2222-0001', N'台北市大同區承德路一段1號'),
  ('C0002', N'新興電子股份有限公司', '0', '07-333-0002', N'高雄市新興區中山一路2號'),
  ('C0003', N'永和食品行', '0', '02-2923-0003', N'新北市永和區永和路3號'),
  ('M0001', N'精密五金廠', '1', '04-2222-0001', N'台中市西屯區工業區一路1號');

INSERT INTO SSTOCK (SK_NO, SK_NAME, SK_SPEC, SK_UNIT, SK_PRICE1, SK_BCODE, SK_USEPH, SK_FIGN) VALUES
  ('P1001', N'不鏽鋼螺絲', 'M3x10', N'個', 2.5, '4710001000011', 0, 'P1001.png'),
  ('P1002', N'六角螺帽', 'M3', N'個', 1.2, '4710001000028', 1, NULL);
INSERT INTO UNITCONV VALUES ('P1001', N'個', 1, NULL, NULL), ('P1001', N'個', 1, N'盒', 100);

-- ==== Customers, manufacturers and business (customer.md) ====

-- ==== Quotes, orders, purchases, receiving and inspection (query.md) ====

-- ==== Commodities and combination (commodity.md) ====

-- ==== Stock count and factory picking (inventory.md) ====
