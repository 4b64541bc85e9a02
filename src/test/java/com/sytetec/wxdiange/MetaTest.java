/*
 * Checks that Meta keeps a separate key/value set per domain, and that DB has no transaction open
 * after a failing statement.
 */
package com.sytetec.wxdiange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.database.SQLException;

import com.sytetec.common.DB;
import com.sytetec.common.Meta;
import com.sytetec.dao.MetaDao;

import org.junit.Test;

/** Meta, the app's stored settings: one key/value store per domain, in the database. */
public class MetaTest extends StubServerTest {

	@Test
	public void valuesAreStoredPerDomainReplacedAndCleared() {
		Meta a = Meta.get("metatest.a");
		Meta b = Meta.get("metatest.b");
		a.s("k", "1");
		a.s("k", "2");
		b.s("k", "other");
		// MetaDao for the same domain reads what Meta wrote, and the second s call replaced the
		// first value.
		assertEquals("2", new MetaDao("metatest.a").getMeta("k"));
		assertEquals("other", b.g("k"));
		a.clear();
		assertNull(a.g("k"));
		assertEquals("other", new MetaDao("metatest.b").getMeta("k"));
	}

	@Test
	public void aFailedStatementEndsItsTransaction() {
		try {
			// Both inserts put NULL in seq's second column, once as literal SQL and once as a
			// bound argument. The error is swallowed because only the transaction state afterwards
			// is checked.
			DB.run("INSERT INTO seq VALUES ('metatest', NULL)");
		} catch (SQLException e) {
		}
		try {
			DB.run("INSERT INTO seq VALUES (?, ?)", new Object[] { "metatest", null });
		} catch (SQLException e) {
		}
		assertFalse(DB.get().inTransaction());
	}
}
