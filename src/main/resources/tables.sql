-- Tables of com.sytetec.common.DB. DB runs only the lines that hold a table statement, one per line.
CREATE TABLE IF NOT EXISTS meta (domain TEXT NOT NULL, name TEXT NOT NULL, value TEXT, PRIMARY KEY(domain, name))
CREATE TABLE IF NOT EXISTS seq (tableName TEXT PRIMARY KEY, seq INTEGER NOT NULL)
