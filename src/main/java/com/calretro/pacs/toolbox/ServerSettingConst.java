/*
 * Lists numeric server settings with their allowed range, an optional default and a mandatory
 * flag, and copies the range and flag onto a SettingNumber.
 */
package com.calretro.pacs.toolbox;

import com.calretro.pacs.modules.gwt.descriptors.settings.SettingNumber;

public enum ServerSettingConst {
	
	/**
	 * Arguments are min, max, optional default and mandatory. A null max means no upper bound is
	 * applied.
	 */
	TCP_PORT (0, 65535, true),
	TLS_PORT (0, 65535, true),
	SEND_TIMEOUT (0, null, true),
	RECEIVE_TIMEOUT (0, null, true),
	CONNECTION_TIMEOUT (0, null, true),
	WAIT_TIMEOUT (0, null, true),
	QUERY_RETRIEVE_LIMIT (0, null, true),
	
	SAFETY_FREE_LIMIT (0, 100, 10, true),
	HOME_DISKFULL_LIMIT (0, 100, 97, true),
	MINIMAL_RESERVE_SIZE (0, 100, 15, true),
	
	PURGE_BATCH_SIZE (-1, null, -1, false),
	PURGE_ORDERS (0, null, false),
	
	/**
	 * The default works out to 300*60 = 18000.
	 */
	KEEP_NEW_STUDIES (0, null, 300*60, true),
	
	SYSTEM_LOCK_TIMEOUT (0, null, 0, true),
	CURL_TIMEOUT (0, null, 150, true),
	
	LOG_LIMIT (0, null, 200, true),
	
	CONFIGBACKUP_LIMIT (1, null, 5, true),
	CONFIGCACHE_LIMIT (1, null, true),
	
	PRIOR_CACHESTATE (-1, null, 14, true);
	
	public final Integer m_min;
	public final Integer m_max;
	public final Integer m_default;
	public final boolean m_mandatory;
	
	private ServerSettingConst(final Integer min, final Integer max, final boolean mandatory) {
		this(min, max, null, mandatory);
	}
	
	private ServerSettingConst(final Integer min, final Integer max, Integer def, final boolean mandatory) {
		m_min = min;
		m_max = max;
		m_default = def;
		m_mandatory = mandatory;
	}
	
	/**
	 * setMin and setMax are skipped for null bounds. m_default is never copied onto sn here.
	 */
	public void setConstsIn(final SettingNumber sn) {
		if (m_min != null) {
			sn.setMin(m_min); }
		if (m_max != null) {
			sn.setMax(m_max); }
		sn.setMandatory(m_mandatory);
	}
}
