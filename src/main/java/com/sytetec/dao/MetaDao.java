package com.sytetec.dao;

import android.database.Cursor;

import com.sytetec.common.DB;

/**
 * Key/value rows of the meta table, partitioned by domain. The two-argument methods use the
 * domain given to the constructor.
 */
public class MetaDao {
	private String domain = "default";

	public MetaDao() {
	}

	public MetaDao(String domain) {
		this.domain = domain;
	}

	public void addMeta(String key, String value) {
		addMeta(key, value, domain);
	}

	public void addMeta(String key, String value, String domain) {
		DB.run("INSERT OR REPLACE INTO meta (domain, name, value) VALUES (?, ?, ?)",
				new Object[] { domain, key, value });
	}

	public String getMeta(String key) {
		return getMeta(key, domain);
	}

	/**
	 * Returns null when the key is absent.
	 */
	public String getMeta(String key, String domain) {
		Cursor cursor = DB.get().rawQuery(
				"SELECT value FROM meta WHERE domain = ? AND name = ?",
				new String[] { domain, key });
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	public void clearMeta() {
		clearMeta(domain);
	}

	public void clearMeta(String domain) {
		DB.run("DELETE FROM meta WHERE domain = ?", new Object[] { domain });
	}
}
