/*
 * Meta gives one cached store per domain, each backed by its own MetaDao, with short methods to
 * set, get and clear string values by key.
 */
package com.sytetec.common;

import com.sytetec.dao.MetaDao;

import java.util.HashMap;

public class Meta {
	
	private Meta(String domain) {
		dao = new MetaDao(domain);
	}
	
	public static Meta get() {
		return get("default");
	}

	/**
	 * A null or empty domain returns null rather than a store; otherwise each domain gets a single
	 * shared instance.
	 */
	public static Meta get(String domain) {
		Meta meta = null;
		if (domain != null && !"".equals(domain)) {
			if (!metaMap.containsKey(domain)) {
				metaMap.put(domain, new Meta(domain));
			}
			meta = metaMap.get(domain);
		}
		return meta;
	}
	
	static HashMap<String, Meta> metaMap = new HashMap<String, Meta>();

	MetaDao dao;

	public void s(String key, String value) {
		dao.addMeta(key, value);
	}
	
	public String g(String key) {
		return dao.getMeta(key);
	}
	
	public void clear() {
		dao.clearMeta();
	}
}
