-- Stand-in for the BI server's JDBC driver: data of the stand-in BI server, run once by oracle.bi.jdbc.AnaJdbcDriver
-- into its in-memory H2 database (read from the classpath root).
--
-- A subject area (a catalog of the BI server) is an H2 schema. Its presentation layer is described by two tables:
--   BI_TABLES   one row per presentation table, in the order the catalog lists them. TABLE_TYPE 2 is the fact table:
--               its listed columns are measures, summed over the dimension columns a query selects. TABLE_TYPE 1 is a
--               dimension table, joined to the fact table on KEY_COLUMN (a column of that name in both tables).
--   BI_COLUMNS  the presentation columns of each table, in order; columns not listed (the keys, Price, UnitCost)
--               stay hidden. DRILL_TO names the column one level down in the same table (the drill path).
-- A computed column (GENERATED ALWAYS AS) is a custom column of the server (NQSGetSQLCustomColumns).
-- The server procedures are Java methods of oracle.bi.jdbc.AnaProcedures (CREATE ALIAS at the end).

CREATE SCHEMA Sales;

CREATE TABLE Sales.Products(ProductKey INT PRIMARY KEY, "Product Line" VARCHAR(30), Brand VARCHAR(30),
    Price DECIMAL(8, 2), UnitCost DECIMAL(8, 2));
INSERT INTO Sales.Products VALUES
    (1, 'Soft Drinks', 'Cola', 2.50, 1.00),
    (2, 'Soft Drinks', 'Lemonade', 2.00, 0.80),
    (3, 'Juices', 'Apple', 3.00, 1.50),
    (4, 'Juices', 'Orange', 3.50, 1.60);

CREATE TABLE Sales.Markets(MarketKey INT PRIMARY KEY, Region VARCHAR(30), City VARCHAR(30),
    Currency VARCHAR(3) GENERATED ALWAYS AS ('USD'));
INSERT INTO Sales.Markets(MarketKey, Region, City) VALUES
    (1, 'East', 'Boston'),
    (2, 'East', 'Albany'),
    (3, 'West', 'Denver'),
    (4, 'West', 'Seattle');

CREATE TABLE Sales.Periods(PeriodKey INT PRIMARY KEY, "Year" INT, Quarter VARCHAR(2), "Month" VARCHAR(3));
INSERT INTO Sales.Periods VALUES
    (1, 2023, 'Q1', 'Jan'), (2, 2023, 'Q1', 'Feb'), (3, 2023, 'Q1', 'Mar'),
    (4, 2023, 'Q2', 'Apr'), (5, 2023, 'Q2', 'May'), (6, 2023, 'Q2', 'Jun'),
    (7, 2024, 'Q1', 'Jan'), (8, 2024, 'Q1', 'Feb'), (9, 2024, 'Q1', 'Mar'),
    (10, 2024, 'Q2', 'Apr'), (11, 2024, 'Q2', 'May'), (12, 2024, 'Q2', 'Jun');

-- One row per product, market and period, except that Orange is not sold in Albany.
-- Units = 10 * product + 3 * market + period; Revenue = Units * Price; Cost = Units * UnitCost.
CREATE TABLE Sales.Facts(ProductKey INT, MarketKey INT, PeriodKey INT, Units INT, Revenue DECIMAL(12, 2),
    Cost DECIMAL(12, 2));
INSERT INTO Sales.Facts
    SELECT ProductKey, MarketKey, PeriodKey, Units, Units * Price, Units * UnitCost FROM (
        SELECT p.ProductKey, m.MarketKey, t.PeriodKey, p.Price, p.UnitCost,
            10 * p.ProductKey + 3 * m.MarketKey + t.PeriodKey AS Units
        FROM Sales.Products p CROSS JOIN Sales.Markets m CROSS JOIN Sales.Periods t
        WHERE NOT (p.Brand = 'Orange' AND m.City = 'Albany')) f;

CREATE TABLE BI_TABLES(CATALOG VARCHAR(64), TABLE_NAME VARCHAR(64), TABLE_TYPE INT, KEY_COLUMN VARCHAR(64),
    ORDINAL INT);
INSERT INTO BI_TABLES VALUES
    ('Sales', 'Facts', 2, NULL, 1),
    ('Sales', 'Products', 1, 'ProductKey', 2),
    ('Sales', 'Markets', 1, 'MarketKey', 3),
    ('Sales', 'Periods', 1, 'PeriodKey', 4);

CREATE TABLE BI_COLUMNS(CATALOG VARCHAR(64), TABLE_NAME VARCHAR(64), COLUMN_NAME VARCHAR(64), ORDINAL INT,
    DRILL_TO VARCHAR(64));
INSERT INTO BI_COLUMNS VALUES
    ('Sales', 'Facts', 'Revenue', 1, NULL),
    ('Sales', 'Facts', 'Units', 2, NULL),
    ('Sales', 'Facts', 'Cost', 3, NULL),
    ('Sales', 'Products', 'Product Line', 1, 'Brand'),
    ('Sales', 'Products', 'Brand', 2, NULL),
    ('Sales', 'Markets', 'Region', 1, 'City'),
    ('Sales', 'Markets', 'City', 2, NULL),
    ('Sales', 'Markets', 'Currency', 3, NULL),
    ('Sales', 'Periods', 'Year', 1, 'Quarter'),
    ('Sales', 'Periods', 'Quarter', 2, 'Month'),
    ('Sales', 'Periods', 'Month', 3, NULL);

CREATE ALIAS NQSGetTableType FOR 'oracle.bi.jdbc.AnaProcedures.getTableType';
CREATE ALIAS NQSGetSQLCustomColumns FOR 'oracle.bi.jdbc.AnaProcedures.getSQLCustomColumns';
CREATE ALIAS NQSGenerateDrillDownQuery FOR 'oracle.bi.jdbc.AnaProcedures.generateDrillDownQuery';
CREATE ALIAS NQSGetSessionValues FOR 'oracle.bi.jdbc.AnaProcedures.getSessionValues';
